/*
 * Shows a week of meals as swipeable day tabs, fetched from one of two backends chosen by the
 * session's software type. The bottom navigation listener calls loadWeek (main API) or loadProgram
 * (EReservation API). Each opens a progress dialog and enqueues a Retrofit call. Its callback
 * passes the body to showWeek or loadSchedule, which build one fragment per day, attach them
 * through a TabsAdapter to the ViewPager and TabLayout, and dismiss the dialog. Responses also
 * store the dates that the previous and next buttons send with the following request.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabsAdapter;
import app.api.ApiClient;
import app.api.ServiceApi;
import app.model.DayMenu;
import app.model.MealGroup;
import app.model.MealPlan;
import app.model.MealSchedule;
import app.model.WeekMenu;
import app.ui.MealListFragment;
import app.ui.ReservationFragment;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParseException;
import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All network work runs through asynchronous callbacks on this activity, which check isDestroyed
 * before touching the dialog or views.
 */
public class ActivityReservation extends AppCompatActivity {
    /**
     * After showWeek runs, holds only the meal list of the last page built, because each loop pass
     * replaces it.
     */
    ArrayList<MealPlan> meals;

    /**
     * Created once when the activity is constructed and reused by both loaders.
     */
    private ServiceApi serviceApi = ApiClient.createService(ServiceApi.class);

    /**
     * Index of the page to open after a load; it indexes the reversed page order the loaders
     * build.
     */
    private Integer selectedTab;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Read once at construction, so a token changed later in the session is not picked up by this
     * screen.
     */
    private String token = UserSession.getInstance().getToken();

    /**
     * nextDate and lastDate are set by showWeek from the first and seventh day groups; programDate
     * is set by loadProgram's callback. All stay empty until a response arrives.
     */
    private String nextDate = "";
    private String lastDate = "";
    private String programDate = "";

    /**
     * Replaced on every load and dismissed by the view builders, the error branches or onDestroy.
     */
    ProgressDialog progressDialog;

    SharedPreferences preferences;

    /**
     * Load schedule for the week
     *
     * @param weekMenu Model of Week Menu
     */
    private void loadSchedule(WeekMenu weekMenu) {
        // Find the view pager that will allow the user to swipe between fragments
        viewPager = findViewById(R.id.Reservation_Viewpager);

        // Create an adapter that knows which fragment should be shown on each page
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());

        // The adapter is new, so this clear leaves it empty before pages are added.
        adapter.clear();


