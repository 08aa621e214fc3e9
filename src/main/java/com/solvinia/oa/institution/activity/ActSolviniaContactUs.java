/*
 * Shows the customer-service accounts returned by the server and opens a one-to-one chat with the
 * one tapped. loadServicers sends the request, and ServicersResponseHandler parses the JSON body
 * into a list. It passes that list to showServicers for display and to saveServiceIds, which
 * stores the uids in SharedPreferences. showServicers fills the adapter at once when every entry
 * already carries user info; otherwise it asks UserInfoProcessor for the missing users and lets
 * ServicerLoaderCallbacks fill them from the local database when its cursor loader delivers. The
 * static loadSavedServiceIds and isCustomerService read the stored uids back without needing an
 * instance of this activity.
 */
package com.solvinia.oa.institution.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.SolviniaCustomerServiceInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.bean.CustomerServicers;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * 联系我们界面.
 */
public class ActSolviniaContactUs extends ActSolviniaFragmentBase implements PullListView.PullListListener {
	
	
	/**
	 * Name of the private SharedPreferences file that saveServiceIds writes and the two static
	 * readers open.
	 */
	public static final String customerServicePrefName = "customer_service_id";
	
	/**
	 * Key in that file whose value is the comma-joined uid list, e.g. "7,9".
	 */
	public static final String serviceIdKey = "service_id";

	
	private PullListView listView;

	private ServicerAdapter adapter;
	
	private TextView titleView;
	
	
	/**
	 * initViews has to run before loadServicers, because the response path ends in
	 * adapter.setItems and the adapter is created in initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_act_joinus);
		
		initViews();
		loadServicers();
	}
	
	
	public void initViews() {
		setBackButton(findViewById(R.id.id_back));		
		listView = (PullListView) findViewById(R.id.group_listViews);
		titleView = (TextView) findViewById(R.id.id_title);
		titleView.setText(R.string.contact_us);
	
		// Starts empty; showServicers or the loader callbacks replace the items once data arrives.
		adapter = new ServicerAdapter(new ArrayList<SolviniaCustomerServiceInfo>(),this);
		// Pull-to-refresh and load-more are both off, which is why onRefresh and onLoadMore below
		// do nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setPullListListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The item is read through the list view's own adapter using the raw click
				// position.
				SolviniaCustomerServiceInfo info = (SolviniaCustomerServiceInfo)listView.getAdapter().getItem(arg2);
				Conversation con = new Conversation();
				con.setChatType(1);
				// The servicer's uid must parse as a long; the avatar stays null when no user info
				// has been loaded for this entry yet.
				con.setTargetId(Long.parseLong(info.getUid()));
				con.setTargetName(info.getRemark());
				con.setTargetAvatar(info.getUserInfo() != null ? info.getUserInfo().getAvatar() : null);
				Intent intent = new Intent(ActSolviniaContactUs.this, ActSolviniaChat.class);
				intent.putExtra("conversation", con);
				intent.putExtra("no_more", true);
				startActivity(intent);
			}
		});
	}
	
	
	
	/**
	 * Results come back on ServicersResponseHandler, which calls showServicers and saveServiceIds
	 * only for a non-empty list.
	 */
	public void loadServicers() {
		BaseHttpApi.requestCustomerServicers(this, new ServicersResponseHandler(this));
	}
	
	/**
	 * Example: with three servicers where only uid 9 lacks user info, userIds is [9] and the
	 * loader path is taken for all three; with none missing, the list goes to the adapter
	 * directly.
	 */
	public void showServicers(List<CustomerServicers> servicers){
		List<SolviniaCustomerServiceInfo> serviceInfos =  SolviniaCustomerServiceInfo.constructListFromServerBeans(servicers);
		List<Long> userIds = new ArrayList<Long>();
		for (SolviniaCustomerServiceInfo info: serviceInfos) {
			if (!info.isHasUserInfo()) {
				userIds.add(Long.parseLong(info.getUid()));
			}
		}
		
		if (userIds.size() > 0) {
			// 主动去获取用户信息
			ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(userIds, null);
			
			// restartLoader replaces any earlier ServicerLoaderCallbacks under the same id with
			// one holding this call's list. The fetch just above goes through UserInfoProcessor,
			// and the list itself is filled in onLoadFinished.
			getSupportLoaderManager().restartLoader(R.id.id_user_info, null, new ServicerLoaderCallbacks(serviceInfos));
			
		} else {
			adapter.setItems(serviceInfos);
		}
	}

