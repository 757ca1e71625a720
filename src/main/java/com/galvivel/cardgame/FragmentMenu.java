/*
 * Runs the game's menu screen. It shows the player's chip and booster counts, counts down to a
 * free reward, and fills a rules panel that is sized to fit the space left on screen. onCreateView
 * wires the views, loads the saved timer, starts the countdown, registers a receiver that
 * refreshes the counts after a purchase, and builds the static sound pool that playSound reads.
 * onViewCreated sizes the header and the help panel on the first layout pass, then applies stroke
 * styling. Once the countdown reaches zero, a tap credits the reward and plays a timed sequence of
 * sounds and animations before the countdown restarts. onDestroy cancels the countdown and
 * unregisters the receiver.
 */
package com.galvivel.cardgame;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.plattysoft.leonids.ParticleSystem;

import java.util.Locale;

public class FragmentMenu extends Fragment {

    /**
     * These are indexes into soundIds, not SoundPool sample ids. They run from 0 to 5, which
     * matches the size of the soundIds array, and are passed to playSound.
     */
    private static final int sndFlip = 0;
    private static final int sndWin = 1;
    private static final int sndChips = 2;
    private static final int sndError = 3;
    private static final int sndBooster = 4;
    private static final int sndClick = 5;
    /**
     * These three are static, so every instance shares them. Each onCreateView replaces them, and
     * the static playSound relies on them having been set by then.
     */
    static SoundPool soundPool;
    static AudioManager audioManager;
    static int[] soundIds;
    MainActivity parent;
    Global global;
    View thisView;
    View layHelp;
    ImageView imgFooter;
    ImageView imgPaytable;
    TextView txtMenuChips;
    TextView txtMenuBoosters;
    TextView txtTimer;

    boolean isFlipped;
    /**
     * onTick only writes the countdown text while this is true, so reward messages are not
     * overwritten during the collect sequence.
     */
    boolean showTimer;
    /**
     * A new timer is made on each startTheTimer call. timerPressed and onDestroy cancel whichever
     * timer is current.
     */
    private CountDownTimer myCountdownTimer;

    private SharedPreferences preferenceSettings;
    private SharedPreferences.Editor preferenceEditor;

