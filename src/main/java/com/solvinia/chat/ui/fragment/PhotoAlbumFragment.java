/*
 * Lists the device's photo albums in a grid. Tapping one opens ActPhotoSelect with that album's
 * images and all the host intent's extras. A selection that comes back under "list" becomes this
 * activity's result and the activity finishes; any other outcome leaves the grid open.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.PhotoAlbumBean;
import com.solvinia.chat.ui.activity.ActPhotoSelect;
import com.solvinia.chat.ui.adapter.PhotoAlbumAdapter;
import com.solvinia.chat.util.PhotoAlbumManager;
import com.huhoochat.R;

import java.io.Serializable;
import java.util.List;

public class PhotoAlbumFragment extends ControlFragment {

    public static final String EXTRA_IMAGE_LIST = "imagelist";

    private ImageView backButton;

    private GridView albumGrid;

    private PhotoAlbumAdapter albumAdapter;

    /**
     * Loaded once in setUpView; grid positions index directly into this list.
     */
    private List<PhotoAlbumBean> albums;

    private PhotoAlbumManager albumManager;

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_photo_album;
    }

    @Override
    protected void setUpView(View contentView) {
        backButton = (ImageView) contentView.findViewById(R.id.id_back);
        setBackButton(backButton);
        TextView title = (TextView) contentView.findViewById(R.id.id_title);
        title.setText(R.string.album);
        albumGrid = (GridView) contentView.findViewById(R.id.gv_album);
        albumManager = PhotoAlbumManager.getInstance();
        // The manager is initialised with the application context before albums are loaded from
        // it.
        albumManager.init(AppContextHolder.get());
        albums = albumManager.loadAlbums(false);
        initAlbumGrid();
    }

    private void initAlbumGrid() {
        albumAdapter = new PhotoAlbumAdapter(getActivity(), albums);
        albumGrid.setAdapter(albumAdapter);

        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActPhotoSelect.class);
                // Forwards every extra of the host activity's intent to the selection screen.
                intent.putExtras(getActivity().getIntent());
                // The cast requires the image list's runtime type to be Serializable, otherwise a
                // ClassCastException is thrown.
                intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) albums.get(position).getImageList());
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Needs RESULT_OK, non-null data and a non-null "list" extra; otherwise nothing
            // happens and the grid stays.
            if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("list") != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only the "list" extra is copied into a fresh intent, so no other result extras
                // are passed back.
                bundle.putSerializable("list", data.getSerializableExtra("list"));
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

}
