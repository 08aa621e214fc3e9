/*
 * Shows the user's common contacts in a pull-to-refresh list. Creating the fragment, or pulling to
 * refresh, sends a request for the contacts of departmentId. ContactsResponseHandler flattens the
 * response into contacts and workerIds, then restarts a cursor loader. ContactsLoaderCallbacks
 * keeps only the worker rows whose worker id is in that id list. When the list is empty, it uses
 * the workers of the department's parent departments instead, and the adapter is refilled with the
 * result.
 */
package com.solvinia.chat.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.PullRefreshListFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.http.bean.CommonContactResult;
import com.solvinia.chat.http.bean.ContactInfo;
import com.solvinia.chat.http.contact.ContactRequests;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.adapter.WorkerChatAdapter;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter2;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommonContactFragment extends PullRefreshListFragment implements
        WorkerPickAdapter2.OnEmptyListener {
	
	/**
	 * Replaced, not appended to, on every successful response; each entry's wid is also copied
	 * into workerIds.
	 */
	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	/**
	 * Ids the loader filters worker rows by; when empty, onLoadFinished builds its own list from
	 * the parent departments.
	 */
	private List<Long> workerIds = new ArrayList<Long>();
	private String departmentId;
	/**
	 * Read only by the parent-department query in onLoadFinished, and 0 until setCorpId is called.
	 */
	private long corpId;

	@Override
	protected BaseAdapter createAdapter(AdapterView avList) {
		return newAdapter((ListView) avList);
	}

	@Override
	protected AdapterView getAdapterView() {
		return getListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is sent before any view exists; the list is filled later, when the handler's
		// onFinish restarts the loader.
		loadContacts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Starts the loader at once only if contacts already holds entries. The bundle is passed
		// along, but onCreateLoader does not read its arguments.
		if (contacts != null) {
			ArrayList<Long> workerIds = new ArrayList<Long>();
			for (ContactInfo ci : contacts) {
				workerIds.add(ci.getWid());
			}
			if (workerIds.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("worker_id_list",
						workerIds);
				getActivity().getSupportLoaderManager().initLoader(
						R.id.id_worker_list, bundle,
						new ContactsLoaderCallbacks());
			}
		}
		return view;
	}

	@Override
	protected boolean shouldDeferRefresh() {
		// Every pull-to-refresh sends the request again; the refresh indicator is cleared by
		// completeRefresh in the handler's onFinish.
		loadContacts();
		return true;
	}

	@Override
	protected void onLoadMore() {
		
	}
	
	protected BaseAdapter newAdapter(ListView list) {
		return new WorkerChatAdapter(getActivity(), this);
	}

	/** 设置当前组织结构id */
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	protected ListView getListView() {
		return (ListView) super.getAdapterView();
	}
	
    private void loadContacts() {
        ContactRequests.getCommonContacts(departmentId, new ContactsResponseHandler(this),
            getActivity());
	}
    
    public long getCorpId() {
        return corpId;
    }
    
    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

	@Override
	public void onEmpty() {	
	}
	
	/**
	 * Static, so it reaches the fragment only through getFragment(); onFinish checks that for null
	 * before touching the fragment.
	 */
	private static class ContactsResponseHandler extends HttpResponseHandlerFragment<CommonContactFragment> {

        public ContactsResponseHandler(CommonContactFragment fragment) {
            super(fragment);
        }
        
        @Override
        public void onStart() {
            super.onStart();
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            CommonContactResult result = JsonUtil.fromJson(new String(responseBody), CommonContactResult.class);
            // A null result or null data leaves contacts and workerIds as they were. Otherwise the
            // map's groups are concatenated; for example {1:[a,b], 2:[c]} gives contacts [a,b,c]
            // and workerIds [a.wid, b.wid, c.wid].
            if (result != null && result.getData() != null) {
	            getFragment().contacts = new ArrayList<ContactInfo>();
	            getFragment().workerIds.clear();
	            for(Integer key : result.getData().keySet()) {
	            	getFragment().contacts.addAll(result.getData().get(key));
	            }
	        	if (getFragment().contacts != null) {
	            	for (ContactInfo ci : getFragment().contacts) {
	            		getFragment().workerIds.add(ci.getWid());
	            	}
	            }
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
        }
        
        @Override
        public void onFinish() {
            super.onFinish();
            if (getFragment() != null) {
            	// Runs after success and after failure alike. Restarting rather than initializing
            	// forces a fresh query, so onLoadFinished sees the updated workerIds.
            	getFragment().getActivity().getSupportLoaderManager().restartLoader(R.id.id_worker_list, null, getFragment().new ContactsLoaderCallbacks());
            	getFragment().completeRefresh();
            }
        }
    }
	
	private class ContactsLoaderCallbacks implements
	        android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
	
	    @Override
	    public Loader<Cursor> onCreateLoader(
	            int arg0, Bundle arg1) {
	        // Sorts by _pinyin ascending, with rows whose _pinyin is '#' last; onLoadFinished
	        // keeps this order in the rows it displays.
	        return new CursorLoader(
	                getActivity(), ChatUris.WORKER_USER_URI,
	                null, null, null, "case when _pinyin = '#' "
	                        + "then 1 else 0 end, "
	                        + "_pinyin ASC");
	    }
	
	    @Override
	    public void onLoadFinished(
	            Loader<Cursor> loader, Cursor data) {
	    	List<Long> wids = new ArrayList<Long>();	    	
	    	if (workerIds != null && workerIds.size() > 0) {
	    		// Aliases the field rather than copying it, so nothing is added to wids on this
	    		// path.
	    		wids = workerIds;	    		
	    	} else {
		    	String selection = "_corp_id=?";
		    	String[] selectionArgs = { String.valueOf(corpId) };
		    	Cursor commCursor = AppContextHolder.getContentResolver().query(
		        		ChatUris.WORKER_USER_URI, null, selection,
		        		selectionArgs, null);
		    	String deptIdSelection = "_id=?";
		    	String[] deptIdSelectionArgs = {departmentId};
		    	Cursor deptCursor = AppContextHolder.getContentResolver().query(ChatUris.WORKERS_URI, null, deptIdSelection, deptIdSelectionArgs, null);
		    	// Looks up the department row by departmentId. A missing row or an empty
		    	// _parent_dep_ids leaves deptIds empty, so no worker matches and the list is
		    	// cleared.
		    	String parentDeptIds = "";
		    	List<String> deptIds = new ArrayList<String>();
		    	if (deptCursor.moveToNext()) {
					parentDeptIds = deptCursor.getString(deptCursor.getColumnIndex("_parent_dep_ids"));
				}
		    	deptCursor.close();
		    	// A comma-separated value such as "3,7" becomes ["3","7"]; a single id is added as
		    	// it is.
		    	if (!TextUtils.isEmpty(parentDeptIds)) {
		    		if (!parentDeptIds.contains(",")) {
		    			deptIds.add(parentDeptIds);
		    		} else {
		    			for (String id : parentDeptIds.split(",")) {
		    				deptIds.add(id);
		    			}
		    		}
		    	}
		    	WorkerInfo worker = new WorkerInfo();
				for (String deptId : deptIds) {
					// Rewinds the corp's worker cursor so every parent department scans all rows.
					// A worker is added at most once per department, because of the break, and
					// never when it is the logged-in user.
					commCursor.moveToPosition(-1);
					while (commCursor.moveToNext()) {
						worker = (WorkerInfo) worker.readFromCursor(commCursor);
						for (long id : worker.getDeptIdList()) {
							// Long.valueOf throws on an id that is not numeric.
							if (id == Long.valueOf(deptId)) {
								if (worker.getUserId() != UserSession.getInstance()
										.getUserId()) {
									wids.add(worker.getWorkerid());
									break;
								}
							}
						}
					}
				}
				commCursor.close();
	    	}
	    	
	        // Every loader row is checked against wids. Matching rows keep the loader's pinyin
	        // order, and those with no user info but a nonzero user id are queued for a fetch.
	        List<WorkerInfo> workers = WorkerInfo.readListFromCursor(data, new WorkerInfo());
	        List<WorkerInfo> commonWorkers = new ArrayList<WorkerInfo>();
			List<Long> userIds = new ArrayList<Long>();
	        for(WorkerInfo worker : workers) {
	        	boolean isCommContact = false;
	        	for (Long id : wids) {
	        		if (id == worker.getWorkerid()) {
	        			isCommContact = true;
	        		}
	        	}
	        	if (isCommContact) {
		        	commonWorkers.add(worker);
		            if (worker.isNoUserInfo() && worker.getUserId() != 0) {
		                userIds.add(worker.getUserId());
		            }
	        	}
	        }
	        // Requests the user infos of the queued ids; the adapter below is then cleared and
	        // refilled with commonWorkers.
	        if (!userIds.isEmpty()) {
	            ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(
	                    userIds, null);
	        }
	        
	        ((WorkerChatAdapter) getAdapter()).clear();
	        ((WorkerChatAdapter) getAdapter()).addAll(commonWorkers);
	    	((WorkerChatAdapter) getAdapter()).notifyDataSetChanged();
	    }
	
	    @Override
	    public void onLoaderReset(Loader<Cursor> loader) {
	    }
	}
}