    /**
     * Zero is the value of Context.MODE_PRIVATE.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * The order matters here: the saved timer is loaded before startTheTimer, which sizes its
     * countdown from global.playerTimer. The purchase receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        thisView = inflater.inflate(R.layout.fragment_menu, container, false);
        // Resource id 0 removes whatever background the inflated layout set on the root view.
        thisView.setBackgroundResource(0);
        // The application context is cast to Global, which holds the shared player state (chips,
        // boosters, timer, screen size) read throughout this class.
        global = ((Global) getActivity().getApplicationContext());
        parent = (MainActivity) getActivity();

        // Get preferences
        preferenceSettings = parent.getPreferences(PREFERENCE_MODE_PRIVATE);
        // The editor is created once and kept for the life of this fragment.
        preferenceEditor = preferenceSettings.edit();

        // Update chip value
        txtMenuChips = (TextView) thisView.findViewById(R.id.textMenuChips);
        // txtMenuChips must be assigned before this call, since the update writes straight into
        // it.
        updateTextMenuChips();

        // Update booster value
        txtMenuBoosters = (TextView) thisView.findViewById(R.id.textMenuBoosters);
        updateTextMenuBoosters();

        // Footer
        imgFooter = (ImageView) thisView.findViewById(R.id.imageFooter);

        // Layout Help
        layHelp = thisView.findViewById(R.id.layoutHelpDialog);

        // Free timer
        txtTimer = (TextView) thisView.findViewById(R.id.textTimer);
        // The listener is attached at all times, but timerPressed does nothing until
        // global.playerTimer has reached 0 or below.
        txtTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerPressed(v);
            }
        });
        // The flag starts true so the first ticks of the countdown are displayed.
        showTimer = true;

        // Load the 2hr timer value
        parent.loadTimerTimestamp();

        // Start the timer
        startTheTimer();

        // Registers receiver for purchase of chips
        LocalBroadcastManager.getInstance(parent).registerReceiver(mMessageReceiverPurchase, new IntentFilter("purchase-event-complete"));

        // Create SoundPool, releasing the one an earlier menu view made
        int maxStreams = 10;
        // Because the pool is static, the sound ids loaded below replace those of the released
        // pool.
        if (soundPool != null) soundPool.release();
        // At most 10 sounds can play at once from this pool.
        soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();

        // Create sound map
        soundIds = new int[6];

        // Load up the sound map
        soundIds[sndFlip] = soundPool.load(getActivity(), R.raw.flip, 1);
        // SoundPool.load is asynchronous. Each returned sample id is stored at the slot named by
        // its index constant.
        soundIds[sndWin] = soundPool.load(getActivity(), R.raw.win, 1);
        soundIds[sndChips] = soundPool.load(getActivity(), R.raw.chips, 1);
        soundIds[sndError] = soundPool.load(getActivity(), R.raw.error, 1);
        soundIds[sndBooster] = soundPool.load(getActivity(), R.raw.booster_pressed, 1);
        soundIds[sndClick] = soundPool.load(getActivity(), R.raw.button_click, 1);

        // Reference to the audio manager
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The returned view has not been laid out yet, so its sizes are only read later, in the
        // global layout listener.
        return thisView;
    }

    /**
     * This sets up the layout listener and fills the help text. Sizing has to wait for layout,
     * while the text can be set at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fit help layout into on-screen space
        thisView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // This runs after layout, so getHeight, getWidth and getY return real values. The
            // listener removes itself at the end, so the sizing below happens only once.
            @Override
            public void onGlobalLayout() {

                // Set the menu header height
                RelativeLayout layMenuHeader = (RelativeLayout) thisView.findViewById(R.id.layoutMenuHeader);
                RelativeLayout.LayoutParams layMenuHeaderParams = (RelativeLayout.LayoutParams) layMenuHeader.getLayoutParams();
                // This converts 10 dp to pixels. For example, at a density of 2.0 it gives 20 px.
                int dpPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
                // global.adHeight is treated as a dp value and converted to pixels the same way.
                int adHeightPix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, global.adHeight, getResources().getDisplayMetrics());
                // The header is sized as the chips text height plus the ad height plus the
                // padding. For example, 60 px + 100 px (an adHeight of 50 dp at density 2) + 20 px
                // gives 180 px.
                layMenuHeaderParams.height = txtMenuChips.getHeight() + adHeightPix + dpPadding;
                layMenuHeader.setLayoutParams(layMenuHeaderParams);

                // Get the top and bottom
                RelativeLayout layMain = (RelativeLayout) thisView.findViewById(R.id.layoutMenu);
                RelativeLayout layDealerDescription = (RelativeLayout) thisView.findViewById(R.id.layoutDealerDescription);
                Button btnPlay = (Button) thisView.findViewById(R.id.buttonMenuPlay);

                // The help panel's own top and bottom margins are taken from its layout params and
                // subtracted from the free height.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layHelp.getLayoutParams();

                // Find width
                int width = layMain.getWidth();

                // Find height
                int top = (int) layDealerDescription.getY() + layDealerDescription.getHeight();
                // The free band for the panel runs from the bottom edge of the dealer description
                // to the top of the play button, both measured in the parent's coordinates.
                int bottom = (int) btnPlay.getY();
                int allMargin = params.topMargin + params.bottomMargin;

                // For example, top 400, bottom 1200 and margins totalling 40 give a height of 760.
                // With a width of 720, the panel side becomes 720.
                int height = bottom - top - allMargin;

                // The panel is kept square, using the smaller of the full width and the free
                // height.
                int side = Math.min(width, height);

                // Set size
                params.width = side;
                params.height = side;

                layHelp.setLayoutParams(params);

                // This runs after the help panel has its size, and it also styles the play button
                // and the chip and booster labels.
                setStrokeThickness();

                // Removing the listener here stops the setLayoutParams calls above from sizing
                // everything again on each later layout pass.
                thisView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // setHelpText uses thisView, which onCreateView has already assigned.
        setHelpText();
    }

    /**
     * Builds the styled rules text. Each phrase is located with indexOf, which returns its first
     * occurrence. If an edit to the text removes a phrase, indexOf returns -1 and setSpan throws,
     * so every phrase below must stay in strMain.
     */
    public void setHelpText() {
        String strMain = "High Card Flush is a table game played against the dealer. The game starts by " +
                "placing an Ante bet and two optional bonus bets\u2013Flush Bonus & Straight " +
                "Flush Bonus. Each player and the dealer then receive 7 cards face " +
                "down. The goal is to get the greatest number of cards in any one suit. " +
                "Once you determine your best flush hand, you have the following options:\n" +
                "Fold - losing your Ante bet.\n" +
                "Raise - placing a Raise bet.\n\n" +
                "The maximum amount of the Raise bet is determined by the size of your flush.\n" +
                "6 or 7 card flush - up to 3x Raise.\n" +
                "5 card flush - up to 2x Raise.\n" +
                "2, 3, or 4 card flush - 1x Raise.\n\n" +
                "Once the decision is made to fold or raise, the dealer's cards are revealed. " +
                "As with the player's hand, the dealer determines their best flush hand. " +
                "The first check is to see if the dealer qualifies. The dealer's best flush " +
                "must be at least a 3-card flush with at least one card being a 9 or higher " +
                "to qualify.\n\n" +
                "Dealer Does Not Qualify\n" +
                "Your Ante bet is paid and the Raise bet pushes.\n\n" +
                "Dealer Qualifies\n" +
                "You have larger flush - win your Ante and Raise bets.\n" +
                "Same size flush, you have higher ranking flush cards - win your Ante and Raise bets.\n" +
                "Same size flush, all flush cards same rank as dealer - push your Ante and Raise bets.\n" +
                "Otherwise - lose your Ante and Raise bets.\n\n" +
                "Flush Bonus & Straight Flush Bonus\n" +
                "These side bets are both optional. They are not played against the dealer. " +
                "You are paid based only on the cards in your hand, according to the payout " +
                "table. Therefore, whether you win, lose, or fold your hand, you can still " +
                "get paid your bonus bet. Also keep in mind, for the Straight Flush Bonus, " +
                "your straight flush does not have to be the same hand you play " +
                "against the dealer. For example, you may have a 4-card Heart flush and a " +
                "3-card Spade straight flush in your hand. You play the 4-card Heart " +
                "flush against the dealer and still win a 7-1 Straight Flush Bonus for your " +
                "3-card Spade straight flush.";

        // "High Card Flush" first occurs at index 0, so its span covers the opening words of the
        // text.
        String phrase = "High Card Flush";
        SpannableString ss = new SpannableString(strMain);
        // This span makes the whole text white. Passing 0 as the flags argument uses the default
        // span behaviour.
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), 0);
        // A size factor of 1.0 leaves the text size unchanged. A larger factor would enlarge the
        // phrase.
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        phrase = "Fold";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        // indexOf is case-sensitive. The first "Raise" is therefore the one starting the option
        // line, not a lowercase word earlier in the text.
        phrase = "Raise";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        phrase = "up to 3x Raise";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        phrase = "up to 2x Raise";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        phrase = "1x Raise";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        phrase = "Dealer Does Not Qualify";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        // The two dealer headings are the only body headings underlined besides the bonus heading
        // at the end.
        ss.setSpan(new UnderlineSpan(), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        phrase = "Dealer Qualifies";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new UnderlineSpan(), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        // This first match is the line "You have larger flush - win your Ante and Raise bets".
        phrase = "win your Ante and Raise bets";
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        // The prefix makes indexOf find the second sentence ("higher ranking flush cards - win
        // ..."). Adding 8, the length of "cards - ", starts the bold at "win". The end works out
        // to index plus the phrase length, so the span covers the same words as the line above, in
        // that sentence.
        phrase = "cards - win your Ante and Raise bets";
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase) + 8, strMain.indexOf(phrase) + 8 + (phrase.length() - 8), 0);

        phrase = "push your Ante and Raise bets";
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        phrase = "lose your Ante and Raise bets";
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        // The trailing newline makes this match the heading line. The first "Flush Bonus &
        // Straight Flush Bonus" in the text is followed by a period, so it does not match.
        phrase = "Flush Bonus & Straight Flush Bonus\n";
        ss.setSpan(new RelativeSizeSpan(1.0f), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new StyleSpan(Typeface.BOLD), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);
        ss.setSpan(new UnderlineSpan(), strMain.indexOf(phrase), strMain.indexOf(phrase) + phrase.length(), 0);

        TextView txtHelp = (TextView) thisView.findViewById(R.id.textHelp);
        txtHelp.setText(ss);
    }

    /**
     * Picks the stroke width and corner radius from global.screenWidth and applies them to four
     * backgrounds. The checks run in order and a later match overrides earlier values. For
     * example, a width equal to Global.sw400 gives stroke 6 with the default radius of 40, and any
     * other width not matched keeps 5 and 40.
     */
    public void setStrokeThickness() {

        // Set stroke width
        int stroke = 5;
        float radius = 40;

        if (global.screenWidth == Global.sw320) {
            stroke = 3;
            radius = 20;
        }

        if (global.screenWidth == Global.sw400) {
            stroke = 6;
        }

        if (global.screenWidth > Global.sw400) {
            stroke = 8;
            radius = 50;
        }

        Button btnPlay = (Button) thisView.findViewById(R.id.buttonMenuPlay);
        // The cast requires the button background to be a GradientDrawable, for example one from a
        // shape drawable resource. Any other drawable type throws ClassCastException here.
        GradientDrawable bg = (GradientDrawable) btnPlay.getBackground();
        bg.setStroke(stroke, Color.WHITE);
        bg.setCornerRadius(radius);

        GradientDrawable bgChips = (GradientDrawable) txtMenuChips.getBackground();
        bgChips.setStroke(stroke, Color.WHITE);
        bgChips.setCornerRadius(radius);

        GradientDrawable bgBoosters = (GradientDrawable) txtMenuBoosters.getBackground();
        bgBoosters.setStroke(stroke, Color.WHITE);
        bgBoosters.setCornerRadius(radius);

        // layHelp is only found in onCreateView, so this check covers a call made before that
        // assignment.
        if (layHelp != null) {
            GradientDrawable bgHelp = (GradientDrawable) layHelp.getBackground();
            bgHelp.setStroke(stroke, Color.WHITE);
            bgHelp.setCornerRadius(radius);
        }
    }

    /**
     * Players chip value display
     */
    private void updateTextMenuChips() {
        // The label shows the shared global count, so it reflects changes made anywhere in the app
        // once this method is called again.
        txtMenuChips.setText(MainActivity.formatNumber(global.playerChips));
    }

    private void updateTextMenuBoosters() {
        txtMenuBoosters.setText(MainActivity.formatNumber(global.playerBoosters));
    }

    /**
     * Purchase successful event
     */
    private BroadcastReceiver mMessageReceiverPurchase = new BroadcastReceiver() {

        // This handles the local "purchase-event-complete" broadcast. It ignores the intent
        // contents and just re-reads the shared global counts.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Update chip value
            updateTextMenuChips();

            // Update booster value
            updateTextMenuBoosters();

        }
    };

    /**
     * Plays a sound from the sound map
     */
    static void playSound(int sound) {

        // soundPool and soundIds are static and are only set in onCreateView, so this works only
        // after a menu view has been created. The arguments are full left and right volume,
        // priority 1, no loop and normal rate.
        soundPool.play(soundIds[sound], 1, 1, 1, 0, 1.0f);
    }

    /**
     * Runs a one-second countdown that decrements global.playerTimer itself, so the shared value,
     * not millisLeft, drives the display. When it reaches zero, the label switches to the collect
     * prompt.
     */
    public void startTheTimer() {

        // The total duration is playerTimer plus one second, leaving room for the tick that takes
        // playerTimer down to 0. For example, 7200 gives 7,201,000 ms.
        myCountdownTimer = new CountDownTimer((global.playerTimer + 1) * 1000, 1000) {

            @Override
            public void onTick(long millisLeft) {

                // Count down one second
                global.playerTimer--;

                // This formats as hours:minutes:seconds. For example, 3725 seconds becomes
                // 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%60 = 5, giving "1:02:05".
                String hms = String.format(Locale.US, "%d:%02d:%02d", global.playerTimer / 3600, (global.playerTimer % 3600) / 60, (global.playerTimer % 60));

                if (showTimer) {
                    txtTimer.setText(hms);
                }

                // Once playerTimer reaches 0 or below, the countdown is cancelled early and the
                // prompt is written even when showTimer is false.
                if (global.playerTimer <= 0) {
                    // Stop it
                    myCountdownTimer.cancel();
                    txtTimer.setText("Tap to collect!");
                }
            }

            @Override
            public void onFinish() {

                // This covers the case where the countdown runs out before a tick has brought
                // playerTimer to zero.
                txtTimer.setText("Tap to collect!");
            }
        }.start();
    }

    /**
     * Collects the free reward. It acts only when playerTimer is 0 or below; any other tap is
     * ignored. The sequence lasts about 3.2 s: 175 ms, then the chips step, then 1000 ms, then the
     * booster step, then 2000 ms, then the restart.
     */
    public void timerPressed(View v) {

        if (global.playerTimer <= 0) {

            // Disable the play and shop buttons
            final Button btnPlay = (Button) thisView.findViewById(R.id.buttonMenuPlay);
            // The buttons stay disabled until the final step of the sequence re-enables them.
            btnPlay.setEnabled(false);
            final Button btnShop = (Button) thisView.findViewById(R.id.buttonMenuShop);
            btnShop.setEnabled(false);

            // This stays false until the last step, so the reward messages stay on screen.
            showTimer = false;

            // Stop timer
            myCountdownTimer.cancel();

            // Reset timer save
            global.playerTimer = Global.timerRefreshSeconds;
            // playerTimer is reset before the reward is paid. A second tap during the sequence
            // then fails the zero check, so the reward is only credited once per countdown.
            parent.saveTimerTimestamp();

            // Reward player
            global.playerChips += Global.timerRefreshCoins;
            // The rewards are added to the shared totals and saved through the activity at once,
            // before any animation runs.
            global.playerBoosters += Global.timerRefreshBoosts;
            parent.savePlayerChips(global.playerChips);
            parent.savePlayerBoosters(global.playerBoosters);

            // The label shrinks to nothing over 150 ms. The next step is posted 175 ms later,
            // after this shrink has finished.
            AdditiveAnimator hideTimer = AdditiveAnimator.animate(txtTimer)
                    .scale(0.0f)
                    .setDuration(150);

            hideTimer.start();

            // Posting to the main looper keeps every later view change on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {

                    // The rest of the sequence is dropped once the menu is destroyed
                    if (!isAdded()) return;

                    // Pay the chips
                    playSound(sndWin);

                    txtTimer.setText("2000 Free Chips");

                    // The label pulses and a star burst fires over the chips label and the footer.
                    animatePulse(txtTimer);
                    animatePulse(txtMenuChips);
                    animateOneShot(txtMenuChips);
                    animateOneShot(imgFooter);

                    // The chips count is updated only now, so the new number appears together with
                    // the burst. The booster count waits for the next step.
                    updateTextMenuChips();

                    // Animate button
                    // Scale returns to 1.0 from the 0 set by hideTimer. The rotations shrink
                    // toward 0 so the view ends upright.
                    AdditiveAnimator intro = AdditiveAnimator.animate(txtTimer)
                            .thenWithDelay(150)
                            .scale(1.0f)
                            .setDuration(150)

                            .thenWithDelay(125)
                            .rotation(-5)
                            .setDuration(100)
                            .then()
                            .rotation(4)
                            .setDuration(100)
                            .then()
                            .rotation(-3)
                            .setDuration(100)
                            .then()
                            .rotation(2)
                            .setDuration(100)
                            .then()
                            .rotation(-1)
                            .setDuration(100)
                            .then()
                            .rotation(0)
                            .setDuration(100);

                    // This grows the label back from the scale of 0 set by hideTimer, then wobbles
                    // it with shrinking rotations until it is upright.
                    intro.start();

                    // The booster step runs 1000 ms after the chips step starts.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // Each delayed step checks isAdded again, because the fragment may
                            // have been removed since the previous step was posted.
                            if (!isAdded()) return;

                            // Pay the booster
                            playSound(sndWin);

                            txtTimer.setText("1 Free Booster");

                            animatePulse(txtTimer);
                            animatePulse(txtMenuBoosters);
                            animateOneShot(txtMenuBoosters);
                            animateOneShot(imgFooter);

                            // The booster count appears together with its own burst and pulse.
                            updateTextMenuBoosters();

                            // Animate button
                            AdditiveAnimator intro = AdditiveAnimator.animate(txtTimer)
                                    .thenWithDelay(150)
                                    .scale(1.0f)
                                    .setDuration(150)

                                    .thenWithDelay(125)
                                    .rotation(-5)
                                    .setDuration(100)
                                    .then()
                                    .rotation(4)
                                    .setDuration(100)
                                    .then()
                                    .rotation(-3)
                                    .setDuration(100)
                                    .then()
                                    .rotation(2)
                                    .setDuration(100)
                                    .then()
                                    .rotation(-1)
                                    .setDuration(100)
                                    .then()
                                    .rotation(0)
                                    .setDuration(100);

                            intro.start();

                            // The countdown restarts 2000 ms after the booster step starts.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // If the fragment is gone, this last step is skipped,
                                    // including the button re-enable.
                                    if (!isAdded()) return;

                                    // Show timer
                                    showTimer = true;

                                    // Restart timer
                                    startTheTimer();

                                    // Modify txt
                                    txtTimer.setText("");

                                    // The label text is cleared, and the restarted countdown fills
                                    // it on its next displayed tick.
                                    animatePulse(txtTimer);

                                    // Animate button
                                    AdditiveAnimator intro = AdditiveAnimator.animate(txtTimer)
                                            .thenWithDelay(150)
                                            .scale(1.0f)
                                            .setDuration(150)

                                            .thenWithDelay(125)
                                            .rotation(-5)
                                            .setDuration(100)
                                            .then()
                                            .rotation(4)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-3)
                                            .setDuration(100)
                                            .then()
                                            .rotation(2)
                                            .setDuration(100)
                                            .then()
                                            .rotation(-1)
                                            .setDuration(100)
                                            .then()
                                            .rotation(0)
                                            .setDuration(100);

                                    intro.start();

                                    // Enable the play and shop buttons
                                    btnPlay.setEnabled(true);
                                    // btnPlay and btnShop were captured as final locals when the
                                    // tap was handled, so these calls re-enable the same two
                                    // buttons.
                                    btnShop.setEnabled(true);

                                }

                            }, 2000);

                        }

                    }, 1000);

                }
            }, 175);
        }
    }

    /**
     * Squeezes the view to 0.8 over 100 ms, overshoots to 1.3 over 50 ms, and settles at 1.0 over
     * 100 ms, for 250 ms in all.
     */
    public void animatePulse(View view) {

        AdditiveAnimator pulse = AdditiveAnimator.animate(view)

                .scale(0.8f)
                .setDuration(100)

                .then()

                .scale(1.3f)
                .setDuration(50)

                .then()

                .scale(1.0f)
                .setDuration(100);

        pulse.start();

    }

    /**
     * Fires a single burst of 40 small star particles from the given view. Each particle lives
     * 1000 ms and fades out over its last 510 ms.
     */
    public void animateOneShot(View v) {

        int par = 40;
        int ttl = 1000;
        float sppMin = 0.05f;
        float sppMax = 0.35f;
        float sclMin = 0.3f;
        float sclMax = 0.9f;

        // On screens wider than Global.sw400, the stars move faster and are drawn larger.
        if (global.screenWidth > Global.sw400) {
            sppMin = 0.1f;
            sppMax = 0.65f;
            sclMin = 0.7f;
            sclMax = 1.2f;
        }

        new ParticleSystem(getActivity(), par, R.drawable.emitter_star_small, ttl)

                .setSpeedRange(sppMin, sppMax)
                .setScaleRange(sclMin, sclMax)
                .setRotationSpeedRange(90.0f, 180.0f)
                .setFadeOut(510, new AccelerateInterpolator())

                .oneShot(v, par);
    }

    /**
     * Cancelling here stops ticks from decrementing global.playerTimer or touching views after the
     * fragment is gone. Delayed collect steps still queued exit through their isAdded checks.
     */
    @Override
    public void onDestroy() {

        // Stop timer
        myCountdownTimer.cancel();

        // Unregister the purchase event complete message
        LocalBroadcastManager.getInstance(parent).unregisterReceiver(mMessageReceiverPurchase);

        super.onDestroy();
    }

}
