/*
 * Main drawer screen: it shows one fragment at a time in R.id.content_frame and keeps the drawer
 * header, credit line and survey badge filled from the server. onCreate applies the saved "Theme"
 * preference, builds the toolbar and drawer, and fills the header either from UserSession or with
 * a request. When it requests the header, it also marks the session as logged in. onResume sees
 * that mark, fetches the credit once and clears the mark; later resumes reuse the cached credit
 * text. UserSession and the "Settings" preferences are the state shared between callbacks and
 * across recreations.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.api.ApiClient;
import app.api.ServiceApi;
import app.model.StudentInfo;
import app.model.StudentProfile;
import app.model.SurveySummary;
import app.ui.AboutFragment;
import app.ui.MainFragment;
import app.ui.NotificationFragment;
import app.ui.ReservationReportFragment;
import app.ui.SurveyListFragment;
import app.ui.TransactionReportFragment;
import app.ui.UserProfileFragment;
import app.util.ToastHelper;
import app.util.UserSession;

import com.google.android.material.navigation.NavigationView;
import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the drawer screens in R.id.content_frame. A software type of "0" selects the user-account
 * requests and the survey badge; any other value selects the student requests.
 */
public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MainFragment.OnFragmentInteractionListener
        , AboutFragment.FragmentListener, ReservationReportFragment.ReservationReportListener
        , TransactionReportFragment.TransactionReportListener, UserProfileFragment.ProfileListener
        , SurveyListFragment.SurveyListListener, NotificationFragment.NotificationListener {

    /**
     * Both are set once when the activity object is built, so every request from this instance
     * uses the token held at that moment.
     */
    private ServiceApi api = ApiClient.createService(ServiceApi.class);
    private String token = UserSession.getInstance().getToken();

    public TextView toolbarTitle;
    /**
     * Read from a resource bool in setupToolbar; when true, no drawer toggle is attached to the
     * toolbar.
     */
    private boolean drawerFixed;
    TextView nameView, customerView;
    TextView creditView;
    NavigationView navView;
    SwitchCompat themeSwitch;
    SharedPreferences settings;
    ProgressDialog progressDialog;

    /**
     * Static, so it is shared by every instance: onStart sets it true, and only the exit dialog's
     * positive button sets it false.
     */
    static boolean isActive;
    /**
     * Last fragment chosen from the drawer or the survey action; it stays null until the first
     * such choice, and onBackPressed checks it.
     */
    Fragment currentFragment = null;
    /**
     * Filled by loadSurveyCount; 0 hides the badge and any other value shows it, capped at 99.
     */
    Integer surveyCount=0;
    TextView surveyBadge;

    /**
     * API CALL
     */

    private void loadStudentCredit() {
        // Same endpoint as loadStudentInfo, but only the credit is used. The student endpoints get
        // the bare token, while the "api/v0" and identity endpoints get it with a "Bearer "
        // prefix.
        Call<StudentInfo> call = api.getEUserInfo("/api/ApiStudentUtils/get", token);
        call.enqueue(new Callback<StudentInfo>() {
            @Override
            public void onResponse(Call<StudentInfo> call, Response<StudentInfo> response) {
                if (response.isSuccessful()) {
                    // "%,.0f" groups digits and drops decimals using the default locale, so
                    // "1234567.6" shows as "1,234,568 ریال ". The same text is stored in
                    // UserSession so a later onResume can show it without a request.
                    creditView.setText(String.format("%,.0f", Double.parseDouble(response.body().getCredit())) + " ریال ");
                    UserSession.getInstance().setCreditText(String.format("%,.0f", Double.parseDouble(response.body().getCredit())) + " ریال ");
                }
            }

            // A failure is not retried: the toast asks the user to try again.
            @Override
            public void onFailure(Call<StudentInfo> call, Throwable t) {
                ToastHelper.showToast(ActivityMain.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    private void loadStudentInfo() {
        // Fills the drawer header and the session from the student record; an unsuccessful
        // response changes nothing and shows no message.
        Call<StudentInfo> call = api.getEUserInfo("/api/ApiStudentUtils/get", token);
        call.enqueue(new Callback<StudentInfo>() {
            @Override
            public void onResponse(Call<StudentInfo> call, Response<StudentInfo> response) {
                if (response.isSuccessful()) {
                    nameView.setText(response.body().getName());
                    customerView.setText(response.body().getUniversityName());

                    // The code is parsed as an int, so a non-numeric value throws
                    // NumberFormatException inside the callback; "12" sets student id 12, while "0"
                    // or "-3" set student id 0.
                    if (response.body().getCodeStudent() != null && Integer.parseInt(response.body().getCodeStudent().toString()) > 0) {
                        UserSession.getInstance().setStudentId(response.body().getCodeStudent());
                    } else {
                        UserSession.getInstance().setStudentId(0);
                    }
                    // onCreate treats a non-null full name as a cached header and skips this
                    // request.
                    UserSession.getInstance().setFullName(response.body().getName());
                    // The student record gives no card number or expiry date, so both are stored
                    // as empty strings.
                    UserSession.getInstance().setCardNumber("");
                    UserSession.getInstance().setCenterName(response.body().getUniversityName());
                    UserSession.getInstance().setExpireDate("");
                }
            }

            @Override
            public void onFailure(Call<StudentInfo> call, Throwable t) {
                ToastHelper.showToast(ActivityMain.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    private void loadSurveyCount() {
        Map<String, Object> options = new HashMap<>();
        // The request sends ParticipationType "2" as a query option; the length of the returned
        // list becomes the badge count.
        options.put("ParticipationType", "2");
        Call<List<SurveySummary>> call = api.getSurveyOptionalList("api/v0/SurveyAnswer", options, "Bearer " + token);
        call.enqueue(new Callback<List<SurveySummary>>() {
            @Override
            public void onResponse(Call<List<SurveySummary>> call, Response<List<SurveySummary>> response) {
                if (response.isSuccessful()) {
                    List<SurveySummary> surveys = response.body();
                    surveyCount = surveys.size();
                    // Updates the badge now if the toolbar menu already exists; otherwise
                    // onCreateOptionsMenu applies the count later.
                    updateSurveyBadge();
                }
            }

            @Override
            public void onFailure(Call<List<SurveySummary>> call, Throwable t) {
                ToastHelper.showToast(ActivityMain.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    private void loadCredit() {
        // The body is read as a plain numeric string and formatted the same way as in
        // loadStudentCredit.
        Call<String> call = api.getUserCredit("api/v0/Credit", "Bearer " + token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A non-numeric body throws NumberFormatException here.
                        creditView.setText(String.format("%,.0f", Double.parseDouble(response.body())) + " ریال ");
                        UserSession.getInstance().setCreditText(String.format("%,.0f", Double.parseDouble(response.body())) + " ریال ");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastHelper.showToast(ActivityMain.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    private void loadUserInfo() {
        // Used for software type "0": it fills the header and session from the identity profile
        // instead of the student record.
        Call<StudentProfile> call = api.getUserInfo("identity/connect/userinfo", "Bearer " + token);
        call.enqueue((new Callback<StudentProfile>() {
            @Override
            public void onResponse(Call<StudentProfile> call, Response<StudentProfile> response) {
                if (response.isSuccessful()) {
                    nameView.setText(response.body().getGivenName() + " " + response.body().getFamilyName());
                    customerView.setText(response.body().getCenterName());

                    // The full name is given name, a space, then family name, so "Ali" and
                    // "Rahimi" become "Ali Rahimi".
                    UserSession.getInstance().setFullName(response.body().getGivenName() + " " + response.body().getFamilyName());
                    // The profile carries the student id as a string; a non-numeric value throws
                    // NumberFormatException inside the callback.
                    UserSession.getInstance().setStudentId(Integer.parseInt(response.body().getStudentId()));
                    UserSession.getInstance().setCardNumber(response.body().getPersonnelId());
                    UserSession.getInstance().setCenterName(response.body().getCenterName());
                    UserSession.getInstance().setExpireDate(response.body().getExpireDate());
                }
            }

            @Override
            public void onFailure(Call<StudentProfile> call, Throwable t) {
                ToastHelper.showToast(ActivityMain.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        }));
    }

    private void checkSurveyRequired() {
        // Requests the same profile as loadUserInfo but only reads getSurveyForce.
        Call<StudentProfile> call = api.getUserInfo("identity/connect/userinfo", "Bearer " + token);
        call.enqueue(new Callback<StudentProfile>() {
            @Override
            public void onResponse(Call<StudentProfile> call, Response<StudentProfile> response) {
                if (response.isSuccessful()) {
                    // Any value above 0 opens the survey-answer screen and finishes this one, so
                    // the back button cannot return to the main screen from there.
                    if (response.body().getSurveyForce() > 0) {
                        Intent intent = new Intent(ActivityMain.this, ActivitySurveyAnswer.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("surveyID", -1);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<StudentProfile> call, Throwable t) {
                ToastHelper.showToast(ActivityMain.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    /**
     * METHODS
     */

    private void applyTheme() {
        // This must run before setContentView, because setTheme only affects views inflated
        // afterwards.
        settings = getSharedPreferences("Settings", MODE_PRIVATE); //We Use This file to read data from it && Write Dark Theme Status
        // Without the key, the light theme is used; once the key exists, its stored value decides
        // the theme.
        if (settings.contains("Theme")) {
            // set theme on activity create
            if (settings.getBoolean("Theme", true)) {
                // dark theme selected in settings
                setTheme(R.style.AppTheme_Dark_NoActionBar);
            } else
                // light theme selected in settings
                setTheme(R.style.AppTheme_Light_NoActionBar);
        } else {
            // first application start (set default theme)
            setTheme(R.style.AppTheme_Light_NoActionBar);
        }
    }

    /**
     * Must run after applyTheme has loaded settings and after navView is bound. It uses a default
     * of false, so a missing key means light.
     */
    private void applyDrawerTheme() {
        if (settings.getBoolean("Theme", false)) {
            UserSession.getInstance().setUnusedFlag(true);
            // In the dark theme, drawer item text is forced to white.
            navView.setItemTextColor(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(this, android.R.color.white)));
        } else
            UserSession.getInstance().setUnusedFlag(false);
    }

    /**
     * The title is moved into the custom toolbar TextView, and the built-in toolbar title is
     * blanked so it is not drawn twice.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitle());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerFixed = getResources().getBoolean(R.bool.isDrawerFixed);

        // With a fixed drawer there is no hamburger toggle; otherwise the toggle is linked to the
        // drawer, and syncState shows the icon for the drawer's current open or closed state.
        if (drawerFixed == false) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        }
    }

    private void updateSurveyBadge() {
        // surveyBadge is only set in onCreateOptionsMenu and only for software type "0", so a
        // survey count can arrive before the badge exists. onCreateOptionsMenu calls this again to
        // catch up.
        if (null != surveyBadge) {
            if (surveyCount.intValue() == 0){
                if (surveyBadge.getVisibility() != View.GONE)
                    surveyBadge.setVisibility(View.GONE);
            }else{
                // For example, a count of 150 shows "99" and a count of 7 shows "7".
                surveyBadge.setText(String.valueOf(Math.min(surveyCount.intValue(), 99)));
                if (surveyBadge.getVisibility() != View.VISIBLE)
                    surveyBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each listed drawer id replaces the content frame with a new instance of its fragment and
     * then closes the drawer. An id not listed leaves currentFragment as it was.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_Main) {
            currentFragment = new MainFragment();
        } else if (id == R.id.nav_Transaction) {
            currentFragment = new TransactionReportFragment();
        } else if (id == R.id.nav_Report) {
            currentFragment = new ReservationReportFragment();
        } else if (id == R.id.nav_UserProfile) {
            currentFragment = new UserProfileFragment();
        } else if (id == R.id.nav_AboutUs) {
            currentFragment = new AboutFragment();
        } else if (id == R.id.nav_switch) {
            // nav_switch and nav_Credit only host action views (the theme switch and the credit
            // text); returning false early leaves them unselected and keeps the drawer open.
            return false;
        } else if (id == R.id.nav_Credit) {
            return false;
        } else if (id == R.id.nav_Notification) {
            currentFragment = new NotificationFragment();
        }

        if (currentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            transaction.replace(R.id.content_frame, currentFragment);
            transaction.commit();
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * The dialog theme follows the "Theme" preference. "Yes" clears isActive and finishes, and
     * "No" has no listener, so it only dismisses the dialog.
     */
    public void showExitDialog() {
        final androidx.appcompat.view.ContextThemeWrapper dialogContext;
        if (settings.getBoolean("Theme", false)) {
            dialogContext = new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogThemeDark);
        } else {
            dialogContext = new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogTheme);
        }

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(dialogContext);
        alertDlg.setIcon(R.drawable.ic_power);
        alertDlg.setTitle("خروج");
        alertDlg.setMessage("آیا می خواهید از نرم افزار خارج شوید؟");
        alertDlg.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isActive = false;
                finish();
            }
        });

        alertDlg.setNegativeButton("خیر", null);
        alertDlg.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // This local variable shadows the field. The field tells whether any drawer or survey
        // choice has been made, while this value is the fragment actually shown.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // When another screen is shown, back selects the drawer item at index 1 through
            // onNavigationItemSelected instead of leaving. Otherwise back asks whether to exit.
            if (this.currentFragment != null && !(currentFragment instanceof MainFragment)) {
                MenuItem menuItem = navView.getMenu().getItem(1);
                onNavigationItemSelected(menuItem.setChecked(true));
            } else
                showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which is why it sits right after super.onCreate.
        applyTheme(); //Apply Theme from user selection

        // Forces right-to-left layout on the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_main);

        setupToolbar();

        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);

        View headerView = navView.getHeaderView(0);
        nameView = headerView.findViewById(R.id.NavTxtNameFamily);
        customerView = headerView.findViewById(R.id.NavTxtCustomer);

        // A cached full name means the header was already loaded in this session, so no request is
        // made and the logged-in mark is not set.
        if (UserSession.getInstance().getFullName() != null) {
            nameView.setText(UserSession.getInstance().getFullName());
            customerView.setText(UserSession.getInstance().getCenterName());
        } else {
            // This mark tells onResume to fetch the credit once; onResume then clears it.
            UserSession.getInstance().setLoggedIn(true);
            if (UserSession.getInstance().getSoftwareType().equals("0")) {
                loadUserInfo();
            } else {
                //Login as student and load user info
                loadStudentInfo();
            }
        }

        // Only software type "0" runs the forced-survey check and the survey count.
        if (UserSession.getInstance().getSoftwareType().equals("0")) {
            checkSurveyRequired();
            loadSurveyCount();
        }

        applyDrawerTheme();

        Menu menu = navView.getMenu();
        MenuItem menuCredit = menu.findItem(R.id.nav_Credit);
        // The credit text and the theme switch live inside action views of drawer menu items, not
        // in the main layout.
        creditView = androidx.core.view.MenuItemCompat.getActionView(menuCredit).findViewById(R.id.MenuTxtCredit);

        MenuItem menuSwitch = menu.findItem(R.id.nav_switch);
        themeSwitch = androidx.core.view.MenuItemCompat.getActionView(menuSwitch).findViewById(R.id.SwitchDayNight);

        // Set switch checked on settings value
        themeSwitch.setChecked(settings.getBoolean("Theme", false));
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !settings.getBoolean("Theme", false)) {
                    // update settings = dark mode
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("Theme", true);
                    // commit writes synchronously, so the new value is stored before recreate runs
                    // onCreate and applyTheme again.
                    editor.commit();
                } else {
                    // update settings = light mode
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("Theme", false);
                    editor.commit();
                }
                recreate();
            }
        });

        // After recreate, the fragment manager restores the content frame itself, so MainFragment
        // is only added on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, new MainFragment());
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Other software types inflate no menu, so surveyBadge stays null and updateSurveyBadge
        // does nothing.
        if (UserSession.getInstance().getSoftwareType().equals("0")) {
            getMenuInflater().inflate(R.menu.menu_main, menu);

            final MenuItem surveyMenu = menu.findItem(R.id.action_survey);
            View menuActionSurvey = androidx.core.view.MenuItemCompat.getActionView(surveyMenu);
            surveyBadge = menuActionSurvey.findViewById(R.id.cart_badge);
            updateSurveyBadge();
            // The custom action view handles its own clicks, so the click is forwarded to
            // onOptionsItemSelected with the survey item.
            menuActionSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(surveyMenu);
                }
            });
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still attached before the window goes away, and drops the
        // reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_survey) {
            // Setting the field lets onBackPressed send back to drawer item 1 instead of showing
            // the exit dialog.
            currentFragment = new SurveyListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            transaction.replace(R.id.content_frame, currentFragment);
            transaction.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after onCreate has set the mark. After that, each resume shows the cached
        // credit text without a request until a new onCreate sets the mark again.
        if (UserSession.getInstance().isLoggedIn()) {
            if (UserSession.getInstance().getSoftwareType().equals("0")) {
                //Login as user and load credit
                loadCredit();
            } else {
                //Login as student and load credit
                loadStudentCredit();
            }
            UserSession.getInstance().setLoggedIn(false);
        } else {
            creditView.setText(UserSession.getInstance().getCreditText());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start, including after a theme recreate.
        ActivityMain.isActive = true;
    }

}
