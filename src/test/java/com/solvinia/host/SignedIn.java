package com.solvinia.host;

import android.os.StrictMode;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.auth.AuthRes;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.common.config.AppState;

/**
 * The state the app is in after a login and its sync: a session for user 1 of company 1, the
 * user's database open, and the company chosen on the workbench.
 */
final class SignedIn {

	static final long USER_ID = 1;
	static final long CORP_ID = 1;

	static void apply() {
		DatabaseHelper.release();
		UserSession session = UserSession.getInstance();
		session.setAccount("alice", "alice123");
		session.saveAuth(JsonUtil.fromJson("{\"c\":0,\"ss\":1434585600000,\"uid\":" + USER_ID + ",\"cids\":[" + CORP_ID + "]}", AuthRes.class));
		session.saveLogin("Alice", null);
		Corp corp = new Corp();
		corp.setCorpId(CORP_ID);
		corp.setFullName("Solvinia Park");
		corp.setShortName("Park");
		corp.setStatus(1);
		ProcessorRegistry.getOrCreateProcessor(CorpProcessor.class).saveBean(corp, DatabaseHelper.getInstance().getWritableDatabase());
		UserInfo me = new UserInfo();
		me.setUserId(USER_ID);
		me.setAccount("alice");
		me.setRealName("Alice");
		ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).saveBean(me, DatabaseHelper.getInstance().getWritableDatabase());
		AppState.currentCorp = corp;
		AppState.selectedCorpId = CORP_ID;
	}

	static void release() {
		// some office screens install a VM policy that kills the process on a leak; it must not
		// outlive their test
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		DatabaseHelper.release();
		AppState.reset();
	}
}
