/*
 * Drives the account screens under Robolectric against the LinjieServer back end, which setUp
 * resets before each test: password login, switching accounts, registration followed by SMS
 * activation, platform sign-in leading to the profile form, password reset, logout, and the
 * validation toasts of each form. Tests feed input through TestSupport helpers and read outcomes
 * from toasts, the next started intent, the "ssun" and "userInfo" preference files, the server's
 * Store and static fields on RongIM. The private helpers pair a click with its toast, check the
 * signed-in state, fill the switch dialog, prime a platform account and give an account a phone.
 */
package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.weplat.linjie.android.TestSupport.next;
import static www.weplat.linjie.android.TestSupport.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import io.rong.imkit.RongIM;
import server.LinjieServer;
import server.Store;
import www.weplat.linjie.android.activity.FindVerifyCodePhoneActivity;
import www.weplat.linjie.android.activity.ImageFactoryActivity;
import www.weplat.linjie.android.activity.LoginActivity;
import www.weplat.linjie.android.activity.ResetPwdPhoneActivity;
import www.weplat.linjie.android.activity.WelcomeActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.maintabs.SettingActivity;
import www.weplat.linjie.android.activity.maintabs.UserSettingActivity;
import www.weplat.linjie.android.activity.register.PerfectData;
import www.weplat.linjie.android.activity.register.RegisterActivity;