        // One bucket per day: each meal is compared against seven fixed day-name literals and goes
        // into the matching bucket.
        ArrayList<MealSchedule> sat = new ArrayList<>();
        ArrayList<MealSchedule> sun = new ArrayList<>();
        ArrayList<MealSchedule> mon = new ArrayList<>();
        ArrayList<MealSchedule> tue = new ArrayList<>();
        ArrayList<MealSchedule> wed = new ArrayList<>();
        ArrayList<MealSchedule> thr = new ArrayList<>();
        ArrayList<MealSchedule> fri = new ArrayList<>();
        String satDate = "";
        String sunDate = "";
        String monDate = "";
        String tueDate = "";
        String wedDate = "";
        String thrDate = "";
        String friDate = "";
        try {

            // A meal whose day name matches none of the literals lands in no bucket and is not
            // shown. A day's date is taken from the last meal that matched it.
            for (int i = 0; i < weekMenu.getMeals().size(); i++) {
                if (weekMenu.getMeals().get(i).getDayOfWeekName().equals("\u0634\u0646\u0628\u0647")) {
                    satDate = weekMenu.getMeals().get(i).getDtFa();
                    sat.add(weekMenu.getMeals().get(i));
                }
                if (weekMenu.getMeals().get(i).getDayOfWeekName().equals("\u06cc\u06a9 \u0634\u0646\u0628\u0647")) {
                    sunDate = weekMenu.getMeals().get(i).getDtFa();
                    sun.add(weekMenu.getMeals().get(i));
                }
                if (weekMenu.getMeals().get(i).getDayOfWeekName().equals("\u062f\u0648 \u0634\u0646\u0628\u0647")) {
                    monDate = weekMenu.getMeals().get(i).getDtFa();
                    mon.add(weekMenu.getMeals().get(i));
                }
                if (weekMenu.getMeals().get(i).getDayOfWeekName().equals("\u0633\u0647 \u0634\u0646\u0628\u0647")) {
                    tueDate = weekMenu.getMeals().get(i).getDtFa();
                    tue.add(weekMenu.getMeals().get(i));
                }
                if (weekMenu.getMeals().get(i).getDayOfWeekName().equals("\u0686\u0647\u0627\u0631 \u0634\u0646\u0628\u0647")) {
                    wedDate = weekMenu.getMeals().get(i).getDtFa();
                    wed.add(weekMenu.getMeals().get(i));
                }
                if (weekMenu.getMeals().get(i).getDayOfWeekName().equals("\u067e\u0646\u062c \u0634\u0646\u0628\u0647")) {
                    thrDate = weekMenu.getMeals().get(i).getDtFa();
                    thr.add(weekMenu.getMeals().get(i));
                }
                if (weekMenu.getMeals().get(i).getDayOfWeekName().equals("\u062c\u0645\u0639\u0647")) {
                    friDate = weekMenu.getMeals().get(i).getDtFa();
                    fri.add(weekMenu.getMeals().get(i));
                }
            }
            /**
             *Create a list of days with their meals
             */
            ArrayList<DayMenu> weekList = new ArrayList<>();
            // Only days with at least one meal get a page. The title literal is passed separately
            // from the literal used for matching above, and the first argument runs 0 to 6 in
            // bucket order.
            if (sat.size() > 0)
                weekList.add(new DayMenu(0, satDate, "\u0634\u0646\u0628\u0647", sat));
            if (sun.size() > 0)
                weekList.add(new DayMenu(1, sunDate, "\u06cc\u06a9\u0634\u0646\u0628\u0647", sun));
            if (mon.size() > 0)
                weekList.add(new DayMenu(2, monDate, "\u062f\u0648\u0634\u0646\u0628\u0647", mon));
            if (tue.size() > 0)
                weekList.add(new DayMenu(3, tueDate, "\u0633\u0647 \u0634\u0646\u0628\u0647", tue));
            if (wed.size() > 0)
                weekList.add(new DayMenu(4, wedDate, "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647", wed));
            if (thr.size() > 0)
                weekList.add(new DayMenu(5, thrDate, "\u067e\u0646\u062c\u0634\u0646\u0628\u0647", thr));
            if (fri.size() > 0)
                weekList.add(new DayMenu(6, friDate, "\u062c\u0645\u0639\u0647", fri));

            // Reversal puts the fri bucket on page 0 and sat on the last page. For example, if
            // only sat, mon and tue hold meals, the pages are tue, mon, sat at indexes 0, 1, 2.
            Collections.reverse(weekList);
            // Defaults to the first page. It is overwritten by the page whose date equals the
            // session's today date; if several match, the last one wins.
            selectedTab = 0;
            for (int i = 0; i < weekList.size(); i++) {
                MealListFragment mealListFragment = MealListFragment.newInstance(weekList.get(i).getMeals());
                adapter.addFragment(mealListFragment, weekList.get(i).getDayTitle() + " " + weekList.get(i).getDayDate(), i);

                if (weekList.get(i).getDayDate().equals(UserSession.getInstance().getTodayDate())) {
                    selectedTab = i;
                }

            }

        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        // A limit of 7 on each side keeps every page of a week alive, so fragments are not rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedTab, true);

        // Give the TabLayout the ViewPager
        tabLayout = findViewById(R.id.Reservation_Tabs);

        // setupWithViewPager recreates the tabs from the adapter, so the icons must be set after
        // it, not before.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(R.drawable.ic_date);        }

        // Closes the dialog opened by loadProgram; the success path relies on this call, since the
        // callback dismisses only in its error branches.
        progressDialog.dismiss();

    }

