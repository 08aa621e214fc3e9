package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;

import com.solvinia.circle.bean.ui.WaveInfo;

import solvinia.protobuf.circle.Circle.PBWave;

public class WaveItemFactory {

    /**
     * This maps type to a view item: 0 gives images, 1 and 3 give the timeline link card, and 2
     * gives the red envelope. Any other value falls through to NonTypeWaveItem.
     */
    public static WaveItem createWaveItem(WaveInfo info, Context context) {
        switch (info.getType()) {
            case PBWave.Type.Type_Normal_VALUE:
                return new WaveImageItem(info, context);
            case PBWave.Type.Type_News_VALUE:
                return new PersonalTimelineLinkWaveItem(info, context);
            case PBWave.Type.Type_RedPacket_VALUE:
                return new RedEnvelopeLinkItem(info, context);
            case PBWave.Type.Type_Notice_VALUE:
                return new PersonalTimelineLinkWaveItem(info, context);
        }
        return new NonTypeWaveItem(info, context);

    }

}
