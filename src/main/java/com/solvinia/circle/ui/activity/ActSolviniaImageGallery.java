/*
 * Opens a full-screen image browser that reads a list of image addresses and a starting index from
 * the intent and passes both to an ImageGalleryFragment in the shared container layout.
 */
package com.solvinia.circle.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.circle.ui.fragment.ImageGalleryFragment;
import com.huhoochat.R;

import java.util.ArrayList;

/**
 * 浏览图片的页面。
 * 
 */
public class ActSolviniaImageGallery extends ActSolviniaFragmentBase {

  private ImageGalleryFragment galleryFragment;

  /**
   * 图片地址列表。
   */
  private ArrayList<String> imageUris = new ArrayList<String>();

  private int currentIndex = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_act_fragment_container);

    if (savedInstanceState == null) {
      if (getIntent() != null) {
        // The "image_uris" extra must be a serializable ArrayList of strings, and this assignment
        // replaces the empty default list, so a missing extra leaves imageUris null; a missing
        // "current_index" starts at 0, the first image.
        imageUris = (ArrayList<String>) getIntent().getSerializableExtra("image_uris");
        currentIndex = getIntent().getIntExtra("current_index", 0);
      }

      if (galleryFragment == null) {
        galleryFragment = ImageGalleryFragment.newInstance(imageUris, currentIndex);
      }
      getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, galleryFragment).commit();
    }
  }

}