	/**
	 * Builds the placeholder list for a SQL IN clause. For len 3 it gives "?,?,?", and the
	 * capacity len*2-1 = 5 is exactly that length. For len below 1 it returns value unchanged, so
	 * the loader's "-1" fallback gives "_id in(-1)" with no bound arguments.
	 */
	public static String makePlaceholders(int len, String value) {
	    if (len < 1) {
	        return value;
	    } else {
	        StringBuilder sb = new StringBuilder(len * 2 - 1);
	        sb.append("?");
	        for (int i = 1; i < len; i++) {
	            sb.append(",?");
	        }
	        return sb.toString();
	    }
	}


	/**
	 * Empty because initViews turns off pull-refresh and load-more.
	 */
	@Override
	public void onRefresh() {
		
	}


	@Override
	public void onLoadMore() {
		
	}
	

	/**
	 * Renders each servicer row as remark text plus an avatar image.
	 */
	class ServicerAdapter extends BaseListAdapter<SolviniaCustomerServiceInfo> {

		public ServicerAdapter(List<SolviniaCustomerServiceInfo> items, Context context) {
			super(items, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only a fresh row is inflated and gets a ViewHolder tag; recycled rows reuse the
			// cached views from their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_view_list_item_servicers, null);
				viewHolder = new ViewHolder();
				viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.nameView.setText(getItem(position).getRemark());

			// With no user info or no avatar URL, the loader is still called with null for this
			// view, so a recycled row does not keep the previous item's avatar.
			if (getItem(position).getUserInfo() != null && getItem(position).getUserInfo().getAvatar() != null)
				ImageOptionsManager
						.getInstance()
						.getImageLoader()
						.displayImage(getItem(position).getUserInfo().getAvatar(), viewHolder.avatarView,
								ImageOptionsManager.getInstance().getAvatarOptions(), new FadeInOnceImageListener());
			else
				ImageOptionsManager
						.getInstance()
						.getImageLoader()
						.displayImage(null, viewHolder.avatarView,
								ImageOptionsManager.getInstance().getAvatarOptions());

			return convertView;
		}
		
		class ViewHolder {
			ImageView avatarView;
			TextView nameView;
		}

	}
	
    
    /**
     * Static so it holds no implicit reference to the activity; the activity is handed to
     * ActivityResponseHandler and read back through getReference.
     */
    private static class ServicersResponseHandler extends ActivityResponseHandler<ActSolviniaContactUs> {

        public ServicersResponseHandler(ActSolviniaContactUs weakReference) {
	        super(weakReference);
        }
        
        @Override
        public void onStart() {
        	super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, final Header[] headers, final byte[] responseBody) {
	        super.onSuccess(statusCode, headers, responseBody);

	        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
	        // CustomerServicers objects rather than maps.
	        Type listType = new TypeToken<List<CustomerServicers>>() {
            }.getType();

			// new String(responseBody) decodes with the platform default charset. Gson gives null
			// for an empty body, and a null or empty list leaves both the screen and the saved
			// uids unchanged.
			List<CustomerServicers> serv = new Gson().fromJson(new String(responseBody),listType);
			if (serv != null && serv.size() > 0){
				getReference().showServicers(serv);
				// 保存taid,这里不做校验
				getReference().saveServiceIds(serv);
			}
		}

        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                final Throwable error) {
	        super.onFailure(statusCode, headers, responseBody, error);
        }
        
        @Override
        public void onFinish() {
	        super.onFinish();
        }
    } 
    
