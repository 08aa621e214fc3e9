/*
 * Shows a share dialog for a product or info item passed in the launching Intent, taking from it a
 * title, a fixed message, a thumbnail URL and a link. onCreate fills these fields before setting
 * up the social SDK, because that setup already uses the text plus the link. Each click handler
 * sets content on the static socialService and posts it to WEIXIN, WEIXIN_CIRCLE, SINA, SMS or
 * EMAIL with snsPostListener. The listener's status callback closes the dialog whatever the
 * outcome. The QQ entry only shows a not-supported toast.
 */
package com.solvinia.market.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvinia.market.bean.MarketInfoItem;
import com.solvinia.market.bean.MarketProductListItem;
import com.huhoochat.R;
import com.umeng.socialize.click.b;
import com.umeng.socialize.click.d;
import com.umeng.socialize.click.e;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ah;
import com.umeng.socialize.common.c;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.a_2;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.r;
import com.umeng.socialize.utils.h;
import com.umeng.socialize.weixin.a.a;

public class SolviniaShareActivity extends Activity implements  android.view.View.OnClickListener {
	
	/**
	 * productExtraKey may hold a MarketProductListItem or a MarketInfoItem; urlExtraKey holds the
	 * link string that gets appended to the share text.
	 */
	public static String productExtraKey = "share_product"; 
	public static String urlExtraKey = "share_url"; 
	
	//ui related
	private LinearLayout weixinLayout;
	private LinearLayout circleLayout ;
	private LinearLayout qqLayout ;
	private LinearLayout sinaLayout ;
	private LinearLayout smsLayout ;
	private LinearLayout emailLayout ;
	private Button cancelButton ;
	
	private Context context ;
	
	
	
	//wx
	private final String wxAppId = "YOUR_WX_APP_ID" ;
	private String appSecret = "YOUR_WX_APP_SECRET" ;
	private String umengAppKey = "YOUR_UMENG_APP_KEY" ;
	
	/**
	 * Because this field is static, one service object is shared by every instance of this
	 * activity and outlives each of them.
	 */
	public static final UMSocialService socialService = a_2.a("com.umeng.share") ;
	
	/**
	 * These empty defaults remain when the Intent carries no recognised item, so every piece of
	 * the share is then built from empty strings.
	 */
	private String thumbUrl = "" ;
	private String shareTitle = "" ;
	private String shareText = "" ;
	private String shareLink = "" ;
	
