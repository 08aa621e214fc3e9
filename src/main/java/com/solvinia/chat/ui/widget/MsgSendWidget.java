/*
 * Chat input bar that switches between a text box, a hold-to-talk voice panel, an emoticon pager
 * and an attachment panel, and hands finished content to a SendListener as text, a voice file, an
 * image file or a pasted image URL. initViews inflates the layout once and wires each button to
 * onClick, which routes to the toggle, camera, gallery and send methods. The panels exclude one
 * another, since each show path hides the others. Camera and gallery results must come back
 * through handleActivityResult, which tells them apart by cameraFile, and most layout methods need
 * setFragment called first.
 */
package com.solvinia.chat.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.util.FileUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.bean.PhotoSelectBean;
import com.solvinia.chat.bean.PhotoSelectList;
import com.solvinia.chat.ui.dialog.ConfirmListener;
import com.solvinia.chat.ui.dialog.MessageDialog;
import com.solvinia.chat.util.Emoticon;
import com.solvinia.chat.util.EmoticonMessages;
import com.solvinia.chat.util.EmoticonRegistry;
import com.solvinia.chat.ui.activity.ActPhotoSelect;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;

import java.io.File;

public class MsgSendWidget extends RelativeLayout implements View.OnClickListener, MMFlipper.OnEmoticonListener,
		RecordVoiceImageView.StateListener, RecordVoiceImageView.RecordListener {
	/**
	 * Callbacks through which finished content leaves the widget: sendText, onEmoticonPicked,
	 * onRecordFinish, handleActivityResult and the paste dialog call it, most of them after a null
	 * check.
	 */
	public static interface SendListener {
		void onTextSend(String text);

		void onVoiceSent(String filePath, long length);

		void onImageSelected(File imageFile);

		void onPasteSend(String imageUrl);
	}

	/**
	 * Called after the toggles, showVoiceInput or showTextInput change which panel is visible.
	 */
	public static interface StateChangeListener {
		void onLayoutChanged();
	}

	private static final String TAG = MsgSendWidget.class.getSimpleName();
	private ImageView modeButton;
	private ImageView attachButton;
	private EditText editText;
	private View sendButton;
	private ImageView emoButton;
	private View picButton;
	private View takePicButton;
	private MMFlipper emoFlipper;
	private View emoNormalView;
	private View emoGifView;
	private RelativeLayout voiceContainer;
	private RelativeLayout attachGroup;
	private RelativeLayout emoContainer;
	private RecordVoiceImageView recordVoice;
	private TextView recordNotification;
	private File cameraFile;
	/**
	 * Guards initViews so the layout is inflated and listeners attached at most once per instance.
	 */
	private boolean initialized = false;
	/**
	 * True while the text box is active and false while the voice panel shows: showTextInput sets
	 * it true, showVoiceInput sets it false, and toggleVoiceMode opens the opposite panel from it.
	 */
	private boolean voiceMode = true;
	private SendListener sendListener;
	private StateChangeListener stateChangeListener;
	private Fragment fragment;
	private boolean attachEnabled = true;
	private boolean modeEnabled = true;
	int keyboardHeight = 0;

	public MsgSendWidget(Context context) {
		super(context);
		initViews();
	}

	public MsgSendWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MsgSendWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Each constructor calls this; the lookups below assume the inflated layout contains every
	 * referenced id.
	 */
	private void initViews() {
		if (!initialized) {
			initialized = true;
			LayoutInflater.from(getContext()).inflate(R.layout.chat_view_widget_msgsend, this);
			// 模式切换按钮
			modeButton = (ImageView) findViewById(R.id.id_msg_send_mode);
			modeButton.setOnClickListener(this);
			// 其它按钮
			attachButton = (ImageView) findViewById(R.id.id_msg_send_attach);
			attachButton.setOnClickListener(this);
			// 文本输入框
			editText = (EditText) findViewById(R.id.id_msg_send_text);
			editText.addTextChangedListener(new TextWatcher() {

				// Swaps the send and attach buttons on emptiness and applies the length cap. This
				// also runs when code calls setText, so sendText clearing the box brings the
				// attach button back.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0) {
						sendButton.setVisibility(View.VISIBLE);
						attachButton.setVisibility(View.GONE);
					} else {
						sendButton.setVisibility(View.GONE);
						attachButton.setVisibility(View.VISIBLE);
					}
					// 超出长度限制时截断文本
					Editable msgText = editText.getText();
					// The cap counts bytes of the default-charset encoding (over 1800), but the
					// cut keeps the first 600 chars. The setText below re-enters this watcher with
					// the shorter text.
					if (msgText.toString().getBytes().length > 1800) {
						Toast.makeText(getContext(), "您发送的文字字数不能超过600字!", Toast.LENGTH_SHORT).show();
						// The caret is restored and clamped. For example, a caret at 750 before
						// the cut lands at 600 afterwards, while a caret at 200 stays at 200.
						int selection = Selection.getSelectionEnd(msgText);

						String newtext = msgText.toString().substring(0, 600);
						editText.setText(newtext);
						msgText = editText.getText();
						int newselection = selection > msgText.length() ? msgText.length() : selection;
						Selection.setSelection(msgText, newselection);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// 语音输入布局
			voiceContainer = (RelativeLayout) findViewById(R.id.record_voice_container);
			// 表情布局
			emoContainer = (RelativeLayout) findViewById(R.id.emo_container);
			// 附加按钮布局
			attachGroup = (RelativeLayout) findViewById(R.id.id_attach_group);
			// 录音按钮
			recordVoice = (RecordVoiceImageView) findViewById(R.id.record_voice);
			recordVoice.setRecordListener((RecordVoiceImageView.RecordListener) this);
			recordVoice.setStateListener((RecordVoiceImageView.StateListener) this);

			recordNotification = (TextView) findViewById(R.id.record_voice_notification);
			// 发送按钮
			sendButton = findViewById(R.id.id_msg_send);
			sendButton.setOnClickListener(this);
			// 表情按钮
			emoButton = (ImageView) findViewById(R.id.id_attach_emo);
			emoButton.setOnClickListener(this);
			// 图片（图库）
			picButton = findViewById(R.id.id_attach_pic);
			picButton.setOnClickListener(this);
			takePicButton = findViewById(R.id.take_pic);
			takePicButton.setOnClickListener(this);
			// 表情翻页器
			emoFlipper = (MMFlipper) findViewById(R.id.id_attach_choose_emo);
			emoFlipper.setListener(this);
			// 静态表情
			emoNormalView = findViewById(R.id.id_emo_normal);
			emoNormalView.setOnClickListener(this);
			// 动态表情
			emoGifView = findViewById(R.id.id_emo_gif);
			emoGifView.setOnClickListener(this);

			editText.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On finger lift this closes every panel and returns to text input. Returning
					// false lets the EditText still handle the touch itself.
					if (MotionEvent.ACTION_UP == event.getAction()) {
						voiceContainer.setVisibility(View.GONE);
						attachGroup.setVisibility(View.GONE);
						emoContainer.setVisibility(View.GONE);
						emoButton.setImageResource(R.drawable.ic_send_msg_emo_mode);
						showTextInput();
					}
					return false;
				}
			});
			editText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press opens the paste popup and consumes the event only while
					// ChatMessagePresenter reports image mode with a non-empty imageUrl.
					// Otherwise, returning false lets the default long-press handling run.
					if (ChatMessagePresenter.imageMode && !ChatMessagePresenter.imageUrl.isEmpty()) {
						showPastePopup(getContext(), editText);
						return true;
					}
					return false;
				}
			});
			if (!attachEnabled) {
				attachButton.setVisibility(View.GONE);
			}
			if (!modeEnabled) {
				modeButton.setVisibility(View.GONE);
			}
		}
	}

	private PopupWindow pastePopup;
	private TextView pasteView;

	/**
	 * Builds a fresh popup on each call, replacing the pastePopup and pasteView fields, and shows
	 * it above the anchor.
	 */
	public void showPastePopup(Context context, View anchorView) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.chat_view_paste_pop, null);

		// 初始化粘贴选项
		pasteView = (TextView) popupView.findViewById(R.id.tv_pauste);
		// 创建 PopupWindow 实例
		pastePopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pastePopup.setFocusable(true);
		pastePopup.setOutsideTouchable(true);
		// With outside-touchable set, giving the popup a background drawable lets a touch outside
		// it dismiss it.
		pastePopup.setBackgroundDrawable(new BitmapDrawable());
		pasteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-checks the presenter state at tap time. Confirming calls sendListener without
				// a null check, so a listener must be set. The popup closes at once while the
				// dialog stays up.
				if (ChatMessagePresenter.imageMode && !ChatMessagePresenter.imageUrl.isEmpty()) {
					new MessageDialog(MsgSendWidget.this.getContext(), new ConfirmListener() {
						@Override
						public void onConfirm() {
							sendListener.onPasteSend(ChatMessagePresenter.imageUrl);
						}
					}, null, ChatMessagePresenter.imageUrl, "取消", "发送").showDialog();
					pastePopup.dismiss();
				}
			}
		});
		// 获取 EditText 的位置
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// 计算 PopupWindow 显示的位置 (根据 EditText 调整 Y 偏移量)
		int xOffset = location[0]; // 左对齐
		// Example: with the anchor's top at 1500 px and 48 dp converting to 144 px, the popup's
		// top-left goes to y = 1356, left-aligned with the anchor.
		int yOffset = location[1] - (int) ScreenUtils.dipToPx(48.0f, context); // 上方显示，微调
		// 显示 PopupWindow
		pastePopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
	}

	/**
	 * Keeps the pending camera target across a saved-state round trip. If the host does not
	 * restore it with setCameraFile, a camera result falls into the gallery branch of
	 * handleActivityResult.
	 */
	public void saveCameraFile(Bundle outState) {
		outState.putSerializable("camera_file", cameraFile);
	}

	public void setCameraFile(File cameraFile) {
		this.cameraFile = cameraFile;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void reset() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_msg_send_mode:// 模式切换
			toggleVoiceMode();
			break;
		case R.id.id_attach_emo:// 表情
			toggleEmoPanel();
			break;
		case R.id.id_msg_send_attach:// 其它附加
			toggleAttachPanel();
			break;
		case R.id.id_attach_pic:// 其它附加-图片-图库
			// A null cameraFile makes handleActivityResult treat the next result as the picker's
			// list.
			cameraFile = null;
			pickPhoto();
			break;
		case R.id.take_pic:// 其它附加-图片-拍照
			// The target file is created before launching so handleActivityResult finds it
			// afterwards. If creation returns null, the camera is not started.
			cameraFile = AppConfig.createTimestampedFile("img_", ".jpg");
			if (cameraFile != null) {
				startCamera(cameraFile);
			}
			break;
		case R.id.id_emo_normal:// 表情类型切换-普通表情
			// Switches the pager between the static list and the animated list; the animated one
			// is flagged with true.
			emoFlipper.setEmoticons(EmoticonRegistry.emoticonList, false);
			break;
		case R.id.id_emo_gif:// 表情类型切换-动态表情
			emoFlipper.setEmoticons(EmoticonRegistry.iconList, true);
			break;
		case R.id.id_msg_send:// 发送
			sendText();
			break;
		default:
			break;
		}
	}

	private void toggleEmoPanel() {
		// The context must be an Activity for this cast. Opening lazily builds the pager, closes
		// the other two panels, sizes the container and clears the edit focus.
		ToastUtils.hideSoftInput((Activity) getContext());
		if (emoContainer.getVisibility() == View.VISIBLE) {
			emoContainer.setVisibility(View.GONE);
			emoButton.setImageResource(R.drawable.ic_send_msg_emo_mode);
		} else {
			emoFlipper.ensureInitialized();
			attachGroup.setVisibility(View.GONE);
			voiceContainer.setVisibility(View.GONE);
			emoContainer.setVisibility(View.VISIBLE);
			adjustPanelHeight(emoContainer);
			editText.clearFocus();
			emoButton.setImageResource(R.drawable.ic_send_msg_emo_mode_selected);
		}
		notifyStateChanged();
	}

	/**
	 * Needs the fragment to be set, because the screen height is read from fragment.getActivity().
	 */
	private void toggleAttachPanel() {
		ToastUtils.hideSoftInput((Activity) getContext());
		if (attachGroup.getVisibility() == View.VISIBLE) {
			attachGroup.setVisibility(View.GONE);
		} else {
			emoButton.setImageResource(R.drawable.ic_send_msg_emo_mode);
			editText.clearFocus();
			attachGroup.setVisibility(View.VISIBLE);
			adjustPanelHeight(attachGroup);
			attachGroup.setMinimumHeight(ToastUtils.getScreenHeight(fragment.getActivity()) / 2);
			emoContainer.setVisibility(View.GONE);
			voiceContainer.setVisibility(View.GONE);
		}
		notifyStateChanged();
	}

	private void sendText() {
		// toString drops the emoticon spans, so emoticons go out as their description text. The
		// string is sent even when empty, though the watcher shows the send button only for
		// non-empty text.
		String text = editText.getText().toString();
		if (sendListener != null) {
			sendListener.onTextSend(text);
		}
		editText.setText("");
	}

	public SendListener getSendListener() {
		return sendListener;
	}

	public void setSendListener(SendListener sendListener) {
		this.sendListener = sendListener;
	}

	@Override
	public void onEmoticonPicked(Emoticon face, boolean isGif) {
		Logger.debug(TAG, "onFaceSelected, desc:" + face.getDescription() + ", face:" + face.getFace());
		if (isGif) {
			if (sendListener != null) {
				sendListener.onTextSend(face.getDescription());
			}
		} else {
			SpannableStringBuilder span = new SpannableStringBuilder(face.getDescription());
			// Takes a new drawable from the resource's constant state, so the span gets its own
			// instance.
			Drawable drawable = getContext().getResources().getDrawable(face.getResId()).getConstantState().newDrawable();
			Object emoticon = EmoticonMessages.createDrawableSpan(getContext(), drawable, true);
			span.setSpan(emoticon, 0, face.getDescription().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			// min and max order the bounds, because a backward selection has its start after its
			// end. An empty selection makes this a plain insert at the caret.
			int selectStart = editText.getSelectionStart();
			int selectEnd = editText.getSelectionEnd();
			editText.getText().replace(Math.min(selectStart, selectEnd), Math.max(selectStart, selectEnd), span, 0,
					span.length());
		}
	}

	@Override
	public void onBack() {
		int index = editText.getSelectionEnd();
		String inputText = editText.getText().toString();
		if (inputText.length() == 0 || index <= 0) {
			return;
		}
		String front = inputText.substring(0, index);
		String end = inputText.substring(index, editText.length());
		int end_emoindex = front.lastIndexOf("]");
		int start_emoindex = front.lastIndexOf("[");
		// Example: "hi[smile]" with the caret at 9 gives '[' at 2 and ']' at 8. If "[smile]" is
		// registered, the front becomes "hi" and the caret 2; otherwise only ']' goes and the
		// caret is 8.
		if (start_emoindex >= 0 && end_emoindex > start_emoindex && end_emoindex == front.length() - 1) {
			String face = front.substring(start_emoindex, end_emoindex + 1);
			// The probe carries only the tag text, so this lookup relies on Emoticon.equals
			// matching on that field.
			Emoticon e = new Emoticon(null, face, -1);
			int idx = EmoticonRegistry.emoticonList.indexOf(e);
			if (idx == -1) {// 不是表情
				front = front.substring(0, front.length() - 1);
				inputText = front + end;
				index = index - 1;
			} else {// 是表情
				front = front.substring(0, start_emoindex);
				inputText = front + end;
				index = start_emoindex;
			}
		} else {
			front = front.substring(0, front.length() - 1);
			inputText = front + end;
			index = index - 1;
		}
		// The remaining text is re-rendered so surviving tags show as images again. The caret is
		// set afterwards because setText resets it.
		editText.setText(EmoticonMessages.toSpannable(inputText, getContext(), null, true));
		editText.setSelection(index);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the image to the given file. Request code 103 goes
	 * through the fragment when one is set, else through the Activity context.
	 */
	public void startCamera(File file) {
		// 指定相机拍摄照片保存地址
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		if (fragment != null) {
			fragment.startActivityForResult(intent, 103);
		} else {
			((Activity) getContext()).startActivityForResult(intent, 103);
		}
	}

	/**
	 * Uses request code 104 through the fragment, which must be set; handleActivityResult expects
	 * the selection back in a "list" extra.
	 */
	public void pickPhoto() {
		Intent intent = new Intent(getContext(),ActPhotoSelect.class);
		fragment.startActivityForResult(intent, 104);
	}

	/**
	 * Ignores requestCode and any result other than RESULT_OK. An existing cameraFile marks a
	 * camera capture, which is compressed in place and sent; otherwise the picker's list is
	 * processed.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (null != cameraFile && cameraFile.exists()) {
				FileUtil.compressImageFile(getContext(), cameraFile, cameraFile);
				if (sendListener != null) {
					Logger.debug(TAG, "onSendImage, path:" + cameraFile.getAbsolutePath()+"len:"+cameraFile.length());
					sendListener.onImageSelected(cameraFile);
				}
			} else {
				if (null != data&&data.getSerializableExtra("list")!=null) {
					PhotoSelectList array = (PhotoSelectList) data.getSerializableExtra("list");
					for(PhotoSelectBean b : array.getList()){
						if(b.isSelected()){
							// Each selected photo gets its own new timestamped file, and
							// cameraFile keeps pointing at the last one; onClick resets it before
							// the next request. If a file cannot be created, the method returns
							// and the photos not yet handled are dropped.
							cameraFile = AppConfig.createTimestampedFile("img_", ".jpg");
							if (null != cameraFile) {
								String path = b.getUri();
							    // Drops the first seven characters of the URI string and uses the
							    // rest as a file path. An empty remainder shows an error toast and
							    // skips that photo.
							    path = path.substring(7, path.length());
							    Logger.debug("ZLOVE",path);
							    if(TextUtils.isEmpty(path)){
							    	Toast.makeText(getContext(), R.string.photo_error, Toast.LENGTH_LONG).show();
							    	continue;
							    }
								FileUtil.compressImageFile(getContext(), new File(path), cameraFile);
								if (sendListener != null) {
									Logger.debug(TAG, "onSendImage, path:" + cameraFile.getAbsolutePath()+"len:"+cameraFile.length());
									sendListener.onImageSelected(cameraFile);
								}
							} else {
								return;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onRecordStart(View v) {

	}

	@Override
	public void onRecordFinish(View v, String sampleFilePath, int duration) {
		// Voice reaches the SendListener only here; the int duration is passed as the long length.
		if (sendListener != null) {
			sendListener.onVoiceSent(sampleFilePath, duration);
		}
	}

	@Override
	public void onRecordCancel(View v, String sampleFilePath) {
		// Removes cancelled samples from disk, including those RecordVoiceImageView reports as
		// cancelled when it cannot read a duration.
		new File(sampleFilePath).delete();
	}

	@Override
	public void onRecordStateChanged(int state) {
		// Shows the hint that matches the recorder state: release to cancel, release to send, or
		// hold to talk.
		switch (state) {
		case RecordVoiceImageView.STATE_CANCEL:
			recordNotification.setText("松开取消");
			break;
		case RecordVoiceImageView.STATE_RECORDING:
			recordNotification.setText("松开发送");
			break;
		case RecordVoiceImageView.STATE_IDLE:
			recordNotification.setText("按住说话");
			break;
		default:
			break;
		}
	}

	private void toggleVoiceMode() {
		// Resets the emoticon icon, then opens the panel opposite to voiceMode.
		emoButton.setImageResource(R.drawable.ic_send_msg_emo_mode);
		if (!voiceMode) {
			showTextInput();
		} else {
			showVoiceInput();
		}
	}

	private void notifyStateChanged() {
		if (stateChangeListener != null) {
			stateChangeListener.onLayoutChanged();
		}
	}

	private void showVoiceInput() {
		// Needs an Activity context to hide the keyboard. Shows the voice panel at the shared
		// panel height and closes the other two.
		ToastUtils.hideSoftInput((Activity) getContext());
		voiceMode = false;
		editText.clearFocus();
		modeButton.setImageResource(R.drawable.ic_send_msg_text_mode);
		voiceContainer.setVisibility(View.VISIBLE);
		adjustPanelHeight(voiceContainer);
		attachGroup.setVisibility(View.GONE);
		emoContainer.setVisibility(View.GONE);
		notifyStateChanged();
	}

	/**
	 * Called from the edit box touch and from toggleVoiceMode; it needs the fragment set to show
	 * the keyboard.
	 */
	private void showTextInput() {
		voiceMode = true;
		voiceContainer.setVisibility(View.GONE);
		attachGroup.setVisibility(View.GONE);
		emoContainer.setVisibility(View.GONE);
		modeButton.setImageResource(R.drawable.ic_send_msg_voice_mode);
		editText.requestFocus();
		ToastUtils.showSoftInput(fragment.getActivity(), editText);
		// Posting to the current thread's looper makes the listener run after this call returns
		// rather than inside it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				notifyStateChanged();
			}
		});
	}

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public void hideKeyboard() {
		ToastUtils.hideSoftInput(fragment.getActivity());
	}

	/**
	 * Unlike the toggles, this neither notifies stateChangeListener nor resets the emoticon icon.
	 */
	public void hideAllPanels() {
		ToastUtils.hideSoftInput(fragment.getActivity());
		voiceContainer.setVisibility(View.GONE);
		attachGroup.setVisibility(View.GONE);
		emoContainer.setVisibility(View.GONE);
	}

	public void resetVoiceInput() {
		recordVoice.stopRecorder();
		hideKeyboard();
		recordNotification.setText("按住说话");
	}

	/**
	 * Cached panel height in px, where 0 means not yet computed; once set, it is not recomputed
	 * for the widget's lifetime.
	 */
	int panelHeight = 0;

	private void adjustPanelHeight(RelativeLayout container) {
		// 首次使用时计算面板高度
		if (panelHeight == 0) {
			// Example: a 2400 px screen with an 80 px status bar gives (2400 - 80) / 2 = 1160, and
			// the container gets 1160 * 19 / 20 = 1102 px.
			panelHeight = (ToastUtils.getScreenHeight(fragment.getActivity()) - ToastUtils.getStatusBarHeight(getContext())) / 2;
		}
		container.getLayoutParams().height = panelHeight * 19 / 20;
		container.requestLayout();
	}

	public boolean isAttachEnabled() {
		return attachEnabled;
	}

	public void setAttachEnabled(boolean attachEnabled) {
		this.attachEnabled = attachEnabled;
		// Passing true only updates the flag; a button already hidden stays hidden.
		if (!attachEnabled) {
			attachButton.setVisibility(View.GONE);
		}
	}

	public boolean isModeEnabled() {
		return modeEnabled;
	}

	public void setModeEnabled(boolean modeEnabled) {
		this.modeEnabled = modeEnabled;
		// As with setAttachEnabled, true leaves an already hidden mode button hidden.
		if (!modeEnabled) {
			modeButton.setVisibility(View.GONE);
		}
	}
}
