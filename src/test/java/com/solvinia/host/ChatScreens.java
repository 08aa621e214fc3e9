package com.solvinia.host;

import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaAddRoster;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaChatForward;
import com.solvinia.chat.ui.activity.ActSolviniaCorpMembers;
import com.solvinia.chat.ui.activity.ActSolviniaGalleryBrowser;
import com.solvinia.chat.ui.activity.ActSolviniaGroupCreate;
import com.solvinia.chat.ui.activity.ActSolviniaGroupDetail;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.activity.ActSolviniaWorkers;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.common.config.AppState;

import com.solvinia.chat.ui.activity.ActSolviniaLogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The screens whose callers pass extras. */
final class ChatScreens {

	/** Another user, the one whose profile, chat or friend request is opened. */
	static final long OTHER_USER_ID = 2;

	static List<ScreenCase> cases() {
		List<ScreenCase> cases = new ArrayList<ScreenCase>();
		// PersonDetailFragment: add the shown user as a friend.
		cases.add(ScreenCase.open(ActSolviniaAddRoster.class, intent -> {
			intent.putExtra("user_info", otherUser());
		}));
		// WorkerChatAdapter: chat with a worker.
		cases.add(ScreenCase.open(ActSolviniaChat.class, intent -> {
			Conversation conversation = new Conversation();
			conversation.setChatType(1);
			conversation.setTargetId(OTHER_USER_ID);
			conversation.setTargetName("Bob");
			conversation.setTargetAvatar("");
			intent.putExtra("conversation", conversation);
		}));
		// ChatMessagePresenter: forward a message.
		cases.add(ScreenCase.open(ActSolviniaChatForward.class, intent -> {
			intent.putExtra("type", ActSolviniaChatForward.SOURCE_TYPE.FORWORD_HOME);
		}));
		// ContactListAdapter: a company of type 1 in the contacts.
		cases.add(ScreenCase.open(ActSolviniaCorpMembers.class, intent -> {
			Corp corp = corp();
			corp.setCorpType(1);
			intent.putExtra("corp", corp);
		}));
		// ImageItem: an image of a chat message.
		cases.add(ScreenCase.open(ActSolviniaGalleryBrowser.class, intent -> {
			intent.putStringArrayListExtra("gallery_list", new ArrayList<String>(Collections.singletonList("http://127.0.0.1/images/1.jpg")));
			intent.putExtra("show_pic_menu", true);
		}));
		// ConversationFragment: a group made from a single chat.
		cases.add(ScreenCase.open(ActSolviniaGroupCreate.class, intent -> {
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(OTHER_USER_ID);
			userInfo.setRealName("Bob");
			userInfo.setAvatar("");
			intent.putExtra("user_info", userInfo);
		}));
		// ConversationFragment: the details of a group chat.
		cases.add(ScreenCase.open(ActSolviniaGroupDetail.class, intent -> {
			Group group = new Group();
			group.setGroupId(10);
			group.setName("Team");
			group.setType(1);
			intent.putExtra("group", group);
		}));
		// WorkerChatAdapter: a worker's profile.
		cases.add(ScreenCase.open(ActSolviniaProfile.class, intent -> {
			intent.putExtra("user_info", otherUser());
			intent.putExtra("corp_id", SignedIn.CORP_ID);
		}));
		// CorpAdapter: the workers of a company.
		cases.add(ScreenCase.open(ActSolviniaWorkers.class, intent -> {
			intent.putExtra("corp", corp());
		}));
		// TaskNewActivity: pick the partners of a new task.
		cases.add(ScreenCase.open(ActSolviniaWorkersPick.class, intent -> {
			intent.putExtra("corp", AppState.currentCorp);
			intent.putExtra("choice_mode", 2);
		}));
		// the login screen is opened only when nobody is signed in
		cases.add(ScreenCase.signedOut(ActSolviniaLogin.class));
		return cases;
	}

	private static UserInfo otherUser() {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(OTHER_USER_ID);
		userInfo.setRealName("Bob");
		userInfo.setAccount("");
		return userInfo;
	}

	private static Corp corp() {
		Corp corp = new Corp();
		corp.setCorpId(SignedIn.CORP_ID);
		corp.setFullName("Solvinia Park");
		corp.setShortName("Park");
		corp.setStatus(1);
		return corp;
	}
}
