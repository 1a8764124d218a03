/*
 * Starts the activity named by the launcher intent, then keeps launching whichever screen each one
 * starts next until next() times out. It then prints the class of the last screen and the text of
 * its visible views.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher, as Android does, and prints the screen it shows. */
public class LaunchApp extends Host {
	@Test
	public void launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		try {
			// The loop ends only through the AssertionError that await throws when no further
			// activity was started.
			for (;;)
				screen = next();
		} catch (AssertionError noMoreScreens) {
			System.out.println("On screen: " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// An empty text view prints its hint instead, so an empty field shows what it asks for.
		if (view instanceof TextView)
			System.out.println("  " + (((TextView) view).length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint()));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
