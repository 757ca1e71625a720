/*
 * Runs the card game's single screen. It goes fullscreen, places a banner ad, sizes the layout
 * from display metrics, and swaps a menu or game fragment inside one container, with help and shop
 * overlays added on top. Player chips, boosters, last bets and a refill timer are kept in the
 * Global application object and copied to and from activity preferences, and onCreate and onResume
 * reload them through loadDefaults. Button handlers play a short press animation and act only in
 * its second end listener. In-app purchases go through a BillingProcessor, which remembers the
 * pending product until the purchase callback reports the same id.
 */
package com.galvivel.cardgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;

/**
 * Implements the billing callbacks so that the BillingProcessor built in onCreate reports
 * purchases back to this activity.
 */
public class MainActivity extends Activity implements BillingProcessor.IBillingHandler {

    /**
     * After either switch handler runs, only one of fragGame and fragMenu stays non-null, while
     * fragHelp and fragShop hold an added overlay so that the close handlers can remove that same
     * instance.
     */
    Fragment fragHelp;
    Fragment fragMenu;
    Fragment fragShop;
    Fragment fragGame;
    /**
     * The application object cast in onCreate, holding the chips, boosters, bets, timer, screen
     * width bucket and ad height that this class writes.
     */
    Global global;
    private SharedPreferences prefs;
    /**
     * Gates every System.out line in getScreenInfo and getScreenInfo2, and onCreate sets it false
     * before calling them.
     */
    boolean doShowScreenInfo;
    BillingProcessor bp;
    /**
     * License key passed to the BillingProcessor constructor at the end of onCreate.
     */
    public final String ss = "YOUR_BILLING_LICENSE_KEY";
    /**
     * Product id and quantity of the purchase in flight: purchaseItem sets them, and
     * onProductPurchased checks the id, then resets both to empty and zero after granting.
     */
    String pItem = "";
    int pAmount = 0;
    /**
     * True while the game fragment fills the container. The help and shop handlers read it to
     * choose which view to fade, so it must agree with whichever of fragGame or fragMenu is
     * non-null.
     */
    boolean isPlayingGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is set before setContentView so the content is laid out without the status bar
        // from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // The cast requires the manifest's application class to be Global, or it throws
        // ClassCastException. Both global and prefs must be set before loadDefaults, which reads
        // prefs and writes global.
        global = (Global)getApplicationContext();
        // getPreferences gives a private file tied to this activity class, so these keys are
        // separate from other activities' preferences.
        prefs = getPreferences(Context.MODE_PRIVATE);

        loadDefaults();

        // initialize admob
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        RelativeLayout layAd = (RelativeLayout)findViewById(R.id.adViewContainer);

        // add the ad view to our layout
        final AdView adView = new AdView(this);
        // The ad size and unit id are set after attaching but before loadAd, which needs both.
        layAd.addView(adView);

        // set the ad size and ad unit ID
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        // bring advert to front
        adView.bringToFront();

        // start loading the ad in the background
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Turned off before the two screen probes so their logging stays silent: getScreenInfo
        // picks the width bucket and getScreenInfo2 stores the ad height in global.
        doShowScreenInfo = false;
        getScreenInfo();
        getScreenInfo2();

        // create our fragments
        fragGame = new FragmentGame();
        fragMenu = new FragmentMenu();

        isPlayingGame = false;

        // add menu fragment to layout
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Uses replace so the container holds only the menu, with no custom animations on this
        // first show.
        fragmentTransaction.replace(R.id.layoutFragment, fragMenu);
        fragmentTransaction.commit();