    /**
     * Holds the servicer list from one showServicers call. Its loader queries the users-info
     * provider only as a signal that user rows can be read; the cursor itself is never read.
     */
    private class ServicerLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    	List<SolviniaCustomerServiceInfo> servicers; 
    	
		public ServicerLoaderCallbacks(List<SolviniaCustomerServiceInfo> servicers) {
			this.servicers = servicers;
		}
		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			CursorLoader loader = null;
			// servicers is null only if the callbacks were built with null; the query then asks
			// for the fixed id -1.
			if (servicers == null) {
				loader = new CursorLoader(ActSolviniaContactUs.this, ChatUris.USERS_INFO_URI, null, "_id in( " + "-1" + " )", null, null);
			} else {
				// Every servicer's uid is bound, not just the missing ones: uids "7" and "9" give
				// selection "_id in(?,?)" with args ["7","9"].
				List<String> records = new ArrayList<String>();
				for (SolviniaCustomerServiceInfo info: servicers) {
					records.add(info.getUid());
				}
				// toArray fills args in place, since its length equals the record count.
				String[] args = new String[records.size()];
				CollectionUtils.toList(records).toArray(args);
				loader = new CursorLoader(ActSolviniaContactUs.this, ChatUris.USERS_INFO_URI, null, "_id in(" + makePlaceholders(records.size(), "-1") + ")", args, null);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			// Runs each time the loader delivers a cursor. Entries still lacking user info are
			// filled through DbQueries by numeric uid, and the whole list, in server order,
			// replaces the adapter items.
			List<SolviniaCustomerServiceInfo> serviceInfos = new ArrayList<SolviniaCustomerServiceInfo>();
			
			for (SolviniaCustomerServiceInfo info: servicers) {
				if (!info.isHasUserInfo()) {
					// 通过DB获取用户信息，set进uid， 原来的uid信息是空的
					info.setUserInfo(DbQueries.getUserInfo(Long.parseLong(info.getUid())));
				}
				serviceInfos.add(info);
			}
			
			adapter.setItems(serviceInfos);
			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			
		}
    }
    
    /**
     * Joins the uids with commas and drops the trailing one: uids 7 and 9 give "7,9," and then
     * "7,9". It needs at least one uid so that there is a comma to delete, and its only caller
     * passes a non-empty list. commit writes synchronously and overwrites any earlier list.
     */
    private void saveServiceIds(List<CustomerServicers> serv){
    	SharedPreferences pref = getSharedPreferences(customerServicePrefName, MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
		StringBuilder builder = new StringBuilder();
		
		for (CustomerServicers s : serv) {
			builder.append(s.getUid()).append(",");
		}
		builder.deleteCharAt(builder.lastIndexOf(","));

		editor.putString(serviceIdKey, builder.toString());
		editor.commit();
    }
    
	/**
	 * Returns the saved uids as a set, or null when nothing was ever saved or reading the
	 * preferences throws. It uses the context from AppContextHolder, so no activity is needed.
	 */
	public static Set<String> loadSavedServiceIds() {
		try {
			SharedPreferences pref = AppContextHolder.getContext().getSharedPreferences(customerServicePrefName, MODE_PRIVATE);
			Set<String> set = null;
			String ids = pref.getString(serviceIdKey, null);
			if (ids != null) {
				set = new HashSet<String>(Arrays.asList(ids.split(",")));
			}
			return set;
		} catch (Exception e) {
			return null;
		}
	}
    
    /**
     * Compares uid exactly against each saved id: "7" matches "7,9" but "79" does not. Returns
     * false when nothing is saved or on any exception.
     */
    public static boolean isCustomerService(String uid){
    	try {
    		SharedPreferences pref = AppContextHolder.getContext().getSharedPreferences(customerServicePrefName, MODE_PRIVATE);
    		String ids = pref.getString(serviceIdKey, null);
    		if (ids != null) {
    			String[] list = ids.split(",");
    			if (list != null && list.length > 0) {
    				for (String id : list) {
						if (id.equals(uid)) {
							return true;
						}
					}
    			}
    		}
    		return false;
		} catch (Exception e) {
			return false;
		}

    }

}
