/*
 * Activation screen where a user enters a code and a phone number to register the app. onCreate
 * applies the stored theme and binds the views, and the submit button leads to validateAndSubmit,
 * which checks the fields, shows a progress dialog and calls submitActivationCode. A successful
 * activation stores the user's details in the "Settings" preferences and in UserSession. It then
 * either relaunches the app directly or first calls fetchCenterInfo, which undoes the stored
 * details through clearCredentials if it fails. The settings and progressDialog fields are shared
 * by these steps and must be set before any network callback runs.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiClient;
import app.api.AuthApi;
import app.api.MobileApiClient;
import app.api.ServiceApi;
import app.model.CenterInfo;
import app.model.MobileUserInfo;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.R;

import androidx.appcompat.content.res.AppCompatResources;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegisterNew extends AppCompatActivity {
	
	/**
	 * Assigned in loadThemeSettings during onCreate; every later read or write, including those in
	 * the network callbacks, relies on that having happened.
	 */
	SharedPreferences settings;
	ImageView logoView;
	EditText codeInput;
	EditText phoneInput;
	Button submitButton;
	TextView descriptionView;
	LinearLayout panelLayout;
	/**
	 * Created in validateAndSubmit just before the request starts; each finishing callback path
	 * dismisses it, including the two in fetchCenterInfo.
	 */
	ProgressDialog progressDialog;
	private AuthApi apiService;

	/**
	 * The AuthApi client is built once per activity instance, before onCreate runs.
	 */
	public ActivityRegisterNew()
	{
		this.apiService = MobileApiClient.createService(AuthApi.class);
	}
	
	/**
	 * Sends the two values under the keys "Code" and "Phone"; enqueue returns at once, and the
	 * outcome is handled only in the callbacks below.
	 */
	private void submitActivationCode(String code, String phone)
	{
		Map<String, Object> params = new HashMap<>();
		params.put("Code", code);
		params.put("Phone", phone);
		
		Call<MobileUserInfo> call = apiService.getCheck("api/ApiAppCheckCode", params);
		
		call.enqueue(new Callback<MobileUserInfo>() {
			  @Override
			  public void onResponse(Call<MobileUserInfo> call, Response<MobileUserInfo> response) {
				  if (response.isSuccessful())
				  {
						// The session's customer server is set from WebService, not from UserName.
						UserSession.getInstance().setCustomerServer(response.body().getWebService());
						// The user's details are committed before branching, so both the
						// fixed-name path and the center-info path start from stored credentials.
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("UserName", response.body().getMobileUserId());
						editor.putString("FullName", response.body().getMobileUserFullName());											
						editor.putString("CustomerServer", response.body().getWebService());
						editor.putString("CustomerUC", response.body().getUc());
						editor.putString("SoftwareType", response.body().getSoftwareType());
						editor.commit();
						
						// check for software type
						if (response.body().getSoftwareType().equals("0"))
						{
							fetchCenterInfo();
						}
						else
						{
							editor.putString("CustomerName", "اتوماسیون تغذیه نمونه");
							editor.commit();
							progressDialog.dismiss();
							ToastHelper.showToast(ActivityRegisterNew.this, "فعال سازی با موفقیت انجام شد", Toast.LENGTH_SHORT, 0);
							// Relaunches the app's own launcher activity with
							// FLAG_ACTIVITY_CLEAR_TOP, so the app restarts with the newly stored
							// credentials.
							Intent refresh = ActivityRegisterNew.this.getBaseContext().getPackageManager()
									.getLaunchIntentForPackage(ActivityRegisterNew.this.getBaseContext().getPackageName());
							refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(refresh);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);										
						}									    	
				  } else {
					  progressDialog.dismiss();						   						  
					  // The error body is expected to be JSON with a "Message" field. If parsing
					  // fails, the generic error is shown; a read failure is only logged.
					  try {
						  JSONObject errorJson = new JSONObject(response.errorBody().string());
						  ToastHelper.showToast(ActivityRegisterNew.this, errorJson.getString("Message"), Toast.LENGTH_SHORT, 1);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastHelper.showToast(ActivityRegisterNew.this, "خطا در دریافت اطلاعات دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
						} catch (IOException e) {
							e.printStackTrace();
						}
				  }
			  }
			  @Override
			  public void onFailure(Call<MobileUserInfo> call, Throwable throwable) {
				 progressDialog.dismiss();							
				 ToastHelper.showToast(ActivityRegisterNew.this, "پاسخی از سرور دریافت نشد اینترنت خود را بررسی نمایید", Toast.LENGTH_SHORT, 1);
			  }
			});											
	}
		
	/**
	 * Clears old errors, checks both fields, and starts the request only when nothing fails; a
	 * failed check marks the field and moves focus to it.
	 */
	private void validateAndSubmit()
	{
    	// Reset errors.
    	codeInput.setError(null);
    	phoneInput.setError(null);
		
		// Store values at the time of the submit attempt.
		String code = codeInput.getText().toString();
		String phone = phoneInput.getText().toString();
		
		boolean cancel = false;
		View focusView = null;
		
		// The four branches cover every empty or non-empty combination of the two fields; when the
		// code is missing, focus goes to the code field first.
		if (TextUtils.isEmpty(code) && TextUtils.isEmpty(phone))
		{
			codeInput.setError(getString(R.string.error_code_required));
			phoneInput.setError(getString(R.string.error_phone_required));
			focusView = codeInput;
			cancel = true;
		}
		else if (TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone))
		{
			codeInput.setError(getString(R.string.error_code_required));
			focusView = codeInput;
			cancel = true;
		}
		else if (!TextUtils.isEmpty(code) && TextUtils.isEmpty(phone))
		{
			phoneInput.setError(getString(R.string.error_phone_required));
			focusView = phoneInput;
			cancel = true;			
		}
		else if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone))
		{
			// Example: "0912345678" fails the length check, "99123456789" fails the prefix check,
			// and "09123456789" passes. The length test comes first, so substring(0, 2) only runs
			// on strings of at least 11 characters; longer strings and non-digits are not
			// rejected.
			if (phone.length() < 11 || !phone.substring(0, 2).equals("09"))
			{
				phoneInput.setError(getString(R.string.error_phone_correct));
				focusView = phoneInput;
				cancel = true;							
			}
		}
		
		// focusView is always set when cancel is true, because every branch that sets cancel also
		// sets focusView.
		if (cancel)
		{
			focusView.requestFocus();
		}
		else
		{
			progressDialog = ProgressDialogHelper.showLoadingDialog(ActivityRegisterNew.this);
			submitActivationCode(code, phone);
		}
	}
		
	/**
	 * Second activation step, used only for SoftwareType "0". It goes through ApiClient rather
	 * than the MobileApiClient used for the code check, and dismisses the dialog first in both
	 * callbacks.
	 */
	private void fetchCenterInfo() {
        final Call<CenterInfo> call = ApiClient.createService(ServiceApi.class).getCenterInfo("api/v0/CenterInfo");

        call.enqueue(new Callback<CenterInfo>() {
            @Override
            public void onResponse(Call<CenterInfo> call, Response<CenterInfo> response) {
        		progressDialog.dismiss();
        		
            	if (response.isSuccessful())
            	{
            		SharedPreferences.Editor editor = settings.edit();
            		editor.putString("CustomerName", response.body().getCenterName());
            		editor.commit();
            		ToastHelper.showToast(ActivityRegisterNew.this, "فعال سازی با موفقیت انجام شد", Toast.LENGTH_SHORT, 0);
            		Intent refresh = ActivityRegisterNew.this.getBaseContext().getPackageManager()
            				.getLaunchIntentForPackage(ActivityRegisterNew.this.getBaseContext().getPackageName());
            		refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(refresh);
            		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            	}
            	else
            	{
            		// Removes the details stored by submitActivationCode, so a failed center
            		// lookup leaves the app unactivated.
            		clearCredentials();
            		
            		ToastHelper.showToast(ActivityRegisterNew.this, "خطا در دریافت اطلاعات دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            	}
            }

            @Override
            public void onFailure(Call<CenterInfo> call, Throwable throwable) {
        		progressDialog.dismiss();
        		clearCredentials();
        		
        		ToastHelper.showToast(ActivityRegisterNew.this, "خطا در دریافت اطلاعات دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);            	
            }
        });
    }    
	
	/**
	 * Resets the session server and removes four of the keys written on activation; SoftwareType,
	 * CustomerName and Theme stay in place.
	 */
	private void clearCredentials()
	{
		// clear current credentials
		UserSession.getInstance().setCustomerServer(null);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("UserName");
		editor.remove("FullName");
		editor.remove("CustomerServer");
		editor.remove("CustomerUC");
   		editor.commit();		
	}

    /**
     * Must run before setContentView so the chosen theme applies to the inflated layout. It is
     * also where the settings field gets its value.
     */
    private void loadThemeSettings()
    {
        // apply theme settings
    	settings = getSharedPreferences("Settings", MODE_PRIVATE);
    	
    	// The "Theme" flag defaults to true, which selects the dark theme when the user has never
    	// set it.
    	int appTheme = settings.getBoolean("Theme", true) ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Light_NoActionBar;
    	
    	setTheme(appTheme);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// load the theme settings before the layout is inflated
        loadThemeSettings();

		// Forces a left-to-right layout on the whole window, whatever the locale's direction.
		final View parentView = getWindow().getDecorView();			
		parentView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);					
		
		setContentView(R.layout.activity_register_new);
		
		logoView = findViewById(R.id.RegisterNewLogo);
		codeInput = findViewById(R.id.RegisterTxtCode);
		phoneInput = findViewById(R.id.RegisterNewTxtPhone);
		submitButton = findViewById(R.id.RegisterNewBtnSubmit);
		descriptionView = findViewById(R.id.RegisterNewDescription2);
		descriptionView.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(ActivityRegisterNew.this, R.drawable.ic_help), null);
		descriptionView.setCompoundDrawablePadding(10);
		
		panelLayout = findViewById(R.id.RegisterNewLinearLayout);
		
		View parent = findViewById(R.id.RegisterNewLayout);
		
		// Reads the same "Theme" flag with the same default, so the backgrounds match the theme
		// set in loadThemeSettings.
		if (settings.getBoolean("Theme", true))
		{			
			parent.setBackground(AppCompatResources.getDrawable(ActivityRegisterNew.this, R.drawable.gradient_splash_background_dark));
		    panelLayout.setBackground(AppCompatResources.getDrawable(ActivityRegisterNew.this, R.drawable.effect_login_panel_dark));			
		}
		else
		{			
			parent.setBackground(AppCompatResources.getDrawable(ActivityRegisterNew.this, R.drawable.gradient_splash_background));
		    panelLayout.setBackground(AppCompatResources.getDrawable(ActivityRegisterNew.this, R.drawable.effect_login_panel));			
		}
		
	    logoView.setBackground(AppCompatResources.getDrawable(ActivityRegisterNew.this, R.drawable.ic_lock_open_big));
		
		submitButton.setOnClickListener(new View.OnClickListener() {
		
			@Override			
			public void onClick(View v) {	
				// Hides the soft keyboard before validating, so field errors and the progress
				// dialog are not covered by it.
				if (v != null) {
					InputMethodManager imm = (InputMethodManager)
							ActivityRegisterNew.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);				
				}
				
				validateAndSubmit();
			}
		});		
	}
}
