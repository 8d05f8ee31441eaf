/*
 * Robolectric tests of the main screen: the drawer header, the credit, the drawer items and the
 * back path, the theme switch, the survey badge, the forced survey that replaces the screen, and
 * the dashboard of today's meals. The static helpers are shared with other test classes. main
 * signs in, starts the screen, and waits until both the dashboard and the header replies are
 * handled, and shown waits for any later screen's reply. Failure tests make one endpoint fail and
 * then count its hits, which proves nothing was retried.
 */
package com.callenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callenor.Activity.ActivityCharge;
import com.callenor.Activity.ActivityFreeSale;
import com.callenor.Activity.ActivityInstantSale;
import com.callenor.Activity.ActivityMain;
import com.callenor.Activity.ActivityReservation;
import com.callenor.Activity.ActivitySurveyAnswer;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.adapter.TodayFoodAdapter;
import app.model.ReservationRecord;
import app.ui.MainFragment;
import app.util.UserSession;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The main shell (header, credit, drawer, theme, survey badge, forced survey, back) and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        AppHarness.server();
    }

    /** Signs in and starts the main screen; returns once its dashboard's reply has been handled. */
    static ActivityController<ActivityMain> main(String user, String flavour, String password) {
        // AppHarness.login returns the intent that login started. The screen is built from that
        // intent so it carries the signed-in session.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, AppHarness.login(user, flavour, password)).setup();
        shown(controller.get());
        AppHarness.waitFor(() -> UserSession.getInstance().getFullName() != null); // the header's reply too, so it lands in no later test
        return controller;
    }

    /** Waits until the shown screen's reply has been handled: no dashboard progress bar or loading dialog left. */
    static void shown(ActivityMain main) {
        // A screen without the dashboard has no progress bar, and a missing view counts as done.
        // Only the latest dialog is checked.
        AppHarness.waitFor(() -> {
            View progress = main.findViewById(R.id.Main_ProgressBar);
            Dialog loading = ShadowDialog.getLatestDialog();
            return (progress == null || progress.getVisibility() == View.GONE) && (loading == null || !loading.isShowing());
        });
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a drawer item and waits for its screen to load. */
    static void open(ActivityMain main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shown(main);
    }

    /**
     * The credit text and the theme switch live in menu items' action views, not in the activity
     * layout.
     */
    private static View drawerItem(ActivityMain main, int item) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item).getActionView();
    }

    /** Waits for the header, the credit and today's list; returns "name|centre|credit|rows". */
    private static String loaded(ActivityMain main) {
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        RecyclerView list = main.findViewById(R.id.MainRecyclerFoodList_Today);
        // The header, the credit and the list each arrive in their own reply, so the helper waits
        // for all three before reading them.
        AppHarness.waitFor(() -> list.getAdapter() != null && text(header, R.id.NavTxtNameFamily).length() > 0
                && text(drawerItem(main, R.id.nav_Credit), R.id.MenuTxtCredit).length() > 0);
        return text(header, R.id.NavTxtNameFamily) + "|" + text(header, R.id.NavTxtCustomer) + "|"
                + text(drawerItem(main, R.id.nav_Credit), R.id.MenuTxtCredit) + "|" + list.getAdapter().getItemCount();
    }

    private static String startedBy(ActivityMain main, int button) {
        main.findViewById(button).performClick();
        // Returns null when the button starts nothing, for example when it only shows a toast.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void flavour0ShellAndDashboard() {
        ActivityMain main = main("4002", "0", "5678").get();
        assertEquals("مریم احمدی|دانشگاه نمونه|300,000 ریال |1", loaded(main));
        AppHarness.waitFor(() -> main.findViewById(R.id.cart_badge).getVisibility() == View.VISIBLE);
        // The badge shows how many optional surveys the account has.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.cart_badge)); // two optional surveys
        assertFalse(main.isFinishing()); // no forced survey for this account
        // Each dashboard button starts its own screen.
        assertEquals(ActivityReservation.class.getName(), startedBy(main, R.id.MainBtnReservation));
        assertEquals(ActivityInstantSale.class.getName(), startedBy(main, R.id.MainBtnInstantSale));
        assertEquals(ActivityCharge.class.getName(), startedBy(main, R.id.MainBtnChargeCard));
        assertEquals(ActivityFreeSale.class.getName(), startedBy(main, R.id.MainBtnFreeSale));
    }

    @Test
    public void flavour1ShellAndDashboard() {
        ActivityMain main = main("5001", "1", "2468").get();
        // The expected count of today's rows depends on the weekday: 1 on Friday, otherwise 2.
        int today = LocalDate.now().getDayOfWeek() == DayOfWeek.FRIDAY ? 1 : 2; // the data's Fridays have no dinner
        assertEquals("سارا محمدی|دانشگاه علوم نمونه|400,000 ریال |" + today, loaded(main));
        assertNull(main.findViewById(R.id.cart_badge)); // no survey action in this flavour
        // Type 1 hides the instant and free sale buttons.
        assertEquals(View.GONE, main.findViewById(R.id.MainBtnInstantSale).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.MainBtnFreeSale).getVisibility());
        // Charging is not available for this type; the button shows a toast and starts nothing.
        assertNull(startedBy(main, R.id.MainBtnChargeCard));
        assertEquals("امکان افزایش اعتبار وجود ندارد", AppHarness.lastToast());
        assertEquals(ActivityReservation.class.getName(), startedBy(main, R.id.MainBtnReservation));
    }

    @Test
    public void dashboardEmptyViewWithNothingToday() {
        // Account 4004 has no meals today.
        ActivityMain main = main("4004", "0", "3690").get();
        AppHarness.waitFor(() -> main.findViewById(R.id.Main_ProgressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.MainTxtEmptyList).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.MainRecyclerFoodList_Today).getVisibility());
        TextView credit = drawerItem(main, R.id.nav_Credit).findViewById(R.id.MenuTxtCredit);
        AppHarness.waitFor(() -> credit.length() > 0);
        assertEquals("123,456,789 ریال ", credit.getText().toString()); // past a float's exact range
    }

    @Test
    public void forcedSurveyReplacesMainScreen() {
        ActivityMain main = main("4001", "0", "1234").get();
        // A forced survey closes the main screen and starts the survey screen in its place.
        AppHarness.waitFor(main::isFinishing);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySurveyAnswer.class.getName(), intent.getComponent().getClassName());
        ActivitySurveyAnswer form = Robolectric.buildActivity(ActivitySurveyAnswer.class, intent).setup().get();
        // The survey form loads its title in a reply, so the test polls for it.
        AppHarness.waitFor(() -> text(form.getWindow().getDecorView(), R.id.SurveyForcedTitle).equals("نظرسنجی اجباری پایان ترم"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackGoesHomeThenAsksToExit() {
        ActivityMain main = main("4002", "0", "5678").get();
        int[] items = {R.id.nav_Report, R.id.nav_Transaction, R.id.nav_Notification, R.id.nav_UserProfile, R.id.nav_AboutUs, R.id.nav_Main};
        String[] titles = {"گزارش رزرو غذا", "پیگیری تراکنش ها", "اطلاعیه ها", "پروفایل", "درباره نرم افزار", "پیشخوان"};
        // The titles follow the order of the items, and the last item leads back to the dashboard.
        for (int i = 0; i < items.length; i++) {
            open(main, items[i]);
            assertEquals(titles[i], main.toolbarTitle.getText().toString()); // each screen sets its own title
        }
        open(main, R.id.nav_AboutUs);
        // Back from any other screen returns to the dashboard, not out of the app.
        main.onBackPressed();
        shown(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        // A second back, on the dashboard, asks before exiting, and accepting the dialog finishes
        // the activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.texts(exit.getWindow().getDecorView()).contains("آیا می خواهید از نرم افزار خارج شوید؟"));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(main::isFinishing);
    }

    private static boolean isLight(ActivityMain main) {
        TypedValue value = new TypedValue();
        // isLightTheme resolves to a non-zero value only in a light theme.
        main.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /** Flips the drawer's theme switch and waits for the recreated screen's dashboard. */
    private static void toggleTheme(ActivityController<ActivityMain> controller, boolean dark) {
        ActivityMain main = controller.get();
        // The switch must show the opposite state before the flip, which also checks that the
        // recreated screen restored it.
        assertEquals(!dark, ((SwitchCompat) drawerItem(main, R.id.nav_switch).findViewById(R.id.SwitchDayNight)).isChecked());
        ((SwitchCompat) drawerItem(main, R.id.nav_switch).findViewById(R.id.SwitchDayNight)).setChecked(dark);
        AppHarness.waitFor(() -> controller.get() != main); // recreate() is posted
        shown(controller.get());
        // The default is the opposite of the expected value, so a missing "Theme" key fails the
        // check.
        assertEquals(dark, AppHarness.settings().getBoolean("Theme", !dark));
    }

    @Test
    public void themeSwitchSavesThemeAndRecreates() {
        ActivityController<ActivityMain> controller = main("4002", "0", "5678");
        ActivityMain light = controller.get();
        assertTrue(isLight(light));
        toggleTheme(controller, true);
        assertNotSame(light, controller.get());
        assertFalse(isLight(controller.get()));
        toggleTheme(controller, false);
        assertTrue(isLight(controller.get()));
    }

    @Test
    public void aFailedCreditOrHeaderLoadShowsAnErrorInsteadOfRetrying() {
        StandInServer server = AppHarness.server();
        // Status 0 makes the credit request drop its connection.
        server.fail("api/v0/credit", 0);
        main("4002", "0", "5678");
        AppHarness.waitFor(() -> "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید".equals(AppHarness.lastToast()));
        // Exactly one hit shows the failure was reported without a retry.
        assertEquals(1, server.hits("api/v0/credit"));
        // Type 1 reads its header from this endpoint, so this failure covers the header path.
        AppHarness.server().fail("api/apistudentutils/get", 0);
        ShadowToast.reset();
        shown(Robolectric.buildActivity(ActivityMain.class, AppHarness.login("5001", "1", "2468")).setup().get()); // its header fails too
        AppHarness.waitFor(() -> "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید".equals(AppHarness.lastToast()));
    }

    @Test
    public void aReusedTodayCardShowsOnlyItsOwnRibbon() {
        // The software type is set before binding, since the session is not signed in here.
        UserSession.getInstance().setSoftwareType("0");
        // Gson accepts unquoted keys and single-quoted values here. Record 0 has State 1 and
        // record 1 has State 0.
        List<ReservationRecord> meals = new Gson().fromJson("[{Price:'1000',State:1},{Price:'1000',State:0}]",
                new TypeToken<List<ReservationRecord>>() {}.getType());
        TodayFoodAdapter adapter = new TodayFoodAdapter(meals, RuntimeEnvironment.getApplication());
        // A plain FrameLayout is enough as the parent when the holder is created by hand.
        TodayFoodAdapter.TodayFoodViewHolder card = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        // The same card is bound to record 0 and then to record 1, so nothing shown for the first
        // record may remain.
        assertEquals(View.GONE, card.eatenRibbon.getVisibility());
    }

    @Test
    public void dashboardLoadFailuresStopTheSpinnerWithoutRetrying() {
        // Each run names an account and the endpoint its dashboard loads from, one run per
        // software type.
        String[][] runs = {{"4002", "0", "5678", "api/v0/reservation"}, {"5001", "1", "2468", "api/apifoodstudentreservation/getprogramstudent"}};
        for (String[] run : runs) {
            StandInServer server = AppHarness.server();
            server.fail(run[3], 0); // the connection drops
            ShadowToast.reset();
            main(run[0], run[1], run[2]);
            AppHarness.waitFor(() -> "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید".equals(AppHarness.lastToast()));
            // One hit shows the spinner was stopped without a retry.
            assertEquals(1, server.hits(run[3]));
        }
        // With status 500 instead of a dropped connection, the dashboard shows its empty view.
        AppHarness.server().fail("api/v0/reservation", 500); // an error status shows the empty view
        ActivityMain main = main("4002", "0", "5678").get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.MainTxtEmptyList).getVisibility());
    }

    @Test
    public void leavingTheDashboardBeforeItsReplyIsSafe() {
        StandInServer server = AppHarness.server();
        Intent intent = AppHarness.login("4002", "0", "5678");
        ActivityMain main;
        // Holding the server's monitor keeps the dashboard's request unanswered while the screen
        // switches away.
        synchronized (server) { // the stand-in answers nothing until the dashboard is gone
            main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
            MainFragment dashboard = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_AboutUs, 0);
            // Idling for a second lets the transition finish, so the dashboard's view is destroyed
            // before its reply can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fade-out ends
            assertNull(dashboard.getView());
        }
        // Once the monitor is released the delayed reply arrives, and opening another screen must
        // still work.
        open(main, R.id.nav_Notification); // answered after the dashboard's request
        // The dashboard asked only once, so leaving it caused no second request.
        assertEquals(1, server.hits("api/v0/reservation"));
    }
}
