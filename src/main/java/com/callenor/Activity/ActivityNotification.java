/*
 * Lists active notifications fetched from "api/v0/ActiveNotification". onCreate applies the saved
 * theme, forces right-to-left layout, shows a loading dialog, sets up a toolbar whose close icon
 * finishes the screen, and starts the request. The response callback always dismisses the dialog.
 * A successful response fills the RecyclerView; any other status sends the user to
 * ActivityLoginNew with a fresh task; a network failure shows a toast and closes the screen.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationAdapter;
import app.api.ApiClient;
import app.api.ServiceApi;
import app.model.NewsItem;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class ActivityNotification extends AppCompatActivity {

    RecyclerView notificationList;
    NotificationAdapter adapter;
    ProgressDialog progressDialog;
    SharedPreferences settings;

    /**
     * Both are set once when the activity object is built, so the request uses the token held at
     * that moment.
     */
    private ServiceApi api = ApiClient.createService(ServiceApi.class);
    private String token = UserSession.getInstance().getToken();

    private void loadNotifications() {
        api.getNotificationList("api/v0/ActiveNotification", "Bearer " + token).enqueue(new Callback<List<NewsItem>>() {
            @Override
            public void onResponse(Call<List<NewsItem>> call, Response<List<NewsItem>> response) {

                // Dismissed before the status is checked, so the dialog closes on success and
                // error alike.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // show the received notifications
                    List<NewsItem> newsItems = response.body();
                    // A new adapter is built for each response, holding the list from the body and
                    // this activity as context.
                    adapter = new NotificationAdapter(newsItems, ActivityNotification.this);
                    notificationList.setAdapter(adapter);
                    notificationList.setLayoutManager(new LinearLayoutManager(ActivityNotification.this));
                } else {
                    Intent intent;
                    // Both branches open ActivityLoginNew; only the toast text depends on whether
                    // response.code() equals 401.
                    if (response.code() != 401) {
                        //Failed with unknown errors
                        Toast.makeText(ActivityNotification.this, "Unknown Error !", Toast.LENGTH_LONG).show();
                        intent = new Intent(ActivityNotification.this, ActivityLoginNew.class);
                    } else {
                        //Unauthorized :token expired->go to login page
                        Toast.makeText(ActivityNotification.this, "اتمام اعتبار اکانت لطفا دوباره وارد شوید", Toast.LENGTH_LONG).show();
                        intent = new Intent(ActivityNotification.this, ActivityLoginNew.class);
                    }
                    // NEW_TASK together with CLEAR_TASK removes every activity in the current
                    // task, so back from the login screen cannot return to screens that used the
                    // rejected token.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<List<NewsItem>> call, Throwable throwable) {
                // A failed request shows a toast and closes the screen instead of retrying.
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityNotification.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                finish();
            }
        });
    }

    /**
     * Same preference logic as in ActivityMain, and it must also run before setContentView.
     */
    private void applyTheme() {
        settings = getSharedPreferences("Settings", MODE_PRIVATE); //We Use This file to read data from it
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

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitle());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Enable Close or Home Button
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTheme(); //Apply Theme from user selection

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_notification);
        notificationList = findViewById(R.id.Notification_List);
        // The loading dialog appears before the request starts; only the request's callbacks
        // dismiss it.
        progressDialog =  ProgressDialogHelper.showLoadingDialog(this);

        setupToolbar();
        loadNotifications();
    }
}
