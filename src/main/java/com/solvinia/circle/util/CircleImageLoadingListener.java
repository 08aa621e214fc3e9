/*
 * Image-loading listener that fades an image in over 500 ms the first time a given URI finishes
 * loading. It records each URI in a static list shared by every instance, so later loads of that
 * URI skip the fade. This list is separate from the one in ImageDetailFragment, and this listener
 * does not set the bitmap itself.
 */
package com.solvinia.circle.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CircleImageLoadingListener extends SimpleImageLoadingListener {

    /**
     * Grows by one entry per distinct URI and is never trimmed; each individual call on it is
     * synchronized.
     */
    static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The cast means this listener only works with ImageView targets.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !loadedUris.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(imageUri);
            }
        }
    }
}
