package com.galvivel.cardgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Drives MainActivity as a player would: launches it, taps its views and lets time pass. */
class Screen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    Screen() {
        // Frames follow the test's clock, so an animation takes its own time, as on a device.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(500);
    }

    /** The preferences MainActivity keeps its values in, for setting them before a launch. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** Lets time pass a frame at a time, running the animations and Handler delays due. */
    static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - passed)));
        }
    }

    Global global() {
        return (Global) activity.getApplication();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        idle(1000);
    }

    /** The button in the view tree that shows this text. */
    View button(String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down and up on the view, as the bet areas and chips listen for. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    View chip(int value) {
        ViewGroup chips = view(R.id.layoutChips);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (Integer.valueOf(value).equals(chips.getChildAt(i).getTag())) {
                return chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + value);
    }

    /** Taps a bet area, then the chips. */
    void bet(int area, int... chips) {
        tap(view(area));
        for (int chip : chips) {
            tap(chip(chip));
        }
    }

    FragmentGame play() {
        click(R.id.buttonMenuPlay);
        return (FragmentGame) activity.fragGame;
    }

    /** The overlay fragments laid over the current screen. */
    int overlays() {
        return ((ViewGroup) view(R.id.layoutFragment)).getChildCount() - 1;
    }
}
