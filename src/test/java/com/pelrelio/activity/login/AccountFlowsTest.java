/*
 * Walks the register and forgot-password flows from the login screen, which share one path.
 * askCode follows a link from the login screen to the first step, types an account and asks for a
 * code. setPassword then types the code the SDK mailed, fills in the password on the second step
 * and returns each step's result to the screen that started it. askCode stores the login screen
 * and the first step's intent in fields that setPassword reads, so it has to run first. The
 * remaining tests check each step's refusals.
 */
package com.pelrelio.activity.login;

import static com.pelrelio.activity.login.Screens.click;
import static com.pelrelio.activity.login.Screens.loginScreen;
import static com.pelrelio.activity.login.Screens.open;
import static com.pelrelio.activity.login.Screens.returnResult;
import static com.pelrelio.activity.login.Screens.started;
import static com.pelrelio.activity.login.Screens.type;
import static com.pelrelio.activity.login.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Register and forgot password from the login screen: the account and its verify code
 * (RegResetPswActivity), then the password (VerificationCodeActivity), then logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    /**
     * Set by askCode and read by setPassword and the forgot-password test.
     */
    private LoginActivity login;
    private Intent step1Intent;

    @Before
    public void world() throws Exception {
        AppWorld.start();
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /** Opens step one from the login screen's link; enters the account and asks for a code. */
    private RegResetPswActivity askCode(int link, String account) throws Exception {
        login = loginScreen();
        click(login, link);
        step1Intent = started(RegResetPswActivity.class);
        RegResetPswActivity step1 = open(step1Intent);
        type(step1, R.id.et_account, account);
        click(step1, R.id.btn_get_verifycode);
        return step1;
    }

    /** Enters the mailed code, then the password twice; returns to the login screen with the results. */
    private void setPassword(RegResetPswActivity step1, String account, String password) throws Exception {
        // The code is typed only after the code-sent toast, by which point the mailed code exists.
        waitToast(R.string.verification_code_sent);
        type(step1, R.id.et_verifycode, AppWorld.mailedCode(account));
        click(step1, R.id.btn_next);
        Intent step2Intent = Screens.waitStarted(VerificationCodeActivity.class);
        // The second step receives the account from the first step as an intent extra.
        assertEquals(account, step2Intent.getStringExtra("account"));
        VerificationCodeActivity step2 = open(step2Intent);
        type(step2, R.id.et_register_psw, password);
        type(step2, R.id.et_register_psw_re, password);
        click(step2, R.id.btn_veri_comfirm);
        // Results go back in the order the screens close: second step to first step, then first
        // step to the login screen.
        AppWorld.waitFor("password set", step2::isFinishing);
        returnResult(step2, step1, step2Intent);
        returnResult(step1, login, step1Intent);
    }

    @Test
    public void registerWithAVerifyCodeThenLogInWithTheNewAccount() throws Exception {
        String account = "new.user@example.com";
        RegResetPswActivity step1 = askCode(R.id.btn_login_register, account);
        // The register link starts the first step with tag 2.
        assertEquals(2, step1.getIntent().getIntExtra("tag", 0));
        setPassword(step1, account, "fresh12");
        // the login screen logs the new account in
        V2MainActivity main = open(Screens.waitStarted(V2MainActivity.class));
        assertEquals(account, AppWorld.sdk().xmGetCurAccount().getmUsername());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewPasswordAndNotTheOld() throws Exception {
        String account = AppWorld.register("old123");
        // registered long ago: the SDK's 90 seconds between two codes for an account are over
        ((Map<?, ?>) ReflectionHelpers.getField(AppWorld.sdk().xmGetAccountManager(), "codeLimits")).remove(account);
        RegResetPswActivity step1 = askCode(R.id.btn_login_forget_psw, account);
        setPassword(step1, account, "new456");
        // Unlike register, the reset leaves no account logged in.
        assertNull(AppWorld.sdk().xmGetCurAccount());

        // The old password is now refused with the SDK's error, while the new one logs in.
        Screens.logInRefused(login, account, "old123", R.string.incorrect_password);
        Screens.logIn(login, account, "new456");
        assertEquals(account, AppWorld.sdk().xmGetCurAccount().getmUsername());
    }

    @Test
    public void theAccountIsCheckedBeforeACodeIsSent() throws Exception {
        String existing = AppWorld.register("secret1");
        // too short: the SDK is not asked
        RegResetPswActivity step1 = askCode(R.id.btn_login_register, "a@b.c");
        waitToast(R.string.username_length_short);
        // register needs a new account, forgot password an existing one
        type(step1, R.id.et_account, existing);
        click(step1, R.id.btn_get_verifycode);
        waitToast(R.string.this_account_has_been_registered);
        step1 = askCode(R.id.btn_login_forget_psw, "nobody@example.com");
        waitToast(R.string.the_account_is_not_exist);
        // None of the refusals mailed a code.
        assertNull(AppWorld.mailedCode("a@b.c"));
        assertNull(AppWorld.mailedCode("nobody@example.com"));
        // no code typed, then a wrong code: no next step
        type(step1, R.id.et_account, existing);
        click(step1, R.id.btn_next);
        waitToast(R.string.enter_verification_code);
        type(step1, R.id.et_verifycode, "999999");
        click(step1, R.id.btn_next);
        waitToast(R.string.incorrect_code);
        // Neither refusal starts the second step.
        assertNull(shadowOf(AppWorld.app()).getNextStartedActivity());
    }

    @Test
    public void differingPasswordsAreNotSent() throws Exception {
        // The second step is built directly with the extras the first step would pass, so no code
        // has to be requested.
        Intent intent = new Intent(AppWorld.app(), VerificationCodeActivity.class)
                .putExtra("tag", 2).putExtra("account", "x@example.com").putExtra("verifycode", "123456");
        VerificationCodeActivity step2 = open(intent);
        type(step2, R.id.et_register_psw, "fresh12");
        type(step2, R.id.et_register_psw_re, "fresh13");
        click(step2, R.id.btn_veri_comfirm);
        // The mismatch is reported on the screen, which stays open.
        waitToast(R.string.the_password_does_not_match);
        assertFalse(step2.isFinishing());
    }
}
