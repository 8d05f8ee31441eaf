/*
 * Robolectric tests of today's instant-sale screen: cancelling and reserving lunch through its
 * rows, an account with no sale day, an error reply, and a rebuilt view. The ReservationTest
 * helpers open the screen after signing in, read the rows of a pager page, expand a meal, and tap
 * a button, returning the toast that follows. The h2000dp qualifier gives a tall screen, so more
 * rows are laid out at once for the position-based row lookups.
 */
package com.callenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.callenor.Activity.ActivityInstantSale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StandInServer;

/** Today's instant sale, cancelled and reserved through its rows (op 14), and the screen without a sale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InstantSaleTest {
    @Test
    public void cancelsAndReservesTodaysLunch() {
        // The server is kept so the test can read the account's credit after each tap.
        StandInServer server = AppHarness.server();
        ActivityInstantSale a = ReservationTest.open(ActivityInstantSale.class, "4001", "0", "1234");
        // Page 0 of the pager holds today's meals.
        RecyclerView list = ReservationTest.page(a, R.id.InstantSale_Viewpager, 0);
        String meals = ReservationTest.rows(list); // breakfast is not on sale
        assertTrue(meals, meals.startsWith("MealHeaderViewHolder: ناهار"));
        assertFalse(meals, meals.contains("صبحانه"));
        // After lunch is expanded, row 1 is the slot for buying another lunch and row 2 is the
        // food already reserved.
        ReservationTest.expand(list, "ناهار"); // the reserved lunch under the slot to buy another
        assertTrue(ReservationTest.rows(list), ReservationTest.rows(list).contains("ReserveFoodViewHolder"));

        // The cancel button on the reserved row returns the success toast, and the row disappears
        // once the list reloads.
        assertEquals("غذا با موفقیت حذف شد", ReservationTest.tap(ReservationTest.row(list, 2).findViewById(R.id.RecyclerFood_BtnRemoveCount)));
        AppHarness.waitFor(() -> !ReservationTest.rows(list).contains("ReserveFoodViewHolder"));
        long refunded = server.credit("4001");
        // Cancelling refunds the price, so the credit rises above 500,000.
        assertTrue(refunded > 500000);

        // Reserving from the slot charges the subsidised price and adds a reserved row again.
        assertEquals("غذا با قیمت یارانه ای با موفقیت رزرو شد", ReservationTest.tap(ReservationTest.row(list, 1).findViewById(R.id.RecyclerReserve_BtnAddCount)));
        AppHarness.waitFor(() -> ReservationTest.rows(list).contains("ReserveFoodViewHolder"));
        // The credit returns to exactly 500,000, so the charge equals the earlier refund.
        assertEquals(500000, server.credit("4001"));
    }

    @Test
    public void accountWithoutSaleGetsTheToastAndTheScreenCloses() {
        // The returned server is not needed here; the call is made only for its effect.
        AppHarness.server();
        ActivityInstantSale a = ReservationTest.open(ActivityInstantSale.class, "4003", "0", "1111");
        // Account 4003 has no sale day defined. The screen shows the server's toast and closes
        // itself.
        AppHarness.waitFor(a::isFinishing);
        assertEquals("برنامه روز فروش تعریف نشده است", AppHarness.lastToast());
    }

    @Test
    public void anErrorReplyGivesTheRowsBack() {
        StandInServer server = AppHarness.server();
        ActivityInstantSale a = ReservationTest.open(ActivityInstantSale.class, "4001", "0", "1234");
        RecyclerView list = ReservationTest.page(a, R.id.InstantSale_Viewpager, 0);
        ReservationTest.expand(list, "ناهار");
        // From here on the reservation endpoint answers with status 500.
        server.fail("api/v0/reservation", 500);
        View slot = ReservationTest.row(list, 1), reserved = ReservationTest.row(list, 2);
        String error = "خطا در ثبت اطلاعات لطفا دوباره تلاش کنید";
        // A failed cancel shows the error toast and leaves the row usable: its add button stays
        // enabled and its count stays visible.
        assertEquals(error, ReservationTest.tap(reserved.findViewById(R.id.RecyclerFood_BtnRemoveCount)));
        assertTrue(reserved.findViewById(R.id.RecyclerFood_BtnAddCount).isEnabled());
        assertEquals(View.VISIBLE, reserved.findViewById(R.id.RecyclerFood_CountFood).getVisibility());
        // A failed reserve also leaves the slot's button enabled, so the student can try again.
        assertEquals(error, ReservationTest.tap(slot.findViewById(R.id.RecyclerReserve_BtnAddCount)));
        assertTrue(slot.findViewById(R.id.RecyclerReserve_BtnAddCount).isEnabled());
    }

    @Test
    public void rebuiltViewShowsEachMealAndRowOnce() {
        AppHarness.server();
        ActivityInstantSale a = ReservationTest.open(ActivityInstantSale.class, "4001", "0", "1234");
        String meals = ReservationTest.meals(ReservationTest.page(a, R.id.InstantSale_Viewpager, 0));
        // The meal list after the view is rebuilt must equal the first one, so a rebuild adds no
        // duplicate meal or row.
        assertEquals(meals, ReservationTest.meals(ReservationTest.rebuilt(a, R.id.InstantSale_Viewpager, 0)));
    }
}
