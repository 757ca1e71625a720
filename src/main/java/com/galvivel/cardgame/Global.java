/*
 * Holds the game's shared state and the rules that judge a poker-style hand. dealCards copies
 * seven cards each for player and dealer out of a deck the caller supplies, and sorts the player's
 * copies into per-suit lists. Each Check method takes a list of Card objects and first resets
 * every card's passedCheck flag. It then decides whether the hand qualifies and marks the cards
 * that make it. Wild cards are found through the isWild flag while ranks come from faceValue, and
 * MakeDeucesWild and MakeAcesHigh/Low rewrite faceValue in place, so whether aces are low or high
 * at call time changes what several checks see.
 */
package com.galvivel.cardgame;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * As an Application subclass, Android keeps one instance per process, so these public fields act
 * as state shared across the app. The instance is also the Context handed to every new Card.
 */
public class Global extends Application
{
	//screen width buckets in dp
	public static final int sw600 = 600;
	public static final int sw400 = 400;
	public static final int sw320 = 320;
	public static final int sw360 = 360;
	public static final int sw720 = 720;
	public static final int sw800 = 800;
	
	//card suit values
    public static final int SuitClubs = 1;
    public static final int SuitDiamonds = 2;
    public static final int SuitHearts = 3;
    public static final int SuitSpades = 4;
    public static final int SuitJoker = 5;
    //card rank values
    public static final int CardAce = 1;
    public static final int CardJack = 11;
    public static final int CardQueen = 12;
    public static final int CardKing = 13;
    public static final int CardAceHigh = 14;
    public static final int CardWild = 15;
    //statics for various refresh timers
	public static final long timerRefreshBoosts = 1;
	/**
	 * 60 * 60 * 2 evaluates to 7200, which is two hours if read as seconds.
	 */
	public static final long timerRefreshSeconds = 60 * 60 * 2;
	public static final long timerRefreshCoins = 2000;

	//timer variables
	public long timerTimestamp;
	public long playerTimer;
    //last bet amounts
	public long lastBetAnte;
	public long lastBetFlush;
	public long lastBetStraight;
	
	//width of screen
	public int screenWidth;
	
	//height of ad
	public int adHeight;
    //arrayLists
    public ArrayList<Card> playerArray = new ArrayList<Card>();
    //sorted arrays by suit
    public ArrayList<Card> playerDiamondsArray = new ArrayList<Card>();    
    /**
     * The four per-suit lists hold the very Card objects stored in playerArray, not further
     * copies, so a change made to a card through one list shows in the other.
     */
    public ArrayList<Card> playerClubsArray = new ArrayList<Card>();
    public ArrayList<Card> playerHeartsArray = new ArrayList<Card>();
    public ArrayList<Card> playerSpadesArray = new ArrayList<Card>();
    
    /**
     * Filled from deck positions 7 to 13 by dealCards; dealerFlushArray is only ever cleared in
     * this class.
     */
    public ArrayList<Card> dealerArray = new ArrayList<Card>();
    public ArrayList<Card> dealerFlushArray = new ArrayList<Card>();
    // basic vars
    public long playerChips = 0;
    public long playerBoosters = 0;
    //the index of the next card to be dealt
    public int nextCard = 0;
    
    //storage keys
    public final String keyChips = "keyChips";
    public final String keyBoosters = "keyBoosters";
    public final String keyTimerTimestamp = "keyTimerTimestamp";
    public final String keyLastBetAnte = "keyLastBetAnte";
    public final String keyLastBetFlush = "keyLastBetFlush";
    public final String keyLastBetStraight = "keyLastBetStraight";
    

	/**
	 * Appends a fixed five-card hand to playerArray without clearing it, so a second call leaves
	 * ten cards. The drawable name is the suit prefix plus a rank word or number, e.g.
	 * "hearts_jack" or "spades_10".
	 */
	public void dealHardCode()
	{
		for (int card = 0; card < 5; card++)
		{
			Card delt = new Card(this);
			delt.setDragable(true);
			
			int suit = 0;
			int facevalue = 0;
			
			if (card == 0) {suit = SuitSpades; facevalue = 10;}
			if (card == 1) {suit = SuitHearts; facevalue = CardJack;}
			if (card == 2) {suit = SuitHearts; facevalue = 7;}
			if (card == 3) {suit = SuitDiamonds; facevalue = CardJack;}
			if (card == 4) {suit = SuitClubs; facevalue = CardAce;}
			
			delt.setup(suit,facevalue);

			String filename = "";
			switch (suit)
	    	{
	    		case SuitClubs:
	    			filename = "clubs_";
	    			break;
	    		case SuitDiamonds:
	    			filename = "diamonds_";
	    			break;
	    		case SuitHearts:
	    			filename = "hearts_";
	    			break;
	    		case SuitSpades:
	    			filename = "spades_";
	    			break;
			};
			
			switch (facevalue)
			{
				case CardAce:
					filename += "ace";
					break;
				case CardJack:
					filename += "jack";
					break;
				case CardQueen:
					filename += "queen";
					break;
				case CardKing:
					filename += "king";
					break;
				default:
					filename += facevalue;
					break;
			};
			
			// getIdentifier returns 0 when no drawable with that name exists in this package.
			int resID = getResources().getIdentifier(filename,"drawable",getPackageName());
			delt.setFaceValue(facevalue);
			delt.setSuit(suit);
			delt.setIdFront(resID);
			playerArray.add(delt);

		}
	}
	
