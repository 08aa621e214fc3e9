/*
 * Collects a reservation request for one product of a service provider and submits it. setUpView
 * reads the shop, goods and category ids from the hosting activity's intent. It pre-fills name,
 * phone and company from the user session, the locally stored worker record and the current
 * company, caps the two editable fields with LengthLimitWatcher, and opens the keyboard on the
 * remarks field shortly after. Pressing submit reads the four visible fields and sends them with
 * the ids through MarketApi.submitOrder. SubscribeResponseHandler then toasts the server's message
 * and closes the activity only on status 1.
 */
package com.solvinia.market.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.util.KeyboardUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketSubscribeRes;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 服务商商品预约
 * 
 */
public class ProductSubscribeFragment extends ControlFragment implements OnClickListener{
	/**
	 * Intent extra keys read in setUpView; ShopDetailFragment uses the same literal strings when
	 * it opens a product.
	 */
	public static final String EXTRA_PRODUCT_SHOP_ID = "_product_shop_id";
	public static final String EXTRA_PRODUCT_GOODS_ID = "_product_goods_id";
	public static final String EXTRA_PRODUCT_CAT_ID = "_product_cat_id";
	
	/**
	 * Character caps that LengthLimitWatcher enforces on the company field and the remarks field
	 * respectively.
	 */
	public static final int MAX_CORP_LENGTH = 25;
	public static final int MAX_CONTENT_LENGTH = 200;

	private ImageView backButton;
	private TextView titleView;
	
	/**
	 * Request values, each starting empty and sent as they stand to submitOrder when nothing
	 * overwrites them; userId and corpId are never shown on screen.
	 */
	private String shopId ="";
	private String goodsId ="";
	private String catId ="";
	private String userId ="";
	private String corpId ="";
	private String userName ="";
	private String userPhone ="";
	private String corpName ="";
	private String content ="";
	
	private TextView nameView;
	private TextView phoneView;
	private EditText corpEdit;
	private EditText contentEdit;
	private Button submitButton;

	@Override
	protected int getInflateLayout() {
		return R.layout.market_frag_subscribe;
	}

