/*
 * Static helpers shared by the Robolectric tests. server() must run before saveAccount or login,
 * since both read the single StandInServer it creates on first use and resets on every call.
 * next() builds whichever activity the previous one started, so tests chain launcher, login and
 * main screens. waitFor and settle pump the main looper between short sleeps because server
 * replies are delivered there, while lastToast and texts read back what the screens show.
 */
package com.callenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callenor.Activity.ActivityLoginNew;
import com.callenor.Activity.ActivitySplash;

import app.util.UserSession;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** Shared by the tests: the stand-in server, saved accounts, the login, waiting for replies and reading screens. */
public final class AppHarness {
    /**
     * Created on the first call to server() and reused for as long as this class stays loaded.
     */
    private static StandInServer server;

    /**
     * One stand-in per sandbox, fresh state for each test; the activation client is pointed at it. The session's
     * display name is cleared, as on a phone's one login per process, so the main screen loads its header afresh.
     */
    public static StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
            // Set only when the server first starts, so it must happen before the first request
            // that reads this property.
            System.setProperty("mobileApi.baseUrl", server.url());
        }
        server.reset();
        UserSession.getInstance().setFullName(null);
        return server;
    }

    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Saves an activated account as the activation screen does. */
    public static void saveAccount(String user, String flavour) {
        settings().edit().putString("UserName", user).putString("FullName", "نام " + user)
                .putString("CustomerServer", server.url()).putString("CustomerUC", "100")
                .putString("SoftwareType", flavour).putString("CustomerName", "دانشگاه نمونه").commit();
    }

    /** Starts the activity the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent or one for another class fails the test with the actual intent in the
        // message, instead of building the wrong screen.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views are inflated and clickable.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app from its launcher with a saved account, signs in and returns the started main-screen intent. */
    public static Intent login(String user, String flavour, String password) {
        saveAccount(user, flavour);
        ActivityLoginNew login = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLoginNew.class);
        ((EditText) login.findViewById(R.id.LoginNewPassword)).setText(password);
        login.findViewById(R.id.LoginNewBtnSignIn).performClick();
        // Either outcome ends the wait: a login screen that is finishing, or any toast.
        waitFor(() -> login.isFinishing() || lastToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (replies of the stand-in arrive on it). */
    public static void waitFor(BooleanSupplier done) {
        // At most 2000 rounds with a 10 ms sleep each, about 20 seconds plus idle time, before the
        // test fails with a timeout.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets pending replies arrive. */
    public static void settle() {
        // A fixed 30 rounds, about 0.3 seconds, with no condition; tests use it to show that
        // nothing more arrives.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the app's last toast, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message through R.id.toast_message in the toast's view, so it only works for
        // toasts built with that layout.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** Every text (or an empty field's hint) shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not visible contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            // An empty TextView contributes its hint instead, or nothing if the hint is null too.
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
