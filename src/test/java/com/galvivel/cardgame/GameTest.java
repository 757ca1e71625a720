/*
 * Drives whole hands through the game screen with the Robolectric runner. The Screen helper builds
 * MainActivity, taps views and lets clock time pass, and StackedGlobal lets each deal draw from a
 * fixed list of cards. Each test starts from the game fragment that play() opens and places chips
 * with bet(). It then walks the button bars in hand order: Deal, then Next when a bonus bet is on,
 * then Raise or Fold, then Done. Checks read back labels, the chip balance, saved preferences and
 * the hand state held in Global and FragmentGame.
 */
package com.galvivel.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A hand of the game played from MainActivity through the game screen's buttons, areas and chips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StackedGlobal.class)
public class GameTest {

    /** Five clubs against the dealer's four hearts: no straight flush, the player's flush wins. */
    static final String[] FLUSH_HAND = {"c2", "c5", "c8", "c11", "c13", "h3", "d9",
            "h5", "h7", "h10", "h12", "s2", "s4", "d4"};
    /** Three clubs: no bonus wins. */
    static final String[] SMALL_HAND = {"c2", "c5", "c8", "h3", "h9", "d4", "s6",
            "h5", "h7", "h10", "h12", "s2", "s4", "d5"};
    /** Clubs 2, 3 and 4: a 3-card straight flush. */
    static final String[] STRAIGHT_HAND = {"c2", "c3", "c4", "h9", "d11", "s6", "d13",
            "h5", "h7", "h10", "h12", "s2", "s4", "d5"};

    /**
     * The activity wrapper and the game fragment it opened; both are replaced before each test, so
     * bets and cards never carry over between tests.
     */
    Screen screen;
    FragmentGame game;

    /**
     * A fresh Screen starts on the menu, and play() moves it to the game and returns the game
     * fragment.
     */
    @Before
    public void play() {
        screen = new Screen();
        game = screen.play();
    }

    /**
     * The card order must be stored before Deal is tapped, because the deal reads it then; the
     * 2000 ms wait lets the deal settle before any check runs.
     */
    void deal(String[] hand) {
        ((StackedGlobal) screen.global()).stack = hand;
        screen.click(R.id.buttonDeal);
        Screen.idle(2000);
    }

    /**
     * A button counts as offered only when its bar (the parent view) is visible and enabled and
     * the button itself is enabled; a visible bar with a disabled button reads false.
     */
    boolean barShown(int buttonId) {
        View bar = (View) screen.view(buttonId).getParent();
        return bar.getVisibility() == View.VISIBLE && bar.isEnabled() && screen.view(buttonId).isEnabled();
    }

    /**
     * Chips on a bet area are its children beyond the first two, so an area with no chips reads 0
     * and one holding four 1,000 chips reads 4.
     */
    int chipsOn(int area) {
        return ((ViewGroup) screen.view(area)).getChildCount() - 2;
    }

    @Test
    public void playShowsTheGameAndHomeTheMenu() {
        // With no menu layout in the tree, the game screen is the one showing; play starts from
        // 10,000 chips and 5 boosters.
        assertNull(screen.view(R.id.layoutMenu));
        assertEquals("10,000", screen.text(R.id.textChips));
        assertEquals("5", screen.text(R.id.buttonBooster));
        assertEquals("Tap a Bet area, then tap some Chips", screen.text(R.id.textInstructions));

        // Home goes back to the menu after 1000 ms, and the menu label shows the same balance.
        screen.button("Home").performClick();
        Screen.idle(1000);
        assertNull(screen.view(R.id.layoutMain));
        assertEquals("10,000", screen.text(R.id.textMenuChips));
    }

