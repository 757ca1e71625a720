/*
 * A playing card that is also an Android ImageView, so one object carries both the drawable view
 * and the game data: suit, face value, front and back image resource ids, saved coordinates and a
 * drag flag. The public scoring fields (suitCount, consecutiveCount, flush, passedCheck, isWild,
 * isStraight, isFlush, hold) are never computed in this class, so the static comparators only sort
 * usefully after other code has filled them in. setup writes suit and value together.
 */
package com.galvivel.cardgame;

import android.content.Context;
import android.widget.ImageView;

import java.util.Comparator;

public class Card extends ImageView {

    public int suit;
    public int faceValue;
    public int idBack;
    public int idFront;
    private String cardName;
    public boolean passedCheck = false;
    public boolean isWild = false;

    /**
     * Sorts by flush in descending order, so the card with the largest flush value comes first.
     */
    public static Comparator<Card> flushComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            return (o2.flush - o1.flush);
        }
    };

    /**
     * Sorts by face value in ascending order, which puts a run of values next to each other.
     */
    public static Comparator<Card> straightComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            return (o1.faceValue - o2.faceValue);
        }
    };

    /**
     * Sorts by suitCount in descending order, so cards whose suit is most common in the hand lead.
     */
    public static Comparator<Card> suitCountComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            return (o2.suitCount - o1.suitCount);
        }
    };
    /**
     * Unlike flushComparator this sorts flush ascending, then breaks ties by ascending face value.
     */
    public static Comparator<Card> flushAndValueComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            int result = (o1.flush - o2.flush);
            if (result == 0) {
                result = (o1.getFaceValue() - o2.getFaceValue());
            }
            return result;
        }
    };

    /**
     * Three-level order: suitCount descending, then suit ascending, then face value descending.
     * For example, with suitCount 3 against 1 the first card leads; with equal counts, suit 0
     * precedes suit 2; with the same suit, value 12 precedes value 5.
     */
    public static Comparator<Card> suitCountAndValueComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            int result = (o2.suitCount - o1.suitCount);
            if (result == 0) {
                result = (o1.getSuit() - o2.getSuit());
                if (result == 0) {
                    result = (o2.getFaceValue() - o1.getFaceValue());
                }
            }
            return result;
        }
    };

    public static Comparator<Card> suitAndValueComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            int result = (o1.getSuit() - o2.getSuit());
            if (result == 0) {
                result = (o1.getFaceValue() - o2.getFaceValue());
            }
            return result;
        }
    };

    /**
     * Per-card scoring values read by the comparators; they start at zero.
     */
    public int suitCount = 0;
    public int consecutiveCount = 0;
    public int flush = 0;


    /**
     * Saved coordinates, only stored and returned by the setters and getters below.
     */
    private float originalX;
    private float originalY;

    public int index;
    public boolean hold = false;

    private boolean isDragable = false;

    public boolean isStraight = false;
    public boolean isFlush = false;

    public Card(Context context) {
        super(context);
    }

    //--------------------------------------------------
    public void setup(int suit, int value)
    {
        this.suit = suit;
        faceValue = value;
    }

    public static Comparator<Card> suitComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            return (o1.getSuit() - o2.getSuit());
        }
    };

    public static Comparator<Card> valueComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            return (o1.getFaceValue() - o2.getFaceValue());
        }
    };

    /**
     * Descending counterpart of valueComparator, reading the field directly instead of the getter.
     */
    public static Comparator<Card> valueHighToLowComparator = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            return (o2.faceValue - o1.faceValue);
        }
    };

    public int getSuit() {
        return suit;
    }

    public void setSuit(int suit) {
        this.suit = suit;
    }

    public void setIdBack(int id) {
        idBack = id;
    }

    public int getIdBack() {
        return idBack;
    }

    public void setIdFront(int id) {
        idFront = id;
    }

    public int getIdFront() {
        return idFront;
    }

    public int getFaceValue() {
        return faceValue;
    }

    public String getCardName() {
        return cardName;
    }

    public void setFaceValue(int faceValue) {
        this.faceValue = faceValue;
    }

    public void setOriginalX(float x) {
        originalX = x;
    }

    public float getOriginalX() {
        return originalX;
    }

    public void setOriginalY(float y) {
        originalY = y;
    }

    public float getOriginalY() {
        return originalY;
    }

    public void setDragable(boolean dragable) {
        isDragable = dragable;
    }

    public boolean getDragable() {
        return isDragable;
    }
}
