/*
 * Lists conversations that a message can be forwarded to, with a search header above the list.
 * onCreate builds a CreateGroupPresenter, registers it as the control and later as the adapter's
 * listener. showConversations stores and shows a full list in normal mode. A non-empty search
 * switches the adapter to forward mode over the presenter's conversation list, then filters it;
 * clearing the search restores the list last given to showConversations. The adapter reports an
 * empty filter result through onEmpty, which swaps the search hint for the no-result text.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.ui.activity.ActSolviniaChatForwardCreateGroup;
import com.solvinia.chat.ui.adapter.ConversationAdapter2;
import com.solvinia.chat.ui.adapter.ConversationAdapter2.OnEmptyListener;
import com.solvinia.chat.ui.group.CreateGroupPresenter;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ForwardConversationFragment extends PlainListFragment implements
    OnClickListener, OnEmptyListener {
  private ConversationAdapter2 conversationAdapter;
  private CreateGroupPresenter controller;
  private ImageView backImage;
  private TextView titleView;
  private LinearLayout newChatLayout;
  private EditText searchEdit;
  private TextView emptyView;
  private LinearLayout searchHintLayout;
  private ImageView clearImage;
  private String selectedIds;
  /**
   * The list last passed to showConversations; the search watcher shows it again when the search
   * text becomes empty.
   */
  private List<Conversation> allConversations = new ArrayList<Conversation>();

  @Override
  protected BaseAdapter createAdapter(AdapterView adapterView) {
    // The adapter is created once and reused on later calls.
    return getOrCreateAdapter((ListView) adapterView);
  }

  public ForwardConversationFragment() {
  }

  /**
   * The ids are only stored here and applied in onCreate, because setSelectedIds does nothing
   * while controller is still null.
   */
  public ForwardConversationFragment(String selectedIds) {
    this();
    this.selectedIds = selectedIds;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter must exist before getOrCreateAdapter runs, since that method hands it to the
    // adapter as listener.
    controller = new CreateGroupPresenter();
    setControl(controller);
    if (selectedIds != null && !selectedIds.isEmpty()) {
      setSelectedIds(selectedIds);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    backImage = (ImageView) view.findViewById(R.id.id_back);
    setBackButton(backImage);
    titleView = (TextView) view.findViewById(R.id.id_title);
    ((ListView) getAdapterView()).setHeaderDividersEnabled(false);
    titleView.setText(R.string.forward);
    return view;
  }

  @Override
  protected int getInflateLayout() {
    return R.layout.chat_frag_conversation_forw_list;
  }

  @Override
  protected int getAdapterViewId() {
    return R.id.listview;
  }

  protected ConversationAdapter2 getOrCreateAdapter(ListView listView) {
    if (conversationAdapter == null) {
      conversationAdapter = new ConversationAdapter2(getActivity());
      // Item events go to the presenter; empty filter results come back to this fragment through
      // onEmpty.
      conversationAdapter.setListener(controller);
      conversationAdapter.setEmptyListener(this);
    }
    return conversationAdapter;
  }

  public void showConversations(List<Conversation> conversations) {
    this.allConversations = conversations;
    // A full list from the presenter is shown in normal mode; loadConversations switches to
    // forward mode for searching.
    conversationAdapter.setForwardMode(false);
    replaceAll(conversations, conversationAdapter);
  }

  /**
   * Cache of the presenter's list used for searching. It is fetched only while empty, so a
   * presenter list with no entries is asked for again on the next search.
   */
  List<Conversation> conversations = new ArrayList<Conversation>();
  public void loadConversations(){
      if (conversations.size() == 0) {
        // A null list from the presenter becomes an empty list, so the size check above never sees
        // null.
        conversations = controller.getConversationList() == null ? new ArrayList<Conversation>() : controller
              .getConversationList();
      }
      if(!conversationAdapter.isForwardMode()){
        conversationAdapter.setForwardMode(true);
      }
      // The cached list replaces the adapter contents before every filter call, so each search
      // starts from the full set.
      replaceAll(conversations, conversationAdapter);
  }

  @Override
  public void initViews() {
    super.initViews();
    // The header holds the search box, hint, clear icon, new-chat entry and no-result text; it is
    // added to the list at the end of this method.
    View headerView =
        LayoutInflater.from(getActivity()).inflate(
            R.layout.oa_view_cost_listview_header_forward_searching, null);
    searchEdit =
        (EditText) headerView
            .findViewById(R.id.listview_header_editText_searching);
    searchHintLayout = (LinearLayout) headerView.findViewById(R.id.ll_mid);
    newChatLayout =
        (LinearLayout) headerView.findViewById(R.id.ll_create_new_chat);
    emptyView = (TextView) headerView.findViewById(R.id.tv_no_res);
    clearImage = (ImageView) headerView.findViewById(R.id.key_del_imageView);
    clearImage.setOnClickListener(this);
    newChatLayout.setOnClickListener(this);
    searchEdit.addTextChangedListener(new SearchWatcher());
    ((ListView) getAdapterView()).addHeaderView(headerView);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.key_del_imageView:
        // Clearing the text also fires SearchWatcher, which restores the full list.
        searchEdit.setText("");
        emptyView.setVisibility(View.GONE);
        break;
      case R.id.ll_create_new_chat:
        Intent intent =
            new Intent(getActivity(), ActSolviniaChatForwardCreateGroup.class);
        getActivity().startActivity(intent);
        // The new screen slides in from the right while this one slides out to the left.
        getActivity().overridePendingTransition(
            R.anim.transition_in_from_right, R.anim.transition_out_to_left);
        break;
      default:
        break;
    }
  }

  @Override
  protected Drawable createDivider() {
    return getActivity().getResources().getDrawable(
        R.drawable.conversation_list_divider);
  }

  @Override
  protected int getDividerHeight() {
    return (int) getActivity().getResources().getDimension(
        R.dimen.divider_height);
  }

  private class SearchWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable s) {
      // Non-empty text reloads forward mode and then filters the adapter by the text; empty text
      // goes back to the stored list.
      if (!TextUtils.isEmpty(s.toString())) {
        loadConversations();
        ((ConversationAdapter2) getAdapter()).getFilter()
            .filter(s.toString());
      } else {
        showConversations(allConversations);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
      // The no-result text is hidden before every edit; onEmpty can show it again after filtering.
      emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Empty text shows the search hint and hides the clear icon; any text does the opposite.
      if (s.toString().length() == 0) {
        searchHintLayout.setVisibility(View.VISIBLE);
        clearImage.setVisibility(View.GONE);
      } else {
        searchHintLayout.setVisibility(View.GONE);
        clearImage.setVisibility(View.VISIBLE);
      }
      ((ListView) getAdapterView()).setHeaderDividersEnabled(false);

    }
  }

  @Override
  public void onEmpty() {
    searchHintLayout.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
  }

  /**
   * Takes comma-separated numeric ids, e.g. "12,34" gives [12, 34], and asks the presenter to
   * create a group from them. Each entry must be plain digits, since Long.parseLong throws
   * NumberFormatException on entries such as " 34". Null or empty input is ignored.
   */
  public void setSelectedIds(String selectedIds) {
    if (selectedIds != null && !selectedIds.equals("")) {
      String[] strs = selectedIds.split(",");
      List<Long> ids = new ArrayList<Long>();
      for (int i = 0; i < strs.length; i++) {
        ids.add(Long.parseLong(strs[i]));
      }
      if (controller != null) {
        controller.createGroup(ids);
      }
    }
  }

}