	/**
	 * Needs fullDECK to hold at least 14 cards, or get throws IndexOutOfBoundsException. The deck
	 * is only read by index, never shortened, so the caller must reshuffle it before the next
	 * deal. All hand lists are cleared first so nothing from the last deal survives.
	 */
	public void dealCards(ArrayList<Card> fullDECK)
	{

		playerArray.clear();
		playerDiamondsArray.clear();
		playerClubsArray.clear();
		playerHeartsArray.clear();
		playerSpadesArray.clear();
		
		dealerArray.clear();
		dealerFlushArray.clear();		
		
		for (int card = 0; card < 7; card++)
		{
			// A card whose suit matches none of the four, such as a joker, goes only into
			// playerArray and none of the suit lists.
			Card delt = cloneDeltCard(fullDECK.get(card));
			playerArray.add(delt);
			if(delt.getSuit() == SuitClubs) {playerClubsArray.add(delt);}
			if(delt.getSuit() == SuitDiamonds) {playerDiamondsArray.add(delt);}
			if(delt.getSuit() == SuitHearts) {playerHeartsArray.add(delt);}
			if(delt.getSuit() == SuitSpades) {playerSpadesArray.add(delt);}
		}
		// suitCount is computed within each hand separately, so the player's and dealer's counts
		// never mix.
		setSuitCount(playerArray);
		
		for (int card = 7; card < 14; card++)
		{
			Card delt = cloneDeltCard(fullDECK.get(card));
			dealerArray.add(delt);
		}
		setSuitCount(dealerArray);
	}

	/**
	 * Builds a fresh Card carrying the source card's suit, rank, both image ids, wild flag and
	 * on-screen size.
	 */
	public Card cloneDeltCard(Card tempCard)
	{
		
		Card delt = new Card(this);
		

		// The drawable is set on the source card tempCard; the new card receives only the resource
		// id through setIdFront.
		Drawable draw = getResources().getDrawable(tempCard.getIdFront());
		tempCard.setImageDrawable(draw);
		delt.setup(tempCard.getSuit(),tempCard.getFaceValue());
		delt.setSuit(tempCard.getSuit());
		delt.setFaceValue(tempCard.getFaceValue());
		delt.setIdFront(tempCard.getIdFront());
		delt.setIdBack(tempCard.getIdBack());
		delt.isWild = tempCard.isWild;

		// The size is read from the source view's current width and height, which are 0 if that
		// view has not been laid out yet.
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(0,0);
		cardParams.width = tempCard.getWidth();
		cardParams.height = tempCard.getHeight(); 
        delt.setLayoutParams(cardParams);               		
        
        return delt;
        
	}	

	/**
	 * Sets each card's suitCount to the number of cards in the same list sharing its suit. For
	 * example, three hearts and two clubs give each heart 3 and each club 2. Cards of any other
	 * suit keep their old value.
	 */
	public void setSuitCount(ArrayList<Card> tempList)
	{
		int numClubs = 0;
		int numDiamonds = 0;
		int numHearts = 0;
		int numSpades = 0;

		for(Card tempCard     : tempList) {if(tempCard.getSuit() == SuitClubs) {numClubs++;}}	
		for(Card tempCard     : tempList) {if(tempCard.getSuit() == SuitDiamonds) {numDiamonds++;}}	
		for(Card tempCard     : tempList) {if(tempCard.getSuit() == SuitHearts) {numHearts++;}}	
		for(Card tempCard     : tempList) {if(tempCard.getSuit() == SuitSpades) {numSpades++;}}
		
		for(Card tempCard     : tempList) 
		{
			if(tempCard.getSuit() == SuitClubs) {tempCard.suitCount = numClubs;}
			if(tempCard.getSuit() == SuitDiamonds) {tempCard.suitCount = numDiamonds;}
			if(tempCard.getSuit() == SuitHearts) {tempCard.suitCount = numHearts;}
			if(tempCard.getSuit() == SuitSpades) {tempCard.suitCount = numSpades;}				
		}
	}
	
	/**
	 * Shuffles Num times in place; Num of 0 or less leaves the list unchanged.
	 */
	public void shuffleDeck(ArrayList<Card> myArray, int Num)
	{
		for (int s = 0; s < Num; s++)
		{
			Collections.shuffle(myArray);
		}
	}

