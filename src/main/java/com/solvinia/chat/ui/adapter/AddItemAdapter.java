/*
 * Adapter for a list of create actions shown as text rows, such as new approval, task, schedule,
 * journal or joint item. Each row's text picks its icon in getView and, on click, the activity to
 * launch. The OnAddItemClickListener is called after every click. Rows reuse inflated views
 * through a ViewHolder stored as the view's tag.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.common.config.AppState;
import com.solvinia.oa.approve.activity.FormListActivity;
import com.solvinia.oa.diary.activity.AppDiaryCreate;
import com.solvinia.oa.joint.activity.AddNewJointActivity;
import com.solvinia.oa.pwp.activity.ScheduleView;
import com.solvinia.oa.task.activity.TaskNewActivity;
import com.huhoochat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddItemAdapter extends BaseAdapter
{
    /**
     * Used both to inflate rows and to start the chosen activities.
     */
    private Context context;
    /**
     * Row texts. Both the icon choice and the click action match on these exact strings.
     */
    private List<String> items;
    /**
     * Callback run after any row click, once the matching activity has been started.
     */
    public interface OnAddItemClickListener
    {
        void onItemClicked();
    }
    private OnAddItemClickListener listener;

    public AddItemAdapter(Context context, List<String> items,OnAddItemClickListener listener)
    {
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows, so getView is not called for it.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return this.getItemText(position);
    }

    public String getItemText(int position)
    {
        // Returns null only when the list is null. Otherwise the position must be within the
        // list's size.
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it changes if rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Views are inflated and looked up only for a new row. Recycled rows get their holder back
        // from the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context)
                    .inflate(R.layout.oa_view_list_item_add, null);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.ll_add_oa_item);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.iv_add_oa_icon);
            holder.content = (TextView) convertView
                    .findViewById(R.id.tv_add_oa_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.content.setText(this.items.get(position));
        String text = this.items.get(position);
        // The approval icon matches any text containing that phrase, while the other icons need an
        // exact match.
        if (text.contains("新建审批"))
        {
            holder.icon.setBackgroundResource(R.drawable.oa_add_approve_icon);
        }
        else if (text.equals("新建协同"))
        {
            holder.icon.setBackgroundResource(R.drawable.oa_add_joint_icon);
        }
        else if (text.equals("新建任务"))
        {
            holder.icon.setBackgroundResource(R.drawable.oa_add_task_icon);
        }
        else if (text.equals("新建日程"))
        {
            holder.icon.setBackgroundResource(R.drawable.oa_add_schedule_icon);
        }
        else if (text.equals("新建日志"))
        {
            holder.icon.setBackgroundResource(R.drawable.oa_add_journal_icon);
        }

        // A new click listener is set on every bind, replacing the one from the view's previous
        // position. The row text is read again by position when clicked.
        holder.container.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String text = AddItemAdapter.this.items.get(position);
                if (text.equals("新建协同"))
                {
                    Intent intent = new Intent(AddItemAdapter.this.context,
                            AddNewJointActivity.class);
                    AddItemAdapter.this.context.startActivity(intent);
                }
                else if (text.equals("新建日程"))
                {
                    // The date uses the yyyy-MM-dd pattern, so splitting on "-" gives three parts:
                    // year, month and day. An empty string is then added, so ScheduleView receives
                    // four entries.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String currentTime = df.format(new Date(System
                            .currentTimeMillis()));
                    String[] oldTime = currentTime.split("-");
                    ArrayList<String> scheduleDate = new ArrayList<String>();
                    for (int i = 0; i < oldTime.length; i++)
                    {
                        scheduleDate.add(oldTime[i]);
                    }
                    scheduleDate.add("");
                    Intent intent = new Intent(AddItemAdapter.this.context,
                            ScheduleView.class);
                    intent.putStringArrayListExtra("scheduleDate", scheduleDate);
                    AddItemAdapter.this.context.startActivity(intent);
                }
                else if (text.equals("新建任务"))
                {
                    Intent intent = new Intent(AddItemAdapter.this.context,
                            TaskNewActivity.class);
                    // TaskNewActivity is opened with flag 1.
                    intent.putExtra("flag", 1);
                    AddItemAdapter.this.context.startActivity(intent);
                }
                else if (text.equals("新建审批"))
                {
                    Intent intent = new Intent(AddItemAdapter.this.context,
                            FormListActivity.class);
                    AddItemAdapter.this.context.startActivity(intent);
                }
                else if (text.equals("新建日志"))
                {

                    Intent intent = new Intent(AddItemAdapter.this.context,
                            AppDiaryCreate.class);
                    // Both ids are sent as strings. cid comes from the current corp's id and wid
                    // from AppState.selectedCorpId. AppState.currentCorp must be set before this
                    // row is clicked.
                    intent.putExtra("cid", String.valueOf(AppState.currentCorp
                            .getCorpId()));
                    intent.putExtra("wid",
                            String.valueOf(AppState.selectedCorpId));
                    AddItemAdapter.this.context.startActivity(intent);

                }
                // Runs for every click, including rows whose text matches no action. The listener
                // must be non-null.
                listener.onItemClicked();
            }
        });
        return convertView;
    }

    /**
     * Caches the row's container, icon and text views so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        LinearLayout container;
        ImageView icon;
        TextView content;
    }

}
