/*
 * Builds the chat-list row for an outgoing file message. getView reuses or inflates the row, binds
 * the avatar and hands the file fields to bindFile. bindFile sets a type icon, a shortened file
 * name and a formatted size. It then configures a LoadableFileView with the file URL, name,
 * direction flag and the state text view, and keeps that view hidden. Tapping the file container
 * asks the LoadableFileView to open the file.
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

public class SendFileItem extends MessageItem {
    /**
     * File names longer than this are shortened in bindFile.
     */
    private static final int MAX_FILE_NAME_LENGTH = 16;

    public SendFileItem(InstantMessage message, Context context, ChatMessagePresenter actionListener) {
        super(message, context, actionListener);
    }

    @Override
    public View getView(View convertView) {
        final FileViewHolder holder;
        if (convertView != null) {
            // The tag is cast to FileViewHolder, so a recycled row must come from this layout.
            holder = (FileViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_message_file_send, null);
            holder = new FileViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        }

        holder.avatar.setSource(message.getAuthorAvatar());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Clicks are dropped while no item listener is set; the listener is rebound on
                    // each call, so it reports the message currently shown.
                    listener.onItemClick(message);
                }
            }
        });

        bindFile(holder);

        return convertView;
    }

    private void bindFile(final FileViewHolder holder) {
        // The file views are null-checked because findViewById returns null for ids the layout
        // lacks; fileContainer is used without a check.
        if (holder.fileTypeIcon != null) {
            // The icon resource comes from FileItem.getFileIconResId, applied to the whole
            // message.
            int icon = FileItem.getFileIconResId(message);
            holder.fileTypeIcon.setImageResource(icon);
        }
        if (holder.fileNameView != null) {
            String text = message.getFileName();
            // For names over 16 characters: with no dot, the first 16 are kept; with a dot
            // anywhere, the first 8 and last 8 are joined by "...", which keeps the extension
            // visible. For example, quarterly_report_final.pdf (26 characters) becomes
            // quarterl...inal.pdf.
            if (text.length() > MAX_FILE_NAME_LENGTH) {
                if (text.lastIndexOf(".") == -1) {
                    holder.fileNameView.setText(text.subSequence(0, MAX_FILE_NAME_LENGTH));
                } else {
                    holder.fileNameView.setText(text.subSequence(0, 8) + "..." + text.subSequence(text.length() - 8, text.length()));
                }
            } else {
                holder.fileNameView.setText(text);
            }
        }
        if (holder.fileSizeView != null) {
            // The raw size is turned into display text by FileUtil.formatSize.
            holder.fileSizeView.setText(FileUtil.formatSize(message.getFileSize()));
        }

        if (holder.fileProgress != null) {
            // Direction 0 is passed as the flag. The state text view is handed over so the file
            // view can write into it, while the progress view itself is set INVISIBLE next.
            holder.fileProgress.setFile(message.getFileUrl(), message.getFileName(), message.getDirection() == 0, holder.fileStateView);
            holder.fileProgress.setVisibility(View.INVISIBLE);
        }

        holder.fileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a LoadableFileView the click does nothing.
                if (holder.fileProgress != null) {
                    holder.fileProgress.openFile(context);
                }
            }
        });
    }

    private static class FileViewHolder {
        LoadableUserAvatar avatar;
        TextView nameView;

        ImageView fileTypeIcon;
        TextView fileNameView;
        TextView fileSizeView;
        TextView fileStateView;
        LoadableFileView fileProgress;
        View fileContainer;

        public void findViews(View convertView) {
            avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
            nameView = (TextView) convertView.findViewById(R.id.id_name);

            fileTypeIcon = (ImageView) convertView.findViewById(R.id.id_content_message_file_type);
            fileNameView = (TextView) convertView.findViewById(R.id.id_content_message_file_name);
            fileSizeView = (TextView) convertView.findViewById(R.id.id_content_message_file_size);
            fileStateView = (TextView) convertView.findViewById(R.id.id_content_message_file_state);
            fileProgress = (LoadableFileView) convertView.findViewById(R.id.id_content_message_file_pb);
            fileContainer = convertView.findViewById(R.id.file_content_container);
        }
    }
}
