package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;

import com.solvinia.circle.bean.ui.WaveInfo;

public class WaveItemFactory {

    /**
     * This maps type to a view item: 0 gives images, 1 and 3 give the timeline link card, and 2
     * gives the red envelope. Any other value falls through to NonTypeWaveItem.
     */
    public static WaveItem createWaveItem(WaveInfo info, Context context) {
        switch (info.getType()) {
            case 0:
                return new WaveImageItem(info, context);
            case 1:
                return new PersonalTimelineLinkWaveItem(info, context);
            case 2:
                return new RedEnvelopeLinkItem(info, context);
            case 3:
                return new PersonalTimelineLinkWaveItem(info, context);
        }
        return new NonTypeWaveItem(info, context);

    }

}
