/*
 * Shows the roster notice list under a back button and title. The adapter is made once, on the
 * first adapter request during list setup, and takes the RosterRequestPresenter from onCreate as
 * its listener. setNotices later replaces the whole list content through that same cached adapter.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.RosterNotice;
import com.solvinia.chat.ui.adapter.RosterNoticeAdapter;
import com.solvinia.chat.ui.group.RosterRequestPresenter;
import com.huhoochat.R;

import java.util.List;

public class RosterNoticeFragment extends PlainListFragment {

   private RosterRequestPresenter control;

   private RosterNoticeAdapter rosterAdapter;

   @Override
   protected BaseAdapter createAdapter(AdapterView listView) {
      // The cast assumes the list in this layout is a ListView.
      return createRosterAdapter((ListView) listView);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      control = new RosterRequestPresenter();
      setControl(control);
   }

   @Override
   protected int getInflateLayout() {
      return R.layout.chat_frag_reoster_notice_list;
   }

   @Override
   protected int getAdapterViewId() {
      return R.id.id_roster_notice_list;
   }

   @Override
   protected int getDividerHeight() {
      // The divider height is read in pixels from a dimension resource, so it follows screen
      // density.
      return AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.list_divider);
   }

   @Override
   protected void setUpView(View view) {
      super.setUpView(view);
      setBackButton(view.findViewById(R.id.id_back));

      TextView title = (TextView) view.findViewById(R.id.id_title);
      title.setText("新的朋友");
   }

   protected RosterNoticeAdapter createRosterAdapter(ListView listView) {
      // Cached so that repeated adapter requests return the same instance; the ListView argument
      // is not used.
      if (rosterAdapter == null) {
         rosterAdapter = new RosterNoticeAdapter(getActivity());
         rosterAdapter.setListener(control);
      }
      return rosterAdapter;
   }

   public void setNotices(List<RosterNotice> rosterNotices) {
      // Uses the cached adapter, so notices can only be shown once createAdapter has run.
      replaceAll(rosterNotices, rosterAdapter);
   }
}