    @Test
    public void chipsGoToTheChosenAreaAndOnlyAnAnteEnablesDeal() {
        // 5,000 on the straight flush area: the label shows the stake and the balance drops by it,
        // yet Deal stays off because there is no ante.
        screen.bet(R.id.layoutBetStraight, 5000);
        assertEquals("5,000", screen.text(R.id.textBetStraight));
        assertEquals("5,000", screen.text(R.id.textChips));
        assertEquals(1, chipsOn(R.id.layoutBetStraight));
        assertTrue(screen.view(R.id.buttonClearBet).isEnabled());
        assertFalse(screen.view(R.id.buttonDeal).isEnabled());

        // A chip worth more than the balance is dimmed and refused.
        View tenThousand = screen.chip(10000);
        // With only 5,000 left, the 10,000 chip is drawn at alpha 0.2 and a tap on it moves
        // nothing.
        assertEquals(0.2f, tenThousand.getAlpha(), 0);
        Screen.tap(tenThousand);
        assertEquals("5,000", screen.text(R.id.textChips));
        assertEquals("5,000", screen.text(R.id.textBetStraight));

        screen.bet(R.id.layoutBetFlush, 1000);
        assertEquals("1,000", screen.text(R.id.textBetFlush));
        assertFalse(screen.view(R.id.buttonDeal).isEnabled());
        // The last chip takes the whole balance.
        screen.bet(R.id.layoutBetAnte, 1000, 1000, 1000, 1000);
        // 5,000 less the 1,000 flush bet less the 4,000 ante leaves 0, and four 1,000 chips make
        // four children; Deal turns on only once an ante is down.
        assertEquals("4,000", screen.text(R.id.textBetAnte));
        assertEquals(4, chipsOn(R.id.layoutBetAnte));
        assertEquals("0", screen.text(R.id.textChips));
        assertTrue(screen.view(R.id.buttonDeal).isEnabled());
    }

    @Test
    public void clearReturnsStakesAndLastBetRepeatsTheHandWhenItFits() {
        screen.bet(R.id.layoutBetAnte, 100);
        screen.bet(R.id.layoutBetFlush, 25);
        // Clear hands back both stakes, 100 and 25, restoring 10,000; with no hand played yet
        // there is no last bet to repeat.
        screen.click(R.id.buttonClearBet);
        assertEquals("10,000", screen.text(R.id.textChips));
        assertEquals("No Bet", screen.text(R.id.textBetAnte));
        assertEquals("No Bet", screen.text(R.id.textBetFlush));
        assertEquals(0, chipsOn(R.id.layoutBetAnte) + chipsOn(R.id.layoutBetFlush));
        assertFalse(screen.view(R.id.buttonLastBet).isEnabled());

        screen.bet(R.id.layoutBetAnte, 100);
        screen.bet(R.id.layoutBetFlush, 25);
        // SMALL_HAND wins no bonus: after Next and Fold the 125 staked is lost, leaving 9,875, and
        // these bets become the last bet.
        deal(SMALL_HAND);
        screen.click(R.id.buttonNext);
        Screen.idle(1000);
        screen.click(R.id.buttonFold);
        screen.click(R.id.buttonDoneHand);
        assertEquals("9,875", screen.text(R.id.textChips));
        assertTrue(screen.view(R.id.buttonLastBet).isEnabled());

        // Last Bet puts 100 and 25 back on their areas, taking 125 more: 9,875 - 125 = 9,750.
        screen.click(R.id.buttonLastBet);
        assertEquals("100", screen.text(R.id.textBetAnte));
        assertEquals("25", screen.text(R.id.textBetFlush));
        assertEquals("9,750", screen.text(R.id.textChips));
        assertTrue(chipsOn(R.id.layoutBetAnte) > 0);
        assertTrue(screen.view(R.id.buttonDeal).isEnabled());

        // A last bet larger than the balance leaves Last Bet off.
        screen.click(R.id.buttonClearBet);
        // An ante of 9,000 (5,000 plus four 1,000) with no bonus bet goes straight to Fold,
        // leaving 875, which is below the 9,000 that Last Bet would need.
        screen.bet(R.id.layoutBetAnte, 5000, 1000, 1000, 1000, 1000);
        deal(SMALL_HAND);
        screen.click(R.id.buttonFold);
        screen.click(R.id.buttonDoneHand);
        assertEquals("875", screen.text(R.id.textChips));
        assertFalse(screen.view(R.id.buttonLastBet).isEnabled());
    }

