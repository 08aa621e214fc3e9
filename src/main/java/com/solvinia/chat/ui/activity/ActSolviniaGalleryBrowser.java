/*
 * Shows images in a GalleryFragment. The activity needs a "gallery_list" extra of path strings and
 * finishes without it. The "show_pic_menu" flag chooses newInstance(true) over the plain
 * constructor. The paths are handed to the fragment before it is committed into the container.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.GalleryFragment;
import com.huhoochat.R;

import java.util.ArrayList;

public class ActSolviniaGalleryBrowser extends ActSolviniaFragmentBase{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    if (getIntent() != null && getIntent().hasExtra("gallery_list")) {
	        ArrayList<String> galleryList = getIntent().getStringArrayListExtra("gallery_list");
	        
	        GalleryFragment galleryFragment;
	        if (getIntent().getBooleanExtra("show_pic_menu", false)) {
	        	galleryFragment = GalleryFragment.newInstance(true);
			} else {
				galleryFragment = new GalleryFragment();
			}
	        galleryFragment.setImagePaths(galleryList);
	
	        setContentView(R.layout.common_act_fragment_container);
	        getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, galleryFragment).commit();
	    } else {
	    	finish();
	    }
    }
}
