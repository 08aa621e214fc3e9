/*
 * Binds circle notification records to list rows. Each row shows the commenting user's name and
 * avatar, either a like icon or the comment text, a relative time, and a preview of the wave the
 * comment belongs to. getView reuses row views through a ViewHolder kept in the row's tag, and
 * bindContent fills the preview. Tapping a row opens ActSolviniaWaveDetail with the wave's id and
 * sender passport id.
 */
package com.solvinia.circle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.circle.bean.ui.WaveRecord;
import com.solvinia.circle.net.CircleHttp;
import com.solvinia.circle.ui.activity.ActSolviniaWaveDetail;
import com.solvinia.circle.util.TimeFormatter;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.List;

/**
 * 圈子通知adapter
 * 
 * 
 */
public class NotificationAdapter extends BaseListAdapter<WaveRecord> {

  public NotificationAdapter(List<WaveRecord> dataSet, Context context) {
    super(dataSet, context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    final WaveRecord record = getItem(position);

    ViewHolder viewHolder;
    // Child views are inflated and looked up only for a new row; a recycled row carries its
    // ViewHolder in the plain tag, so every field below is set again on each call.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_notification_item, null);

      viewHolder = new ViewHolder();
      viewHolder.authorName = (TextView) convertView.findViewById(R.id.author_name);
      viewHolder.textContent = (TextView) convertView.findViewById(R.id.text_content);
      viewHolder.date = (TextView) convertView.findViewById(R.id.noti_date);
      viewHolder.avatar = (LoadableUserAvatar) convertView.findViewById(R.id.avatar);
      viewHolder.waveText = (TextView) convertView.findViewById(R.id.wave_text_content);
      viewHolder.waveImage = (ImageView) convertView.findViewById(R.id.wave_image_content);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    viewHolder.authorName.setText(record.getComment().getUserInfo().getDisplayName());
    viewHolder.avatar.setSource(record.getComment().getUserInfo().getAvatar());

    // A like has no text body, so the row shows only the liked icon. Both branches set the
    // drawable and the text because a recycled row may still hold the other kind's values.
    if (record.getComment().getComment().getType() == Circle.PBWaveComment.Type.Type_Like) {
      Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_liked_count_tag);
      viewHolder.textContent.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      viewHolder.textContent.setText("");
    } else {
      viewHolder.textContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      SpannableStringBuilder sp =
          WaveTextParser.toSpannable(record.getComment().getComment().getBody().getItemsList());
      viewHolder.textContent.setText(sp);
    }

    viewHolder.date.setText(TimeFormatter.formatRelative(record.getComment().getComment().getCreatedAt()));

    bindContent(viewHolder, record);

    // A new listener is set on each bind so that a recycled row opens the wave of its current
    // record, not the wave it showed before.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Circle.PBWave wave = record.getWave();
        if (wave != null) {
          Intent intent = new Intent(getContext(), ActSolviniaWaveDetail.class);
          intent.putExtra("wave_id", wave.getId());
          intent.putExtra("author_id", wave.getSenderPassportId());
          getContext().startActivity(intent);
        }
      }
    });

    return convertView;
  }

  /**
   * Resets the preview, then scans the wave's body items in order. The first item with a picture
   * shows its thumbnail and stops the scan; text items before it fill the text view, and a later
   * text item overwrites an earlier one. For a body of text A then text B the row shows B; for
   * text A then picture P only P's thumbnail shows.
   */
  private void bindContent(ViewHolder viewHolder, WaveRecord record) {
    viewHolder.waveText.setText("");
    viewHolder.waveText.setVisibility(View.GONE);
    viewHolder.waveImage.setVisibility(View.GONE);
    Circle.PBWave wave = record.getWave();
    if (wave != null) {
      for (Circle.PBWaveBody.Item item : wave.getBody().getItemsList()) {
        if (!TextUtils.isEmpty(item.getPictureUrl())) {
          viewHolder.waveText.setVisibility(View.GONE);
          viewHolder.waveImage.setVisibility(View.VISIBLE);
          // The thumbnail address is CircleHttp.downloadUrl, then the item's picture path, then
          // "_thumbnail".
          ImageOptionsManager.getInstance().getImageLoader()
            .displayImage(CircleHttp.downloadUrl + item.getPictureUrl() + "_thumbnail",
              viewHolder.waveImage, ImageOptionsManager.getInstance().getCachedOptions(), new PlainFadeImageListener());
          break;
        } else if (item.hasText()) {
          viewHolder.waveText.setVisibility(View.VISIBLE);
          viewHolder.waveImage.setVisibility(View.GONE);
          viewHolder.waveText.setText(item.getText());
        }
      }
    }
  }

  private class ViewHolder {
    LoadableUserAvatar avatar;

    TextView authorName;

    TextView waveText;

    TextView textContent;

    ImageView waveImage;

    TextView date;
  }
}
