package com.galvivel.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game screen's settlement rules, on hands built for them from the game's own deck. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    FragmentGame game;
    Global global;

    @Before
    public void play() {
        Screen screen = new Screen();
        game = screen.play();
        global = screen.global();
    }

    /** Copies of the deck's cards, named by suit letter (c, d, h, s) and value (1 ace to 13 king). */
    ArrayList<Card> cards(String... names) {
        ArrayList<Card> cards = new ArrayList<>();
        for (String name : names) {
            int suit = "cdhs".indexOf(name.charAt(0)) + 1;
            int value = Integer.parseInt(name.substring(1));
            for (Card card : game.deckArrayMain) {
                if (card.getSuit() == suit && card.getFaceValue() == value) {
                    cards.add(global.cloneDeltCard(card));
                }
            }
        }
        return cards;
    }

    /** Deals the player's seven and the dealer's seven, and marks them as dealPressed does. */
    void deal(String player, String dealer) {
        ArrayList<Card> deck = cards((player + " " + dealer).split(" "));
        global.dealCards(deck);
        game.markStraight();
        game.markFlush(global.playerArray, true);
        game.markFlush(global.dealerArray, false);
    }

    /** The cards marked as flush (in hand order) or as straight (sorted), named as above. */
    static List<String> marked(List<Card> cards, boolean straight) {
        List<String> marked = new ArrayList<>();
        for (Card card : cards) {
            if (straight ? card.isStraight : card.isFlush) {
                marked.add("cdhs".charAt(card.getSuit() - 1) + "" + card.getFaceValue());
            }
        }
        if (straight) {
            marked.sort(null);
        }
        return marked;
    }

    static List<String> flush(List<Card> cards) {
        return marked(cards, false);
    }

    static List<String> straight(List<Card> cards) {
        return marked(cards, true);
    }

    @Test
    public void markFlushMarksTheLargestSuitOrTheBestGroup() {
        // Four or more of a suit: those cards lead, highest first, an ace counting 14.
        ArrayList<Card> hand = cards("c4", "h2", "c1", "d3", "c13", "s5", "c9");
        game.markFlush(hand, true);
        assertEquals(Arrays.asList("c14", "c13", "c9", "c4"), flush(hand));
        assertEquals(14, hand.get(0).getFaceValue());
        assertFalse(hand.get(4).isFlush);

        // Two three-card suits: the higher group card by card wins (A-K-4 beats A-Q-J).
        hand = cards("h1", "h12", "h11", "c1", "c13", "c4", "d2");
        game.markFlush(hand, true);
        assertEquals(Arrays.asList("c14", "c13", "c4"), flush(hand));

        // One three-card suit.
        hand = cards("c2", "c3", "h5", "h6", "h7", "d9", "d10");
        game.markFlush(hand, true);
        assertEquals(Arrays.asList("h7", "h6", "h5"), flush(hand));

        // No suit of three: the player keeps the best pair, the dealer nothing.
        hand = cards("c13", "c5", "d13", "d9", "h12", "h11", "s2");
        game.markFlush(hand, true);
        assertEquals(Arrays.asList("d13", "d9"), flush(hand));
        hand = cards("c13", "c5", "d13", "d9", "h12", "h11", "s2");
        game.markFlush(hand, false);
        assertTrue(flush(hand).isEmpty());
    }

    @Test
    public void markStraightFindsTheLongestSuitedRunWithAcesHighOrLow() {
        String dealer = "s1 s2 s3 d11 d12 d13 c11";
        deal("h12 h13 h1 c2 c5 d8 s10", dealer);
        assertEquals(Arrays.asList("h12", "h13", "h14"), straight(global.playerArray));

        deal("d1 d2 d3 c5 c9 h7 s11", "s1 s2 s3 h11 h12 h13 c11");
        assertEquals(Arrays.asList("d14", "d2", "d3"), straight(global.playerArray));

        // The longest run wins across suits.
        deal("h9 h10 s4 s5 s6 s7 c2", "s1 s2 s3 d11 d12 d13 c11");
        assertEquals(Arrays.asList("s4", "s5", "s6", "s7"), straight(global.playerArray));

        // On equal lengths hearts, checked first, win.
        deal("d8 d9 d10 h2 h3 h4 c12", "s1 s2 s3 d11 d12 d13 c11");
        assertEquals(Arrays.asList("h2", "h3", "h4"), straight(global.playerArray));

        // No suited neighbours: nothing is marked.
        deal("h2 h5 d8 d11 c3 c7 s10", dealer);
        assertTrue(straight(global.playerArray).isEmpty());
    }

    @Test
    public void dealerQualifiesWithThreeCardsLedByANineOrWithFour() {
        String player = "c2 c3 c4 d5 d6 s7 s8";
        deal(player, "h9 h3 h2 c5 c6 d7 s9");
        assertTrue(game.dealerQualified());
        deal(player, "h8 h3 h2 c5 c6 d7 s9");
        assertFalse(game.dealerQualified());
        deal(player, "h2 h3 h4 h5 c6 d7 s9");
        assertTrue(game.dealerQualified());
        deal(player, "h13 h12 c13 c12 d13 d12 s9");
        assertFalse(game.dealerQualified());
    }

    /** Settles ante 10 and raise 20 from a balance of 1,000 after those stakes were taken. */
    void settle(String player, String dealer) {
        deal(player, dealer);
        global.playerChips = 1000;
        game.betAnte = 10;
        game.betRaise = 20;
        game.multiplier = 1;
        game.whoWon();
    }

    @Test
    public void whoWonPaysPushesOrKeepsTheStakesAsTheRulesSay() {
        String threeClubsKingHigh = "c13 c7 c3 d2 d4 s5 h6";

        // Dealer does not qualify: the ante pays 1:1 and the raise pushes.
        settle(threeClubsKingHigh, "h13 h12 c11 c12 d11 d12 s9");
        assertTrue(game.isPlayerWinner && game.isPushRaise);
        assertEquals(1040, global.playerChips);
        assertEquals(10, game.winFinal);
        assertEquals("WIN 1:1", game.resWinAnte);
        assertEquals("PUSH", game.resWinRaise);
        assertEquals("Dealer did not qualify", game.resInstructions);

        // The larger flush wins, the dealer's...
        settle(threeClubsKingHigh, "h2 h5 h7 h10 c1 d1 s1");
        assertTrue(game.isDealerWinner);
        assertEquals(1000, global.playerChips);
        assertEquals("Dealer won with a 4 card flush", game.resInstructions);

        // ...or the player's: ante and raise both pay 1:1.
        settle("c13 c7 c3 c9 c11 d2 s5", "h2 h5 h7 h10 c1 d1 s1");
        assertTrue(game.isPlayerWinner);
        assertEquals(1060, global.playerChips);
        assertEquals("WINNER 30 CHIPS", game.resInstructionsMore);

        // Same size: the higher card decides, first or later.
        settle(threeClubsKingHigh, "h12 h11 h10 c1 d1 s1 s2");
        assertTrue(game.isPlayerWinner);
        assertEquals(1060, global.playerChips);
        settle(threeClubsKingHigh, "h13 h9 h2 c1 d1 s1 s2");
        assertTrue(game.isDealerWinner);
        assertEquals(1000, global.playerChips);

        // All flush cards the same rank: both stakes push.
        settle("c13 c9 c3 d2 d4 s5 h6", "h13 h9 h3 c1 d1 s1 s2");
        assertTrue(game.isTie);
        assertEquals(1030, global.playerChips);
        assertEquals("It's a tie!", game.resInstructions);
    }

    @Test
    public void bonusesPayTheirOddsTimesTheBoosterChargedOnceAndReturnTheStake() {
        game.betFlush = 10;
        game.multiplier = 1;
        String[] flushOdds = {"WIN 1:1", "WIN 10:1", "WIN 100:1", "WIN 300:1"};
        long[] flushPays = {20, 110, 1010, 3010};
        for (int count = 4; count <= 7; count++) {
            global.playerChips = 0;
            game.dealFlushResult(count);
            assertEquals(flushOdds[count - 4], game.resWinFlush);
            assertEquals(flushPays[count - 4], global.playerChips);
        }
        global.playerChips = 0;
        game.dealFlushResult(3);
        assertEquals("No Win", game.resWinFlush);
        assertEquals(0, game.winFlush);
        assertEquals(0, global.playerChips);
        game.betFlush = 0;
        game.dealFlushResult(5);
        assertEquals("No Bet", game.resWinFlush);

        game.betStraight = 10;
        String[] straightOdds = {"WIN 7:1", "WIN 60:1", "WIN 100:1", "WIN 1000:1", "WIN 8000:1"};
        long[] straightPays = {80, 610, 1010, 10010, 80010};
        for (int count = 3; count <= 7; count++) {
            global.playerChips = 0;
            game.dealStraightResult(count);
            assertEquals(straightOdds[count - 3], game.resWinStraight);
            assertEquals(straightPays[count - 3], global.playerChips);
        }

        // A booster doubles every payout of the hand and is charged on the first only.
        game.betFlush = 10;
        game.multiplier = 2;
        game.boosterUsedAndSaved = false;
        global.playerBoosters = 5;
        global.playerChips = 0;
        game.dealFlushResult(5);
        game.dealStraightResult(3);
        assertEquals(200 + 10 + 140 + 10, global.playerChips);
        assertEquals(4, global.playerBoosters);
        assertEquals(4, Screen.prefs().getLong("keyBoosters", 0));
    }

    @Test
    public void raiseMultiplesUnlockAtTwoFiveAndSixFlushCards() {
        int[][] enabled = {{1, 0, 0, 0}, {2, 1, 0, 0}, {4, 1, 0, 0}, {5, 1, 1, 0}, {6, 1, 1, 1}};
        for (int[] row : enabled) {
            game.updateRaiseButtons(row[0]);
            assertEquals(row[1] == 1, game.btnRaise1.isEnabled());
            assertEquals(row[2] == 1, game.btnRaise2.isEnabled());
            assertEquals(row[3] == 1, game.btnRaise3.isEnabled());
        }
    }
}
