/*
 * Loads the instant-sale meal plan from the server and shows it in a tabbed pager when at least
 * one entry is in state 0 or 1; otherwise it shows a message and closes. onCreate applies the
 * theme and layout, then loadSaleDays opens a progress dialog and makes the asynchronous request.
 * The dialog is dismissed either at the end of setupViewPager or on each failing branch. Because
 * of this, setupViewPager must only be called after loadSaleDays has created the dialog.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabsAdapter;
import app.api.ApiClient;
import app.api.ServiceApi;
import app.ui.MealSelectionFragment;
import app.model.MealPlan;
import app.util.ProgressDialogHelper;
import app.util.UserSession;
import app.util.ToastHelper;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParseException;
import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ActivityInstantSale extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabs;
    ArrayList<MealPlan> saleItems;
    ProgressDialog progressDialog;
    SharedPreferences settings;

    private ServiceApi api = ApiClient.createService(ServiceApi.class);
    private String token = UserSession.getInstance().getToken();

    /**
     * Builds a single tab, because the loop runs only for i = 0. The one fragment gets a copy of
     * the whole meal list, and its tab title is the first entry's date and day name joined by a
     * space.
     */
    private void setupViewPager(final List<MealPlan> mealData) {
        viewPager = findViewById(R.id.InstantSale_Viewpager);
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.clear();
        saleItems = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            try {
                saleItems = new ArrayList<>(mealData.size());
                saleItems.addAll(mealData);

                adapter.addFragment(MealSelectionFragment.newInstance(saleItems), mealData.get(i).getDate() + " " + mealData.get(i).getDayName(), i);
                mealData.get(i).getDayName();

            } catch (JsonParseException exception) {
                exception.printStackTrace();
                break;
            }
        }

        // Keeps one page on each side of the current page alive in memory.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(adapter);
        tabs = findViewById(R.id.InstantSale_Tabs);
        tabs.setupWithViewPager(viewPager);
        // Every tab created by setupWithViewPager gets the same date icon.
        for (int j = 0; j < tabs.getTabCount(); j++)
            tabs.getTabAt(j).setIcon(R.drawable.ic_date);
        // Closes the dialog opened by loadSaleDays once the pager is ready.
        progressDialog.dismiss();
    }

    private void loadSaleDays() {
        progressDialog = ProgressDialogHelper.showLoadingDialog(ActivityInstantSale.this);
        api.getInstantSaleList("api/v0/InstantSale", "Bearer " + token).enqueue(new Callback<List<MealPlan>>() {

            @Override
            public void onResponse(Call<List<MealPlan>> call, Response<List<MealPlan>> response) {

                // A failed response and an empty list share one message, and both close the
                // screen.
                if (response.isSuccessful()
                        && response.body().size() > 0) {
                    // Only states 0 and 1 count as active. If every entry has some other state,
                    // nothing is shown and the screen closes with its own message.
                    boolean hasActiveDays = false;
                    for (int i = 0; i < response.body().size(); i++)
                        if (response.body().get(i).getMealState() == 0 ||
                                response.body().get(i).getMealState() == 1)
                            hasActiveDays = true;
                    if (hasActiveDays)
                        setupViewPager(response.body());
                    else {
                        progressDialog.dismiss();
                        ToastHelper.showToast(ActivityInstantSale.this, "غذایی برای روز فروش تعیین نشده است",
                                Toast.LENGTH_SHORT, 3);
                        finish();
                    }
                } else {
                    progressDialog.dismiss();
                    ToastHelper.showToast(ActivityInstantSale.this, "برنامه روز فروش تعریف نشده است",
                            Toast.LENGTH_SHORT, 3);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<MealPlan>> call, Throwable t) {
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityInstantSale.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید",
                        Toast.LENGTH_SHORT, 1);
                finish();
            }
        });
    }

    private void applyTheme() {
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        // Dark style only when the Theme key exists and is true; a missing key gives the light
        // style. This runs before setContentView so the layout uses it.
        setTheme(settings.contains("Theme") && settings.getBoolean("Theme", true) ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Light_NoActionBar);
    }

    @Override
    public void onBackPressed() {
        // When ActivityMain.isActive is true, back starts ActivityMain as the root of a fresh
        // task, which clears this screen and everything else in the task. Otherwise back just
        // finishes this screen.
        if (ActivityMain.isActive) {
            Intent intent = new Intent(ActivityInstantSale.this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        // Forces right-to-left layout before the content view is set.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_instant_sale);
        // The pager is built only when this request returns active days, so the screen stays empty
        // behind the progress dialog until then.
        loadSaleDays();
    }
}
