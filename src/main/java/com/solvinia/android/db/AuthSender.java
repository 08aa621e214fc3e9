/*
 * Supplies the websocket draft's login step. buildAuthPacket reads the account and password from
 * UserSession, Base64-encodes both, adds the device model and OS version, and frames the request
 * as JSON. checkAuthResult parses the server's JSON reply and, on code 0, strips zero ids and
 * stores the reply back into UserSession.
 */
package com.solvinia.android.db;

import android.text.TextUtils;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.auth.AuthReq;
import com.solvinia.android.bean.auth.AuthRes;
import com.solvinia.android.util.DeviceInfo;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.drafts.Draft_solvinia;
import com.solvinia.android.websocket.packet.Frame2;
import com.solvinia.android.websocket.packet.Message2;

public class AuthSender extends MessageSender implements Draft_solvinia.Authenticator {

	public static final String TAG = AuthSender.class.getSimpleName();

	@Override
	public Frame2 buildAuthPacket() throws Exception {
		String account = UserSession.getInstance().getAccount();
		String pwd = UserSession.getInstance().getPassword();

		account = base64Encode(account);
		pwd = base64Encode(pwd);

		String gpsInfo = null;

		String deviceModel = DeviceInfo.getDeviceModel();
		String osVersion = DeviceInfo.getOsVersion();

		AuthReq authBean = new AuthReq(account, pwd, 3, deviceModel, osVersion, gpsInfo);

		return buildFrame((byte) 1, (byte) 1, authBean);
	}

	@Override
	public boolean checkAuthResult(Message2 message) throws Exception {
		boolean success = false;
		if (message != null && !TextUtils.isEmpty(message.getData())) {
			AuthRes resBean = JsonUtil.fromJson(message.getData(), AuthRes.class);
			// Short-circuit: applyAuth, and with it the session save, runs only when the code is
			// 0.
			success = resBean.getCodeAuth() == 0 && applyAuth(resBean);
		}
		return success;
	}

	protected boolean applyAuth(AuthRes response) {
		if (response.getCids() != null) {
			// Passing a Long removes the value 0, not the element at index 0.
			response.getCids().remove(Long.valueOf(0L));
		}
		return UserSession.getInstance().saveAuth(response);
	}
}
