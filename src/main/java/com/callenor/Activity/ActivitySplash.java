/*
 * Picks the first screen from the private Settings preferences. With a saved account it copies the
 * saved server address and software type into the shared UserSession and opens login; otherwise it
 * opens activation.
 */
package com.callenor.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.UserSession;

public class ActivitySplash extends AppCompatActivity {

    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        Intent intent;
        // A saved account goes to login with the server address and flavour in the session;
        // otherwise the app is activated first.
        if (settings.contains("UserName")) {
            UserSession.getInstance().setCustomerServer(settings.getString("CustomerServer", ""));
            UserSession.getInstance().setSoftwareType(settings.getString("SoftwareType", ""));
            intent = new Intent(ActivitySplash.this, ActivityLoginNew.class);
        } else
            intent = new Intent(ActivitySplash.this, ActivityRegisterNew.class);
        startActivity(intent);
        // Finishing keeps this routing screen off the back stack, so Back from login or activation
        // never lands on it.
        finish();
    }
}