    /**
     * Load the food program of a week using the EReservation API
     *
     * @param datetime   Reference date of the week
     * @param numberWeek Week offset from the reference date
     */
    private void loadProgram(String datetime, final Integer numberWeek) {
        progressDialog = ProgressDialogHelper.showLoadingDialog(this);

        // Build Call Method
        Map<String, Object> data = new HashMap<>();
        // The current week is asked for with an empty date and offset 0. Navigation sends the
        // previously stored programDate with -1 or +1.
        data.put("datetime", datetime);
        data.put("numberWeek", numberWeek);
        // The token is sent as it is here, while loadWeek prefixes it with "Bearer ".
        Call<WeekMenu> call = serviceApi.getEReservationList("api/ApiFoodStudentReservation/GetProgramStudent", data, token);

        // run the call
        call.enqueue(new Callback<WeekMenu>() {
            @Override
            public void onResponse(Call<WeekMenu> call, Response<WeekMenu> response) {
                if (isDestroyed()) // a reply after the screen has gone (its dialog with it) is dropped
                    return;
                // A successful reply must also carry at least one meal to be shown. Otherwise the
                // dialog is closed and a message appears, but the screen stays open.
                if (response.isSuccessful() && response.body().getMeals().size() > 0) {
                    programDate = response.body().getDt();
                    loadSchedule(response.body());

                } else {
                    // Storing the date even for an empty week lets the previous and next buttons
                    // keep moving relative to the week just asked for.
                    if (response.body() != null) programDate = response.body().getDt();
                    progressDialog.dismiss();
                    ToastHelper.showToast(ActivityReservation.this, "\u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u062a\u0639\u0631\u06cc\u0641 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_LONG, 2);
                }
            }

            @Override
            public void onFailure(Call<WeekMenu> call, Throwable t) {
                if (isDestroyed())
                    return;
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityReservation.this, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT, 1);
                // On a network or parse failure the screen closes instead of leaving an empty
                // pager.
                finish();
            }
        });

    }

    /**
     * Show the week, reservations and reserved foods
     *
     * @param mealGroupList List of MealGroup include all data of meals
     */
    private void showWeek(List<MealGroup> mealGroupList) {


        // Find the view pager that will allow the user to swipe between fragments
        viewPager = findViewById(R.id.Reservation_Viewpager);

        // Create an adapter that knows which fragment should be shown on each page
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());

        adapter.clear();

        // Read before the reversal below. The call expects at least seven groups, since index 6
        // must exist. Navigation later sends lastDate with -1 and nextDate with +7.
        lastDate = mealGroupList.get(0).getDayDate();
        nextDate = mealGroupList.get(6).getDayDate();

        meals = new ArrayList<>();
        // Reverses the response list in place, so the seventh group becomes page 0 and the first
        // group becomes page 6.
        Collections.reverse(mealGroupList);

