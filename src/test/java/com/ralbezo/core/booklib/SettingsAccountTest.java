/*
 * Drives the settings, account, feedback, payment and about screens under Robolectric against the
 * local API server from TestBase, then checks toasts, started intents, stored app state and what
 * the server recorded. The helpers read a TextView, fill an EditText, drain the main looper before
 * taking the next started intent, and count server requests by method name. Server-bound steps are
 * polled with waitFor, while checks that need only one main-looper drain use Idle. One test relies
 * on setting choices persisting from one AppSettingActivity instance to the next, and several read
 * the issued verification code back from the server before submitting.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.activity.AboutUsActivity;
import com.ralbezo.core.booklib.activity.AppSettingActivity;
import com.ralbezo.core.booklib.activity.DiscoverWebActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.WebUrlPara;
import com.ralbezo.core.booklib.pay.UserPayActivity;
import com.ralbezo.core.booklib.popup.ChangeAccountPopUp;
import com.ralbezo.core.booklib.popup.KeFuPopUp;
import com.ralbezo.core.booklib.user.UserFeedBackActivity;
import com.ralbezo.core.booklib.user.UserForgetPswActivity;
import com.ralbezo.core.booklib.user.UserLoginActivity;
import com.ralbezo.core.booklib.user.UserUpdateInfoActivity;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsAccountTest extends TestBase {
    /**
     * Casts the view to TextView, so EditText and Button ids work too; an id whose view is of
     * another type throws ClassCastException.
     */
    private static String Text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the field's whole content in one call rather than typing it key by key.
     */
    private static void Type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Drains the main looper first because click handlers may post the startActivity call. Each
     * call consumes the intent it returns, and it returns null when nothing was started, so
     * callers that dereference it fail with NullPointerException.
     */
    private static Intent Started(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Matches "/" + method + "?", so "getappkefuinfo" counts only query-string requests to exactly
     * that method: a longer name such as "/getappkefuinfoX?" or one with another prefix does not
     * match, and a request without a query string is not counted.
     */
    private long Requests(String method) {
        return server.requests.stream().filter(r -> r.contains("/" + method + "?")).count();
    }

    @Test
    public void settingChoicesSurviveReopeningAndCheckVersionShowsTheUpdate() throws Exception {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // These two choices must be read back by the second instance below.
        settings.findViewById(R.id.appsetting_like_yq).performClick();
        settings.findViewById(R.id.appsetting_open).performClick();
        settings.findViewById(R.id.appsetting_checkversion).performClick();
        // The version check runs in the background, so the toast is polled for rather than checked
        // after one drain.
        waitFor(() -> ShadowToast.showedToast("新版本1.1：阅读更流畅"));
        // After the update toast, the screen starts an intent whose data is the download link for
        // the new package.
        assertEquals("http://127.0.0.1:18266/download/booklib-1.1.apk", Started(settings).getData().toString());
        settings.finish();

        AppSettingActivity again = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // The reopened screen must restore the earlier choices: chosen buttons are drawn white,
        // the unchosen boy option grey (0xFF999999), and GetReadSex returns "2".
        assertEquals(Color.WHITE, ((Button) again.findViewById(R.id.appsetting_like_yq)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) again.findViewById(R.id.appsetting_open)).getCurrentTextColor());
        assertEquals(0xFF999999, ((Button) again.findViewById(R.id.appsetting_like_boy)).getCurrentTextColor());
        assertEquals("2", app.GetReadSex(app));
        again.findViewById(R.id.appsetting_updateinfo).performClick();
        assertEquals(UserUpdateInfoActivity.class.getName(), Started(again).getComponent().getClassName());
    }

    @Test
    public void temporaryUserBindsAPhoneBeforeChangingAccount() throws Exception {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.appsetting_changeaccount).performClick();
        // Peek leaves the intent queued, so Started can still take it on the next line.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent intent = Started(settings);
        assertEquals(ChangeAccountPopUp.class.getName(), intent.getComponent().getClassName());
        // The popup is an activity; building it with the captured intent passes along whatever
        // extras the settings screen put in it.
        ChangeAccountPopUp bind = Robolectric.buildActivity(ChangeAccountPopUp.class, intent).setup().get();
        assertTrue(Text(bind, R.id.tvDialogMessage).startsWith("您当前是临时账号"));
        Type(bind, R.id.changeaccount_phone_et, "13912345678");
        bind.findViewById(R.id.changeaccount_code_send).performClick();
        // The code is read back from the server's record for this phone, so the submit uses
        // exactly the code that was issued.
        waitFor(() -> server.LastVerifyCode("13912345678") != null);
        Type(bind, R.id.changeaccount_verifycode_et, server.LastVerifyCode("13912345678"));
        bind.findViewById(R.id.btn_submit).performClick();
        // Binding counts as done only once the popup finishes, after which it sends the user to
        // the login screen.
        waitFor(bind::isFinishing);
        assertTrue(ShadowToast.showedToast("手机号绑定成功"));
        assertEquals(UserLoginActivity.class.getName(), Started(bind).getComponent().getClassName());
    }

    @Test
    public void loginWithTheSeededAccountAndAWrongPassword() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The seeded account name with a wrong password must be refused before the correct
        // phone-number login is tried.
        Type(login, R.id.user_account, "reader");
        Type(login, R.id.user_pwd, "654321");
        login.findViewById(R.id.user_login).performClick();
        waitFor(() -> ShadowToast.showedToast("账号或密码错误"));
        Type(login, R.id.user_account, "13800000000");
        Type(login, R.id.user_pwd, "123456");
        login.findViewById(R.id.user_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("10001", app.GetUserInfo(app).getUserID());
        // get(0) is the first broadcast the app sent, which must be the login-success action.
        assertEquals("android.intent.action.user_userloginsuccess", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The forgot-password link still starts the reset screen although the login activity is
        // already finishing.
        login.findViewById(R.id.user_forget_pwd).performClick();
        assertEquals(UserForgetPswActivity.class.getName(), Started(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksItsInputCountsDownAndResets() throws Exception {
        UserForgetPswActivity forget = Robolectric.buildActivity(UserForgetPswActivity.class).setup().get();
        Button send = (Button) forget.findViewById(R.id.btn_send_verifycode);
        send.performClick();
        // Empty and malformed phone numbers are refused locally, so a single looper drain is
        // enough to see the toast.
        Idle(() -> ShadowToast.showedToast("手机号不能为空"));
        Type(forget, R.id.input_phonenum, "12345");
        send.performClick();
        Idle(() -> ShadowToast.showedToast("请输入正确的手机号"));
        Type(forget, R.id.input_phonenum, "13800000000");
        send.performClick();
        waitFor(() -> ShadowToast.showedToast("验证码已发送"));
        // While the countdown runs, the button is disabled and its label is a number in
        // parentheses, such as "(12)".
        assertTrue(!send.isEnabled());
        waitFor(() -> send.getText().toString().matches("\\(\\d+\\)"));

        Type(forget, R.id.input_verifycode, server.LastVerifyCode("13800000000"));
        // Password checks are ordered: fewer than 6 characters is refused first, then a mismatch
        // with the confirmation, and each bad case below fails only the check named by its toast.
        Type(forget, R.id.input_password, "abc");
        forget.findViewById(R.id.submit_layout).performClick();
        Idle(() -> ShadowToast.showedToast("请设置6位以上的密码"));
        Type(forget, R.id.input_password, "abcdef");
        Type(forget, R.id.input_verify_password, "abcdeg");
        forget.findViewById(R.id.submit_layout).performClick();
        Idle(() -> ShadowToast.showedToast("两次密码不一致"));
        Type(forget, R.id.input_verify_password, "abcdef");
        forget.findViewById(R.id.submit_layout).performClick();
        waitFor(forget::isFinishing);
        assertTrue(ShadowToast.showedToast("密码重置成功，请重新登录"));
        // Afterwards the server's stored UserPass for user 10001 must equal this fixed string,
        // which differs from the typed "abcdef".
        assertEquals("e80b5017098950fc58aad83c8c14978e", server.User("10001").getString("UserPass"));
    }

    /**
     * One drain of the main looper, then an immediate check; suited to work done synchronously or
     * posted to the main thread, with no waiting for background threads.
     */
    private static void Idle(java.util.function.BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void feedbackAndProfileAreAccepted() throws Exception {
        // The texts contain "#" and "%", which have special meaning in URLs and form encoding, and
        // must reach the server unchanged.
        String[] texts = {"第3章#有错字", "满意度100%好评"};
        for (int i = 0; i < texts.length; i++) {
            UserFeedBackActivity feedback = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
            Type(feedback, R.id.feedback_text, texts[i]);
            // Each new screen's submit follows the previous click closely; resetting
            // FastClickUtil's timestamp keeps it from being dropped as a double click.
            AllowNextClick();
            feedback.findViewById(R.id.submit_layout).performClick();
            waitFor(feedback::isFinishing);
            assertTrue(ShadowToast.showedToast("感谢您的反馈"));
            // Reports keep submission order, so the i-th report must hold the i-th text.
            assertEquals(texts[i], server.Reports("feedback").get(i).get("feedback"));
        }

        UserUpdateInfoActivity profile = Robolectric.buildActivity(UserUpdateInfoActivity.class).setup().get();
        Type(profile, R.id.user_nickname, "夜读人");
        Type(profile, R.id.user_phone, "13700000007");
        profile.findViewById(R.id.btn_send_verifycode).performClick();
        waitFor(() -> server.LastVerifyCode("13700000007") != null);
        Type(profile, R.id.user_verifycode, server.LastVerifyCode("13700000007"));
        Type(profile, R.id.user_pwd, "secret7");
        profile.findViewById(R.id.submit_layout).performClick();
        waitFor(profile::isFinishing);
        // Only the nickname is checked afterwards, read from the app's stored user info.
        assertEquals("夜读人", app.GetUserInfo(app).getNickName());
    }

    @Test
    public void payScreenEndsUnpaidAndThePageSaysSo() throws Exception {
        DiscoverWebActivity page = Robolectric.buildActivity(DiscoverWebActivity.class, new Intent(app, DiscoverWebActivity.class)
                .putExtra("para", new WebUrlPara("http://127.0.0.1:18266/api/sc/index", "发现", "[back]"))).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        ((com.ralbezo.core.booklib.widget.webview.ProgressBarWebView.JsBridge) shadowOf(((PullToRefreshWebView) page.findViewById(R.id.web))
                .getRefreshableView()).getJavascriptInterface("booklib")).ToPay("");
        Intent intent = Started(page);
        UserPayActivity pay = Robolectric.buildActivity(UserPayActivity.class, intent).setup().get();
        // Waits until the pay screen shows the recharge tip it loads in the background.
        waitFor(() -> Text(pay, R.id.tv_tips).equals("充值10元，得1000书币"));
        // This submit finishes the screen synchronously with result code 1 and pay_result "fail".
        pay.findViewById(R.id.pay_yuedubi_submit).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(1, shadowOf(pay).getResultCode());
        assertEquals("fail", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
        // Robolectric does not pass one activity's result to another on its own, so it is fed to
        // the page by hand; the page answers the failed payment with a toast.
        shadowOf(page).receiveResult(intent, 1, shadowOf(pay).getResultIntent());
        Idle(() -> ShadowToast.showedToast("支付未完成"));
    }

    @Test
    public void aboutAndKefuShowTheServiceLinesTheSecondTimeFromTheCache() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        waitFor(() -> Text(about, R.id.kefu_tel).endsWith("400-800-1234"));
        assertTrue(Text(about, R.id.aboutus_version).endsWith("1.0"));
        // The about screen fetches the service info exactly once; the popup below must reuse it,
        // keeping the count at 1.
        assertEquals(1, Requests("getappkefuinfo"));

        // CommandHelper turns the "tokefu" operation into the popup; KeFuPopUp.instance holds the
        // open popup and is cleared on dismissal, as the last assertion checks.
        new CommandHelper(about, null).HandleOp(new BookShelfTopRecom("tokefu"));
        KeFuPopUp kefu = KeFuPopUp.instance;
        assertTrue(kefu.isShowing());
        assertTrue(((TextView) kefu.getContentView().findViewById(R.id.kefu_tel)).getText().toString().endsWith("400-800-1234"));
        assertTrue(((TextView) kefu.getContentView().findViewById(R.id.kefu_qq)).getText().toString().endsWith("800012345"));
        assertEquals(1, Requests("getappkefuinfo"));
        // The call row starts a tel: intent, the wechat row copies the account name to the
        // clipboard, and the group row starts an intent whose data ends with its key.
        kefu.getContentView().findViewById(R.id.popup_cs_call_rl).performClick();
        assertEquals("tel:400-800-1234", Started(about).getData().toString());
        kefu.getContentView().findViewById(R.id.popup_cs_wechat_rl).performClick();
        ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shucheng_kefu", cm.getPrimaryClip().getItemAt(0).getText().toString());
        kefu.getContentView().findViewById(R.id.popup_cs_qqqun_rl).performClick();
        assertTrue(Started(about).getData().toString().endsWith("abcKEY123"));
        // Clicking the header dismisses the popup.
        kefu.getContentView().findViewById(R.id.popup_header).performClick();
        assertTrue(!kefu.isShowing() && KeFuPopUp.instance == null);
    }
}
