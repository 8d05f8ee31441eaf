/*
 * Robolectric tests of the free-sale flow: choosing a self and a meal, filling the cart from menu
 * rows, confirming the cart with the server, and finishing through the payment return link. Each
 * test signs in through MainScreenTest.main first. Replies arrive asynchronously, so every step
 * that depends on one polls with AppHarness.waitFor. The dialog helpers act on whichever dialog
 * ShadowDialog recorded last, so they must run straight after the click that opens that dialog.
 * Invoice numbers and stored order counts are read back from the server this class holds.
 */
package com.callenor;

import static com.callenor.AppHarness.texts;
import static com.callenor.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FoodAdapter2;
import app.model.FoodOrder;

import com.andremion.counterfab.CounterFab;
import com.callenor.Activity.ActivityChargeReturn;
import com.callenor.Activity.ActivityFreeSale;
import com.callenor.Activity.ActivityFreeSaleCart;
import com.callenor.Activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FreeSaleTest {
    /**
     * JUnit builds a new instance for each test, so this field is fetched again for every test.
     * The tests query whatever server AppHarness returns at that moment.
     */
    private final StandInServer server = AppHarness.server();

    /** Signs in as 4002 and opens the free restaurant once its selves have arrived. */
    private ActivityFreeSale openFreeSale() {
        // Returns only after the dashboard and header replies are handled. This keeps those
        // replies from landing while the free-sale screen loads.
        MainScreenTest.main("4002", "0", "5678");
        ActivityFreeSale sale = Robolectric.buildActivity(ActivityFreeSale.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFreeSale.class)).setup().get();
        // The self list arrives in a reply. Until it does, the self field is empty and the pickers
        // have nothing to choose from.
        waitFor(() -> text(sale, R.id.FreeSale_FoodSelf).length() > 0);
        return sale;
    }

    /**
     * The cast throws if the id belongs to a view that is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shows the menu of the chosen self and meal and waits for its rows. */
    private static RecyclerView showMenu(ActivityFreeSale sale) {
        RecyclerView foods = sale.findViewById(R.id.FreeSaleRecyclerFoodList);
        // The show button requests the menu for whatever self and meal the two fields currently
        // show.
        sale.findViewById(R.id.FreeSaleBtnShow).performClick();
        // The helper waits for laid-out children as well as visibility. The click helper needs
        // bound view holders, and a visible but empty list has none.
        waitFor(() -> foods.getVisibility() == View.VISIBLE && foods.getChildCount() > 0);
        return foods;
    }

    private static void click(RecyclerView foods, int row, int button) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws when the row is off screen or not yet bound.
        foods.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
    }

    private static int cart(ActivityFreeSale sale) {
        // The cart size is read from the count on the floating button, not from any list.
        return ((CounterFab) sale.findViewById(R.id.counter_fab)).getCount();
    }

    /** Picks the option with this name in the open picker dialog. */
    private static void pick(String name) {
        // The picker is the latest dialog, so pick must follow the click that opened it.
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        // Every option whose text matches is clicked. When nothing matches, nothing happens, and
        // only the caller's later text assertion reveals the miss.
        for (int i = 0; i < group.getChildCount(); i++)
            if (((TextView) group.getChildAt(i)).getText().toString().equals(name)) group.getChildAt(i).performClick();
    }

    /** Confirms the open alert dialog after checking its message. */
    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The test accepts the dialog by clicking its positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the button before the caller asserts on the
        // cart or on finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseGoesThroughTheCartToThePaymentPage() {
        ActivityFreeSale sale = openFreeSale();
        assertEquals("سلف مرکزی", text(sale, R.id.FreeSale_FoodSelf));
        assertEquals("ناهار", text(sale, R.id.FreeSale_Meal));
        RecyclerView foods = showMenu(sale);
        // The default self and lunch give four menu rows.
        assertEquals(4, foods.getAdapter().getItemCount());
        assertEquals("منو ناهار امروز", text(sale, R.id.FreeSaleFoodPanel));
        // Adding one unit of row 0 and one of row 1 puts two foods in the cart. Their prices add
        // up to the 350,000 rial total checked below.
        click(foods, 0, R.id.RecyclerFood_BtnAddCount);
        click(foods, 1, R.id.RecyclerFood_BtnAddCount);
        sale.findViewById(R.id.counter_fab).performClick();

        // Tapping the counter button opens the cart screen and passes the chosen foods to it.
        ActivityFreeSaleCart cart = AppHarness.next(sale, ActivityFreeSaleCart.class);
        assertEquals("جمع کل: 350,000 ریال ", text(cart, R.id.FreeSaleCartSumPrice));
        TextView button = cart.findViewById(R.id.FreeSaleCartBtnSave);
        assertEquals("تایید نهایی", button.getText().toString());
        // The first tap only sends the cart for confirmation. The button label then changes and
        // each approved row is marked, and the test waits for both before tapping again.
        button.performClick();
        waitFor(() -> button.getText().toString().equals("پرداخت و تکمیل سفارش"));
        waitFor(() -> texts(cart.findViewById(R.id.CartListView)).contains("تایید شد"));
        // The second tap starts payment, and the cart screen finishes once the payment page has
        // been launched.
        button.performClick();
        waitFor(cart::isFinishing);

        // The invoice the server issued to this account is the number the payment link must carry.
        String invoice = server.lastInvoice("4002");
        Intent page = shadowOf(cart).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The amount in the link has no thousands separators: 350,000 shown becomes 350000 sent.
        assertTrue(page.getDataString(), page.getDataString().endsWith("/AndroidPayment/Get?invoiceNumber=" + invoice + "&amount=350000"));
        assertFalse(page.hasExtra("com.android.browser.headers")); // the session's token goes to no browser
        // Nothing is recorded as an order until the invoice is paid.
        assertEquals(0, server.freeSaleOrderCount("4002"));

        server.markPaid(invoice);
        // Opening the server's return link as a VIEW intent is how the payment page hands control
        // back to the app.
        ActivityChargeReturn paid = Robolectric.buildActivity(ActivityChargeReturn.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.returnLink(invoice)))).setup().get();
        assertEquals("خرید شما از رستوران آزاد با موفقیت ثبت شد", text(paid, R.id.ChargeReturn_FreeSale));
        // After payment both foods are recorded, so the count rises from 0 to 2.
        assertEquals(2, server.freeSaleOrderCount("4002"));
        // Back from the result screen leads to the main screen.
        paid.onBackPressed();
        AppHarness.next(paid, ActivityMain.class);
    }

    @Test
    public void pickersShowTheMenuTheEmptyViewOrTheServersMessage() {
        ActivityFreeSale sale = openFreeSale();
        // Choosing another self keeps the meal at lunch.
        sale.findViewById(R.id.FreeSale_FoodSelf).performClick();
        pick("سلف دانشکده فنی");
        assertEquals("سلف دانشکده فنی", text(sale, R.id.FreeSale_FoodSelf));
        assertEquals("ناهار", text(sale, R.id.FreeSale_Meal));
        sale.findViewById(R.id.FreeSaleBtnShow).performClick();
        // The server answers this self's lunch with a message instead of a menu, and the screen
        // shows that message as a toast.
        waitFor(() -> "فروش آزاد ناهار این سلف به پایان رسیده است".equals(AppHarness.lastToast()));

        sale.findViewById(R.id.FreeSale_Meal).performClick();
        pick("صبحانه");
        assertEquals("صبحانه", text(sale, R.id.FreeSale_Meal));
        // Breakfast at this self has no rows. The screen shows the empty-list view and hides the
        // list instead.
        sale.findViewById(R.id.FreeSaleBtnShow).performClick();
        waitFor(() -> sale.findViewById(R.id.FreeSaleTxtEmptyList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sale.findViewById(R.id.FreeSaleRecyclerFoodList).getVisibility());
        // With nothing in the cart, back closes the screen at once and asks nothing.
        sale.onBackPressed();
        assertTrue(sale.isFinishing());
    }

    @Test
    public void cartCounterFollowsAddRemoveClearAndExit() {
        ActivityFreeSale sale = openFreeSale();
        RecyclerView foods = showMenu(sale);
        // Removing from a row whose count is 0 leaves the cart at 0.
        click(foods, 0, R.id.RecyclerFood_BtnRemoveCount);
        // With an empty cart the counter button opens nothing.
        sale.findViewById(R.id.counter_fab).performClick();
        assertEquals(0, cart(sale));
        assertNull(shadowOf(sale).getNextStartedActivity());
        // Row 0 gets 2, row 1 gets 1, then row 0 loses 1. That leaves one unit in each row and a
        // counter of 2.
        click(foods, 0, R.id.RecyclerFood_BtnAddCount);
        click(foods, 0, R.id.RecyclerFood_BtnAddCount);
        click(foods, 1, R.id.RecyclerFood_BtnAddCount);
        click(foods, 0, R.id.RecyclerFood_BtnRemoveCount);
        assertEquals(2, cart(sale));

        // Asking for a menu again while the cart holds items first asks to drop the cart.
        sale.findViewById(R.id.FreeSaleBtnShow).performClick();
        confirm("سبد خرید شما بدون ثبت نهایی حذف خواهد شد");
        assertEquals(0, cart(sale));
        RecyclerView reloaded = showMenu(sale);
        // The reloaded menu starts row 0 at zero again, so confirming cleared the per-row counts
        // as well as the counter.
        assertEquals("0", ((TextView) reloaded.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.RecyclerFood_CountFood)).getText().toString());

        click(reloaded, 1, R.id.RecyclerFood_BtnAddCount);
        // With an item in the cart, back does not close the screen until the same confirmation is
        // accepted.
        sale.onBackPressed();
        assertTrue(!sale.isFinishing());
        confirm("سبد خرید شما بدون ثبت نهایی حذف خواهد شد");
        assertTrue(sale.isFinishing());
    }

    @Test
    public void refusedOrderSendsTheStudentBackToTheMenu() {
        MainScreenTest.main("4002", "0", "5678");
        List<FoodOrder> orders = new ArrayList<>();
        // The cart is built directly from one order, without going through the menu. The server
        // refuses that order.
        orders.add(new FoodOrder("", 98123402, 3, 2, 11, "چلو کباب کوبیده", 1, 1, 180000, 0, 1, 27));
        ActivityFreeSaleCart cart = Robolectric.buildActivity(ActivityFreeSaleCart.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityFreeSaleCart.class).putExtra("CartList", (java.io.Serializable) orders)).setup().get();
        TextView button = cart.findViewById(R.id.FreeSaleCartBtnSave);
        button.performClick();
        // A refused item changes the button to its fix-the-items label, and the row shows the
        // server's reason.
        waitFor(() -> button.getText().toString().equals("اصلاح اقلام تایید نشده"));
        waitFor(() -> texts(cart.findViewById(R.id.CartListView)).contains("فروش آزاد این وعده فعال نیست"));
        // In that state the button closes the cart and returns to the menu.
        button.performClick();
        assertTrue(cart.isFinishing());
        // No invoice exists, so the refusal never reached payment.
        assertNull(server.lastInvoice("4002"));
    }

    @Test
    public void aReusedRowShowsTheCountOfItsOwnFood() {
        RecyclerView foods = showMenu(openFreeSale());
        FoodAdapter2 adapter = (FoodAdapter2) foods.getAdapter();
        // This holder is made by hand outside the list, so the list cannot rebind it in the
        // meantime.
        FoodAdapter2.FoodViewHolder row = adapter.onCreateViewHolder(foods, 0);
        TextView count = row.itemView.findViewById(R.id.RecyclerFood_CountFood);
        adapter.onBindViewHolder(row, 0);
        // One unit is added to food 0 through this holder.
        row.itemView.findViewById(R.id.RecyclerFood_BtnAddCount).performClick();
        // When the holder is rebound to food 1 it shows 0, and when it is rebound to food 0 it
        // shows 1. The count belongs to the food, not to the reused row view.
        adapter.onBindViewHolder(row, 1);
        assertEquals("0", count.getText().toString());
        adapter.onBindViewHolder(row, 0);
        assertEquals("1", count.getText().toString());
    }
}
