/*
 * Builds and recycles the list row for a file message from another user. getView either reuses a
 * passed-in row through the ViewHolder kept in its tag or inflates a new one. It then binds the
 * avatar and leaves the rest to bindHolder, which fills in the icon, the shortened file name, the
 * formatted size and the loadable file view. The static getFileIconResId maps the type code from
 * FileUtil.getFileType to a drawable and is public, so other rows can reuse it.
 */
package com.solvinia.chat.ui.widget.messageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.FileUtil;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.ui.group.ChatMessagePresenter;
import com.solvinia.chat.ui.widget.load.LoadableFileView;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

public class FileItem extends MessageItem {
    public FileItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
        super(message, context, actionListener);
    }

    @Override
    public View getView(View convertView) {
        final ViewHolder holder;
        
        // A non-null convertView must come from this same layout and carry the ViewHolder tag set
        // below; a row with another holder class in its tag would fail the cast.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_file_rec, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        
        holder.avatar.setSource(message.getAuthorAvatar());
        // The listener is attached again on every bind, so a recycled row reports the message it
        // shows now and not the one it showed before; with no listener set, taps do nothing.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(message);
                }
            }
        });
        bindHolder(holder);
        return convertView;
    }
    
    /**
     * File names longer than this many characters are shortened by bindHolder.
     */
    private static final int MAX_FILE_NAME_LENGTH = 16;
    
    /**
     * Views are null-checked because findViewById yields null for ids the inflated layout lacks;
     * only contentContainer is used without a check.
     */
    private void bindHolder(final ViewHolder holder) {
        int iconResId;
        if (holder.typeIcon != null) {
            iconResId = getFileIconResId(message);
            holder.typeIcon.setImageResource(iconResId);
        }
        
        if (holder.fileNameView != null) {
            String name = message.getFileName();
            // With a dot, the first 8 and last 8 characters are joined by "...":
            // "quarterly_report_final.docx" (27 chars) becomes "quarterl...nal.docx", which keeps
            // the extension visible. Without any dot, the name is cut to its first 16 characters
            // and no ellipsis is added.
            if (name.length() > MAX_FILE_NAME_LENGTH) {
                if (name.lastIndexOf(".") != -1) {
                    holder.fileNameView.setText(name.subSequence(0, 8) + "..." + 
                            name.subSequence(name.length() - 8, name.length()));
                } else {
                    holder.fileNameView.setText(name.subSequence(0, MAX_FILE_NAME_LENGTH));
                }
                
            } else {
                holder.fileNameView.setText(name);
            }
        }
        
        if (holder.fileSizeView != null) {
            holder.fileSizeView.setText(FileUtil.formatSize(message.getFileSize()));
        }
        
        if (holder.progressView != null) {
            // Passes the URL, the full file name, whether getDirection() equals 0, and the state
            // label the view may update. The progress view is then hidden until something shows it
            // again.
            holder.progressView.setFile(message.getFileUrl(), message.getFileName(),
                    message.getDirection() == 0, holder.stateView);
            holder.progressView.setVisibility(View.INVISIBLE);
        }
        
        // Tapping the content area leaves opening the file to the progress view, which holds the
        // URL and name set just above.
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.progressView != null) {
                    holder.progressView.openFile(context);
                }
            }
        });
    }
    
    /**
     * Type codes 1 to 13 each pick their own icon; any other code falls to ic_file_default.
     */
    public static int getFileIconResId(InstantMessage message) {
        int iconResId;
        switch (FileUtil.getFileType(message.getFileName())) {
        case 1:
            iconResId = R.drawable.ic_file_doc;
            break;
        case 2:
            iconResId = R.drawable.ic_file_jpg;
            break;
        case 3:
            iconResId = R.drawable.ic_file_gif;
            break;
        case 4:
            iconResId = R.drawable.ic_file_png;
            break;
        case 5:
            iconResId = R.drawable.ic_file_pdf;
            break;
        case 6:
            iconResId = R.drawable.ic_file_ppt;
            break;
        case 7:
            iconResId = R.drawable.ic_file_rtf;
            break;
        case 8:
            iconResId = R.drawable.ic_file_txt;
            break;
        case 9:
            iconResId = R.drawable.ic_file_xls;
            break;
        case 10:
            iconResId = R.drawable.ic_file_zip;
            break;
        case 11:
            iconResId = R.drawable.ic_file_rar;
            break;
        case 12:
            iconResId = R.drawable.ic_file_mp4;
            break;
        case 13:
            iconResId = R.drawable.ic_file_html;
            break;
        default:
            iconResId = R.drawable.ic_file_default;
            break;
        }
        return iconResId;
    }
    
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; one instance
     * is stored as each row's tag.
     */
    private static class ViewHolder {
        LoadableUserAvatar avatar;
        TextView nameView;
        ImageView typeIcon;
        TextView fileNameView;
        TextView fileSizeView;
        TextView stateView;
        LoadableFileView progressView;
        View contentContainer;
        
        public void bindViews(View convertView) {
            avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
            nameView = (TextView) convertView.findViewById(R.id.id_name);
            typeIcon = (ImageView) convertView.findViewById(R.id.id_content_message_file_type);
            fileNameView = (TextView) convertView.findViewById(R.id.id_content_message_file_name);
            fileSizeView = (TextView) convertView.findViewById(R.id.id_content_message_file_size);
            stateView = (TextView) convertView.findViewById(R.id.id_content_message_file_state);
            progressView = (LoadableFileView) convertView.findViewById(R.id.id_content_message_file_pb);
            contentContainer = convertView.findViewById(R.id.file_content_container);
        }
    }
}
