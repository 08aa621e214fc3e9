/*
 * Builds the chat-list row for an outgoing photo and shows its send status. getView binds the
 * avatar and image. updateState then inserts a sending or resend overlay into stateContainer, and
 * getView schedules the timeout while sending. A tap opens the gallery browser. A long press shows
 * the presenter's popup menu, except for a sent photo still on a local path: there,
 * submitMessageIds first asks MessageProcessor for the message body, and handleImageUrl swaps in
 * the remote URL before the menu appears. Resending a local photo also uploads the file again
 * through RequestDispatcher.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.http.client2.RequestDispatcher;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.view.download.ImageLoader2;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.UploadFile;
import com.solvinia.chat.bean.chat.GetMsgBodyRes;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.ui.activity.ActSolviniaGalleryBrowser;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableImageView;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.util.EmoticonMessages;
import com.solvinia.common.util.ToastUtils;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拍照上传的图片显示
 */
public class SendImageItem extends SendItem implements ImageLoader2.LoadCallback , ResponseCallback {
	
	/**
	 * Static, so the first bind fills it from the activity and every later item reuses that width.
	 */
	public static int screenWidth = 0;
	
	/**
	 * View last long-pressed on a sent local photo. handleImageUrl anchors the popup menu to it
	 * once the remote URL arrives.
	 */
	View itemView;
	
	/**
	 * Created when the resend button is tapped, and dismissed by resend.
	 */
	private Dialog resendDialog;
	
	public SendImageItem(InstantMessage message, Context context, ChatMessagePresenter actionListener, SendTimeoutChecker timeoutChecker) {
		super(message, context, actionListener, timeoutChecker);
	}

