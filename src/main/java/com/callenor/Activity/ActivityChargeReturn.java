/*
 * Shows the outcome of a gateway payment, read from the query parameters of the Uri that opened
 * the activity. An empty "refrencenumber" means failure; otherwise the reference number and the
 * grouped amount are shown. An extra message appears when the static ActivityFreeSale.isActive
 * flag is set. Leaving through the close icon or back clears that flag, and then either restarts
 * ActivityMain in a fresh task or just finishes, depending on ActivityMain.isActive.
 */
package com.callenor.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.callenor.R;

public class ActivityChargeReturn extends AppCompatActivity {

    TextView freeSaleText, descriptionText, referenceNumberTitle, referenceNumberText, amountTitle, amountText;
    ImageView logo;
    String description, referenceNumber, amount;
    SharedPreferences settings;

    /**
     * Both branches clear ActivityFreeSale.isActive so that a later result is not shown as a
     * free-sale purchase.
     */
    private void returnToMain() {
        if (ActivityMain.isActive) {
            if (ActivityFreeSale.isActive) {
                ActivityFreeSale.isActive = false;
            }
            // When ActivityMain is running, it is restarted as the root of a new task, which drops
            // this screen and any others above it.
            Intent intent = new Intent(ActivityChargeReturn.this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (ActivityFreeSale.isActive) {
                ActivityFreeSale.isActive = false;
            }
            finish();
        }
    }

    private void applyTheme() {
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        if( settings.contains("Theme") && settings.getBoolean("Theme", true) )
            setTheme(R.style.AppTheme_Dark_NoActionBar);
        else
            setTheme(R.style.AppTheme_Light_NoActionBar);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setText(getTitle());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain();
            }
        });
    }

    @Override
    public void onBackPressed(){
        returnToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_charge_return);

        setupToolbar();

        logo = findViewById(R.id.ChargeReturnLogo);
        descriptionText = findViewById(R.id.ChargeReturn_Description);
        referenceNumberTitle = findViewById(R.id.ChargeReturn_RefrenceNumberTitle);
        referenceNumberText = findViewById(R.id.ChargeReturn_RefrenceNumber);
        amountTitle = findViewById(R.id.ChargeReturn_AmountTitle);
        amountText = findViewById(R.id.ChargeReturn_Amount);
        freeSaleText = findViewById(R.id.ChargeReturn_FreeSale);
        // All three values come from the data Uri; the code expects the activity to be opened with
        // one that carries these parameters.
        description = getIntent().getData().getQueryParameter("description");
        // Every period is removed from the description before it is shown.
        description = description.replace(".","");
        referenceNumber = getIntent().getData().getQueryParameter("refrencenumber");
        amount = getIntent().getData().getQueryParameter("amount");

        // An empty reference number marks failure; in that case the amount is left unformatted and
        // hidden.
        if (referenceNumber.isEmpty()){
            logo.setBackground(AppCompatResources.getDrawable(ActivityChargeReturn.this, R.drawable.ic_sentiment_dissatisfied_big));
            descriptionText.setText(description);
            descriptionText.setTextColor(Color.parseColor("#c00000"));
            if (ActivityFreeSale.isActive){
                freeSaleText.setText( "خرید شما از رستوران آزاد با خطا به پایان رسید لطفا دوباره سعی کنید" );
                freeSaleText.setTextColor(Color.parseColor("#c00000"));
            }
            referenceNumberText.setVisibility(View.INVISIBLE);
            referenceNumberText.setText(referenceNumber);
            amountText.setVisibility(View.INVISIBLE);
            amountText.setText(amount);
        }else {
            logo.setBackground(AppCompatResources.getDrawable(ActivityChargeReturn.this, R.drawable.ic_sentiment_satisfied_big));
            descriptionText.setText(description);
            descriptionText.setTextColor(Color.parseColor("#4e9525"));
            if (ActivityFreeSale.isActive){
                freeSaleText.setText( "خرید شما از رستوران آزاد با موفقیت ثبت شد" );
                freeSaleText.setTextColor(Color.parseColor("#4e9525"));
            }
            referenceNumberTitle.setVisibility(View.VISIBLE);
            referenceNumberText.setVisibility(View.VISIBLE);
            referenceNumberText.setText(referenceNumber);
            amountTitle.setVisibility(View.VISIBLE);
            amountText.setVisibility(View.VISIBLE);
            // The amount is formatted with grouping and no decimals; e.g. "150000" becomes
            // "150,000".
            amountText.setText(String.format("%,.0f", Double.parseDouble(amount))+" ریال ");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes this screen whenever it starts while ActivityMain is not marked active.
        if(ActivityMain.isActive == false) {
            finish();

        }
    }

}
