/*
 * Robolectric tests of smaller screens and services: the login page's sign-up link, the web page's
 * subno parameter, the subscribe and purchase screens, the about page's mail link, and the push
 * message and token services. Tests start a screen with launch, follow what it starts with next or
 * nextIntent, and answer its dialogs with confirm. The paid-purchase test runs on through the
 * loader and the main screen to the VOD player, checking that the subscriber flag is handed along
 * at each step.
 */
package com.pelsalor.livetv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.Map;

import billing.Billing;

public class ScreensTest extends Host {

	@Test
	public void joinMemberOpensTheSignUpPage() throws Exception {
		launch(LoginActivity.class, new Intent()).findViewById(R.id.login_tv_joinmember).performClick();
		assertEquals("http://pass.emome.net", loadedUrl(next()));
	}

	@Test
	public void webPageAddsTheSubscriberNumberExceptToPassLinks() {
		// The link already has a query, so subno is appended after it with &. Links on the pass
		// host are loaded unchanged.
		Intent intent = new Intent().putExtra("link", "http://vod3.tvservice.example/news/1.jsp?id=1").putExtra("subno", "0912345678");
		assertEquals("http://vod3.tvservice.example/news/1.jsp?id=1&subno=0912345678", loadedUrl(launch(WebActivity.class, intent)));
		intent.putExtra("link", "http://pass.emome.net/join");
		assertEquals("http://pass.emome.net/join", loadedUrl(launch(WebActivity.class, intent)));
	}

	private static SubscribeActivity subscribe(int canTelepay) {
		return launch(SubscribeActivity.class, new Intent().putExtra("username", USER).putExtra("canTelepay", canTelepay));
	}

	@Test
	public void subscribeScreenOffersTelepayOnlyWhenAllowed() {
		// canTelepay 0 hides the telepay button, 2 hides the textView8 label, and 1 shows the
		// button.
		assertEquals(View.INVISIBLE, subscribe(0).findViewById(R.id.subscribe_telp).getVisibility());
		assertEquals(View.INVISIBLE, subscribe(2).findViewById(R.id.textView8).getVisibility());
		assertEquals(View.VISIBLE, subscribe(1).findViewById(R.id.subscribe_telp).getVisibility());
	}

	@Test
	public void unpaidSubscriptionsAreRefused() throws Exception {
		// Both purchase routes open a SubscribeIABActivity, the telepay one as its
		// SubscribeTelepayActivity subclass. With no payment recorded for USER, the purchase ends
		// with the unfinished-subscription dialog. Confirming that dialog finishes the purchase
		// without starting anything else.
		for (int choice : new int[] { R.id.sub_tv_googleiab, R.id.subscribe_telp }) {
			subscribe(1).findViewById(choice).performClick();
			SubscribeIABActivity purchase = next();
			assertEquals(choice == R.id.subscribe_telp, purchase instanceof SubscribeTelepayActivity);
			assertTrue(message(dialog()).contains("訂閱未完成"));
			confirm(dialog());
			assertTrue(purchase.isFinishing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void paidPlayPurchaseStartsAgainAndTheMainScreenHandsOnTheSubscription() throws Exception {
		// USER is stored as logged in and marked paid for PLAY. The purchase screen then finishes
		// and the app starts again through LoadActivity to MainActivity.
		storeAccount(USER, PASSWORD, 1);
		Billing.setPaid(Billing.PLAY, USER);
		subscribe(0).findViewById(R.id.sub_tv_googleiab).performClick();
		assertTrue(next().isFinishing());
		assertTrue(next() instanceof LoadActivity);
		MainActivity main = next();
		// The grid's adapter may be set only after the VOD list arrives. Waiting for it keeps the
		// tap from landing on an empty grid.
		await(() -> ((GridView) main.findViewById(R.id.gridview_vod)).getAdapter());
		tapGridItem(main, R.id.gridview_vod, 0, R.id.img_movie_cover);
		VODContentActivity show = next();
		// The subscriber flag must reach the show screen from the main screen, and pressing play
		// there must open VODMediaPlayer.
		assertTrue(show.getIntent().getBooleanExtra("mSubscribedToInfiniteGas", false));
		show.findViewById(R.id.vod_content_play_btn).performClick();
		assertEquals(VODMediaPlayer.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void aboutTextOpensTheMailComposerOnlyWhenGmailIsInstalled() throws Exception {
		View text = launch(AboutActivity.class, new Intent()).findViewById(R.id.about_text_s13);
		text.performClick();
		// No activity handles the mail intent yet, so the click must start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Registers the mail app's compose activity for ACTION_SEND with message/rfc822. The same
		// click must now start an intent aimed at that component, with the event address in
		// EXTRA_EMAIL.
		ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(gmail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("message/rfc822");
		packages.addIntentFilterForActivity(gmail, filter);
		text.performClick();
		Intent mail = nextIntent();
		assertEquals(gmail, mail.getComponent());
		assertArrayEquals(new String[] { "event@service.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void pushMessageWithDataRunsTheJobAndOneWithoutDataDoesNot() {
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// A message with an empty data map and only a notification body must not run the job,
		// which shows as no log under MyJobService. A message with data must log exactly once.
		service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), "新節目上線"));
		assertTrue(ShadowLog.getLogsForTag("MyJobService").isEmpty());
		service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("show", "11"), null));
		assertEquals(1, ShadowLog.getLogsForTag("MyJobService").size());
	}

	@Test
	public void tokenRefreshRegistersTheTokenWithTheBackend() {
		// onTokenRefresh must send the current token to RegFCMClient.jsp. The sender is expected
		// to be the literal YOUR_GCM_SENDER_ID.
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
		Map<String, String> registration = backend.lastRequest("RegFCMClient.jsp");
		assertEquals(FirebaseInstanceId.getInstance().getToken(), registration.get("token"));
		assertEquals("YOUR_GCM_SENDER_ID", registration.get("sender"));
	}
}
