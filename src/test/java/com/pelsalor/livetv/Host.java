package com.pelsalor.livetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.GridView;

import com.pelsalor.livetv.util.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Callable;

import backend.Backend;
import billing.Billing;

/** Plays the device's part for the app under test: the backend stand-in, the stored data and the activity launches. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	protected static final String USER = "viewer@example.com";
	protected static final String PASSWORD = "tv2468";
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
	}

	@After
	public void stopBackend() {
		backend.stop();
		((Set<?>) ReflectionHelpers.getStaticField(Billing.class, "owned")).clear();
	}

	/** Runs the main looper until the check gives a value other than null or false. */
	protected static <T> T await(Callable<T> check) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The next activity that the app started. */
	protected static Intent nextIntent() throws Exception {
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Launches the next activity that the app started, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() throws Exception {
		Intent intent = nextIntent();
		return (T) launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The dialog on screen. */
	protected static AlertDialog dialog() throws Exception {
		return await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				? ShadowAlertDialog.getLatestAlertDialog() : null);
	}

	protected static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Taps a view of the grid's item at the position. */
	protected static void tapGridItem(Activity screen, int grid, int position, int view) {
		GridView gridView = (GridView) screen.findViewById(grid);
		gridView.getAdapter().getView(position, null, gridView).findViewById(view).performClick();
	}

	/** The device creates the surface of the view. */
	protected static void createSurface(SurfaceView surface) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	/** The stream that the live player's engine was given. */
	protected static String dataSource(MediaPlayerActivity player) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mMediaPlayer"), "dataSource");
	}

	protected static String loadedUrl(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.web_View)).getLastLoadedUrl();
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The device has no active network. */
	protected static void disconnect() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	protected static void storeAccount(String name, String password, int loginStatus) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("password", password);
		values.put("login_status", loginStatus);
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("ltvperson", null, values);
	}

	/** Starts the app with a logged-in account and returns its main screen. */
	protected static MainActivity startUp() throws Exception {
		storeAccount(USER, PASSWORD, 1);
		launch(LoadActivity.class, new Intent());
		return next();
	}
}