    @Test
    public void dealGivesSevenCardsEachFromTheShuffledDeck() {
        screen.bet(R.id.layoutBetAnte, 100);
        // No card order is set here, so the deck the game shuffles is dealt.
        deal(null);
        Global global = screen.global();
        assertEquals(7, global.playerArray.size());
        assertEquals(7, global.dealerArray.size());
        // Each card is keyed as suit * 100 + face value, so clubs (1) with 13 gives 113; fourteen
        // distinct keys means the two hands share no card.
        Set<Integer> cards = new HashSet<>();
        // Indexed by suit 1 to 4; slot 0 stays unused.
        int[] suits = new int[5];
        for (Card card : global.playerArray) {
            cards.add(card.suit * 100 + card.faceValue);
            suits[card.suit]++;
            // Face up: the card shows its own front.
            assertEquals(card.getIdFront(), shadowOf(card.getDrawable()).getCreatedFromResId());
        }
        for (Card card : global.dealerArray) {
            cards.add(card.suit * 100 + card.faceValue);
            // Dealer cards sit at scaleX 0 and stay hidden, while each back image over them is at
            // full width and shows the deck's back drawable.
            assertEquals(0f, card.getScaleX(), 0);
        }
        assertEquals(14, cards.size());
        for (ImageView back : game.backArrayDealer) {
            assertEquals(1f, back.getScaleX(), 0);
            assertEquals(game.deckArrayMain.get(0).getIdBack(), shadowOf(back.getDrawable()).getCreatedFromResId());
        }
        // The marked flush is the largest suit, or a best pair when no suit reaches three.
        int largest = Math.max(Math.max(suits[1], suits[2]), Math.max(suits[3], suits[4]));
        // Suit counts of 3, 2, 1, 1 expect 3; counts of 2, 2, 2, 1 expect 2.
        assertEquals(largest >= 3 ? largest : 2, game.countFlush(global.playerArray));
        // The deal has already stored the same count in ctrFlush.
        assertEquals(game.ctrFlush, game.countFlush(global.playerArray));
        // No bonus bet: straight to Raise or Fold.
        assertTrue(barShown(R.id.buttonFold));
        assertFalse(barShown(R.id.buttonNext));
    }

    @Test
    public void nextPaysTheFlushBonusAndShowsNoWinForALosingBonus() {
        screen.bet(R.id.layoutBetAnte, 100);
        screen.bet(R.id.layoutBetFlush, 10);
        screen.bet(R.id.layoutBetStraight, 10);
        // FLUSH_HAND gives five clubs and no run of three in one suit, so ctrFlush is 5 and
        // ctrStraight 0; with a bonus bet on, Next is offered before Raise or Fold.
        deal(FLUSH_HAND);
        assertTrue(barShown(R.id.buttonNext));
        assertEquals(5, game.ctrFlush);
        assertEquals(0, game.ctrStraight);

        screen.click(R.id.buttonNext);
        // Before Next the balance is 10,000 - 120 staked = 9,880.
        assertEquals("WIN 10:1", screen.text(R.id.textBetFlush));
        assertEquals("No Win", screen.text(R.id.textBetStraight));
        // 100 won and the 10 stake back, beside the 10 lost on the straight flush.
        assertEquals("9,990", screen.text(R.id.textChips));
        assertTrue(barShown(R.id.buttonFold));
    }

    @Test
    public void nextPaysTheStraightFlushBonusWithItsStake() {
        screen.bet(R.id.layoutBetAnte, 100);
        screen.bet(R.id.layoutBetStraight, 10);
        deal(STRAIGHT_HAND);
        // The clubs 2, 3 and 4 give a straight-flush count of 3.
        assertEquals(3, game.ctrStraight);

        screen.click(R.id.buttonNext);
        Screen.idle(2000);
        assertEquals("WIN 7:1", screen.text(R.id.textBetStraight));
        // 10,000 - 110 staked = 9,890, plus 70 at 7:1 and the 10 stake back = 9,970.
        assertEquals("9,970", screen.text(R.id.textChips));
    }

