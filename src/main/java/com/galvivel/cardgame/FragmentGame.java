/*
 * Runs one table of a seven-card, suit-counting game played against a dealer. The player places
 * chips on ante, flush and straight-flush bonus areas, deals, has the bonus bets settled, and then
 * raises one to three times the ante or folds before the dealer's hand is revealed and compared.
 * Setup runs in onCreateView, then onViewCreated, then a one-shot global-layout callback that
 * sizes views and calls setupFirstHand. After that, button handlers drive each hand through
 * dealPressed, nextPressed and the dealShow* steps, then raisePressed with whoWon and finishHand
 * or else foldPressed, and finally doneHandPressed, which schedules setupNewHand. The did* flags,
 * the bet and win fields and the chip, booster and card collections kept on Global are shared
 * state, and most visual steps are chained with Handler.postDelayed on the main looper, so each
 * step relies on the ones scheduled before it having run.
 */
package com.galvivel.cardgame;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FragmentGame extends Fragment
    {
    /**
     * Application object cast to Global. It holds the chip and booster balances, the last bets,
     * the player and dealer card lists and the per-suit lists that markStraight reads, so this
     * state lives on the application object rather than in this fragment.
     */
    Global global;
    /**
     * Hosting activity. Every balance change is persisted through its save methods, amounts are
     * formatted with its formatNumber, and shopPressed is opened when chips or boosters run short.
     */
    MainActivity parent;
    /**
     * Gap in pixels between neighbouring cards. loadPlayer and loadDealer lay out seven cards with
     * six gaps, so a row is seven card widths plus 12 pixels.
     */
    public static final int padCard = 2;
    /**
     * Screen width in pixels, read once in onViewCreated. The card rows are centred on half of
     * this value, not on the width of layMain.
     */
    int deviceWidth;
    /**
     * The bet areas are containers that receive chip images, and each has a matching ArrayList so
     * the images can be removed later. layBetRaise starts transparent and is faded in together
     * with the ante area by animateBetAnteIn.
     */
    RelativeLayout layMain, layBetAnte, layBetRaise, layBetFlush, layBetStraight, emitterMain, layChips;
    /**
     * Footer button bars, inflated in onViewCreated and all bottom-aligned in the same place over
     * the footer image. showView and hideView swap them so that the bar for the current step is
     * the one shown and enabled.
     */
    View layDealButtons, layNextButtons, layDoneHandButtons, layDealerDescription, layRaiseButtons, layHeader;
    Button btnDeal, btnDoneHand, btnHome, btnClearBet, btnLastBet, btnBooster, btnNext, btnRaise1, btnRaise2, btnRaise3;
    HorizontalScrollView scrollChips;
    /**
     * Invisible placeholders whose size and top edge are used to size and place the dealt cards;
     * they are never drawn.
     */
    ImageView imgCardPosPlayer, imgCardPosDealer, imgFooter, imgPaytable, imgBoosterActive;
    /**
     * Bets and wins are counted in chips. multiplier is 1, or 2 while a booster is active. winAnte
     * and winRaise end up holding payout plus stake, while winFinal holds only the winnings, which
     * is the figure shown to the player.
     */
    long multiplier, betAnte, betRaise, betFlush, betStraight, winFinal, winRaise, winStraight, winAnte, winFlush;
    /**
     * Side of a chip image in pixels, taken from the measured height of the chip scroller. The
     * last-bet chips use it because they have no tray chip to copy a size from.
     */
    int chipSize;
    /**
     * Drawable ids, found by name, for the booster button in its idle and active looks.
     */
    int resBoosterActive, resBoosterButton;
    /**
     * Animation durations in milliseconds. durShowHideView is also the delay before a faded bar is
     * made invisible or enabled again.
     */
    static final int durShowHideView = 250, durDoneHand = 150, durInstructionsIn = 150, durSlideBet = 200, durInstructionsOut = 100;
    /**
     * One Card per suit and value, built once by setupNewDeck and reused every hand; Global
     * shuffles and deals from this list.
     */
    ArrayList<Card> deckArrayMain = new ArrayList<Card>();
    /**
     * The twelve tray chips in denomination order. Each tag is an Integer holding the chip value
     * and is read back with an int cast.
     */
    ArrayList<ImageView> chipArray = new ArrayList<ImageView>();
    /**
     * Chip images shown in the ante area. addChip keeps at most ten here by dropping the oldest,
     * so the number of images does not follow the bet amount.
     */
    public ArrayList<ImageView>betAnteChipsArray=new ArrayList<ImageView>();
    public ArrayList<ImageView>betRaiseChipsArray=new ArrayList<ImageView>();
    public ArrayList<ImageView>betFlushChipsArray=new ArrayList<ImageView>();
    public ArrayList<ImageView>betStraightChipsArray=new ArrayList<ImageView>();
    /**
     * Face-down images laid over the dealer's cards, one per dealer card. loadDealer rebuilds them
     * and raisePressed shrinks them away to reveal the fronts.
     */
    public ArrayList<ImageView> backArrayDealer = new ArrayList<ImageView>();
    TextView txtInstructions, txtInstructionsMore, txtBetAnte, txtBetFlush, txtBetStraight, txtBetRaise, txtChips;
    /**
     * Number of player cards marked isFlush and isStraight, counted in dealPressed right after
     * marking. The bonus payouts, the raise buttons and the result texts all read these counts.
     */
    int ctrFlush, ctrStraight;
    /**
     * Progress flags for the current hand. Each handler checks its own flag, so repeated taps or
     * late callbacks do nothing; setupFirstHand, setupNewHand and doneHandPressed clear them.
     * didFinshHand switches bet-area taps from choosing a bet to showing results.
     */
    boolean didAnte, didFlush, didStraight, didFinshHand, didFold, didNext, didRaise,  didDeal, didDone, didDraw, 
            chipsEnabled, boosterUsedAndSaved, isTie, isPlayerWinner, isDealerWinner, isDealerQualified, isPushAnte, isPushRaise,
            quickPlay;
    /**
     * Root view from onCreateView. All view lookups go through it, and onDestroy sets it to null.
     */
    View thisView;
    /**
     * Shared touch handler, set on layMain and on every player card. It reacts only to cards whose
     * dragable flag is set.
     */
    layoutListener touchListener;
    /**
     * Which area tray chips go to: 1 ante, 2 flush, 3 straight flush. dealPressed sets it to 0 so
     * that no area takes chips after the deal.
     */
    long betType;
    static AudioManager audioManager;
    static SoundPool soundPool;
    static int[] soundIds;
    /**
     * Indexes into soundIds; each one must stay below the array length of 8.
     */
    private static final int sndBonus = 0, sndChips = 1, sndFlip = 2, sndSlide = 3, sndError = 4, sndWin = 5, sndSpin = 6, sndBooster = 7;
    /**
     * Backgrounds of the four bet buttons. setStrokeThickness sets their outline, and the fill
     * colour marks the selected area while the other three are set transparent.
     */
    GradientDrawable betAnteBG, betFlushBG, betStraightBG, betRaiseBG;
    /**
     * Result texts filled by whoWon, dealFlushResult and dealStraightResult before anything is
     * shown. The delayed display code only copies them into the text views.
     */
    String resInstructions, resInstructionsMore, resWinAnte, resWinRaise, resWinStraight, resWinFlush;
    
    // ===========================================
    @Override
    public View onCreateView ( final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState )
    {
        // Inflated without attaching (attachToRoot false); the framework adds the returned view to
        // container itself.
        thisView = inflater.inflate(R.layout.fragment_game, container, false);
        thisView.setBackgroundResource(0);
        // The cast requires the application class to be Global; the same object is read and
        // written by all the game logic below.
        global = (Global)getActivity().getApplicationContext();        
        parent = (MainActivity)getActivity();
        // Both lookups are repeated in onViewCreated, which is where the chips are built.
        scrollChips = (HorizontalScrollView) thisView.findViewById(R.id.scrollviewChips);
        layChips = (RelativeLayout) thisView.findViewById(R.id.layoutChips);
     
        // sounds
        int maxStreams=10;
        // soundPool and soundIds are static, so the static playSound uses the pool from the latest
        // onCreateView. Ids are indexed by the snd constants 0..7, and the array has exactly those
        // 8 slots. The pool of an earlier view is released first.
        if ( soundPool != null ) soundPool.release();
        // The pool allows at most ten streams to play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
        soundIds = new int[8];
        // Loads are asynchronous: each call returns a sample id at once, and a play issued before
        // that sample finishes loading may be silent.
        soundIds[sndBonus] = soundPool.load(getActivity(), R.raw.bonus, 1);
        soundIds[sndChips] = soundPool.load(getActivity(), R.raw.chips, 1);
        soundIds[sndFlip] = soundPool.load(getActivity(), R.raw.flip, 1);
        soundIds[sndSlide] = soundPool.load(getActivity(), R.raw.card_slide, 1);
        soundIds[sndError] = soundPool.load(getActivity(), R.raw.error, 1);
        soundIds[sndWin] = soundPool.load(getActivity(), R.raw.win, 1);
        soundIds[sndSpin] = soundPool.load(getActivity(), R.raw.spin, 1);
        soundIds[sndBooster] = soundPool.load(getActivity(), R.raw.booster_pressed, 1);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        
        return thisView;
    }
    // ===========================================
    static void playSound(int sound) 
    {
        // Plays at full volume on both channels, with priority 1, no loop and normal rate. It
        // needs onCreateView to have run, since soundPool and soundIds are only set there.
        soundPool.play(soundIds[sound], 1, 1, 1, 0, 1);
    }
    // ===========================================
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver that onViewCreated registered with the same
        // LocalBroadcastManager, so purchase broadcasts stop updating these views.
        LocalBroadcastManager.getInstance(parent).unregisterReceiver(mMessageReceiverPurchase);
        thisView = null;
    }
    // =================================================
    public void setStrokeThickness()
    {
        // These defaults apply when screenWidth matches none of the three cases below. sw320 gets
        // outlines of 3 and 2 pixels with radius 20. sw400 gets 6 for both and keeps radius 40.
        // Anything wider than sw400 gets 8 with radius 50.
        float cornerRadius = 40;
        int strokeButton = 5;
        int strokeBet = 5;
        if ( global.screenWidth == Global.sw320 )
        { 
            strokeButton = 3; 
            strokeBet = 2; 
            cornerRadius = 20;
        }
        if ( global.screenWidth == Global.sw400 )
        { 
            strokeButton = 6; 
            strokeBet = 6;
        }
        if ( global.screenWidth > Global.sw400 )
        { 
            strokeButton = 8; 
            strokeBet = 8;
            cornerRadius=50;
        }
        // Each background is cast to GradientDrawable, so the layouts must give these views shape
        // backgrounds; any other drawable type throws ClassCastException here.
        Button buttonBetAnte = (Button)thisView.findViewById(R.id.buttonBetAnte);
        betAnteBG = (GradientDrawable)buttonBetAnte.getBackground();
        betAnteBG.setStroke(strokeBet, Color.WHITE);
        betAnteBG.setCornerRadius(cornerRadius);

        Button buttonBetFlush = (Button)thisView.findViewById(R.id.buttonBetFlush);
        betFlushBG = (GradientDrawable)buttonBetFlush.getBackground();
        // The flush area gets only its outline; its corner radius stays whatever its drawable
        // defines.
        betFlushBG.setStroke(strokeBet, Color.WHITE);

        Button buttonBetStraight= (Button)thisView.findViewById(R.id.buttonBetStraight);
        betStraightBG = (GradientDrawable)buttonBetStraight.getBackground();
        betStraightBG.setStroke(strokeBet, Color.WHITE);
        betStraightBG.setCornerRadius(cornerRadius);

        Button buttonBetRaise = (Button)thisView.findViewById(R.id.buttonBetRaise);
        betRaiseBG = (GradientDrawable)buttonBetRaise.getBackground();
        betRaiseBG.setStroke(strokeBet, Color.WHITE);
        betRaiseBG.setCornerRadius(cornerRadius);

        // btnDeal and the other footer buttons are fields set in onViewCreated. This method must
        // therefore run after they are assigned, which holds because it is called from the
        // global-layout callback.
        GradientDrawable dealBg = (GradientDrawable)btnDeal.getBackground();
        dealBg.setStroke(strokeButton, Color.WHITE);
        dealBg.setCornerRadius(cornerRadius);

        GradientDrawable lastBetBg = (GradientDrawable)btnLastBet.getBackground();
        lastBetBg.setStroke(strokeButton, Color.WHITE);
        lastBetBg.setCornerRadius(cornerRadius);

        GradientDrawable clearBetBg = (GradientDrawable)btnClearBet.getBackground();
        clearBetBg.setStroke(strokeButton, Color.WHITE);
        clearBetBg.setCornerRadius(cornerRadius);

        GradientDrawable nextBg = (GradientDrawable)btnNext.getBackground();
        nextBg.setStroke(strokeButton, Color.WHITE);
        nextBg.setCornerRadius(cornerRadius);

        GradientDrawable doneHandBg = (GradientDrawable)btnDoneHand.getBackground();
        doneHandBg.setStroke(strokeButton, Color.WHITE);
        doneHandBg.setCornerRadius(cornerRadius);

        Button buttonRaise1 = (Button)thisView.findViewById(R.id.buttonRaise1);
        GradientDrawable raise1Bg = (GradientDrawable)buttonRaise1.getBackground();
        raise1Bg.setStroke(strokeBet, Color.WHITE);
        raise1Bg.setCornerRadius(cornerRadius);

        Button buttonRaise2 = (Button)thisView.findViewById(R.id.buttonRaise2);
        GradientDrawable raise2Bg = (GradientDrawable)buttonRaise2.getBackground();
        raise2Bg.setStroke(strokeBet, Color.WHITE);
        raise2Bg.setCornerRadius(cornerRadius);

        Button buttonRaise3 = (Button)thisView.findViewById(R.id.buttonRaise3);
        GradientDrawable raise3Bg = (GradientDrawable)buttonRaise3.getBackground();
        raise3Bg.setStroke(strokeBet, Color.WHITE);
        raise3Bg.setCornerRadius(cornerRadius);

        Button buttonFold = (Button)thisView.findViewById(R.id.buttonFold);
        GradientDrawable foldBg = (GradientDrawable)buttonFold.getBackground();
        foldBg.setStroke(strokeBet, Color.WHITE);
        foldBg.setCornerRadius(cornerRadius);

        // The chips counter gets the button outline width but keeps its own corner radius.
        GradientDrawable chipsBg  = (GradientDrawable)txtChips.getBackground();
        chipsBg.setStroke(strokeButton, Color.WHITE);
    }
    // ===========================================
    @Override
    public void onViewCreated ( View view, Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);

        // Sizes depend on the finished layout, so this work waits for the first global layout
        // pass. The listener unregisters itself at the end so it runs only once.
        thisView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Header height is the chips text height plus the ad height and a 10 dp pad,
                    // both converted to pixels. Example: with density 2, adHeight 50 and a 60 px
                    // text, the height is 60 + 100 + 20 = 180 px.
                    RelativeLayout layout = (RelativeLayout)thisView.findViewById(R.id.layoutHeader);
                    RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                    int padHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    int adHeightPix = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, global.adHeight, getResources().getDisplayMetrics());
                    headerParams.height = txtChips.getHeight() + adHeightPix + padHeight;
                    layout.setLayoutParams(headerParams);

                    System.out.println("*****************************************************");
                    System.out.println("*****************************************************");

                    // The paytable becomes a square that fits between the bottom of the dealer
                    // description and the top of the flush area, less twice its top margin, and no
                    // wider than layMain. Example: width 1080, top 600, bottom 1400 and margin 20
                    // give a height of 760, so the size is 760.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgPaytable.getLayoutParams();
                    int width = layMain.getWidth();
                    int top = (int)layDealerDescription.getY() + layDealerDescription.getHeight();
                    int bottom = (int)layBetFlush.getY();
                    int margin = params.topMargin * 2;
                    int height = bottom - top - margin;
                    int size = Math.min( width,height);
                    System.out.println("width = " + width + "   height = " + height + " Size will be " + size);
                    params.width = size;
                    params.height = size;
                    imgPaytable.setLayoutParams(params);

                    // Set stroke thickness

                    setStrokeThickness();
                    
                    // setStrokeThickness, above, must run before setupFirstHand, because it
                    // assigns betAnteBG and the other bet backgrounds that setupFirstHand
                    // recolours; the other order would hit null fields.
                    updateTextChips();
                    updateTextBoosters();
                    updateTextBet();
                    chipsShowHide();
                    setupFirstHand();
                    
                    // Removing the listener keeps later layout passes from resetting a hand in
                    // progress.
                    thisView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        // Finally, setup stuff not dependent on height/width

        resBoosterActive = getResources().getIdentifier("booster_active", "drawable", getActivity().getPackageName());
        // getIdentifier finds the drawable by name and returns 0 when none matches; the active
        // booster id on the line above is found the same way.
        resBoosterButton = getResources().getIdentifier("booster_button", "drawable", getActivity().getPackageName());
        // These lookups run before the layout callback fires, so the callback can rely on layMain,
        // layBetFlush, txtChips and the other fields set here.
        layMain = (RelativeLayout)thisView.findViewById(R.id.layoutMain);
        layHeader = thisView.findViewById(R.id.layoutHeader);
        layBetAnte = (RelativeLayout)thisView.findViewById(R.id.layoutBetAnte);
        layBetFlush = (RelativeLayout)thisView.findViewById(R.id.layoutBetFlush);
        layBetStraight = (RelativeLayout)thisView.findViewById(R.id.layoutBetStraight);
        layBetRaise = (RelativeLayout)thisView.findViewById(R.id.layoutBetRaise);
        emitterMain = (RelativeLayout)thisView.findViewById(R.id.emitterMain);
        txtChips = (TextView)thisView.findViewById(R.id.textChips);
        txtInstructions = (TextView)thisView.findViewById(R.id.textInstructions);
        btnBooster = (Button)thisView.findViewById(R.id.buttonBooster);

        // Both placeholders stay invisible; only their geometry is read when cards are laid out.
        imgCardPosPlayer = (ImageView)thisView.findViewById(R.id.imagePlayerCard);
        imgCardPosPlayer.setVisibility(View.INVISIBLE);
        imgCardPosDealer = (ImageView)thisView.findViewById(R.id.imageDealerCard);
        imgCardPosDealer.setVisibility(View.INVISIBLE);

        // For layMain itself the listener returns false, so touches on the background are not
        // consumed.
        touchListener = new layoutListener();
        layMain.setOnTouchListener(touchListener);

        // Set up buttons.

        layDealButtons = getActivity().getLayoutInflater().inflate(R.layout.layout_deal, layMain, false);
        // The deal bar's buttons are taken from the inflated view before it is added.
        // setupButtonListeners later finds btnLastBet again through thisView, which works once the
        // bar is attached to layMain.
        btnDeal = (Button)layDealButtons.findViewById(R.id.buttonDeal);
        btnClearBet = (Button)layDealButtons.findViewById(R.id.buttonClearBet);
        btnLastBet = (Button)layDealButtons.findViewById(R.id.buttonLastBet);
        layDealButtons.setBackgroundResource(0);
        imgFooter = (ImageView)thisView.findViewById(R.id.imageFooter);
        // Each bar takes the footer image's height and aligns to the bottom of layMain, so all
        // four bars sit over the footer in the same place.
        layDealButtons.getLayoutParams().height = imgFooter.getLayoutParams().height;
        ((RelativeLayout.LayoutParams)layDealButtons.getLayoutParams()).addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
        layMain.addView(layDealButtons);

        txtBetAnte = (TextView)thisView.findViewById(R.id.textBetAnte);
        txtBetFlush = (TextView)thisView.findViewById(R.id.textBetFlush);
        txtBetStraight = (TextView)thisView.findViewById(R.id.textBetStraight);
        txtBetRaise = (TextView)thisView.findViewById(R.id.textBetRaise);

        imgPaytable = (ImageView)thisView.findViewById(R.id.imagePaytable);
        imgPaytable.setVisibility(View.INVISIBLE);
        
        imgBoosterActive = (ImageView)thisView.findViewById(R.id.imageBoosterActive);
        imgBoosterActive.setVisibility(View.INVISIBLE);

        // Returning true while chips are disabled consumes the touch, so the tray cannot scroll.
        // Returning false lets the scroller handle the touch normally.
        scrollChips = (HorizontalScrollView)thisView.findViewById(R.id.scrollviewChips);
        scrollChips.setOnTouchListener (new View.OnTouchListener()
            {
                @Override
                public boolean onTouch ( View v, MotionEvent event )
                {
                    return !chipsEnabled;
                }
            });

        layChips = (RelativeLayout)thisView.findViewById(R.id.layoutChips);
        // setupChips measures the scroller itself, because no layout pass has run yet at this
        // point.
        setupChips();

        layNextButtons = getActivity().getLayoutInflater().inflate(R.layout.layout_next, layMain, false);
        layNextButtons.getLayoutParams().height = imgFooter.getLayoutParams().height;
        ((RelativeLayout.LayoutParams)layNextButtons.getLayoutParams()).addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
        layNextButtons.setBackgroundResource(0);
        layMain.addView(layNextButtons);
        btnNext = (Button)layNextButtons.findViewById(R.id.buttonNext);

        // The raise buttons are not looked up here; setupButtonListeners finds them through
        // thisView after this bar is attached.
        layRaiseButtons = getActivity().getLayoutInflater().inflate(R.layout.layout_raise, layMain, false);
        layRaiseButtons.getLayoutParams().height = imgFooter.getLayoutParams().height;
        ((RelativeLayout.LayoutParams)layRaiseButtons.getLayoutParams()).addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
        layRaiseButtons.setBackgroundResource(0);
        layMain.addView(layRaiseButtons);

        layDoneHandButtons = getActivity().getLayoutInflater().inflate(R.layout.layout_done_hand, layMain, false);
        layDoneHandButtons.getLayoutParams().height = imgFooter.getLayoutParams().height;
        ((RelativeLayout.LayoutParams)layDoneHandButtons.getLayoutParams()).addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Unlike the other three bars, this one keeps its background.
        layMain.addView(layDoneHandButtons);
        btnDoneHand = (Button)layDoneHandButtons.findViewById(R.id.buttonDoneHand);

        txtInstructionsMore = (TextView)thisView.findViewById(R.id.textInstructionsMore);
        // Scale 0 hides this text. The result and prompt steps scale it back to 1 when they have
        // something to show.
        txtInstructionsMore.setScaleX(0);
        txtInstructionsMore.setScaleY(0);

        layDealerDescription = thisView.findViewById(R.id.layoutDealerDescription);

        // Must follow the inflation of all four bars, since it attaches listeners to btnDeal,
        // btnNext, btnDoneHand and the raise buttons.
        setupButtonListeners();

        // Width of the default display in pixels, used to centre the card rows.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager)getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        deviceWidth = displayMetrics.widthPixels;

        betAnte = 0; betRaise = 0; betFlush = 0; betStraight = 0;
        multiplier = 1;
        boosterUsedAndSaved = false;
        // setupFirstHand, run later from the layout callback, hides both bars again by setting
        // alpha 0 and INVISIBLE.
        layDoneHandButtons.setVisibility(View.VISIBLE);
        layNextButtons.setVisibility(View.VISIBLE);

        // Any "purchase-event-complete" broadcast refreshes the chips and booster texts; onDestroy
        // removes this receiver.
        LocalBroadcastManager.getInstance(parent).registerReceiver(mMessageReceiverPurchase,
                new IntentFilter("purchase-event-complete"));

        // Cards are appended to deckArrayMain, so this must run once per fragment instance or the
        // list would hold each card twice.
        setupNewDeck();
    }
    // ===========================================
    public void setupFirstHand()
    {
        // Puts the table into its betting state for the first hand. The result text is hidden, the
        // raise area and every bar except the deal bar are hidden, and the ante area is selected
        // with the highlight colour and its paytable shown.
        txtInstructionsMore.setScaleX(0);
        txtInstructionsMore.setScaleY(0);
        txtInstructions.setText("Tap a Bet area, then tap some Chips");
        
        // The raise area starts transparent; animateBetAnteIn fades it in with the ante area once
        // the hand reaches the raise decision.
        layBetRaise.setAlpha(0);
        layNextButtons.setAlpha(0);
        layNextButtons.setEnabled(false);
        layNextButtons.setVisibility(View.INVISIBLE);
        layRaiseButtons.setAlpha(0);
        layRaiseButtons.setEnabled(false);
        layRaiseButtons.setVisibility(View.INVISIBLE);
        layDoneHandButtons.setAlpha(0);
        layDoneHandButtons.setEnabled(false);
        layDoneHandButtons.setVisibility(View.INVISIBLE);
        // The ante is preselected, so tray chips go to the ante until another area is tapped.
        betType = 1;
        betAnteBG.setColor(Color.parseColor("#919e1f"));
        betFlushBG.setColor(Color.TRANSPARENT);
        betStraightBG.setColor(Color.TRANSPARENT);
        betRaiseBG.setColor(Color.TRANSPARENT);
        imgPaytable.setImageResource(R.drawable.play_ante);
        imgPaytable.setVisibility(View.VISIBLE);
        chipsEnable();
        chipsShowHide();

        // Booster state is always cleared here. setupNewHand, by contrast, keeps an active booster
        // that no win has charged yet.
        boosterUsedAndSaved = false;
        imgBoosterActive.setVisibility(View.INVISIBLE);
        btnBooster.setBackgroundResource(resBoosterButton);
        btnBooster.setVisibility(View.VISIBLE);
        disableButton(btnClearBet);
        disableButton(btnDeal);
        // Last Bet is offered only when a previous ante exists and the previous total fits the
        // balance. Example: a previous ante of 10, flush of 5 and straight of 0 with 12 chips left
        // gives 15 > 12, so the button stays disabled.
        if ( global.lastBetAnte <= 0 )
            disableButton(btnLastBet);
        else if ( global.lastBetAnte + global.lastBetFlush + global.lastBetStraight > global.playerChips )
            disableButton(btnLastBet);
        else enableButton(btnLastBet);
        betAnte = 0; betRaise = 0; betFlush = 0; betStraight = 0;
        updateTextBet();
        didDeal = false; didDone = false; didDraw = false; didFlush = false; didAnte = false;
        didStraight = false; didFinshHand = false; didFold = false; didNext = false; didRaise = false;
    }
    // ===========================================
    public void setupNewHand()
    {
        // Next-hand version of setupFirstHand, scheduled by doneHandPressed after the old cards
        // are removed. It differs by animating the deal bar and the instructions back in, and by
        // how it treats the booster.
        showView(layDealButtons);
        txtInstructions.setText("Tap a Bet area, then tap some Chips");
        AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructions).scale(1.0f)
                                    .setDuration(durInstructionsIn);
        intro.start();
        chipsEnable();
        chipsShowHide();
        // The booster is turned off only once a win has charged it (boosterUsedAndSaved). An
        // active booster that no win has paid stays at multiplier 2 and carries over to the next
        // hand.
        if ( multiplier > 1 && boosterUsedAndSaved == true )
        {
            multiplier = 1;
            boosterUsedAndSaved = false;
            imgBoosterActive.setVisibility(View.INVISIBLE);
            btnBooster.setBackgroundResource(resBoosterButton);
            updateTextBoosters();
        }
        btnBooster.setVisibility(View.VISIBLE);
        // doneHandPressed has already cleared didFinshHand and didDeal, so betAntePressed takes
        // its before-deal branch here and selects the ante area.
        animateBetEnd();
        disableButton(btnClearBet);
        disableButton(btnDeal);
        if ( global.lastBetAnte <= 0 )
            disableButton(btnLastBet);
        else if ( global.lastBetAnte + global.lastBetFlush + global.lastBetStraight > global.playerChips )
            disableButton(btnLastBet);
        else enableButton(btnLastBet);
        betAnte = 0; betRaise = 0; betFlush = 0; betStraight = 0;
        updateTextBet();
        didDeal = false; didDone = false; didDraw = false; didFlush = false; didAnte = false;
        didStraight = false; didFinshHand = false; didFold = false; didNext = false; didRaise = false;
    }
    // ===========================================
    public void setupNewDeck()
    {
        // Builds one Card per suit and value by walking the constants from SuitClubs to SuitSpades
        // and from CardAce to CardKing, so both ranges must be contiguous. Each card's drawable is
        // found by name.
        for ( int suit = Global.SuitClubs; suit <= Global.SuitSpades; suit++ )
        {
            for ( int value = Global.CardAce; value <= Global.CardKing; value++ )
            {
                // Create a Card
                Card card = new Card(getActivity());
                card.setup(suit, value);
                
                // Setup Bitmaps
                String str = "";
                
                // Drawable names join a suit prefix with a value word or number, for example
                // hearts_7 or spades_ace.
                switch ( suit )
                {
                    case Global.SuitClubs: { str = "clubs_"; break; }
                    case Global.SuitDiamonds: { str = "diamonds_"; break; }
                    case Global.SuitHearts: { str = "hearts_"; break; }
                    case Global.SuitSpades: { str = "spades_"; break; }
                }

                switch ( value )
                {
                    case Global.CardAce: { str += "ace"; break; }
                    case Global.CardJack: { str += "jack"; break; }
                    case Global.CardQueen: { str += "queen"; break; }
                    case Global.CardKing: { str += "king"; break; }
                    default: { str += value; break; }
                }
                // getIdentifier returns 0 if the built name does not exist, which leaves the card
                // without a usable front image id.
                int id = getResources().getIdentifier(str, "drawable", getActivity().getPackageName());
                // Every card shares the same back drawable.
                int idB = getResources().getIdentifier("back", "drawable", getActivity().getPackageName());
                card.setFaceValue(value);
                card.setSuit(suit);
                card.setIdFront(id);
                card.setIdBack(idB);
                deckArrayMain.add(card);
            }
        }
    }
    // ===========================================
    public void clearBetArrays()
    {
        // Removes each bet chip image from its parent, drops its drawable, and then empties the
        // list. Each image must still be attached, because getParent on a detached view returns
        // null.
        for ( ImageView img: betAnteChipsArray )
        {
            ((ViewManager)img.getParent()).removeView(img);
            img.setImageDrawable(null);
        }
        betAnteChipsArray.clear();

        for ( ImageView img: betFlushChipsArray )
        {
            ((ViewManager)img.getParent()).removeView(img);
            img.setImageDrawable(null);
        }
        betFlushChipsArray.clear();

        for ( ImageView img: betStraightChipsArray )
        {
            ((ViewManager)img.getParent()).removeView(img);
            img.setImageDrawable(null);
        }
        betStraightChipsArray.clear();

        for ( ImageView img: betRaiseChipsArray )
        {
            ((ViewManager)img.getParent()).removeView(img);
            img.setImageDrawable(null);
        }
        betRaiseChipsArray.clear();
    }
    // ===========================================
    public void clearCardArrays()
    {
        // The card lists live on Global, so clearing them here also clears what dealCards fills
        // and what the evaluation methods read. Each card is detached from layMain and its image
        // released.
        for ( Card card: global.playerArray )
        {
            ((ViewManager)card.getParent()).removeView(card);
            card.setImageDrawable(null);
        }
        global.playerArray.clear();

        for ( Card card: global.dealerArray )
        {
            ((ViewManager)card.getParent()).removeView(card);
            card.setImageDrawable(null);
        }
        global.dealerArray.clear();

        // The dealer's back images are removed the same way and the list is emptied, ready for
        // loadDealer.
        for ( ImageView card: backArrayDealer )
        {
            ((ViewManager)card.getParent()).removeView(card);
            card.setImageDrawable(null);
        }
        backArrayDealer.clear();
    }
    // ===========================================
    public void setupChips()
    {
        // measure(0, 0) is an unspecified measure, needed because this runs before the first
        // layout. The scroller's measured height sets the chip size, so the chips are square and
        // as tall as the tray.
        scrollChips.measure(0, 0);
        layChips.measure(0, 0);
        chipSize = scrollChips.getMeasuredHeight();

        // Add Chips in a horizontal row and set the layout width to fit them

        int beginX = 0;
        // Twelve denominations. The tag stores the value that chipPressed charges and that addChip
        // uses to build the drawable name.
        for ( int i = 0; i < 12; i++ )
        {
            // Setup a new chip 
            final ImageView image = new ImageView(getActivity());

            // Load proper image
            switch ( i )
            {
                case 0: { image.setImageResource(R.drawable.chip_1); image.setTag(1); break; }
                case 1: { image.setImageResource(R.drawable.chip_5); image.setTag(5); break; }
                case 2: { image.setImageResource(R.drawable.chip_10); image.setTag(10); break; }
                case 3: { image.setImageResource(R.drawable.chip_25); image.setTag(25); break; }
                case 4: { image.setImageResource(R.drawable.chip_100); image.setTag(100); break; }
                case 5: { image.setImageResource(R.drawable.chip_500); image.setTag(500); break; }
                case 6: { image.setImageResource(R.drawable.chip_1000); image.setTag(1000); break; }
                case 7: { image.setImageResource(R.drawable.chip_5000); image.setTag(5000); break; }
                case 8: { image.setImageResource(R.drawable.chip_10000); image.setTag(10000); break; }
                case 9: { image.setImageResource(R.drawable.chip_50000); image.setTag(50000); break; }
                case 10: { image.setImageResource(R.drawable.chip_100000); image.setTag(100000); break; }
                case 11: { image.setImageResource(R.drawable.chip_1000000); image.setTag(1000000); break; }
            }

            // Setup height and width
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.width = scrollChips.getMeasuredHeight();
            params.height = scrollChips.getMeasuredHeight();
            image.setLayoutParams(params);

            // Set starting position
            image.setX(beginX);
            // Chips sit side by side with a 10 px gap. Example: with a 120 px chip the x positions
            // are 0, 130, 260 and so on, and after twelve chips beginX is 1560, which becomes the
            // row's width.
            beginX += scrollChips.getMeasuredHeight() + 10;
            // View ids 0 to 11 follow the tray order.
            image.setId(i);

            // Add to layout
            layChips.addView(image);
            chipArray.add(image);

            // Setup click listeners
            image.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Only a finger lift counts as a press. The listener returns true for
                        // every event, so the chip consumes the whole gesture.
                        if ( event.getAction() == MotionEvent.ACTION_UP )
                        {
                            chipPressed(v);
                        }
                        return true;
                    }
                });
        }

        // Set chip layout width
        layChips.getLayoutParams().width = beginX;
    }
    // ===========================================
    public void addChipsToRaise()
    {
        // Mirrors each ante chip into the raise area with the same tag and size, so the raise area
        // shows the ante's chips whatever the raise multiple is.
        for ( ImageView chip: betAnteChipsArray )
        {
            String str = "chip_" + chip.getTag();
            int id = getResources().getIdentifier(str, "drawable", getActivity().getPackageName());

            Random rnd = new Random();
            // Each chip lands at a random offset within the first third of the area's width and
            // height. nextInt needs a positive bound, so the area must be at least 3 pixels wide
            // and 3 pixels tall.
            int dx = rnd.nextInt(layBetRaise.getWidth() / 3);
            int dy = rnd.nextInt(layBetRaise.getHeight() / 3);

            final ImageView image = new ImageView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.width = chip.getWidth();
            params.height = chip.getHeight();
            image.setLayoutParams(params);
            image.setX(dx);
            image.setY(dy);
            image.setImageResource(id);
            // Chips shrink by screen bucket: below sw320 to 0.4, sw800 to 0.6, and sw400 and every
            // other width, including sw320 itself, to 0.5.
            if ( global.screenWidth < Global.sw320 )
            {
                image.setScaleX(0.4f);
                image.setScaleY(0.4f);
            }
            else if ( global.screenWidth == Global.sw400 )
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            else if ( global.screenWidth == Global.sw800 )
            {
                image.setScaleX(0.6f);
                image.setScaleY(0.6f);
            }
            else
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            // A Z of 100 draws the chip above the area's own views.
            image.setZ(100);
            image.setTag(chip.getTag());
            betRaiseChipsArray.add(image);
            layBetRaise.addView(image);
        }
    }
    // ===========================================
    public void addChip(View inChip)
    {
        // The drawable name comes from the tag, so a chip tagged 25 uses chip_25.
        String str = "chip_" + inChip.getTag();
        int id = getResources().getIdentifier(str, "drawable", getActivity().getPackageName());

        Random rnd = new Random();
        int dx = rnd.nextInt(layBetAnte.getWidth() / 3);
        int dy = rnd.nextInt(layBetAnte.getHeight() / 3);

        final ImageView image = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        params.width = inChip.getWidth();
        params.height = inChip.getHeight();
        image.setLayoutParams(params);
        image.setX(dx);
        image.setY(dy);
        image.setImageResource(id);
        if ( global.screenWidth < Global.sw320 )
        {
            image.setScaleX(0.4f);
            image.setScaleY(0.4f);
        }
        else if ( global.screenWidth == Global.sw400 )
        {
            image.setScaleX(0.5f);
            image.setScaleY(0.5f);
        }
        else if ( global.screenWidth == Global.sw800 )
        {
            image.setScaleX(0.6f);
            image.setScaleY(0.6f);
        }
        else
        {
            image.setScaleX(0.5f);
            image.setScaleY(0.5f);
        }
        image.setZ(100);
        image.setTag(inChip.getTag());
        playSound(sndChips);
        // Routes the image by betType. Each area shows at most ten images and drops the oldest,
        // while the bet amount still counts every chip: twelve taps on the 1 chip bet 12 but show
        // ten images. With betType 0 the image is built but never added.
        if ( betType == 1 )
        {
            betAnteChipsArray.add(image);
            layBetAnte.addView(image);
            if ( betAnteChipsArray.size() > 10 )
            {
                ImageView img = betAnteChipsArray.get(0);
                ((ViewManager)img.getParent()).removeView(img);
                img.setImageDrawable(null);
                betAnteChipsArray.remove(0);
            }
        }
        else if ( betType == 2 )
        {
            betFlushChipsArray.add(image);
            layBetFlush.addView(image);
            if ( betFlushChipsArray.size() > 10 )
            {
                ImageView img = betFlushChipsArray.get(0);
                ((ViewManager)img.getParent()).removeView(img);
                img.setImageDrawable(null);
                betFlushChipsArray.remove(0);
            }
        }
        else if ( betType == 3 )
        {
            betStraightChipsArray.add(image);
            layBetStraight.addView(image);
            if ( betStraightChipsArray.size() > 10 )
            {
                ImageView img = betStraightChipsArray.get(0);
                ((ViewManager)img.getParent()).removeView(img);
                img.setImageDrawable(null);
                betStraightChipsArray.remove(0);
            }
        }
    }
    // ===========================================
    public void chipPressed(View v)
    {
        // Tray taps are ignored while chips are disabled, which lasts from the deal until the next
        // hand's setup.
        if ( chipsEnabled == false )
        {
            return;
        }
        // The chip's value is charged at once if it fits in the balance. Example: with 30 chips a
        // 25 chip is taken, leaving 5, and a 100 chip is refused.
        if ( (int)v.getTag() <= global.playerChips )
        {
            v.bringToFront();
            AdditiveAnimator step = AdditiveAnimator.animate(v).withLayer().scale(1.2f).setDuration(15)
                                        .then().scale(1.0f);
            step.start();
            // A manual chip turns off Last Bet for the rest of the betting; clearBetPressed can
            // turn it back on.
            disableButton(btnLastBet);
            addChip(v);
            int amount = (int)v.getTag();
            global.playerChips -= amount;
            if ( betType == 1 )
            {
                // Only an ante bet enables Deal, so a hand cannot start with bonus bets alone.
                enableButton(btnClearBet);
                enableButton(btnDeal);
                betAnte += amount;
            }
            else
            if ( betType == 2 )
            {
                enableButton(btnClearBet);
                betFlush += amount;
            }
            else
            if ( betType == 3 )
            {
                enableButton(btnClearBet);
                betStraight += amount;
            }
            updateTextBet();
            updateTextChips();
            // Dims the chips that the lowered balance can no longer cover.
            chipsShowHide();
        }
    }
    // ===========================================
    public void chipsShowHide()
    {
        // Changes only alpha. Taps on dimmed chips are refused by the balance check in
        // chipPressed, not by this method.
        for ( ImageView img: chipArray )
        {
            if ( (int)img.getTag() > global.playerChips )
                img.setAlpha(0.2f);
            else
                img.setAlpha(1.0f);
        }
    }
    // ===========================================
    public void chipsDisable()
    {
        // Dims every chip and, through chipsEnabled, blocks chip taps and tray scrolling.
        for ( ImageView view: chipArray )
        {
            view.setAlpha(0.2f);
        }
        chipsEnabled = false;
    }
    // ===========================================
    public void chipsEnable()
    {
        for ( ImageView view: chipArray )
        {
            view.setAlpha(1.0f);
        }
        chipsEnabled = true;
    }
    // ===========================================
    public void animateBetAnteIn()
    {
        // One chained animator fades the ante and raise areas to full opacity together.
        AdditiveAnimator slide = new AdditiveAnimator().withLayer();
        AdditiveAnimator slideStep = slide.target(layBetAnte).alpha(1.0f)
                                                .setDuration(durSlideBet);
        AdditiveAnimator slideEnd = slideStep.target(layBetRaise).alpha(1.0f)
                                                .setDuration(durSlideBet);
        slideEnd.start();
    }
    // ===========================================
    public void animateBetAnteOut()
    {
        // An alpha of 0.4 marks areas that are not the current focus.
        AdditiveAnimator slide = new AdditiveAnimator().withLayer();
        AdditiveAnimator slideStep = slide.target(layBetAnte).alpha(0.4f)
                                                .setDuration(durSlideBet);
        AdditiveAnimator slideEnd = slideStep.target(layBetRaise).alpha(0.4f)
                                                .setDuration(durSlideBet);
        slideEnd.start();
    }
    // ===========================================
    public void animateBetFlushIn()
    {
        AdditiveAnimator.animate(layBetFlush).withLayer().alpha(1.0f)
                                                .setDuration(durSlideBet).start();
    }
    // ===========================================
    public void animateBetFlushOut()
    {
        AdditiveAnimator.animate(layBetFlush).withLayer().alpha(0.4f)
                                                .setDuration(durSlideBet).start();
    }
    // ===========================================
    public void animateBetStraightIn()
    {
        AdditiveAnimator.animate(layBetStraight).withLayer().alpha(1.0f)
                                                .setDuration(durSlideBet).start();
    }
    // ===========================================
    public void animateBetStraightOut()
    {
        AdditiveAnimator.animate(layBetStraight).withLayer().alpha(0.4f)
                                                .setDuration(durSlideBet).start();
    }
    // ===========================================
    public void animateBetEnd()
    {
        // Makes the ante area the selected area again and shows the paytable that the deal hid.
        betType = 1;
        betAntePressed();
        imgPaytable.setVisibility(View.VISIBLE);
    }
    // ===========================================
    public void animatePulse(final View view)
    {
        // Shrinks to 0.8, jumps to 1.3 and settles at 1.0, taking 100 + 50 + 100 = 250 ms.
        AdditiveAnimator pulse = AdditiveAnimator.animate(view).scale(0.8f)
                                                    .setDuration(100)
                                                    .then()
                                                    .scale(1.3f)
                                                    .setDuration(50)
                                                    .then()
                                                    .scale(1.0f)
                                                    .setDuration(100);
        pulse.start();
    }
    // ===========================================
    public void animateWiggleRepeat(final View view)
    {
        // Scales to 1.05 and back every 250 ms with no end; nothing in this method stops it.
        AdditiveAnimator wiggle = AdditiveAnimator.animate(view).scale(1.05f)
                                                    .setDuration(250)
                                                    .setRepeatMode(ValueAnimator.REVERSE)
                                                    .setRepeatCount(ValueAnimator.INFINITE);
        wiggle.start();
    }
    // ===========================================
    public void animateWiggle(final View view)
    {
        // Rotations step through -5, 4, -3, 2, -1 and 0 degrees at 100 ms each, so the swing
        // shrinks and ends upright after 600 ms.
        AdditiveAnimator wiggle = AdditiveAnimator.animate(view).rotation(-5.0f)
                                                    .setDuration(100)
                                                    .then()
                                                    .rotation(4.0f)
                                                    .setDuration(100)
                                                    .then()
                                                    .rotation(-3.0f)
                                                    .setDuration(100)
                                                    .then()
                                                    .rotation(2.0f)
                                                    .setDuration(100)
                                                    .then()
                                                    .rotation(-1.0f)
                                                    .setDuration(100)
                                                    .then()
                                                    .rotation(0.0f)
                                                    .setDuration(100);
        wiggle.start();
    }
    // ===========================================
    public void animateShakeRepeat(final View view)
    {
        // Relative moves of -10, +20 and -10 pixels return the view to its start, and the sequence
        // repeats indefinitely.
        AdditiveAnimator wiggle = AdditiveAnimator.animate(view).xBy(-10.0f)
                                                    .setDuration(50)
                                                    .then()
                                                    .xBy(20.0f)
                                                    .setDuration(50)
                                                    .then()
                                                    .xBy(-10.0f)
                                                    .setDuration(50)
                                                    .setRepeatCount(ValueAnimator.INFINITE);
        wiggle.start();
    }
    // ===========================================
    public void animateShake(final View view)
    {
        int dur = 75; // not sure if 75 is better than 50
        // Moves of -10, +20, -20, +20, -20 and +10 sum to zero, so the view ends where it started;
        // six 75 ms steps take 450 ms.
        AdditiveAnimator wiggle = AdditiveAnimator.animate(view).xBy(-10.0f)
                                                    .setDuration(dur)
                                                    .then()
                                                    .xBy(20.0f)
                                                    .setDuration(dur)
                                                    .then()
                                                    .xBy(-20.0f)
                                                    .setDuration(dur)
                                                    .then()
                                                    .xBy(20.0f)
                                                    .setDuration(dur)
                                                    .then()
                                                    .xBy(-20.0f)
                                                    .setDuration(dur)
                                                    .then()
                                                    .xBy(10.0f)
                                                    .setDuration(dur);
        wiggle.start();
    }
    // ===========================================
    public void homePressed()
    {

    }
    // ===========================================
    public void foldPressed()
    {
        // Folding sets didFinshHand so that bet-area taps show results. Nothing is credited back:
        // the ante was taken when its chips were placed, and the bonus bets were settled before
        // the raise choice.
        didFold = true;
        didFinshHand = true;
        animateBetAnteIn();
        animateBetFlushIn();
        animateBetStraightIn();
        txtInstructionsMore.setScaleY(0);
        txtInstructionsMore.setScaleX(0);
        txtInstructions.setText("You Fold");
        txtBetAnte.setText("Fold");
        hideView(layRaiseButtons);
        showView(layDoneHandButtons);
    }
    // ===========================================
    public void doneHandPressed()
    {
        // didDone blocks repeated taps until setupNewHand clears it.
        if ( didDone == false )
        {
            didDone = true;
            hideView(layDoneHandButtons);
            // Bets and flags are cleared before the delayed setupNewHand runs.
            betAnte = 0; betRaise = 0; betFlush = 0; betStraight = 0;
            updateTextBet();
            didDeal = false; didDraw = false; didFlush = false; didAnte = false;
            didStraight = false; didFinshHand = false; didFold = false; didNext = false; didRaise = false;

            // The animator is retargeted card by card, so all cards, both instruction texts and
            // the raise area scale or fade out together over 150 ms.
            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
            for ( Card card: global.playerArray )
            {
                anim = anim.target(card).setDuration(durDoneHand).scale(0.0f);
            }
            for ( Card card: global.dealerArray )
            {
                anim = anim.target(card).setDuration(durDoneHand).scale(0.0f);
            }
            AdditiveAnimator step = anim.target(txtInstructions).setDuration(durDoneHand).scale(0);
            AdditiveAnimator step2 = step.target(txtInstructionsMore).setDuration(durDoneHand).scale(0);
            AdditiveAnimator step3 = step2.target(layBetRaise).alpha(0).setDuration(durDoneHand);
            step3.start();
            hideView(layNextButtons);
            hideView(layRaiseButtons);
            hideView(layDoneHandButtons);
            // Chip images are removed at once. The cards are removed after 300 ms, once their 150
            // ms scale-out has finished.
            clearBetArrays();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        clearCardArrays();
                        setupNewHand();
                    }
                }, 300);
        }
    }
    // ===========================================
    public void boosterPressed()
    {
        // Acts only before the deal and only while no booster is active. With no boosters it opens
        // the shop; otherwise it doubles the multiplier. The booster count is not charged here:
        // whoWon, dealFlushResult and dealStraightResult charge one the first time they pay out,
        // guarded by boosterUsedAndSaved.
        if ( multiplier <= 1 && didDeal == false )
        {
            if ( global.playerBoosters <= 0 )
            {
                parent.shopPressed(btnBooster);
            }
            else // use booster
            {
                multiplier = 2;
                boosterUsedAndSaved = false;
                // The button switches to its active look after 75 ms, and a particle burst follows
                // at 100 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            imgBoosterActive.setVisibility(View.VISIBLE);
                            btnBooster.setBackgroundResource(resBoosterActive);
                            btnBooster.setText("");
                            animatePulse(btnBooster);
                            animatePulse(imgBoosterActive);
                            playSound(sndBonus);
                        }
                    }, 75);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            animateOneShotWin(imgBoosterActive);
                        }
                    }, 100);
            }
        }
    }
    // ===========================================================================================================
    public void animateOneShotWin(View v)
    {
        // Bursts 40 star particles from the view, each living 1000 ms. Screens wider than sw400
        // get larger and faster particles.
        int numParticals = 40, timeToLive = 1000;
        float speed1 = 0.05f, speed2 = 0.35f, scale1 = 0.3f, scale2 = 0.9f;
        
        if ( global.screenWidth > Global.sw400 )
        {
            scale1 = 0.7f; scale2=1.2f; timeToLive = 1000; speed1 = 0.1f; speed2 = 0.65f;
        }
        
        new ParticleSystem(getActivity(), numParticals, R.drawable.emitter_star_small, timeToLive)
                    .setSpeedRange(speed1, speed2)
                    .setScaleRange(scale1, scale2)
                    .setRotationSpeedRange(90, 180)
                    .setFadeOut(510, new AccelerateInterpolator())
                    .oneShot(v, numParticals);
    }
    // ===========================================
    public void betClearSelected()
    {
        // Called at the deal. It hides the paytable, resets its image and clears the highlight
        // from every bet area.
        imgPaytable.setVisibility(View.INVISIBLE);
        imgPaytable.setImageResource(R.drawable.paytable_ante);
        betAnteBG.setColor(Color.TRANSPARENT);
        betRaiseBG.setColor(Color.TRANSPARENT);
        betFlushBG.setColor(Color.TRANSPARENT);
        betStraightBG.setColor(Color.TRANSPARENT);
    }
    // ===========================================
    public void betAnteWin()
    {
        // Gives the ante area an outline in the given colour, using the same widths as the button
        // outlines in setStrokeThickness.
        int strokeButton = 5;
        
        if ( global.screenWidth == Global.sw320 )
            strokeButton = 3; 
        if ( global.screenWidth == Global.sw400 )
            strokeButton = 6; 
        if ( global.screenWidth > Global.sw400 )
            strokeButton = 8; 

        betAnteBG.setStroke(strokeButton, Color.parseColor("#ecc434"));
    }
    // ===========================================
    public void betAntePressed()
    {
        // A tap on the ante area does one of three things. After the hand it shakes if the player
        // folded, otherwise it shows the result text and highlights the flush cards. Before the
        // deal it makes the ante the area for tray chips. Between the deal and the end of the hand
        // it does nothing.
        if ( didFinshHand == true )
        {
            if ( didFold == true )
            {
                animateShake(layBetAnte);
            }
            else // didAnte has already been satisfied
            {
                // winFinal holds the net winnings of the ante and raise together. With no
                // winnings, the text falls back to the player's count of flush cards.
                if ( winFinal > 0 ) 
                    txtInstructionsMore.setText("Winner " + parent.formatNumber(winFinal) + " chips" );
                else txtInstructionsMore.setText(ctrFlush + " card Flush");
                betAnteBG.setColor(Color.parseColor("#919e1f"));
                betFlushBG.setColor(Color.TRANSPARENT);
                betStraightBG.setColor(Color.TRANSPARENT);
                betRaiseBG.setColor(Color.TRANSPARENT);
                // Flush cards return to full size and pulse; the other cards shrink to 0.8 and
                // fade to 0.3 alpha.
                for ( Card card : global.playerArray )
                {
                    if ( card.isFlush == true )
                    {
                        AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                        AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                        step.start();
                        animatePulse(card);
                    }
                    else
                    {
                        AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                        AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                        step.start();
                    }
                }
                // Scales the result text in, then after 150 ms wiggles it through the same -5 to 0
                // degree sequence as animateWiggle.
                AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructionsMore).scale(1.0f).setDuration(durInstructionsIn)
                                            .thenWithDelay(150)
                                            .rotation(-5.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(4.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-3.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(2.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-1.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(0.0f)
                                            .setDuration(100);
                intro.start();
            }
        }
        else if ( didDeal == false )
        {
            betType = 1;
            betAnteBG.setColor(Color.parseColor("#919e1f"));
            betFlushBG.setColor(Color.TRANSPARENT);
            betStraightBG.setColor(Color.TRANSPARENT);
            betRaiseBG.setColor(Color.TRANSPARENT);
            imgPaytable.setImageResource(R.drawable.play_ante);
        }
    }
    // ===========================================
    public void betRaisePressed()
    {
        // After the hand this behaves like betAntePressed but uses winRaise. There is no
        // before-deal branch, so the raise area can never be chosen for tray chips.
        if ( didFinshHand == true )
        {
            if ( didFold == true )
            {
                animateShake(layBetRaise);
            }
            else // didAnte has already been satisfied
            {
                if ( winRaise > 0 ) 
                    txtInstructionsMore.setText("Winner " + parent.formatNumber(winRaise) + " chips" );
                else txtInstructionsMore.setText(ctrFlush + " card Flush");
                betRaiseBG.setColor(Color.parseColor("#919e1f"));
                betAnteBG.setColor(Color.TRANSPARENT);
                betFlushBG.setColor(Color.TRANSPARENT);
                betStraightBG.setColor(Color.TRANSPARENT);
                for ( Card card : global.playerArray )
                {
                    if ( card.isFlush == true )
                    {
                        AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                        AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                        step.start();
                        animatePulse(card);
                    }
                    else
                    {
                        AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                        AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                        step.start();
                    }
                }
                AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructionsMore).scale(1.0f).setDuration(durInstructionsIn)
                                            .thenWithDelay(150)
                                            .rotation(-5.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(4.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-3.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(2.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-1.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(0.0f)
                                            .setDuration(100);
                intro.start();
            }
        }
    }
    // ===========================================
    public void betFlushPressed()
    {
        // After the hand, a fold or an empty flush bet produces only a shake. The win threshold of
        // four flush cards matches the lowest line that dealFlushResult pays.
        if ( didFinshHand == true )
        {
            // No Bet, or didFold
            if ( didFold == true || betFlush <= 0 )
            {
                animateShake(layBetFlush);
            }
            else // didFlush has already been satisfied
            {
                betFlushBG.setColor(Color.parseColor("#919e1f"));
                betAnteBG.setColor(Color.TRANSPARENT);
                betRaiseBG.setColor(Color.TRANSPARENT);
                betStraightBG.setColor(Color.TRANSPARENT);
                if ( ctrFlush >= 4 ) 
                {
                    txtInstructionsMore.setText("Winner " + parent.formatNumber(winFlush) + " chips" );
                    for ( Card card : global.playerArray )
                    {
                        if ( card.isFlush == true )
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                            step.start();
                            animatePulse(card);
                        }
                        else
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                            step.start();
                        }
                    }
                }
                else
                {
                    txtInstructionsMore.setText("No winning Flush");
                    for ( Card card : global.playerArray )
                    {
                        AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                        AdditiveAnimator step = anim.target(card).setDuration(100).scale(1.0f).alpha(1);
                        step.start();
                        animateShake(card);
                    }
                }
                AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructionsMore).scale(1.0f).setDuration(durInstructionsIn)
                                            .thenWithDelay(150)
                                            .rotation(-5.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(4.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-3.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(2.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-1.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(0.0f)
                                            .setDuration(100);
                intro.start();
            }
        }
        else if ( didDeal == false )
        {
            // Before the deal, the flush area takes the tray chips and its paytable is shown.
            betType = 2;
            betFlushBG.setColor(Color.parseColor("#919e1f"));
            betAnteBG.setColor(Color.TRANSPARENT);
            betRaiseBG.setColor(Color.TRANSPARENT);
            betStraightBG.setColor(Color.TRANSPARENT);
            imgPaytable.setImageResource(R.drawable.play_flush);
        }
    }
    // ===========================================
    public void betStraightPressed()
    {
        // Same structure as betFlushPressed. The straight-flush bonus wins from three marked
        // cards, which matches the lowest line that dealStraightResult pays.
        if ( didFinshHand == true )
        {
            // No Bet, or didFold
            if ( didFold == true || betStraight <= 0 )
            {
                animateShake(layBetStraight);
            }
            else // didStraight has already been satisfied
            {
                betStraightBG.setColor(Color.parseColor("#919e1f"));
                betFlushBG.setColor(Color.TRANSPARENT);
                betAnteBG.setColor(Color.TRANSPARENT);
                betRaiseBG.setColor(Color.TRANSPARENT);
                if ( ctrStraight >= 3 )
                {
                    txtInstructionsMore.setText("Winner " + parent.formatNumber(winStraight) + " chips" );
                    for ( Card card : global.playerArray )
                    {
                        if ( card.isStraight == true )
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                            step.start();
                            animatePulse(card);
                        }
                        else
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                            step.start();
                        }
                    }
                }
                else
                {
                    txtInstructionsMore.setText("No winning Straight Flush");
                    for ( Card card : global.playerArray )
                    {
                        AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                        AdditiveAnimator step = anim.target(card).setDuration(100).scale(1.0f).alpha(1);
                        step.start();
                        animateShake(card);
                    }
                }
                AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructionsMore).scale(1.0f).setDuration(durInstructionsIn)
                                            .thenWithDelay(150)
                                            .rotation(-5.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(4.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-3.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(2.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-1.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(0.0f)
                                            .setDuration(100);
                intro.start();
            }
        }
        else if ( didDeal == false )
        {
            betType = 3;
            betStraightBG.setColor(Color.parseColor("#919e1f"));
            betFlushBG.setColor(Color.TRANSPARENT);
            betAnteBG.setColor(Color.TRANSPARENT);
            betRaiseBG.setColor(Color.TRANSPARENT);
            imgPaytable.setImageResource(R.drawable.play_straight);
        }
    }
    // ===========================================
    public void raisePressed(long raise, View view)
    {
        // didRaise makes the raise one-shot. The raise is the ante times 1, 2 or 3, depending on
        // the button pressed, and if it does not fit the balance the shop opens instead. Example:
        // an ante of 10 at 3× needs 30, so with 25 chips the shop opens and no raise is placed.
        if ( didRaise == false )
        {
            if ( betAnte * raise > global.playerChips )
            {
                parent.shopPressed(view);
            }
            else
            {
                didRaise = true;
                betRaise = (betAnte * raise);
                // The raise is charged and saved before evaluation, so whoWon can return it along
                // with any winnings.
                global.playerChips -= betRaise;
                parent.savePlayerChips(global.playerChips);
                updateTextChips();
                hideView(layRaiseButtons);
                txtBetRaise.setText(parent.formatNumber(betRaise));
                addChipsToRaise();
                AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                AdditiveAnimator step = anim.target(txtInstructions).setDuration(durInstructionsOut).scale(0);
                AdditiveAnimator step2 = step.target(txtInstructionsMore).setDuration(durInstructionsOut).scale(0);
                step2.start();

                // whoWon decides the result and credits the balance right away. The reveal below
                // is only visual, and finishHand displays the stored outcome at its end.
                whoWon();
                // Reveal timeline: at 200 ms the backs shrink; at 398 ms the dealer fronts widen
                // to full width; at 648 ms the dealer's non-flush cards dim if the dealer has
                // three or more flush cards; finishHand runs at 898 or 1148 ms.
                long delayM = 200;
                playSound(sndFlip);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            // Expects seven dealer backs, one per dealer card, as loadDealer
                            // builds them.
                            for ( int i = 0; i < 7; i++ )
                            {
                                ImageView img = backArrayDealer.get(i);
                                anim = anim.target(img).setDuration(200).scaleX(0);
                            }
                            anim.start();
                        }
                    }, delayM);
                delayM += 196 + 2;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            for ( Card card : global.dealerArray )
                            {
                                // loadDealer left the fronts at scaleX 0, so restoring scaleX to 1
                                // turns the cards face up.
                                anim = anim.target(card).setDuration(200).scaleX(1);
                            }
                            anim.start();
                        }
                    }, delayM);
                // Counts the isFlush marks that markFlush set on the dealer's cards.
                if ( countFlush(global.dealerArray ) >= 3 )
                {
                    delayM += 250;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                for ( Card card : global.dealerArray )
                                {
                                    if ( card.isFlush == false )
                                    {
                                        AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                                        AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                                        step.start();
                                    }
                                }
                            }
                        }, delayM);
                }
                delayM += 500;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finishHand();
                        }
                    }, delayM);
            }
        }
    }
    // ===========================================
    public void finishHand()
    {
        // Shows the outcome that whoWon stored. Branch order matters: whoWon also sets
        // isPlayerWinner when the dealer fails to qualify, so that case must be tested before the
        // plain player win.
        if ( isTie == true || isDealerWinner == true )
        {
            // Do not pay winnings on either the Ante or Raise
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Dealer win or tie: after 150 ms the stored texts appear, and then the
                        // second line is replaced by a tie or losing message.
                        txtBetAnte.setText(resWinAnte);
                        txtBetRaise.setText(resWinRaise);
                        txtInstructions.setText(resInstructions);
                        txtInstructionsMore.setText(resInstructionsMore);
                        if ( isTie == true )
                            txtInstructionsMore.setText("It's a Tie");
                        else
                            txtInstructionsMore.setText("Better luck next time");
                        AdditiveAnimator anI = new AdditiveAnimator().withLayer();
                        AdditiveAnimator anI1 = anI.target(txtInstructions).scale(1.0f)
                                                    .setDuration(durInstructionsIn);
                        AdditiveAnimator anI2 = anI1.target(txtInstructionsMore).scale(1.0f)
                                                    .setDuration(durInstructionsIn);
                        anI2.start();
                        animateBetAnteIn();
                        animateBetFlushIn();
                        animateBetStraightIn();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 125 ms later the cards, the ante and raise areas and both
                                    // texts shake. 75 ms after that, the balance text is refreshed
                                    // and the done bar is shown.
                                    for ( Card card : global.playerArray )
                                    {
                                        animateShake(card);
                                    }
                                    animateShake(layBetAnte);
                                    animateShake(layBetRaise);
                                    animateShake(txtInstructionsMore);
                                    animateShake(txtInstructions);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                updateTextChips();
                                                // Until this runs, taps on the bet areas do nothing,
                                                // because didDeal is set and didFinshHand is not.
                                                didFinshHand = true;
                                                showView(layDoneHandButtons);
                                            }
                                        }, 75);
                                }
                            }, 125);
                    }
                }, 150);
        }
        else if ( isDealerQualified == false )
        {
            // Dealer did not qualify: the ante is paid and the raise is returned, so only the ante
            // area gets the particle burst.
            playSound(sndWin);
            txtBetAnte.setText(resWinAnte);
            txtBetRaise.setText(resWinRaise);
            txtInstructions.setText(resInstructions);
            txtInstructionsMore.setText(resInstructionsMore);
            animateOneShotWin(layBetAnte);
            animatePulse(txtInstructions);
            animatePulse(txtInstructionsMore);
            animatePulse(layBetAnte);
            // The booster image celebrates only when a multiplier was applied.
            if ( multiplier > 1 ) 
            {
                animateOneShotWin(imgBoosterActive);
                animatePulse(imgBoosterActive);
            }
            for ( Card card : global.playerArray )
            {
                if ( card.isFlush )
                {
                    animatePulse(card);
                }
                else
                {
                    AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                    AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                    step.start();
                }
            }
            // whoWon has already credited global.playerChips; this call only refreshes the text.
            updateTextChips();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animateBetAnteIn();
                        animateBetFlushIn();
                        animateBetStraightIn();
                        showView(layDoneHandButtons);
                        didFinshHand = true;
                    }
                }, 100);
        }
        else if ( isPlayerWinner == true )
        {
            // Player beat a qualified dealer. Each of the ante and raise areas gets a burst only
            // if it won something.
            playSound(sndWin);
            txtBetAnte.setText(resWinAnte);
            txtBetRaise.setText(resWinRaise);
            txtInstructions.setText(resInstructions);
            txtInstructionsMore.setText(resInstructionsMore);
            animatePulse(txtInstructions);
            animatePulse(txtInstructionsMore);
            if ( multiplier > 1 )
            {
                animateOneShotWin(imgBoosterActive);
                animatePulse(imgBoosterActive);
            }
            for ( Card card : global.playerArray )
            {
                if ( card.isFlush )
                {
                    animatePulse(card);
                }
                else
                {
                    AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                    AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                    step.start();
                }
            }
            updateTextChips();
            if ( winAnte > 0 )
            {
                animateOneShotWin(layBetAnte);
                animatePulse(layBetAnte);
            }
            if ( winRaise > 0 )
            {
                animateOneShotWin(layBetRaise);
                animatePulse(layBetRaise);
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animateBetAnteIn();
                        animateBetFlushIn();
                        animateBetStraightIn();
                        showView(layDoneHandButtons);
                        didFinshHand = true;
                    }
                }, 100);
        }
    }
    // ===========================================
    public void whoWon()
    {
        // Decides the ante and raise outcome, credits and saves the balance and fills the res*
        // texts, all before finishHand shows anything. Every outcome field is reset first, so no
        // result carries over from the previous hand.
        isTie = false;
        isPushAnte = false;
        isPushRaise = false;
        isPlayerWinner = false;
        isDealerWinner = false;
        isDealerQualified = dealerQualified();
        winFinal = 0;
        winRaise = 0;
        winAnte = 0;
        resInstructionsMore = "";
        resInstructions = "";
        resWinRaise = "";
        resWinAnte = "";
        // Dealer not qualified: the ante pays 1:1 times the multiplier and the raise comes back as
        // a push. Example: ante 10, raise 20 and multiplier 2 give winFinal 20 and winAnte 30, so
        // 30 + 20 = 50 is credited.
        if ( isDealerQualified == false )
        {
            isPlayerWinner = true;
            isPushRaise = true;
            winAnte = betAnte;
            winAnte *= multiplier;
            winFinal = winAnte;
            winAnte += betAnte;
            global.playerChips += winAnte;
            global.playerChips += betRaise;
            parent.savePlayerChips(global.playerChips);
            // The first paid win with an active booster charges one booster and marks it saved, so
            // later wins in the same hand do not charge again.
            if ( multiplier > 1 && boosterUsedAndSaved == false )
            {
                global.playerBoosters -= 1;
                parent.savePlayerBoosters(global.playerBoosters);
                boosterUsedAndSaved = true;
            }
            resWinAnte = "WIN 1:1";
            resWinRaise = "PUSH";
            resInstructions = "Dealer did not qualify";
            resInstructionsMore = "WINNER " + parent.formatNumber(winFinal) + " CHIPS";
            // A win of exactly one chip uses the singular wording.
            if ( winFinal == 1 )
            {
                resInstructionsMore = "WINNER 1 CHIP";
            }
        }
        else // dealer is qualified
        {
            // Who has a better hand?
            int dealerFlushCount = countFlush(global.dealerArray);
            // Hands are ranked by how many cards markFlush marked as flush cards, and the higher
            // count wins outright.
            int playerFlushCount = countFlush(global.playerArray);
            if ( dealerFlushCount > playerFlushCount )
            {
                isDealerWinner = true;
                resWinAnte = "No Win";
                resWinRaise = "No Win";
                resInstructions = "Dealer won with a " + dealerFlushCount + " card flush";
                resInstructionsMore = "";
                return;
            }
            else if ( playerFlushCount > dealerFlushCount )
            {
                // More flush cards than the dealer always wins
                isPlayerWinner = true;
                // The ante and the raise both pay 1:1 times the multiplier, and each total
                // includes its stake. Example: ante 10, raise 30 and multiplier 1 give winAnte 20,
                // winRaise 60 and winFinal 40, and 80 is credited.
                winAnte = betAnte;
                winAnte *= multiplier;
                winFinal = winAnte;
                winAnte += betAnte;
                winRaise = betRaise;
                winRaise *= multiplier;
                winFinal += winRaise;
                winRaise += betRaise;
                global.playerChips += winAnte;
                global.playerChips += winRaise;
                parent.savePlayerChips(global.playerChips);
                if ( multiplier > 1 && boosterUsedAndSaved == false )
                {
                    global.playerBoosters -= 1;
                    parent.savePlayerBoosters(global.playerBoosters);
                    boosterUsedAndSaved = true;
                }
                resWinAnte = "WIN 1:1";
                resWinRaise = "WIN 1:1";
                resInstructions = "You won with a " + playerFlushCount + " card flush!";
                resInstructionsMore = "WINNER " + parent.formatNumber(winFinal) + " CHIPS";
                if ( winFinal == 1 )
                {
                    resInstructionsMore = "WINNER 1 CHIP";
                }
            }
            else // Same number of cards. Whoever has the higher card wins.
            {
                // Compare card by card, highest first
                for ( int i = 0; i < playerFlushCount; i++ )
                {
                    // With equal counts, the cards are compared pairwise by position in each list,
                    // in the order markFlush's sort left them, and the first higher face value
                    // decides. With a count of 0 the loop does not run and the hand is a tie.
                    Card dealer = global.dealerArray.get(i);
                    Card player = global.playerArray.get(i);
                    if ( dealer.getFaceValue() > player.getFaceValue() )
                    {
                        isDealerWinner = true;
                        resWinAnte = "No Win";
                        resWinRaise = "No Win";
                        resInstructions = "Dealer won with a " + dealerFlushCount + " card flush";
                        resInstructionsMore = "";
                        return;
                    }
                    else if ( player.getFaceValue() > dealer.getFaceValue() )
                    {
                        isPlayerWinner = true;
                        winAnte = betAnte;
                        winAnte *= multiplier;
                        winFinal = winAnte;
                        winAnte += betAnte;
                        winRaise = betRaise;
                        winRaise *= multiplier;
                        winFinal += winRaise;
                        winRaise += betRaise;
                        global.playerChips += winAnte;
                        global.playerChips += winRaise;
                        parent.savePlayerChips(global.playerChips);
                        if ( multiplier > 1 && boosterUsedAndSaved == false )
                        {
                            global.playerBoosters -= 1;
                            parent.savePlayerBoosters(global.playerBoosters);
                            boosterUsedAndSaved = true;
                        }
                        resWinAnte = "WIN 1:1";
                        resWinRaise = "WIN 1:1";
                        resInstructions = "You won with a " + playerFlushCount + " card flush!";
                        resInstructionsMore = "WINNER " + parent.formatNumber(winFinal) + " CHIPS";
                        if ( winFinal == 1 )
                        {
                            resInstructionsMore = "WINNER 1 CHIP";
                        }
                        return;
                    }
                }

                // At this point, they tied for best cards so return money and declare tie between only Ante/Raise,
                // NOT bonus bets
                isTie = true;
                // Tie: the ante and raise stakes are returned. The bonus bets were settled earlier
                // and are not touched here.
                isPushAnte = true;
                isPushRaise = true;

                global.playerChips += betAnte;
                global.playerChips += betRaise;
                parent.savePlayerChips(global.playerChips);

                isPushRaise = true;
                isPushAnte = true;
                resWinAnte = "PUSH";
                resWinRaise = "PUSH";
                resInstructions = "It's a tie!";
                resInstructionsMore = "It's a tie";
            }
        }
    }
    // ===========================================
    public void dealQuickPlay()
    {
        // Quick path: settles both bonus bets in one step, using the same thresholds as the
        // step-by-step path, four flush cards and three straight-flush cards.
        boolean win = false;
        if ( betFlush > 0 && ctrFlush > 3 )
        {
            win = true;
            // dealFlushResult credits and saves the payout and puts its text into resWinFlush.
            dealFlushResult(ctrFlush);
            txtBetFlush.setText(resWinFlush);
            animateOneShotWin(layBetFlush);
            animatePulse(layBetFlush);
        }
        else if ( betFlush > 0 )
        {
            txtBetFlush.setText("No Win");
        }
        if ( betStraight > 0 && ctrStraight > 2 )
        {
            win = true;
            dealStraightResult(ctrStraight);
            txtBetStraight.setText(resWinStraight); 
            animateOneShotWin(layBetStraight);
            animatePulse(layBetStraight);
        }
        else if ( betStraight > 0 )
        {
            txtBetStraight.setText("No Win");
        }
        // Any win plays the win sound and refreshes the balance text, since dealFlushResult does
        // not refresh it.
        if ( win == true )
        {
            playSound(sndWin);
            if ( multiplier > 1 ) 
            {
                animateOneShotWin(imgBoosterActive);
            }
            updateTextChips();
        }
        else // Not a win
        {
            // Losing bonus bets shake their areas. With no bonus bets, no sound plays.
            if ( betFlush > 0 || betStraight > 0 )
            {
                playSound(sndError);
                if ( betFlush > 0 )
                {
                    animateShake(layBetFlush);
                }
                if ( betStraight > 0 )
                {
                    animateShake(layBetStraight);
                }
            }
        }
    }
    // ===========================================
    public void dealPressed()
    {
        // didDeal makes the deal one-shot. The bets were already taken from the balance as chips
        // were placed, so saving here stores the post-bet balance, and the three bets become the
        // new last bet.
        if ( didDeal == false )
        {
            didDeal = true;
            quickPlay = true;
            // betType 0 sends no further chips to any area, and chipsDisable below also blocks the
            // tray.
            betType = 0;
            betClearSelected();
            btnBooster.setVisibility(View.INVISIBLE);
            parent.savePlayerChips(global.playerChips);
            chipsDisable();
            global.lastBetAnte = betAnte;
            global.lastBetFlush = betFlush;
            global.lastBetStraight = betStraight;
            parent.saveLastBet();
            // Shuffles the shared deck and deals into the player and dealer lists on Global that
            // the methods below read.
            global.shuffleDeck(deckArrayMain, 5);
            global.dealCards(deckArrayMain);
            loadPlayer();
            loadDealer();
            // Straight marks are set before flush marks. The player's markFlush call passes true,
            // which enables that method's two-card fallback for the player only.
            markStraight();
            markFlush(global.playerArray, true);
            markFlush(global.dealerArray, false);
            // Counted after marking; these counts drive the bonus payouts and the raise buttons.
            ctrFlush = 0; ctrStraight = 0;
            for ( Card card: global.playerArray )
            {
                if ( card.isFlush ) ctrFlush++;
                if ( card.isStraight ) ctrStraight++;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playSound(sndFlip);
                    }
                }, 75);
            // Timeline from the press: the flip sound plays at 75 ms, and the instructions shrink
            // and the deal bar hides at once. At 350 ms all cards scale in face down, at 750 ms
            // the spin sound plays, at 850 ms the player cards flip, and at 1300 ms the bonus step
            // begins.
            AdditiveAnimator anI = new AdditiveAnimator().withLayer();
            AdditiveAnimator anI1 = anI.target(txtInstructions).scale(0)
                                        .setDuration(durInstructionsOut);
            anI1.start();
            hideView(layDealButtons);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AdditiveAnimator anPlayer = new AdditiveAnimator().withLayer();
                        for ( Card card: global.playerArray )
                        {
                            anPlayer = anPlayer.target(card).setDuration(250).scale(1);
                        }
                        anPlayer.start();
                        AdditiveAnimator anDealer = new AdditiveAnimator().withLayer();
                        for ( ImageView card: backArrayDealer )
                        {
                            anDealer = anDealer.target(card).setDuration(250).scale(1);
                        }
                        anDealer.start();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    playSound(sndSpin);
                                }
                            }, 400);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    int dur = 75; // not sure if 75 is better than 50
                                    for ( final Card card: global.playerArray )
                                    {
                                        // Holding is turned off; the touch listener ignores cards
                                        // that are not dragable.
                                        card.setDragable(false);
                                        // Six 75 ms steps: shrink to half, rotate to 90, 180 and
                                        // -90, back to 0, then return to full size, 450 ms in all.
                                        AdditiveAnimator flip = AdditiveAnimator.animate(card).scale(0.5f)
                                                                    .setDuration(dur)
                                                                    .then()
                                                                    .rotation(90)
                                                                    .setDuration(dur)
                                                                    .then()
                                                                    .rotation(180)
                                                                    .setDuration(dur)
                                                                    .then()
                                                                    .rotation(-90)
                                                                    .setDuration(dur)
                                                                    .then()
                                                                    .rotation(0)
                                                                    .setDuration(dur)
                                                                    .then()
                                                                    .scale(1)
                                                                    .setDuration(dur);
                                        flip.start();
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // The front image replaces the back at 375 ms, at
                                                    // the end of the fifth step, when the rotation is
                                                    // back at 0.
                                                    Drawable drawable = card.getResources().getDrawable(card.getIdFront());
                                                    card.setImageDrawable(drawable);
                                                }
                                            }, dur * 5);
                                    }
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Areas without a bonus bet fade to 0.4. With no
                                                // bonus bets the hand goes straight to the raise
                                                // decision; otherwise Next is offered.
                                                if ( betFlush <= 0 )
                                                    animateBetFlushOut();
                                                if ( betStraight <= 0 )
                                                    animateBetStraightOut();
                                                if ( betFlush <= 0 && betStraight <= 0 ) 
                                                {
                                                    // Skip all bonuses
                                                    dealSkipToAnte();
                                                }
                                                else
                                                {
                                                    animateBetAnteOut();
                                                    if ( betFlush > 0 && betStraight > 0 )
                                                        txtInstructionsMore.setText("Bonus bets will be evaluated");
                                                    else
                                                        txtInstructionsMore.setText("Bonus bet will be evaluated");
                                                    AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                                                    AdditiveAnimator step = anim.target(txtInstructionsMore).setDuration(100).scale(1.0f);
                                                    step.start();
                                                    txtInstructions.setText("Tap next to continue");
                                                    AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructions).scale(1.0f).setDuration(durInstructionsIn)
                                                                                .thenWithDelay(150)
                                                                                .rotation(-5.0f)
                                                                                .setDuration(100)
                                                                                .then()
                                                                                .rotation(4.0f)
                                                                                .setDuration(100)
                                                                                .then()
                                                                                .rotation(-3.0f)
                                                                                .setDuration(100)
                                                                                .then()
                                                                                .rotation(2.0f)
                                                                                .setDuration(100)
                                                                                .then()
                                                                                .rotation(-1.0f)
                                                                                .setDuration(100)
                                                                                .then()
                                                                                .rotation(0.0f)
                                                                                .setDuration(100);
                                                    intro.start();
                                                    enableButton(btnNext);
                                                    showView(layNextButtons);
                                                }
                                            }
                                        }, 450);
                                }
                            }, 500);
                    }
                }, 350);
        }
    }
    // ===========================================
    public void nextPressed()
    {
        // didNext drops taps while a step is running; each step clears it before calling back in.
        if ( didNext == false )
        {
            didNext = true;
            AdditiveAnimator anIT = new AdditiveAnimator().withLayer();
            AdditiveAnimator anIT1 = anIT.target(txtInstructions).scale(0)
                                        .setDuration(durInstructionsOut);
            AdditiveAnimator anIT2 = anIT1.target(txtInstructionsMore).scale(0)
                                        .setDuration(durInstructionsOut);
            anIT2.start();

            if ( quickPlay == true ) // This doesn't show anything, just checks for Flush or Straights
            {
                // dealPressed sets quickPlay, so a Next tap after the deal lands here: both bonus
                // bets settle at once, and after 600 ms the ante step shows the raise choice.
                didFlush = true; didStraight = true; didAnte = true; // Don't "show" anything.
                disableButton(btnNext);
                dealQuickPlay();
                hideView(layNextButtons);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            animateBetFlushOut();
                            animateBetStraightOut();
                            dealShowAnte();
                            didNext = false;
                        }
                    }, 600);
            }
            else // Step through results
            {
                // Step path: one bonus bet per call, flush first, then straight, then the ante.
                // dealShowFlushBonus and dealShowStraight call nextPressed again after their
                // animations, so the steps advance without further taps.
                animateBetAnteOut();
                animateBetStraightOut();
                animateBetFlushOut();
                if ( didFlush == false && betFlush > 0 )
                {
                    disableButton(btnNext);
                    didFlush = true;
                    didNext = false;
                    dealShowFlushBonus();
                }
                else if ( didStraight == false && betStraight > 0 )
                {
                    disableButton(btnNext);
                    didStraight = true;
                    didNext = false;
                    dealShowStraight();
                }
                else
                {
                    didAnte = true;
                    hideView(layNextButtons);
                    disableButton(btnNext);
                    didNext = false;
                    dealShowAnte();
                }
            }
        }
    }
    // ===========================================
    public int countAces(ArrayList<Card> inArray)
    {
        // Counts cards whose face value is CardAce; aces already changed to CardAceHigh are not
        // counted.
        int aces = 0;
        for ( Card card: inArray )
        {
            if ( card.getFaceValue() == Global.CardAce ) aces++;
        }
        return aces;
    }
    // ===========================================
    public void clearConsecutiveCount(ArrayList<Card> inArray)
    {
        // Resets the run counter that Global.CheckStraight leaves on each card, so the next check
        // starts clean.
        for ( Card card: inArray )
        {
            card.consecutiveCount = 0;
        }
    }
    // ===========================================
    public void markStraight()
    {
        // First set the highest streak count
        int count = 0; int suit = 0;
        // Finds the player's longest same-suit run. Each suit with at least two cards is checked
        // with aces low, and again with aces high when it holds an ace. A result replaces the best
        // only when it is strictly larger, so ties keep the earlier suit in the order hearts,
        // diamonds, clubs, spades.
        boolean acesHigh = false;
        int tmpCount;
        if ( global.playerHeartsArray.size() > 1 )
        {
            tmpCount = global.CheckStraight(global.playerHeartsArray);
            if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitHearts; acesHigh = false; }
            clearConsecutiveCount(global.playerHeartsArray);
            if ( countAces(global.playerHeartsArray) > 0 )
            {
                global.MakeAcesHigh(global.playerHeartsArray);
                tmpCount = global.CheckStraight(global.playerHeartsArray);
                if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitHearts; acesHigh = true; }
                // Aces go back to low and the counters are cleared, so the next suit's checks
                // start from the same state.
                global.MakeAcesLow(global.playerHeartsArray);
                clearConsecutiveCount(global.playerHeartsArray);
            }
        }
        if ( global.playerDiamondsArray.size() > 1 )
        {
            tmpCount = global.CheckStraight(global.playerDiamondsArray);
            if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitDiamonds; acesHigh = false; }
            clearConsecutiveCount(global.playerDiamondsArray);
            if ( countAces(global.playerDiamondsArray) > 0 )
            {
                global.MakeAcesHigh(global.playerDiamondsArray);
                tmpCount = global.CheckStraight(global.playerDiamondsArray);
                if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitDiamonds; acesHigh = true; }
                global.MakeAcesLow(global.playerDiamondsArray);
                clearConsecutiveCount(global.playerDiamondsArray);
            }
        }
        if ( global.playerClubsArray.size() > 1 )
        {
            tmpCount = global.CheckStraight(global.playerClubsArray);
            if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitClubs; acesHigh = false; }
            clearConsecutiveCount(global.playerClubsArray);
            if ( countAces(global.playerClubsArray) > 0 )
            {
                global.MakeAcesHigh(global.playerClubsArray);
                tmpCount = global.CheckStraight(global.playerClubsArray);
                if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitClubs; acesHigh = true; }
                global.MakeAcesLow(global.playerClubsArray);
                clearConsecutiveCount(global.playerClubsArray);
            }
        }
        if ( global.playerSpadesArray.size() > 1 )
        {
            tmpCount = global.CheckStraight(global.playerSpadesArray);
            if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitSpades; acesHigh = false; }
            clearConsecutiveCount(global.playerSpadesArray);
            if ( countAces(global.playerSpadesArray) > 0 )
            {
                global.MakeAcesHigh(global.playerSpadesArray);
                tmpCount = global.CheckStraight(global.playerSpadesArray);
                if ( tmpCount > count ) { count = tmpCount; suit = Global.SuitSpades; acesHigh = true; }
                global.MakeAcesLow(global.playerSpadesArray);
                clearConsecutiveCount(global.playerSpadesArray);
            }
        }
        // Now we know the winning suit and if Ace is high or low
        ArrayList<Card> workArray = new ArrayList<>();
        // The winning suit's cards are copied into a work list with cleared counters, and their
        // aces are raised if that gave the best run. The list holds the same Card objects, so
        // face-value changes and isStraight marks reach the cards in the suit list.
        if ( suit == Global.SuitHearts )
        {
            for ( Card card: global.playerHeartsArray )
            {
                card.consecutiveCount = 0;
                workArray.add(card);
            }
            if ( acesHigh ) global.MakeAcesHigh(workArray);
            
        }
        else if ( suit == Global.SuitDiamonds )
        {
            for ( Card card: global.playerDiamondsArray )
            {
                card.consecutiveCount = 0;
                workArray.add(card);
            }
            if ( acesHigh ) global.MakeAcesHigh(workArray);
            
        }
        else if ( suit == Global.SuitClubs )
        {
            for ( Card card: global.playerClubsArray )
            {
                card.consecutiveCount = 0;
                workArray.add(card);
            }
            if ( acesHigh ) global.MakeAcesHigh(workArray);
            
        }
        else if ( suit == Global.SuitSpades )
        {
            for ( Card card: global.playerSpadesArray )
            {
                card.consecutiveCount = 0;
                workArray.add(card);
            }
            if ( acesHigh ) global.MakeAcesHigh(workArray);
        }
        // When no suit has two or more cards, count stays 0 and nothing is marked.
        if ( count >= 1 )
        {
            // Recount the winning suit with the chosen ace value
           global.CheckStraight(workArray);
           // We must sort again to reorder the aces
           int ctr = 0;
           Collections.sort(workArray, Card.straightComparator);
           // After the sort, the first card whose counter equals count is found, and that card
           // plus the next count cards are marked, count + 1 cards in all.
           for ( Card card: workArray )
           {
                if ( card.consecutiveCount == count )
                {
                    for ( int i = ctr; i <= ctr + count; i++ )
                    {
                        Card cardNex = workArray.get(i);
                        cardNex.isStraight = true;
                    }
                    return;
                }
                ctr++;
            }
        }
    }
    // ===========================================
    public boolean dealerQualified()
    {
        // A dealer with four or more flush cards qualifies. With exactly three, it qualifies only
        // if the first card in dealerArray has a face value of 9 or more, and with fewer it never
        // qualifies. markFlush has already sorted this list and changed aces to CardAceHigh.
        int count = 0;
        boolean qualified = false;
        for ( Card card: global.dealerArray )
        {
            if ( card.isFlush ) count++;
        }
        if ( count >= 3 )
        {
            if ( count == 3 )
            {
                Card card = global.dealerArray.get(0);
                if ( card.getFaceValue() >= 9 )
                {
                    qualified = true;
                }
            }
            else qualified = true;
        }
        return qualified;
    }
    // ===========================================
    public int countFlush(ArrayList<Card> cardArray)
    {
        int count = 0;
        for ( Card card: cardArray )
        {
            if ( card.isFlush ) count++;
        }
        return count;
    }
    // ===========================================
    public void markFlush(ArrayList<Card> cardArray, boolean isPlayer)
    {
        // Marks a hand's flush cards. It tallies the suits, changes aces to CardAceHigh, stores
        // each card's suit tally in suitCount, and sorts with suitCountAndValueComparator. The
        // branches below then choose which cards to mark and set flush to the face value plus 100.
        int c = 0, d = 0, h = 0, s = 0;
        for ( Card card: cardArray )
        {
            if ( card.getSuit() == Global.SuitClubs ) c++;
            else 
            if ( card.getSuit() == Global.SuitDiamonds ) d++;
            else 
            if ( card.getSuit() == Global.SuitHearts ) h++;
            else 
            if ( card.getSuit() == Global.SuitSpades ) s++;        
            if ( card.getFaceValue() == Global.CardAce ) card.setFaceValue(Global.CardAceHigh);
        }
        for ( Card card: cardArray )
        {
            if ( card.getSuit() == Global.SuitClubs ) card.suitCount = c;
            else if ( card.getSuit() == Global.SuitDiamonds ) card.suitCount = d;
            else if ( card.getSuit() == Global.SuitHearts ) card.suitCount = h;
            else if ( card.getSuit() == Global.SuitSpades ) card.suitCount = s;
        }
        Collections.sort(cardArray, Card.suitCountAndValueComparator);
        // With four or more of one suit, the suit of the first card after the sort is taken as the
        // flush suit.
        if ( c > 3 || d > 3 || h > 3 || s > 3 )
        {
            Card flushCard = cardArray.get(0);
            for ( Card card: cardArray )
            {
                if ( card.suit == flushCard.suit )
                {
                    card.isFlush = true;
                    card.flush = card.getFaceValue() + 100;
                }
            }
            Collections.sort(cardArray, Card.flushComparator);
        }
        else
        {
            // flush3 counts the suits that hold exactly three cards.
            int flush3 = 0;
            if ( c == 3 ) flush3++;
            if ( d == 3 ) flush3++;
            if ( h == 3 ) flush3++;
            if ( s == 3 ) flush3++;
            // Two three-card suits: the two groups of three at the front of the sorted list are
            // compared card by card, and the first higher face value picks the group. Example:
            // first cards 12 against 12, second cards 10 against 11, so the group starting at
            // index 3 is marked.
            if ( flush3 == 2 )
            {
                Card cardA1 = cardArray.get(0);
                Card cardA2 = cardArray.get(1);
                Card cardA3 = cardArray.get(2);
                Card cardB1 = cardArray.get(3);
                Card cardB2 = cardArray.get(4);
                Card cardB3 = cardArray.get(5);
                int element = 0;
                if ( cardA1.getFaceValue() > cardB1.getFaceValue() ) element =0;
                else if ( cardB1.getFaceValue() > cardA1.getFaceValue() ) element =3;
                else if ( cardA2.getFaceValue() > cardB2.getFaceValue() ) element =0;
                else if ( cardB2.getFaceValue() > cardA2.getFaceValue() ) element =3;
                else if ( cardA3.getFaceValue() > cardB3.getFaceValue() ) element =0;
                else if ( cardB3.getFaceValue() > cardA3.getFaceValue() ) element =3;
                // If all three pairs tie, element stays 0 and the first group is marked.
                for ( int i = element; i < element + 3; i++ )
                {
                    Card card = cardArray.get(i);
                    card.isFlush = true;
                    card.flush = card.getFaceValue() + 100;
                }
                Collections.sort(cardArray, Card.flushComparator);
            }
            else if ( flush3 == 1 )
            {
                // One three-card suit: every card that shares the first sorted card's suit is
                // marked.
                Card flushCard = cardArray.get(0);
                for ( Card card: cardArray )
                {
                    if ( card.suit == flushCard.suit )
                    {
                        card.isFlush = true;
                        card.flush = card.getFaceValue() + 100;
                    }
                }
                Collections.sort(cardArray, Card.flushComparator);
            }
            else
            {
                // No three-card suit: only the player gets a two-card pick. The pairs at positions
                // 0-1, 2-3 and 4-5 are compared by first card, then second card, first pair
                // against second, then the winner against the third. The dealer gets no marks
                // here, which leaves it unqualified.
                Collections.sort(cardArray, Card.suitCountAndValueComparator);
                if ( isPlayer == true )
                {
                    // P L A Y E R
                    // Pick the best pair of suited cards among the first three groups
                    Card cardA1 = cardArray.get(0);
                    Card cardA2 = cardArray.get(1);
                    Card cardB1 = cardArray.get(2);
                    Card cardB2 = cardArray.get(3);
                    Card cardC1 = cardArray.get(4);
                    Card cardC2 = cardArray.get(5);
                    int element = 0;
                    if ( cardA1.getFaceValue() > cardB1.getFaceValue() ) element =0;
                    else if ( cardB1.getFaceValue() > cardA1.getFaceValue() ) element =2;
                    else if ( cardA2.getFaceValue() > cardB2.getFaceValue() ) element =0;
                    else if ( cardB2.getFaceValue() > cardA2.getFaceValue() ) element =2;
                    if ( element == 0 ) // A1 - C1
                    {
                        if ( cardA1.getFaceValue() > cardC1.getFaceValue() ) element = 0;
                        else if ( cardC1.getFaceValue() > cardA1.getFaceValue() ) element = 4;
                        else if ( cardA2.getFaceValue() > cardC2.getFaceValue() ) element = 0;
                        else if ( cardC2.getFaceValue() > cardA2.getFaceValue() ) element = 4;
                    }
                    else // B1 - C1
                    {
                        if ( cardB1.getFaceValue() > cardC1.getFaceValue() ) element = 2;
                        else if ( cardC1.getFaceValue() > cardB1.getFaceValue() ) element = 4;
                        else if ( cardB2.getFaceValue() > cardC2.getFaceValue() ) element = 2;
                        else if ( cardC2.getFaceValue() > cardB2.getFaceValue() ) element = 4;
                    }
                    for ( Card card: cardArray )
                    {
                        System.out.println("aaSuitCount = " + card.suitCount + "  Suit = " + card.suit + "  Value = " + card.getFaceValue());
                    }
                    for ( int i = element; i < element + 2; i++ )
                    {
                        Card card = cardArray.get(i);
                        card.isFlush = true;
                        card.flush = card.getFaceValue() + 100;
                        System.out.println("bbSuitCount = " + card.suitCount + "  Suit = " + card.suit + "  Value = " + card.getFaceValue());
                    }
                    Collections.sort(cardArray, Card.flushComparator);
                }
            }
        }
    }
    // ===========================================
    public void dealStraightResult(int count)
    {
        // Maps the run length to odds: 3 pays 7:1, 4 pays 60:1, 5 pays 100:1, 6 pays 1000:1 and 7
        // pays 8000:1.
        if ( count == 3 )
        {
            resWinStraight = "WIN 7:1";
            winStraight = betStraight * 7;
        }
        else if ( count == 4 )
        {
            resWinStraight = "WIN 60:1";
            winStraight = betStraight * 60;
        }
        else if ( count == 5 )
        {
            resWinStraight = "WIN 100:1";
            winStraight = betStraight * 100;
        }
        else if ( count == 6 )
        {
            resWinStraight = "WIN 1000:1";
            winStraight = betStraight * 1000;
        }
        else if ( count == 7 )
        {
            resWinStraight = "WIN 8000:1";
            winStraight = betStraight * 8000;
        }
        else
        {
            if ( betStraight > 0 ) resWinStraight = "No Win";
            else resWinStraight = "No Bet";
        }
        // Callers pass counts of 3 or more. A win also returns the stake, taken when it was
        // placed. Example: betStraight 5 on a 4-card run at 60:1 with multiplier 1 wins 300 and
        // credits 305.
        winStraight *= multiplier;
        if ( winStraight > 0 ) global.playerChips += betStraight;
        global.playerChips += winStraight;
        parent.savePlayerChips(global.playerChips);
        updateTextChips();
        // Charges the booster once per hand. Both callers reach this method only with a winning
        // count.
        if ( multiplier > 1 && boosterUsedAndSaved == false )
        {
            global.playerBoosters -= 1;
            parent.savePlayerBoosters(global.playerBoosters);
            boosterUsedAndSaved = true;
        }
    }
    // ===========================================
    public void dealFlushResult(int count)
    {
        // winFlush is cleared first, so a missing bet credits nothing. Odds: 4 cards pay 1:1, 5
        // pay 10:1, 6 pay 100:1 and 7 pay 300:1.
        winFlush = 0;
        if ( betFlush <= 0 )
            resWinFlush = "No Bet";
        else
        {
            if ( count == 4 )
            {
                resWinFlush = "WIN 1:1";
                winFlush = betFlush;
            }
            else if ( count == 5 )
            {
                resWinFlush = "WIN 10:1";
                winFlush = betFlush * 10;
            }
            else if ( count == 6 )
            {
                resWinFlush = "WIN 100:1";
                winFlush = betFlush * 100;
            }
            else if ( count == 7 )
            {
                resWinFlush = "WIN 300:1";
                winFlush = betFlush * 300;
            }
            else
            {
                if ( betFlush > 0 ) resWinFlush = "No Win";
                else resWinFlush = "No Bet";
            }
            // Wins betFlush times the odds times the booster, and a win also returns the stake,
            // taken when it was placed. Example: betFlush 10 with 5 flush cards and multiplier 2
            // wins 10 × 10 × 2 = 200 and credits 210.
            winFlush *= multiplier;
            if ( winFlush > 0 ) global.playerChips += betFlush;
            global.playerChips += winFlush;

            parent.savePlayerChips(global.playerChips);
            if ( multiplier > 1 && boosterUsedAndSaved == false )
            {
                global.playerBoosters -= 1;
                parent.savePlayerBoosters(global.playerBoosters);
                boosterUsedAndSaved = true;
            }
        }
    }
    // ===========================================
    public void dealShowStraight()
    {
        // Fades the straight area in and counts the marked straight cards, the same count as
        // ctrStraight. Three or more cards are paid through dealStraightResult after 300 ms, and
        // 1600 ms later nextPressed moves on to the next step.
        animateBetStraightIn();
        int count = 0;
        for ( Card card: global.playerArray )
        {
            if ( card.isStraight ) count++;
        }
        final int finalCount = count;
        if ( count > 2 )
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playSound(sndWin);
                        dealStraightResult(finalCount);
                        txtBetStraight.setText(resWinStraight);
                        String str = finalCount + " card Straight Flush!";
                        txtInstructions.setText(str);
                        // The figure shown is winStraight after the multiplier, without the
                        // returned stake.
                        txtInstructionsMore.setText("WINNER " + parent.formatNumber(winStraight) + " CHIPS");
                        if ( winStraight == 1 )
                        {
                            txtInstructionsMore.setText("WINNER 1 CHIP");
                        }
                        animateOneShotWin(layBetStraight);
                        animatePulse(layBetStraight);
                        animatePulse(txtInstructions);
                        animatePulse(txtInstructionsMore);
                        if ( multiplier > 1 ) 
                        {
                            animateOneShotWin(imgBoosterActive);
                            animatePulse(imgBoosterActive);
                        }
                        for ( Card card : global.playerArray )
                        {
                            if ( card.isStraight == true )
                            {
                                AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                                AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                                step.start();
                                animatePulse(card);
                            }
                            else
                            {
                                AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                                AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                                step.start();
                            }
                        }
                        // Two nested delays of 100 and 1500 ms hold the result on screen before
                        // advancing.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                nextPressed();
                                            }
                                        }, 1500);
                                }
                            }, 100);
                    }
                }, 300);
        }
        else
        {
            dealNoStraight();
        }
    }
    // ===========================================
    public void dealNoStraight()
    {
        // Losing straight step: after 300 ms the loss text appears, at 450 ms the cards and the
        // area shake with the error sound, and at 1200 ms nextPressed moves on.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    txtBetStraight.setText("No Win");
                    txtInstructions.setText("No Straight Flush");
                    AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructions).scale(1.0f)
                                                .setDuration(durInstructionsIn);
                    intro.start();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                playSound(sndError);
                                for ( Card card: global.playerArray )
                                {
                                    AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                                    AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                                    step.start();
                                    animateShake(card);
                                }
                                animateShake(layBetStraight);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            nextPressed();
                                        }
                                    }, 750);
                            }
                        }, 150);
                }
            }, 300);
    }
    // ===========================================
    public void dealShowFlushBonus()
    {
        // Same flow as dealShowStraight for the flush bonus, keyed on a ctrFlush of four or more.
        animateBetFlushIn();
        if ( ctrFlush > 3 )
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playSound(sndWin);
                        dealFlushResult(ctrFlush);
                        txtBetFlush.setText(resWinFlush);
                        String str = ctrFlush + " card Flush!";
                        txtInstructions.setText(str);
                        txtInstructionsMore.setText("WINNER " + parent.formatNumber(winFlush) + " CHIPS");
                        if ( winFlush == 1 )
                        {
                            txtInstructionsMore.setText("WINNER 1 CHIP");
                        }
                        animateOneShotWin(layBetFlush);
                        animatePulse(layBetFlush);
                        animatePulse(txtInstructions);
                        animatePulse(txtInstructionsMore);
                        if ( multiplier > 1 ) 
                        {
                            animateOneShotWin(imgBoosterActive);
                            animatePulse(imgBoosterActive);
                        }
                        for ( Card card : global.playerArray )
                        {
                            if ( card.isFlush == true )
                            {
                                AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                                AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                                step.start();
                                animatePulse(card);
                            }
                            else
                            {
                                AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                                AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                                step.start();
                            }
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                nextPressed();
                                            }
                                        }, 1500);
                                }
                            }, 100);
                    }
                }, 300);
        }
        else
        {
            dealNoFlush();
        }
    }
    // ===========================================
    public void dealNoFlush()
    {
        // Losing flush step, timed the same way as dealNoStraight: text at 300 ms, shake and error
        // sound at 450 ms, and nextPressed at 1200 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    txtBetFlush.setText("No Win");
                    txtInstructions.setText("No Flush Bonus");
                    AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructions).scale(1.0f)
                                                .setDuration(durInstructionsIn);
                    intro.start();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                playSound(sndError);

                                for ( Card card: global.playerArray )
                                {
                                    animateShake(card);
                                }
                                animateShake(layBetFlush);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            nextPressed();
                                        }
                                    }, 750);
                            }
                        }, 150);
                }
            }, 300);
    }
    // ===========================================
    public void dealSkipToAnte()
    {
        // Used when no bonus bet was placed. It fades the ante area in, dims the non-flush cards
        // at 500 ms, and at 750 ms prompts for raise or fold with the raise buttons set from
        // ctrFlush.
        animateBetAnteIn();
        int delay = 500;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    for ( Card card : global.playerArray )
                    {
                        if ( card.isFlush == true )
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                            step.start();
                        }
                        else
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                            step.start();
                        }
                    }
                }
            }, delay);
        delay += 250;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    txtInstructions.setText("Will you Raise or Fold");
                    txtInstructionsMore.setText("Play against the dealer");
                    AdditiveAnimator intro2 = AdditiveAnimator.animate(txtInstructionsMore).scale(1.0f)
                                                .setDuration(durInstructionsIn);
                    intro2.start();
                    AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructions).scale(1.0f)
                                                .setDuration(durInstructionsIn);
                    intro.start();
                    updateRaiseButtons(ctrFlush);
                    showView(layRaiseButtons);
                }
            }, delay);
    }
    // ===========================================
    public void dealShowAnte()
    {
        animateBetAnteIn();
        // Same result as dealSkipToAnte but posted with zero delay, so it runs on the next pass of
        // the main looper, and the second line also gets a wiggle.
        int delay = 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    for ( Card card : global.playerArray )
                    {
                        if ( card.isFlush == true )
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(1f).alpha(1);
                            step.start();
                        }
                        else
                        {
                            AdditiveAnimator anim = new AdditiveAnimator().withLayer();
                            AdditiveAnimator step = anim.target(card).setDuration(100).scale(0.8f).alpha(0.3f);
                            step.start();
                        }
                    }
                    txtInstructionsMore.setText("Play against the dealer");
                    AdditiveAnimator intro2 = AdditiveAnimator.animate(txtInstructionsMore).scale(1.0f).setDuration(durInstructionsIn)
                                            .thenWithDelay(150)
                                            .rotation(-5.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(4.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-3.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(2.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-1.0f)
                                            .setDuration(100)
                                            .then()
                                            .rotation(0.0f)
                                            .setDuration(100);
                    intro2.start();
                    txtInstructions.setText("Will you Raise or Fold");
                    AdditiveAnimator intro = AdditiveAnimator.animate(txtInstructions).scale(1.0f)
                                            .setDuration(durInstructionsIn);
                    intro.start();
                    updateRaiseButtons(ctrFlush);
                    showView(layRaiseButtons);
                }
            }, delay);
    }
    // ===========================================
    public void loadPlayer()
    {
        // Centres seven cards. Example: 140 px cards on a 1080 px screen make a 992 px row, so
        // beginX is 540 - 496 = 44, and the cards sit at 44, 186, 328 and so on.
        int totalWidth = imgCardPosPlayer.getWidth() * 7 + (padCard*6); // 7 cards with 6 gaps of padding
        int beginX = (deviceWidth / 2) - (totalWidth / 2);
        for ( final Card card: global.playerArray )
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.width = imgCardPosPlayer.getWidth();
            params.height = imgCardPosPlayer.getHeight();
            card.setLayoutParams(params);
            card.setX(beginX);
            // Cards take the placeholder's top edge, and the starting position is also stored on
            // the card.
            card.setY(imgCardPosPlayer.getTop());
            card.setOriginalX(beginX);
            card.setOriginalY(imgCardPosPlayer.getTop());
            // Cards start face down at zero scale; dealPressed scales them in and swaps in the
            // front during the flip.
            card.setImageResource(card.getIdBack());
            card.setScaleX(0);
            card.setScaleY(0);
            card.setOnTouchListener(touchListener);
            layMain.addView(card);
            beginX += imgCardPosPlayer.getWidth() + padCard;
        }
    }
    // ===========================================
    public void loadDealer()
    {
        // The dealer row is centred the same way. Each front is added at scaleX 0 and covered by a
        // back image added after it, so the back draws on top.
        int totalWidth = imgCardPosDealer.getWidth() * 7 + (padCard*6); // 7 cards with 6 gaps of padding
        int beginX = (deviceWidth / 2) - (totalWidth / 2);
        backArrayDealer.clear();
        for ( final Card card: global.dealerArray )
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.width = imgCardPosDealer.getWidth();
            params.height = imgCardPosDealer.getHeight();
            card.setLayoutParams(params);
            card.setX(beginX);
            card.setY(imgCardPosDealer.getTop());
            card.setImageResource(card.getIdFront());
            card.setScaleX(0);
            layMain.addView(card);
            // Setup the back side first then we can call it when we need to use it.
            final ImageView cardBack = new ImageView(getActivity());
            // The back reuses the front's LayoutParams object, so both get the same size.
            cardBack.setLayoutParams(params);
            cardBack.setX(beginX);
            cardBack.setY(imgCardPosDealer.getTop());
            cardBack.setImageResource(card.getIdBack());
            // Backs start almost invisible at scale 0.001; dealPressed scales them to 1 and
            // raisePressed shrinks them away.
            cardBack.setScaleX(0.001f);
            cardBack.setScaleY(0.001f);
            layMain.addView(cardBack);
            backArrayDealer.add(cardBack);
            beginX += imgCardPosDealer.getWidth() + padCard;
        }
    }
    // ===========================================
    public void lastBetPressed()
    {
        // Replays the previous bets. All three are charged at once, and the chip images are
        // rebuilt from the stored amounts. setupFirstHand and setupNewHand offer this button only
        // when the total fits the balance.
        animateButton(btnLastBet);
        disableButton(btnLastBet);
        betAnte = global.lastBetAnte;
        betFlush = global.lastBetFlush;
        betStraight = global.lastBetStraight;
        global.playerChips -= betAnte;
        global.playerChips -= betFlush;
        global.playerChips -= betStraight;
        chipsShowHide();
        updateTextBet();
        updateTextChips();
        playSound(sndChips);
        doLastBetAnte();
        doLastBetFlush();
        doLastBetStraight();
        enableButton(btnDeal);
        enableButton(btnClearBet);
    }
    // ===========================================
    public void doLastBetAnte()
    {
        int amount = 0;
        long bettmp = global.lastBetAnte;
        // Greedy split into the largest chips, drawing at most eleven images. Example: 137 draws
        // 100, 25, 10, 1 and 1. Any larger remainder stays undrawn, but betAnte was already set to
        // the full amount, so only the picture is short.
        for ( int i = 0; i <= 10 && bettmp > 0; i++ )
        {
            if ( bettmp>= 1000000 ) amount = 1000000;
            else
            if ( bettmp >= 100000 ) amount = 100000;
            else
            if ( bettmp >= 50000 ) amount = 50000;
            else
            if ( bettmp >= 10000 ) amount = 10000;
            else
            if ( bettmp >= 5000 ) amount = 5000;
            else
            if ( bettmp >= 1000 ) amount = 1000;
            else
            if ( bettmp >= 500 ) amount = 500;
            else
            if ( bettmp >= 100 ) amount = 100;
            else
            if ( bettmp >= 25 ) amount = 25;
            else
            if ( bettmp >= 10 ) amount = 10;
            else
            if ( bettmp >= 5 ) amount = 5;
            else
            if ( bettmp >= 1 ) amount = 1;
            String str = "chip_" + amount;
            int id = getResources().getIdentifier(str, "drawable", getActivity().getPackageName());

            Random rnd = new Random();
            int dx = rnd.nextInt(layBetAnte.getWidth() / 3);
            int dy = rnd.nextInt(layBetAnte.getHeight() / 3);

            final ImageView image = new ImageView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            // chipSize is used because there is no tray chip to copy a size from.
            params.width = chipSize;
            params.height = chipSize;
            image.setLayoutParams(params);
            image.setX(dx);
            image.setY(dy);
            image.setImageResource(id);
            if ( global.screenWidth < Global.sw320 )
            {
                image.setScaleX(0.4f);
                image.setScaleY(0.4f);
            }
            else if ( global.screenWidth == Global.sw400 )
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            else if ( global.screenWidth == Global.sw800 )
            {
                image.setScaleX(0.6f);
                image.setScaleY(0.6f);
            }
            else
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            image.setZ(100);
            // Tags carry the chip value, so addChipsToRaise can rebuild these chips in the raise
            // area.
            image.setTag(amount);
            betAnteChipsArray.add(image);
            layBetAnte.addView(image);
            bettmp = bettmp - amount;
        }
    }
    // ===========================================
    public void doLastBetFlush()
    {
        // Same greedy split as doLastBetAnte, drawn into the flush area.
        int amount = 0;
        long bettmp = global.lastBetFlush;
        for ( int i = 0; i <= 10 && bettmp > 0; i++ )
        {
            if ( bettmp>= 1000000 ) amount = 1000000;
            else
            if ( bettmp >= 100000 ) amount = 100000;
            else
            if ( bettmp >= 50000 ) amount = 50000;
            else
            if ( bettmp >= 10000 ) amount = 10000;
            else
            if ( bettmp >= 5000 ) amount = 5000;
            else
            if ( bettmp >= 1000 ) amount = 1000;
            else
            if ( bettmp >= 500 ) amount = 500;
            else
            if ( bettmp >= 100 ) amount = 100;
            else
            if ( bettmp >= 25 ) amount = 25;
            else
            if ( bettmp >= 10 ) amount = 10;
            else
            if ( bettmp >= 5 ) amount = 5;
            else
            if ( bettmp >= 1 ) amount = 1;
            String str = "chip_" + amount;
            int id = getResources().getIdentifier(str, "drawable", getActivity().getPackageName());

            Random rnd = new Random();
            int dx = rnd.nextInt(layBetFlush.getWidth() / 3);
            int dy = rnd.nextInt(layBetFlush.getHeight() / 3);

            final ImageView image = new ImageView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.width = chipSize;
            params.height = chipSize;
            image.setLayoutParams(params);
            image.setX(dx);
            image.setY(dy);
            image.setImageResource(id);
            if ( global.screenWidth < Global.sw320 )
            {
                image.setScaleX(0.4f);
                image.setScaleY(0.4f);
            }
            else if ( global.screenWidth == Global.sw400 )
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            else if ( global.screenWidth == Global.sw800 )
            {
                image.setScaleX(0.6f);
                image.setScaleY(0.6f);
            }
            else
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            image.setZ(100);
            image.setTag(amount);
            betFlushChipsArray.add(image);
            layBetFlush.addView(image);
            bettmp = bettmp - amount;
        }
    }
    // ===========================================
    public void doLastBetStraight()
    {
        // Same greedy split as doLastBetAnte, drawn into the straight area.
        int amount = 0;
        long bettmp = global.lastBetStraight ;
        for ( int i = 0; i <= 10 && bettmp > 0; i++ )
        {
            if ( bettmp>= 1000000 ) amount = 1000000;
            else
            if ( bettmp >= 100000 ) amount = 100000;
            else
            if ( bettmp >= 50000 ) amount = 50000;
            else
            if ( bettmp >= 10000 ) amount = 10000;
            else
            if ( bettmp >= 5000 ) amount = 5000;
            else
            if ( bettmp >= 1000 ) amount = 1000;
            else
            if ( bettmp >= 500 ) amount = 500;
            else
            if ( bettmp >= 100 ) amount = 100;
            else
            if ( bettmp >= 25 ) amount = 25;
            else
            if ( bettmp >= 10 ) amount = 10;
            else
            if ( bettmp >= 5 ) amount = 5;
            else
            if ( bettmp >= 1 ) amount = 1;
            String str = "chip_" + amount;
            int id = getResources().getIdentifier(str, "drawable", getActivity().getPackageName());

            Random rnd = new Random();
            int dx = rnd.nextInt(layBetStraight.getWidth() / 3);
            int dy = rnd.nextInt(layBetStraight.getHeight() / 3);

            final ImageView image = new ImageView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.width = chipSize;
            params.height = chipSize;
            image.setLayoutParams(params);
            image.setX(dx);
            image.setY(dy);
            image.setImageResource(id);
            if ( global.screenWidth < Global.sw320 )
            {
                image.setScaleX(0.4f);
                image.setScaleY(0.4f);
            }
            else if ( global.screenWidth == Global.sw400 )
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            else if ( global.screenWidth == Global.sw800 )
            {
                image.setScaleX(0.6f);
                image.setScaleY(0.6f);
            }
            else
            {
                image.setScaleX(0.5f);
                image.setScaleY(0.5f);
            }
            image.setZ(100);
            image.setTag(amount);
            betStraightChipsArray.add(image);
            layBetStraight.addView(image);
            bettmp = bettmp - amount;
        }
    }
    // ===========================================
    public void clearBetPressed()
    {
        // Returns all three bets to the balance and removes their images. Last Bet is offered
        // again if any previous bet exists and the previous total fits the refunded balance.
        // Example: 50 chips plus a refunded 20 gives 70, so a previous total of 60 enables it.
        animateButton(btnClearBet);
        global.playerChips += betAnte;
        global.playerChips += betFlush;
        global.playerChips += betStraight;
        betAnte = 0;
        betFlush = 0;
        betStraight = 0;
        betRaise = 0;
        disableButton(btnClearBet);
        disableButton(btnDeal);
        updateTextBet();
        updateTextChips();
        chipsShowHide();
        for ( ImageView img: betAnteChipsArray )
        {
            ((ViewManager)img.getParent()).removeView(img);
            img.setImageDrawable(null);
        }
        betAnteChipsArray.clear();
        for ( ImageView img: betFlushChipsArray )
        {
            ((ViewManager)img.getParent()).removeView(img);
            img.setImageDrawable(null);
        }
        betFlushChipsArray.clear();
        for ( ImageView img: betStraightChipsArray )
        {
            ((ViewManager)img.getParent()).removeView(img);
            img.setImageDrawable(null);
        }
        betStraightChipsArray.clear();

        if ( global.lastBetAnte > 0 || global.lastBetFlush > 0 || global.lastBetStraight > 0 )
        {
            if ( global.lastBetAnte + global.lastBetFlush + global.lastBetStraight > global.playerChips )
                disableButton(btnLastBet);
            else
                enableButton(btnLastBet);
        }
    }
    // ===========================================
    public static void animateButton(View btn)
    {
        // Brings the button forward and pops it to 1.1 for 1 ms, then returns it to normal size
        // with no duration.
        btn.bringToFront();
        AdditiveAnimator.animate(btn).withLayer().setDuration(1).scaleX(1.1f).scaleY(1.1f).then().scaleX(1).scaleY(1).setDuration(0).start();
    }
    // ===========================================
    private BroadcastReceiver mMessageReceiverPurchase = new BroadcastReceiver() 
    {
        // Note: this is received on the main UI thread
        @Override
        public void onReceive(Context context, Intent intent)
        { 
            // Refreshes the balance and booster count after a purchase.
            updateTextChips();
            updateTextBoosters();
        }
    };
    // ===========================================
    public void setupButtonListeners()
    {
        // Each listener is attached only if its view exists. btnDeal, btnClearBet, btnNext and
        // btnDoneHand were set during inflation; btnLastBet and the raise buttons are looked up
        // through thisView.
        if ( btnDeal != null )
        {
            btnDeal.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        dealPressed();
                    }
                });
        }

        btnLastBet = (Button)thisView.findViewById(R.id.buttonLastBet);
        if ( btnLastBet != null )
        {
            btnLastBet.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        lastBetPressed();
                    }
                });
        }
        if ( btnClearBet != null )
        {
            btnClearBet.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        clearBetPressed();
                    }
                });
        }
        if ( btnBooster != null )
        {
            btnBooster.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        boosterPressed();
                    }
                });
        }
        if ( btnNext != null )
        {
            btnNext.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        nextPressed();
                    }
                });
        }
        // The three raise buttons map to multiples 3, 2 and 1 of the ante.
        btnRaise3 = (Button)thisView.findViewById(R.id.buttonRaise3);
        if ( btnRaise3 != null )
        {
            btnRaise3.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        raisePressed(3, v);
                    }
                });
        }
        btnRaise2 = (Button)thisView.findViewById(R.id.buttonRaise2);
        if ( btnRaise2 != null )
        {
            btnRaise2.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        raisePressed(2, v);
                    }
                });
        }
        btnRaise1 = (Button)thisView.findViewById(R.id.buttonRaise1);
        if ( btnRaise1 != null )
        {
            btnRaise1.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        raisePressed(1, v);
                    }
                });
        }
        if ( btnDoneHand != null )
        {
            btnDoneHand.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        doneHandPressed();
                    }
                });
        }
        Button btnFold = (Button)thisView.findViewById(R.id.buttonFold);
        if ( btnFold != null )
        {
            System.out.println("btnFold is not null");
            btnFold.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick ( View v )
                    {
                        foldPressed();
                    }
                });
        }
        Button btnBetAnte = (Button)thisView.findViewById(R.id.buttonBetAnte);
        if ( btnBetAnte != null )
        {
            System.out.println("btnBetAnte is not null");
            // Bet areas react on finger down and return false, so each button still gets the rest
            // of the gesture for its normal press handling.
            btnBetAnte.setOnTouchListener (new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch ( View v, MotionEvent event )
                    {
                        if ( event.getAction() == MotionEvent.ACTION_DOWN )
                        {
                            betAntePressed();
                        }
                        return false;
                    }
                });
        }
        else
        {
            System.out.println("btnBetAnte is null");
        }
        Button btnBetRaise = (Button)thisView.findViewById(R.id.buttonBetRaise);
        if ( btnBetRaise != null )
        {
            System.out.println("btnBetRaise is not null");
            btnBetRaise.setOnTouchListener (new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch ( View v, MotionEvent event )
                    {
                        if ( event.getAction() == MotionEvent.ACTION_DOWN )
                        {
                            betRaisePressed();
                        }
                        return false;
                    }
                });
        }
        else
        {
            System.out.println("btnBetRaise is null");
        }
        Button btnBetFlush = (Button)thisView.findViewById(R.id.buttonBetFlush);
        if ( btnBetFlush != null )
        {
                btnBetFlush.setOnTouchListener (new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch ( View v, MotionEvent event )
                    {
                        if ( event.getAction() == MotionEvent.ACTION_DOWN )
                        {
                            betFlushPressed();
                        }
                        return false;
                    }
                });
        }
        Button btnBetStraight = (Button)thisView.findViewById(R.id.buttonBetStraight);
        if ( btnBetStraight != null )
        {
                btnBetStraight.setOnTouchListener (new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch ( View v, MotionEvent event )
                    {
                        if ( event.getAction() == MotionEvent.ACTION_DOWN )
                        {
                            betStraightPressed();
                        }
                        return false;
                    }
                });

        }
    }
    // ===========================================
    public void updateRaiseButtons(int count)
    {
        // Raise options grow with the player's flush cards: 1× needs two, 2× needs five and 3×
        // needs six. Example: four flush cards enable only 1×.
        if ( count >= 2 ) enableButton(btnRaise1); else disableButton(btnRaise1);
        if ( count >= 5 ) enableButton(btnRaise2); else disableButton(btnRaise2);
        if ( count >= 6 ) enableButton(btnRaise3); else disableButton(btnRaise3);
    }
    // ===========================================
    public void updateTextBet()
    {
        // A zero bet shows "No Bet" instead of a number.
        if ( betAnte == 0 )
            txtBetAnte.setText("No Bet");
        else
            txtBetAnte.setText(parent.formatNumber(betAnte));
        if ( betFlush == 0 )
            txtBetFlush.setText("No Bet");
        else
            txtBetFlush.setText(parent.formatNumber(betFlush));
        if ( betStraight == 0 )
            txtBetStraight.setText("No Bet");
        else
            txtBetStraight.setText(parent.formatNumber(betStraight));
        if ( betRaise == 0 )
            txtBetRaise.setText("No Bet");
        else
            txtBetRaise.setText(parent.formatNumber(betRaise));
    }
    // ===========================================
    public void updateTextChips()
    {
        txtChips.setText(parent.formatNumber(global.playerChips));
    }
    // ===========================================
    public void updateTextBoosters()
    {
        btnBooster.setText("" + global.playerBoosters);
    }
    // ===========================================
    public void enableButton(Button btn) 
    {
        // Enabled buttons are fully opaque; disableButton sets 0.2 alpha.
        btn.setEnabled(true);
        btn.setAlpha(1f);
    }
    // ===========================================
    public void hideView(final View view)
    {
        // Disabling the bar affects the bar itself, not its child buttons, so repeated actions are
        // blocked by the did* flags and by disableButton. The bar becomes invisible once its 250
        // ms fade ends.
        view.setEnabled(false);
        AdditiveAnimator.animate(view).withLayer().alpha(0f).setDuration(durShowHideView).start();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setVisibility(View.INVISIBLE);
                }
            }, durShowHideView);
    }
    // ===========================================
    public void showView(final View view)
    {
        // The view is visible at once but enabled only after the fade-in, 250 ms later.
        view.setVisibility(View.VISIBLE);
        AdditiveAnimator.animate(view).withLayer().alpha(1f).setDuration(durShowHideView).start();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setEnabled(true);
                }
            }, durShowHideView);
    }
    // ===========================================
    public void disableButton(Button btn) 
    {
        btn.setEnabled(false);
        btn.setAlpha(0.2f);
    }
    // ===========================================
    private class layoutListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch ( View view, MotionEvent event )
        {
            // Only Card views whose dragable flag is set respond. The return value tells the
            // framework whether the touch was consumed, so touches on layMain's background pass
            // through.
            boolean dragable = false;
            if ( view instanceof Card )
            {
                Card card = (Card)view;
                dragable = card.getDragable();
                if ( dragable == true )
                {
                    view.bringToFront();
                    switch ( event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            // Toggle hold and slide the card up or down
                            playSound(sndSlide);
                            // Each lift toggles hold and slides the card by a quarter of its
                            // height, up when held and back down when released. Example: a 200 px
                            // card moves up 50 px, then down 50 px.
                            card.hold = !card.hold;
                            float y = view.getTranslationY() + (view.getHeight() / 4);
                            if ( card.hold == true ) y = view.getTranslationY() - (view.getHeight() / 4);                                
                            AdditiveAnimator.animate(view).withLayer().translationY(y).setDuration(100).start();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            return dragable;
        }
    }
}
