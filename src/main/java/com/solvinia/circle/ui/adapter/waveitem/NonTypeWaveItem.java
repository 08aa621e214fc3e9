package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.huhoochat.R;

/**
 * Fallback for unrecognized type values. It shows a fixed layout and binds no wave data.
 */
public class NonTypeWaveItem extends WaveItem{
    
    public NonTypeWaveItem(WaveInfo info, Context context) {
        super(info, context);
    }

    @Override
    public View getView(View contentView) {
        // The layout holds no per-wave content, so a recycled view is returned as it is.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.circle_view_non_type_wave_item, null);
        }
        return contentView;
    }
}
