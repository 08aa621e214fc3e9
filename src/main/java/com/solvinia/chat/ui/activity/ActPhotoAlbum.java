/*
 * Shows the photo album screen by putting a PhotoAlbumFragment into the shared container layout.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.PhotoAlbumFragment;
import com.huhoochat.R;

public class ActPhotoAlbum extends ActSolviniaFragmentBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        PhotoAlbumFragment fragment = new PhotoAlbumFragment();
        // The replace runs on every onCreate, including after recreation, so a restored fragment
        // in the container is swapped for a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, fragment).commit();
    }
}
