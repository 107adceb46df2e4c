package com.ellerel.upiqrcodegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void screensSendUsersWithoutLoginBackToMain() {
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().etemail);
        for (Class<? extends Activity> screen : new Class[]{ProfileActivity.class, UPIQRFormActivity.class,
                InsuranceActivity.class, InsuranceAgentActivity.class}) {
            assertStarted(MainActivity.class, Robolectric.buildActivity(screen).setup().get());
        }
    }

    private static void assertStarted(Class<? extends Activity> expected, Activity from) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
