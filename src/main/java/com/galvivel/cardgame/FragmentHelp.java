/*
 * Shows the help screen: onCreateView inflates the help layout, clears its background and keeps
 * the application context as Global. onViewCreated then registers a global-layout listener that
 * removes itself on the first layout pass and does nothing else.
 */
package com.galvivel.cardgame;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class FragmentHelp extends Fragment {

    Global global;
    View thisView;
    // ---------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        thisView = inflater.inflate(R.layout.fragment_help, container, false);

        // Passing 0 removes any background set by the layout.
        thisView.setBackgroundResource(0);

        // The cast needs the application class to be Global, otherwise it throws
        // ClassCastException.
        global = (Global) getActivity().getApplicationContext();

        return thisView;
    }

    // ---------------------------------
    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver observer = thisView.getViewTreeObserver();

        // layout listener is registered, does nothing yet and removes itself after the first layout
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener inside its own callback makes it run for only one layout
                // pass.
                thisView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

}
