/*
 * Robolectric tests of the top-up flow. Each test signs in through MainScreenTest.main, opens
 * ActivityCharge once its bank spinner is filled, types an amount, confirms it and reads back the
 * payment page intent. Confirming asks the server for an invoice number, and the dialog's OK opens
 * the page only after the number for the amount shown has arrived. The page's redirect is fetched
 * over HTTP to get the return link, which is then opened in ActivityChargeReturn, with the
 * server's credit and invoice state checked before and after markPaid.
 */
package com.callenor;

import static com.callenor.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.callenor.Activity.ActivityCharge;
import com.callenor.Activity.ActivityChargeReturn;
import com.callenor.Activity.ActivityFreeSale;
import com.callenor.Activity.ActivityMain;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    /**
     * As a field initialiser this runs for each new test instance, so the server is reset before
     * every test body.
     */
    private final StandInServer server = AppHarness.server();

    /** Signs in as 4002 and opens the top-up screen once its banks have arrived. */
    private ActivityCharge openCharge() {
        MainScreenTest.main("4002", "0", "5678");
        return chargeScreen();
    }

    private static ActivityCharge chargeScreen() {
        ActivityCharge charge = Robolectric.buildActivity(ActivityCharge.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCharge.class)).setup().get();
        Spinner banks = charge.findViewById(R.id.ChargeSpinnerSelectBank);
        // The bank list arrives asynchronously; both an adapter and a selected row are needed
        // before tests read a bank's logo or name.
        waitFor(() -> banks.getAdapter() != null && banks.getSelectedView() != null);
        return charge;
    }

    /** The invoice number has reached the screen (it shows nothing when it does; the dialog's OK sends it). */
    private static boolean invoiceArrived(ActivityCharge charge) {
        try {
            // invoiceNumber is a private field of ActivityCharge and is read by reflection, so
            // renaming it makes every test that waits on it fail with an AssertionError.
            Field invoice = ActivityCharge.class.getDeclaredField("invoiceNumber");
            invoice.setAccessible(true);
            return invoice.get(charge) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the digits one at a time, as a keyboard does. */
    private static void type(EditText field, String digits) {
        field.setText("");
        // Appending one character at a time makes the amount field regroup its digits after each
        // key press, as it would with a real keyboard.
        for (char c : digits.toCharArray()) field.append(String.valueOf(c));
    }

    /** Confirms a valid amount and returns the payment page intent the dialog's OK starts. */
    private Intent pay(ActivityCharge charge, String digits) {
        type(charge.findViewById(R.id.ChargeTxtNewCredit), digits);
        charge.findViewById(R.id.ChargeBtnPayment).performClick();
        // OK is pressed only after the invoice has arrived; pressed earlier it starts nothing, as
        // okWaitsForTheInvoiceOfTheAmountShown shows.
        waitFor(() -> invoiceArrived(charge));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
        return shadowOf(charge).getNextStartedActivity();
    }

    /** The return link the payment page links back with (its redirect), fetched as a browser would (no session). */
    private static String followPaymentPage(Intent page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        // Without this setting HttpURLConnection would follow the 302 itself and the Location
        // header holding the return link would be lost.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** A Persian phone: the amount is grouped in Persian digits as it is typed, and sent in ASCII. */
    @Test
    @Config(qualifiers = "fa")
    public void topUpOpensThePaymentPage() {
        ActivityCharge charge = openCharge();
        // The credit waited for is the server's 300000 for user 4002, the same value checked in
        // returnScreenShowsFailureThenSuccess, shown here with Persian digits and separator under
        // the fa qualifier.
        waitFor(() -> ((TextView) charge.findViewById(R.id.ChargeOldTxtCredit)).length() > 0);
        assertEquals("۳۰۰٬۰۰۰ ریال ", ((TextView) charge.findViewById(R.id.ChargeOldTxtCredit)).getText().toString());
        Spinner banks = charge.findViewById(R.id.ChargeSpinnerSelectBank);
        // The server offers three banks, and the selected row's logo must already be decoded into
        // a bitmap.
        assertEquals(3, banks.getAdapter().getCount());
        ImageView logo = banks.getSelectedView().findViewById(R.id.ImgBank_Logo);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);

        EditText amount = charge.findViewById(R.id.ChargeTxtNewCredit);
        type(amount, "25000");
        // Typing 25000 shows 25,000 in Persian digits, while the page URL below still carries
        // amount=25000 in ASCII.
        assertEquals("۲۵٬۰۰۰", amount.getText().toString());
        charge.findViewById(R.id.ChargeBtnPayment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("مبلغ: ۲۵٬۰۰۰ ریال ", ((TextView) dialog.findViewById(R.id.FinalCharge_TxtNewCredit)).getText().toString());
        assertEquals("بانک ملت", ((TextView) dialog.findViewById(R.id.FinalCharge_TxtBankName)).getText().toString());

        waitFor(() -> invoiceArrived(charge));
        dialog.findViewById(R.id.btn_ok_dialog).performClick();
        Intent page = shadowOf(charge).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL must carry the invoice the server issued last for 4002, which ties the page to
        // the amount that was confirmed.
        assertTrue(page.getDataString(), page.getDataString().endsWith("/AndroidPayment/Get?invoiceNumber="
                + server.lastInvoice("4002") + "&amount=25000"));
        assertFalse(page.hasExtra("com.android.browser.headers")); // the session's token goes to no browser
    }

    @Test
    public void amountChecksShowTheirErrorsAndSendNothing() {
        ActivityCharge charge = openCharge();
        EditText amount = charge.findViewById(R.id.ChargeTxtNewCredit);
        View pay = charge.findViewById(R.id.ChargeBtnPayment);
        type(amount, "1234567");
        // Under the default locale seven digits are grouped in threes with ASCII digits, so
        // 1234567 becomes 1,234,567.
        assertEquals("1,234,567", amount.getText().toString());

        type(amount, "12");
        // Each bad amount is checked on the click itself, before any request, so its error can be
        // asserted at once.
        pay.performClick();
        assertEquals(charge.getString(R.string.error_empty_NewCredit), amount.getError().toString());
        type(amount, "9999");
        pay.performClick();
        assertEquals(charge.getString(R.string.error_empty_NewCredit2), amount.getError().toString());
        type(amount, "12345678901");
        // The previous error is cleared first, so the assertion proves that this click set the
        // error again.
        amount.setError(null);
        pay.performClick();
        assertEquals(charge.getString(R.string.error_empty_NewCredit2), amount.getError().toString());
        type(amount, "123456789012345678901"); // past a long
        amount.setError(null);
        pay.performClick();
        assertEquals(charge.getString(R.string.error_empty_NewCredit2), amount.getError().toString());
        // A fixed wait lets any request sent by mistake reach the server before the test checks
        // that no invoice exists for 4002.
        AppHarness.settle();
        assertNull(server.lastInvoice("4002"));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Either no dialog was shown at all or the latest one has no OK button, so no confirmation
        // dialog opened for any bad amount.
        assertTrue(latest == null || latest.findViewById(R.id.btn_ok_dialog) == null);
    }

    /** OK before the invoice has come, or after the amount changed, opens no page with a missing or stale invoice. */
    @Test
    public void okWaitsForTheInvoiceOfTheAmountShown() {
        ActivityCharge charge = openCharge();
        // The invoice for 25000 has arrived; after 30000 is confirmed, OK must not reuse it.
        pay(charge, "25000");
        type(charge.findViewById(R.id.ChargeTxtNewCredit), "30000");
        charge.findViewById(R.id.ChargeBtnPayment).performClick();
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog);
        // Pressed while the 30000 invoice is still pending, OK starts nothing even though an older
        // invoice exists; the same button works once the new one has come.
        ok.performClick();
        assertNull(shadowOf(charge).getNextStartedActivity());
        waitFor(() -> invoiceArrived(charge));
        ok.performClick();
        assertTrue(shadowOf(charge).getNextStartedActivity().getDataString()
                .endsWith("invoiceNumber=" + server.lastInvoice("4002") + "&amount=30000"));
    }

    /** A failed invoice or bank list request shows the error once, with no endless asking again. */
    @Test
    public void failedRequestsShowAnErrorOnce() {
        ActivityCharge charge = openCharge();
        // The invoice endpoint now answers with status 500, and the screen must report this with a
        // toast.
        server.fail("api/v0/chargecard", 500);
        type(charge.findViewById(R.id.ChargeTxtNewCredit), "25000");
        charge.findViewById(R.id.ChargeBtnPayment).performClick();
        waitFor(() -> "خطا در دریافت اطلاعات لطفا دوباره تلاش کنید".equals(AppHarness.lastToast()));
        // The bank list uses the same path, so with status 0 set there the fresh screen must end
        // with its payment button disabled and no dialog showing.
        server.fail("api/v0/chargecard", 0);
        ActivityCharge offline = Robolectric.buildActivity(ActivityCharge.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCharge.class)).setup().get();
        waitFor(() -> !offline.findViewById(R.id.ChargeBtnPayment).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The hit count is taken once the button is disabled and compared again after settle(), so
        // any retry loop would show up as extra hits.
        int asked = server.hits("api/v0/chargecard");
        AppHarness.settle();
        assertEquals(asked, server.hits("api/v0/chargecard"));
    }

    @Test
    public void returnScreenShowsFailureThenSuccess() throws Exception {
        ActivityCharge charge = openCharge();
        Intent page = pay(charge, "40000");
        String invoice = server.lastInvoice("4002");

        Intent unpaid = new Intent(Intent.ACTION_VIEW, Uri.parse(followPaymentPage(page)));
        // The return link must resolve through the manifest's intent filters to
        // ActivityChargeReturn, as it would for a browser following the redirect.
        assertEquals(ActivityChargeReturn.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(unpaid, 0).activityInfo.name);
        ActivityChargeReturn failed = Robolectric.buildActivity(ActivityChargeReturn.class, unpaid).setup().get();
        assertEquals("پرداخت انجام نشد تراکنش از سوی بانک تایید نشده است",
                ((TextView) failed.findViewById(R.id.ChargeReturn_Description)).getText().toString());
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.ChargeReturn_RefrenceNumber).getVisibility());
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.ChargeReturn_Amount).getVisibility());
        assertEquals(300000, server.credit("4002"));

        // markPaid settles the invoice on the server, so the same page now redirects with a
        // reference number and the credit rises by 40000, from 300000 to 340000.
        server.markPaid(invoice);
        Uri link = Uri.parse(followPaymentPage(page));
        ActivityChargeReturn paid = Robolectric.buildActivity(ActivityChargeReturn.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertEquals("افزایش اعتبار با موفقیت انجام شد", ((TextView) paid.findViewById(R.id.ChargeReturn_Description)).getText().toString());
        assertTrue(link.getQueryParameter("refrencenumber").length() > 0);
        assertEquals(link.getQueryParameter("refrencenumber"), ((TextView) paid.findViewById(R.id.ChargeReturn_RefrenceNumber)).getText().toString());
        assertEquals("40,000 ریال ", ((TextView) paid.findViewById(R.id.ChargeReturn_Amount)).getText().toString());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ChargeReturn_Amount).getVisibility());
        assertEquals(340000, server.credit("4002"));

        // Back from a completed top-up must start ActivityMain, which next() asserts.
        paid.onBackPressed();
        assertNotNull(AppHarness.next(paid, ActivityMain.class));
    }

    @Test
    public void topUpAfterTheFreeRestaurantClosedByItsButtonShowsNoFreeSaleLine() throws Exception {
        MainScreenTest.main("4002", "0", "5678");
        ActivityFreeSale sale = Robolectric.buildActivity(ActivityFreeSale.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFreeSale.class)).setup().get();
        // Waits until the free-sale screen has its food data, so the screen is closed only after
        // its request has been answered.
        waitFor(() -> ((TextView) sale.findViewById(R.id.FreeSale_FoodSelf)).length() > 0);
        ViewGroup toolbar = sale.findViewById(R.id.toolbar);
        // The close button is found as the toolbar's ImageButton child, not by an id.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // the close (X) button
        assertTrue(sale.isFinishing());

        Intent page = pay(chargeScreen(), "20000");
        ActivityChargeReturn failed = Robolectric.buildActivity(ActivityChargeReturn.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(followPaymentPage(page)))).setup().get();
        assertEquals("پرداخت انجام نشد تراکنش از سوی بانک تایید نشده است",
                ((TextView) failed.findViewById(R.id.ChargeReturn_Description)).getText().toString());
        // After the free-sale screen was closed with its button, the failed return screen leaves
        // its free-sale line empty.
        assertEquals("", ((TextView) failed.findViewById(R.id.ChargeReturn_FreeSale)).getText().toString());
    }
}
