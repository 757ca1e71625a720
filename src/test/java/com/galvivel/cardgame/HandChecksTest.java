/*
 * Checks the hand evaluators in Global and the comparators on Card using small hands built
 * directly rather than dealt. The hand helper turns short names into Card objects, sets the wild
 * flag for "w" names and runs MakeDeucesWild, so every deuce carries the wild face value before a
 * check, flagged or not. Most checks return a boolean and mark the cards they used through
 * passedCheck, which passed() counts; CheckStraight returns a count. Global is the test
 * application, so the player and dealer lists that dealCards fills live on it.
 */
package com.galvivel.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Global's hand checks and Card's comparators, on hands made for them. */
@RunWith(RobolectricTestRunner.class)
public class HandChecksTest {

    /**
     * The Robolectric application cast to Global; every Card is made from it and every check runs
     * on it.
     */
    final Global global = (Global) RuntimeEnvironment.getApplication();

    /** Cards named by suit letter (c, d, h, s) and value; "w" plus a suit letter is a wild deuce. */
    ArrayList<Card> hand(String... names) {
        ArrayList<Card> cards = new ArrayList<>();
        for (String name : names) {
            Card card = new Card(global);
            // A "w" name keeps its suit letter and gets face value 2, so "wh" becomes "h2" with
            // isWild set.
            boolean wild = name.startsWith("w");
            String rest = wild ? name.substring(1) + "2" : name;
            // The suit is the letter's place in "cdhs" plus one (c 1, d 2, h 3, s 4), so "h12"
            // becomes suit 3, value 12.
            card.setup("cdhs".indexOf(rest.charAt(0)) + 1, Integer.parseInt(rest.substring(1)));
            card.isWild = wild;
            cards.add(card);
        }
        // This runs after the flags are set, and it also gives unflagged deuces such as "c2" the
        // wild face value.
        global.MakeDeucesWild(cards);
        return cards;
    }