	/**
	 * onCreate picks one of these fixed messages by item type; the link is later appended to it
	 * with no separator.
	 */
	private String productDefaultText = "这个服务对我很有帮助，你也快来看看吧！" ;
	private String infoDefaultText = "这条资讯很有用，快来看看吧！" ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item is read before initShareSdk, which uses shareText and shareLink; moving these
		// assignments after that call would set up the SDK with empty text.
		if ( getIntent() != null && getIntent().getSerializableExtra(productExtraKey) != null ){
			// Any other Serializable type under the key leaves all four share fields empty.
			if ( getIntent().getSerializableExtra(productExtraKey) instanceof MarketProductListItem ){
				MarketProductListItem sp = (MarketProductListItem) getIntent().getExtras().get( productExtraKey );
				shareTitle = sp.getInfo().getSpname() ;
				shareText = productDefaultText ;
				thumbUrl = sp.getInfo().getThumb() ;
				shareLink = getIntent().getStringExtra(urlExtraKey) ;
			}else if ( getIntent().getSerializableExtra(productExtraKey) instanceof MarketInfoItem ){
				MarketInfoItem info = (MarketInfoItem) getIntent().getExtras().get( productExtraKey );
				shareTitle = info.getTitle() ;
				shareText = infoDefaultText ;
				// Info items whose category is "4" use their posters field as the thumbnail; all
				// others use the thumbnail field.
				if ( info.getCategory().equals("4") ){
					thumbUrl = info.getPosters() ;
				}else{
					thumbUrl = info.getThumbnail() ;
				}
				shareLink = getIntent().getStringExtra(urlExtraKey) ;
			}
		}
		this.setContentView(R.layout.share_dialog) ;
		// shareToWeixin and shareToWeixinCircle pass context into SDK objects, so it must be set
		// before any click can arrive.
		context = this ;
		initShareSdk(this);
		initViews() ;
		
	}

	/**
	 * The six entries and the cancel button all send their clicks to this activity's onClick,
	 * which dispatches on the view id.
	 */
	private void initViews(){
		
		weixinLayout = (LinearLayout) findViewById(R.id.linearLayout_weixin);
		circleLayout = (LinearLayout) findViewById(R.id.linearLayout_ciclefriend);
		qqLayout = (LinearLayout) findViewById(R.id.linearLayout_qq_wb);
		sinaLayout = (LinearLayout) findViewById(R.id.linearLayout_sinaweibo);
		smsLayout = (LinearLayout) findViewById(R.id.linearLayout_sms);
		emailLayout = (LinearLayout) findViewById(R.id.linearLayout_email);
		cancelButton = (Button) findViewById(R.id.share_cancel);
		cancelButton.setOnClickListener(this); 
		
		weixinLayout.setOnClickListener(this);
		circleLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
	}
	
	/**
	 * Works on the static socialService using shareText and shareLink as set in onCreate; the SMS,
	 * Sina and email methods pass their own text again just before posting.
	 */
	private void initShareSdk(Context context) {
		

		socialService.a(shareText+shareLink);

		socialService.a().o(); 
		new d().e(); 
		new b().e();
		
		h.a=true;
		c.n = true;
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no object comes back for this request code, the result is not forwarded anywhere.
		e ssoHandler = socialService.a().a(requestCode);
		if (ssoHandler != null) { 
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// The QQ entry goes to showUnsupported instead of sharing, and any unlisted id falls
		// through to default and does nothing.
		switch (v.getId()) {
			
			case R.id.linearLayout_weixin:
				this.shareToWeixin() ;
				break ;
				
			case R.id.linearLayout_sinaweibo:
				this.shareToSina();
				break ;

			case R.id.linearLayout_ciclefriend:
				this.shareToWeixinCircle() ;
				break ;
				
			case R.id.linearLayout_sms:
				this.shareBySms() ;
				break ;
				
			case R.id.linearLayout_qq_wb:
				this.showUnsupported();
				break ;
				
			case R.id.linearLayout_email:
				this.shareByEmail() ;
				break ;
			case R.id.share_cancel:
				this.closeActivity() ;
				break ;

			default:
				break;
		}
	}
	

	private void closeActivity() {
		this.finish();
	}

	/**
	 * Same steps as shareToWeixin, except that this uses a different content class, calls d(true)
	 * on the handler, passes the activity context instead of the application context, and targets
	 * WEIXIN_CIRCLE.
	 */
	private void shareToWeixinCircle(){
		a weixinHandler = new a(context, wxAppId) ;
		weixinHandler.d(true);
		weixinHandler.e();
		
		com.umeng.socialize.weixin.b.a circleContent = new com.umeng.socialize.weixin.b.a();
		circleContent.d(shareText);
		circleContent.a(shareTitle);
		circleContent.b(shareLink) ;
		circleContent.a(new r(context, thumbUrl)) ;
		socialService.a(circleContent) ;
		
		socialService.a(this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
		
	}
	private void shareToWeixin(){
		a weixinHandler = new a(this.getApplicationContext(), wxAppId) ;
		weixinHandler.e();
		
		com.umeng.socialize.weixin.b.b weixinContent = new com.umeng.socialize.weixin.b.b();
		weixinContent.d(shareText);
		weixinContent.a(shareTitle);
		weixinContent.b(shareLink) ;
		weixinContent.a(new r(context, thumbUrl)) ;
		socialService.a(weixinContent) ;
		
		socialService.a(this, SHARE_MEDIA.WEIXIN, snsPostListener);
		
	}
	
	private void showUnsupported(){
		Toast.makeText(this, "暂不支持", Toast.LENGTH_SHORT).show();
	}
	/**
	 * SMS and email text is the title, a newline, then the message with the link appended; for
	 * example, title T, message X and link L give T, a newline, then XL.
	 */
	private void shareBySms(){
		try{
			socialService.a(shareTitle+"\n"+shareText+shareLink);
			socialService.a(this, SHARE_MEDIA.SMS, snsPostListener);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Unlike SMS and email, the Sina text leaves out the title and is just shareText followed by
	 * shareLink.
	 */
	private void shareToSina(){
		socialService.a().a( new com.umeng.socialize.a.c() );
		socialService.a(shareText+shareLink);
		socialService.a(this, SHARE_MEDIA.SINA, snsPostListener);
	}
	
	private void shareByEmail(){
		socialService.a(shareTitle+"\n"+shareText+shareLink);
		socialService.a(this, SHARE_MEDIA.EMAIL, snsPostListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back goes through closeActivity, which only calls finish, so back and cancel behave the
		// same.
		this.closeActivity()	;
	}
	
	/**
	 * Only a status code of exactly 200 counts as success; any other code shows a failure toast
	 * before the activity finishes as well.
	 */
	SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {  
        @Override  
        public void a() {  
        } 
  
        @Override  
        public void a(SHARE_MEDIA platform, int stCode,  
                ah entity) {  
            if (stCode == 200) {  
                finish();  
            } else { 
                Toast.makeText(SolviniaShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            	finish();
            }  
        }  
    };  
	
	
	
}
