package com.solvinia.host;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.auth.AuthRes;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.common.config.AppState;

/**
 * The state the app is in after a login and its sync: a session for user 1 of company 1, the
 * user's database open, and the company chosen on the workbench.
 */
final class SignedIn {

	static final long USER_ID = 1;
	static final long CORP_ID = 1;

	static void apply() {
		UserSession session = UserSession.getInstance();
		session.setAccount("alice", "alice123");
		session.saveAuth(JsonUtil.fromJson("{\"c\":0,\"uid\":" + USER_ID + ",\"cids\":[" + CORP_ID + "]}", AuthRes.class));
		session.saveLogin("Alice", null);
		Corp corp = new Corp();
		corp.setCorpId(CORP_ID);
		corp.setFullName("Solvinia Park");
		corp.setShortName("Park");
		corp.setStatus(1);
		ProcessorRegistry.getOrCreateProcessor(CorpProcessor.class).saveBean(corp, DatabaseHelper.getInstance().getWritableDatabase());
		AppState.currentCorp = corp;
		AppState.selectedCorpId = CORP_ID;
	}

	static void release() {
		DatabaseHelper.release();
		AppState.reset();
	}
}
