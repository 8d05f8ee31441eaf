/*
 * Runs the password step of sign-in, using a user name already stored under "UserName" in the
 * "Settings" preferences. applyTheme must run first in onCreate because it assigns the settings
 * field that the layout code and both login paths read. A sign-in click validates the password,
 * shows a progress dialog, then, by the session's software type, either fetches a date string and
 * then posts an account login, or fetches a date-time string and then requests a password-grant
 * token. Each network callback dismisses that same dialog. On success the session token is stored,
 * ActivityMain is started and this screen finishes.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import app.api.ApiClient;
import app.api.AuthApi;
import app.api.ServiceApi;
import app.model.LoginResponse;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoginNew extends AppCompatActivity {

    /**
     * Both services are built once per activity instance at field initialisation; tokenService
     * serves only the token path, accountService the date fetches and the account login.
     */
    private AuthApi tokenService = ApiClient.createService(AuthApi.class);
    private ServiceApi accountService = ApiClient.createService(ServiceApi.class);

    /**
     * Created in attemptLogin just before the first request of a chain, and dismissed by whichever
     * callback ends that chain.
     */
    ProgressDialog progressDialog;
    LinearLayout loginPanel;
    ImageView logoImage;
    /**
     * Assigned in applyTheme; reading it before onCreate has run applyTheme would fail with a null
     * reference.
     */
    SharedPreferences settings;
    TextView customerNameText, fullNameText, detectTimeText;
    EditText passwordInput;
    Button signInButton;

    /**
     * Downloads one image on a background thread and sets it on the given view only if decoding
     * produced a bitmap, so the placeholder set in onCreate stays on any failure.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; execute is called with exactly one in onCreate.
            String urlDisplay = urls[0];
            Bitmap logo = null;
            // try-with-resources closes the stream whether or not decoding succeeds; any
            // exception, including a malformed URL, leaves logo null.
            try (InputStream in = new URL(urlDisplay).openStream()) {
                logo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Account login for software type "1", reached only after syncServerTime has stored today's
     * date. The request succeeds or fails on HTTP status alone, since the response has no body
     * type.
     */
    private void loginAccount(String passWord) {
        String userName = settings.getString("UserName", null);
        if (userName != null) {
            Map<String, Object> jsonParams = new HashMap<>();
            // Both fields are digit-normalised so that credentials typed with Persian or
            // Arabic-Indic digits match the ASCII form.
            jsonParams.put("Email", toEnglishDigits(userName));
            jsonParams.put("password", toEnglishDigits(passWord));
            jsonParams.put("mode", "1");
            accountService.eLogin("/api/apiFoodAccount/get", jsonParams).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Dismissed first on every outcome so the dialog never outlives the request.
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // The session token here is the raw Set-Cookie header value, not a bearer
                        // token; if the header is absent the stored value is whatever get returns
                        // for a missing name.
                        UserSession.getInstance().setToken(response.headers().get("Set-Cookie"));
                        Intent intent = new Intent(ActivityLoginNew.this, ActivityMain.class);
                        startActivity(intent);
                        // finish removes the login screen from the back stack, so Back from the
                        // main screen does not return here.
                        finish();
                    } else {
                        ToastHelper.showToast(ActivityLoginNew.this, "رمز عبور صحیح نیست", Toast.LENGTH_LONG, 1);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    progressDialog.dismiss();
                    ToastHelper.showToast(ActivityLoginNew.this, "پاسخی از سرور دریافت نشد اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG, 1);
                }
            });
        } else
            ToastHelper.showToast(this, "خطای اساسی در دریافت اطلاعات ، لطفا نرم افزار را حذف و دوباره نصب کنید", Toast.LENGTH_LONG, 1);
    }

    /**
     * Password-grant token request for software type "0", reached only after syncDateTime has
     * stored today's date.
     */
    private void loginWithToken(String passWord) {
        String userName = settings.getString("UserName", null);
        if (userName != null) {
            String clientId = "YOUR_CLIENT_ID";
            String clientSecret = "YOUR_CLIENT_SECRET";
            String scope = "openid profile email roles WebAPI";
            String grantType = "password";
            // User name and password are converted the same way as in loginAccount, so both paths
            // send ASCII digits.
            String userNameE = toEnglishDigits(userName);
            String passWordE = toEnglishDigits(passWord);
            tokenService.requestToken(grantType, userNameE, passWordE, scope, clientId, clientSecret).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    progressDialog.dismiss();
                    // Success needs both a 2xx status and a non-null access token in the parsed
                    // body; any other case falls through to reading the error body.
                    if (response.isSuccessful() && response.body().getAccessToken() != null) {
                        UserSession.getInstance().setToken(response.body().getAccessToken());
                        Intent intent = new Intent(ActivityLoginNew.this, ActivityMain.class);
                        startActivity(intent);
                        finish();
                    } else {
                        try {
                            // The error body is expected to be JSON with an "error_description"
                            // key. A parse failure shows the generic error; a read failure is only logged.
                            JSONObject jObj = new JSONObject(response.errorBody().string());
                            ToastHelper.showToast(ActivityLoginNew.this, jObj.getString("error_description"), Toast.LENGTH_LONG, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(ActivityLoginNew.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    ToastHelper.showToast(ActivityLoginNew.this, "پاسخی از سرور دریافت نشد اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG, 1);
                }
            });
        } else
            ToastHelper.showToast(this, "خطای اساسی در دریافت اطلاعات ، لطفا نرم افزار را حذف و دوباره نصب کنید", Toast.LENGTH_LONG, 1);
    }

    // Converts Arabic-Indic and Persian digits to ASCII digits
    private static String toEnglishDigits(String number) {
        // The output has the same length as the input, because each character maps to exactly one
        // character.
        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            // Subtracting the range start minus '0' shifts each digit onto ASCII. For example,
            // Persian 0x06F3 minus (0x06F0 - 0x30) is 0x33, which is '3', and Arabic-Indic 0x0665
            // becomes 0x35, which is '5'. Every other character is copied unchanged.
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * First step of the type "1" chain: the body is read as plain text and must be exactly 10
     * characters, the length of a dddd/dd/dd date, before login continues.
     */
    private void syncServerTime(String passWord) {
        accountService.getEDate("my/ServerTime").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String date;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        date = response.body().string();
                        // Any other length ends the chain with the dialog dismissed and an error
                        // toast, so no login is attempted.
                        if (date.length() == 10) {
                            UserSession.getInstance().setTodayDate(date);
                            // Removing the slashes turns dddd/dd/dd into an eight-digit integer
                            // such as ddddddd, which stays inside int range. A non-digit left
                            // after the slashes would make parseInt throw.
                            UserSession.getInstance().setTodayDateNumber(Integer.parseInt(date.replace("/", "")));
                            // Login is started only from here, so the session date is always set
                            // before loginAccount runs on this path.
                            loginAccount(passWord);
                        } else {
                            progressDialog.dismiss();
                            ToastHelper.showToast(ActivityLoginNew.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    ToastHelper.showToast(ActivityLoginNew.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityLoginNew.this, "خطا در دریافت اطلاعات از سرور دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
            }
        });
    }

    /**
     * First step of the type "0" chain: the body arrives already converted to a String and must be
     * exactly 19 characters, a date followed by a time, before the token request is sent.
     */
    private void syncDateTime(String passWord) {
        accountService.getDateTools("api/v0/DateTools").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String date;
                if (response.isSuccessful() && response.body() != null) {
                    date = response.body();
                    // Only the first 10 characters, the date part, are kept. The time part is
                    // discarded.
                    if (date.length() == 19) {
                        UserSession.getInstance().setTodayDate(date.substring(0, 10));
                        date = date.substring(0, 10);
                        date = date.replace("/", "");
                        // Same conversion as in syncServerTime: the slash-free eight-digit date
                        // becomes the numeric session date.
                        UserSession.getInstance().setTodayDateNumber(Integer.parseInt(date));
                        loginWithToken(passWord);
                    } else {
                        progressDialog.dismiss();
                        ToastHelper.showToast(ActivityLoginNew.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
                    }
                } else {
                    progressDialog.dismiss();
                    ToastHelper.showToast(ActivityLoginNew.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityLoginNew.this, "خطا در دریافت اطلاعات از سرور دوباره تلاش کنید", Toast.LENGTH_LONG, 1);
            }
        });
    }

    /**
     * Checks that the password is not empty, then starts the request chain chosen by software
     * type. An empty password sets the field's error and focus and sends nothing.
     */
    private void attemptLogin() {
        passwordInput.setError(null);
        String password = passwordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_password_required));
            focusView = passwordInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The dialog is shown before either chain starts, and every terminal callback in those
            // chains dismisses it.
            progressDialog = ProgressDialogHelper.showLoadingDialog(this);
            // Only "0" and "1" start a request; any other type leaves the dialog shown with
            // nothing to dismiss it.
            if (UserSession.getInstance().getSoftwareType().equals("0"))
                syncDateTime(password);
            else if (UserSession.getInstance().getSoftwareType().equals("1"))
                syncServerTime(password);
        }
    }

    /**
     * Picks a greeting string from the device's local hour, 0 to 23.
     */
    private String getGreeting() {
        Calendar currentTime = Calendar.getInstance();
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int greeting;
        // Bands are [0,12), [12,16), [16,21) and [21,24). For example hour 13 gives the afternoon
        // text and hour 21 the night text.
        if (hour >= 0 && hour < 12)
            greeting = R.string.GoodMorning;
        else if (hour >= 12 && hour < 16)
            greeting = R.string.GoodAfternoon;
        else if (hour >= 16 && hour < 21)
            greeting = R.string.GoodEvening;
        else if (hour >= 21 && hour < 24)
            greeting = R.string.GoodNight;
        else
            greeting = R.string.Welcome;
        return getString(greeting);
    }

    /**
     * Loads the preferences and applies the stored theme, dark when the "Theme" key is missing. It
     * runs before setContentView so the inflated views use that theme.
     */
    private void applyTheme() {
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        setTheme(settings.getBoolean("Theme", true) ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Light_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applyTheme();
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_login_new);

        View parentLayout = findViewById(R.id.LoginNewLayout);
        loginPanel = findViewById(R.id.LoginNewLinearLayout);
        customerNameText = findViewById(R.id.LoginNewCustomerName);
        fullNameText = findViewById(R.id.LoginNewFullName);

        // Re-reads the same flag and default as applyTheme so the backgrounds match the chosen
        // theme; only the dark branch changes the full-name colour.
        if (settings.getBoolean("Theme", true)) {
            parentLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.gradient_splash_background_dark));
            loginPanel.setBackground(AppCompatResources.getDrawable(this, R.drawable.effect_login_panel_dark));
            fullNameText.setTextColor(getResources().getColor(R.color.colorP));
        } else {
            parentLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.gradient_splash_background));
            loginPanel.setBackground(AppCompatResources.getDrawable(this, R.drawable.effect_login_panel));
        }

        detectTimeText = findViewById(R.id.LoginNewDetectTime);
        detectTimeText.setText(getGreeting());

        // contains guards keep the layout's default text when a name was never saved.
        if (settings.contains("CustomerName")) customerNameText.setText(settings.getString("CustomerName", null));
        if (settings.contains("FullName")) fullNameText.setText(settings.getString("FullName", null));

        logoImage = findViewById(R.id.ImageCustomerLogo);
        // The bundled logo is shown at once and replaced only if the remote download decodes
        // successfully.
        logoImage.setImageResource(R.drawable.ic_customerlogo);
        // The image URL is built from the session's customer server plus a fixed path.
        ImageLoadTask task = new ImageLoadTask(findViewById(R.id.ImageCustomerLogo));
        task.execute(UserSession.getInstance().getCustomerServer() + "/Images/logoMobile.png");

        passwordInput = findViewById(R.id.LoginNewPassword);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_lock_open), null, null, null);
        // signInButton is still unassigned here; the listener reads it only when a key event
        // arrives, after the assignment below has run.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only a non-null key-down event triggers sign-in. IME actions delivered without a
                // KeyEvent return false and are left to default handling.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    signInButton.performClick();
                    return true;
                }
                return false;
            }
        });

        signInButton = findViewById(R.id.LoginNewBtnSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //hide keyboard when click sign in button
                if (view != null) {
                    // Hides the keyboard using the clicked view's window token before validation,
                    // so error focus or the dialog is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                attemptLogin();
            }
        });
    }
}