/** Start and account jobs and the input checks of their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Application context, used only to open preference files and the cache directory for album
	 * pictures.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test starts from fresh server state, which lets checks such as users.size() == 1 or
		// "the only stored file is the head" hold.
		TestSupport.freshServer();
	}

	/**
	 * Reads the latest toast right after the click, so it only fits checks answered while the
	 * click runs; checks answered by the server use waitForToast instead.
	 */
	private static void clickExpecting(Activity a, int id, String toast) {
		TestSupport.click(a, id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; the name picks the same preference file the app writes.
	 */
	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	/**
	 * The signed-in state the tests expect: home is MainTabActivity with the account in
	 * loginResult, "ssun" holds isChecked true and the account under key "accont", and the IM
	 * client connects as that user. The IM check is polled rather than asserted at once.
	 */
	private void assertLoggedIn(Intent home, String no) {
		assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(no, home.getStringExtra("loginResult"));
		assertTrue(prefs("ssun").getBoolean("isChecked", false));
		assertEquals(no, prefs("ssun").getString("accont", ""));
		TestSupport.waitFor(() -> no.equals(RongIM.connectedUserId));
	}

	/** Fills the 切换账号 dialog of the login screen and presses 确定. */
	private static void switchDialog(LoginActivity login, String no, String pwd) {
		TestSupport.click(login, R.id.login_change_no);
		// The dialog is taken as the newest AlertDialog, so this must run right after the click
		// that opened it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.anotherlogin_et_account)).setText(no);
		((EditText) d.findViewById(R.id.anotherlogin_et_pwd)).setText(pwd);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, so validation toasts can be read right after, as
		// loginInputChecks does.
		ShadowLooper.idleMainLooper();
	}

	/** Signs in on the welcome screen through the sign-in stand-in with a platform account. */
	private WelcomeActivity platformSignIn(SHARE_MEDIA platform, String id, String name) {
		Bundle auth = new Bundle();
		String token = "token-" + System.nanoTime(); // a new one at each sign-in
		auth.putString("openid", id);
		auth.putString("access_token", token);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", name);
		info.put("nickname", name);
		info.put("gender", "男");
		info.put("sex", "1");
		info.put("profile_image_url", "http://qq.example/head.png");
		info.put("headimgurl", "http://wx.example/head.png");
		info.put("openid", id);
		info.put("uid", id);
		info.put("access_token", token);
		// The auth bundle and the user-info map are registered for this platform before the
		// welcome screen starts, so its sign-in button finds them.
		UMSocialService.setPlatformAccount(platform, auth, info);
		WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class);
		// QQ and WEIXIN have their own buttons; any other platform, such as SINA, uses
		// xinlang_login.
		TestSupport.click(welcome, platform == SHARE_MEDIA.QQ ? R.id.qq_login
				: platform == SHARE_MEDIA.WEIXIN ? R.id.weixin_login : R.id.xinlang_login);
		return welcome;
	}

	/** Gives a registered user a phone through the activation service (SMS code, jihuo). */
	private static void activate(String no, String phone) {
		// SendPhone must come first so a code exists for the phone; lastCode reads that code back
		// from the server, and jihuo then ties the phone to the account.
		TestSupport.call("SendPhone", "Phone", phone);
		TestSupport.call("jihuo", "linjieNo", no, "yanzhengma", LinjieServer.lastCode(phone));
	}

	@Test
	public void logInWithNumberAndPassword() {
		String no = TestSupport.register("小明", "123456", "男");
		// A known position plus a started location client let the login send coordinates, checked
		// on the stored user at the end.
		TestSupport.lastKnownLocation(39.9, 116.4);
		BaseApplication.mLocationClient.start();
		WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class);
		TestSupport.click(welcome, R.id.mBtnLogin);
		LoginActivity login = next(welcome, LoginActivity.class);
		type(login, R.id.login_et_account, no);
		type(login, R.id.login_et_pwd, "654321");
		// A wrong password first: the screen stays put with 密码错误, and the right one then succeeds
		// on the same screen.
		TestSupport.click(login, R.id.login_btn_login);
		TestSupport.waitForToast("密码错误");
		type(login, R.id.login_et_pwd, "123456");
		TestSupport.click(login, R.id.login_btn_login);
		TestSupport.waitForToast("登录成功");
		Intent home = TestSupport.waitForStarted(login);
		assertLoggedIn(home, no);
		// Mode is "0" after a plain login and "1" after the registration path, as
		// registerActivateBySmsCodeThenLogIn checks.
		assertEquals("0", home.getStringExtra("Mode"));
		// "phone" and "site" hold the typed account and password.
		assertEquals(no, prefs("ssun").getString("phone", ""));
		assertEquals("123456", prefs("ssun").getString("site", ""));
		assertEquals(no, prefs("userInfo").getString("userName", ""));
		Store.User u = LinjieServer.store().users.get(no);
		// lastKnownLocation takes latitude first, so 39.9 is the latitude and 116.4 the longitude;
		// both are compared with a 1e-9 tolerance.
		assertEquals(116.4, u.lng, 1e-9);
		assertEquals(39.9, u.lat, 1e-9);
	}

	@Test
	public void logInAsAnotherAccountThroughTheSwitchDialog() {
		String a = TestSupport.register("小明", "123456", "男");
		String b = TestSupport.register("小红", "abcdef", "女");
		LoginActivity login = TestSupport.start(LoginActivity.class);
		type(login, R.id.login_et_account, a);
		type(login, R.id.login_et_pwd, "123456");
		TestSupport.click(login, R.id.login_btn_login);
		// The first login stores account a; the reopened login screen must show a prefilled and
		// disabled.
		TestSupport.waitForStarted(login);
		login = TestSupport.start(LoginActivity.class);
		EditText account = (EditText) login.findViewById(R.id.login_et_account);
		assertEquals(a, account.getText().toString());
		// With the account field locked after a saved login, another account can only come in
		// through the switch dialog.
		assertFalse(account.isEnabled());
		switchDialog(login, b, "abcdef");
		TestSupport.waitForToast("登录成功");
		assertLoggedIn(TestSupport.waitForStarted(login), b);
		assertEquals(b, prefs("userInfo").getString("userName", ""));
	}

	@Test
	public void registerActivateBySmsCodeThenLogIn() {
		WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class);
		TestSupport.click(welcome, R.id.mBtnRegister);
		RegisterActivity register = next(welcome, RegisterActivity.class);
		type(register, R.id.reg_baseinfo_et_name, "小红");
		// The female option; the stored user's sex is checked as 女 below.
		register.findViewById(R.id.reg_baseinfo_rb_female).performClick();
		type(register, R.id.reg_setpwd_et_pwd, "abc123");
		type(register, R.id.reg_setpwd_et_repwd, "abc123");
		TestSupport.click(register, R.id.reg_btn_next);
		// The server assigns the number, and with a fresh store the only key is the new user.
		TestSupport.waitFor(() -> !LinjieServer.store().users.isEmpty());
		String no = LinjieServer.store().users.keySet().iterator().next();
		// The success dialog names the assigned number; its message is polled because it appears
		// after the server replies.
		TestSupport.waitFor(() -> ("注册成功，您的邻街号是：" + no)
				.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		Store.User u = LinjieServer.store().users.get(no);
		assertEquals("女", u.sex);
		assertEquals("小红", u.name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FindVerifyCodePhoneActivity verify = next(register, FindVerifyCodePhoneActivity.class);
		// Registration closes once the activation screen starts.
		assertTrue(register.isFinishing());
		TestSupport.click(verify, R.id.findverifyphone_htv_areacode);
		ListView codes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		// Picking item 1 of the area-code list makes the phone stored as +852 joined to the typed
		// digits, not +86.
		shadowOf(codes).performItemClick(1);
		type(verify, R.id.findverifyphone_et_phone, "13800000001");
		TestSupport.click(verify, R.id.findverifyphone_btn_yanzhengma);
		TestSupport.waitForToast("您的验证码已发送到您的手机，请注意查收");
		// The code is looked up under the full international number, the same form the server
		// stores in u.phone.
		type(verify, R.id.findverifyphone_et_yanzhengma, LinjieServer.lastCode("+85213800000001"));
		type(verify, R.id.findverifyphone_et_linjieID, no);
		TestSupport.click(verify, R.id.findverifyphone_btn_next);
		TestSupport.waitForToast("激活成功请返回主页面登录");
		assertEquals("+85213800000001", u.phone);
		Intent toLogin = TestSupport.waitForStarted(verify);
		// loginMode "1" is handed to the login screen, which prefills the account and ends with
		// Mode "1" on the home intent.
		assertEquals("1", toLogin.getStringExtra("loginMode"));
		LoginActivity login = TestSupport.start(LoginActivity.class, toLogin);
		assertEquals(no, ((EditText) login.findViewById(R.id.login_et_account)).getText().toString());
		type(login, R.id.login_et_pwd, "abc123");
		TestSupport.click(login, R.id.login_btn_login);
		Intent home = TestSupport.waitForStarted(login);
		assertLoggedIn(home, no);
		assertEquals("1", home.getStringExtra("Mode"));
	}

	@Test // the code request leaves the screen free
	public void requestingActivationCodeShowsSentToastAndNoDialog() {
		FindVerifyCodePhoneActivity verify = TestSupport.start(FindVerifyCodePhoneActivity.class);
		type(verify, R.id.findverifyphone_et_phone, "13800000005");
		TestSupport.click(verify, R.id.findverifyphone_btn_yanzhengma);
		TestSupport.waitForToast("您的验证码已发送到您的手机，请注意查收");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test // the main thread handles the reply late
	public void logInWhileTheMainThreadIsBusy() throws Exception {
		String no = TestSupport.register("小明", "123456", "男");
		LoginActivity login = TestSupport.start(LoginActivity.class);
		type(login, R.id.login_et_account, no);
		type(login, R.id.login_et_pwd, "123456");
		// A bare performClick, then the thread sleeps 1.5 s; under Robolectric the test thread is
		// the main thread, so the reply is handled late, and the login must still reach home.
		login.findViewById(R.id.login_btn_login).performClick();
		Thread.sleep(1500);
		assertLoggedIn(TestSupport.waitForStarted(login), no);
	}

	@Test
	public void platformSignInGoesToPerfectDataUntilBoundThenStraightIn() {
		WelcomeActivity welcome = platformSignIn(SHARE_MEDIA.QQ, "qq-1", "QQ小王");
		// An unbound platform id leads to PerfectData carrying the shown name, the id as unionid
		// and the platform name as terrace.
		Intent perfect = TestSupport.waitForStarted(welcome);
		assertEquals(PerfectData.class.getName(), perfect.getComponent().getClassName());
		assertEquals("QQ小王", perfect.getStringExtra("name"));
		assertEquals("qq-1", perfect.getStringExtra("unionid"));
		assertEquals("QQ", perfect.getStringExtra("terrace"));
		// Binds the id on the server directly; the reply text holds the new number after a
		// full-width colon, which split("：")[1] takes.
		String no = TestSupport.call("AddBinding", "Name", "QQ小王", "Password", "123456", "Sex", "男", "Birthday",
				"1990-1-1", "Platform", "QQ", "Unionid", "qq-1", "PhoneType", "Android")
				.getProperty("AddBindingResult").toString().split("：")[1];
		// The same id is now bound, so a second sign-in goes straight to home as that number.
		welcome = platformSignIn(SHARE_MEDIA.QQ, "qq-1", "QQ小王");
		assertLoggedIn(TestSupport.waitForStarted(welcome), no);
	}

	@Test
	public void perfectDataCreatesAccountWithCroppedUploadedAvatar() throws Exception {
		PerfectData perfect = next(platformSignIn(SHARE_MEDIA.WEIXIN, "wx-1", "微信小王"), PerfectData.class);
		// A 600x800 picture goes through the crop step with request code 2, while the 300x300 one
		// in the next test is uploaded without it.
		Uri uri = TestSupport.albumPicture(new File(app.getCacheDir(), "album.png"), 600, 800);
		TestSupport.click(perfect, R.id.select_photo);
		ShadowActivity.IntentForResult pick = shadowOf(perfect).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The album pick is answered by hand with the picture's uri as a RESULT_OK result.
		shadowOf(perfect).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		ShadowActivity.IntentForResult crop = shadowOf(perfect).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		// The crop intent runs in its own ImageFactoryActivity, and that activity's result code
		// and intent are handed back to the form.
		ImageFactoryActivity factory = TestSupport.start(ImageFactoryActivity.class, crop.intent);
		TestSupport.click(factory, R.id.imagefactory_btn_ok);
		shadowOf(perfect).receiveResult(crop.intent, shadowOf(factory).getResultCode(), shadowOf(factory).getResultIntent());
		// headImgurl is set once the upload returns; it is read by reflection.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(perfect, "headImgurl") != null);
		// With a fresh store the only file is the uploaded head.
		String head = LinjieServer.store().files.keySet().iterator().next();
		// Clears earlier started intents so the next one read is the home intent, not the pick or
		// crop.
		shadowOf(perfect).clearNextStartedActivities();
		type(perfect, R.id.password_new_account, "abc123");
		type(perfect, R.id.password_new_account_two, "abc123");
		TestSupport.click(perfect, R.id.comein_linjie_btn);
		TestSupport.waitForToast("登录成功");
		Intent home = TestSupport.waitForStarted(perfect);
		String no = home.getStringExtra("loginResult");
		assertLoggedIn(home, no);
		Store.User u = LinjieServer.store().users.get(no);
		assertEquals("微信小王", u.name);
		assertEquals("男", u.sex);
		assertEquals(head, u.head);
		// Bindings are keyed by platform name and id joined with a newline; WEIXIN is stored under
		// 微信.
		assertEquals(no, LinjieServer.store().bindings.get("微信\nwx-1"));
	}

	@Test // a small photo needs no crop
	public void perfectDataUploadsSmallAvatarUncropped() throws Exception {
		PerfectData perfect = next(platformSignIn(SHARE_MEDIA.WEIXIN, "wx-2", "微信小张"), PerfectData.class);
		Uri uri = TestSupport.albumPicture(new File(app.getCacheDir(), "small.png"), 300, 300);
		TestSupport.click(perfect, R.id.select_photo);
		// Only the pick result is handed back; no crop result follows, yet headImgurl still gets
		// set.
		shadowOf(perfect).receiveResult(shadowOf(perfect).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(uri));
		TestSupport.waitFor(() -> ReflectionHelpers.getField(perfect, "headImgurl") != null);
		String head = LinjieServer.store().files.keySet().iterator().next();
		type(perfect, R.id.password_new_account, "abc123");
		type(perfect, R.id.password_new_account_two, "abc123");
		TestSupport.click(perfect, R.id.comein_linjie_btn);
		TestSupport.waitFor(() -> LinjieServer.store().users.size() == 1);
		assertEquals(head, LinjieServer.store().users.values().iterator().next().head);
	}

	@Test // the sent sex and birthday are the ones shown
	public void perfectDataSendsNoUnchosenSexNorFutureBirthday() {
		PerfectData perfect = next(platformSignIn(SHARE_MEDIA.QQ, "qq-3", "QQ小赵"), PerfectData.class);
		type(perfect, R.id.password_new_account, "abc123");
		type(perfect, R.id.password_new_account_two, "abc123");
		TestSupport.click(perfect, R.id.male_linear_quick_login);
		// After tapping the male option the form reports no sex chosen, so the send must be
		// refused rather than fall back to the platform's 男.
		clickExpecting(perfect, R.id.comein_linjie_btn, "请选择性别");
		TestSupport.click(perfect, R.id.famale_linear_quick_login_gray);
		((DatePicker) perfect.findViewById(R.id.reg_birthday_dp_birthday)).updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		TestSupport.click(perfect, R.id.comein_linjie_btn);
		TestSupport.waitFor(() -> LinjieServer.store().users.size() == 1);
		Store.User u = LinjieServer.store().users.values().iterator().next();
		assertEquals("女", u.sex);
		assertEquals("1990-01-01", u.birthday);
		TestSupport.waitForStarted(perfect); // the sign-in that follows ends within this test
	}

	@Test
	public void perfectDataBindsAnExistingAccountNotBoundYet() {
		String a = TestSupport.register("小明", "123456", "男");
		String b = TestSupport.register("小红", "abcdef", "女");
		// Account a is already bound to a Sina id, so binding it again must be refused with
		// 邻街号已被绑定.
		TestSupport.call("AddBindingOldLinjie", "Platform", "新浪", "Unionid", "sina-1", "Password", "123456", "LinjieNo", a);
		PerfectData perfect = next(platformSignIn(SHARE_MEDIA.SINA, "sina-2", "新浪小王"), PerfectData.class);
		TestSupport.click(perfect, R.id.bingding_account);
		// Choosing the bind tab turns its text white.
		assertEquals(Color.WHITE, ((TextView) perfect.findViewById(R.id.bingding_account)).getCurrentTextColor());
		type(perfect, R.id.linjie_account, a);
		type(perfect, R.id.password_login, "123456");
		TestSupport.click(perfect, R.id.comein_linjie_btn);
		TestSupport.waitForToast("邻街号已被绑定");
		type(perfect, R.id.linjie_account, b);
		type(perfect, R.id.password_login, "abcdef");
		TestSupport.click(perfect, R.id.comein_linjie_btn);
		// showedToast searches every toast, not only the latest, since other toasts may follow it.
		TestSupport.waitFor(() -> ShadowToast.showedToast("绑定成功"));
		assertLoggedIn(TestSupport.waitForStarted(perfect), b);
		assertEquals(b, LinjieServer.store().bindings.get("新浪\nsina-2"));
	}

	@Test
	public void resetPasswordByPhoneCodeFromLoginAndSettings() {
		String no = TestSupport.register("小明", "123456", "男");
		// A reset needs a phone bound to the account (see resetPasswordInputChecks), so the
		// account is activated first.
		activate(no, "+8613800000002");
		LoginActivity login = TestSupport.start(LoginActivity.class);
		TestSupport.click(login, R.id.resetPassWord);
		// From login the link only has to open the reset screen; the full reset is walked from
		// settings.
		assertEquals(ResetPwdPhoneActivity.class.getName(), TestSupport.waitForStarted(login).getComponent().getClassName());
		SettingActivity setting = TestSupport.start(SettingActivity.class);
		TestSupport.click(setting, R.id.reset_pwd);
		ResetPwdPhoneActivity reset = next(setting, ResetPwdPhoneActivity.class);
		// Typed without a prefix; the code is found under +8613800000002, so the screen adds +86.
		type(reset, R.id.resetpwdphone_et_phone, "13800000002");
		TestSupport.click(reset, R.id.resetpwdphone_btn_get);
		TestSupport.waitForToast("您的验证码已发送到您的手机，请注意查收");
		type(reset, R.id.resetpwdphone_et_validatecode, LinjieServer.lastCode("+8613800000002"));
		type(reset, R.id.resetpwdphone_et_newpwd, "newpwd1");
		type(reset, R.id.resetpwdphone_et_renewpwd, "newpwd1");
		TestSupport.click(reset, R.id.resetpwdphone_btn_submit);
		TestSupport.waitForToast("重置成功");
		assertEquals(LoginActivity.class.getName(), TestSupport.waitForStarted(reset).getComponent().getClassName());
		// Confirms on the server that the new password now logs in.
		assertEquals("登录成功", TestSupport.call("LoginInfo", "LinjieID", no, "LoginPwd", "newpwd1")
				.getProperty("LoginInfoResult").toString());
	}

	@Test
	public void logOutClosesScreensAndNextStartShowsWelcome() {
		String no = TestSupport.register("小明", "123456", "男");
		TestSupport.signIn(no, "123456");
		UserSettingActivity me = TestSupport.start(UserSettingActivity.class);
		TestSupport.click(me, R.id.mine_ll_setting);
		SettingActivity setting = next(me, SettingActivity.class);
		TestSupport.click(setting, R.id.exit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the settings screen and the user screen it came from must finish.
		TestSupport.waitFor(() -> setting.isFinishing() && me.isFinishing());
		// The default passed is true, so this fails unless isChecked was written false.
		assertFalse(prefs("ssun").getBoolean("isChecked", true));
		assertTrue(RongIM.disconnected);
		// A new welcome screen starting nothing means it no longer skips ahead to home.
		assertNull(shadowOf(TestSupport.start(WelcomeActivity.class)).getNextStartedActivity());
	}

	@Test
	public void switchAccountFromSettingsByPhoneNumber() {
		String a = TestSupport.register("小明", "123456", "男");
		String b = TestSupport.register("小红", "abcdef", "女");
		// Only b gets a phone, so the dialog can log b in by phone number.
		activate(b, "+8613800000003");
		TestSupport.signIn(a, "123456");
		SettingActivity setting = TestSupport.start(SettingActivity.class);
		TestSupport.click(setting, R.id.change_linjieNum);
		LoginActivity login = next(setting, LoginActivity.class);
		// The dialog takes the phone number, without country code, in place of an account number.
		switchDialog(login, "13800000003", "abcdef");
		// The toast after switching shows b's account number.
		TestSupport.waitForToast(b);
		assertLoggedIn(TestSupport.waitForStarted(login), b);
	}

	@Test // LoginActivity and its 切换账号 dialog: input checks
	public void loginInputChecks() {
		LoginActivity login = TestSupport.start(LoginActivity.class);
		clickExpecting(login, R.id.login_btn_login, "请输入邻街号");
		// Both non-digit 12a45 and short 123 are refused; 10001 passes the format check.
		type(login, R.id.login_et_account, "12a45");
		clickExpecting(login, R.id.login_btn_login, "账号格式不正确");
		type(login, R.id.login_et_account, "123");
		clickExpecting(login, R.id.login_btn_login, "账号格式不正确");
		type(login, R.id.login_et_account, "10001");
		clickExpecting(login, R.id.login_btn_login, "请输入密码");
		type(login, R.id.login_et_pwd, "12345");
		// The login form allows 6 to 16 characters: 5 and 17 are refused.
		clickExpecting(login, R.id.login_btn_login, "密码不能小于6位");
		type(login, R.id.login_et_pwd, "12345678901234567");
		clickExpecting(login, R.id.login_btn_login, "密码不能大于16位");
		type(login, R.id.login_et_pwd, "123456");
		TestSupport.click(login, R.id.login_btn_login);
		// A well-formed account that the fresh server lacks.
		TestSupport.waitForToast("账号不存在");
		// Each row is account, password, expected toast; the dialog allows passwords of 4 to 16
		// characters, and 12 fails the account format.
		String[][] dialogChecks = { { "", "1234", "账号不为空" }, { "10001", "", "密码不为空" }, { "12", "1234", "账号格式不正确" },
				{ "10001", "123", "密码不能小于4位" }, { "10001", "12345678901234567", "密码不能大于16位" } };
		for (String[] c : dialogChecks) {
			switchDialog(login, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused tries may start another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test // RegisterActivity: input checks
	public void registerInputChecks() {
		RegisterActivity register = TestSupport.start(RegisterActivity.class);
		clickExpecting(register, R.id.reg_btn_next, "昵称不能为空");
		// 21 characters, one over the limit of 20.
		type(register, R.id.reg_baseinfo_et_name, "一二三四五六七八九十一二三四五六七八九十一");
		clickExpecting(register, R.id.reg_btn_next, "昵称不能超过20位");
		type(register, R.id.reg_baseinfo_et_name, "小红");
		clickExpecting(register, R.id.reg_btn_next, "请输入密码");
		type(register, R.id.reg_setpwd_et_pwd, "12345");
		clickExpecting(register, R.id.reg_btn_next, "密码不能小于6位");
		// 16 characters is refused here: registration allows 6 to 15, one less than login.
		type(register, R.id.reg_setpwd_et_pwd, "1234567890123456");
		clickExpecting(register, R.id.reg_btn_next, "密码不能大于15位");
		type(register, R.id.reg_setpwd_et_pwd, "abc123");
		clickExpecting(register, R.id.reg_btn_next, "请重复输入一次密码");
		type(register, R.id.reg_setpwd_et_repwd, "abc124");
		clickExpecting(register, R.id.reg_btn_next, "两次输入的密码不一致");
		type(register, R.id.reg_setpwd_et_repwd, "abc123");
		Calendar now = Calendar.getInstance();
		((DatePicker) register.findViewById(R.id.reg_birthday_dp_birthday)).updateDate(now.get(Calendar.YEAR) - 16, 0, 1);
		clickExpecting(register, R.id.reg_btn_next, "必须年满17岁才可以注册");
		assertTrue(LinjieServer.store().users.isEmpty());
	}

	@Test // FindVerifyCodePhoneActivity: input checks and refused codes
	public void activationInputChecks() {
		String no = TestSupport.register("小明", "123456", "男");
		FindVerifyCodePhoneActivity verify = TestSupport.start(FindVerifyCodePhoneActivity.class);
		TestSupport.click(verify, R.id.findverifyphone_btn_yanzhengma);
		assertTrue(ShadowToast.showedToast("请输入电话号码"));
		// An empty phone shows two toasts in turn: showedToast finds the first, and the latest is
		// 请重新获取验证码.
		assertEquals("请重新获取验证码", ShadowToast.getTextOfLatestToast());
		// Dashes make the phone malformed.
		type(verify, R.id.findverifyphone_et_phone, "138-0000");
		TestSupport.click(verify, R.id.findverifyphone_btn_yanzhengma);
		assertTrue(ShadowToast.showedToast("电话格式不正确"));
		clickExpecting(verify, R.id.findverifyphone_btn_next, "请输入验证码");
		type(verify, R.id.findverifyphone_et_yanzhengma, "123456");
		clickExpecting(verify, R.id.findverifyphone_btn_next, "请输入邻街号");
		// 99999 is missing on the fresh server; after switching to the registered number, 123456
		// is refused as a wrong code.
		type(verify, R.id.findverifyphone_et_linjieID, "99999");
		TestSupport.click(verify, R.id.findverifyphone_btn_next);
		TestSupport.waitForToast("邻街号不存在");
		type(verify, R.id.findverifyphone_et_linjieID, no);
		TestSupport.click(verify, R.id.findverifyphone_btn_next);
		TestSupport.waitForToast("验证码错误");
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test // PerfectData: input checks of both forms
	public void perfectDataInputChecks() {
		PerfectData perfect = next(platformSignIn(SHARE_MEDIA.QQ, "qq-2", "QQ小李"), PerfectData.class);
		// The name arrives filled in from the platform, so it is emptied to reach the empty check.
		type(perfect, R.id.name_quick_login, "");
		clickExpecting(perfect, R.id.comein_linjie_btn, "昵称不能为空");
		type(perfect, R.id.name_quick_login, "QQ小李");
		clickExpecting(perfect, R.id.comein_linjie_btn, "请输入密码");
		type(perfect, R.id.password_new_account, "12345");
		clickExpecting(perfect, R.id.comein_linjie_btn, "密码不能小于6位");
		type(perfect, R.id.password_new_account, "1234567890123456");
		clickExpecting(perfect, R.id.comein_linjie_btn, "密码不能大于15位");
		type(perfect, R.id.password_new_account, "abc123");
		clickExpecting(perfect, R.id.comein_linjie_btn, "请重复输入一次密码");
		type(perfect, R.id.password_new_account_two, "abc124");
		clickExpecting(perfect, R.id.comein_linjie_btn, "两次输入的密码不一致");
		DatePicker birthday = (DatePicker) perfect.findViewById(R.id.reg_birthday_dp_birthday);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		birthday.updateDate(year + 1, 0, 1);
		// A future date shows its toast as soon as the picker changes, before any click.
		assertEquals("输入时间有误，请重新输入", ShadowToast.getTextOfLatestToast());
		birthday.updateDate(year - 16, 0, 1);
		clickExpecting(perfect, R.id.comein_linjie_btn, "必须年满17岁才可以注册");
		// The bind form uses the login dialog's rules, with passwords of 4 to 16 characters.
		TestSupport.click(perfect, R.id.bingding_account);
		clickExpecting(perfect, R.id.comein_linjie_btn, "账号不为空");
		type(perfect, R.id.linjie_account, "12");
		// Account 12 with no password reports the missing password, so the empty checks run before
		// the format check.
		clickExpecting(perfect, R.id.comein_linjie_btn, "密码不为空");
		type(perfect, R.id.password_login, "1234");
		clickExpecting(perfect, R.id.comein_linjie_btn, "账号格式不正确");
		type(perfect, R.id.linjie_account, "10001");
		type(perfect, R.id.password_login, "123");
		clickExpecting(perfect, R.id.comein_linjie_btn, "密码不能小于4位");
		type(perfect, R.id.password_login, "12345678901234567");
		clickExpecting(perfect, R.id.comein_linjie_btn, "密码不能大于16位");
		assertTrue(LinjieServer.store().users.isEmpty());
	}

	@Test // ResetPwdPhoneActivity: input checks and refused resets
	public void resetPasswordInputChecks() {
		ResetPwdPhoneActivity reset = TestSupport.start(ResetPwdPhoneActivity.class);
		clickExpecting(reset, R.id.resetpwdphone_btn_get, "请输入电话号码");
		// A space makes the phone malformed.
		type(reset, R.id.resetpwdphone_et_phone, "138 0000");
		clickExpecting(reset, R.id.resetpwdphone_btn_get, "电话格式不正确");
		type(reset, R.id.resetpwdphone_et_phone, "13800000004");
		// Submit checks the code, then the password at 6 to 16 characters, then the repeat and the
		// match, in that order.
		clickExpecting(reset, R.id.resetpwdphone_btn_submit, "请输入验证码");
		type(reset, R.id.resetpwdphone_et_validatecode, "000000");
		clickExpecting(reset, R.id.resetpwdphone_btn_submit, "请输入密码");
		type(reset, R.id.resetpwdphone_et_newpwd, "12345");
		clickExpecting(reset, R.id.resetpwdphone_btn_submit, "密码不能小于6位");
		type(reset, R.id.resetpwdphone_et_newpwd, "12345678901234567");
		clickExpecting(reset, R.id.resetpwdphone_btn_submit, "密码不能大于16位");
		type(reset, R.id.resetpwdphone_et_newpwd, "newpwd1");
		clickExpecting(reset, R.id.resetpwdphone_btn_submit, "请重复输入一次密码");
		type(reset, R.id.resetpwdphone_et_renewpwd, "newpwd2");
		clickExpecting(reset, R.id.resetpwdphone_btn_submit, "两次输入的密码不一致");
		type(reset, R.id.resetpwdphone_et_renewpwd, "newpwd1");
		TestSupport.click(reset, R.id.resetpwdphone_btn_submit);
		// 000000 is refused by the server because no code was sent yet.
		TestSupport.waitForToast("验证码错误");
		TestSupport.click(reset, R.id.resetpwdphone_btn_get);
		TestSupport.waitForToast("您的验证码已发送到您的手机，请注意查收");
		type(reset, R.id.resetpwdphone_et_validatecode, LinjieServer.lastCode("+8613800000004"));
		TestSupport.click(reset, R.id.resetpwdphone_btn_submit);
		// With a valid code, a phone that no account holds is refused.
		TestSupport.waitForToast("该手机号未绑定邻街号");
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
