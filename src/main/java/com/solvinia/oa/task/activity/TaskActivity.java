/*
 * Hosts the task list: a title dropdown switches among three tabs, each shown by replacing the
 * fragment in one container, and a plus button opens TaskNewActivity to create a task.
 * onActivityResult handles the create screen's reply (request code 0) and, for other codes,
 * reloads the second tab's list. It then passes the result on to whichever fragment is showing.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.common.widget.IconListAdapter;
import com.solvinia.oa.common.widget.PopupWindows;
import com.huhoochat.R;

public class TaskActivity extends ActSolviniaFragmentBase {
    
    /**
     * Tab labels double as keys: showTab compares against these strings, the dropdown position
     * indexes them, and their order matches TAB_ICONS.
     */
    public static final String[] TAB_TITLES = {"我的任务", "我发起的", "抄送我的"};
    public static final int[] TAB_ICONS = {R.drawable.task_1, R.drawable.task_2, R.drawable.task_3};
    
    ImageView addButton;
    RelativeLayout topBar;
    private PopupWindow dropdownWindow;
    private TextView titleView;
    private TaskMineFragment myTaskFragment;
    private TaskApplyFragment sentFragment;
    private CcTaskFragment forwardedFragment;
    
    String currentTitle = "我的任务";
    
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_act_task_activity);
        initViews();
        bindListeners();
        showTab(TAB_TITLES[0]);
    }
    
    private void initViews() {
    	setBackButton(findViewById(R.id.id_back));
    	titleView = (TextView)findViewById(R.id.task_title_name);
    	topBar = (RelativeLayout)findViewById(R.id.task_topBar);
    	titleView.setText("我的任务");
    	addButton = (ImageView)findViewById(R.id.addBtn);
    	IconListAdapter adapter = new IconListAdapter(TAB_TITLES, TAB_ICONS,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    	// The popup lists TAB_TITLES with their icons; item clicks go to TitleMenuClickListener,
    	// whose position indexes TAB_TITLES.
    	dropdownWindow = PopupWindows.createListPopup(this, adapter, 
    			currentTitle, titleView, new TitleMenuClickListener());
    	
    }
    
    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TaskActivity.this, TaskNewActivity.class);
                i.putExtra("flag", TaskDetail.FLAG_NEW_TASK);
                // Request code 0 marks the create-task reply, which onActivityResult checks for an
                // "action" extra.
                startActivityForResult(i, 0);
            }
        });
        
        titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title toggles the dropdown under the top bar.
				if (!dropdownWindow.isShowing()) {
					dropdownWindow.showAsDropDown(topBar);
				}else {
					dropdownWindow.dismiss();
				}
			}
		});
    }
    
    private class TitleMenuClickListener implements AdapterView.OnItemClickListener {
        
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currentTitle = TAB_TITLES[position];
			titleView.setText(currentTitle);
			showTab(TAB_TITLES[position]);
			dropdownWindow.dismiss();
		}
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == Activity.RESULT_OK) {
    		if (data != null) {
    			if (requestCode == 0) {
    	            // With result OK, data and request code 0, the "action" extra is required;
    	            // "refresh" switches to the second tab and returns before the result reaches
    	            // any fragment or the superclass.
    	            String result = data.getExtras().getString("action");
    	            Log.v("ZLOVE----->", result);
    	            if (result.equals("refresh")) {
    	            	currentTitle = TAB_TITLES[1];
    	            	titleView.setText(currentTitle);
    	                showTab(TAB_TITLES[1]);
    	                return;
    	            }
    	        }else if (sentFragment != null) {
    	            // Runs only once the second tab has been shown, so sentFragment is set.
    	            TaskApplyFragment.TaskListFragment listFragment = sentFragment.getCurrentListFragment();
    	            if (listFragment != null) {
    	                listFragment.loadFirstPage();
    	            }
    	        }
    		}
    	}
    	// All other results reach the fragment currently in the container, then the superclass.
    	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.task_fragContainer);
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    private void showTab(String label) {
    	if (label.equals(TAB_TITLES[0])) {
    		// Each call builds a fresh fragment and replaces the container's content, so
    		// reselecting a tab reloads it; the field keeps the latest instance for that tab.
    		myTaskFragment = TaskMineFragment.newInstance(label);
    		getSupportFragmentManager().beginTransaction().
    		replace(R.id.task_fragContainer, myTaskFragment).commit();
    	}else if (label.equals(TAB_TITLES[1])) {
    		sentFragment = TaskApplyFragment.newInstance(label);
    		getSupportFragmentManager().beginTransaction().
    		replace(R.id.task_fragContainer, sentFragment).commit();
    	}else if (label.equals(TAB_TITLES[2])) {
    		forwardedFragment = CcTaskFragment.newInstance(label);
    		getSupportFragmentManager().beginTransaction().
    		replace(R.id.task_fragContainer, forwardedFragment).commit();
    	}
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity on key down instead of leaving it to the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
