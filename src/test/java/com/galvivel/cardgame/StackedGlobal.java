package com.galvivel.cardgame;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's Global, except that a deal after a test set {@link #stack} takes those cards first,
 * in that order (the player's seven, then the dealer's), so the hand is known. Cards are named by
 * suit letter (c, d, h, s) and value (1 ace to 13 king), e.g. "h12".
 */
public class StackedGlobal extends Global {
    String[] stack;

    @Override
    public void shuffleDeck(ArrayList<Card> myArray, int Num) {
        super.shuffleDeck(myArray, Num);
        if (stack == null) {
            return;
        }
        for (int i = 0; i < stack.length; i++) {
            int suit = "cdhs".indexOf(stack[i].charAt(0)) + 1;
            int value = Integer.parseInt(stack[i].substring(1));
            for (int j = i; j < myArray.size(); j++) {
                if (myArray.get(j).getSuit() == suit && myArray.get(j).getFaceValue() == value) {
                    Collections.swap(myArray, i, j);
                }
            }
        }
        stack = null;
    }
}
