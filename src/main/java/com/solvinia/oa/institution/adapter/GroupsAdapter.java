/*
 * Shows groups as rows with a logo, name and member count, and narrows them with a text filter.
 * The filter collects matches from the list the adapter holds and then rewrites that same list in
 * place. As a result, the list passed to the constructor is the one changed, and a later filter
 * searches only what the previous one left. An optional listener is called when a filter finds no
 * match.
 */
package com.solvinia.oa.institution.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.institution.bean.GroupsInfro;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<GroupsInfro> groups;
    /**
     * A single filter is created with the adapter, and getFilter returns that same instance on
     * every call.
     */
    private GroupFilter filter = new GroupFilter();
    private OnEmptyListener emptyListener;

    public GroupsAdapter (Context context, List<GroupsInfro> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount () {
        return groups.size();
    }

    @Override
    public Object getItem (int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId (int position) {
        // The row id is just the position, so ids shift whenever filtering changes the list.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views cached in a holder in the tag. A recycled row
        // reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.oa_view_institution_groups_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.memCount = (TextView) convertView.findViewById(R.id.tv_group_mem_count);
            holder.hostName = (TextView) convertView.findViewById(R.id.tv_group_host_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        holder.name.setText(groups.get(position).getGroup_name());
        // Appends the member-count suffix to the number, so a count of 12 shows "12" followed by
        // the suffix.
        holder.memCount.setText(groups.get(position).getCount() + "个成员");
        ImageOptionsManager.getInstance().getImageLoader().displayImage(groups.get(position).getLogo(), holder.icon, ImageOptionsManager.getInstance().getAvatarOptions(), new FadeInOnceImageListener());
        
        return convertView;
    }
    
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView memCount;
        TextView hostName;
    }
    
    /**
     * Called from publishResults when a non-empty constraint matched no group.
     */
    public interface OnEmptyListener {
        public void onEmpty();
    }
    
    
    /**
     * set the listener when the filter's results is empty
     */
    public void setOnEmptyListener(OnEmptyListener listener) {
        this.emptyListener = listener;
    }
    

    
    @Override
    public Filter getFilter () {
        return filter;
    }


    private class GroupFilter extends Filter {

        @Override
        protected FilterResults performFiltering (CharSequence constraint) {
            String filterString = constraint.toString();

            FilterResults results = new FilterResults();

            List<GroupsInfro> filteredList = new ArrayList<GroupsInfro>();

            if (!TextUtils.isEmpty(filterString)) {
                synchronized (groups) {
                for (int i = 0; i < getCount(); i++) {
                    GroupsInfro item = groups.get(i);
                    if (!TextUtils.isEmpty(item.getGroup_name()) && item.getGroup_name().contains(filterString)) {
                        filteredList.add(item);
                    }
                }
                }

                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                // An empty constraint is marked with null values and a count of -1. publishResults
                // treats this as clearing the list, not as an empty match.
                results.values = null;
                results.count = -1;
            }

            return results;
        }

        @Override
        protected void publishResults (CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            List<GroupsInfro> filteredList = (List<GroupsInfro>) results.values;
            synchronized (groups) {
            if (filteredList == null) {
                groups.clear();
            } else {
                groups.clear();
                if (filteredList.size() == 0) {
                    emptyListener.onEmpty();
                } else {
                    groups.addAll(filteredList);
                }
            }
            }
            notifyDataSetChanged();
        }

    }

}
