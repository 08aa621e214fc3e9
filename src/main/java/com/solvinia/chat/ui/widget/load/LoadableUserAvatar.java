/*
 * Avatar image view that caches loaded images and returns a single drawable ID, ic_avatar by
 * default, from both target-size hooks.
 */
package com.solvinia.chat.ui.widget.load;

import android.content.Context;
import android.util.AttributeSet;

import com.solvinia.android.view.download.BaseLoadableImageView;
import com.huhoochat.R;

/**
 * 头像图片加载组件
 */
public class LoadableUserAvatar extends BaseLoadableImageView {

    /**
     * Read by both size hooks, and pushed to the loader as its failure image whenever it changes.
     */
    private int avatarResId = R.drawable.ic_avatar;

    public LoadableUserAvatar(Context context) {
        super(context);
    }

    public LoadableUserAvatar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LoadableUserAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solvinia.android.view.download.BaseLoadableImageView#getTargetWidth()
     */
    @Override
    protected int getTargetWidth() {
        return avatarResId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solvinia.android.view.download.BaseLoadableImageView#getTargetHeight()
     */
    @Override
    protected int getTargetHeight() {
        return avatarResId;
    }
    
    @Override
    protected boolean shouldCache() {
        return true;
    }

    public void setAvatarResId(int avatarResId) {
        this.avatarResId = avatarResId;
        // When the base class's loader is null, only the size hooks see the new ID; otherwise the
        // loader's failure image is updated at once.
        if(loader != null){
        	loader.setFailResId(avatarResId);
        }
    }

}