	@Override
	protected void setUpView(View contextView) {
		if(getActivity().getIntent()!=null){
			Intent intent = getActivity().getIntent();
			// getStringExtra returns null for an absent key, so these ids can become null rather
			// than keep the empty default.
			shopId = intent.getStringExtra(EXTRA_PRODUCT_SHOP_ID);
			goodsId = intent.getStringExtra(EXTRA_PRODUCT_GOODS_ID);
			catId = intent.getStringExtra(EXTRA_PRODUCT_CAT_ID);
		}
		
		backButton = (ImageView) contextView.findViewById(R.id.id_back);
		setBackButton(backButton);
		titleView = (TextView) contextView.findViewById(R.id.id_title);
		titleView.setText(R.string.market_subscribe);
		
		nameView = (TextView) contextView.findViewById(R.id.tv_user_name);
		phoneView = (TextView) contextView.findViewById(R.id.tv_user_phone);
		corpEdit = (EditText) contextView.findViewById(R.id.tv_user_corp);
		contentEdit = (EditText) contextView.findViewById(R.id.et_attach_content);
		submitButton = (Button) contextView.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		
		//限制输入长度
		corpEdit.addTextChangedListener(new LengthLimitWatcher(corpEdit,MAX_CORP_LENGTH));
		contentEdit.addTextChangedListener(new LengthLimitWatcher(contentEdit,MAX_CONTENT_LENGTH));
		
		//获取数据
		if(!TextUtils.isEmpty(String.valueOf(UserSession.getInstance().getUserId()))){
			userId = String.valueOf(UserSession.getInstance().getUserId());
		}
		if(AppState.currentCorp !=null && !TextUtils.isEmpty(String.valueOf(AppState.currentCorp.getCorpId()))){
			corpId = String.valueOf(AppState.currentCorp.getCorpId());
		}
		
		// The full name of worker AppState.selectedCorpId takes precedence over the session user
		// name. corpId above comes from AppState.currentCorp instead.
		if(DbQueries.getWorkerInfo(AppState.selectedCorpId)==null){
			if(!TextUtils.isEmpty(UserSession.getInstance().getUserName())){
				nameView.setText(UserSession.getInstance().getUserName());
			}
		}else{
			if(!TextUtils.isEmpty(DbQueries.getWorkerInfo(AppState.selectedCorpId).getFullname())){
				nameView.setText(DbQueries.getWorkerInfo(AppState.selectedCorpId).getFullname());
			}
		}
		
		// The session account is what fills the phone field.
		if(!TextUtils.isEmpty(UserSession.getInstance().getAccount())){
			phoneView.setText(UserSession.getInstance().getAccount());
		}
		// The full company name is preferred, the short name is used only when the full name is
		// empty, and without a current company the field stays blank.
		if(AppState.currentCorp !=null && !TextUtils.isEmpty(AppState.currentCorp.getFullName())){
			corpEdit.setText(AppState.currentCorp.getFullName());
		}else if(AppState.currentCorp !=null && !TextUtils.isEmpty(AppState.currentCorp.getShortName())){
			corpEdit.setText(AppState.currentCorp.getShortName());
		}
		
		// Fires once, on the Timer's own thread, 998 ms after setup, and hands the keyboard to the UI
		// thread; once the screen has been left there is no activity, and no keyboard is shown.
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {
			public void run() {
				// Cancelling inside the task ends the Timer's thread after this single run.
				keyboardTimer.cancel();
				contentEdit.post(new Runnable() {
					public void run() {
						if (getActivity() != null) {
							KeyboardUtils.showKeyboard(getActivity(), contentEdit);
						}
					}
				});
			}
		}, 998);
	}
	
	@Override
	public void onClick(View v) {
		if(v ==submitButton){
			// Values are read at click time and trimmed, so later edits, including text cut by
			// LengthLimitWatcher, are what is sent, and an all-space field goes out empty.
			userName = nameView.getText().toString().trim();
			userPhone = phoneView.getText().toString().trim();
			corpName = corpEdit.getText().toString().trim();
			content = contentEdit.getText().toString().trim();
			
			// The reply goes to SubscribeResponseHandler, which toasts the server's info and may
			// finish the activity.
			MarketApi.submitOrder(shopId, goodsId, userId, corpId, catId, userName, userPhone, corpName, content,new SubscribeResponseHandler(this), getActivity());
								
		}
	}
	
	/**
	 * Trims an EditText back to maxLength characters whenever an edit makes it longer, keeping the
	 * cursor where it was when that still fits. Only onTextChanged acts; the other two callbacks
	 * do nothing.
	 */
	class LengthLimitWatcher implements TextWatcher {
		private EditText target;
		private int maxLength;

		public LengthLimitWatcher(EditText target, int maxLength) {
			this.target = target;
			this.maxLength = maxLength;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = target.getText();
			int len = editable.length();
			// Example with maxLength 25: pasting into a 20-character company name to reach 30
			// characters shows a toast, keeps the first 25 characters, and moves a cursor at 30
			// back to 25. setText fires this listener again, but the length is now 25, so it stops
			// there.
			if (len > maxLength) {
				showShortToast("输入字符不得超过" + maxLength);
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				//截取新字符串   
				String newStr = str.substring(0, maxLength);
				target.setText(newStr);
				// setText replaces the Editable, so it is fetched again before the selection is
				// set on it.
				editable = target.getText();
				//新字符串的长度   
				int newLen = editable.length();
				//旧光标位置超过字符串长度   
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				//设置新光标所在的位置   
				Selection.setSelection(editable, selEndIndex);
			}
		}
	}
	class SubscribeResponseHandler extends HttpResponseHandlerFragment<ProductSubscribeFragment> {
		public SubscribeResponseHandler(ProductSubscribeFragment fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		// 请求成功时
		@Override
		public void onSuccess( int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers,responseBody);
			// A null body, or a parse that yields null, shows nothing; on any status other than 1
			// the message is toasted and the form stays open for another try.
			if (responseBody != null) {
				MarketSubscribeRes subRes = JsonUtils.fromJson(new String(responseBody),MarketSubscribeRes.class);
				if (subRes != null && subRes.getStatus() ==1) {
					//显示成功并可以关闭界面
					showShortToast(subRes.getInfo());
					finishActivity();
				} else if (subRes != null) {	
					//显示失败信息
					showShortToast(subRes.getInfo());
				}
			} 
		}

		@Override
		public void onFailure( int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
}
