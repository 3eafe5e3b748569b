/*
 * Drives the login, terms and preference code end to end under Robolectric, against the server
 * that TestSupport runs. Tests start activities with option extras and click their views.
 * Robolectric only records an intent started for result, so each one is taken and built into a new
 * activity by hand, and its result is handed back with receiveResult. Server answers come later,
 * so the static helpers poll with waitFor until a view, toast, started intent or finish appears.
 * Tests then check result codes and what NPPrefCtl stored; SnsTest reuses start, startedForResult
 * and waitToast.
 */
package com.callalin.npaccount;

import static com.quanolor.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolor.android.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.request.NPRequest;
import kr.co.callalin.npaccount.resultset.NPResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and visible, so the returned activity is resumed and
		// its views are laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity as startActivityForResult from caller does. */
	static <T extends Activity> T startForResult(Activity caller, Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The caller is set on the shadow before setup(), so the activity already has a calling
		// activity while onCreate runs, as one started for result would.
		shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
		return controller.setup().get();
	}

	/**
	 * getNextStartedActivityForResult removes the entry it returns, so successive calls yield
	 * successive starts and one already read is never seen again. The one-element array carries
	 * the value out of the Callable, which can only capture final locals.
	 */
	static ShadowActivity.IntentForResult startedForResult(final Activity activity) throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivityForResult();
				return started[0] != null;
			}
		});
		return started[0];
	}

	static void waitFinishing(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// True as soon as finish() has been called, not only once the activity is
				// destroyed.
				return activity.isFinishing();
			}
		});
	}

	static String waitToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Passes as soon as any toast exists, even one shown earlier; SnsTest.lastToast
				// resets ShadowToast after each read so that the next wait needs a new toast.
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	static LinearLayout termRows(final Activity terms) throws Exception {
		// Rows are added only once the terms arrive, so the container starts empty and is polled
		// until it has a child.
		final LinearLayout rows = (LinearLayout) terms.findViewById(R.id.npterms_terms);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() > 0;
			}
		});
		return rows;
	}

	/** Ticks every row and agrees; the terms screen answers RESULT_OK once the server took it. */
	static void agreeAll(Activity terms) throws Exception {
		LinearLayout rows = termRows(terms);
		// performClick toggles a row's checkbox, as the global terms test shows, so every row must
		// start unticked. A row that was already ticked ends unticked, and the agree press then
		// shows need_terms_agree instead of finishing.
		for (int i = 0; i < rows.getChildCount(); i++)
			rows.getChildAt(i).findViewById(R.id.npterms_item_checkbox).performClick();
		terms.findViewById(R.id.npterms_agree).performClick();
		waitFinishing(terms);
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
	}

	/**
	 * Types the credentials and presses login without waiting; callers wait for the toast or the
	 * finish that follows. The class parameter lets subclasses such as NPEmailLoginCheckActivity
	 * use the same steps.
	 */
	static NPLoginActivity login(Class<? extends NPLoginActivity> type, Intent intent, String id, String password) {
		NPLoginActivity login = start(type, intent);
		((EditText) login.findViewById(R.id.nplogin_id)).setText(id);
		((EditText) login.findViewById(R.id.nplogin_password)).setText(password);
		login.findViewById(R.id.nplogin_login_btn).performClick();
		return login;
	}

	/**
	 * Two guest logins on the same prefs: the first goes through the terms screen and stores an
	 * account, and the second finishes at once with the same npsn.
	 */
	@Test
	public void loginSelectGuestAgreesTermsAndSecondGuestLoginFinishesWithSameAccount() throws Exception {
		Intent extras = new Intent().putExtra("useGuest", true).putExtra("useNexonCom", true);
		NPLoginSelectActivity select = start(NPLoginSelectActivity.class, extras);
		// With only these two extras set, the fb button is hidden and the nxcom button shows.
		assertEquals(View.GONE, select.findViewById(R.id.nplogin_fb_btn).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.nplogin_nxcom_btn).getVisibility());
		select.findViewById(R.id.nplogin_guest_btn).performClick();
		// The first guest login starts the terms screen for result instead of finishing.
		ShadowActivity.IntentForResult terms = startedForResult(select);
		assertEquals(NPTermsActivity.class.getName(), terms.intent.getComponent().getClassName());
		// The terms screen is built from the captured intent with select as its caller, then every
		// row is agreed.
		agreeAll(startForResult(select, NPTermsActivity.class, terms.intent));
		// The terms result is fed back to select, which on RESULT_OK finishes with RESULT_OK
		// itself.
		shadowOf(select).receiveResult(terms.intent, Activity.RESULT_OK, null);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		NPPrefCtl pref = NPPrefCtl.getInstance();
		// After agreement the prefs hold an npsn, a non-empty NP token and master key, and login
		// type 9999.
		long npsn = pref.getNPSN();
		assertTrue(npsn > 1003);
		assertFalse(pref.getNPToken().isEmpty());
		assertFalse(pref.getMasterKey().isEmpty());
		assertEquals(9999, pref.getLoginType());

		// A second guest login finishes with RESULT_OK without starting any screen for result, and
		// the npsn is unchanged, so the stored account was reused.
		NPLoginSelectActivity again = start(NPLoginSelectActivity.class, extras);
		again.findViewById(R.id.nplogin_guest_btn).performClick();
		waitFinishing(again);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getNextStartedActivityForResult());
		assertEquals(npsn, pref.getNPSN());
		// The A-type select screen's guest button takes the same direct path.
		NPLoginATypeSelectActivity a = start(NPLoginATypeSelectActivity.class, extras);
		button(a, "guest").performClick();
		waitFinishing(a);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/**
	 * On the nxcom login, a wrong password keeps the screen open with a toast, the right one
	 * finishes it and remembers the id, the leaving account cancels with an error code, and back
	 * on the select screen cancels it.
	 */
	@Test
	public void loginSelectNexonComRightWrongAndWithdrawing() throws Exception {
		Intent extras = new Intent().putExtra("useNexonCom", true);
		NPLoginSelectActivity select = start(NPLoginSelectActivity.class, extras);
		select.findViewById(R.id.nplogin_nxcom_btn).performClick();
		ShadowActivity.IntentForResult started = startedForResult(select);
		assertEquals(NPAccount.REQUEST_NEXON_COM_LOGIN, started.requestCode);
		NPLoginActivity login = login(NPLoginActivity.class, started.intent, "player1", "wrong");
		// waitToast blocks until the refusal toast appears, and the screen must stay open for a
		// retry.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_id_password), waitToast());
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.nplogin_password)).setText("secret1");
		// The retry happens on the same screen, with only the password changed.
		login.findViewById(R.id.nplogin_login_btn).performClick();
		waitFinishing(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("player1", NPPrefCtl.getInstance().getLastNexonComID());
		assertEquals(1001, NPPrefCtl.getInstance().getNPSN());
		// A new login screen built from the same intent comes up with the remembered id already
		// typed in.
		assertEquals("player1", ((EditText) start(NPLoginActivity.class, started.intent).findViewById(R.id.nplogin_id)).getText().toString());
		shadowOf(select).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

		NPLoginSelectActivity leaving = start(NPLoginSelectActivity.class, extras);
		// The leaving account logs in through the intent captured from the first select screen;
		// the new select screen only receives the result.
		login = login(NPLoginActivity.class, started.intent, "leaving", "bye");
		waitFinishing(login);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		// Given the login screen's canceled result intent, the select screen finishes, and its own
		// result intent carries errorCode 1301.
		shadowOf(leaving).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(login).getResultIntent());
		assertTrue(leaving.isFinishing());
		assertEquals(1301, shadowOf(leaving).getResultIntent().getIntExtra("errorCode", 0));

		NPLoginSelectActivity closed = start(NPLoginSelectActivity.class, extras);
		// Back on a select screen finishes it with RESULT_CANCELED.
		closed.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
		assertTrue(closed.isFinishing());
	}

	/**
	 * Reads the type box's children in order, as their tags or, when tags is false, as their
	 * labels; the label branch casts each child to Button.
	 */
	private static List<String> buttons(Activity activity, boolean tags) {
		LinearLayout box = (LinearLayout) activity.findViewById(R.id.nplogin_type_box);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < box.getChildCount(); i++)
			words.add(tags ? (String) box.getChildAt(i).getTag() : ((Button) box.getChildAt(i)).getText().toString());
		return words;
	}

	private static View button(Activity activity, String tag) {
		return activity.findViewById(R.id.nplogin_type_box).findViewWithTag(tag);
	}

	/**
	 * Both select screens build one button per enabled option in a fixed order. On the A screen
	 * each label equals its tag, while the B screen has display labels and no email button.
	 */
	@Test
	public void loginTypeSelectButtonsFollowExtrasAndEachTagDoesItsJob() throws Exception {
		Intent all = new Intent();
		for (String use : new String[] { "useFacebook", "useGPlus", "useTwitter", "useNexonCom", "useNPAA", "useGuest" })
			all.putExtra(use, true);
		NPLoginATypeSelectActivity a = start(NPLoginATypeSelectActivity.class, all);
		List<String> tagsA = Arrays.asList("facebook", "google +", "twitter", "nexon", "email", "guest");
		assertEquals(tagsA, buttons(a, true));
		assertEquals(tagsA, buttons(a, false));
		NPLoginBTypeSelectActivity b = start(NPLoginBTypeSelectActivity.class, all);
		assertEquals(Arrays.asList("facebook", "google +", "twitter", "nexon", "guest"), buttons(b, true));
		assertEquals(Arrays.asList("Facebook", "Google", "Twitter", "Nexon.com", "Guest"), buttons(b, false));
		// With only useGuest set, the B screen shows the guest button alone.
		b = start(NPLoginBTypeSelectActivity.class, new Intent().putExtra("useGuest", true));
		assertEquals(Arrays.asList("guest"), buttons(b, true));

		// The email button starts a screen for result under REQUEST_EMAIL_LOGIN. Its intent is
		// replayed into NPEmailLoginCheckActivity, and a login there stores the address and login
		// type 4.
		button(a, "email").performClick();
		ShadowActivity.IntentForResult email = startedForResult(a);
		assertEquals(NPAccount.REQUEST_EMAIL_LOGIN, email.requestCode);
		NPLoginActivity emailLogin = login(NPEmailLoginCheckActivity.class, email.intent, "mail@example.com", "mailpass");
		waitFinishing(emailLogin);
		assertEquals(Activity.RESULT_OK, shadowOf(emailLogin).getResultCode());
		assertEquals("mail@example.com", NPPrefCtl.getInstance().getEmailAccountID());
		assertEquals(4, NPPrefCtl.getInstance().getLoginType());
		shadowOf(a).receiveResult(email.intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		a = start(NPLoginATypeSelectActivity.class, all);
		// The google + button shows no progress dialog, and the screen still answers the next
		// button by starting NPLoginActivity.
		button(a, "google +").performClick();
		assertFalse(a.progressDialog.isShowing());
		button(a, "nexon").performClick();
		assertEquals(NPLoginActivity.class.getName(), startedForResult(a).intent.getComponent().getClassName());

		a = start(NPLoginATypeSelectActivity.class, all);
		// The guest button shows the progress dialog while its request runs. Back does not finish
		// the screen in the meantime, and the terms screen is still started.
		button(a, "guest").performClick();
		assertTrue(a.progressDialog.isShowing());
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(NPTermsActivity.class.getName(), startedForResult(a).intent.getComponent().getClassName());
	}

	private NPTermsActivity termsScreen(Intent intent) throws Exception {
		NPLoginSelectActivity select = start(NPLoginSelectActivity.class, new Intent());
		// A guest login with a device id made distinct per call by nanoTime, so each call reaches
		// the terms screen. The caller's extras are merged into the captured terms intent before
		// NPTermsActivity is started for result.
		NPAccount.getInstance().loginAccount(select, NPAccount.LOGIN_TYPE_GUEST, "device-" + System.nanoTime(), "", null);
		Intent terms = startedForResult(select).intent;
		return startForResult(select, NPTermsActivity.class, terms.putExtras(intent));
	}

	/**
	 * On the two-row global terms screen, a click toggles the checkbox drawable, and agree with a
	 * row unticked shows need_terms_agree and stays open. The view button opens NPNoticeActivity
	 * on that term's page, useSave puts the agreed terms JSON in the result, and disagree cancels.
	 */
	@Test
	public void globalTermsTickAgreeSaveViewAndDisagree() throws Exception {
		NPTermsActivity terms = termsScreen(new Intent());
		LinearLayout rows = termRows(terms);
		assertEquals(2, rows.getChildCount());
		assertEquals("Privacy Policy", ((TextView) rows.getChildAt(1).findViewById(R.id.npterms_item_title)).getText().toString());
		ImageView tick = (ImageView) rows.getChildAt(0).findViewById(R.id.npterms_item_checkbox);
		// One click ticks only the first of the two rows, so the agree press below is refused.
		tick.performClick();
		assertEquals(R.drawable.check_t, shadowOf(tick.getDrawable()).getCreatedFromResId());
		terms.findViewById(R.id.npterms_agree).performClick();
		assertEquals(terms.getString(R.string.need_terms_agree), ShadowToast.getTextOfLatestToast());
		assertFalse(terms.isFinishing());
		// A second click unticks it again, so agreeAll later starts from two unticked rows.
		tick.performClick();
		assertEquals(R.drawable.check_n, shadowOf(tick.getDrawable()).getCreatedFromResId());

		// Row 0 is term 1, so its view button opens the notice screen on term 1's page.
		rows.getChildAt(0).findViewById(R.id.npterms_item_view).performClick();
		Intent page = shadowOf(terms).getNextStartedActivity();
		assertEquals(NPNoticeActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/m-page/term/text/1", page.getStringExtra("url"));
		agreeAll(terms);

		NPTermsActivity saved = termsScreen(new Intent().putExtra("useSave", true));
		agreeAll(saved);
		// With useSave, the result intent carries the agreed terms as JSON, here including the
		// second term's id.
		assertTrue(shadowOf(saved).getResultIntent().getStringExtra("terms").contains("\"termID\":2"));

		NPTermsActivity disagreed = termsScreen(new Intent());
		// Waits for the rows before pressing disagree, so the press comes after the list has
		// loaded.
		termRows(disagreed);
		disagreed.findViewById(R.id.npterms_disagree).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(disagreed).getResultCode());
	}

	/**
	 * Under the ko resource qualifier, the intent started by the second row's view button is
	 * replayed into NPTermViewActivity, which must show that term's title and text.
	 */
	@Test
	@Config(qualifiers = "ko")
	public void notGlobalTermsShowContentsInTermView() throws Exception {
		NPTermsActivity terms = termsScreen(new Intent());
		termRows(terms).getChildAt(1).findViewById(R.id.npterms_item_view).performClick();
		Intent view = shadowOf(terms).getNextStartedActivity();
		NPTermViewActivity termView = start(NPTermViewActivity.class, view);
		assertEquals("Privacy Policy", ((TextView) termView.findViewById(R.id.npterm_view_title)).getText().toString());
		assertEquals("We keep your account id and nothing else.",
				((TextView) termView.findViewById(R.id.npterm_view_content)).getText().toString());
	}

	/**
	 * Builds a terms JSON with ids 1 to count, each titled "Term i", with a comma before every
	 * item but the first. For count 2 it gives {"terms":[{"termID":1,"title":"Term
	 * 1"},{"termID":2,"title":"Term 2"}]}.
	 */
	private static String termsJson(int count) {
		StringBuilder json = new StringBuilder("{\"terms\":[");
		for (int i = 1; i <= count; i++)
			json.append(i > 1 ? "," : "").append("{\"termID\":").append(i).append(",\"title\":\"Term ").append(i).append("\"}");
		return json.append("]}").toString();
	}

	private static int rows(Activity list, int id) {
		return ((LinearLayout) list.findViewById(id)).getChildCount();
	}

	/**
	 * Portrait puts every term in plate_item, while landscape splits them over two columns, left
	 * (count+1)/2 and right count/2. With 3 terms that is 2 and 1, and with 5 terms it is 3 and 2.
	 */
	@Test
	public void termsListInPortraitAndLandscapeOpensTermPages() throws Exception {
		NPAccount.getInstance(RuntimeEnvironment.getApplication());
		for (int count : new int[] { 3, 5 }) {
			Intent intent = new Intent().putExtra("termsList", termsJson(count)).putExtra("title", "Our terms");
			// setQualifiers affects activities built afterwards, so the orientation is set before
			// each start.
			RuntimeEnvironment.setQualifiers("port");
			NPTermsListActivity list = start(NPTermsListActivity.class, intent);
			assertEquals(count, rows(list, R.id.plate_item));
			assertEquals("Our terms", ((TextView) list.findViewById(R.id.title)).getText().toString());
			RuntimeEnvironment.setQualifiers("land");
			list = start(NPTermsListActivity.class, intent);
			assertEquals((count + 1) / 2, rows(list, R.id.plate_item_left));
			assertEquals(count / 2, rows(list, R.id.plate_item_right));
			((LinearLayout) list.findViewById(R.id.plate_item_right)).getChildAt(0).performClick();
			// The first right-hand item opens term 2's page, so the right column begins with the
			// second term.
			assertEquals("http://127.0.0.1:18080/m-page/term/text/2", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
		}
	}

	/**
	 * The last nxcom id is kept in the NPlay.mtcg prefs file in a form that is neither empty nor
	 * holds the id, yet it reads back unchanged. The npsn keys are 16 bytes and differ from their
	 * temp counterparts, and copyFromTempKeys copies the temp email id only when the temp login
	 * type is 4.
	 */
	@Test
	public void prefsKeepNexonIdEncryptedAndKeysFollowNpsn() {
		NPAccount.getInstance(RuntimeEnvironment.getApplication());
		NPPrefCtl pref = NPPrefCtl.getInstance();
		pref.setLastNexonComID("player1");
		// Reads the raw string straight from SharedPreferences so it can be compared with what the
		// getter returns.
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("NPlay.mtcg", 0).getString("lastNXComID", "");
		assertFalse(stored.isEmpty() || stored.contains("player1"));
		assertEquals("player1", pref.getLastNexonComID());

		pref.setNPSN(1001);
		pref.setTempNPSN(1002);
		assertEquals(16, pref.getNPSNKey().length);
		assertFalse(Arrays.equals(pref.getNPSNKey(), pref.getTempNPSNKey()));

		pref.setTempEmailAccountID("mail@example.com");
		pref.setTempLoginType(1);
		// With temp login type 1, the temp npsn is copied but the temp email id is not: the npsn
		// becomes 1002 and the email stays empty.
		pref.copyFromTempKeys();
		assertEquals("", pref.getEmailAccountID());
		assertEquals(1002, pref.getNPSN());
		// Type 4, which the email login stored in the type-select test, makes the copy include the
		// email id.
		pref.setTempLoginType(4);
		pref.copyFromTempKeys();
		assertEquals("mail@example.com", pref.getEmailAccountID());
	}

	/**
	 * The "nothing" request answers CODE_PARSE_ERR2. With the server stopped, a guest login
	 * answers CODE_NETWORK_UNAVAILABLE with a detail, and a terms screen then shows a toast
	 * containing 10009 and still closes on back.
	 */
	@Test
	public void requestsAnswerParseErrorForBadJsonAndNetworkCodeWithoutServer() throws Exception {
		// One slot per request; each callback fills its slot, and the test polls until that slot
		// is set.
		final NPResult[] results = new NPResult[2];
		NPAccount account = NPAccount.getInstance(RuntimeEnvironment.getApplication());
		account.sendRequest(new NPRequest("nothing", NPResult.class, new NPAccount.NPListener() {
			public void onResult(NPResult result) {
				results[0] = result;
			}
		}));
		// The first request must finish before the server stops, or it would fail on the network
		// too.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results[0] != null;
			}
		});
		server.stop();
		try {
			// Called with a null activity; only the listener's answer is checked.
			account.login(null, NPAccount.LOGIN_TYPE_GUEST, new NPAccount.NPListener() {
				public void onResult(NPResult result) {
					results[1] = result;
				}
			});
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return results[1] != null;
				}
			});
			// A terms screen started for result from a plain Activity, with no extras.
			NPTermsActivity terms = startForResult(start(Activity.class, new Intent()), NPTermsActivity.class, new Intent());
			assertTrue(waitToast().contains("10009"));
			terms.onBackPressed();
			assertTrue(terms.isFinishing());
		} finally {
			// Restarts the server even if something above throws, and the asserts come after the
			// finally, so a failing check never leaves the server stopped.
			startServer();
		}
		assertEquals(NPResult.CODE_PARSE_ERR2, results[0].errorCode);
		assertEquals(NPResult.CODE_NETWORK_UNAVAILABLE, results[1].errorCode);
		assertNotEquals("", results[1].errorDetail);
	}
}