	/// Change the face value of the wild card to a number the checks can work with
	public void MakeDeucesWild(ArrayList<Card> inArray)
	{
		// Only faceValue changes; isWild is untouched, so CountWildCards gives the same result
		// before and after.
		for(Card tempCard  : inArray) { if(tempCard.faceValue == 2) {	tempCard.faceValue = CardWild;}}
	}
	/**
	 * Reverses MakeDeucesWild by turning CardWild ranks back into 2.
	 */
	public void MakeDeucesNormal(ArrayList<Card> inArray)
	{
		for(Card tempCard  : inArray) { if(tempCard.faceValue == CardWild) {	tempCard.faceValue = 2;}}
	}
		
	public void MakeAcesHigh(ArrayList<Card> inArray)
	{
		// Setting aces to 14 puts them above kings and into slot 14 of the rank tallies used by
		// the OrBetter checks.
		for(Card tempCard  : inArray) { if(tempCard.faceValue == CardAce) {	tempCard.faceValue = CardAceHigh;}}		
	}
	
	public void MakeAcesLow(ArrayList<Card> inArray)
	{
		for(Card tempCard  : inArray) { if(tempCard.faceValue == CardAceHigh) {	tempCard.faceValue = CardAce;}}
	}
	
	public void ClearPassedCheck(ArrayList<Card> inArray)
	{ 
		// Every check calls this first, so passedCheck only ever reflects the most recent check
		// run on these cards.
		for(Card tempCard  : inArray) { tempCard.passedCheck = false; }
	}
	
	public int CountWildCards(ArrayList<Card> inArray)
	{
		int numWild = 0;
		for(Card tempCard  : inArray) { if(tempCard.isWild) {	numWild++;}}
		return numWild;
	}    
	
	/**
	 * Succeeds only with no wild cards, every card in the first card's suit, and exactly one each
	 * of 10, jack, queen, king and low ace.
	 */
	public boolean CheckRoyalFlush(ArrayList<Card> inArray)
	{
		ClearPassedCheck(inArray);
		if (CountWildCards(inArray) > 0) {return false;}

		int tensCount = 0;
		int jacksCount = 0;
		int queensCount = 0;
		int kingsCount = 0;
		int acesCount = 0;
		
		//take 1st suit number in array as reference suit	
		Card tempSuit = inArray.get(0);
   	
		//check all cards against that suit and make sure only the 5 ranks we want
	 	for(Card tempCard  : inArray) 
	    { 
	 		// The reference suit comes from inArray.get(0), so an empty list throws.
	 		if(tempCard.suit == tempSuit.suit)
	 		{
	 			//only 10-ACE can be used
	 			if(tempCard.faceValue > CardAce && tempCard.faceValue < 10)
        		{
	 				return false;
        		}
	 			
	 			//count the amount of each card type
	 			switch (tempCard.faceValue)
	 			{
	 				case CardAce:
	 					acesCount++;
	 					break;
	 				case 10:
	 					tensCount++;	
	 					break;
	 				case CardJack:
	 					jacksCount++;
	 					break;
	 				case CardQueen:
	 					queensCount++;
	 					break;
	 				case CardKing:
	 					kingsCount++;
	 					break;
	 			}
	 		}
	 		else
	 		{
	 			//flush contains card from other suit
	 	    	return false;
	 		}
	    }
	 	
        // A duplicate or missing rank fails here. An ace stored as CardAceHigh falls through the
        // switch, so acesCount stays 0 and the check fails; aces must be low when this runs.
        if (tensCount == 1 && jacksCount == 1 && queensCount == 1 && kingsCount == 1 && acesCount == 1)
		{
        	for(Card tempCard  : inArray) {	tempCard.passedCheck = true;}
    		return true;
		}
        else
        {
        	return false;
        }
	}
	
