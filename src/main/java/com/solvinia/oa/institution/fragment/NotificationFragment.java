/*
 * A placeholder view that shows an icon and label chosen by its type (no network, no data, deleted
 * or no search result) and calls OnRetryListener when tapped. The type survives recreation through
 * the saved-state bundle. The listener is kept only in a field set by the two-argument
 * constructor, so an instance built with the no-argument constructor has no listener, and taps on
 * it do nothing.
 */
package com.solvinia.oa.institution.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huhoochat.R;

/**
 * 用于显示没网，空异常和没数据
 */
public class NotificationFragment extends Fragment {

	public static final int TYPE_NO_NETWORK = 1;
	public static final int TYPE_NO_DATA = 2;
	public static final int TYPE_DELETED = 3;
	public static final int TYPE_NO_RESULT = 4;
	private int type;
	private OnRetryListener listener;

	public interface OnRetryListener {
		public void onRetry();
	}
	
	public NotificationFragment(int type, OnRetryListener listener) {
		this.type = type;
		this.listener = listener;
	}

	public NotificationFragment() {
	}
	
	private View rootView;
	private ImageView imageView;
	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the type written in onSaveInstanceState and keeps the current value if the
			// key is absent.
			type = savedInstanceState.getInt("type", type);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the layout's root tag are not applied.
		rootView = inflater.inflate(R.layout.chat_view_notification, null);
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored when no listener was given.
				if(listener != null) {
					listener.onRetry();
				}
			}
		});
		imageView = (ImageView) rootView.findViewById(R.id.notification_image);
		textView = (TextView) rootView.findViewById(R.id.notification_text);
		switch (type) {
		case TYPE_NO_NETWORK:
			imageView.setImageResource(R.drawable.ic_nonetworkconnection);
			textView.setText("无网络");
			break;
		case TYPE_NO_DATA:
			imageView.setImageResource(R.drawable.ic_no_data);
			textView.setText("无数据");
			break;
		case TYPE_DELETED:
			imageView.setImageResource(R.drawable.ic_data_has_been_deleted);
			textView.setText("数据已被删除");
			break;
		case TYPE_NO_RESULT:
			imageView.setImageResource(R.drawable.ic_no_data);
			textView.setText("无搜索结果");
			break;
		// An unknown or unset type (0 by default) leaves the layout's own image and text.
		default:
			break;
		}
		return rootView;
	}
	
	/**
	 * Only affects views created after the call, because onCreateView reads type once.
	 */
	public void setType(int type){
		this.type = type;
	}

}
