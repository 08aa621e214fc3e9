/*
 * Renders news items as rows with an image, title and creation date, and opens the news detail
 * screen for a tapped row. A row is inflated once and its views kept in a holder in the tag. On
 * every getView call each field and the click target are rewritten, so a reused row never shows
 * stale content.
 */
package com.solvinia.oa.institution.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.solvinia.oa.institution.activity.ActSolviniaNewsDetail;
import com.solvinia.oa.institution.bean.InstitutionNewsItem;
import com.huhoochat.R;

import java.util.List;

public class NewsListAdapter extends BaseListAdapter<InstitutionNewsItem> {

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView date;
    }

    public NewsListAdapter (List<InstitutionNewsItem> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        final InstitutionNewsItem news = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.oa_view_institution_list_item_news, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebound on each call so a recycled row opens the news at its current position, passed by
        // id under "id".
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                Intent intent = new Intent(context, ActSolviniaNewsDetail.class);
                intent.putExtra("id", news.getId());
                context.startActivity(intent);
            }
        });

        // display the news info
        holder.title.setText(news.getTitle());

        // Starts empty so that a missing creation time clears any date left by a recycled row
        // instead of being parsed.
        String date = "";
        if(!TextUtils.isEmpty(news.getCreateTime())){
            // The creation time is read as seconds and multiplied by 1000, so 86400 becomes
            // 86400000 ms. It is then formatted as year/month/day.
            date = DateUtil.format(Long.valueOf(news.getCreateTime()).longValue() * 1000, "yyyy/MM/dd");
        }
        holder.date.setText(date);

        ImageOptionsManager.getInstance().getImageLoader()
                .displayImage(news.getImageUrl(), holder.icon, ImageOptionsManager.getInstance().getRoundedOptions(), new PlainFadeImageListener());

        return convertView;
    }
}
