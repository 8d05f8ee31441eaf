/*
 * Robolectric tests of ActivityReservation for the two login flavours, "0" (account 4001) and "1"
 * (account 5001). Each test logs in through AppHarness against the StandInServer, builds the
 * activity and steers it through its bottom navigation, day tabs, expandable meal lists and
 * chooser dialogs. The static helpers form a chain that tests call in order: open builds the
 * screen, page waits for a day's list, week moves a week, and expand opens a meal before row, tap
 * or tapReloading act on its rows. Results are checked three ways: the toast a click brings, the
 * texts and holder classes of the rows, and the credit and reservation counts the server keeps.
 * The shared state is the server from setUp and the UserSession instance, whose today date
 * checkWeeks reads.
 */
package com.callenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callenor.Activity.ActivityReservation;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.material.tabs.TabLayout;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import app.adapter.TabsAdapter;
import app.food.holder.FoodStateHolder;
import app.food.holder.FoodStateViewHolder;
import app.model.FoodItem;
import app.model.ReservedFood;
import app.model.StudentReservation;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The weekly reservation screen in both flavours, driven through its tabs, rows and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough that every row of an open meal is laid out
public class ReservationTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHarness.server();
        UserSession.getInstance().setTodayDateNumber(null); // each login must set today for the rows
    }

    // ---- helpers shared with InstantSaleTest ----

    static <T extends Activity> T open(Class<T> type, String user, String flavour, String password) {
        // The login has to come first: the activity is built after it, and setup() takes it
        // through create, start and resume, so the screen starts with that account's session in
        // place.
        AppHarness.login(user, flavour, password);
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The list of the given tab; waits until its rows are laid out. */
    static RecyclerView page(Activity a, int pagerId, int tab) {
        ViewPager pager = a.findViewById(pagerId);
        // Two waits in turn: first until the pager holds a fragment for this tab and that fragment
        // has a view, then until every adapter row is a laid-out child, which the h2000dp
        // qualifier makes possible by giving the list enough height. Tab numbers run 0 to 6.
        AppHarness.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > tab
                && ((TabsAdapter) pager.getAdapter()).getItem(tab).getView() != null);
        RecyclerView list = (RecyclerView) ((TabsAdapter) pager.getAdapter()).getItem(tab).getView();
        AppHarness.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** Opens the meal of this name unless it is open already (a day with one meal opens it itself). */
    static void expand(RecyclerView list, String meal) {
        // Header positions are scanned from 0 until one reads exactly the meal title plus a
        // newline; the equality test keeps child rows whose texts merely contain the name from
        // matching.
        int header = 0;
        while (!AppHarness.texts(row(list, header)).equals(meal + "\n")) header++;
        // A header click toggles its group, so clicking a meal that is already open would close
        // it; hence the check first.
        if (!((MultiTypeExpandableRecyclerViewAdapter<?, ?>) list.getAdapter()).isGroupExpanded(header)) row(list, header).performClick();
        // Effectively final copy of header for the lambda below.
        int at = header;
        // Waits until the inserted children are bound, the first of them right below the header.
        AppHarness.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount() && row(list, at + 1) != null);
    }

    static View row(RecyclerView list, int position) {
        // Null when no holder is bound at that position, for example a row not yet laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Each row as "Holder: its texts", one a line. */
    static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Only attached children are listed, in screen order; assertions look for substrings such
        // as "ReserveFoodViewHolder: ...", so they depend on the holder class names as well as the
        // texts.
        for (int i = 0; i < list.getChildCount(); i++)
            out.append(list.getChildViewHolder(list.getChildAt(i)).getClass().getSimpleName()).append(": ")
                    .append(AppHarness.texts(list.getChildAt(i)).replace('\n', ' ')).append('\n');
        return out.toString();
    }

    /** Clicks and returns the toast it brings. */
    static String tap(View view) {
        // Clearing the toast shadow first keeps an older toast from satisfying the wait, so the
        // text returned is the one this click brought.
        ShadowToast.reset();
        view.performClick();
        AppHarness.waitFor(() -> AppHarness.lastToast() != null);
        return AppHarness.lastToast();
    }

    /** Clicks, then waits until the screen has reloaded the day (new meal groups, laid out); returns the toast. */
    static String tapReloading(RecyclerView list, View view) {
        // The adapter's own group list is kept and its first group remembered; a reload is
        // recognised when that list holds a new first group object (identity, not equality), and
        // the wait then also lets pending updates and layout finish so row positions match the
        // reloaded day.
        List<?> groups = ((MultiTypeExpandableRecyclerViewAdapter<?, ?>) list.getAdapter()).getGroups();
        Object before = groups.get(0);
        String toast = tap(view);
        AppHarness.waitFor(() -> groups.get(0) != before && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        return toast;
    }

    /** Checks the given option of the open chooser dialog. */
    static void choose(int option) {
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group)).getChildAt(option).performClick();
    }

    private static List<String> tabs(Activity a) {
        TabLayout tabs = a.findViewById(R.id.Reservation_Tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static List<String> week(Activity a, int item) {
        // Clicks a bottom navigation item and waits until the tab titles differ from before, which
        // shows the new week has replaced the old one; returns the new titles.
        List<String> before = tabs(a);
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(item);
        AppHarness.waitFor(() -> !tabs(a).equals(before));
        return tabs(a);
    }

    private static String date(String tab) {
        // The last ten characters of a tab title hold its date; checkWeeks orders weeks by
        // comparing these strings, so it relies on them sorting as the dates do.
        return tab.substring(tab.length() - 10);
    }

    /** Seven day tabs, Friday first, today selected; next week shows the week after, last week the one before. */
    private static void checkWeeks(ActivityReservation a) {
        TabLayout tabs = a.findViewById(R.id.Reservation_Tabs);
        // With tab 0 Friday and tab 6 Saturday the tabs run backwards in time: next week's
        // Saturday (next.get(6)) must come after this week's Friday (current.get(0)), and last
        // week's Friday after going back must come before this week's Saturday. Going forward and
        // then back must give exactly the same titles.
        AppHarness.waitFor(() -> tabs.getTabCount() == 7);
        List<String> current = tabs(a);
        assertTrue(current.get(0).startsWith("جمعه") && current.get(6).startsWith("شنبه"));
        assertEquals(UserSession.getInstance().getTodayDate(), date(current.get(tabs.getSelectedTabPosition())));
        List<String> next = week(a, R.id.navigation_next_week);
        assertTrue(date(next.get(6)).compareTo(date(current.get(0))) > 0);
        assertEquals(current, week(a, R.id.navigation_last_week));
        List<String> last = week(a, R.id.navigation_last_week);
        assertTrue(date(last.get(0)).compareTo(date(current.get(6))) < 0);
        assertEquals(current, week(a, R.id.navigation_next_week));
    }

    // ---- flavour 0 ----

    @Test
    public void firstFlavourReservesFromAnEmptySlotThenCancels() {
        ActivityReservation a = open(ActivityReservation.class, "4001", "0", "1234");
        // Waits for the first week to load before switching, so week() compares against the loaded
        // titles rather than an empty tab bar.
        page(a, R.id.Reservation_Viewpager, 0);
        week(a, R.id.navigation_next_week); // every day of next week is open
        // Tab 6 is Saturday, the earliest day of the week.
        RecyclerView saturday = page(a, R.id.Reservation_Viewpager, 6);
        expand(saturday, "ناهار"); // lunch
        // Position 2 is the empty reservation slot under the lunch header; the same View is read
        // again after the choices.
        View slot = row(saturday, 2);
        slot.findViewById(R.id.RecyclerReserve_FoodName).performClick();
        // choose(1) checks the second radio button, first in the food chooser, then in the self
        // chooser.
        choose(1);
        slot.findViewById(R.id.RecyclerReserve_FoodSelf).performClick();
        choose(1);
        assertEquals("چلو خورش قورمه سبزی", AppHarness.texts(slot.findViewById(R.id.RecyclerReserve_FoodName)).trim());
        // Counted before reserving, so the cancel can be checked to bring the count back.
        int before = server.reservationCount("4001");
        assertEquals("غذا با قیمت یارانه ای با موفقیت رزرو شد", tap(slot.findViewById(R.id.RecyclerReserve_BtnAddCount)));
        AppHarness.waitFor(() -> rows(saturday).contains("ReserveFoodViewHolder"));
        assertTrue(rows(saturday), rows(saturday).contains("ReserveFoodViewHolder: چلو خورش قورمه سبزی سلف خوابگاه 50,000 ریال (یارانه ای)  1 "));
        // Credit starts at 500,000 rials: the subsidised 50,000 is taken on reserving (500,000 −
        // 50,000 = 450,000) and given back on cancelling.
        assertEquals(450000, server.credit("4001"));

        // The reservation appears as its own row right after the slot, at position 3.
        assertEquals("غذا با موفقیت حذف شد", tap(row(saturday, 3).findViewById(R.id.RecyclerFood_BtnRemoveCount)));
        AppHarness.waitFor(() -> !rows(saturday).contains("ReserveFoodViewHolder"));
        assertEquals(500000, server.credit("4001"));
        assertEquals(before, server.reservationCount("4001"));
    }

    @Test
    public void firstFlavourRowsFollowTheDateWeeksMoveAndQuotaIsRefused() {
        ActivityReservation a = open(ActivityReservation.class, "4001", "0", "1234");
        checkWeeks(a);
        TabLayout tabs = a.findViewById(R.id.Reservation_Tabs);
        // Today's list is the one on the selected tab.
        RecyclerView today = page(a, R.id.Reservation_Viewpager, tabs.getSelectedTabPosition());
        expand(today, "ناهار");
        String rows = rows(today); // today is read-only: the reservation with its state, the rest of the menu by name
        assertTrue(rows, rows.contains("FoodStateViewHolder") && rows.contains("رزرو شده") && rows.contains("FoodNameViewHolder"));
        assertFalse(rows, rows.contains("ReserveHolder") || rows.contains("ReserveFoodViewHolder"));

        week(a, R.id.navigation_next_week);
        RecyclerView saturday = page(a, R.id.Reservation_Viewpager, 6);
        expand(saturday, "ناهار");
        View slot = row(saturday, 2);
        // Next week's Saturday: the first subsidised reservation from the slot goes through; then
        // adding the same food again from its reserved row at position 3 is refused with a toast
        // that no more of this food can be reserved.
        assertEquals("غذا با قیمت یارانه ای با موفقیت رزرو شد", tap(slot.findViewById(R.id.RecyclerReserve_BtnAddCount)));
        AppHarness.waitFor(() -> rows(saturday).contains("ReserveFoodViewHolder"));
        assertEquals("امکان رزرو بیشتر این غذا وجود ندارد", tap(row(saturday, 3).findViewById(R.id.RecyclerFood_BtnAddCount)));
        // the subsidised quota of main dishes is used: the slot offers the full price, then refuses
        row(saturday, 2).findViewById(R.id.RecyclerReserve_FoodName).performClick();
        choose(1);
        // The slot now lists 150,000 rials for the food picked with choose(1).
        assertTrue(AppHarness.texts(row(saturday, 2)).contains("150,000 ریال \n"));
        assertEquals("غذا با موفقیت رزرو شد", tap(row(saturday, 2).findViewById(R.id.RecyclerReserve_BtnAddCount)));
        // Six rows with row 4 bound means the second reservation has been added to the open lunch.
        AppHarness.waitFor(() -> saturday.getAdapter().getItemCount() == 6 && row(saturday, 4) != null);
        // The count after two reservations; the refused third must leave it unchanged.
        int reserved = server.reservationCount("4001");
        assertEquals("سقف رزرو غذا در این وعده به اتمام رسیده است", tap(row(saturday, 2).findViewById(R.id.RecyclerReserve_BtnAddCount)));
        assertEquals(reserved, server.reservationCount("4001"));
    }

    // ---- flavour 1 ----

    @Test
    public void secondFlavourReservesWithSelfAndCountPickersThenCancels() {
        // Flavour 1 has no empty slot: food rows carry their own self chooser and add button, and
        // each change reloads the day, hence tapReloading.
        ActivityReservation a = open(ActivityReservation.class, "5001", "1", "2468");
        page(a, R.id.Reservation_Viewpager, 0);
        week(a, R.id.navigation_next_week);
        RecyclerView saturday = page(a, R.id.Reservation_Viewpager, 6);
        expand(saturday, "ناهار"); // lunch: two main dishes (one each) and a salad (up to two)
        // Self chooser of the first main dish, at position 2; option 1 picks the second self.
        row(saturday, 2).findViewById(R.id.RecyclerFood_FoodSelf).performClick();
        choose(1);
        assertEquals("غذا با موفقیت رزرو شد", tapReloading(saturday, row(saturday, 2).findViewById(R.id.RecyclerFood_BtnAddCount)));
        assertTrue(rows(saturday), rows(saturday).contains("چلو کباب کوبیده سلف خوابگاه 60,000 ریال  1 رزرو شده"));
        // Credit starts at 400,000: 400,000 − 60,000 = 340,000.
        assertEquals(340000, server.credit("5001"));

        // The salad at position 4 asks for a count: the NumberPicker is set to 2 and the dialog's
        // OK sends the order.
        row(saturday, 4).findViewById(R.id.RecyclerFood_BtnAddCount).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((NumberPicker) count.findViewById(R.id.SelectCount_NumberPicker)).setValue(2);
        assertEquals("غذا با موفقیت رزرو شد", tapReloading(saturday, count.findViewById(R.id.btn_ok_dialog)));
        assertTrue(rows(saturday), rows(saturday).contains("سالاد شیرازی سلف مرکزی 25,000 ریال  2 رزرو شده"));
        // Two salads at 25,000 each: 340,000 − 50,000 = 290,000.
        assertEquals(290000, server.credit("5001"));

        // Removing a row with a count of 2 asks for confirmation first, naming both reservations;
        // the single main dish at position 2 is removed below without a dialog.
        row(saturday, 4).findViewById(R.id.RecyclerFood_BtnRemoveCount).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.texts(confirm.findViewById(R.id.TxtRemoveReserve)).startsWith("هر 2 رزرو"));
        assertEquals("غذا با موفقیت حذف شد", tapReloading(saturday, confirm.findViewById(R.id.btn_ok_dialog)));
        assertEquals("غذا با موفقیت حذف شد", tapReloading(saturday, row(saturday, 2).findViewById(R.id.RecyclerFood_BtnRemoveCount)));
        assertFalse(rows(saturday), rows(saturday).contains("رزرو شده"));
        // Both refunds bring the credit back to its 400,000 start.
        assertEquals(400000, server.credit("5001"));
    }

    /** A reply that comes after the screen has gone, or a refused program request, closes the dialog without a crash. */
    @Test
    public void lateOrRefusedProgramRepliesDoNotCrash() {
        AppHarness.login("5001", "1", "2468");
        String program = "api/apifoodstudentreservation/getprogramstudent";
        // create() and then destroy() at once: the program request goes out, but its reply can
        // only arrive after the activity is gone.
        Robolectric.buildActivity(ActivityReservation.class).create().destroy();
        // Waits for exactly that one request, then lets the late reply be handled, which must not
        // crash the test.
        AppHarness.waitFor(() -> server.hits(program) == 1);
        AppHarness.settle();
        // The next program request is answered with 500; the new screen must still toast and close
        // its dialog.
        server.fail(program, 500);
        ShadowToast.reset();
        Robolectric.buildActivity(ActivityReservation.class).setup();
        AppHarness.waitFor(() -> AppHarness.lastToast() != null);
        // The latest dialog, shown while the request ran, must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void secondFlavourShowsPastRowsReadOnlyAndMovesByWeeks() {
        ActivityReservation a = open(ActivityReservation.class, "5001", "1", "2468");
        checkWeeks(a);
        TabLayout tabs = a.findViewById(R.id.Reservation_Tabs);
        // Tabs run backwards in date, so yesterday is one tab to the right: with today on tab 3,
        // yesterday is tab 4. When today is Saturday, tab 6, yesterday is Friday of last week, tab
        // 0.
        int yesterday = tabs.getSelectedTabPosition() + 1; // tabs run from Friday to Saturday
        if (yesterday == 7) {
            week(a, R.id.navigation_last_week);
            yesterday = 0;
        }
        RecyclerView list = page(a, R.id.Reservation_Viewpager, yesterday);
        expand(list, "ناهار"); // yesterday's lunch was reserved and eaten
        String rows = rows(list);
        // Past rows are read-only: state and name holders only, with no reservation holder.
        assertTrue(rows, rows.contains("FoodStateHolder") && rows.contains("مصرف شده") && rows.contains("FoodNameHolder"));
        assertFalse(rows, rows.contains("FoodReservationHolder"));
    }

    @Test
    public void secondFlavourCancelsWhatItJustReservedWhenTheReloadFails() {
        ActivityReservation a = open(ActivityReservation.class, "5001", "1", "2468");
        page(a, R.id.Reservation_Viewpager, 0);
        week(a, R.id.navigation_next_week);
        RecyclerView saturday = page(a, R.id.Reservation_Viewpager, 6);
        expand(saturday, "ناهار");
        // With the reload failing, tapReloading cannot be used, since tap waits only for the
        // toast. The same row View, bound before the failure, takes both clicks, and the credit
        // must end at its 400,000 start.
        server.fail("api/apifoodstudentreservation/getprogramstudent", 500);
        View row = row(saturday, 2);
        assertEquals("غذا با موفقیت رزرو شد", tap(row.findViewById(R.id.RecyclerFood_BtnAddCount)));
        assertEquals("غذا با موفقیت حذف شد", tap(row.findViewById(R.id.RecyclerFood_BtnRemoveCount)));
        assertEquals(400000, server.credit("5001"));
    }

    /** A past row bound to an eaten food and then reused for a reserved one shows the reserved ribbon alone. */
    @Test
    public void reusedPastRowsShowOnlyTheirOwnRibbon() {
        // The holders are built directly on past-row layouts inflated with no parent, outside any
        // list.
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        FoodStateViewHolder first = new FoodStateViewHolder(inflater.inflate(R.layout.recycler_food_past, null));
        // Each holder is bound twice, as a recycled row is, so any ribbon the first bind shows
        // must be hidden again by the last one; only the eaten ribbon's visibility is checked.
        for (int state : new int[]{1, 2})
            first.bind(gson.fromJson("{FoodName:'a',Count:1,PriceType:1,Price:'1000',ReserveState:" + state + "}", ReservedFood.class), null);
        assertEquals(View.GONE, first.eatenRibbon.getVisibility());
        FoodStateHolder second = new FoodStateHolder(inflater.inflate(R.layout.recycler_food_past, null));
        FoodItem food = gson.fromJson("{IdFood:1,FoodName:'a',Selfs:[]}", FoodItem.class);
        for (int state : new int[]{1, 0})
            second.bindItem(food, null, gson.fromJson("[{IdFood:1,Count:1,Price:'1000',LastState:" + state + "}]",
                    new TypeToken<List<StudentReservation>>() {}.getType()));
        assertEquals(View.GONE, second.itemView.findViewById(R.id.Ribbon_FoodState_Eaten).getVisibility());
    }

    // ---- a day's view rebuilt while its fragment stays ----

    /** Each meal of the list with its number of rows. */
    static String meals(RecyclerView list) {
        // Counts come from each group's items whether the group is open or not, so the string
        // describes the data rather than the laid-out rows; for example, groups titled A with 3
        // items and B with 2 give "A:3 B:2 ".
        StringBuilder out = new StringBuilder();
        for (ExpandableGroup<?> meal : ((MultiTypeExpandableRecyclerViewAdapter<?, ?>) list.getAdapter()).getGroups())
            out.append(meal.getTitle()).append(':').append(meal.getItemCount()).append(' ');
        return out.toString();
    }

    /** Detaches and attaches the tab's fragment, which destroys and rebuilds its view alone; returns the new list. */
    static RecyclerView rebuilt(Activity a, int pagerId, int tab) {
        // The fragment itself stays in the TabsAdapter; commitNow runs each transaction at once,
        // so the view is gone and rebuilt before page() looks for it again.
        Fragment day = ((TabsAdapter) ((ViewPager) a.findViewById(pagerId)).getAdapter()).getItem(tab);
        day.requireFragmentManager().beginTransaction().detach(day).commitNow();
        day.requireFragmentManager().beginTransaction().attach(day).commitNow();
        return page(a, pagerId, tab);
    }

    @Test
    public void rebuiltDayViewShowsEachMealAndRowOnce() {
        // Both flavours run in one test, each after its own AppHarness.server() call and login.
        for (String[] account : new String[][]{{"4001", "0", "1234"}, {"5001", "1", "2468"}}) {
            AppHarness.server();
            ActivityReservation a = open(ActivityReservation.class, account[0], account[1], account[2]);
            page(a, R.id.Reservation_Viewpager, 0);
            week(a, R.id.navigation_next_week); // flavour 0: each meal starts with an empty slot
            String meals = meals(page(a, R.id.Reservation_Viewpager, 6));
            // The rebuilt view must list the same meals with the same counts; a rebuild that added
            // its groups again would show each title twice.
            assertEquals(meals, meals(rebuilt(a, R.id.Reservation_Viewpager, 6)));
        }
    }
}