        try {
            for (int i = 0; i < mealGroupList.size(); i++) {
                // Each day gets its own new list, so fragments never share one meal list.
                meals = new ArrayList<>(mealGroupList.get(i).getMeals().size());
                meals.addAll(mealGroupList.get(i).getMeals());

                ReservationFragment reservationFragment = ReservationFragment.newInstance(meals);
                adapter.addFragment(reservationFragment, mealGroupList.get(i).getDayTitle() + " " + mealGroupList.get(i).getDayDate(), i);

                // Comparing from the literal side gives false when the active-day value is null,
                // so no NullPointerException is raised here.
                if ("true".equals(mealGroupList.get(i).getActiveDay())) {
                    selectedTab = i;
                    mealGroupList.get(i).getDayDate();
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        // As in loadSchedule, all seven day pages are kept created, and the icons are applied
        // after the tabs are rebuilt.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedTab, true);

        // Give the TabLayout the ViewPager
        tabLayout = findViewById(R.id.Reservation_Tabs);

        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(R.drawable.ic_date);        }

        // Closes the dialog opened by loadWeek once the pages are in place.
        progressDialog.dismiss();

    }

    /**
     * Load the week using main API
     *
     * @param referenceDate Reference date for the navigation
     * @param navigation    Can change between any week
     */
    private void loadWeek(String referenceDate, final Integer navigation) {
        progressDialog = ProgressDialogHelper.showLoadingDialog(this);

        // Build Call Method
        Map data = new HashMap();
        // The current week is asked for with an empty date and navigation 0. Earlier weeks send
        // lastDate with -1, and later weeks send nextDate with +7.
        data.put("lastdate", referenceDate);
        data.put("navigation", navigation);
        Call<List<MealGroup>> call = serviceApi.getReservationList("api/v0/Reservation", data, "Bearer " + token);

        // run the call
        call.enqueue(new Callback<List<MealGroup>>() {
            @Override
            public void onResponse(Call<List<MealGroup>> call, Response<List<MealGroup>> response) {
                if (isDestroyed())
                    return;
                // A non-empty list is not enough: at least one meal in any group must have state 0
                // or 1 before the week is shown.
                if (response.isSuccessful() && response.body().size() > 0) {
                    // Scans every meal of every group; a single qualifying meal anywhere is enough
                    // to show the whole week.
                    boolean isValid = false;
                    for (int i = 0; i < response.body().size(); i++) {
                        for (MealPlan meal : response.body().get(i).getMeals()) {
                            if (meal.getMealState().equals(0) || meal.getMealState().equals(1))
                                isValid = true;
                        }
                    }
                    if (isValid) {
                        showWeek(response.body());
                    } else {
                        /** no reservations*/
                        progressDialog.dismiss();
                        // With no qualifying meal the screen stays open, so the user can still
                        // navigate to another week.
                        ToastHelper.showToast(ActivityReservation.this, "\u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u062f\u0631 \u0627\u06cc\u0646 \u0628\u0627\u0632\u0647 \u062a\u0639\u0631\u06cc\u0641 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_LONG, 3);


                    }

                } else {
                    /** no reservations*/
                    progressDialog.dismiss();
                    // An unsuccessful or empty response closes the screen, unlike the
                    // no-qualifying-meal case above, which keeps it open.
                    ToastHelper.showToast(ActivityReservation.this, "\u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u062a\u0639\u0631\u06cc\u0641 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_LONG, 3);
                    finish();

                }
            }

            @Override
            public void onFailure(Call<List<MealGroup>> call, Throwable t) {
                if (isDestroyed())
                    return;
                // Same handling as loadProgram's failure: close the dialog, show a short message
                // and close the screen.
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityReservation.this, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT, 1);
                finish();
            }
        });

    }

    /**
     * Listener of the bottom menu:
     * next week, last week and current week
     * Two type of API : Main API and EReservation Api
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        // Each branch starts a new request and returns true so the tapped item is shown as
        // selected.
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_current_week:
                    // A software type of "0" selects the main API; any other value selects the
                    // EReservation API. The same check picks the API for all three buttons.
                    if (UserSession.getInstance().getSoftwareType().equals("0"))
                        loadWeek("", 0);
                    else
                        loadProgram("", 0);
                    return true;
                // The main API is given the first day's date with -1. The EReservation API is
                // given the stored programDate with a one-week offset.
                case R.id.navigation_last_week:

                    if (UserSession.getInstance().getSoftwareType().equals("0"))
                        loadWeek(lastDate, -1);
                    else
                        loadProgram(programDate, -1);
                    return true;
                // The main API moves forward by +7 from the seventh day's date, while the
                // EReservation API uses a week offset of +1 from programDate.
                case R.id.navigation_next_week:
                    if (UserSession.getInstance().getSoftwareType().equals("0"))
                        loadWeek(nextDate, +7);
                    else
                        loadProgram(programDate, +1);
                    return true;
            }
            // Returning false for any other item leaves the selection where it was and starts no
            // load.
            return false;
        }
    };

    /**
     * Check the theme and set theme
     */
    private void applyTheme() {
        // The dark theme is used only when the "Theme" key exists and holds true. A missing key or
        // false gives the light theme, so the default passed to getBoolean never takes effect.
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        int theme = R.style.AppTheme_Light_NoActionBar;
        if (preferences.contains("Theme")) {
            if (preferences.getBoolean("Theme", true))
                theme = R.style.AppTheme_Dark_NoActionBar;

        }

        // Must run before setContentView so the inflated views pick up the chosen theme; onCreate
        // calls it first for this reason.
        setTheme(theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Forces right-to-left layout for the whole window regardless of the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_reservation);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        // Selecting the item fires the listener set just above, which starts the current-week
        // load. The listener must be set first, or nothing would load at start.
        navigation.setSelectedItemId(R.id.navigation_current_week);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still shown when the activity goes away. Late callbacks return early
        // on isDestroyed, so they never touch the nulled field.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
