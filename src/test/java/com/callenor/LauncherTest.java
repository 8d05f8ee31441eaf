/*
 * Tests where the splash screen sends the user, depending on whether an account has been saved. A
 * saved account also puts the server address and the software type into UserSession before the
 * login screen opens.
 */
package com.callenor;

import static org.junit.Assert.assertEquals;

import com.callenor.Activity.ActivityLoginNew;
import com.callenor.Activity.ActivityRegisterNew;
import com.callenor.Activity.ActivitySplash;

import app.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() {
        // Runs before each test.
        AppHarness.server();
    }

    @Test
    public void firstRunOpensActivation() {
        // With no saved account, the splash screen opens activation.
        AppHarness.next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityRegisterNew.class);
    }

    @Test
    public void savedAccountOpensLoginWithServerAndFlavourInSession() {
        AppHarness.saveAccount("5001", "1");
        // With a saved account of type "1", the splash screen opens login instead.
        AppHarness.next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLoginNew.class);
        // The customer server in the session must equal the harness server's url.
        assertEquals(AppHarness.server().url(), UserSession.getInstance().getCustomerServer());
        assertEquals("1", UserSession.getInstance().getSoftwareType());
    }
}
