/*
 * Launches the app fresh under Robolectric and checks the first-start state: the defaults written
 * to the "MainActivity" preferences, an AdView in the ad container, the menu fragment as the base
 * of the overlay stack, and the menu texts. Then it writes new values straight to preferences and
 * pauses and resumes the activity, so onResume must copy them into the Global application object.
 */
package com.galvivel.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start from the launcher; the README's start command runs this and prints the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartStoresDefaultsAndShowsTheMenu() {
        // Seconds, taken before launch, so the stored timer timestamp must fall within two seconds
        // of it.
        long now = System.currentTimeMillis() / 1000;
        Screen screen = new Screen();
        System.out.println("Menu: chips " + screen.text(R.id.textMenuChips) + ", boosters "
                + screen.text(R.id.textMenuBoosters) + ", free chips timer " + screen.text(R.id.textTimer));

        assertTrue(screen.activity.getApplicationContext() instanceof Global);
        SharedPreferences prefs = Screen.prefs();
        assertEquals(10000, prefs.getLong("keyChips", -1));
        assertEquals(5, prefs.getLong("keyBoosters", -1));
        assertEquals(0, prefs.getLong("keyLastBetAnte", -1));
        assertEquals(0, prefs.getLong("keyLastBetFlush", -1));
        assertEquals(0, prefs.getLong("keyLastBetStraight", -1));
        assertTrue(Math.abs(prefs.getLong("keyTimerTimestamp", -1) - now) <= 2);
        assertTrue(((ViewGroup) screen.view(R.id.adViewContainer)).getChildAt(0) instanceof AdView);
        // The menu is child 0 of layoutFragment; Screen.overlays counts only the children after
        // it.
        assertSame(screen.activity.fragMenu.getView(), ((ViewGroup) screen.view(R.id.layoutFragment)).getChildAt(0));
        assertEquals("10,000", screen.text(R.id.textMenuChips));
        assertEquals("5", screen.text(R.id.textMenuBoosters));
        // Only 1:59:50 to 1:59:59 passes, allowing the seconds that the launch and its idling
        // take.
        assertTrue(screen.text(R.id.textTimer).matches("1:59:5\\d"));

        // onResume reloads what was stored meanwhile.
        prefs.edit().putLong("keyChips", 1234).putLong("keyBoosters", 7).apply();
        screen.controller.pause().resume();
        assertEquals(1234, screen.global().playerChips);
        assertEquals(7, screen.global().playerBoosters);
    }
}
