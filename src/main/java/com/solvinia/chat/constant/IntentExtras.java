/*
 * Defines the string keys that one screen uses to put extras into an Intent and another uses to
 * read them back. A value only works if both sides use the same constant. Changing a value breaks
 * every reader that still uses the old string, including places such as ChatAppConfig that write
 * "switch_jpush" as a literal.
 */
package com.solvinia.chat.constant;

/**
 * 目的：主要用于App内部Intent传数据，包括Bundle, Serializable
 */
public interface IntentExtras {
	public final static String INTENT_TYPE = "intent_type";
	public final static String USER_ACCOUNT = "user_account";
	public final static String USER_PWD = "user_pwd";
	public final static String TAB_INDEX = "tab_index";
	public final static String CONVERSATION = "conversation";
	public final static String PAGE_INDEX = "page_index";
	public final static String USER_INFO = "user_info";
	public final static String CORP_ID = "corp_id";
	public final static String WORKER_ID = "worker_id";
	public final static String WORKER_ID_LIST = "worker_id_list";
	public final static String HANDLE_ROSTER_REQ = "handle_roster_req";
	public final static String CORP = "corp";
	public final static String GROUP = "group";
	public final static String CHOICE_MODE = "choice_mode";
	public final static String WORKER_INFO_LIST = "worker_info_list";
	public final static String CONVERSATION_DELETE = "conversation_delete";
	public final static String CAMERA_FILE = "camera_file";
	public final static String GALLERY_LIST = "gallery_list";
	public final static String SHOW_PIC_MENU = "show_pic_menu";
	public final static String TITLE = "title";
	public final static String BACK_TITLE = "back_title";
	public final static String EDIT_TEXT = "edit_text";
	public final static String EDIT_HINT = "edit_hint";
	/**
	 * The stored key is the string exactly as written here, not the field name, so readers must go
	 * through this constant rather than retype the key.
	 */
	public final static String EDIT_LENGTH = "edit_lenght";
	public final static String EDIT_INPUT_TYPE = "edit_input_type";
	public final static String EDIT_RESULT = "edit_result";
	/**
	 * Must stay equal to the literal extra that ChatAppConfig sends to the push service.
	 */
	public static final String SWITCH_JPUSH = "switch_jpush";
	public static final String GROUP_NAME = "group_name";
	public static final String FROM_NOTICE = "from_notice";
	public static final String CASE_ID = "case_id";
	public static final String FILE_PATH = "file_path";
	/**
	 * As with EDIT_LENGTH, the key text differs from the field name, so always use the constant.
	 */
	public static final String IS_NEED_PICK_GROUP = "is_need_pick_gourp";
	public static final String DEPT_ID = "dept_id";
	public static final String DEPT_NAME = "dept_name";
	/**
	 * A generic key, so the receiving screen decides which id it carries.
	 */
	public static final String ID = "id";
	public static final String NO_MORE = "no_more";

}