    /**
     * How many cards the most recent check marked.
     */
    static int passed(List<Card> cards) {
        int count = 0;
        for (Card card : cards) {
            if (card.passedCheck) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void royalFlushesNeedTenToAceOfOneSuitOrWildsToFillThem() {
        ArrayList<Card> royal = hand("c10", "c11", "c12", "c13", "c1");
        assertTrue(global.CheckRoyalFlush(royal));
        // All five cards are marked.
        assertEquals(5, passed(royal));
        // Raising the ace from 1 makes the same cards fail, so the royal check expects aces low.
        global.MakeAcesHigh(royal);
        assertFalse(global.CheckRoyalFlush(royal));
        assertFalse(global.CheckRoyalFlush(hand("c10", "c11", "c12", "c13", "d1")));
        // A wild card in place of the ace fails the plain royal check.
        assertFalse(global.CheckRoyalFlush(hand("c10", "c11", "c12", "c13", "wc")));

        assertTrue(global.CheckWildRoyalFlush(hand("h10", "h11", "h12", "h1", "wh")));
        assertTrue(global.CheckWildRoyalFlush(hand("h10", "h11", "h12", "h1", "wc")));
        // Five wilds pass, but a natural royal with no wild fails, as do a repeated ten and a card
        // of another suit.
        assertTrue(global.CheckWildRoyalFlush(hand("wc", "wd", "wh", "ws", "wc")));
        assertFalse(global.CheckWildRoyalFlush(hand("h10", "h11", "h12", "h13", "h1")));
        assertFalse(global.CheckWildRoyalFlush(hand("h10", "h10", "h12", "h1", "wh")));
        assertFalse(global.CheckWildRoyalFlush(hand("h10", "h11", "h12", "c13", "wh")));
    }

    @Test
    public void straightsAndFlushesFollowSuitsRunsAndWilds() {
        assertTrue(global.CheckStraightFlush(hand("h9", "h5", "h7", "h6", "h8")));
        assertTrue(global.CheckStraightFlush(hand("h5", "h6", "h7", "h8", "wh")));
        // A wild of another suit still completes the straight flush, and the next case uses a wild
        // to fill the missing 7.
        assertTrue(global.CheckStraightFlush(hand("h5", "h6", "h7", "h8", "wc")));
        assertTrue(global.CheckStraightFlush(hand("h5", "h6", "h8", "h9", "wh")));
        assertFalse(global.CheckStraightFlush(hand("h5", "h6", "h7", "h8", "c9")));
        assertFalse(global.CheckStraightFlush(hand("h5", "h6", "h8", "h9", "h11")));

        // The expected counts are one less than the longest run: 3-4-5 gives 2, 3 through 7 gives
        // 4, and 3-4 with a second 4 gives 1.
        assertEquals(2, global.CheckStraight(hand("c10", "c3", "c9", "c5", "c4")));
        assertEquals(4, global.CheckStraight(hand("c7", "c3", "c6", "c5", "c4")));
        assertEquals(1, global.CheckStraight(hand("c3", "c4", "d4", "c9")));

        ArrayList<Card> flush = hand("h2", "h9", "h5", "h12", "h13");
        assertTrue(global.CheckFlush(flush));
        assertEquals(5, passed(flush));
        assertTrue(global.CheckFlush(hand("h3", "h9", "h5", "h12", "wc")));
        assertFalse(global.CheckFlush(hand("h3", "h9", "h5", "h12", "c13")));
        // Two wilds alone are no flush.
        assertFalse(global.CheckFlush(hand("wc", "wh")));
    }

    @Test
    public void pairsAndKindsCountRanksAndWilds() {
        assertTrue(global.CheckTwoPair(hand("c5", "d5", "h9", "s9", "c13")));
        assertFalse(global.CheckTwoPair(hand("c5", "d5", "h9", "s10", "c13")));
        // Four of one rank counts as two pair, but a pair plus a wild does not.
        assertTrue(global.CheckTwoPair(hand("c5", "d5", "h5", "s5", "c13")));
        assertFalse(global.CheckTwoPair(hand("c5", "d5", "h9", "s9", "wc")));

        assertTrue(global.CheckFull(hand("c8", "d8", "h8", "c13", "d13")));
        assertTrue(global.CheckFull(hand("c8", "d8", "h8", "s8", "d13")));
        // Two pairs and a wild make a full house.
        assertTrue(global.CheckFull(hand("c8", "d8", "c13", "d13", "wh")));
        assertFalse(global.CheckFull(hand("c8", "d8", "h8", "c13", "d12")));

        assertTrue(global.CheckFive(hand("c8", "d8", "h8", "s8", "wh")));
        assertFalse(global.CheckFive(hand("c8", "d8", "h8", "s8", "h9")));

        // Three eights and a wild make four of a kind; the 9 is left unmarked, so exactly four
        // cards pass.
        ArrayList<Card> four = hand("c8", "d8", "h8", "wh", "h9");
        assertTrue(global.CheckFour(four));
        assertEquals(4, passed(four));
        assertFalse(four.get(4).passedCheck);
        assertFalse(global.CheckFour(hand("c8", "d8", "h8", "h9", "h10")));

        assertTrue(global.CheckThree(hand("c4", "d4", "ws", "h9", "h10")));
        assertFalse(global.CheckThree(hand("c4", "d4", "s5", "h9", "h10")));
    }

    @Test
    public void orBetterChecksNeedAHighEnoughPairAndLeaveAcesLow() {
        assertTrue(global.CheckJacksOrBetter(hand("c5", "d5", "h11", "s11", "c3")));
        assertFalse(global.CheckJacksOrBetter(hand("c5", "d5", "h3", "s7", "c9")));
        ArrayList<Card> aces = hand("c1", "d1", "h3", "s7", "c9");
        // A pair of aces passes jacks or better, and the ace keeps value 1 afterwards.
        assertTrue(global.CheckJacksOrBetter(aces));
        assertEquals(1, aces.get(0).getFaceValue());

        assertFalse(global.CheckKingsOrBetter(hand("c12", "d12", "h3", "s7", "c9")));
        assertTrue(global.CheckKingsOrBetter(hand("c13", "d13", "h3", "s7", "c9")));
        assertTrue(global.CheckKingsOrBetter(hand("c1", "d1", "h3", "s7", "c9")));

        assertFalse(global.CheckTensOrBetter(hand("c9", "d9", "h3", "s7", "c5")));
        assertTrue(global.CheckTensOrBetter(hand("c10", "d10", "h3", "s7", "c5")));
    }

    @Test
    public void fourOfARankChecksMarkThatRankAndTheWildsUsed() {
        ArrayList<Card> both = hand("c1", "d1", "h1", "c8", "d8", "h8", "wc");
        // With three aces, three eights and one wild, the wild completes the aces: the first ace
        // is marked and the first eight is not.
        assertTrue(global.CheckAcesOrEights(both));
        assertTrue(both.get(0).passedCheck);
        assertFalse(both.get(3).passedCheck);
        ArrayList<Card> eights = hand("c8", "d8", "h8", "s8", "c2");
        // Four eights pass alongside the deuce, which has the wild face value, and exactly four
        // cards are marked.
        assertTrue(global.CheckAcesOrEights(eights));
        assertEquals(4, passed(eights));
        assertFalse(global.CheckAcesOrEights(hand("c1", "d1", "h1", "c9", "d9")));

        // The rank to look for is the second argument; here a wild spade makes the fourth 6.
        assertTrue(global.CheckFourOfRank(hand("c6", "d6", "ws", "h6", "c9"), 6));
        assertFalse(global.CheckFourOfRank(hand("c6", "d6", "s5", "h6", "c9"), 6));
    }

    @Test
    public void deucesAndAcesChangeOnlyTheirFaceValues() {
        ArrayList<Card> cards = hand("c2", "d1", "h7");
        // MakeDeucesWild changes only the face value; isWild stays false for a deuce not named
        // with "w".
        assertEquals(Global.CardWild, cards.get(0).getFaceValue());
        assertFalse(cards.get(0).isWild);
        global.MakeDeucesNormal(cards);
        assertEquals(2, cards.get(0).getFaceValue());

        global.MakeAcesHigh(cards);
        assertEquals(Global.CardAceHigh, cards.get(1).getFaceValue());
        global.MakeAcesLow(cards);
        assertEquals(Global.CardAce, cards.get(1).getFaceValue());
        assertEquals(7, cards.get(2).getFaceValue());
    }

    @Test
    public void shuffleAndDealSplitTheDeckIntoHands() {
        ArrayList<Card> deck = new ArrayList<>();
        for (int suit = 1; suit <= 4; suit++) {
            for (int value = 1; value <= 13; value++) {
                Card card = new Card(global);
                card.setup(suit, value);
                card.setIdFront(R.drawable.back);
                deck.add(card);
            }
        }
        ArrayList<Card> order = new ArrayList<>(deck);
        // A shuffle count of 0 leaves the deck in build order; 5 changes the order but keeps every
        // card.
        global.shuffleDeck(deck, 0);
        assertEquals(order, deck);
        global.shuffleDeck(deck, 5);
        assertNotEquals(order, deck);
        assertTrue(deck.containsAll(order));

        // The player gets deck positions 0 to 6 and the dealer 7 to 13, as new Card objects
        // matching suit and value.
        global.dealCards(deck);
        assertEquals(7, global.playerArray.size());
        assertEquals(7, global.dealerArray.size());
        for (int i = 0; i < 7; i++) {
            Card player = global.playerArray.get(i);
            assertNotSame(deck.get(i), player);
            assertEquals(deck.get(i).getSuit() * 100 + deck.get(i).getFaceValue(), player.getSuit() * 100 + player.getFaceValue());
            assertEquals(deck.get(i + 7).getFaceValue(), global.dealerArray.get(i).getFaceValue());
        }
        int clubs = 0;
        for (Card card : global.playerArray) {
            if (card.getSuit() == Global.SuitClubs) {
                clubs++;
            }
        }
        // The player's cards are also split into per-suit lists, and each card's suitCount equals
        // the size of its suit's list.
        assertEquals(clubs, global.playerClubsArray.size());
        assertEquals(7, global.playerClubsArray.size() + global.playerDiamondsArray.size()
                + global.playerHeartsArray.size() + global.playerSpadesArray.size());
        for (Card card : global.playerClubsArray) {
            assertEquals(clubs, card.suitCount);
        }

        global.playerArray.clear();
        // dealHardCode deals a fixed hand: the first card is spades 10 with the drawable named
        // spades_10, and the fifth is the clubs ace.
        global.dealHardCode();
        Card first = global.playerArray.get(0);
        assertEquals(Global.SuitSpades, first.getSuit());
        assertEquals(10, first.getFaceValue());
        assertEquals(global.getResources().getIdentifier("spades_10", "drawable", global.getPackageName()), first.getIdFront());
        assertEquals(R.drawable.clubs_ace, global.playerArray.get(4).getIdFront());
    }

    @Test
    public void comparatorsOrderCardsByTheirKeys() {
        ArrayList<Card> cards = hand("h5", "s13", "h12", "c5");
        // The two hearts get suitCount 2; the club and the spade get 1.
        global.setSuitCount(cards);
        assertEquals(2, cards.get(0).suitCount);

        // Hearts, the larger suit, come first (12, then 5), followed by c5 and s13.
        Collections.sort(cards, Card.suitCountAndValueComparator);
        assertEquals(Arrays.asList(12, 5, 5, 13), values(cards));
        assertEquals(Global.SuitHearts, cards.get(0).getSuit());
        Collections.sort(cards, Card.suitAndValueComparator);
        assertEquals(Arrays.asList(5, 5, 12, 13), values(cards));
        assertEquals(Global.SuitClubs, cards.get(0).getSuit());
        Collections.sort(cards, Card.valueHighToLowComparator);
        assertEquals(Arrays.asList(13, 12, 5, 5), values(cards));
        Collections.sort(cards, Card.valueComparator);
        assertEquals(Arrays.asList(5, 5, 12, 13), values(cards));
        Collections.sort(cards, Card.suitComparator);
        assertEquals(Global.SuitSpades, cards.get(3).getSuit());
        Collections.sort(cards, Card.suitCountComparator);
        assertEquals(1, cards.get(3).suitCount);

        cards.get(0).flush = 105;
        cards.get(1).flush = 112;
        // flushComparator puts the largest flush value first, while flushAndValueComparator puts
        // flush 0 first with the lower value ahead and 112 last.
        Collections.sort(cards, Card.flushComparator);
        assertEquals(112, cards.get(0).flush);
        Collections.sort(cards, Card.flushAndValueComparator);
        assertEquals(0, cards.get(0).flush);
        assertTrue(cards.get(0).getFaceValue() <= cards.get(1).getFaceValue());
        assertEquals(112, cards.get(3).flush);
    }

    /**
     * Face values in list order, used to compare sorted hands.
     */
    static List<Integer> values(List<Card> cards) {
        List<Integer> values = new ArrayList<>();
        for (Card card : cards) {
            values.add(card.getFaceValue());
        }
        return values;
    }
}