    @Test
    public void raiseTakesTheStakeTurnsTheDealerOverAndSettlesOrOpensTheShopWhenShort() {
        screen.bet(R.id.layoutBetAnte, 1000, 1000, 1000, 1000);
        deal(FLUSH_HAND);
        // Five flush cards unlock x1 and x2 but not x3.
        assertTrue(screen.view(R.id.buttonRaise1).isEnabled());
        assertTrue(screen.view(R.id.buttonRaise2).isEnabled());
        assertFalse(screen.view(R.id.buttonRaise3).isEnabled());

        // x2 would take 8,000 but only 6,000 is left, so the shop opens as one overlay and no
        // chips move; closing the shop leaves the raise bar in place.
        screen.click(R.id.buttonRaise2);
        assertEquals(1, screen.overlays());
        assertEquals("6,000", screen.text(R.id.textChips));
        screen.click(R.id.buttonCloseShop);
        assertEquals(0, screen.overlays());

        // x1 takes 4,000, leaving 2,000.
        screen.click(R.id.buttonRaise1);
        Screen.idle(2000);
        // The dealer's cards are turned over, its flush standing out from the dimmed rest.
        for (Card card : screen.global().dealerArray) {
            assertEquals(card.isFlush ? 1f : 0.8f, card.getScaleX(), 0);
        }
        for (ImageView back : game.backArrayDealer) {
            assertEquals(0f, back.getScaleX(), 0);
        }
        assertEquals("You won with a 5 card flush!", screen.text(R.id.textInstructions));
        assertEquals("WINNER 8,000 CHIPS", screen.text(R.id.textInstructionsMore));
        assertEquals("WIN 1:1", screen.text(R.id.textBetAnte));
        assertEquals("WIN 1:1", screen.text(R.id.textBetRaise));
        // 2,000 plus both 4,000 stakes back plus 8,000 won at 1:1 = 18,000, and the same figure is
        // saved under keyChips.
        assertEquals("18,000", screen.text(R.id.textChips));
        assertEquals(18000, Screen.prefs().getLong("keyChips", 0));
        assertTrue(barShown(R.id.buttonDoneHand));
    }

    @Test
    public void foldLosesTheAnteAndShowsDone() {
        screen.bet(R.id.layoutBetAnte, 100);
        deal(SMALL_HAND);
        screen.click(R.id.buttonFold);
        assertEquals("You Fold", screen.text(R.id.textInstructions));
        assertEquals("Fold", screen.text(R.id.textBetAnte));
        // Folding loses the 100 ante at once, and the new balance is saved.
        assertEquals("9,900", screen.text(R.id.textChips));
        assertEquals(9900, Screen.prefs().getLong("keyChips", 0));
        assertTrue(barShown(R.id.buttonDoneHand));
    }

    @Test
    public void aBetAreaTappedAfterTheHandShowsItsResultOrShakes() {
        screen.bet(R.id.layoutBetAnte, 100);
        screen.bet(R.id.layoutBetFlush, 10);
        deal(FLUSH_HAND);
        screen.click(R.id.buttonNext);
        Screen.idle(1000);
        // Raise x2 on the 100 ante stakes 200.
        screen.click(R.id.buttonRaise2);
        Screen.idle(2000);

        // Each tapped bet area writes its own settled amount into the second instruction line.
        Screen.tap(screen.view(R.id.buttonBetAnte));
        assertEquals("Winner 300 chips", screen.text(R.id.textInstructionsMore));
        Screen.tap(screen.view(R.id.buttonBetRaise));
        assertEquals("Winner 400 chips", screen.text(R.id.textInstructionsMore));
        Screen.tap(screen.view(R.id.buttonBetFlush));
        assertEquals("Winner 100 chips", screen.text(R.id.textInstructionsMore));
        // No straight-flush bet: the area only shakes.
        Screen.tap(screen.view(R.id.buttonBetStraight));
        assertNotEquals(0f, screen.view(R.id.layoutBetStraight).getTranslationX(), 0);
        assertEquals("Winner 100 chips", screen.text(R.id.textInstructionsMore));
        // The shake is temporary: after 1000 ms the area is back at translationX 0.
        Screen.idle(1000);
        assertEquals(0f, screen.view(R.id.layoutBetStraight).getTranslationX(), 0);
    }

