/*
 * Exercises MainActivity's menu, free-chips timer, help and shop overlays and purchase handling
 * through the Screen helper. Checks read labels, layout geometry and the chips, boosters and timer
 * timestamp saved in preferences. A test that needs a starting state writes preferences before
 * building a Screen, because the activity reads them as it starts. Purchases go through
 * BillingProcessor, where markPaid lets a product count as paid. purchaseItem records the pending
 * product, and onProductPurchased grants its amount once.
 */
package com.galvivel.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu, its free-chips timer, the help and shop overlays and purchases, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The current time in whole seconds, the unit that keyTimerTimestamp uses.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * True when a span of the given type covers exactly the first occurrence of the phrase at or
     * after from; a StyleSpan must also be bold to count.
     */
    static boolean styled(Spanned text, Class<?> type, String phrase, int from) {
        int start = text.toString().indexOf(phrase, from);
        for (Object span : text.getSpans(start, start + phrase.length(), type)) {
            boolean bold = !(span instanceof StyleSpan) || ((StyleSpan) span).getStyle() == Typeface.BOLD;
            if (bold && text.getSpanStart(span) == start && text.getSpanEnd(span) == start + phrase.length()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void menuShowsStyledHelpInASquareBetweenDescriptionAndPlay() {
        Screen screen = new Screen();
        Spanned help = (Spanned) screen.activity.<android.widget.TextView>findViewById(R.id.textHelp).getText();
        assertTrue(help.toString().startsWith("High Card Flush is a table game"));
        assertTrue(styled(help, StyleSpan.class, "High Card Flush", 0));
        assertTrue(styled(help, StyleSpan.class, "up to 2x Raise", 0));
        assertTrue(styled(help, UnderlineSpan.class, "Dealer Qualifies", 0));
        assertTrue(styled(help, UnderlineSpan.class, "Flush Bonus & Straight Flush Bonus\n", 0));
        // The second "win your Ante and Raise bets", on the same-size line, is bold too.
        int sameSize = help.toString().indexOf("higher ranking flush cards");
        assertTrue(styled(help, StyleSpan.class, "win your Ante and Raise bets", sameSize));

        View box = screen.view(R.id.layoutHelpDialog);
        View description = screen.view(R.id.layoutDealerDescription);
        View play = screen.view(R.id.buttonMenuPlay);
        // The help box is a square wider than 100 px, placed between the dealer description and
        // the Play button.
        assertTrue(box.getWidth() > 100);
        assertEquals(box.getWidth(), box.getHeight());
        assertTrue(box.getTop() >= description.getBottom());
        assertTrue(box.getBottom() <= play.getTop());

        View chips = screen.view(R.id.textMenuChips);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, chips.getResources().getDisplayMetrics());
        // The header height is the chips label, plus the ad height, plus 10 dp of padding.
        assertEquals(chips.getHeight() + screen.global().adHeight + pad, screen.view(R.id.layoutMenuHeader).getHeight());
        // A 320 dp wide screen rounds the corners by 20.
        assertEquals(320, screen.global().screenWidth);
        assertEquals(20f, ((GradientDrawable) play.getBackground()).getCornerRadius(), 0);
        assertEquals(20f, ((GradientDrawable) box.getBackground()).getCornerRadius(), 0);
    }

    @Test
    public void timerCountsDownAndATapBeforeZeroDoesNothing() {
        Screen screen = new Screen();
        // The countdown starts at 2:00:00 (7200 s), so after 2 s it reads between 1:59:55 and
        // 1:59:59.
        Screen.idle(2000);
        assertTrue(screen.text(R.id.textTimer).matches("1:59:5[5-9]"));
        // Tapping before zero leaves chips and boosters unchanged while the countdown keeps
        // running.
        screen.click(R.id.textTimer);
        Screen.idle(4000);
        assertEquals("10,000", screen.text(R.id.textMenuChips));
        assertEquals("5", screen.text(R.id.textMenuBoosters));
        assertTrue(screen.text(R.id.textTimer).matches("1:59:[45]\\d"));
    }

    @Test
    public void timerAtZeroPaysChipsAndABoosterThenRestarts() {
        // A timestamp 7300 s old puts the timer 100 s past its 7200 s period, so it is ready to
        // collect.
        Screen.prefs().edit().putLong("keyTimerTimestamp", now() - 7300).apply();
        Screen screen = new Screen();
        assertEquals("Tap to collect!", screen.text(R.id.textTimer));

        // Collecting saves 2,000 chips and one booster at once (10,000 to 12,000, 5 to 6) and
        // disables Play while the labels announce each gift in turn.
        screen.view(R.id.textTimer).performClick();
        assertFalse(screen.view(R.id.buttonMenuPlay).isEnabled());
        assertEquals(12000, Screen.prefs().getLong("keyChips", 0));
        assertEquals(6, Screen.prefs().getLong("keyBoosters", 0));
        Screen.idle(300);
        assertEquals("2000 Free Chips", screen.text(R.id.textTimer));
        assertEquals("12,000", screen.text(R.id.textMenuChips));
        Screen.idle(1000);
        assertEquals("1 Free Booster", screen.text(R.id.textTimer));
        assertEquals("6", screen.text(R.id.textMenuBoosters));
        Screen.idle(3000);
        // Once the announcements end, the countdown restarts from now and the buttons are enabled
        // again.
        assertTrue(screen.text(R.id.textTimer).matches("1:59:5\\d"));
        assertTrue(screen.view(R.id.buttonMenuPlay).isEnabled());
        assertTrue(screen.view(R.id.buttonMenuShop).isEnabled());
        assertTrue(Math.abs(Screen.prefs().getLong("keyTimerTimestamp", 0) - now()) <= 5);
    }

    @Test
    public void helpLiesOverTheFadedMenuAndGameAndClosesBackToThem() {
        Screen screen = new Screen();
        View menu = screen.view(R.id.layoutMenu);
        screen.button("Help").performClick();
        Screen.idle(1000);
        assertEquals(1, screen.overlays());
        assertTrue(screen.activity.fragHelp instanceof FragmentHelp);
        // The overlay fades the menu to alpha 0, and closing it restores alpha 1.
        assertEquals(0f, menu.getAlpha(), 0);
        screen.click(R.id.buttonCloseHelp);
        assertEquals(0, screen.overlays());
        assertEquals(1f, menu.getAlpha(), 0);

        // The menu underneath still works, and so does help over the game.
        screen.play();
        View game = screen.view(R.id.layoutMain);
        screen.button("Help").performClick();
        Screen.idle(1000);
        assertEquals(1, screen.overlays());
        assertEquals(0f, game.getAlpha(), 0);
        screen.click(R.id.buttonCloseHelp);
        assertEquals(0, screen.overlays());
        assertEquals(1f, game.getAlpha(), 0);
    }

    @Test
    public void shopSwitchesTabsGrantsOnlyPaidPacksAndCloses() {
        Screen screen = new Screen();
        View menu = screen.view(R.id.layoutMenu);
        screen.click(R.id.buttonMenuShop);
        assertEquals(1, screen.overlays());
        assertEquals(0f, menu.getAlpha(), 0);
        // The chip packs and booster packs sit in two panels that swap visibility when the tab
        // buttons are tapped.
        View chipsPanel = (View) screen.view(R.id.buttonChips1).getParent();
        View boostersPanel = (View) screen.view(R.id.buttonBoosters1).getParent();
        assertEquals(View.VISIBLE, chipsPanel.getVisibility());
        assertEquals(View.INVISIBLE, boostersPanel.getVisibility());

        // Unpaid by default: nothing is granted.
        screen.click(R.id.buttonChips6);
        assertEquals("10,000", screen.text(R.id.textMenuChips));
        assertEquals(10000, Screen.prefs().getLong("keyChips", 0));

        // Once chips6 counts as paid, it adds 10,000.
        BillingProcessor.markPaid("chips6");
        screen.click(R.id.buttonChips6);
        assertEquals("20,000", screen.text(R.id.textMenuChips));
        assertEquals(20000, Screen.prefs().getLong("keyChips", 0));

        screen.click(R.id.buttonShopBoosters);
        assertEquals(View.INVISIBLE, chipsPanel.getVisibility());
        assertEquals(View.VISIBLE, boostersPanel.getVisibility());
        // boosters4 adds 10, taking the count from 5 to 15.
        BillingProcessor.markPaid("boosters4");
        screen.click(R.id.buttonBoosters4);
        assertEquals("15", screen.text(R.id.textMenuBoosters));
        assertEquals(15, Screen.prefs().getLong("keyBoosters", 0));
        // A second callback for the same product grants nothing.
        screen.activity.onProductPurchased("boosters4", null);
        assertEquals(15, screen.global().playerBoosters);
        screen.click(R.id.buttonShopChips);
        assertEquals(View.VISIBLE, chipsPanel.getVisibility());

        screen.click(R.id.buttonCloseShop);
        assertEquals(0, screen.overlays());
        assertNull(screen.activity.fragShop);
        assertEquals(1f, menu.getAlpha(), 0);
    }

    @Test
    public void shopOpenedFromTheGameUpdatesTheGameLabels() {
        // With no boosters saved, the game's booster button opens the shop.
        Screen.prefs().edit().putLong("keyBoosters", 0).apply();
        Screen screen = new Screen();
        screen.play();
        screen.click(R.id.buttonBooster);
        assertNotNull(screen.activity.fragShop);
        screen.click(R.id.buttonShopBoosters);
        BillingProcessor.markPaid("boosters4");
        screen.click(R.id.buttonBoosters4);
        // The purchase updates the game's booster label from 0 to 10, and chips stay at 10,000.
        assertEquals("10", screen.text(R.id.buttonBooster));
        assertEquals("10,000", screen.text(R.id.textChips));
    }

    @Test
    public void loadDefaultsComputesTheCountdownAndFillsAbsentValues() {
        Screen screen = new Screen();
        MainActivity activity = screen.activity;
        Global global = screen.global();
        // These values are written after the Screen exists, so loadDefaults is called by hand to
        // pick them up.
        Screen.prefs().edit().putLong("keyTimerTimestamp", now() - 600).putLong("keyChips", -1).apply();
        activity.loadDefaults();
        // 7200 - 600 = 6600 s, within 2 s of drift; the chip value of -1 is replaced by 10,000 and
        // saved.
        assertEquals(6600, global.playerTimer, 2);
        assertEquals(10000, global.playerChips);
        assertEquals(10000, Screen.prefs().getLong("keyChips", 0));

        Screen.prefs().edit().putLong("keyTimerTimestamp", now() - 7300).apply();
        activity.loadTimerTimestamp();
        // 7200 - 7300 = -100.
        assertEquals(-100, global.playerTimer, 2);

        Screen.prefs().edit().remove("keyTimerTimestamp").apply();
        activity.loadTimerTimestamp();
        // With no timestamp saved, the timer is a full 7200 s and the timestamp is set to now.
        assertEquals(7200, global.playerTimer);
        assertEquals(now(), Screen.prefs().getLong("keyTimerTimestamp", 0), 2);
    }

    @Test
    public void purchasesGrantChipsAboveTwoHundredElseBoostersForTheMatchingProductOnly() {
        Screen screen = new Screen();
        MainActivity activity = screen.activity;
        Global global = screen.global();
        // Nothing pending: ignored.
        activity.onProductPurchased("chips1", null);
        assertEquals(10000, global.playerChips);

        BillingProcessor.markPaid("big");
        // 201 is above 200, so it is added to chips.
        activity.purchaseItem("big", 201);
        assertEquals(10201, global.playerChips);
        assertEquals(5, global.playerBoosters);

        BillingProcessor.markPaid("small");
        // 200 is not above 200, so it goes to boosters: 5 + 200 = 205.
        activity.purchaseItem("small", 200);
        assertEquals(10201, global.playerChips);
        assertEquals(205, global.playerBoosters);

        // A callback for another product than the pending one is ignored.
        activity.purchaseItem("pending", 50);
        activity.onProductPurchased("other", null);
        assertEquals(205, global.playerBoosters);
        // The matching callback grants the pending 50, giving 255.
        activity.onProductPurchased("pending", null);
        assertEquals(255, global.playerBoosters);
    }

    @Test
    public void screenWidthFallsIntoTheLargestBucketItReaches() {
        // Pairs of dp width and expected screenWidth: each width maps to the largest bucket not
        // above it, and widths below 320 give 0.
        int[][] buckets = {{319, 0}, {320, 320}, {359, 320}, {360, 360}, {400, 400}, {600, 600}, {720, 720}, {800, 800}};
        for (int[] bucket : buckets) {
            // The qualifiers must be set before the Screen is built, so the new activity lays out
            // at that width.
            RuntimeEnvironment.setQualifiers("w" + bucket[0] + "dp-h800dp");
            Screen screen = new Screen();
            assertEquals("width " + bucket[0], bucket[1], screen.global().screenWidth);
        }
    }
}
