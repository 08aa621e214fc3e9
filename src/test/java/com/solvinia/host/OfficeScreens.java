/*
 * Builds the list of ScreenCase entries for the office screens. Each entry pairs an activity class
 * with a lambda that fills the launching intent with the extras its caller would put. Screens
 * opened from the same container share one helper, costRow, diaryTab or jointTab, so their extras
 * stay alike. Company and user ids come from SignedIn, so the extras point at the signed-in
 * account. The ScheduleEditView case also writes a schedule through ScheduleDao while filling its
 * intent and passes the row read back from the database.
 */
package com.solvinia.host;

import android.content.Context;
import android.content.Intent;

import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.oa.approve.activity.Approve_Detail_Activity;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.costcontrol.activity.AppApprovalDetails;
import com.solvinia.oa.costcontrol.activity.AppApprovalHandler;
import com.solvinia.oa.costcontrol.activity.AppApprovalReplys;
import com.solvinia.oa.costcontrol.activity.ApprovalAttach;
import com.solvinia.oa.costcontrol.view.ApprovalTabContainer;
import com.solvinia.oa.diary.activity.AppDiaryAttach;
import com.solvinia.oa.diary.activity.AppDiaryCreate;
import com.solvinia.oa.diary.activity.AppDiaryDetail;
import com.solvinia.oa.diary.activity.AppDiaryReplys;
import com.solvinia.oa.diary.activity.DiaryMainContainer;
import com.solvinia.oa.diary.bean.OpDiary;
import com.solvinia.oa.institution.activity.ActInstiGroupDetail;
import com.solvinia.oa.joint.activity.AppJointAttach;
import com.solvinia.oa.joint.activity.AppJointDetails;
import com.solvinia.oa.joint.activity.AppJointReplys;
import com.solvinia.oa.joint.activity.JointMainContainer;
import com.solvinia.oa.joint.bean.opattach;
import com.solvinia.oa.joint.bean.opinjoint;
import com.solvinia.oa.joint.bean.opjointdetails;
import com.solvinia.oa.pwp.activity.CalendarActivity;
import com.solvinia.oa.pwp.activity.DateTime;
import com.solvinia.oa.pwp.activity.ScheduleEditView;
import com.solvinia.oa.pwp.activity.ScheduleView;
import com.solvinia.oa.pwp.data.ScheduleDao;
import com.solvinia.oa.pwp.session.LoginInfoUtils;
import com.solvinia.oa.pwp.vo.ScheduleDateTag;
import com.solvinia.oa.pwp.vo.ScheduleVO;
import com.solvinia.oa.task.activity.FeedbackActivity;
import com.solvinia.oa.task.activity.ProgressActivity;
import com.solvinia.oa.task.activity.TaskDetail;
import com.solvinia.oa.task.activity.TaskEndActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens whose callers pass extras. */
final class OfficeScreens {

