/*
 * Lists corps by full name and opens the workers screen for the tapped corp.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.activity.ActSolviniaWorkers;
import com.huhoochat.R;

public class CorpAdapter extends ArrayAdapter<Corp> {

	public CorpAdapter(Context context) {
		super(context, -1);
	}

	private int getLayoutId() {
		return R.layout.chat_view_list_item_corps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View hitView = convertView;

		if (hitView == null) {
			hitView = LayoutInflater.from(getContext()).inflate(getLayoutId(),
					null);
			
			// The listener is attached only when a view is inflated and reads the position from
			// the id_position tag, which getView refreshes on every bind, so a recycled view opens
			// the corp it currently shows.
			hitView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag(R.id.id_position);
					Corp corp = getItem(position);
					if (corp != null) {
						Intent intent = new Intent(getContext(),
								ActSolviniaWorkers.class);
						intent.putExtra("corp", corp);
						getContext().startActivity(intent);
					}
				}
			});
		}

		TextView tv = (TextView) hitView.findViewById(R.id.id_corp_name);
		tv.setText(getItem(position).getFullName());

		hitView.setTag(R.id.id_position, position);
		return hitView;
	}
}
