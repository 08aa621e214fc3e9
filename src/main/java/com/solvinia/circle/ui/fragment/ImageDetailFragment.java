/*
 * Shows one image full-screen using the shared Universal Image Loader instance, with a progress
 * bar visible while the image loads. newInstance puts the URI in the "image_uri" argument, and
 * onCreate reads it back. Tapping either the image or the back view finishes the hosting activity.
 * The static loadedUris list is shared by every instance in the process and records URIs already
 * shown, so only the first display of a given URI fades in.
 */
package com.solvinia.circle.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solvinia.common.image.ImageLoaderManager;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDetailFragment extends Fragment {

    /**
     * Gains one entry per new URI and is never trimmed here; the synchronized wrapper makes each
     * individual call on it synchronized.
     */
    static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

    ImageView imageView;
    ProgressBar loadingBar;

    String imageUri;

    public static ImageDetailFragment newInstance(String imageUri) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle arg = new Bundle();
        arg.putString("image_uri", imageUri);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URI is an empty string, and that value is what gets passed to
        // displayImage.
        imageUri = getArguments() != null ? getArguments().getString("image_uri") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.circle_fragment_image_detail, container, false);
        
        v.findViewById(R.id.id_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        imageView = (ImageView) v.findViewById(R.id.imageView);
        loadingBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // Caps the view's height with element 1 and its width with element 0 of the screen-size
        // array.
        imageView.setMaxHeight(ScreenUtils.getScreenSize(getActivity())[1]);
        imageView.setMaxWidth(ScreenUtils.getScreenSize(getActivity())[0]);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        ImageLoader imageLoader = ImageLoaderManager.getInstance().getImageLoader();
        DisplayImageOptions displayImageOptions = ImageLoaderManager.getInstance().getDisplayOptions();
        
        imageLoader.displayImage(imageUri, imageView, displayImageOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                loadingBar.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap changes nothing, so the progress bar stays in whatever state it
                // was in.
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    // The first completion for a URI fades the image in over 500 ms and records
                    // the URI. A later completion for the same URI, for example on paging back to
                    // it, sets the bitmap without animation.
                    boolean firstDisplay = !loadedUris.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        loadedUris.add(imageUri);
                    }
                    imageView.setImageBitmap(loadedImage);
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // Failure only hides the bar; the image view keeps whatever it showed before.
                loadingBar.setVisibility(View.GONE);
            }
        });
        
        return v;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