	/**
	 * Each call returns a new list, and the cases keep the order in which they are added.
	 */
	static List<ScreenCase> cases() {
		List<ScreenCase> cases = new ArrayList<ScreenCase>();
		// approvals: a row of the "审批中" tab
		cases.add(ScreenCase.open(Approve_Detail_Activity.class, intent -> {
			// The bean is parsed from JSON with JsonUtil, so its fields get the types the app's
			// own parsing gives them; every value is written as a JSON string.
			intent.putExtra("item", JsonUtil.fromJson("{\"id\":\"1\",\"name\":\"请假申请\",\"summary\":\"事假一天\",\"create_time\":\"1434585600\","
					+ "\"status\":\"1\",\"author\":\"Alice\",\"processId\":\"1\",\"taskId\":\"1\"}", ApproveListItemUIBean.class));
			intent.putExtra("parent_title", "审批中");
		}));
		// cost control: opened from the home page, then a to-do row through ApprovalTabContainer
		cases.add(ScreenCase.open(AppApproval.class, intent -> {
			// cid and wid both carry the company id, as ints here and in costRow; the diary and
			// joint work screens get them as strings.
			intent.putExtra("cid", SignedIn.CORP_ID);
			intent.putExtra("wid", SignedIn.CORP_ID);
		}));
		// These screens take the same to-do row extras, which costRow fills.
		cases.add(ScreenCase.open(ApprovalTabContainer.class, intent -> costRow(intent)));
		cases.add(ScreenCase.open(AppApprovalDetails.class, intent -> costRow(intent)));
		cases.add(ScreenCase.open(AppApprovalReplys.class, intent -> costRow(intent)));
		cases.add(ScreenCase.open(AppApprovalHandler.class, intent -> {
			costRow(intent);
			// The handler screen reads one more extra, opinion, on top of the row extras.
			intent.putExtra("opinion", 0);
		}));
		cases.add(ScreenCase.open(ApprovalAttach.class, intent -> {
			costRow(intent);
			// attach_names and attach_uris are parallel lists, so the name at index 0 belongs to
			// the URI at index 0; both must keep the same length.
			intent.putCharSequenceArrayListExtra("attach_names", new ArrayList<CharSequence>(Arrays.asList("报销单.pdf")));
			intent.putCharSequenceArrayListExtra("attach_uris", new ArrayList<CharSequence>(Arrays.asList("http://127.0.0.1/attach/1.pdf")));
		}));
		// diary: a row of the list, and the tabs of DiaryTabContainer
		cases.add(ScreenCase.open(DiaryMainContainer.class, intent -> {
			// OpDiary is filled through its public fields and passed whole under the item key.
			OpDiary diary = new OpDiary();
			diary.log_id = "1";
			diary.log_title = "周报";
			diary.worker_name = "Alice";
			diary.headpic_url = "";
			diary.log_time = "2015-06-18 09:30:00";
			diary.created = "2015-06-18 09:30:00";
			intent.putExtra("item", diary);
		}));
		cases.add(ScreenCase.open(AppDiaryCreate.class, intent -> {
			// String.valueOf turns the int id into a String extra, and a Bundle returns the
			// default to a reader that asks for another type.
			intent.putExtra("cid", String.valueOf(SignedIn.CORP_ID));
			intent.putExtra("wid", String.valueOf(SignedIn.CORP_ID));
		}));
		cases.add(ScreenCase.open(AppDiaryDetail.class, intent -> diaryTab(intent)));
		cases.add(ScreenCase.open(AppDiaryAttach.class, intent -> diaryTab(intent)));
		cases.add(ScreenCase.open(AppDiaryReplys.class, intent -> diaryTab(intent)));
		// joint work: a to-do row, and the tabs of JointTabContainer
		cases.add(ScreenCase.open(JointMainContainer.class, intent -> {
			// The container reads the row item, its detail and a type together, so all three are
			// put here.
			opinjoint item = new opinjoint();
			item.cot_id = 1;
			item.task_id = "1";
			item.cot_title = "季度计划";
			item.cot_worker_name = "Alice";
			item.cot_worker_avatar = "";
			item.task_create_time = "2015-06-18 09:30:00";
			item.cot_need_reply = 0;
			opjointdetails detail = new opjointdetails();
			detail.cot_content = "<p>季度计划</p>";
			detail.cot_worker_deptname = "行政部";
			// An empty attachment list is set explicitly instead of leaving the field unset.
			detail.cot_attaches = new ArrayList<opattach>();
			intent.putExtra("item", item);
			intent.putExtra("detail", detail);
			intent.putExtra("type", 1);
		}));
		cases.add(ScreenCase.open(AppJointDetails.class, intent -> jointTab(intent)));
		cases.add(ScreenCase.open(AppJointAttach.class, intent -> jointTab(intent)));
		cases.add(ScreenCase.open(AppJointReplys.class, intent -> jointTab(intent)));
		// institution: a group the user is not in
		cases.add(ScreenCase.open(ActInstiGroupDetail.class, intent -> {
			Group group = new Group();
			group.setGroupId(1);
			group.setLogo("");
			group.setName("园区服务群");
			intent.putExtra("group", group);
		}));
		// schedules
		cases.add(ScreenCase.open(ScheduleView.class, intent -> {
			// ScheduleView gets year, month and day, plus an empty fourth entry; the
			// ScheduleEditView case passes a non-empty one in that place.
			intent.putStringArrayListExtra("scheduleDate", new ArrayList<String>(Arrays.asList("2015", "6", "18", "")));
		}));
		cases.add(ScreenCase.open(CalendarActivity.class, intent -> {
			// CalendarDayActivity puts the year in the month slot, the month in the day slot and
			// the day in the hour slot.
			ScheduleDateTag back = new ScheduleDateTag();
			back.setMonth(2015);
			back.setDay(6);
			back.setHour(18);
			intent.putExtra("sdtback", back);
		}));
		cases.add(ScreenCase.open(DateTime.class, intent -> {
			ScheduleVO sv = new ScheduleVO();
			sv.setRemindType(0);
			sv.setRepeatType(0);
			sv.setScheduleType(1);
			sv.setTitle("");
			sv.setContent("");
			sv.setStartTime("09:30");
			sv.setEndTime("09:30");
			// The start and end are the same moment, both in the time fields and in the date text.
			sv.setScheduleDate("2015年6月18日 周四 09:30-2015年6月18日 周四 09:30");
			sv.setAlarmType(1);
			intent.putExtra("sv", sv);
		}));
		cases.add(ScreenCase.open(ScheduleEditView.class, intent -> {
			// a schedule saved as ScheduleView saves it, read back as the calendar reads it
			ScheduleVO vo = new ScheduleVO();
			vo.setScheduleType(1);
			vo.setStartMinute(0);
			vo.setRepeatType(0);
			vo.setRemindType(0);
			vo.setScheduleDate("2015年6月18日 周四 09:30-周四:0:0-2015年6月18日 周四 09:30");
			vo.setAlarmType(1);
			vo.setTimeLabel("9时30分");
			vo.setTitle("例会");
			vo.setContent("周例会");
			vo.setTimeMillis(1434591000000L);
			Context context = RuntimeEnvironment.getApplication();
			// The DAO is opened for the login jid of the app context, so the schedule is stored
			// with the signed-in user's data.
			ScheduleDao schedules = new ScheduleDao(context, LoginInfoUtils.getLoginJid(context));
			// insertSchedule returns a String whose part before the first ':' is the new row id; a
			// result of "7:..." gives 7. A non-numeric part throws NumberFormatException and fails
			// the case.
			int id = Integer.parseInt(schedules.insertSchedule(vo).split(":")[0]);
			// The tag links the new schedule id to the same year, month and day the intent names.
			schedules.insertScheduleTag(id, 2015, 6, 18, 0);
			intent.putStringArrayListExtra("scheduleDate", new ArrayList<String>(Arrays.asList("2015", "6", "18", "周四")));
			// The intent gets the object getSchedule reads back for that id, not vo itself.
			intent.putExtra("scheduleVO", schedules.getSchedule(context, id));
		}));
		// tasks: a row of my tasks, and the actions of its detail screen
		cases.add(ScreenCase.open(TaskDetail.class, intent -> {
			intent.putExtra("taskId", "1");
			intent.putExtra("title", "整理报表");
			intent.putExtra("updateTime", "2015-06-18 09:30");
			intent.putExtra("lastFeedback", "");
			intent.putExtra("progress", "0");
			// The signed-in user is both creator and person in charge, with ids passed as strings;
			// taskStatue, in contrast, is an int extra.
			intent.putExtra("createUser", String.valueOf(SignedIn.USER_ID));
			intent.putExtra("degree", "1");
			intent.putExtra("chargerId", String.valueOf(SignedIn.USER_ID));
			intent.putExtra("chargerName", "Alice");
			intent.putExtra("deadline", "2015-06-30");
			intent.putExtra("taskKind", "1");
			intent.putExtra("taskStatue", 0);
		}));
		// These three screens get taskId as the int 1, while TaskDetail gets the string "1"; each
		// matches the type that screen reads.
		cases.add(ScreenCase.open(FeedbackActivity.class, intent -> intent.putExtra("taskId", 1)));
		cases.add(ScreenCase.open(ProgressActivity.class, intent -> intent.putExtra("taskId", 1)));
		cases.add(ScreenCase.open(TaskEndActivity.class, intent -> intent.putExtra("taskId", 1)));
		return cases;
	}

