/*
 * Stand-in for the ad SDK's banner view, which this build does not have: a plain empty View, so
 * the game's ad row lays out and shows no ads.
 */
package com.adwo.adsdk;

import android.content.Context;
import android.view.View;

public class AdwoAdView extends View {

	public AdwoAdView(Context context, String publisherId, boolean testMode, int refreshSeconds) {
		super(context);
	}
}
