/*
 * Starts the profile app through its launch intent, or opens its store page instead;
 * MainScreenTest checks both branches.
 */
package com.obmedor.Utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the companion profile app, or its store page when it is not installed.
 */
public class ProfileAppLauncher {
	static final String PROFILE_PACKAGE = "com.obmedor.profile";

	public static void launchProfileApp(Activity activity) {
		try {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PROFILE_PACKAGE);
			// A null launch intent means the package manager knows no launchable activity in that
			// package, so a store VIEW intent is started instead; an exception from starting
			// either one ends the call without effect.
			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PROFILE_PACKAGE));
			}
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