	/** The extras that AppApproval puts for a row of the to-do tab (flag 2). */
	private static void costRow(Intent intent) {
		// The same cid and wid as the AppApproval case, which is the screen whose to-do rows these
		// extras describe.
		intent.putExtra("flag", 2);
		intent.putExtra("cid", SignedIn.CORP_ID);
		intent.putExtra("wid", SignedIn.CORP_ID);
		intent.putExtra("title", "差旅报销");
		intent.putExtra("ftid", "1");
		intent.putExtra("user", "Alice");
		intent.putExtra("time", "06-18 09:30");
		intent.putExtra("realtime", "2015-06-18 09:30:00");
		intent.putExtra("id", "1");
		intent.putExtra("tip", "差旅报销");
		intent.putExtra("pic", "");
	}

	/** The extras the diary tabs read, with the cid and wid that DiaryTabContainer adds. */
	private static void diaryTab(Intent intent) {
		// Every value here is a String except hasAttach, which is an int.
		intent.putExtra("id", "1");
		intent.putExtra("title", "周报");
		intent.putExtra("author", "Alice");
		intent.putExtra("time", "2015-06-18 09:30:00");
		intent.putExtra("headpic", "");
		intent.putExtra("hasAttach", 0);
		intent.putExtra("cid", String.valueOf(SignedIn.CORP_ID));
		intent.putExtra("wid", String.valueOf(SignedIn.CORP_ID));
	}

	/** The extras the joint work tabs read, with the cid and wid that JointTabContainer adds. */
	private static void jointTab(Intent intent) {
		intent.putExtra("id", "1");
		intent.putExtra("title", "季度计划");
		intent.putExtra("author", "Alice");
		intent.putExtra("dept", "行政部");
		intent.putExtra("time", "2015-06-18 09:30:00");
		intent.putExtra("pic", "");
		intent.putExtra("content", "<p>季度计划</p>");
		intent.putExtra("hasAttach", 0);
		// The name and URL lists are put empty, not left out, so the tabs find both keys.
		intent.putCharSequenceArrayListExtra("filenames", new ArrayList<CharSequence>());
		intent.putCharSequenceArrayListExtra("attachUrls", new ArrayList<CharSequence>());
		intent.putExtra("cid", String.valueOf(SignedIn.CORP_ID));
		intent.putExtra("wid", String.valueOf(SignedIn.CORP_ID));
	}
}
