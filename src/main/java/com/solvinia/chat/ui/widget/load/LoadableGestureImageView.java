/*
 * Gesture-enabled image view that puts relative image sources under img/ before handing them to
 * the base class, and reports -1 for both target dimensions.
 */
package com.solvinia.chat.ui.widget.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.view.download.BaseLoadableGestureImageView;

/**
 * 可手势操作的图片加载组件
 */
public class LoadableGestureImageView extends BaseLoadableGestureImageView {

    // 图片的本地路径
    private static final String IMAGE_DIR = "img/";

    public LoadableGestureImageView(Context context) {
        super(context);
    }

    public LoadableGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LoadableGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSource(String source) {
        // Sources that contain PhotoLoader.PREFIX pass through unchanged, as do null or empty
        // ones. Others get the prefix, so "a/b.jpg" becomes "img/a/b.jpg".
        if (!TextUtils.isEmpty(source) && !source.contains(PhotoLoader.PREFIX)) {
            super.setSource(IMAGE_DIR + source);
        } else {
            super.setSource(source);
        }
    }

    @Override
    protected int getTargetWidth() {
        return -1;
    }

    @Override
    protected int getTargetHeight() {
        return -1;
    }
}