	/**
	 * Treats isWild cards as filling any suit and any missing royal rank, with five or more wilds
	 * passing outright.
	 */
	public boolean CheckWildRoyalFlush(ArrayList<Card> inArray)
	{
		ClearPassedCheck(inArray);
		int numWild = CountWildCards(inArray);
		if (numWild <= 0) {	return false;}
		//if all  5 cards are wild then the checks in bottom half fail
    	if(numWild >= 5)
    	{
        	for(Card tempCard  : inArray) {	tempCard.passedCheck = true;}
        	return true;
    	}
    	
		int tensCount = 0;
		int jacksCount = 0;
		int queensCount = 0;
		int kingsCount = 0;
		int acesCount = 0;
		int referenceSuit = 0;
		
		//count the amount each card type and find 1st real card suit
	 	for(Card tempCard  : inArray) 
	    { 
	 		//set reference suit equal to 1st (not deuce) card suit found
	 		if(referenceSuit == 0 && tempCard.isWild == false) {referenceSuit = tempCard.suit;}
	 		
 			//count the amount of each card type
 			switch (tempCard.faceValue)
 			{
 				case CardAce:
 					acesCount++;
 					break;
 				case 10:
 					tensCount++;	
 					break;
 				case CardJack:
 					jacksCount++;
 					break;
 				case CardQueen:
 					queensCount++;
 					break;
 				case CardKing:
 					kingsCount++;
 					break;
 			}
	    }
	 	
	 	//all cards were wild 
	 	if(referenceSuit == 0) {return false;}
		
    	//check suit of each card against the reference suit, wild cards cover mismatches
    	for(Card tempCard  : inArray) 
        { 
    		// Any natural card off the reference suit spends one wild; a wild fits any suit.
    		if(tempCard.suit != referenceSuit && tempCard.isWild == false)
    		{
    			// Suit mismatches and missing ranks below draw from this same wild counter, so one
    			// wild can cover only one of the two needs.
    			if(numWild > 0)
    			{
    				numWild--;
    			}
    			else
    			{
    				return false;
    			}
    		}
        }
	 	
        // A royal flush needs one of each rank, so a natural duplicate cannot be rescued by wilds.
        if (tensCount > 1 || jacksCount > 1 || queensCount > 1 || kingsCount > 1 || acesCount > 1)
        {return false;}
        
    	//see if we still have enough wild cards to fill the royal flush
		if(tensCount < 1)
		{
			// Example: 10, J, Q, K of hearts plus one wild give counts 1,1,1,1,0; no suit mismatch
			// spends anything, so the missing ace uses the wild and the check passes. With 10, J,
			// Q of hearts and two wilds, the king and ace each take one.
			if (numWild > 0)
			{numWild--;}
		else{return false;}
		}
		
		if(jacksCount < 1)
		{
			if (numWild > 0)
			{numWild--;}
			else{return false;}
		}	
		
		if(queensCount < 1)
		{
			if (numWild > 0)
			{numWild--;}
			else{return false;}
		}	
		
		if(kingsCount < 1)
		{
			if (numWild > 0)
			{numWild--;}
			else{return false;}
		}	
		
		if(acesCount < 1)
		{
			if (numWild > 0)
			{numWild--;}
			else{return false;}
		}	

    	//we were able to fill up the royal flush with enough wild cards so sets passed flags and return true
    	for(Card tempCard  : inArray) {	tempCard.passedCheck = true;}
       return true;
	}
	
	/**
	 * Passes when the cards share one suit (wilds covering mismatches) and, after sorting, five
	 * steps in a row can be matched or filled by the wilds left over from the suit check.
	 */
	public boolean CheckStraightFlush(ArrayList<Card> inArray)
	{   
		ClearPassedCheck(inArray);

		
		int numWild = CountWildCards(inArray);
		
		int referenceSuit = 0;
		int lowExpectedRank = 0;
		ArrayList<Card> checkArray = new ArrayList<Card>();
		
		for(Card tempCard  : inArray) 
	    { 
	 		//set reference suit equal to 1st (not deuce) card suit found
			if(referenceSuit == 0 && tempCard.isWild == false) {referenceSuit = tempCard.suit;}
			if(lowExpectedRank == 0) 
			{
				lowExpectedRank = tempCard.faceValue;
			}
			else
			{
				if(tempCard.faceValue < lowExpectedRank)
				{
					lowExpectedRank = tempCard.faceValue;
				}
			}
			checkArray.add(tempCard);
	    }
		
	 	//all cards were wild 
	 	if(referenceSuit == 0) {return false;}
		
    	//check suit of each card same as 1st card using reference suit, a wild fits any suit
    	for(Card tempCard  : inArray) 
        { 
    		// Wilds spent on suit mismatches here are no longer available to fill rank gaps below.
    		if(tempCard.suit != referenceSuit && tempCard.isWild == false)
    		{
    			if(numWild > 0)
    			{
    				numWild--;
    			}
    			else
    			{
    				return false;
    			}
    		}
        }

    	//check ranks next to each other till failure
    	Collections.sort(checkArray, Card.straightComparator);
    	Card tempCard = checkArray.get(0);
        boolean brokenStraight = false;
        int expectedNext = tempCard.faceValue;
        
        int cardcount = 1;
        int cardnum = 1;
        
    	// Positions 1 to 4 are read, so at least five cards are needed and only the first five
    	// sorted cards are examined. A gap spends one wild and moves the expected rank up by one,
    	// then the same card is tested again. cardcount counts both matched and filled steps, and
    	// five are needed.
    	for(int ele = 1; brokenStraight == false && ele < 5; ele++)
     	{
    		tempCard = checkArray.get(ele);
    		
    		int testCardRank = tempCard.faceValue; 
    		
    		// Example: sorted ranks 5, 6, 8, 9 then one wild, no suit mismatch. 6 matches (count
    		// 2). 8 is not 7, so the wild fills 7 (count 3) and 8 is retried and matches (count
    		// 4). 9 matches (count 5), and the last card then breaks the run, but the count
    		// already reached five.
    		if( (expectedNext + 1) == testCardRank)
    		{
    			expectedNext++;
    			cardnum++;
    			cardcount++;
    		}
    		else 
    		{
    			//fill the gap with a wild card if one is left
    			if(numWild > 0)
    			{
    				expectedNext++;
    				cardcount++;
    				numWild--;
    				ele--;
    			}	
    			else
    			{
    				brokenStraight = true;
    			}
    		}
    		
    	}
    	
    	//wrong number of cards
    	if(cardcount < 5)
    	{
    		return false;
    	}
        	
    	// Every card in inArray is marked, including any beyond the five that were examined.
    	for(Card tempCardPass  : inArray) 
     	   { 
    		tempCardPass.passedCheck = true;
         }
    		
		return true; 
	}

