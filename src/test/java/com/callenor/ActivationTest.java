/*
 * Robolectric tests of the activation screen backed by StandInServer. Each test launches
 * ActivitySplash with no saved account, so it lands on ActivityRegisterNew, then fills the code
 * and phone fields and clicks submit. A known code and phone pair is followed through the restart,
 * from splash to login, and the Settings values it saved are checked. Missing, malformed or
 * unknown input must raise field errors or a toast and save nothing.
 */
package com.callenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.callenor.Activity.ActivityLoginNew;
import com.callenor.Activity.ActivityRegisterNew;
import com.callenor.Activity.ActivitySplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private ActivityRegisterNew screen;
    private EditText code, phone;

    @Before
    public void setUp() {
        AppHarness.server();
        // server() resets the server's state first; with no UserName saved, the splash must start
        // ActivityRegisterNew, which next() asserts before building it.
        screen = AppHarness.next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityRegisterNew.class);
        code = screen.findViewById(R.id.RegisterTxtCode);
        phone = screen.findViewById(R.id.RegisterNewTxtPhone);
    }

    private void submit(String c, String p) {
        code.setText(c);
        phone.setText(p);
        screen.findViewById(R.id.RegisterNewBtnSubmit).performClick();
    }

    /** Submits a registered pair and follows the restart through the launcher into login. */
    private ActivityLoginNew activate(String c, String p) {
        submit(c, p);
        // The reply arrives asynchronously, so the looper is pumped until the screen has started
        // something. next() then asserts that it is the splash, and that splash must start login
        // because an account is now saved.
        AppHarness.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return AppHarness.next(AppHarness.next(screen, ActivitySplash.class), ActivityLoginNew.class);
    }

    @Test
    public void registeredPairSavesAccountAndRestartsIntoLogin() {
        ActivityLoginNew login = activate("11111", "09120000001");
        SharedPreferences s = AppHarness.settings();
        assertEquals("4001", s.getString("UserName", null));
        assertEquals("علی رضایی", s.getString("FullName", null));
        // The saved CustomerServer must equal the test server's own URL, so the login and later
        // requests reach that same server.
        assertEquals(AppHarness.server().url(), s.getString("CustomerServer", null));
        assertEquals("100", s.getString("CustomerUC", null));
        assertEquals("0", s.getString("SoftwareType", null));
        assertEquals("اتوماسیون تغذیه دانشگاه نمونه", s.getString("CustomerName", null));
        assertEquals("علی رضایی", AppHarness.texts(login.findViewById(R.id.LoginNewFullName)).trim());
    }

    @Test
    public void secondFlavourSavesTheDefaultCentreName() {
        activate("55555", "09150000005");
        assertEquals("1", AppHarness.settings().getString("SoftwareType", null));
        assertEquals("اتوماسیون تغذیه نمونه", AppHarness.settings().getString("CustomerName", null));
        // No dialog is left showing once this activation has completed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rejectsMissingOrWrongFieldsAndUnknownPairs() {
        submit("", "");
        assertEquals(screen.getString(R.string.error_code_required), String.valueOf(code.getError()));
        assertEquals(screen.getString(R.string.error_phone_required), String.valueOf(phone.getError()));
        submit("", "09120000001");
        assertEquals(screen.getString(R.string.error_code_required), String.valueOf(code.getError()));
        assertNull(phone.getError());
        submit("11111", "");
        assertNull(code.getError());
        assertEquals(screen.getString(R.string.error_phone_required), String.valueOf(phone.getError()));
        // A number one digit short and one with a wrong leading digit are both rejected as
        // malformed without a request, which the null toast below confirms.
        for (String wrong : new String[]{"0912000000", "19120000001"}) {
            submit("11111", wrong);
            assertEquals(screen.getString(R.string.error_phone_correct), String.valueOf(phone.getError()));
        }
        assertNull(AppHarness.lastToast());

        submit("99999", "09120000009");
        AppHarness.waitFor(() -> AppHarness.lastToast() != null);
        assertEquals("کد فعال سازی یا شماره همراه معتبر نیست", AppHarness.lastToast());
        assertNull(AppHarness.settings().getString("UserName", null));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
