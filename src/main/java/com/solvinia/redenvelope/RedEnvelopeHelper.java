/*
 * Looks up red-packet state in the preference store: whether the current user has a stored grab
 * record for a packet, and the app-level boolean kept under the shake activity's
 * HAS_ROB_PACKET_KEY.
 */
package com.solvinia.redenvelope;

import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.UserSession;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.redenvelope.ui.ActShakeForRedEnvelope;

public class RedEnvelopeHelper {

	public static boolean hasRobbed(long packetId) {
		String result = PreferenceStore.getInstance(SolviniaApplication.getAppContext())
				.getString(
						UserSession.getInstance().getUserId()
								+ ActShakeForRedEnvelope.EXTRA_PACKET_ID
								+ String.valueOf(packetId));
		// The key is user id + EXTRA_PACKET_ID + packet id. A stored value counts only if it
		// parses back to the same id, and a non-numeric value makes Long.parseLong throw.
		if (result != null) {
			long id = Long.parseLong(result);
			return id == packetId;
		}

		return false;
	}

	public static boolean isShakeGuideShown() {
		return PreferenceStore.getInstance(SolviniaApplication.getAppContext())
				.getBooleanFromApp(ActShakeForRedEnvelope.HAS_ROB_PACKET_KEY);
	}
}