    @Test
    public void aFoldedAnteShakes() {
        screen.bet(R.id.layoutBetAnte, 100);
        deal(SMALL_HAND);
        screen.click(R.id.buttonFold);
        // A tap on the folded ante shakes it and keeps its Fold label.
        Screen.tap(screen.view(R.id.buttonBetAnte));
        assertNotEquals(0f, screen.view(R.id.layoutBetAnte).getTranslationX(), 0);
        assertEquals("Fold", screen.text(R.id.textBetAnte));
    }

    @Test
    public void doneClearsTheTableAndStartsANewHand() {
        screen.bet(R.id.layoutBetAnte, 100);
        deal(SMALL_HAND);
        screen.click(R.id.buttonFold);
        screen.click(R.id.buttonDoneHand);
        // Done empties both hands in Global, removes every Card view from the main layout and
        // resets the areas and instructions; Last Bet is offered because a hand was just played.
        Global global = screen.global();
        assertTrue(global.playerArray.isEmpty());
        assertTrue(global.dealerArray.isEmpty());
        ViewGroup main = screen.view(R.id.layoutMain);
        for (int i = 0; i < main.getChildCount(); i++) {
            assertFalse(main.getChildAt(i) instanceof Card);
        }
        assertEquals(0, chipsOn(R.id.layoutBetAnte));
        assertEquals("No Bet", screen.text(R.id.textBetAnte));
        assertEquals("Tap a Bet area, then tap some Chips", screen.text(R.id.textInstructions));
        assertTrue(barShown(R.id.buttonLastBet));
    }

    @Test
    public void boosterDoublesPayoutsAndIsChargedOnceThenPersists() {
        // The booster shows as active at once, but the count stays at 5 until a hand is settled
        // with it.
        screen.click(R.id.buttonBooster);
        assertEquals(View.VISIBLE, screen.view(R.id.imageBoosterActive).getVisibility());
        assertEquals(5, screen.global().playerBoosters);

        screen.bet(R.id.layoutBetAnte, 100);
        screen.bet(R.id.layoutBetFlush, 10);
        deal(FLUSH_HAND);
        screen.click(R.id.buttonNext);
        Screen.idle(1000);
        // 10 at 10:1, doubled, and the stake back.
        assertEquals("10,100", screen.text(R.id.textChips));
        // Raise x1 takes 100, leaving 10,000.
        screen.click(R.id.buttonRaise1);
        Screen.idle(2000);
        assertEquals("WINNER 400 CHIPS", screen.text(R.id.textInstructionsMore));
        // The 400 won plus the 100 ante and 100 raise stakes: 10,000 + 600 = 10,600; keyBoosters
        // drops to 4, one charge for the whole hand.
        assertEquals("10,600", screen.text(R.id.textChips));
        assertEquals(4, Screen.prefs().getLong("keyBoosters", 0));

        // A new Screen reads the saved values back into the menu labels.
        Screen restarted = new Screen();
        assertEquals("10,600", restarted.text(R.id.textMenuChips));
        assertEquals("4", restarted.text(R.id.textMenuBoosters));

        // With none left, the booster opens the shop.
        Screen.prefs().edit().putLong("keyBoosters", 0).apply();
        Screen broke = new Screen();
        FragmentGame brokeGame = broke.play();
        broke.click(R.id.buttonBooster);
        assertEquals(1, broke.overlays());
        // The refused booster leaves the payout multiplier at 1.
        assertEquals(1, brokeGame.multiplier);
        assertNotNull(broke.activity.fragShop);
    }
}
