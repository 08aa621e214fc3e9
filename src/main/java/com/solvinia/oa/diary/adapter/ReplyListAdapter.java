/*
 * Adapts diary comments to list rows with an avatar and two text fields, recycling row views
 * through a holder kept in each row's tag. The first text view receives the commenter's name and
 * the second the comment body. The date view is always hidden.
 */
package com.solvinia.oa.diary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.diary.bean.OpDiaryReply;
import com.huhoochat.R;

import java.util.ArrayList;

public class ReplyListAdapter extends BaseListAdapter<OpDiaryReply> {
    
    /**
     * Holds the four child views looked up once per inflated row, so recycled rows skip
     * findViewById.
     */
    private class ReplyViewHolder {
        
        ImageView avatar;
        
        TextView contentView;
        
        TextView authorView;
        
        TextView dateView;
    }
    
    /**
     * Requires an ArrayList, matching the empty list ReplyListFragment passes when it first
     * installs the adapter.
     */
    public ReplyListAdapter(ArrayList<OpDiaryReply> items, Context c) {
        super(items, c);
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        
        OpDiaryReply reply = items.get(position);
        ReplyViewHolder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.oa_diaryreplylist_item, null);
            holder = new ReplyViewHolder();
            
            holder.avatar   = (ImageView)   convertView.findViewById(R.id.diaryRelyList_avator_imageview);
            holder.contentView = (TextView) convertView.findViewById(R.id.diaryRelyList_content_textview);
            holder.authorView  = (TextView) convertView.findViewById(R.id.diaryRelyList_author_textview);
            holder.dateView    = (TextView) convertView.findViewById(R.id.diaryRelyList_date_textview);
            
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        
        // Blank values are written as empty text so a recycled row never keeps a previous
        // comment's name or body.
        if (!ViewUtil.isBlank(reply.worker_name)) {
            holder.contentView.setText(reply.worker_name);
        } else {
            holder.contentView.setText("");
        }
        
        if (!ViewUtil.isBlank(reply.review_cot)) {
            holder.authorView.setText(reply.review_cot);
        } else {
            holder.authorView.setText("");
        }
        // INVISIBLE rather than GONE keeps the date's space in the layout, so rows keep the same
        // shape whether or not a date is shown.
        holder.dateView.setVisibility(View.INVISIBLE);
        
        // Issues a fresh load on each bind, so a recycled avatar view is pointed at the current
        // commenter's picture URL.
        ImageOptionsManager.getInstance().getImageLoader().displayImage(reply.headpic_url, holder.avatar, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
        
        return convertView;
    }

}
