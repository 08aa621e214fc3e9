/*
 * Shows images from a list of paths in a swipeable pager, one LoadableGestureImageView per page,
 * created on demand and cancelled when removed. newInstance sets forward mode, which picks a
 * layout with a menu button. setImagePaths must be called before the pager asks for pages. The
 * menu opens a save, forward, copy or cancel dialog only when exactly one image is shown; forward
 * and copy record the image in static fields of ChatMessagePresenter.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvinia.android.ui.SolviniaFragment;
import com.solvinia.android.view.SolviniaViewPager;
import com.solvinia.chat.ui.activity.ActSolviniaChatForward;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableGestureImageView;
import com.solvinia.chat.util.ChatActions;
import com.solvinia.oa.common.widget.DialogFactory;
import com.solvinia.oa.common.widget.DialogFactory.MessageMenuListener;
import com.huhoochat.R;

import java.util.List;

/**
 * 图片画廊 Fragment
 */
public class GalleryFragment extends SolviniaFragment implements OnClickListener {
    private SolviniaViewPager viewPager;
    private List<String> imagePaths;
    private TextView backView;
    private Button menuButton;
    private boolean forwardMode;
    /**
     * Kept as a field so the dialog callbacks can dismiss the dialog they belong to.
     */
    Dialog actionDialog;

    public static GalleryFragment newInstance(boolean forwardMode){
        GalleryFragment gf = new GalleryFragment();
        // Set before the view exists, since getInflateLayout reads it to pick the layout.
        gf.forwardMode = forwardMode;
        return gf;
    }

    @Override
    protected int getInflateLayout() {
        return forwardMode ? R.layout.chat_frag_gallery_forward : R.layout.chat_frag_gallery;
    }

    @Override
    protected void setUpView(View fragmentView) {
        backView = (TextView) fragmentView.findViewById(R.id.id_back);
        if (forwardMode) {
            // The menu button exists only in the forward layout, so it is looked up only in
            // forward mode.
            menuButton = (Button) fragmentView.findViewById(R.id.btn_menu);
            menuButton.setOnClickListener(this);
        }
        setBackButton(backView);
        viewPager = (SolviniaViewPager) fragmentView.findViewById(R.id.id_viewpager);
        viewPager.setAdapter(new ImagePagerAdapter());
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Null paths give zero pages, so the pager shows nothing instead of failing.
            return null != imagePaths ? imagePaths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Each page key is the page view itself, as returned from instantiateItem.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LoadableGestureImageView imageView = new LoadableGestureImageView(getActivity());
            if (null != imagePaths) {
                // Without paths the view is still added and returned, only with no source.
                imageView.setSource(imagePaths.get(position));
            }
            // Adding at index 0 is fine because ViewPager lays out pages by position, not by child
            // order.
            container.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(final View container, final int position, final Object object) {
            View view = (View)object;
            ((ViewPager)container).removeView(view);
            // Cancelling stops the loading of a page that has left the pager.
            if (null != view) {
                ((LoadableGestureImageView)view).cancel();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                // Only a gallery of exactly one image gets the menu; with more images the button
                // does nothing.
                if ( getActivity() != null && imagePaths.size() == 1) {
                    actionDialog = DialogFactory.buildMessageMenuDialog(getActivity(), new MessageMenuListener() {
                        
                        @Override
                        public void onSave() {
                            // Saving is handed to ChatActions for the single image path.
                            new ChatActions(getActivity()).saveImage(imagePaths.get(0));
                            actionDialog.dismiss();
                        }
                        
                        @Override
                        public void onForward() {
                            // imageMode true, an empty copyText and imageUrl set together record
                            // the pending item as this image for the forward screen to read.
                            ChatMessagePresenter.imageMode = true;
                            ChatMessagePresenter.copyText = "";
                            ChatMessagePresenter.imageUrl = imagePaths.get(0);
                            Intent intent = new Intent(getActivity(), ActSolviniaChatForward.class);
                            // The forward screen is started as FORWORD_HOME, and the gallery
                            // activity is finished after the start.
                            intent.putExtra("type", ActSolviniaChatForward.SOURCE_TYPE.FORWORD_HOME);
                            startActivity(intent);
                            getActivity().overridePendingTransition(
                                R.anim.transition_in_from_right, R.anim.transition_out_to_left);
                            getActivity().finish();
                            actionDialog.dismiss();
                        }
                        
                        @Override
                        public void onCopy() {
                            // Copy sets the same three static fields as forward, then closes the
                            // dialog and shows a toast.
                            ChatMessagePresenter.imageMode = true;
                            ChatMessagePresenter.copyText = "";
                            ChatMessagePresenter.imageUrl = imagePaths.get(0);
                            actionDialog.dismiss();
                            showShortToast("已复制到剪切板");
                        }
                        
                        @Override
                        public void onCancel() {
                            actionDialog.dismiss();
                        }
                    });
                    actionDialog.show();
                }
                break;
    
            default:
                break;
        }
    }
}
