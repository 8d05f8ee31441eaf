/*
 * Robolectric tests of the screens reached from the main screen's navigation drawer; each test
 * signs in through MainScreenTest.main and opens an item with MainScreenTest.open. The helpers
 * drive widgets as a user would: pick walks the date dialog's view tree for its NumberPickers,
 * change fills the password dialog and presses OK, and reply and error read back the resulting
 * toast or field error. The last test holds the StandInServer's monitor while the activity is
 * recreated, to check that requests started before a rotation still complete.
 */
package com.callenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callenor.Activity.ActivityMain;
import com.callenor.Activity.ActivityNotification;
import com.google.android.material.navigation.NavigationView;

import app.state.BundleSavedState;
import app.util.UserSession;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** Notifications, the report's date pickers, the profile and its password dialog, about, BundleSavedState. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test gets a reset server; the field lets tests read back stored passwords and hit
        // counts.
        server = AppHarness.server();
    }

    private static void assertNotifications(RecyclerView list) {
        // The list fills asynchronously, so the test waits for an adapter and at least one bound
        // row before counting the server's two notifications.
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("تغییر ساعت سرو ناهار", MainScreenTest.text(list.getChildAt(0), R.id.RecyclerNotification_Title));
    }

    @Test
    public void notificationsInDrawerAndOwnScreen() {
        ActivityMain main = MainScreenTest.main("4002", "0", "5678").get();
        MainScreenTest.open(main, R.id.nav_Notification);
        assertNotifications(main.findViewById(R.id.Notification_List));
        Intent intent = new Intent(main, ActivityNotification.class);
        assertNotifications(Robolectric.buildActivity(ActivityNotification.class, intent).setup().get().findViewById(R.id.Notification_List));
    }

    private static void wheels(View view, List<NumberPicker> out) {
        // The walk is depth-first, so pickers are collected in layout order, and pick relies on
        // the first three being year, month and day.
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), out);
    }

    /** Taps the date field, turns the picker's year, month and day wheels and presses OK; returns the field's text. */
    private static String pick(TextView field, int... date) {
        field.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        // Exactly three wheels are set, so the date argument must hold at least three values or
        // the call throws.
        for (int i = 0; i < 3; i++) wheels.get(i).setValue(date[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog has closed, so the field is read only after the OK handler has
        // written the date.
        AppHarness.waitFor(() -> !dialog.isShowing());
        return field.getText().toString();
    }

    @Test
    public void reservationReportPickersWriteTheChosenDate() {
        ActivityMain main = MainScreenTest.main("4002", "0", "5678").get();
        MainScreenTest.open(main, R.id.nav_Report);
        TextView from = main.findViewById(R.id.TxtReservationReport_FromDate), to = main.findViewById(R.id.TxtReservationReport_ToDate);
        String today = UserSession.getInstance().getTodayDate();
        // The From field defaults to the first day of today's month: the first eight characters of
        // today plus 01, so 1402/05/17 gives 1402/05/01.
        assertEquals(today.substring(0, 8) + "01", from.getText().toString());
        assertEquals(today, to.getText().toString());
        // The picked date is written without zero padding, 5 rather than 05, unlike today's date.
        assertEquals("1402/5/17", pick(from, 1402, 5, 17)); // no saved theme: the dark picker
        AppHarness.settings().edit().putBoolean("Theme", false).commit();
        assertEquals("1403/12/29", pick(to, 1403, 12, 29)); // the light picker
    }

    private static boolean shows(ActivityMain main, String asset) throws IOException {
        ImageView logo = main.findViewById(R.id.Fragment_ImgLogo);
        // Compares pixels against the decoded asset with sameAs, which is why this test runs in
        // native graphics mode.
        return ((BitmapDrawable) logo.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(main.getAssets().open(asset)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutLogoByThemeVersionAndContactIntents() throws IOException {
        ActivityMain main = MainScreenTest.main("4002", "0", "5678").get();
        MainScreenTest.open(main, R.id.nav_AboutUs);
        assertTrue(shows(main, "logo/logo_f1.png")); // no saved theme reads as dark
        assertEquals("نسخه 1.9", MainScreenTest.text(main.getWindow().getDecorView(), R.id.Fragment_TxtVersion));
        main.findViewById(R.id.Fragment_BtnEmail).performClick();
        // The started intent wraps the email intent in EXTRA_INTENT, as a chooser does.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " info@vendor.example", email.getAction() + " " + email.getData().getSchemeSpecificPart());
        main.findViewById(R.id.Fragment_BtnWeb).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.vendor.example", web.getAction() + " " + web.getData());
        AppHarness.settings().edit().putBoolean("Theme", false).commit();
        // Reopening the item after the theme is saved as light must show the other logo, so the
        // preference is read each time the page is shown.
        MainScreenTest.open(main, R.id.nav_AboutUs);
        assertTrue(shows(main, "logo/logo_f2.png"));
    }

    @Test
    public void bundleSavedStateParcelsAndRestoresItsBundles() {
        // With EMPTY_STATE as the superstate, the round trip checks only the named bundles held in
        // states.
        BundleSavedState state = new BundleSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle(), second = new Bundle();
        first.putString("text", "one");
        second.putInt("count", 2);
        state.states.put("first", first);
        state.states.put("second", second);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel is rewound before reading; otherwise createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        BundleSavedState copy = BundleSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.states.size());
        assertEquals("one", copy.states.get("first").getString("text"));
        assertEquals(2, copy.states.get("second").getInt("count"));
    }

    private static ActivityMain profile(String user, String flavour, String password) {
        ActivityMain main = MainScreenTest.main(user, flavour, password).get();
        // Waits for the main screen to reload the full name that server() cleared, so the profile
        // opens with the user's details present.
        AppHarness.waitFor(() -> UserSession.getInstance().getFullName() != null);
        MainScreenTest.open(main, R.id.nav_UserProfile);
        return main;
    }

    /** Opens the dialog with the given button, types the three fields and presses OK; returns the dialog. */
    private static Dialog change(ActivityMain main, int button, String old, String neu, String repeat) {
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ChangePass_TxtOld)).setText(old);
        ((TextView) dialog.findViewById(R.id.ChangePass_TxtNew)).setText(neu);
        ((TextView) dialog.findViewById(R.id.ChangePass_TxtRepeatNew)).setText(repeat);
        dialog.findViewById(R.id.btn_ok_dialog).performClick();
        return dialog;
    }

    /** A valid dialog sent: the toast of the server's reply. */
    private static String reply(ActivityMain main, int button, String old, String neu) {
        ShadowToast.reset();
        change(main, button, old, neu, neu);
        AppHarness.waitFor(() -> AppHarness.lastToast() != null);
        return AppHarness.lastToast();
    }

    @Test
    public void flavour0DetailsAndBothPasswordRequests() {
        ActivityMain main = profile("4002", "0", "5678");
        // texts() lists visible text line by line, so this fixes both the order and the set of
        // profile rows shown for flavour 0.
        assertEquals("مریم احمدی\nشماره کارت : 610002\nتاریخ انقضا : 1406/06/31\nتغییر رمز عبور\nتغییر رمز فیش فراموشی\n",
                AppHarness.texts(main.findViewById(R.id.content_frame)));
        assertEquals("رمز عبور با موفقیت تغییر کرد", reply(main, R.id.Profile_BtnChangePass, "5678", "9999"));
        // The stored password proves that the request reached the server, not just that a toast
        // appeared.
        assertEquals("9999", server.password("4002"));
        assertEquals("رمز فیش فراموشی با موفقیت تغییر کرد", reply(main, R.id.Profile_BtnChangePassFish, "8765", "1111"));
        assertEquals("1111", server.fishPassword("4002"));
    }

    @Test
    public void flavour1DetailsAndPasswordRequest() {
        ActivityMain main = profile("5001", "1", "2468");
        assertEquals("سارا محمدی\nتغییر رمز عبور\n", AppHarness.texts(main.findViewById(R.id.content_frame))); // card, expiry, fish hidden
        assertEquals("رمز عبور با موفقیت تغییر کرد", reply(main, R.id.Profile_BtnChangePass, "2468", "1357"));
        assertEquals("1357", server.password("5001"));
    }

    /** The error the dialog marks on the field after OK with the typed old, new and repeated password. */
    private static String error(ActivityMain main, int field, String... typed) {
        Dialog dialog = change(main, R.id.Profile_BtnChangePass, typed[0], typed[1], typed[2]);
        // A failed check keeps the dialog open and marks a field instead of sending anything.
        assertTrue(dialog.isShowing());
        return String.valueOf(((TextView) dialog.findViewById(field)).getError());
    }

    @Test
    public void dialogChecksAndWrongOldPassword() {
        ActivityMain main = profile("4002", "0", "5678");
        assertEquals(main.getString(R.string.error_password_Old), error(main, R.id.ChangePass_TxtOld, "", "1", "1"));
        assertEquals(main.getString(R.string.error_password_New), error(main, R.id.ChangePass_TxtNew, "5678", "", "1"));
        assertEquals(main.getString(R.string.error_password_RepeatNew), error(main, R.id.ChangePass_TxtRepeatNew, "5678", "1", ""));
        // With all three fields filled, a new password that differs from its repeat is reported on
        // the repeat field.
        assertEquals(main.getString(R.string.error_password_NotSame), error(main, R.id.ChangePass_TxtRepeatNew, "5678", "1", "2"));
        // A wrong old password passes the local checks, but the server refuses it and the stored
        // password stays unchanged.
        assertEquals("خطا در تغییر رمز لطفا دوباره تلاش کنید", reply(main, R.id.Profile_BtnChangePass, "0000", "1"));
        assertEquals("5678", server.password("4002"));
    }

    @Test
    public void turningThePhoneBeforeAReplyIsSafe() {
        ActivityController<ActivityMain> controller = MainScreenTest.main("4002", "0", "5678");
        synchronized (server) { // the stand-in answers nothing until the screen is rebuilt
            ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Notification, 0);
            // One second of looper time lets the drawer action send its request while the server
            // is blocked, so recreate happens with a reply still pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            controller.recreate();
        }
        assertNotifications(controller.get().findViewById(R.id.Notification_List));
        // The two hits are the request sent before recreation and the one sent by the rebuilt
        // screen.
        assertEquals(2, server.hits("api/v0/activenotification"));

        MainScreenTest.open(controller.get(), R.id.nav_UserProfile);
        synchronized (server) {
            // The password request is sent while the server is blocked, and the activity is
            // recreated before its reply arrives.
            change(controller.get(), R.id.Profile_BtnChangePass, "5678", "9999", "9999");
            controller.recreate();
        }
        MainScreenTest.open(controller.get(), R.id.nav_Notification); // answered after the password's request
        // The stored password proves that the request sent before recreation still completed.
        assertEquals("9999", server.password("4002"));
    }
}
