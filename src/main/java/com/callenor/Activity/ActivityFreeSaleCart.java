/*
 * Shows a free-sale cart passed in through the intent, totals it, and drives checkout with one
 * button whose label picks the next step. A click opens a progress dialog and then does one of
 * three things: it sends the cart for checking (loadCart), it requests an invoice and opens its
 * payment page (requestPayment), or it closes the screen. Every one of these paths dismisses that
 * dialog. loadCart replaces cartItems with the server's list and relabels the button, so the order
 * is check first, then pay. Both network calls run asynchronously through Retrofit and report back
 * in their callbacks.
 */
package com.callenor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.CartAdapter;
import app.api.ApiClient;
import app.api.AuthApi;
import app.model.FoodOrder;
import app.model.PaymentInfo;
import app.util.ProgressDialogHelper;
import app.util.UserSession;
import app.util.ToastHelper;

import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityFreeSaleCart extends AppCompatActivity {

    List<FoodOrder> cartItems;
    ListView cartListView;
    TextView sumPriceView;
    Button saveButton;
    /**
     * Running sum of price times count over cartItems. onCreate adds to it from zero, and loadCart
     * resets it before summing again.
     */
    Integer totalPrice = 0;
    /**
     * Created by each button click and dismissed by whichever callback or switch case ends that
     * click.
     */
    ProgressDialog progressDialog;
    SharedPreferences settings;

    private AuthApi api = ApiClient.createService(AuthApi.class);
    private String token = UserSession.getInstance().getToken();

    /**
     * Sends the current cartItems with an applicant field. On success it opens the returned
     * invoice's payment page through ACTION_VIEW, so another app shows it, and then closes this
     * screen.
     */
    private void requestPayment() {
        Map<String, Object> data = new HashMap<>();
        data.put("applicant", "android");
        api.submitFreeSaleInvoice(cartItems, "api/v0/FreeSale", data, "Bearer " + token).enqueue(new Callback<PaymentInfo>() {
            @Override
            public void onResponse(Call<PaymentInfo> call, Response<PaymentInfo> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // The link joins the session's customer server, the invoice number and the
                    // amount as query parameters. For example, invoice 123 and amount 130000 give
                    // .../AndroidPayment/Get?invoiceNumber=123&amount=130000.
                    String payLink = UserSession.getInstance().getCustomerServer() + "/AndroidPayment/Get?invoiceNumber=" + response.body().getInvoiceNumber() + "&amount=" + response.body().getAmount();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payLink));
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        // On an unsuccessful response the raw error body text is shown to the user
                        // unchanged. Reading it can throw IOException, which is only printed.
                        String errorMessage = response.errorBody().string();
                        ToastHelper.showToast(ActivityFreeSaleCart.this, errorMessage, Toast.LENGTH_SHORT, 1);
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentInfo> call, Throwable t) {
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityFreeSaleCart.this, "خطا در عملیات پرداخت لطفا دوباره سعی کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    /**
     * Posts the cart for checking and takes the returned list as the new cart, so the adapter, the
     * total and the button all follow the server's version rather than the local one.
     */
    private void loadCart() {
        api.getFreeSaleCartList(cartItems, "api/v0/FreeSale", "Bearer " + token).enqueue(new Callback<List<FoodOrder>>() {
            @Override
            public void onResponse(Call<List<FoodOrder>> call, Response<List<FoodOrder>> response) {
                progressDialog.dismiss();
                // An empty returned list counts as failure, which leaves the old cart, total and
                // button label in place.
                if (response.isSuccessful() && response.body().size() > 0) {
                    cartItems = response.body();
                    CartAdapter cartAdapter = new CartAdapter(cartItems, ActivityFreeSaleCart.this);
                    cartListView.setAdapter(cartAdapter);

                    ToastHelper.showToast(ActivityFreeSaleCart.this, "بررسی و ثبت موقت با موفقیت انجام شد", Toast.LENGTH_LONG, 0);

                    // Any item whose state is above zero marks the cart as needing changes. That
                    // switches the button to the label whose click only closes this screen,
                    // instead of the paying label.
                    Boolean hasUnconfirmedItems = false;
                    totalPrice = 0;
                    for (FoodOrder item : cartItems) {
                        // Example: items of 50000 x 2 and 30000 x 1 give 100000 + 30000 = 130000.
                        totalPrice = totalPrice + (item.getPrice() * item.getCount());
                        if (item.getState() > 0)
                            hasUnconfirmedItems = true;
                    }
                    // %,.0f prints the total with no decimals and with the default locale's
                    // grouping separators, so 130000 shows as 130,000 in an English locale.
                    sumPriceView.setText("جمع کل: " + String.format("%,.0f", (float) (int) totalPrice) + " ریال ");
                    saveButton.setText(hasUnconfirmedItems ? "اصلاح اقلام تایید نشده" : "پرداخت و تکمیل سفارش");
                } else {
                    ToastHelper.showToast(ActivityFreeSaleCart.this, "خطا در تایید نهایی لطفا دوباره سعی کنید", Toast.LENGTH_SHORT, 1);
                }
            }

            @Override
            public void onFailure(Call<List<FoodOrder>> call, Throwable t) {
                progressDialog.dismiss();
                ToastHelper.showToast(ActivityFreeSaleCart.this, "خطا در تایید نهایی لطفا دوباره سعی کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    /**
     * The dark style is used only when the Theme key exists and is true; a missing key gives the
     * light style. This runs before setContentView so the inflated views take the chosen style.
     */
    private void applyTheme() {
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        setTheme(settings.contains("Theme") && settings.getBoolean("Theme", true) ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Light_NoActionBar);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitle());
        // The activity title is written into the custom toolbar_title view, so the toolbar's own
        // title is blanked to keep it from showing twice.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The close icon ends the activity and returns to whatever started it.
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
        applyTheme();
        // Forces right-to-left layout for the whole window whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_free_sale_cart);
        setupToolbar();

        Intent intent = getIntent();
        cartItems = new ArrayList<>();
        cartItems.clear();
        // The cart comes from the serializable CartList extra set by the starting activity, and
        // this list is what the first check request sends.
        cartItems = (List<FoodOrder>) intent.getSerializableExtra("CartList");

        for (FoodOrder item : cartItems) {
            totalPrice = totalPrice + (item.getPrice() * item.getCount());
        }

        CartAdapter cartAdapter = new CartAdapter(cartItems, this);
        cartListView = findViewById(R.id.CartListView);

        cartListView.setAdapter(cartAdapter);
        // Here a missing Theme key reads as false, which matches applyTheme choosing the light
        // style in that case.
        if (settings.getBoolean("Theme", false))
            cartListView.setBackgroundColor(Color.parseColor("#3f3b3b"));

        sumPriceView = findViewById(R.id.FreeSaleCartSumPrice);
        sumPriceView.setText("جمع کل: " + String.format("%,.0f", (float) (int) totalPrice) + " ریال ");

        saveButton = findViewById(R.id.FreeSaleCartBtnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = ProgressDialogHelper.showLoadingDialog(ActivityFreeSaleCart.this);
                // The button text tells which checkout step comes next
                switch (saveButton.getText().toString()) {
                    // The check step. After a successful check, loadCart sets the label to one of
                    // the two cases below.
                    case "تایید نهایی":
                        loadCart();
                        break;
                    case "پرداخت و تکمیل سفارش":
                        requestPayment();
                        break;
                    // Nothing is sent here: the dialog opened above is closed at once and the
                    // screen finishes, returning to the previous screen.
                    case "اصلاح اقلام تایید نشده":
                        progressDialog.dismiss();
                        finish();
                        break;
                }
            }
        });
    }
}