        // Created last, since onActivityResult and onDestroy use bp, and callbacks arrive here
        // because this activity is passed as the handler.
        bp = new BillingProcessor(this, ss, this);

    }

    /**
     * Picks a banner height in dp from the screen height in dp: below 400 gives 32, 400 through
     * 720 inclusive gives 50, and above 720 gives 90. For example, 1920 px at density 3.0 is 640
     * dp, giving 50, and 2560 px at density 2.0 is 1280 dp, giving 90.
     */
    public static int getAdViewHeightInDP(Activity act) {
        int dimenInDP = getScreenHeightInDP(act);
        int ih = 32;

        if (dimenInDP < 400)
            ih = 32;
        else if (dimenInDP >= 400 && dimenInDP <= 720)
            ih = 50;
        else
            ih = 90;
        return ih;
    }

    /**
     * Converts the pixel height to dp by dividing by the density scale and rounding to nearest, so
     * 1794 px at density 2.625 is about 683.4 and is returned as 683.
     */
    public static int getScreenHeightInDP(Activity act) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        float dpHeight = dm.heightPixels / dm.density;
        return Math.round(dpHeight);
    }

    /**
     * Reads the display's name, size and metrics for logging. Its only lasting effect is storing
     * getAdViewHeightInDP into global.adHeight, which happens whether or not logging is on.
     */
    public void getScreenInfo2() {

        Display display = getWindowManager().getDefaultDisplay();
        String displayName = display.getName();
        if (doShowScreenInfo) {
            System.out.println("*****************************************************");
            System.out.println("*****************************************************");
            System.out.println("*****************************************************");
            System.out.println("*****************************************************");
            System.out.println("displayName = " + displayName);
        }

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (doShowScreenInfo) {
            System.out.println("pixel width = " + width);
            System.out.println("pixel height = " + height);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        int densityDpi = metrics.densityDpi;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;
        if (doShowScreenInfo) {
            System.out.println("widthPixels = " + widthPixels);
            System.out.println("heightPixels = " + heightPixels);
            System.out.println("densityDpi = " + densityDpi);
            System.out.println("xdpi = " + xdpi);
            System.out.println("ydpi = " + ydpi);
            System.out.println("**********************OTHER");
        }

        float density = getResources().getDisplayMetrics().density;
        if (doShowScreenInfo) {
            System.out.println("density = " + density);
        }
        global.adHeight = getAdViewHeightInDP(this);
        if (doShowScreenInfo) {
            System.out.println("ad height = " + global.adHeight);
        }

        // The root layout's tag is read only for the log line and nothing else uses it.
        View v = findViewById(R.id.layoutRoot);
        if (doShowScreenInfo) {
            System.out.println("layout = " + v.getTag());
        }

        if (doShowScreenInfo) {
            System.out.println("*****************************************************");
            System.out.println("*****************************************************");
            System.out.println("*****************************************************");
            System.out.println("*****************************************************");
        }

    }

    /**
     * Buckets the width in dp by testing sw800, sw720, sw600, sw400, sw360 and sw320 in that order
     * and storing the first Global threshold the width meets in global.screenWidth, or 0 if none
     * is met. A 1080 px wide screen at density 3.0 is 360 dp, so it takes the first of those
     * thresholds whose value is no more than 360.
     */
    public void getScreenInfo() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // widthPixels follows the current orientation, so in landscape the bucket is chosen from
        // the long side.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        if (doShowScreenInfo) {
            System.out.println("********************DP Width = " + dpWidth);
            System.out.println("********************DP Height = " + dpHeight);
        }

        if (dpWidth >= Global.sw800) {
            global.screenWidth = Global.sw800;
            if (doShowScreenInfo) {
                System.out.println("********************layout = sw800");
            }
        } else if (dpWidth >= Global.sw720) {
            global.screenWidth = Global.sw720;
            if (doShowScreenInfo) {
                System.out.println("********************layout = sw720");
            }
        } else if (dpWidth >= Global.sw600) {
            global.screenWidth = Global.sw600;
            if (doShowScreenInfo) {
                System.out.println("********************layout = sw600");
            }
        } else if (dpWidth >= Global.sw400) {
            global.screenWidth = Global.sw400;
            if (doShowScreenInfo) {
                System.out.println("********************layout = sw400");
            }
        } else if (dpWidth >= Global.sw360) {
            global.screenWidth = Global.sw360;
            if (doShowScreenInfo) {
                System.out.println("********************layout = sw360");
            }
        } else if (dpWidth >= Global.sw320) {
            global.screenWidth = Global.sw320;
            if (doShowScreenInfo) {
                System.out.println("********************layout = sw320");
            }
        } else {
            global.screenWidth = 0;
            if (doShowScreenInfo) {
                System.out.println("********************layout = none");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDefaults();
    }

    /**
     * Groups digits in threes with no decimal places, and negative values keep their sign, so
     * -25000 gives -25,000.
     */
    public static String formatNumber(long number) {
        // number = 1234567 => 1,234,567
        return new DecimalFormat("#,###,###").format(number);
    }


    /**
     * Each value uses -1 as its missing marker. When a value is absent, a starting value is
     * written back so later reads find it, and a stored -1 is treated the same as absent and
     * reset.
     */
    public void loadDefaults() {

        int currentVersionCode = 5;
        prefs.getInt("version_code", -1);
        prefs.edit().putInt("version_code", currentVersionCode).apply();

        global.playerChips = prefs.getLong("keyChips", -1);
        if (global.playerChips == -1) {
            global.playerChips = 10000;
            prefs.edit().putLong("keyChips", global.playerChips).apply();
        }

        global.playerBoosters = prefs.getLong("keyBoosters", -1);
        if (global.playerBoosters == -1) {
            global.playerBoosters = 5;
            prefs.edit().putLong("keyBoosters", global.playerBoosters).apply();
        }

        global.lastBetAnte = prefs.getLong("keyLastBetAnte", -1);
        if (global.lastBetAnte == -1) {
            global.lastBetAnte = 0;
            prefs.edit().putLong("keyLastBetAnte", global.lastBetAnte).apply();
        }

        global.lastBetFlush = prefs.getLong("keyLastBetFlush", -1);
        if (global.lastBetFlush == -1) {
            global.lastBetFlush = 0;
            prefs.edit().putLong("keyLastBetFlush", global.lastBetFlush).apply();
        }

        global.lastBetStraight = prefs.getLong("keyLastBetStraight", -1);
        if (global.lastBetStraight == -1) {
            global.lastBetStraight = 0;
            prefs.edit().putLong("keyLastBetStraight", global.lastBetStraight).apply();
        }

        // The timer is stored as a saved epoch second, not a countdown, and playerTimer is the
        // refresh period minus the seconds elapsed since that stamp. If the stamp is 30 s old,
        // playerTimer becomes timerRefreshSeconds - 30. Nothing here clamps the result, so a stamp
        // older than the period gives a negative value.
        long timerTimestamp = prefs.getLong("keyTimerTimestamp", -1);
        // On the first run the full period starts now, and the stamp is saved in seconds to match
        // the division by 1000 used when reading.
        if (timerTimestamp == -1) {
            global.playerTimer = Global.timerRefreshSeconds;
            prefs.edit().putLong("keyTimerTimestamp", System.currentTimeMillis()/1000).apply();
        } else {
            global.playerTimer = Global.timerRefreshSeconds - (System.currentTimeMillis() / 1000 - timerTimestamp);
        }
    }

    /**
     * Repeats the timer computation from the end of loadDefaults without touching the other
     * values.
     */
    public void loadTimerTimestamp() {

        long timerTimestamp = prefs.getLong("keyTimerTimestamp", -1);
        if (timerTimestamp == -1) {
            global.playerTimer = Global.timerRefreshSeconds;
            prefs.edit().putLong("keyTimerTimestamp", System.currentTimeMillis()/1000).apply();
        } else {
            global.playerTimer = Global.timerRefreshSeconds - (System.currentTimeMillis() / 1000 - timerTimestamp);
        }
    }

    /**
     * Writing the current second restarts the countdown that loadTimerTimestamp and loadDefaults
     * compute.
     */
    public void saveTimerTimestamp() {
        prefs.edit().putLong("keyTimerTimestamp", System.currentTimeMillis()/1000).apply();
    }

    /**
     * Writes only to storage, so callers must keep global.playerChips in step themselves, as
     * givePurchasedItem does.
     */
    public void savePlayerChips(long chips) {
        prefs.edit().putLong("keyChips", chips).apply();
    }

    /**
     * Persists the three last-bet values from global, each through its own apply.
     */
    public void saveLastBet() {
        prefs.edit().putLong("keyLastBetAnte", global.lastBetAnte).apply();
        prefs.edit().putLong("keyLastBetFlush", global.lastBetFlush).apply();
        prefs.edit().putLong("keyLastBetStraight", global.lastBetStraight).apply();
    }

    /**
     * Reads storage directly and leaves global untouched. The fallback applies only if the key was
     * never written, which loadDefaults prevents after its first run; the same holds for
     * loadPlayerBoosters.
     */
    public long loadPlayerChips() {
        return prefs.getLong("keyChips", 10000);
    }

    public void savePlayerBoosters(long boosters) {
        prefs.edit().putLong("keyBoosters", boosters).apply();
    }

    public long loadPlayerBoosters() {
        return prefs.getLong("keyBoosters", 10);
    }

    /**
     * Shrinks the button by 0.1 of its scale over 1 ms and snaps it back to 1.0, and only then
     * fades from the menu to a fresh game fragment. The work sits in the second end listener so it
     * follows the press feedback.
     */
    public void playPressed(final View view) {
        view.animate()
                .withLayer()
                .scaleXBy(-0.1f)
                .scaleYBy(-0.1f)
                .setDuration(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.animate()
                                .withLayer()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The flag is set together with the game fragment that
                                        // it names, whose view the transaction makes at once, so
                                        // an overlay opened meanwhile fades the screen shown.
                                        isPlayingGame = true;
                                        fragGame = new FragmentGame();
                                        FragmentManager fm = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                                        fragmentTransaction.replace(R.id.layoutFragment, fragGame);
                                        fragmentTransaction.commit();
                                        fm.executePendingTransactions();
                                        // Dropping the menu reference leaves fragGame as the only
                                        // screen fragment the overlay handlers can reach.
                                        fragMenu = null;
                                    }
                                });
                    }
                });
    }

    /**
     * Returns to a new menu with no press animation. The commit is not forced, so the swap runs on
     * a later pass of the main thread, while isPlayingGame is already false.
     */
    public void homePressed(View view) {
        isPlayingGame = false;
        fragMenu = new FragmentMenu();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        fragmentTransaction.replace(R.id.layoutFragment, fragMenu);
        fragmentTransaction.commit();
        // After this only fragMenu is set, matching the cleared flag.
        fragGame = null;
    }

    /**
     * Opens help over the current screen: after the press animation it fades the visible game or
     * menu view to alpha 0 over 100 ms and adds the help fragment in the same container with a
     * fade-in.
     */
    public void helpPressed(final View view) {
        view.animate()
                .scaleXBy(-0.1f)
                .scaleYBy(-0.1f)
                .setDuration(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Chooses the view by the flag, so the flag and the
                                        // non-null fragment must agree, or getView is called on
                                        // null.
                                        if (isPlayingGame)
                                            AdditiveAnimator.animate(fragGame.getView()).withLayer()
                                                .alpha(0f).setDuration(100).start();
                                        else
                                            AdditiveAnimator.animate(fragMenu.getView()).withLayer()
                                                .alpha(0f).setDuration(100).start();

                                        fragHelp = new FragmentHelp();
                                        FragmentManager fm = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.animator.fade_in, 0);
                                        // add keeps the screen below alive under the overlay, and
                                        // the exit animation is 0 because closing goes through
                                        // closeHelpPressed.
                                        fragmentTransaction.add(R.id.layoutFragment, fragHelp);
                                        fragmentTransaction.commit();
                                    }
                                });
                    }
                });
    }

    /**
     * Undoes helpPressed by removing the same fragHelp with a fade-out and bringing the hidden
     * screen back to alpha 1 over 100 ms. It expects helpPressed to have run first, since it
     * removes whatever fragHelp holds.
     */
    public void closeHelpPressed(final View view) {
        view.animate()
                .scaleXBy(-0.1f)
                .scaleYBy(-0.1f)
                .setDuration(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        FragmentManager fm = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(0, R.animator.fade_out);
                                        fragmentTransaction.remove(fragHelp);
                                        fragmentTransaction.commit();
                                        // Cleared after commit, since the transaction already
                                        // holds the instance to remove.
                                        fragHelp = null;
                                        if (isPlayingGame)
                                            AdditiveAnimator.animate(fragGame.getView()).withLayer()
                                                    .alpha(1f).setDuration(100).start();
                                        else
                                            AdditiveAnimator.animate(fragMenu.getView()).withLayer()
                                                    .alpha(1f).setDuration(100).start();
                                    }
                                });
                    }
                });
    }

    /**
     * Follows the same overlay flow as helpPressed, but with a new shop fragment kept in fragShop
     * for closeShopPressed.
     */
    public void shopPressed(final View view) {
        view.animate()
                .scaleXBy(-0.1f)
                .scaleYBy(-0.1f)
                .setDuration(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (isPlayingGame)
                                            AdditiveAnimator.animate(fragGame.getView()).withLayer()
                                                    .alpha(0f).setDuration(100).start();
                                        else
                                            AdditiveAnimator.animate(fragMenu.getView()).withLayer()
                                                    .alpha(0f).setDuration(100).start();
                                        fragShop = new FragmentShop();
                                        FragmentManager fm = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.animator.fade_in, 0);
                                        fragmentTransaction.add(R.id.layoutFragment, fragShop);
                                        fragmentTransaction.commit();
                                    }
                                });
                    }
                });
    }

    /**
     * Mirrors closeHelpPressed for the shop overlay, removing fragShop and restoring the
     * underlying view's alpha.
     */
    public void closeShopPressed(final View view) {
        view.animate()
                .scaleXBy(-0.1f)
                .scaleYBy(-0.1f)
                .setDuration(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        FragmentManager fm = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(0, R.animator.fade_out);
                                        fragmentTransaction.remove(fragShop);
                                        fragmentTransaction.commit();
                                        fragShop = null;
                                        if (isPlayingGame)
                                            AdditiveAnimator.animate(fragGame.getView()).withLayer()
                                                    .alpha(1f).setDuration(100).start();
                                        else
                                            AdditiveAnimator.animate(fragMenu.getView()).withLayer()
                                                    .alpha(1f).setDuration(100).start();
                                    }
                                });
                    }
                });
    }

    /**
     * Grants the pending pAmount: more than 200 counts as chips and 200 or less as boosters, so an
     * amount of 5000 adds 5000 chips and 50 adds 50 boosters. The new total is saved, then a local
     * broadcast tells receivers in this process that the purchase finished.
     */
    public void givePurchasedItem() {
        if (pAmount > 200) {
            global.playerChips += pAmount;
            savePlayerChips(global.playerChips);
        } else if (pAmount <= 200) {
            global.playerBoosters += pAmount;
            savePlayerBoosters(global.playerBoosters);
        }

        // Create a new Intent to send to the broadcast
        Intent mPurchaseEventIntent = new Intent("purchase-event-complete");

        // Use the LocalBroadcastManager to send the intent
        LocalBroadcastManager.getInstance(this).sendBroadcast(mPurchaseEventIntent);
    }

    /**
     * Records the product and amount in flight before starting the billing flow, so
     * onProductPurchased can match the product id and givePurchasedItem knows the quantity, which
     * comes from the caller and not from the item.
     */
    public void purchaseItem(String item, int amount) {
        pItem = item;
        pAmount = amount;
        bp.purchase(this, item);
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Ignores purchases reported with no pending request or for another product, so only the
        // item started by purchaseItem is granted.
        if (pItem.isEmpty() || !pItem.equals(productId)) {
            return;
        }
        // Consuming first lets the same product be bought again. The reward is then granted and
        // the pending pair cleared, so a repeated callback for the same id is ignored.
        bp.consumePurchase(productId);
        givePurchasedItem();
        pItem = "";
        pAmount = 0;
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library sees the result first, and only results it does not handle reach the
        // default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing service connection before the activity is torn down.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
