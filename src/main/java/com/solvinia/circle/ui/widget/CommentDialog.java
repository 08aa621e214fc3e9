/*
 * A bottom-anchored dialog for typing a comment on a wave, with an emoticon panel that replaces
 * the soft keyboard. The send button passes the text to a CommentCallback; here that is a
 * CommentSender, which posts it through WaveApi.sendComment with a CommentSendHandler as the
 * response handler. The dialog dismisses right after submitting and does not wait for the reply,
 * so the handler reports results through toasts and database updates. Picked emoticons are
 * inserted at the cursor as drawable spans over their text tag, and the panel's back key deletes a
 * whole registered tag at once.
 */
package com.solvinia.circle.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.util.Logger;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.widget.MMFlipper;
import com.solvinia.chat.util.Emoticon;
import com.solvinia.chat.util.EmoticonMessages;
import com.solvinia.chat.util.EmoticonRegistry;
import com.solvinia.circle.cache.WaveCommentDao;
import com.solvinia.circle.cache.WaveDao;
import com.solvinia.circle.net.ProtoCodec;
import com.solvinia.circle.net.WaveApi;
import com.solvinia.common.util.ToastUtils;
import com.huhoochat.R;

import solvinia.protobuf.Frame;
import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentDialog extends Dialog implements MMFlipper.OnEmoticonListener {
	private TextView sendButton;
	private EditText inputEdit;
	private ImageView emojiButton;
	private MMFlipper emojiPanel;
	private CommentCallback callback;

	public CommentDialog(Context context,Long waveId, Long receiverId) {
		super(context, R.style.dialog_transparent_windows);

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_make_comment_dialog, null);
		setContentView(contentView);
		bindViews(contentView);
		setupWindow();
		// The callback is created after the views are bound; the send click reads it only when
		// pressed.
		callback = new CommentSender(waveId, receiverId, new CommentSendHandler());
	}

	private void bindViews(View contentView) {
		sendButton = (TextView) contentView.findViewById(R.id.id_msg_send);
		inputEdit = (EditText) contentView.findViewById(R.id.id_msg_send_text);
		emojiButton = (ImageView) contentView.findViewById(R.id.id_attach_emo);
		emojiPanel = (MMFlipper) contentView.findViewById(R.id.mmfliper);
		emojiPanel.setListener(this);
		inputEdit.requestFocus();

		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Touching the input field hides the emoticon panel so the keyboard can take
					// its place.
					hideEmojiPanel();
					break;
				}

				// Returning false leaves the touch to the EditText, so cursor placement and
				// keyboard opening still happen.
				return false;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// The text is passed on as typed, including an empty string, and the dialog
					// closes whether or not the send later succeeds.
					String commentString = inputEdit.getText().toString();
					callback.onSubmit(commentString);
					dismiss();
				}
			}
		});
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmojiPanel();
			}
		});
	}

	public void setHint(String hint) {
		inputEdit.setHint(hint);
	}

	private void setupWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setWindowAnimations(R.style.AnimBottom);
		// Anchored to the bottom-left with full width and content height, so the dialog sits as a
		// strip along the bottom edge.
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1.0f;

		window.setAttributes(params);
	}

	@Override
	public void onEmoticonPicked(Emoticon emoticon, boolean delete) {
		if (!delete) {
			// The span covers the whole tag text, so the tag is drawn as the image but stays in
			// the text as the tag string; newDrawable gives this span its own drawable instance
			// instead of the shared resource one.
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(emoticon.getTag());
			spannableStringBuilder.setSpan(
					EmoticonMessages.createDrawableSpan(getContext(), getContext().getResources()
							.getDrawable(emoticon.getDrawableId()).getConstantState().newDrawable(), true), 0, emoticon.getTag()
							.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			int selectionStart = inputEdit.getSelectionStart();
			int selectionEnd = inputEdit.getSelectionEnd();
			// Start can exceed end when text is selected backwards, so min and max order the
			// range; a collapsed cursor inserts, a selection is replaced by the tag.
			inputEdit.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd),
					spannableStringBuilder, 0, spannableStringBuilder.length());
		}
	}

	@Override
	public void onBack() {
		// Acts as backspace for the emoticon panel. Example: text "hi[ab]" with the cursor at 6
		// gives prefix "hi[ab]", startPos 2, endPos 5; if "[ab]" is registered the result is "hi"
		// with the cursor at 2, otherwise only "]" is removed and the cursor goes to 5.
		int selectionEnd = inputEdit.getSelectionEnd();
		String text = inputEdit.getText().toString();
		// Nothing to delete when the cursor is at the start
		if (text.length() != 0 && selectionEnd > 0) {
			String prefix = text.substring(0, selectionEnd);
			String append = text.substring(selectionEnd, inputEdit.length());
			String result;
			int pos;
			int endPos = prefix.lastIndexOf("]");
			int startPos = prefix.lastIndexOf("[");
			// Remove a whole emoticon tag when the cursor sits right after one
			if (startPos >= 0 && endPos > startPos && endPos == prefix.length() - 1) {
				String emoticonTag = prefix.substring(startPos, endPos + 1);
				Emoticon emoticon = new Emoticon(null, emoticonTag, -1);
				// A probe Emoticon carrying only the tag is looked up in the registry list; text
				// in brackets that is not a registered tag is deleted one character at a time.
				if (EmoticonRegistry.emoticonList.indexOf(emoticon) != -1) {
					result = prefix.substring(0, startPos) + append;
					pos = startPos;
				} else {
					result = prefix.substring(0, prefix.length() - 1) + append;
					pos = selectionEnd - 1;
				}
			} else {
				result = prefix.substring(0, prefix.length() - 1) + append;
				pos = selectionEnd - 1;
			}
			// The rebuilt plain string has lost its spans, so the remaining tags are turned back
			// into emoticon images before it is set.
			inputEdit.setText(EmoticonMessages.toSpannable(result, getContext(), null, true));
			inputEdit.setSelection(pos);
		}
	}

	public void show() {
		super.show();
		// Set after showing, so the keyboard opens together with the dialog.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void hideEmojiPanel() {
		emojiPanel.setVisibility(View.GONE);
	}

	private void showEmojiPanel() {
		// The keyboard is hidden first so the panel takes its place rather than sharing the space.
		ToastUtils.hideSoftInput(this);
		emojiPanel.setVisibility(View.VISIBLE);
		emojiPanel.ensureInitialized();
		// The panel is initialized before the registry's emoticons are set on it.
		emojiPanel.setEmoticons(EmoticonRegistry.emoticonList, false);
	}

	/**
	 * A static nested class keeps no reference to the dialog; it only forwards the wave id,
	 * receiver id and text with the handler it was given.
	 */
	private static class CommentSender implements CommentCallback {
		Long waveId;
		Long receiverId;
		com.loopj.android.http.AsyncHttpResponseHandler handler;

		public CommentSender(Long waveId, Long receiverId, com.loopj.android.http.AsyncHttpResponseHandler handler) {
			this.waveId = waveId;
			this.receiverId = receiverId;
			this.handler = handler;
		}

		@Override
		public void onSubmit(String commentString) {
			WaveApi.sendComment(waveId, receiverId, commentString, handler);
		}

	}

	private class CommentSendHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A frame with empty detail stores the returned comment and updates its wave with the
			// listed URIs; a non-empty detail is shown as a short toast;
			// a null frame does nothing.
			Frame.PBFrame frame = ProtoCodec.parseFrame(responseBody, Circle.sendWaveCommentResp);
			// The parsed frame is logged only when parsing produced one.
			if (frame != null){
				Logger.debug("protobuf", frame.toString());
			}
			if (frame != null && TextUtils.isEmpty(frame.getDetail())) {
				Circle.PBSendWaveCommentResp resp = frame.getExtension(Circle.sendWaveCommentResp);
				if (resp != null && resp.getComment() != null) {
					List<Circle.PBWaveComment> comments = new ArrayList<Circle.PBWaveComment>();
					comments.add(resp.getComment());
					List<Uri> uris = new ArrayList<Uri>();
					// The same four URIs go to both the comment insert and the wave update.
					uris.add(ChatUris.COMMENT_URI);
					uris.add(ChatUris.COMMENT_USERINFO_URI);
					uris.add(ChatUris.WAVE_URI);
					uris.add(ChatUris.WAVE_USERINFO_URI);
					WaveCommentDao.insertWaveComments(comments, uris);
					WaveDao.updateWaveFromComment(resp.getComment(), uris);
				}
			} else if (frame != null && !TextUtils.isEmpty(frame.getDetail())) {
				Toast.makeText(CommentDialog.this.getContext(), frame.getDetail(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
			// Any failure, whatever its status code, shows the same fixed short message.
			Toast.makeText(CommentDialog.this.getContext(), "评论失败", Toast.LENGTH_SHORT).show();
		}
	}

	public static interface CommentCallback {
		public void onSubmit(String commentString);
	}
}
