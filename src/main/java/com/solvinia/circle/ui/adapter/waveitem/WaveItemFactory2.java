package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;

import com.solvinia.circle.bean.ui.WaveInfo;

import solvinia.protobuf.circle.Circle.PBWave;

/**
 * 圈圈内容工厂类
 *
 */
public class WaveItemFactory2 {
	
	public static WaveItem create(WaveInfo waveInfo, Context context){
		WaveItem waveItem;
		// Maps type to an item class. Types 1 and 3 both use the link item, and any unknown value
		// falls back to NonTypeWaveItem.
		switch (waveInfo.getType()) {
		case PBWave.Type.Type_Normal_VALUE:
			waveItem = new WaveTextItem(waveInfo, context);
			break;
		case PBWave.Type.Type_News_VALUE:
			waveItem = new LinkWaveItem(waveInfo, context);
			break;
		case PBWave.Type.Type_RedPacket_VALUE:
			waveItem = new RedEnvelopeWaveItem(waveInfo, context);
			break;
        case PBWave.Type.Type_Notice_VALUE:
            waveItem = new LinkWaveItem(waveInfo, context);
            break;
		default:
			waveItem = new NonTypeWaveItem(waveInfo, context);
			break;
		}
		return waveItem;
	}
}
