/*
 * Renders each event as a row with an image, title, start-to-end date range and a styled state
 * label, and opens the event's detail screen when a row is tapped. A row is inflated once and then
 * reused, with its child views kept in a holder stored in the view's tag. Because rows are reused,
 * every getView call must rewrite each field it shows, including the click target. The three state
 * constants choose the background, icon, text and colour of the state label.
 */
package com.solvinia.oa.institution.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.solvinia.oa.institution.activity.ActSolviniaEventDetail;
import com.solvinia.oa.institution.bean.InstitutionEventItem;
import com.huhoochat.R;

import java.util.List;

public class EventListAdapter extends BaseListAdapter<InstitutionEventItem> {
    /**
     * Numeric state codes that getView compares against the item's state. A value outside 1 to 3
     * leaves the state label as it was.
     */
    public final static int STATE_TODO = 1;
    public final static int STATE_ING = 2;
    public final static int STATE_FINISHED = 3;
    
    public EventListAdapter (List<InstitutionEventItem> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        final InstitutionEventItem event = getItem(position);
        ViewHolder holder = null;
        // Only a fresh row is inflated and has its child views looked up. A recycled row returns
        // its holder from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.oa_view_institution_eventlist_item, null);
            
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.state = (TextView)convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The listener is replaced on every call because a recycled row would otherwise still open
        // the event it showed before. The captured final event is the item at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                Intent intent = new Intent(context, ActSolviniaEventDetail.class);
                // Passes the event id under the "id" extra for the detail screen.
                intent.putExtra("id", event.getId());
                context.startActivity(intent);
            }
        });

        // display the event info
        holder.title.setText(event.getTitle());
        
        // Start and end times are read as seconds and multiplied by 1000 to get milliseconds, so
        // 86400 becomes 86400000. Both are formatted with the same year-month-day pattern and
        // joined with " - ".
        String date = DateUtil.format(Long.valueOf(event.getStartTime()).longValue() * 1000, "yyyy年MM月dd号") + " - " + 
                      DateUtil.format(Long.valueOf(event.getEndTime()).longValue() * 1000, "yyyy年MM月dd号");
        holder.date.setText(date);
        
        ImageOptionsManager.getInstance().getImageLoader().displayImage(event.getImageUrl(), holder.icon, ImageOptionsManager.getInstance().getRoundedOptions(), new PlainFadeImageListener());
        
        // display the state of this event
        switch (Integer.valueOf(event.getState())) {
        case STATE_TODO:
            holder.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_event_todo));
            Drawable left_todo = context.getResources().getDrawable(R.drawable.ic_clock_event_to_do);
            // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds
            // are first set to the drawable's minimum size. Without this the icon would have zero
            // size and not show.
            left_todo.setBounds(0, 0, left_todo.getMinimumWidth(), left_todo.getMinimumHeight());  
            holder.state.setCompoundDrawables(left_todo, null, null, null);
            holder.state.setText("即将开始");
            holder.state.setTextColor(Color.parseColor("#68c500"));
            break;
        case STATE_ING:
            holder.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_event_ing));
            Drawable left_ing = context.getResources().getDrawable(R.drawable.ic_clock_event_ing);
            left_ing.setBounds(0, 0, left_ing.getMinimumWidth(), left_ing.getMinimumHeight());  
            holder.state.setCompoundDrawables(left_ing, null, null, null);
            holder.state.setText("正在进行");
            holder.state.setTextColor(Color.parseColor("#ff6600"));
            break;
        case STATE_FINISHED:
            holder.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_event_finished));
            Drawable left_finished = context.getResources().getDrawable(R.drawable.ic_clock_event_finished);
            left_finished.setBounds(0, 0, left_finished.getMinimumWidth(), left_finished.getMinimumHeight());  
            holder.state.setCompoundDrawables(left_finished, null, null, null);
            holder.state.setText("已结束");
            holder.state.setTextColor(Color.parseColor("#999999"));
            break;
        default:
            break;
        }
        
        return convertView;
    }
    
    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView date;
        TextView state;
    }

}
