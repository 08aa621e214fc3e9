/*
 * Company-logo variant of the base loadable image view; it changes only the two target-size hooks
 * and leaves all loading to the base class.
 */
package com.solvinia.chat.ui.widget.load;

import android.content.Context;
import android.util.AttributeSet;

import com.solvinia.android.view.download.BaseLoadableImageView;
import com.huhoochat.R;

/**
 * 企业图标加载组件
 */
public class LoadableCorpLogo extends BaseLoadableImageView {

    public LoadableCorpLogo(Context context) {
        super(context);
    }

    public LoadableCorpLogo(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LoadableCorpLogo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getTargetWidth() {
        // Both size hooks return the ic_company drawable resource ID rather than a pixel count.
        return R.drawable.ic_company;
    }

    @Override
    protected int getTargetHeight() {
        return R.drawable.ic_company;
    }
}
