/*
 * Builds a shop screen with a chips panel and a boosters panel stacked in one container, with one
 * of them visible at a time. onCreateView inflates both panels, hides the boosters panel and then
 * wires every button. The two tab buttons play a short shrink-and-restore animation and swap which
 * panel is visible when it ends. Each purchase button passes a fixed amount, which is mapped to a
 * product code kept in purchaseItem and forwarded with that amount to the hosting MainActivity.
 */
package com.galvivel.cardgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class FragmentShop extends Fragment {

	/**
	 * Root view inflated in onCreateView; all button lookups search from here, so
	 * setupButtonListeners needs it set first.
	 */
	View thisView;
	/**
	 * Panel shown by default; the two tab handlers toggle it against layShopBoosters.
	 */
	View layShopChips;
	View layShopBoosters;
	/**
	 * Product code of the latest purchase press, reset to an empty string on each view creation
	 * and before each mapping.
	 */
	String purchaseItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_shop, container, false);

		RelativeLayout layContainer = (RelativeLayout) thisView.findViewById(R.id.layoutShopDialog);
		// Both panels go into the same RelativeLayout, so they overlap and only visibility decides
		// which one the user sees.
		layShopChips = getActivity().getLayoutInflater().inflate(R.layout.layout_shop_chips, layContainer, false);
		layContainer.addView(layShopChips);
		layShopBoosters = getActivity().getLayoutInflater().inflate(R.layout.layout_shop_boosters, layContainer, false);
		layContainer.addView(layShopBoosters);

		// Starts on the chips tab: the boosters panel is hidden but still laid out, so its buttons
		// exist and can be wired below.
		layShopBoosters.setVisibility(View.INVISIBLE);
		
	    // Must run after both panels are added, or buttons inside them would not be found from
	    // thisView.
	    setupButtonListeners();
	    
	    purchaseItem = "";

		return thisView;
	}

	public void setupButtonListeners() {
		Button btnShopChips = (Button) thisView.findViewById(R.id.buttonShopChips);
		// A missing button id yields null, and that button is simply left without a listener.
		if (btnShopChips != null) {
			btnShopChips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopChipsPressed(v);
				}
			});
		}

		Button btnShopBoosters = (Button) thisView.findViewById(R.id.buttonShopBoosters);
		if (btnShopBoosters != null) {
			btnShopBoosters.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopBoostersPressed(v);
				}
			});
		}

		Button btnChips1 = (Button) thisView.findViewById(R.id.buttonChips1);
		if (btnChips1 != null) {
			btnChips1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each chips button hard-codes its amount; shopPurchaseChips turns these exact
					// values into codes chips1 to chips6.
					shopPurchaseChips(v, 2000000);
				}
			});
		}

		Button btnChips2 = (Button) thisView.findViewById(R.id.buttonChips2);
		if (btnChips2 != null) {
			btnChips2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseChips(v, 500000);
				}
			});
		}

		Button btnChips3 = (Button) thisView.findViewById(R.id.buttonChips3);
		if (btnChips3 != null) {
			btnChips3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseChips(v, 200000);
				}
			});
		}

		Button btnChips4 = (Button) thisView.findViewById(R.id.buttonChips4);
		if (btnChips4 != null) {
			btnChips4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseChips(v, 60000);
				}
			});
		}

		Button btnChips5 = (Button) thisView.findViewById(R.id.buttonChips5);
		if (btnChips5 != null) {
			btnChips5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseChips(v, 30000);
				}
			});
		}

		Button btnChips6 = (Button) thisView.findViewById(R.id.buttonChips6);
		if (btnChips6 != null) {
			btnChips6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseChips(v, 10000);
				}
			});
		}
		

		Button btnBoosters1 = (Button) thisView.findViewById(R.id.buttonBoosters1);
		if (btnBoosters1 != null) {
			btnBoosters1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Booster amounts 200, 100, 50 and 10 map to boosters1 to boosters4 in
					// shopPurchaseBoosters.
					shopPurchaseBoosters(v, 200);
				}
			});
		}

		Button btnBoosters2 = (Button) thisView.findViewById(R.id.buttonBoosters2);
		if (btnBoosters2 != null) {
			btnBoosters2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseBoosters(v, 100);
				}
			});
		}

		Button btnBoosters3 = (Button) thisView.findViewById(R.id.buttonBoosters3);
		if (btnBoosters3 != null) {
			btnBoosters3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseBoosters(v, 50);
				}
			});
		}

		Button btnBoosters4 = (Button) thisView.findViewById(R.id.buttonBoosters4);
		if (btnBoosters4 != null) {
			btnBoosters4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopPurchaseBoosters(v, 10);
				}
			});
		}
	}

	public void shopPurchaseBoosters(final View view, int amount) {
		System.out.println("********************METHOD - shopPurchaseBoosters = "+amount);
		// Press feedback: scales the button down by 0.1, so 1.0 becomes 0.9 in about a
		// millisecond, then the end listener snaps it back to 1.0 with zero duration.
		view.animate()
		.scaleXBy(-0.1f)
		.scaleYBy(-0.1f)
		.setDuration(1)
		.setListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) { 
				super.onAnimationEnd(animation);
				view.animate().scaleX(1f).scaleY(1f).setDuration(0).setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) { super.onAnimationEnd(animation);
					}
				});
			} 
		});

		// Reset first so a value from an earlier press never carries over; an amount matching no
		// branch is forwarded with an empty code.
		purchaseItem = "";
		if (amount == 200)purchaseItem = "boosters1";
		else if (amount == 100)purchaseItem = "boosters2";
		else if (amount == 50)purchaseItem = "boosters3";
		else if (amount == 10)purchaseItem = "boosters4";
		
		// getActivity() can be null when the fragment is detached; instanceof is then false and
		// the purchase is silently skipped.
		Activity act = getActivity();
		if (act instanceof MainActivity) {((MainActivity) act).purchaseItem(purchaseItem, amount); }
	}

	/**
	 * Mirrors shopPurchaseBoosters but with the six chip amounts. The purchase is sent right away,
	 * without waiting for the press animation.
	 */
	public void shopPurchaseChips(final View view, int amount) {
		System.out.println("********************METHOD - shopPurchaseChips = "+amount);
		view.animate()
		.scaleXBy(-0.1f)
		.scaleYBy(-0.1f)
		.setDuration(1)
		.setListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) { 
				super.onAnimationEnd(animation);
				view.animate().scaleX(1f).scaleY(1f).setDuration(0).setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) { super.onAnimationEnd(animation);
					}
				});
			} 
		});
		
		purchaseItem = "";
		if (amount == 2000000)purchaseItem = "chips1";
		else if (amount == 500000)purchaseItem = "chips2";
		else if (amount == 200000)purchaseItem = "chips3";
		else if (amount == 60000)purchaseItem = "chips4";
		else if (amount == 30000)purchaseItem = "chips5";
		else if (amount == 10000)purchaseItem = "chips6";
		
		Activity act = getActivity();
		if (act instanceof MainActivity) {((MainActivity) act).purchaseItem(purchaseItem, amount); }
		
	}

	/**
	 * Switches to the chips panel, but only after the restore animation ends, so the pressed
	 * button finishes its feedback before the panels change.
	 */
	public void shopChipsPressed(final View view) {

		System.out.println("********************METHOD - shopChipsPressed");
		view.animate()
		.scaleXBy(-0.1f)
		.scaleYBy(-0.1f)
		.setDuration(1)
		.setListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) { 
				super.onAnimationEnd(animation);
				view.animate().scaleX(1f).scaleY(1f).setDuration(0).setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) { super.onAnimationEnd(animation);
					// Hiding the other panel uses INVISIBLE rather than GONE, which keeps both
					// panels in the layout, so their sizes stay fixed across switches.
					layShopBoosters.setVisibility(View.INVISIBLE);
					layShopChips.setVisibility(View.VISIBLE);
					}
				});
			} 
		});

	}

	/**
	 * Counterpart of shopChipsPressed; shows boosters and hides chips once the press animation has
	 * finished.
	 */
	public void shopBoostersPressed(final View view) {

		System.out.println("********************METHOD - shopBoostersPressed");

		view.animate()
		.scaleXBy(-0.1f)
		.scaleYBy(-0.1f)
		.setDuration(1)
		.setListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) { 
				super.onAnimationEnd(animation);
				view.animate().scaleX(1f).scaleY(1f).setDuration(0).setListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) { super.onAnimationEnd(animation);
					layShopBoosters.setVisibility(View.VISIBLE);
					layShopChips.setVisibility(View.INVISIBLE);
					}
				});
			}
		});
	}
}