	@Override
	public View getView(View convertView) {
		final ImageViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_image_send, null);
			holder = new ImageViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		holder.avatar.setSource(message.getAuthorAvatar());
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(message);
				}
			}
		});

		bindImage(holder);

		MessageState state = updateState(holder);

		if (state == MessageState.SEND_ING) {
			scheduleTimeout(state);
		}

		return convertView;
	}

	private MessageState updateState(ImageViewHolder holder) {
        // An overlay added by an earlier bind sits at index 1, and more than two children means
        // one is present. Its spinner is stopped before the overlay is removed. The failed overlay
        // has no loading_view, hence the null check.
        if (holder.stateContainer.getChildCount() > 2) {
            View sendingView = holder.stateContainer.getChildAt(1).findViewById(R.id.loading_view);
            if (sendingView != null) {
                sendingView.clearAnimation();
            }
            holder.stateContainer.removeViewAt(1);
        }

		MessageState state = getSendState();

		switch (state) {
			case SEND_ING: {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				View sendingLayout = LayoutInflater.from(context).inflate(R.layout.chat_view_sending_image, null);
				View sendingView = sendingLayout.findViewById(R.id.loading_view);
				
				// The overlay is added at index 1 and sized to match the container, so it covers
				// the image.
				holder.stateContainer.addView(sendingLayout, 1, lp);
				
				Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_bar_rotate);
		        rotateAnimation.setInterpolator(new LinearInterpolator());
		        sendingView.startAnimation(rotateAnimation);
			}
			break;
			case SEND_FAILURE: {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				View resendLayout = LayoutInflater.from(context).inflate(R.layout.chat_view_send_image_failed, null);
				resendLayout.findViewById(R.id.resend_image).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						resendDialog = showResendDialog(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								resend();
							}
						});
						//打开
						resendDialog.show();
					}
				});
				holder.stateContainer.addView(resendLayout, 1, lp);
			}
		}
		return state;
	}

	private void bindImage(ImageViewHolder holder) {
	    if(screenWidth == 0) {
	        screenWidth = ToastUtils.getScreenWidth(actionListener.getFragment().getActivity());
	    }
	    // This item is the image load callback, so a recycled view reports to the item currently
	    // bound to it.
	    holder.imageView.setCallback(this);		
		holder.imageView.setImageUrl(message.getImageUrl(), true);

		/**
		 * 单击图片，浏览大图 
		 */
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ActSolviniaGalleryBrowser.class);
				i.putStringArrayListExtra("gallery_list", 
						new ArrayList<String>(Collections.singletonList(message.getImageUrl())));
				i.putExtra("show_pic_menu", true);
				context.startActivity(i);
			}
		});
		
		/**
		 * 长按图片，显示图片菜单 
		 */
		holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// The static presenter flags are set before any menu is shown, so the menu treats
				// the target as an image with no text to copy.
				ChatMessagePresenter.imageMode = true;
				ChatMessagePresenter.copyText = "";
				
				// 最新的状态
				MessageState state = getSendState();
				
				List<Long> msgIdList = null;
				
				// Sending and failed photos get the menu with false. A sent photo gets it with
				// true once its URL is remote.
				switch (state) {
				case SEND_FAILURE:
				case SEND_ING:
					// 显示弹出菜单
					actionListener.showPopupMenu(context, view, message, false);
					break;
				case SEND_SUCCESS:
					// A URL containing the local photo directory means the image was never swapped
					// for its remote copy, so the menu waits for the server's body reply.
					if(message.getImageUrl().contains(PhotoLoader.LOCAL_PHOTO_DIR)){
						msgIdList = new ArrayList<Long>();
						msgIdList.add(message.getMessageId());
						itemView = view;
						submitMessageIds(msgIdList);
					} else {
						// 显示弹出菜单
						actionListener.showPopupMenu(context, view, message, true);
					}
					break;
				default:
					break;
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	private void resend() {
		// A photo still at its local path must be uploaded again; a photo with a remote URL only
		// needs the message resent.
		if (!message.getImageUrl().contains(PhotoLoader.LOCAL_PHOTO_DIR)) {
			Message chatMessage = EmoticonMessages.fromInstantMessage(message);
			actionListener.resendMessage(chatMessage, false);
		} else {
			// 本地图片需重新上传
			Message chatMessage = EmoticonMessages.fromInstantMessage(message);
			actionListener.resendMessage(chatMessage, true);
			UploadFile uploadFile = new UploadFile();
			uploadFile.setFilePath(message.getImageUrl());
			// The UploadFile carries the local path and file type 2; the message and this one-file
			// list go to RequestDispatcher together.
			uploadFile.setFileType(2);
			List<Object> files = new ArrayList<Object>();
			files.add(uploadFile);
			RequestDispatcher.getInstance().send(chatMessage, files);
		}
		// resendDialog is non-null here because resend only runs from that dialog's confirm
		// button.
		resendDialog.dismiss();
	}

	@Override
	public void onError(String sessionId, Object extra, int errorCode) {
	}

	/**
	 * 图片加载完成后的回调函数
	 */
	@Override
	public void onImageLoaded(ImageView imageView) {
	}

	/**
	 * Plain width and height pair used by shrinkToFit and scaleSize.
	 */
	public static class ImageSize2 {
		public ImageSize2(int width, int height) {
			this.width = width;
			this.height = height;
		}

		int width;
		int height;
	}

	/**
	 * Divides both sides by factor until both fit the target. The factor must exceed 1, or the
	 * size never shrinks and the loop does not end. Example: fitting 1200x800 into 500x500 with
	 * factor 2 gives 600x400, then 300x200, which fits.
	 */
	public static ImageSize2 shrinkToFit(ImageSize2 size, ImageSize2 target, double factor) {
		ImageSize2 scaledSize = new ImageSize2(size.width, size.height);
		while (scaledSize.width > target.width || scaledSize.height > target.height) {
			scaledSize = scaleSize(scaledSize, factor);
		}

		return scaledSize;
	}

	public static ImageSize2 scaleSize(ImageSize2 size, double factor) {
		ImageSize2 scaledSize = new ImageSize2(size.width, size.height);
		// The int casts truncate, so 801 / 2 gives 400.
		scaledSize.width = (int) (size.width / factor);
		scaledSize.height = (int) (size.height / factor);

		return scaledSize;
	}

	private static class ImageViewHolder {
		LoadableUserAvatar avatar;
		LoadableImageView imageView;
		FrameLayout stateContainer;

		public void findViews(View convertView) {
			avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
			imageView = (LoadableImageView) convertView.findViewById(R.id.id_content_message_image);
			stateContainer = (FrameLayout) convertView.findViewById(R.id.state_contaienr);
		}
	}
	
	/**
	 * Remote image URL taken from the latest message-body reply.
	 */
	String remoteUrl = null;
	
	/**
	 * A null or empty list submits nothing. The reply comes back through onResponse on this item.
	 */
	public void submitMessageIds(List<Long> msgIdList) {
        if (msgIdList == null || msgIdList.isEmpty()) {
            return;
        }
        // This item is passed as the callback, so the body reply reaches onResponse here.
        ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).getMessageBodies(msgIdList, SendImageItem.this);
    }
	
	@Override
	public void onResponse(Message2 msg) throws Exception {
		// Only replies with command 20 are handled; all others are ignored.
		if (20 == msg.getCmd()) {
			handleImageUrl(msg);
		}
	}
	
	private void handleImageUrl(Message2 msg) {
		GetMsgBodyRes res = JsonUtil.parse(msg.getData(), GetMsgBodyRes.class);
		if(res != null && res.getMsgList() != null){
			try {
				// Takes the data of the first fragment of the first message. An empty list throws
				// into the catch below, and then nothing further happens.
				remoteUrl = res.getMsgList().get(0).getMsgFragList().get(0).getData();
				if(remoteUrl != null && !remoteUrl.isEmpty() && itemView != null){
                    // Once the remote URL is stored, later long presses show the menu directly and
                    // resend takes the non-local branch.
                    message.setImageUrl(remoteUrl);
					// The reply comes on a socket thread; the menu is shown on the UI thread.
					itemView.post(new Runnable() {
						@Override
						public void run() {
							actionListener.showPopupMenu(context, itemView, message, true);
						}
					});
				}
			} catch (Exception e) {
			}
		}
		
	}
}
