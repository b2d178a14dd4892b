/*
 * Tests of logging in, registering and resetting a password, typed into the real screens and
 * checked through toasts, finishing screens, the stored token and the backend. Codes are read back
 * from the backend with lastCode, which gives null for a phone that was sent none. The code
 * countdown is driven by advancing the main looper's clock. Registering and resetting each span
 * two screens, so each test waits for step one to finish before taking step two from next.
 */
package com.elsanix.jingbang.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;

import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.umeng.message.PushAgent;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

/**
 * The account jobs through their screens: log in, register, reset the password.
 */
public class AccountTest extends AppTest {
    /**
     * An account the backend already holds. Logging in with it succeeds, and registering its phone
     * is refused.
     */
    private static final String USER_PHONE = "13800000000";
    private static final String USER_PWD = "abc123";

    /**
     * Fills both fields even when a value is empty, then taps login without waiting. Callers wait
     * for the toast that tells the outcome.
     */
    private LoginUI login(String phone, String pwd) {
        LoginUI ui = start(LoginUI.class);
        type(ui, R.id.login_edit_phone, phone);
        type(ui, R.id.login_edit_pwd, pwd);
        click(ui, R.id.login_btn);
        return ui;
    }

    /** Waits, with the clock moving, until the button shows the countdown's first second. */
    private void countdownStarts(Button getCode) {
        // Each poll advances the main looper by 50 ms so the countdown's timer can run. Without
        // that, the label would never reach its first second.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return "60秒后重新获取".equals(getCode.getText().toString());
        });
    }

    @Test
    public void logInStoresTheTokenAndSetsPushTags() throws Exception {
        // A tag from an earlier user is planted first, so the test can show that login replaces
        // it.
        PushAgent push = PushAgent.getInstance(app());
        push.getTagManager().add("9"); // a previous user's
        LoginUI ui = login(USER_PHONE, USER_PWD);
        waitForToast("登录成功");
        assertTrue(ui.isFinishing());
        // A successful login stores a non-empty token, and it matches the one in the stored user.
        assertFalse(TextUtils.isEmpty(app().getC()));
        assertEquals(app().getC(), app().getUserBean().getC());
        String id = app().getUserBean().getId();
        waitFor(() -> push.getTagManager().list().equals(Collections.singletonList(id)));
        // The aliases map is private, so reflection is used to check the old tag did not survive
        // there either.
        Field aliases = PushAgent.class.getDeclaredField("aliases");
        aliases.setAccessible(true);
        assertFalse(((Map<?, ?>) aliases.get(push)).containsValue("9"));
    }

    /**
     * Each case fails at a different check, in order: empty phone, a five-digit phone, empty
     * password, then a wrong password the server rejects. None of them closes the screen or stores
     * a token.
     */
    @Test
    public void logInChecksEachFieldInOrderAndShowsTheServersMessage() {
        login("", USER_PWD);
        waitForToast("请输入您的手机号");
        login("12345", USER_PWD);
        waitForToast("手机格式不正确");
        login(USER_PHONE, "");
        waitForToast("请输入您的密码");
        LoginUI ui = login(USER_PHONE, "wrong1");
        waitForToast("密码错误");
        assertFalse(ui.isFinishing());
        assertTrue(TextUtils.isEmpty(app().getC()));
    }

    @Test
    public void registerANewPhoneWithTheCodeThenLogIn() {
        String phone = "13912345678";
        RegisterOneUI one = start(RegisterOneUI.class);
        type(one, R.id.register_layout_1_phone, phone);
        click(one, R.id.register_layout_1_getcode);
        Button getCode = one.findViewById(R.id.register_layout_1_getcode);
        countdownStarts(getCode);

        type(one, R.id.register_layout_1_code, BackendServer.lastCode(phone));
        click(one, R.id.register_layout_1_submit);
        // The terms box is still unchecked, so the first submit is refused even with a valid code.
        waitForToast("请同意条款");
        ((android.widget.CheckBox) one.findViewById(R.id.register_lay_cb)).setChecked(true);
        click(one, R.id.register_layout_1_submit);
        waitFor(() -> one.isFinishing());
        RegisterTwoUI two = next(one, RegisterTwoUI.class);

        // Five characters fail the length check, the next try fails on the mismatched
        // confirmation, and only the matching pair registers.
        type(two, R.id.register_layout2_edit_pwd, "abc12");
        click(two, R.id.register_layout2_yes);
        waitForToast("请设置6位以上密码");
        type(two, R.id.register_layout2_edit_pwd, "abc123");
        type(two, R.id.register_layout2_edit_pwd2, "abc124");
        click(two, R.id.register_layout2_yes);
        waitForToast("两次密码不符，请再次输入");
        type(two, R.id.register_layout2_edit_pwd2, "abc123");
        click(two, R.id.register_layout2_yes);
        waitForToast("注册成功");
        assertTrue(two.isFinishing());
        assertFalse(TextUtils.isEmpty(app().getC()));

        // Empties the token so the closing login starts logged out.
        app().setC("");
        login(phone, "abc123");
        waitForToast("登录成功");
    }

    @Test
    public void aRegisteredPhoneIsToldSoAndGetsNoCode() {
        RegisterOneUI one = start(RegisterOneUI.class);
        type(one, R.id.register_layout_1_phone, USER_PHONE);
        click(one, R.id.register_layout_1_getcode);
        waitForToast("已注册");
        // A refused phone leaves no code on the backend.
        assertEquals(null, BackendServer.lastCode(USER_PHONE));
    }

    @Test
    public void theCodeCountdownRunsToItsEnd() {
        String phone = "13700000001";
        RegisterOneUI one = start(RegisterOneUI.class);
        type(one, R.id.register_layout_1_phone, phone);
        click(one, R.id.register_layout_1_getcode);
        Button getCode = one.findViewById(R.id.register_layout_1_getcode);
        countdownStarts(getCode);
        // 29.5 more seconds pass 29 ticks after 60, so the label reads 31 and the button stays
        // disabled. The half second keeps the check between ticks. 32 more seconds run past the
        // end, restoring the label and the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29500));
        assertEquals("31秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void resetThePasswordThenLogInWithTheNewOne() {
        FindPwdOneUI one = start(FindPwdOneUI.class);
        type(one, R.id.findpwd_phone, USER_PHONE);
        click(one, R.id.findpwd_getcode);
        waitFor(() -> BackendServer.lastCode(USER_PHONE) != null);
        type(one, R.id.findpwd_edit_code, BackendServer.lastCode(USER_PHONE));
        click(one, R.id.findpwd_next);
        waitFor(() -> one.isFinishing());
        FindPwdTwoUI two = next(one, FindPwdTwoUI.class);

        type(two, R.id.findpwd_layout2_pwd1, "abcdefg");
        click(two, R.id.findpwd_layout2_yes);
        // Letters alone are refused. The next password mixes letters and digits.
        waitForToast("密码请设置为数字和字母组合");
        type(two, R.id.findpwd_layout2_pwd1, "new456x");
        type(two, R.id.findpwd_layout2_pwd2, "new456x");
        click(two, R.id.findpwd_layout2_yes);
        waitForToast("找回密码成功");
        next(two, LoginUI.class);

        // After the reset, the old password is rejected and the new one logs in.
        login(USER_PHONE, USER_PWD);
        waitForToast("密码错误");
        login(USER_PHONE, "new456x");
        waitForToast("登录成功");
    }
}