	/**
	 * Returns the longest run of consecutive ranks following any single card after sorting, rather
	 * than a pass or fail. Each card's consecutiveCount is increased, not set, by this method.
	 */
	public int CheckStraight(ArrayList<Card> inArray)
	{   
		ClearPassedCheck(inArray);
		
		int highestOpen = 0;
		ArrayList<Card> checkArray = new ArrayList<Card>();
		
		for(Card tempCard  : inArray) 
	    { 
			checkArray.add(tempCard);
	    }

    	Collections.sort(checkArray, Card.straightComparator);
    	
    	int count = checkArray.size();
    	
    	//count how many consecutive ranks follow each card
    	for(int i =0; i < count; i++)
    	{
     	  Card card1 = checkArray.get(i);

     	  int num =1; 
     	  for(int t = i +1; t < count; t++)
     	  {
     		 Card card2 = checkArray.get(t);  
     		 // The run stops at the first rank that is not exactly one higher. With 5, 5, 6, the
     		 // first 5 meets another 5 and stops, while the second 5 counts the 6.
     		 if(card2.getFaceValue() != (card1.getFaceValue() + num)){break;} 
    		 card1.consecutiveCount++;
    		 num++;
     	  }
    	}
    	
    	for(Card tempCard  : checkArray) 
			{System.out.println("Rank = " + tempCard.getFaceValue() + "   Consecutive Count = " + tempCard.consecutiveCount);
	    		// Example: fresh cards sorted 5, 6, 7, 9 give the 5 a count of 2 and the 6 a count
	    		// of 1, so 2 is returned.
	    		if( tempCard.consecutiveCount > highestOpen)
	    		{
			     highestOpen = tempCard.consecutiveCount;
	    		}          							
		}
    	
    	System.out.println("Largest consecutive Count = " + highestOpen);
    	
    	return highestOpen;
	}
	
