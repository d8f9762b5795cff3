/*
 * Checks the name-entry screen under Robolectric. Several tests first call
 * MainActivityTest.saveNames to type and submit the names, then either read the "shrp" preferences
 * it wrote or build a second activity. The second activity sees those preferences only because
 * both activities run within one test, so the names come back read-only. Phone and xlarge runs
 * expect the same locked fields and differ only in transperent_button visibility.
 */
package com.torlelio.chargecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void generateSavesNamesOnceAndOpensQrScreen() {
        // The helper has already idled the main looper, so the fragment transaction started by the
        // click has run before preferences and the container are inspected.
        MainActivity activity = MainActivityTest.saveNames("Ada", "Lovelace").get();
        SharedPreferences prefs = activity.getSharedPreferences("shrp", 0);
        assertEquals("Ada", prefs.getString("fname", null));
        assertEquals("Lovelace", prefs.getString("lname", null));
        // The tests expect the same "V 1.0" string that versionNo shows on a fresh start.
        assertEquals("V 1.0", prefs.getString("version", null));
        // The stored uuid must equal the ANDROID_ID the helper wrote into secure settings.
        assertEquals(MainActivityTest.DEVICE_ID, prefs.getString("uuid", null));
        assertTrue(prefs.getBoolean("added", false));
        // After generate, the container holds QRFragment in place of homeFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QRFragment);
    }

    @Test
    public void savedNamesAreLockedOnPhone() {
        // The helper's activity is discarded; only the saved preferences carry over to the
        // activity built next.
        MainActivityTest.saveNames("Ada", "Lovelace");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertLocked(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transperent_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void savedNamesAreLockedOnTablet() {
        MainActivityTest.saveNames("Ada", "Lovelace");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertLocked(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.transperent_button).getVisibility());
    }

    /**
     * Expects the names "Ada" and "Lovelace", the ones both tablet and phone tests saved.
     */
    private static void assertLocked(MainActivity activity) {
        EditText first = activity.findViewById(R.id.firstName);
        EditText last = activity.findViewById(R.id.lastName);
        assertEquals("Ada", first.getText().toString());
        assertEquals("Lovelace", last.getText().toString());
        // A single combined check: any of the four flags being true fails it, without naming which
        // one.
        assertFalse(first.isEnabled() || first.isFocusable() || last.isEnabled() || last.isFocusable());
        assertEquals(View.GONE, activity.findViewById(R.id.generate_button).getVisibility());
    }

    @Test
    public void typedNamesSurviveRecreationButNotAFreshStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.firstName)).setText("Grace");
        ((EditText) controller.get().findViewById(R.id.lastName)).setText("Hopper");
        // Recreation passes saved instance state, so MainActivity adds no new homeFragment and the
        // restored fields keep the typed text.
        controller.recreate();
        assertEquals("Grace", ((EditText) controller.get().findViewById(R.id.firstName)).getText().toString());
        assertEquals("Hopper", ((EditText) controller.get().findViewById(R.id.lastName)).getText().toString());

        // A new build has no saved state, and this test saved no names, so both fields start
        // empty.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((EditText) fresh.findViewById(R.id.firstName)).getText().toString());
        assertEquals("", ((EditText) fresh.findViewById(R.id.lastName)).getText().toString());
    }

    @Test
    public void versionShowsManifestVersionName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version is shown even before any name has been saved.
        assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.versionNo)).getText().toString());
    }
}
