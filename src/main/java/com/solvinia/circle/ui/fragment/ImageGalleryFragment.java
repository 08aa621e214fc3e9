/*
 * Pages horizontally through a list of image URIs, with one ImageDetailFragment per page built on
 * demand by a FragmentStatePagerAdapter on the child fragment manager. newInstance stores the list
 * and the start index both in fields and in the arguments Bundle. setUpView reads them back from
 * the Bundle when the list field is null, as it is after the system recreates the fragment without
 * newInstance.
 */
package com.solvinia.circle.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvinia.android.ui.ControlFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryFragment extends ControlFragment {

    private ViewPager pager;
    private List<String> imageUris;
    private int startIndex;

    public static ImageGalleryFragment newInstance(List<String> imageUris, int startIndex) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        // Kept in plain fields and also in the arguments Bundle for recreation.
        fragment.imageUris = imageUris;
        fragment.startIndex = startIndex;
        Bundle args = new Bundle();
        // Copied into an ArrayList because that is the type putStringArrayList takes; a null list
        // is stored as null.
        args.putStringArrayList("imageUris", imageUris == null ? null : new ArrayList<String>(imageUris));
        args.putInt("startIndex", startIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.circle_image_gallery_fragment;
    }

    @Override
    protected void setUpView(View v) {
        if (imageUris == null && getArguments() != null) {
            imageUris = getArguments().getStringArrayList("imageUris");
            startIndex = getArguments().getInt("startIndex");
        }
        pager = (ViewPager) v.findViewById(R.id.view_pager);
        // Pages go to the child fragment manager, so they belong to this fragment rather than to
        // the activity.
        pager.setAdapter(new GalleryPagerAdapter(getChildFragmentManager()));
        // An out-of-range start index, such as 5 with three images, leaves the pager on its first
        // page.
        if (startIndex < imageUris.size()) {
            pager.setCurrentItem(startIndex);
        }
    }

    private class GalleryPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter may destroy off-screen pages and call this again later, building a
            // fresh fragment from the URI at that position.
            return ImageDetailFragment.newInstance(imageUris.get(position));
        }

        @Override
        public int getCount() {
            return imageUris.size();
        }

    }

}
