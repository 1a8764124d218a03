/*
 * Robolectric tests of start-up and login. LoadActivity is launched with different stored
 * accounts, network states and backend states, and must hand over to LoginActivity, to a warning
 * dialog, or to the main screen with the server's data in its extras. Login, password recovery and
 * the back key on the login screen are driven through their views. The DatabaseHelper tables
 * ltvperson (the account) and livetv_vodlist (the search list) are counted to check what was
 * stored.
 */
package com.pelsalor.livetv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelsalor.livetv.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartUpTest extends Host {

	/**
	 * Opens a new DatabaseHelper on the app's database and counts the rows in the table.
	 */
	private static long count(String table) {
		return DatabaseUtils.queryNumEntries(new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), table);
	}

	@Test
	public void startUpWithoutAccountOpensLogin() throws Exception {
		launch(LoadActivity.class, new Intent());
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void startUpWithLoggedOutAccountOpensLogin() throws Exception {
		// Stored with login status 0. Login must open, and InquiryAuth.jsp must still have been
		// asked about USER as min.
		storeAccount(USER, PASSWORD, 0);
		launch(LoadActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals(USER, backend.lastRequest("InquiryAuth.jsp").get("min"));
	}

	@Test
	public void startUpWithoutNetworkWarnsAndClosesTheApp() throws Exception {
		// disconnect comes before launch, so the very first start-up sees no network. 5 s of
		// looper time lets any delayed step run before the dialog is read.
		disconnect();
		LoadActivity load = launch(LoadActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AlertDialog warning = dialog();
		assertTrue(message(warning).contains("無網路連線"));
		// No screen may start while the warning is up, and confirming it must close the loader.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		confirm(warning);
		assertTrue(load.isFinishing());
	}

	@Test
	public void startUpWithoutServerOpensLogin() throws Exception {
		// With the backend stopped, even a logged-in account must end on login.
		backend.stop();
		storeAccount(USER, PASSWORD, 1);
		launch(LoadActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void startUpWithLoggedInAccountHandsTheServerDataToTheMainScreen() throws Exception {
		// The arrays are the server's channel, VOD and message lists as handed to the main screen.
		Bundle extras = startUp().getIntent().getExtras();
		assertArrayEquals(new int[] { 1, 2, 3 }, extras.getIntArray("cpid"));
		assertArrayEquals(new String[] { "新聞台", "綜合台", "財經台" }, extras.getStringArray("tvtitlelist"));
		assertArrayEquals(new int[] { 11, 12, 14 }, extras.getIntArray("showidlist"));
		assertArrayEquals(new int[] { 11, 150 }, extras.getIntArray("lifeshowidlist"));
		assertArrayEquals(new int[] { 13 }, extras.getIntArray("artshowidlist"));
		// No show matches the games category, and GetVODListForMain.jsp then answers with an empty
		// body. The list is therefore expected to be missing, not empty.
		assertNull(extras.getIntArray("gamesshowidlist"));
		assertArrayEquals(new String[] { "新節目上線", "系統維護通知" }, extras.getStringArray("gcmlist"));
		assertEquals(USER, extras.getString("username"));
		assertFalse(extras.getBoolean("auth"));
		// the telepay flag is element 5 of ServerVer.jsp's answer
		assertEquals(1, extras.getInt("canTelepay"));
		// the search table is refreshed from GetVODListForSearch.jsp
		assertEquals(5L, (long) await(() -> count("livetv_vodlist") == 5 ? 5L : null));
	}

	/**
	 * Types both fields and taps login, then returns the login screen.
	 */
	private LoginActivity logIn(String username, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_et_username)).setText(username);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		login.findViewById(R.id.login_ibtlogin).performClick();
		return login;
	}

	@Test
	public void loginWithStoredAccountMarksItLoggedInAndStartsAgain() throws Exception {
		// A stored, logged-out account is checked locally: liveTVLogin.jsp is never called, and
		// login_status becomes 1.
		storeAccount(USER, PASSWORD, 0);
		logIn(USER, PASSWORD);
		assertEquals(LoadActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertNull(backend.lastRequest("liveTVLogin.jsp"));
		assertEquals(1L, DatabaseUtils.longForQuery(new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"select login_status from ltvperson", null));
	}

	@Test
	public void loginAcceptedByServerStoresAccountAndStartsAgain() throws Exception {
		// A new account accepted by liveTVLogin.jsp is stored as the single ltvperson row.
		logIn(USER, PASSWORD);
		assertEquals(LoadActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals(1, count("ltvperson"));
	}

	@Test
	public void loginRefusedByServerShowsNoAccountDialog() throws Exception {
		// The backend answers 400 for a wrong password. That must give the no-account dialog and
		// store nothing.
		logIn(USER, "wrong");
		assertTrue(message(dialog()).contains("無此帳號密碼"));
		assertEquals(0, count("ltvperson"));
	}

	@Test
	public void loginAnsweredWithAnErrorPageOrNotAtAllShowsBusyDialog() throws Exception {
		// The first attempt gets an error page. The second gets no answer at all, because the
		// backend is stopped at the end of the first pass. Both must show the busy dialog.
		backend.answer("liveTVLogin.jsp", "<html><body>503 Service Unavailable</body></html>");
		for (int attempt = 0; attempt < 2; attempt++) {
			logIn(USER, PASSWORD);
			AlertDialog busy = dialog();
			assertTrue(message(busy).contains("伺服器或網路忙碌中"));
			busy.dismiss();
			backend.stop();
		}
		assertEquals(0, count("ltvperson"));
	}

	@Test
	public void passwordRecoveryShowsStoredPasswordOfKnownAccountOnly() throws Exception {
		storeAccount(USER, PASSWORD, 1);
		// For the stored account, its password must appear in the dialog. For an unknown address
		// it must not. In both cases, confirming closes the screen.
		for (String account : new String[] { USER, "nobody@example.com" }) {
			GetPasswordActivity recovery = launch(GetPasswordActivity.class, new Intent());
			((EditText) recovery.findViewById(R.id.fgt_email)).setText(account);
			recovery.findViewById(R.id.ibt_fgt_send).performClick();
			AlertDialog dialog = dialog();
			assertEquals(account.equals(USER), message(dialog).contains(PASSWORD));
			confirm(dialog);
			assertTrue(recovery.isFinishing());
		}
	}

	@Test
	public void backOnLoginConfirmedFinishesTheAppsActivities() throws Exception {
		// No account is stored, so LoadActivity opens LoginActivity. Back is a down event and an
		// up event. It only asks first, and confirming must finish both the login screen and the
		// loader behind it.
		LoadActivity load = launch(LoadActivity.class, new Intent());
		LoginActivity login = next();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(login.isFinishing());
		confirm(dialog());
		assertTrue(login.isFinishing());
		assertTrue(load.isFinishing());
	}
}
