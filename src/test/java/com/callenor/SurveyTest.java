package com.callenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callenor.Activity.ActivityMain;
import com.callenor.Activity.ActivitySurveyAnswer;

import app.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The survey list (badge action), its empty view, the answer form, its validation and submit. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    /** Taps the survey action in the main screen's toolbar; returns the list it opens. */
    private static RecyclerView openSurveys(ActivityMain main) {
        ((View) main.findViewById(R.id.cart_badge).getParent()).performClick();
        MainScreenTest.shown(main);
        assertEquals("لیست نظرسنجی ها", main.toolbarTitle.getText().toString());
        return main.findViewById(R.id.Survey_List);
    }

    private static void tap(View child, RecyclerView list) {
        // A down and an up at the child's centre, sent to the list itself so its own touch
        // handling sees a tap; the child's bounds are already relative to the list.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Presses submit; true when it was refused with the "fill everything" toast. */
    private static boolean refused(ActivitySurveyAnswer form) {
        // Refused means exactly one new toast carrying the fill-everything text; no toast, or a
        // toast with any other text, does not count.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.SurveyForcedSubmit).performClick();
        return ShadowToast.shownToastCount() == toasts + 1 && "لطفا تمام گزینه ها را تکمیل نمایید.".equals(AppHarness.lastToast());
    }

    @Test
    public void listTapOpensFormThatNeedsEveryAnswerThenSubmits() {
        ActivityMain main = MainScreenTest.main("4002", "0", "5678").get();
        RecyclerView list = openSurveys(main);
        // Also waits until UserSession has a student id.
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && UserSession.getInstance().getStudentId() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list.getChildAt(0), list);
        ActivitySurveyAnswer form = AppHarness.next(main, ActivitySurveyAnswer.class);
        AppHarness.waitFor(() -> MainScreenTest.text(form.getWindow().getDecorView(), R.id.SurveyForcedTitle).equals("نظرسنجی کیفیت غذای سلف"));
        assertTrue(refused(form));
        // no theme stored: the form is light, so its check boxes get the dark text
        assertEquals(Color.parseColor("#323337"), ((CheckBox) form.findViewById(122)).getCurrentTextColor());
        form.findViewById(112).performClick(); // radio: "خوب"
        // Answers are added one kind at a time and submit is refused after each, until the text is
        // long enough; until then the server must hold no answer.
        assertTrue(refused(form));
        form.findViewById(122).performClick(); // check boxes: lunch and dinner
        form.findViewById(123).performClick();
        ((EditText) form.findViewById(131)).setText("ab"); // text needs more than two characters
        assertTrue(refused(form));
        assertFalse(server.surveyAnswered("4002", 1));
        ((EditText) form.findViewById(131)).setText("غذا گرم تر سرو شود");
        form.findViewById(R.id.SurveyForcedSubmit).performClick();
        // peek leaves the started intent in place for getNextStartedActivity below.
        AppHarness.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("نظر شما با موفقیت ثبت شد", AppHarness.lastToast());
        assertTrue(server.surveyAnswered("4002", 1));
    }

    @Test
    public void emptyListShowsTheEmptyView() {
        ActivityMain main = MainScreenTest.main("4003", "0", "1111").get();
        openSurveys(main);
        AppHarness.waitFor(() -> main.findViewById(R.id.SurveyTxtEmptyList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.Survey_List).getVisibility());
    }

    @Test
    public void aFailedFormLoadShowsAnErrorAndClosesTheForm() {
        AppHarness.login("4002", "0", "5678");
        // Code 0 makes the form's request fail as a dropped connection.
        server.fail("api/v0/survey/1", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySurveyAnswer.class).putExtra("type", 1).putExtra("surveyID", 1);
        ActivitySurveyAnswer form = Robolectric.buildActivity(ActivitySurveyAnswer.class, intent).setup().get();
        // The form finishes itself after the error.
        AppHarness.waitFor(form::isFinishing);
        assertEquals("خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", AppHarness.lastToast());
    }

    @Test
    public void failedOrRefusedListClosesTheDialogWithAToast() {
        ActivityMain main = MainScreenTest.main("4002", "0", "5678").get();
        AppHarness.waitFor(() -> main.findViewById(R.id.cart_badge).getVisibility() == View.VISIBLE); // the badge's own request is done
        // Hits are counted only after the badge's request, so the two opens below must add exactly
        // two.
        int before = server.hits("api/v0/surveyanswer");
        for (int code : new int[]{0, 401}) { // the connection drops; an expired token
            // Each round sets the failure again before opening the list.
            server.fail("api/v0/surveyanswer", code);
            ShadowToast.reset();
            openSurveys(main);
            assertEquals("خطا در دریافت اطلاعات لطفا دوباره تلاش کنید", AppHarness.lastToast());
        }
        assertEquals(before + 2, server.hits("api/v0/surveyanswer"));
    }
}
