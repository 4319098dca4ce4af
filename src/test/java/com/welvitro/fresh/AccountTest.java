/*
 * Drives the registration, login and password-change screens against the test backend, checking
 * toasts, saved preferences and the server's user rows. The helpers type into a form and press its
 * button. requestCode presses the SMS button, then reads the code the server stored for that
 * phone, so no real SMS is needed. Refusals asserted straight after a click come from the screen's
 * own checks; refusals that are awaited come back from the server.
 */
package com.welvitro.fresh;

import android.app.Activity;

import com.welvitro.BackendTestBase;
import com.welvitro.myutils.SharePreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends BackendTestBase {

    /** Asks for an SMS code on the form and answers the code the server issued. */
    private String requestCode(Activity form, String phone) throws Exception {
        type(form, R.id.phoneNum_editText, phone);
        form.findViewById(R.id.identifyCode_textView).performClick();
        // The code exists only once the request has reached the server, so this waits until the
        // store holds an entry for the phone before reading it.
        await(() -> server.store.smsCodes.containsKey(phone));
        return server.store.smsCodes.get(phone);
    }

    private void fillPasswordForm(Activity form, String code, String password, String confirm) {
        type(form, R.id.identifyCode_editText, code);
        type(form, R.id.password_editText, password);
        type(form, R.id.passwordCon_editText, confirm);
        form.findViewById(R.id.confirm_button).performClick();
    }

    private LoginActivity logIn(String phone, String password) {
        // Each call builds a new login screen instance. Tests that make several attempts keep one
        // reference per attempt to inspect it afterwards.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phoneNum_editText, phone);
        type(login, R.id.password_editText, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        String phone = newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillPasswordForm(register, requestCode(register, phone), "secret1", "secret1");
        await(register::isFinishing);
        assertEquals("注册成功", toast());

        LoginActivity login = logIn(phone, "secret1");
        await(login::isFinishing);
        assertTrue(SharePreferencesUtil.getValue(app, "loginState", false));
    }

    @Test
    public void registerRefusals() throws Exception {
        String phone = newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // This refusal, like the three form refusals below, is asserted right after the click
        // without waiting.
        type(register, R.id.phoneNum_editText, "12345");
        register.findViewById(R.id.identifyCode_textView).performClick();
        assertEquals("请输入手机号码", toast());
        String code = requestCode(register, phone);
        fillPasswordForm(register, "123", "secret1", "secret1");
        assertEquals("请输入正确的验证码", toast());
        fillPasswordForm(register, code, "12345", "12345");
        assertEquals("密码长度应为6-16位", toast());
        fillPasswordForm(register, code, "secret1", "secret2");
        assertEquals("两次输入的密码不一致", toast());
        // Derives a code that always differs from the issued one but keeps six digits: "004211"
        // becomes "004212", and "999999" wraps to "000000".
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        fillPasswordForm(register, wrong, "secret1", "secret1");
        // Only the server can tell that the code is wrong, so this refusal is awaited, and the
        // screen stays open.
        await(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());

        // Adding a user with this phone straight into the store makes the phone already taken, so
        // now even the correct code is refused.
        AccountApi.addUser(server.store, phone, "secret1");
        fillPasswordForm(register, code, "secret1", "secret1");
        await(() -> "该手机号已注册".equals(toast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInStoresTheUserAndClosesTheScreen() throws Exception {
        String phone = newPhone();
        // The head image is set on the user object that addUser returned, and the login is
        // expected to copy it into the preferences.
        JSONObject user = AccountApi.addUser(server.store, phone, "secret1").put("head_image", "uploads/head/1.png");
        LoginActivity login = logIn(phone, "secret1");
        await(login::isFinishing);
        assertEquals(user.getString("id"), SharePreferencesUtil.getValue(app, "userId", ""));
        assertEquals(phone, SharePreferencesUtil.getValue(app, "username", ""));
        assertEquals("uploads/head/1.png", SharePreferencesUtil.getValue(app, "headImage", ""));
        assertTrue(SharePreferencesUtil.getValue(app, "loginState", false));
        assertTrue(SharePreferencesUtil.getValue(app, "isFirstOrder", false));
        // the phone number is kept for the next login, the password is not
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, text(again, R.id.phoneNum_editText));
        assertEquals("", text(again, R.id.password_editText));
    }

    @Test
    public void logInRefusals() throws Exception {
        String phone = newPhone();
        AccountApi.addUser(server.store, phone, "secret1");
        LoginActivity badPhone = logIn("1234", "secret1");
        assertEquals("请输入手机号码", toast());
        logIn(phone, "12345");
        assertEquals("密码长度应为6-16位", toast());
        LoginActivity wrong = logIn(phone, "secret2");
        await(() -> "手机号或密码错误".equals(toast()));
        // A server-side refusal leaves both fields empty on that screen.
        assertEquals("", text(wrong, R.id.phoneNum_editText));
        assertEquals("", text(wrong, R.id.password_editText));
        assertFalse(wrong.isFinishing() || badPhone.isFinishing());
        assertFalse(SharePreferencesUtil.getValue(app, "loginState", true));
    }

    @Test
    public void changeForgottenPasswordWithSmsCode() throws Exception {
        String phone = newPhone();
        JSONObject user = AccountApi.addUser(server.store, phone, "secret1");
        PasswordChange change = Robolectric.buildActivity(PasswordChange.class).setup().get();
        String code = requestCode(change, phone);
        // Uses the same off-by-one code as registerRefusals; the stored password must stay
        // unchanged.
        fillPasswordForm(change, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000), "newpass1", "newpass1");
        await(() -> "验证码错误".equals(toast()));
        // user is the store's own object, since the later check on this same object sees the new
        // password, so it reflects whatever the server does to it.
        assertEquals("secret1", user.getString("password"));

        fillPasswordForm(change, code, "newpass1", "newpass1");
        await(change::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("newpass1", user.getString("password"));
        // The new password is not kept in the preferences.
        assertEquals("", SharePreferencesUtil.getValue(app, "password", ""));
    }
}