	/**
	 * Takes the suit of the first non-wild card and lets each wild cover one card of another suit;
	 * a list of only wild cards fails.
	 */
	public boolean CheckFlush(ArrayList<Card> inArray)
	{   
		ClearPassedCheck(inArray);
		
		int numWild = CountWildCards(inArray);

		int referenceSuit = 0;
		
		for(Card tempCard  : inArray) 
	    { 
	 		//set reference suit equal to 1st (not deuce) card suit found
			if(referenceSuit == 0 && tempCard.isWild == false) {referenceSuit = tempCard.suit;}
	    }
		
	 	//all cards were wild 
	 	if(referenceSuit == 0) {return false;}
		
    	//check suit of each card against the reference suit, wild cards cover mismatches
    	for(Card tempCard  : inArray) 
        { 
    		if(tempCard.suit != referenceSuit)
    		{
    			if(numWild > 0)
    			{
    				numWild--;
    			}
    			else
    			{
    				return false;
    			}
    		}
        }
    	
    	for(Card tempCard  : inArray) 
        {	tempCard.passedCheck = true;}
    		
		return true;
	}
	

/**
 * Rejects any wild card and reads positions 0 to 4, so at least five cards are needed and only
 * those five count. The first pair found is marked, and the second search skips marked cards so it
 * cannot reuse them.
 */
public boolean CheckTwoPair(ArrayList<Card> inArray)
{
	ClearPassedCheck(inArray);
	
	//boolean flags for the 2 pairs
	boolean diffCardFound = false;
	boolean DiffCardFound2nd = false;
	
	int numWild = CountWildCards(inArray);
	
	if (numWild > 0) 
		{return false;}
	
 	for(int ele1 = 0; diffCardFound == false && ele1 < 5; ele1++)
 	{
 		//1st card
    	Card card1 = inArray.get(ele1);
    	
    	for(int ele2 = ele1+1; ele2 < 5; ele2++)
     	{
    		//2nd card 
        	Card card2 = inArray.get(ele2);
        	
        	//check ranks to see if 1st pair found
        	if(card1.faceValue == card2.faceValue)
        		{
        			//was one pair found
        			diffCardFound = true;
        			//mark the pair as used
        			card1.passedCheck = true;
        			card2.passedCheck = true;
        			break;    			
        		}
     	}
 	}

 	if(diffCardFound)
 	{
 	 	// Example: K K K 5 5. The first search pairs the first two kings. The second search skips
 	 	// them, fails to pair the third king, then pairs the two fives, so this passes.
 	 	for(int ele1 = 0; DiffCardFound2nd == false && ele1 < 5; ele1++)
 	 	{
 	 		//1st card
 	    	Card card1 = inArray.get(ele1);
 	    	
 	    	for(int ele2 = ele1+1; ele2 < 5; ele2++)
 	     	{
 	    		//2nd card 
 	        	Card card2 = inArray.get(ele2);       	
 	        	//check if cards ranks are equal and neither have been previously used
 	        	if(card1.faceValue == card2.faceValue && card1.passedCheck == false && card2.passedCheck == false)
 	        		{
 	        			//second pair was found
 	        			DiffCardFound2nd = true;
 	        			//mark the pair as used
 	        			card1.passedCheck = true;
 	        			card2.passedCheck = true;
 	        			break;    			
 	        		}
 	     	}
 	 	}
	}
 	
	if(diffCardFound && DiffCardFound2nd) 
		{return true;}
	else
		{return false;}	
}

/**
 * Sorts a copy by Card.valueComparator, takes the first card's rank as the first group, and counts
 * cards of that rank and of the first other rank met. Any third rank is ignored.
 */
public boolean CheckFull(ArrayList<Card> inArray)
{
	ClearPassedCheck(inArray);
	
	int numWild = CountWildCards(inArray);
	boolean check = false;
	
	ArrayList<Card> checkArray = new ArrayList<Card>();
	
	for(Card tempCard  : inArray) 
    { 
		checkArray.add(tempCard);
    }
	
	Collections.sort(checkArray, Card.valueComparator);
	
	Card card = checkArray.get(0);
	int rank1Value = card.faceValue;
	int rank1Amount = 1;
	int rank2Amount = 0;
	int rank2Value = 0;
	
	for(int count =1; count < 5; count++)
	{
		card = checkArray.get(count);
		if(card.isWild == false)
		{
		  if(card.faceValue != rank1Value)
		  {
		  	if(rank2Amount == 0)
		  	{
		  		rank2Amount++;
		  		rank2Value = card.faceValue;
		  	}	
		  	else if (card.faceValue == rank2Value)
		  	{
		  		rank2Amount++;
		  	}
		  }
		  else
		  {
		   rank1Amount++;	
		  }
		}                                                     
    }
	
	// Example: three kings and two fives give 3 + 2 + 0 = 5 and pass. Two kings, two fives and one
	// wild give 2 + 2 + 1 = 5 and also pass.
	if(rank1Amount + rank2Amount + numWild >= 5)
	{
		for(Card tempCard  : inArray) 
		{tempCard.passedCheck = true;}
		check = true;
	}
	
	return check;
}


/**
 * Passes when the most common natural rank plus every wild reaches five, e.g. three sevens and two
 * wilds; all cards are marked.
 */
public boolean CheckFive(ArrayList<Card> inArray)
{
	boolean check = false;
	int thisSituationCount = 5;
	ClearPassedCheck(inArray);
	
	int numWild = CountWildCards(inArray);
	
	// Slots 0 to 14 cover every rank up to CardAceHigh; wild cards are skipped, so a CardWild rank
	// never indexes the array.
	int[] checkArray = new int[15];
	for (int i = 0; i < 15; i++)
	{checkArray[i] = 0;}
	
	for(Card tempCard  : inArray)
	{if(tempCard.isWild == false)
		{checkArray[tempCard.faceValue]++;}
	}
	
	int highestCountFound = 0;
	// The >= comparison hands ties to the later, higher rank, and with only wild cards the rank
	// slot ends at 14.
	for(int i = 0; i < 15; i++)
		{if(checkArray[i] >= highestCountFound)
			{highestCountFound = checkArray[i];}
		}
	
	if(highestCountFound + numWild >= thisSituationCount)
	{
		for(Card tempCard  : inArray)
			{tempCard.passedCheck = true;}
		check = true;
	}
	
	return check;
}
	

/**
 * Like CheckFive but needs four, and marks only the cards of the winning rank plus wild cards.
 */
public boolean CheckFour(ArrayList<Card> inArray)
{
	boolean check = false;
	int thisSituationCount = 4;
	ClearPassedCheck(inArray);
			System.out.println("*****************************************************");
			System.out.println("*****************************************************");
			System.out.println("checkfour");
			
	int numWild = CountWildCards(inArray);
        System.out.println("numWild = "+numWild);
	int[] checkArray = new int[15];
	for (int i = 0; i < 15; i++)
		{checkArray[i] = 0;}
		System.out.println("BBB");
	for(Card tempCard  : inArray)
		{if(tempCard.isWild == false)
			{checkArray[tempCard.faceValue]++;}
		}
		System.out.println("CCC");
	int highestCountFound = 0;
	int highestCountRank = 0;
	for(int i = 0; i < 15; i++)
		{
			if(checkArray[i] >= highestCountFound)
			{
				highestCountFound = checkArray[i];
				highestCountRank = i;
			}
		}
		System.out.println("DDD");
	if(highestCountFound + numWild >= thisSituationCount)
	{
		System.out.println("EEE");
		for(Card tempCard  : inArray)
			
		{
			// Cards of the chosen rank are marked, then wilds are marked while the counter allows;
			// other cards stay unmarked.
			if(tempCard.faceValue == highestCountRank)
			{
				tempCard.passedCheck = true;
			}
			else if(tempCard.isWild && numWild > 0)
			{
				tempCard.passedCheck = true;
				numWild--;
			}
		}
		System.out.println("FFF");
		check = true;
	}
	
	return check;
}


/**
 * Same tally as CheckFour with a target of three.
 */
public boolean CheckThree(ArrayList<Card> inArray)
{
	boolean check = false;
	int thisSituationCount = 3;
	ClearPassedCheck(inArray);
	
	int numWild = CountWildCards(inArray);
		
	int[] checkArray = new int[15];
	for (int i = 0; i < 15; i++)
	{checkArray[i] = 0;}
	
	for(Card tempCard  : inArray)
	{if(tempCard.isWild == false)
		{checkArray[tempCard.faceValue]++;}
	}
	
	int highestCountFound = 0;
	int highestCountRank = 0;
	for(int i = 0; i < 15; i++)
	{
		if(checkArray[i] >= highestCountFound)
		{
			highestCountFound = checkArray[i];
			highestCountRank = i;
		}
	}
	
	if(highestCountFound + numWild >= thisSituationCount)
	{
		for(Card tempCard  : inArray)
			
		{
			if(tempCard.faceValue == highestCountRank)
			{
				tempCard.passedCheck = true;
			}
			else if(tempCard.isWild && numWild > 0)
			{
				tempCard.passedCheck = true;
				numWild--;
			}
		}
		check = true;
	}
	
	return check;
}

/**
 * Raises aces to 14 for the tally and restores them to low on every path before returning. Fails
 * when the most common rank, ties going high, lies from 2 to 10.
 */
public boolean CheckJacksOrBetter(ArrayList<Card> inArray)
{
	boolean check = false;
	int thisSituationCount = 2;
	ClearPassedCheck(inArray);
	MakeAcesHigh(inArray);
			
	int numWild = CountWildCards(inArray);
		
	int[] checkArray = new int[15];
	for (int i = 0; i < 15; i++)
	{checkArray[i] = 0;}
	
	for(Card tempCard  : inArray)
	{if(tempCard.isWild == false)
		{checkArray[tempCard.faceValue]++;}
	}
	
	int highestCountFound = 0;
	int highestCountRank = 0;
	for(int i = 0; i < 15; i++)
	{
		if(checkArray[i] >= highestCountFound)
		{
			highestCountFound = checkArray[i];
			highestCountRank = i;
		}
	}
	
	// Example: a pair of queens tallies slot 12 twice, so the rank is 12 and 2 + 0 >= 2 passes. A
	// pair of sixes gives rank 6 and fails even though it is a pair.
	if ((highestCountRank > 1 && highestCountRank < 11))
	{MakeAcesLow(inArray);}
	else if(highestCountFound + numWild >= thisSituationCount)
	{
		for(Card tempCard  : inArray)
			
		{
			if(tempCard.faceValue == highestCountRank)
			{
				tempCard.passedCheck = true;
			}
			else if(tempCard.isWild && numWild > 0)
			{
				tempCard.passedCheck = true;
				numWild--;
			}
		}
		MakeAcesLow(inArray);
		check = true;
	}
	else
	{MakeAcesLow(inArray);}

	return check;
}

/**
 * Same as CheckJacksOrBetter but rejects ranks 2 to 12, so only a king or high ace group can pass.
 */
public boolean CheckKingsOrBetter(ArrayList<Card> inArray)
{
	boolean check = false;
	int thisSituationCount = 2;
	ClearPassedCheck(inArray);
	MakeAcesHigh(inArray);
			
	int numWild = CountWildCards(inArray);
		
	int[] checkArray = new int[15];
	for (int i = 0; i < 15; i++)
	{checkArray[i] = 0;}
	
	for(Card tempCard  : inArray)
	{if(tempCard.isWild == false)
		{checkArray[tempCard.faceValue]++;}
	}
	
	int highestCountFound = 0;
	int highestCountRank = 0;
	for(int i = 0; i < 15; i++)
	{
		if(checkArray[i] >= highestCountFound)
		{
			highestCountFound = checkArray[i];
			highestCountRank = i;
		}
	}
	
	if ((highestCountRank > 1 && highestCountRank < 13))
	{MakeAcesLow(inArray);}
	else if(highestCountFound + numWild >= thisSituationCount)
	{
		for(Card tempCard  : inArray)
			
		{
			if(tempCard.faceValue == highestCountRank)
			{
				tempCard.passedCheck = true;
			}
			else if(tempCard.isWild && numWild > 0)
			{
				tempCard.passedCheck = true;
				numWild--;
			}
		}
		MakeAcesLow(inArray);
		check = true;
	}
	else
	{MakeAcesLow(inArray);}

	return check;
}

/**
 * Same as CheckJacksOrBetter but rejects ranks 2 to 9, so tens and up can pass.
 */
public boolean CheckTensOrBetter(ArrayList<Card> inArray)
{
	boolean check = false;
	int thisSituationCount = 2;
	ClearPassedCheck(inArray);
	MakeAcesHigh(inArray);
			
	int numWild = CountWildCards(inArray);
		
	int[] checkArray = new int[15];
	for (int i = 0; i < 15; i++)
	{checkArray[i] = 0;}
	
	for(Card tempCard  : inArray)
	{if(tempCard.isWild == false)
		{checkArray[tempCard.faceValue]++;}
	}
	
	int highestCountFound = 0;
	int highestCountRank = 0;
	for(int i = 0; i < 15; i++)
	{
		if(checkArray[i] >= highestCountFound)
		{
			highestCountFound = checkArray[i];
			highestCountRank = i;
		}
	}
	
	
	if ((highestCountRank > 1 && highestCountRank < 10))
	{MakeAcesLow(inArray);}
	else if(highestCountFound + numWild >= thisSituationCount)
	{
		for(Card tempCard  : inArray)
			
		{
			if(tempCard.faceValue == highestCountRank)
			{
				tempCard.passedCheck = true;
			}
			else if(tempCard.isWild && numWild > 0)
			{
				tempCard.passedCheck = true;
				numWild--;
			}
		}
		MakeAcesLow(inArray);
		check = true;
	}
	else
	{MakeAcesLow(inArray);}

	return check;
}

/**
 * Needs four aces or four eights, counting wilds. Aces are matched as CardAce, so they must be
 * low. When both qualify, aces are chosen. Once a rank is chosen the result is always true.
 */
public boolean CheckAcesOrEights(ArrayList<Card> inArray)
{
	boolean passed = true;
	int thisSituationCount = 4;
	ClearPassedCheck(inArray);
			
	int numWild = CountWildCards(inArray);
	
	int Ace = CardAce;
	int Eight = 8;
	
	int numAces = 0;
	int numEights = 0;
	
	for(Card tempCard  : inArray)
	{
		if(tempCard.faceValue == Ace)
			{numAces++;}
		else if (tempCard.faceValue == Eight)
			{numEights++;}
	}
	int rankToPlay = 0;
	if(numAces + numWild >= thisSituationCount)
	{
		rankToPlay = Ace;
	}
	else if (numEights + numWild >= thisSituationCount)
	{
		rankToPlay = Eight;
	}
	else
	{return false;}
	
	for(Card tempCard  : inArray)
	{
		if(tempCard.faceValue == rankToPlay)
		{
			tempCard.passedCheck = true;
		}
		else if(tempCard.isWild && numWild > 0)
		{
			tempCard.passedCheck = true;
			numWild--;
		}
	}
	return passed;
}

/**
 * Passes when cards of startRank plus every wild reach four, marking those cards and the wilds.
 */
public boolean CheckFourOfRank(ArrayList<Card> inArray, int startRank)
{
	boolean passed = true;
	int thisSituationCount = 4;
	ClearPassedCheck(inArray);
			
	int numWild = CountWildCards(inArray);
	
	int numCards = 0;
	
	for(Card tempCard  : inArray)
	{
		if(tempCard.faceValue == startRank)
		{numCards++;}
	}
	
	if(numCards + numWild < thisSituationCount)
	{passed = false;}
	else
	{
		for(Card tempCard  : inArray)
		{
			if(tempCard.faceValue == startRank)
			{
				tempCard.passedCheck = true;
			}
			else if(tempCard.isWild && numWild > 0)
			{
				tempCard.passedCheck = true;
				numWild--;
			}
		}
	}
	return passed;
}


}
