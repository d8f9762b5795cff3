/*
 * Checks that launch shows the name-entry screen, and supplies the shared DEVICE_ID and saveNames
 * helper that the other test classes use to reach the saved-names state.
 */
package com.torlelio.chargecube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsNameEntryScreenInContainer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first creation the container holds homeFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof homeFragment);
        assertTrue(activity.findViewById(R.id.firstName).isShown());
    }

    /**
     * Written as ANDROID_ID by saveNames; other tests compare the saved uuid and the QR text
     * against it.
     */
    static final String DEVICE_ID = "a1b2c3d4e5f60708";

    /** Starts the app, types both names and taps generate_button, as a user would. */
    static ActivityController<MainActivity> saveNames(String first, String last) {
        // Written before the activity is built, so any read of ANDROID_ID during the flow returns
        // DEVICE_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.firstName)).setText(first);
        ((EditText) activity.findViewById(R.id.lastName)).setText(last);
        // The click handler runs synchronously here.
        activity.findViewById(R.id.generate_button).performClick();
        // Runs queued main-thread work, such as the pending fragment commit, so callers see the
        // screen that follows.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the controller rather than the activity so a caller can still drive the
        // lifecycle.
        return controller;
    }
}
