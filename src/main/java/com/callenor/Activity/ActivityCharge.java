/*
 * Lets the user top up their credit through a bank payment gateway that opens in an external
 * browser. onCreate shows a loading dialog, fetches the allowed banks and the minimum and maximum
 * amounts, and wires up the amount field, bank spinner and pay button. onResume refreshes the
 * current credit. A pay click checks the amount against the fetched limits, clears invoiceNumber,
 * asks the server for a new invoice and at once shows a confirmation dialog. That dialog's OK
 * button opens the payment page only after the invoice number has arrived. The async callbacks and
 * click handlers share state through the amount, selectedBank* and invoiceNumber fields.
 */
package com.callenor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.adapter.BankLogoAdapter;
import app.api.ApiClient;
import app.api.ServiceApi;
import app.model.BankGateway;
import app.model.IncreaseLimits;
import app.model.InvoiceSummary;
import app.model.PaymentResponse;
import app.util.ProgressDialogHelper;
import app.util.ToastHelper;
import app.util.UserSession;

import com.callenor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class ActivityCharge extends AppCompatActivity {

    EditText amountInput;
    Spinner bankSpinner;
    TextView creditText;
    SharedPreferences settings;
    BankLogoAdapter bankAdapter;
    ProgressDialog progressDialog;
    Button paymentButton;
    /**
     * amount holds the checked amount as plain ASCII digits with grouping removed;
     * selectedBankName is shown in the confirmation dialog.
     */
    String amount , selectedBankName;
    /**
     * IPG bank id of the current spinner item, kept as a string and sent with the invoice request.
     */
    String selectedBankId;
    /**
     * Null until requestInvoiceNumber succeeds with a positive number; the pay button resets it so
     * an invoice made for an earlier amount is never reused.
     */
    Integer invoiceNumber;
    /**
     * Bounds taken from the bank-list response; they stay null until that response succeeds.
     */
    Integer maxAmount, minAmount;

    /**
     * Both are read once when the activity object is built, so a later token change in the session
     * is not seen by this instance.
     */
    private ServiceApi api = ApiClient.createService(ServiceApi.class);
    private String token = UserSession.getInstance().getToken();



    /**
     * Builds the confirmation dialog for the given amount and bank name; the invoice request is
     * already running, so the dialog can appear before invoiceNumber is set.
     */
    private void showFinalChargeDialog(String amount , String bank) {

        PaymentResponse paymentResponse = new PaymentResponse(invoiceNumber, this.amount);
        final Dialog finalChargeDialog = new Dialog(this);
        finalChargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        finalChargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finalChargeDialog.setContentView(R.layout.dialog_final_charge);

        TextView amountText = finalChargeDialog.findViewById(R.id.FinalCharge_TxtNewCredit);
        // amount is plain digits, so for example "150000" is shown as "150,000" with no decimals.
        amountText.setText("مبلغ: "+String.format("%,.0f", Double.parseDouble(amount))+" ریال ");

        TextView bankNameText = finalChargeDialog.findViewById(R.id.FinalCharge_TxtBankName);
        bankNameText.setText(bank);

        Button dialogButtonCancel = finalChargeDialog.findViewById(R.id.btn_cancel_dialog);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalChargeDialog.dismiss();
            }
        });

        Button dialogButtonOK = finalChargeDialog.findViewById(R.id.btn_ok_dialog);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here keeps the dialog open, so the user can press OK again once the
                // invoice callback has filled the field.
                if (invoiceNumber == null) // the invoice of this amount has not come yet
                    return;
                openPaymentPage();
                finalChargeDialog.dismiss();
            }
        });
        finalChargeDialog.show();
    }

    /**
     * Maps Arabic-Indic (U+0660–U+0669) and Extended Arabic-Indic (U+06F0–U+06F9) digits to ASCII
     * by shifting each one by its block's offset, and leaves every other character unchanged, so
     * Long.parseLong can read input typed on a Persian keyboard; e.g. U+06F5 minus (U+06F0 − '0')
     * gives '5'.
     */
    private static String toAsciiDigits(String text) {
        char[] digits = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= '\u0660' && ch <= '\u0669') {
                ch -= '\u0660' - '0';
            } else if (ch >= '\u06F0' && ch <= '\u06F9') {
                ch -= '\u06F0' - '0';
            }
            digits[i] = ch;
        }
        return new String(digits);
    }

    /**
     * Reformats the attached field with grouping separators while the user types and keeps the
     * cursor at the same place relative to the digits. DecimalFormat built from a pattern uses the
     * default locale's symbols, so the separators it strips and inserts follow that locale.
     */
    public class AmountFormatWatcher implements TextWatcher {
        private DecimalFormat decimalFormat ;
        private EditText editText;
        private boolean hasDecimal;
        private DecimalFormat integerFormat;

        public AmountFormatWatcher(EditText editText) {

            this.decimalFormat = new DecimalFormat("#,###.##");
            // Keeps a trailing decimal separator when formatting, so text such as "12." survives
            // reformatting while the fraction is still being typed.
            this.decimalFormat.setDecimalSeparatorAlwaysShown(true);
            this.integerFormat = new DecimalFormat("#,###");

            this.editText = editText;
            this.hasDecimal = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs before afterTextChanged for the same edit, so this flag tells it which of the
            // two formats to apply.
            this.hasDecimal = s.toString().contains(String.valueOf(this.decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The setText calls below would fire this watcher again and recurse; detaching it
            // first and reattaching it at the end prevents that.
            editText.removeTextChangedListener(this);
            try {
                int initialLength, endLength;
                initialLength = editText.getText().length();
                // Grouping separators are removed before parsing so the text is read as one number
                // and then regrouped from scratch.
                String valueString = s.toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
                Number value = decimalFormat.parse(valueString);
                int cursorPosition = editText.getSelectionStart();

                if (hasDecimal)
                    editText.setText(decimalFormat.format(value));
                else {
                    editText.setText(integerFormat.format(value));
                }

                endLength = editText.getText().length();
                // Shifts the old cursor by the number of characters the reformat added or removed;
                // e.g. typing the fourth digit of "1234" gives length 4 before and "1,234" with
                // length 5 after, so a cursor at 4 moves to 5.
                int selection = (cursorPosition + (endLength - initialLength));

                if (selection > 0 && selection <= editText.getText().length()) {
                    editText.setSelection(selection);
                } else {
                    editText.setSelection(editText.getText().length() - 1);
                }
            } catch (NumberFormatException nfe) {
            } catch (ParseException e) {
            }
            // Reached even when parsing fails, for example on empty text, because both exceptions
            // are caught above, so the watcher always stays attached.
            editText.addTextChangedListener(this);
        }
    }

    /**
     * Fetches the gateway list and amount limits; each outcome also ends the loading dialog shown
     * in onCreate.
     */
    private void loadChargeOptions(){

        api.getBankList("api/v0/ChargeCard","Bearer "+token).enqueue(new Callback<IncreaseLimits>() {
            @Override
            public void onResponse(Call<IncreaseLimits> call, Response<IncreaseLimits> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    // An empty list disables the pay button, and nothing in this activity enables
                    // it again.
                    if (response.body().getListIpgBanks().isEmpty()) {
                        paymentButton.setEnabled(false);
                        ToastHelper.showToast(ActivityCharge.this, "بانکی از سوی مرکز برای افزایش اعتبار اینترنتی تعیین نشده است", Toast.LENGTH_LONG, 2);
                        return;
                    }
                    IncreaseLimits limits = response.body();
                    // The item-selected listener set in onCreate reads selectedBankName and
                    // selectedBankId from the BankGateway items of this adapter.
                    bankAdapter = new BankLogoAdapter(ActivityCharge.this, android.R.layout.simple_spinner_item, limits.getListIpgBanks());
                    bankSpinner.setAdapter(bankAdapter);
                    minAmount = (limits.getMinIncrease());
                    maxAmount = (limits.getMaxIncrease());

                } else if (response.code()==401){
                    Toast.makeText(ActivityCharge.this,
                            "اتمام اعتبار اکانت لطفا دوباره وارد شوید", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityCharge.this, ActivityLoginNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    Toast.makeText(ActivityCharge.this,"Unknown Error !", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ActivityCharge.this, ActivityLoginNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<IncreaseLimits> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Payment stays disabled because the bank list and limits are unknown without this
                // response.
                paymentButton.setEnabled(false);
                ToastHelper.showToast(ActivityCharge.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });

    }

    private void openPaymentPage(){

        // Opens the gateway page in the browser through ACTION_VIEW; the invoice number and the
        // ASCII-digit amount go in the query string.
        String url = UserSession.getInstance().getCustomerServer() + "/AndroidPayment/Get?invoiceNumber=" + invoiceNumber +"&amount=" + amount;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Shows the current credit and ignores failures, leaving the old text in place. It is called
     * from onResume, so the balance refreshes whenever the user comes back to this screen, for
     * example from the browser.
     */
    private void loadCredit(){

        creditText = findViewById(R.id.ChargeOldTxtCredit);

        api.getUserCredit("api/v0/Credit","Bearer "+token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The body is a numeric string, shown with grouping and no decimals.
                    creditText.setText(String.format("%,.0f", Double.parseDouble(response.body()))+" ریال ");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Asks the server to create an invoice for the chosen bank and amount; the result reaches
     * invoiceNumber asynchronously, and the confirmation dialog's OK button waits for it.
     */
    private void requestInvoiceNumber(){


        Map<String, Object> params = new HashMap<>();
        params.put("IPGBankID", selectedBankId );
        params.put("Amount", amount );

        api.getInvoiceNumber("api/v0/ChargeCard",params,"Bearer "+token).enqueue(new Callback<InvoiceSummary>() {
            @Override
            public void onResponse(Call<InvoiceSummary> call, Response<InvoiceSummary> response) {
                // Only a positive invoice number counts as success; zero or less leaves
                // invoiceNumber null and shows an error toast.
                if (response.isSuccessful() && response.body().getInvoiceNumber()>0) {
                    invoiceNumber = response.body().getInvoiceNumber();
                } else {
                    ToastHelper.showToast(ActivityCharge.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
                }
            }

            @Override
            public void onFailure(Call<InvoiceSummary> call, Throwable t) {
                ToastHelper.showToast(ActivityCharge.this, "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, 1);
            }
        });
    }

    /**
     * Must run before setContentView so the inflated views use the chosen theme; a missing "Theme"
     * key gives light, and a stored true gives dark.
     */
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
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Forces right-to-left layout whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_charge);

        // Show progress dialog
        progressDialog = ProgressDialogHelper.showLoadingDialog(this);

        setupToolbar();

        // The loading dialog created above is dismissed in this call's callbacks, so it has to
        // exist before the request starts.
        loadChargeOptions();

         amountInput = findViewById(R.id.ChargeTxtNewCredit);
        // The watcher gets the same EditText it is attached to because it rewrites and repositions
        // the cursor in that view itself.
        amountInput.addTextChangedListener(new AmountFormatWatcher(amountInput));

        bankSpinner = findViewById(R.id.ChargeSpinnerSelectBank);
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                BankGateway selectedGateway = (BankGateway) parent.getSelectedItem();
                selectedBankName = selectedGateway.getBankName();
                selectedBankId = String.valueOf(selectedGateway.getIpgBankId());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        paymentButton = findViewById(R.id.ChargeBtnPayment);
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input shorter than three characters, such as "99", is rejected before
                // any parsing.
                if(amountInput.getText().toString().trim().length() < 3){
                    amountInput.setError(getString(R.string.error_empty_NewCredit));
                } else {
                    // Strips both the ASCII comma and the Arabic thousands separator that the
                    // watcher or keyboard may insert, leaving only digits.
                    amount = amountInput.getText().toString().replace(",","").replace("٬","");
                    amount = toAsciiDigits(amount);
                    // The 18-character check runs first and short-circuits, so Long.parseLong
                    // never sees a number too long for a long, which has at most 19 digits. After
                    // that, the value must lie between minAmount and maxAmount, both inclusive.
                    if (amount.length() > 18 || Long.parseLong(amount) < minAmount || Long.parseLong(amount) > maxAmount ){
                        amountInput.setError(getString(R.string.error_empty_NewCredit2));
                    } else { // Everything is fine send request for payment
                        // Cleared so the dialog's OK button waits for the invoice of this new
                        // amount, not one left from an earlier attempt.
                        invoiceNumber = null;
                        requestInvoiceNumber();
                        // Shown straight away, without waiting for the invoice request started on
                        // the line above.
                        showFinalChargeDialog(amount,selectedBankName);
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if the activity ends before loadChargeOptions has answered,
        // so its window is not left attached.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // load credit when opening this page
        loadCredit();
    }
}
