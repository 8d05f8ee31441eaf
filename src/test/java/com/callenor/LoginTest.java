/*
 * Robolectric tests of signing in for both software types (0 and 1): the login screen's greeting
 * and account details, the token each type stores, the messages for wrong passwords, and failures
 * while fetching the server date. Every test starts with no token and no date in UserSession. It
 * then signs in through AppHarness.login, or through the splash screen, and compares the session
 * with the date the server reports.
 */
package com.callenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenor.Activity.ActivityLoginNew;
import com.callenor.Activity.ActivityMain;
import com.callenor.Activity.ActivitySplash;

import app.util.UserSession;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        AppHarness.server();
        // Clearing the token and date keeps values from an earlier test from satisfying these
        // assertions.
        UserSession.getInstance().setToken(null);
        UserSession.getInstance().setTodayDate(null);
    }

    /** Today as the stand-in tells it (yyyy/mm/dd). */
    private static String serverToday() throws Exception {
        // The date is fetched straight from the server, bypassing the app, so it can serve as the
        // expected value.
        return new String(new URL(AppHarness.server().url() + "my/ServerTime").openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void firstFlavourShowsTheAccountAndSignsInWithAToken() throws Exception {
        AppHarness.saveAccount("4001", "0");
        ActivityLoginNew login = AppHarness.next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLoginNew.class);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The cutoffs are before 12 morning, before 16 afternoon, before 21 evening, and otherwise
        // night. For example, hour 14 expects the afternoon greeting and hour 21 expects night.
        int greeting = hour < 12 ? R.string.GoodMorning : hour < 16 ? R.string.GoodAfternoon : hour < 21 ? R.string.GoodEvening : R.string.GoodNight;
        assertEquals(login.getString(greeting), ((TextView) login.findViewById(R.id.LoginNewDetectTime)).getText().toString());
        assertEquals("دانشگاه نمونه", ((TextView) login.findViewById(R.id.LoginNewCustomerName)).getText().toString());
        assertEquals("نام 4001", ((TextView) login.findViewById(R.id.LoginNewFullName)).getText().toString());
        ImageView logo = login.findViewById(R.id.ImageCustomerLogo);
        // The logo loads asynchronously, and the test waits until it has been set as a bitmap.
        AppHarness.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);

        EditText password = login.findViewById(R.id.LoginNewPassword);
        // An empty password sets the field's error without signing in.
        login.findViewById(R.id.LoginNewBtnSignIn).performClick();
        assertEquals(login.getString(R.string.error_password_required), String.valueOf(password.getError()));
        password.setText("1234");
        login.findViewById(R.id.LoginNewBtnSignIn).performClick();
        AppHarness.waitFor(login::isFinishing);
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserSession session = UserSession.getInstance();
        assertEquals(serverToday(), session.getTodayDate());
        // The numeric date is the same yyyy/mm/dd string with its slashes removed, read as an int.
        assertEquals(Integer.parseInt(serverToday().replace("/", "")), (int) session.getTodayDateNumber());
        // Type 0 stores a 32-digit lowercase hex token.
        assertTrue(session.getToken().matches("[0-9a-f]{32}"));
    }

    @Test
    public void secondFlavourSignsInWithTheSessionCookie() throws Exception {
        Intent main = AppHarness.login("5001", "1", "2468");
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals(serverToday(), UserSession.getInstance().getTodayDate());
        // Type 1 stores a session cookie string as its token.
        assertTrue(UserSession.getInstance().getToken().matches("SessionId=[0-9a-f]{32};.*"));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStaysOnLogin() {
        // Each type shows its own wrong-password message, and neither stores a token.
        assertNull(AppHarness.login("4001", "0", "9999"));
        assertEquals("نام کاربری یا رمز عبور صحیح نیست", AppHarness.lastToast());
        // Resetting the toasts makes the next lastToast read come from the second attempt only.
        ShadowToast.reset();
        assertNull(AppHarness.login("5001", "1", "0000"));
        assertEquals("رمز عبور صحیح نیست", AppHarness.lastToast());
        assertNull(UserSession.getInstance().getToken());
    }

    @Test
    public void aFailedServerDateShowsAnErrorAndClosesTheDialog() {
        StandInServer server = AppHarness.server();
        // Status 0 drops the connection, which gives a different message from an error status.
        server.fail("my/servertime", 0);
        assertNull(AppHarness.login("5001", "1", "2468"));
        assertEquals("خطا در دریافت اطلاعات از سرور دوباره تلاش کنید", AppHarness.lastToast());
        // The loading dialog is closed on failure, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An error status on either date source gives the same message. For type 1 that source is
        // the server time; for type 0 it is the date tools endpoint.
        for (String[] failing : new String[][] {{"my/servertime", "5001", "1", "2468"}, {"api/v0/datetools", "4001", "0", "1234"}}) {
            ShadowToast.reset();
            AppHarness.server().fail(failing[0], 500);
            assertNull(AppHarness.login(failing[1], failing[2], failing[3]));
            assertEquals("خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", AppHarness.lastToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
