/*
 * Builds the row for a picture received from another user, and holds two static size helpers.
 * getView binds the avatar and name like the other rows, then gives the image URL to the
 * LoadableImageView with this item as its load callback. A tap opens the gallery browser and a
 * long press opens the presenter's popup menu. scaleToFit and scaleDown are plain arithmetic on
 * Size and touch no view state.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.view.download.ImageLoader2;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.activity.ActSolviniaGalleryBrowser;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableImageView;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Collections;

public class ImageItem extends MessageItem implements ImageLoader2.LoadCallback {
    public static int loadCount = 0;
    public ImageItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
        super(message, context, actionListener);
    }

    @Override
    public View getView(View convertView) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.chat_view_list_item_message_image_rec, null);
            holder = new ViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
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
        if (holder.nameView != null) {
            holder.nameView.setText(this.message.getAuthorName());
            holder.nameView.setVisibility(message.isGroupMessage() ? View.VISIBLE : View.GONE);
        }

        // PhotoLoader decides from the URL alone whether the ImageView adjusts its bounds to keep
        // the drawable's aspect ratio.
        holder.imageView.setAdjustViewBounds(PhotoLoader.shouldAdjustViewBounds(this.message.getImageUrl()));
        holder.imageView.setCallback(this);
        holder.imageView.setImageUrl(this.message.getImageUrl(), true);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActSolviniaGalleryBrowser.class);
                // The gallery receives a one-element list holding only this message's URL,
                // together with the flag that asks it to show its picture menu.
                intent.putStringArrayListExtra("gallery_list", new ArrayList<String>(Collections.singletonList(message.getImageUrl())));
                intent.putExtra("show_pic_menu", true);
                context.startActivity(intent);
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // These static presenter fields are set before showPopupMenu is called: image mode
                // is turned on and the copy text is emptied. Returning true consumes the long
                // press, so no click follows it.
                ChatMessagePresenter.imageMode = true;
                ChatMessagePresenter.copyText = "";
                actionListener.showPopupMenu(context, v, message, true);
                return true;
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        LoadableUserAvatar avatar;
        LoadableImageView imageView;
        TextView nameView;
        FrameLayout imageContainer;
        
        public void bindViews(View convertView) {
            avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
            imageView = (LoadableImageView) convertView.findViewById(R.id.id_content_message_image);
            nameView = (TextView) convertView.findViewById(R.id.id_name);

            imageContainer = (FrameLayout) convertView.findViewById(R.id.image_container);
        }
    }

    /**
     * Required by ImageLoader2.LoadCallback; nothing is done once the image has loaded.
     */
    @Override
    public void onImageLoaded(ImageView imageView) {
    }
    
    public static class Size {
        int width, height;
        public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }
    }
    
    /**
     * Divides both sides by minScale again and again until neither one exceeds max, so minScale
     * must be above 1 or the loop never ends. Example: 1200x800 into 500x500 with minScale 2 gives
     * 600x400, which is still too wide, and then 300x200. The result can end well below max,
     * because each step divides by the whole factor.
     */
    public static Size scaleToFit(Size originalSize, Size max, double minScale) {
        Size scaledSize = new Size(originalSize.width, originalSize.height);  
        while(scaledSize.width > max.width || scaledSize.height > max.height) {
            scaledSize = scaleDown(scaledSize, minScale);
        }
        return scaledSize;
    }
    public static Size scaleDown(Size originalSize, double factor) {
        Size scaledSize = new Size(originalSize.width, originalSize.height);
        // The casts truncate toward zero, so a width of 1001 divided by 2 becomes 500.
        scaledSize.width = (int) (originalSize.width / factor);
        scaledSize.height = (int) (originalSize.height / factor);
        return scaledSize;
    }
}
