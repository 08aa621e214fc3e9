/*
 * Drives the login screen's register and find-password pages against a StubServer started for each
 * test. Each test opens a page and checks the URL its WebView loaded. It then fetches the HTML
 * that page() returns for that URL with a form string. runScript replays that HTML's script call
 * onto the Java object the page registered as "pickPersonManager". A refused form must leave the
 * page open with a toast. An accepted register form finishes the page, and returnToLogin hands its
 * result to the one login activity built in setup, which must then start the main screen.
 */
package com.solvinia.chat.ui.group;

import static com.solvinia.oa.OfficeLogin1.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huhoochat.R;
import com.solvinia.android.app.UserSession;
import com.solvinia.chat.ui.activity.ActSolviniaCompanyRegister;
import com.solvinia.chat.ui.activity.ActSolviniaFindBackPsw;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaPersonRegister;
import com.solvinia.host.Host;
import com.solvinia.host.Online;
import com.solvinia.stubserver.StubServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web pages of the login screen against the server stand-in: registering a person or a
 * company, after which the new account logs in, and finding the password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {

	private StubServer server;
	private ActSolviniaLogin login;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		// Built after the server starts. openRegisterPage and returnToLogin both act on this one
		// instance, so the result handed back reaches the activity that opened the page.
		login = Robolectric.buildActivity(ActSolviniaLogin.class).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		Online.close(server);
	}

	/**
	 * What the WebView does with a page the stand-in answered: runs its script, the call of the
	 * app's "pickPersonManager" bridge.
	 */
	private static void runScript(WebView web, String html) throws Exception {
		// Group 1 captures the bridge method name and group 2 the raw argument list. The lazy .*?
		// stops at the first ");</script>", so only the first call in the page is replayed:
		// pickPersonManager.x("a", 1);</script> gives x and "a", 1.
		Matcher call = Pattern.compile("pickPersonManager\\.(\\w+)\\((.*?)\\);</script>").matcher(html);
		// A page without the call fails here with the whole HTML as the message, so the failure
		// shows what was sent back.
		assertTrue(html, call.find());
		// Wrapping the arguments in brackets lets Jackson read them as one JSON array, unescaping
		// quoted strings. asText then turns every element, numbers included, into a String.
		JsonNode args = new ObjectMapper().readTree("[" + call.group(2) + "]");
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = args.get(i).asText();
		}
		// The lookup takes every parameter as a String, matching the conversion above. A bridge
		// method with other parameter types makes getMethod throw NoSuchMethodException.
		Class<?>[] types = new Class<?>[values.length];
		Arrays.fill(types, String.class);
		// The object the activity added to the WebView under that name; Robolectric's shadow
		// records it and runs no script itself.
		Object bridge = shadowOf(web).getJavascriptInterface("pickPersonManager");
		Method method = bridge.getClass().getMethod(call.group(1), types);
		// Only methods a real WebView would expose to script may be called this way.
		assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
		method.invoke(bridge, values);
		// Runs the toasts, finishes and other work the bridge method posted to the main looper
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Register → the register dialog's button → the page of that kind, opened for a result. */
	private <T extends Activity> T openRegisterPage(int button, Class<T> type) {
		login.findViewById(R.id.btn_register).performClick();
		// The register button opens a dialog; the button clicked in it picks the person or company
		// page.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return Online.next(login, type);
	}

	/** The register page's result reaches the login screen, which logs in with it. */
	private void returnToLogin(Activity page) throws Exception {
		// The page must have finished itself before its result is handed back; a page still open
		// means the bridge call did not accept the form.
		assertTrue(page.isFinishing());
		// Robolectric does not pass results between activities by itself, so the page's intent,
		// result code and result data are delivered to login by hand.
		shadowOf(login).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// Up to 15 seconds for the login that the result sets off. The main screen must be the
		// next activity started.
		Intent next = Host.awaitNextActivity(login, 15000);
		assertEquals(ActSolviniaMain.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aPersonRegistersAndIsLoggedIn() throws Exception {
		ActSolviniaPersonRegister register = openRegisterPage(R.id.btn_person_register, ActSolviniaPersonRegister.class);
		WebView web = (WebView) register.findViewById(R.id.wv_person_register);
		String url = shadowOf(web).getLastLoadedUrl();
		// The person page URL is the configured one with channel_id=110 appended. The company and
		// password pages use their configured URLs unchanged.
		assertEquals(login.getString(R.string.personal_register_url) + "&channel_id=110", url);
		// The empty form page, fetched with no body, must carry the password field.
		assertTrue(page(url, null).contains("name=\"password\""));

		// a taken account name is reported, and the page stays
		runScript(web, page(url, "account=alice&password=erin1234"));
		assertEquals("account alice exists", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		runScript(web, page(url, "account=erin&password=erin1234"));
		returnToLogin(register);
		// The session holds the newly registered account, so the login used the registered
		// credentials.
		assertEquals("erin", UserSession.getInstance().getAccount());
	}

	@Test
	public void aCompanyRegistersAndItsOwnerIsLoggedInToIt() throws Exception {
		ActSolviniaCompanyRegister register = openRegisterPage(R.id.btn_company_register, ActSolviniaCompanyRegister.class);
		WebView web = (WebView) register.findViewById(R.id.wv_corp_register);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(login.getString(R.string.company_register_url), url);
		assertTrue(page(url, null).contains("name=\"corp\""));

		// "corp=+" is a form-encoded single space, so a company name of only blanks must be
		// refused.
		runScript(web, page(url, "corp=+&account=ivy&password=ivy123"));
		assertEquals("company name is required", ShadowToast.getTextOfLatestToast());

		runScript(web, page(url, "corp=Ivy+Trading&account=ivy&password=ivy123"));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		returnToLogin(register);
		assertEquals("ivy", UserSession.getInstance().getAccount());
		// The company list fills in after the login, so it is polled for up to 5 seconds until it
		// holds exactly one entry.
		assertTrue(Online.runUntil(5000, () -> UserSession.getInstance().getCorpsIds() != null
				&& UserSession.getInstance().getCorpsIds().size() == 1));
	}

	@Test
	public void aFoundPasswordLogsIn() throws Exception {
		// Find-password opens its page directly, without the register dialog.
		login.findViewById(R.id.btn_find_back_pws).performClick();
		ActSolviniaFindBackPsw find = Online.next(login, ActSolviniaFindBackPsw.class);
		WebView web = (WebView) find.findViewById(R.id.wv_forget_pwd);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(login.getString(R.string.find_psw_url), url);
		assertTrue(page(url, null).contains("name=\"mobile\""));

		// another user's mobile is refused
		runScript(web, page(url, "account=bob&mobile=13800000001&password=bob45678"));
		assertEquals("account and mobile do not match", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());

		// The same account with the other mobile number is accepted, and the page finishes itself.
		runScript(web, page(url, "account=bob&mobile=13800000002&password=bob45678"));
		assertTrue(find.isFinishing());
		// Logging in with the password set on the page proves the change took effect.
		Online.logIn("bob", "bob45678");
		assertEquals("bob", UserSession.getInstance().getAccount());
	}
}
