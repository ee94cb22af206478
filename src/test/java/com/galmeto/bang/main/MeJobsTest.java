/*
 * Robolectric tests drive the Me page, card editing, settings, replays and name card screens by
 * clicking their views, then check both what the screens show and what the test server holds. The
 * helpers work together as follows. signIn creates a fresh QQ account through the login screen.
 * started waits for the next activity a screen launches. answer hands a result back for a
 * startActivityForResult request. api and user query the server directly over HTTP. A screen that
 * returns a result is launched on its own from the intent its caller queued, and its result code
 * and intent are then passed back to the caller through answer.
 */
package com.galmeto.bang.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.ui.activity.H5ViewActivity;
import com.galmeto.bang.framework.widget.UpgradeDialog;
import com.galmeto.bang.main.account.UserLogin;
import com.galmeto.bang.main.ui.me.AboutActivity;
import com.galmeto.bang.main.ui.me.CitySetter;
import com.galmeto.bang.main.ui.me.MyIntroduceEdit;
import com.galmeto.bang.main.ui.me.MyNameCardEdit;
import com.galmeto.bang.main.ui.me.NameCardActivity;
import com.galmeto.bang.main.ui.me.PlaybackVideoActivity;
import com.galmeto.bang.main.ui.me.ServerActivity;
import com.galmeto.bang.main.ui.me.SettingActivity;
import com.galmeto.bang.push.PushRoomActivity;
import com.galmeto.bang.video.PersonalVideo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J12-J16: Me page, edit my card, settings, my replays, the name card page. */
public class MeJobsTest extends AppTestBase {
	/**
	 * Counter appended to each generated uid, so two sign-ins within the same millisecond still
	 * get distinct accounts; it is static and shared by every test in the JVM.
	 */
	private static int seq;

	/** Signs in a new QQ account on the login screen, as UserLogin does; returns its MainActivity intent. */
	static Intent signIn(String nickname) {
		// Logging out first means the login result read afterwards can only come from this
		// sign-in.
		SettingManager.getInstance().logout(); // as Settings does before another account signs in
		// Worked example: a clock of 1234567890123 ms and seq 3 give 1234567890123 % 100000000 =
		// 67890123, so the uid is "me_67890123_3".
		String uid = "me_" + System.currentTimeMillis() % 100000000 + "_" + seq++;
		// Registers the account the QQ login will report, with a loopback avatar URL and a token
		// built from the same uid.
		ShareSDK.setAccount(QQ.NAME, uid, nickname, "http://127.0.0.1/" + uid + ".png", "tok_" + uid);
		Activity login = launch(UserLogin.class, new Intent());
		login.findViewById(R.id.btn_qq).performClick();
		// The MainActivity intent is only checked and returned, not launched; callers that need
		// the home screen launch it themselves.
		Intent main = started(login, 10000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	static Intent started(Activity from, long ms) {
		// A one-element array carries the intent out of the lambda, because a lambda may capture
		// only effectively final locals.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each poll consumes it and a
		// later call sees only newer starts.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		assertNotNull("nothing started by " + from, next[0]);
		return next[0];
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static long me() {
		// Valid only after a sign-in, since it reads the current login result.
		return SettingManager.getInstance().getLoginResult().getUserId();
	}

	/** A reply of the server's API, as the app's requests get it. */
	static JsonObject api(String json) throws Exception {
		// The whole request JSON goes URL-encoded into the parameter query value; the reply must
		// be a JSON object, or getAsJsonObject throws.
		URL url = new URL(server.baseUrl() + "/server/entrance?parameter=" + URLEncoder.encode(json, "UTF-8"));
		return JsonParser.parseString(new String(read(url), "UTF-8")).getAsJsonObject();
	}

	/** The user as the server holds it (80020001). */
	static JsonObject user(long id) {
		try {
			// Checked exceptions become AssertionError, so this can be called from inside
			// waitUntil lambdas.
			return api("{\"FuncTag\":80020001,\"userId\":" + id + "}");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static byte[] read(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies 8 KB at a time until read returns 0 or -1; try-with-resources closes the
			// stream even when an assertion fails.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	static void writePicture(Uri uri) throws Exception {
		// Writes a 64×64 JPEG filled with 0xff3366cc to the URI's file path, so only file: URIs
		// work; it serves both the picked picture and the crop output.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static int centreColour(android.graphics.drawable.Drawable d) {
		// A missing drawable, or one without an intrinsic size, yields 0, which never equals the
		// expected colour, so waitUntil simply keeps polling.
		if (d == null || d.getIntrinsicWidth() <= 0) return 0;
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new android.graphics.Canvas(b));
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// JPEG is lossy, so the decoded centre pixel drifts from the written colour; any pixel
		// with blue above 180 and red below 90 is snapped back to exactly 0xff3366cc so callers
		// can compare with ==. For example, 0xff3467cb has blue 203 and red 52, so it returns
		// 0xff3366cc.
		return android.graphics.Color.blue(p) > 180 && android.graphics.Color.red(p) < 90 ? 0xff3366cc : p;
	}

	/** Answers the activity's last request for a result as the started screen would. */
	static Intent answer(Activity a, int resultCode, Intent data) {
		// Takes and removes the most recent startActivityForResult request, then delivers the
		// result to the activity's onActivityResult.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, resultCode, data);
		return asked;
	}

	@Test
	public void j12_mePageShowsMyProfileAndOpensItsScreens() {
		MainActivity home = HomeJobsTest.signIn("qq_10004", "Tom").get();
		// The right tab is the Me page; its ID line is filled in asynchronously, hence the wait on
		// the next line.
		home.findViewById(R.id.id_tab_right).performClick();
		long id = me();
		assertTrue(waitUntil(() -> text(home, R.id.bang_me_userId).equals("ID: " + id), 10000));
		assertEquals(SettingManager.getInstance().getLoginResult().getNickname(), text(home, R.id.bang_me_nickname));
		// The count comes from the server's data for the qq_10004 account this test signs in.
		assertEquals("Following 2", text(home, R.id.bang_me_followCount));
		// No identity application yet: the identity-check row is offered.
		assertTrue(waitUntil(() -> home.findViewById(R.id.bang_me_auth).getVisibility() == View.VISIBLE, 5000));
		// rows and screens are parallel arrays: clicking rows[i] must start exactly screens[i],
		// and because each check consumes its intent, the next iteration sees only its own start.
		int[] rows = {R.id.bang_me_edit, R.id.bang_me_setting, R.id.tvPlayBack};
		Class<?>[] screens = {MyNameCardEdit.class, SettingActivity.class, PlaybackVideoActivity.class};
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void j13_editMyCardUploadsAnAvatarAndSavesCityIntroductionAndName() throws Exception {
		signIn("Max");
		// The avatar flow below runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		long id = me();
		MyNameCardEdit edit = launch(MyNameCardEdit.class, new Intent());
		assertEquals(String.valueOf(id), text(edit, R.id.kk_id));

		// Avatar: a picture from the gallery, cropped, uploaded to the bucket, then updateUserInfo.
		edit.findViewById(R.id.row_avatar).performClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Builds the menu row at position 1 from the adapter and clicks it; the row is created
		// detached from the list, which is enough to run its click listener.
		menu.getAdapter().getView(1, null, menu).performClick();
		// The picture lives in the app's cache directory, so writePicture can write it through the
		// plain file path.
		Uri picture = Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
		writePicture(picture);
		answer(edit, Activity.RESULT_OK, new Intent().setData(picture));
		// Answering the gallery request makes the card ask for a crop; the crop intent's
		// EXTRA_OUTPUT is where the cropper would write, so the test writes the picture there
		// itself before returning RESULT_OK with no data.
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		writePicture(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		String avatarPrefix = server.baseUrl() + "/newbang/image/";
		// The upload is asynchronous; it counts as done once the local portrait becomes a URL
		// under the server's image path, allowing up to 20 seconds.
		assertTrue(waitUntil(() -> SettingManager.getInstance().getLoginResult().getPortrait().startsWith(avatarPrefix), 20000));
		String portrait = SettingManager.getInstance().getLoginResult().getPortrait();
		// The server's stored portrait must equal the local one, and that URL must serve a
		// non-empty file.
		assertEquals(portrait, user(id).get("portrait").getAsString());
		assertTrue(read(new URL(portrait)).length > 0);
		// The avatar view now shows the uploaded (blue) picture.
		assertTrue(waitUntil(() -> centreColour(((android.widget.ImageView) edit.findViewById(R.id.avatar)).getDrawable()) == 0xff3366cc, 10000));

		// Sex is kept locally and saved with the next field.
		edit.findViewById(R.id.row_sex).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.man_choice).performClick();
		// The chosen sex is only sent with the next saved field, so the gender check waits until
		// after the city is saved.
		sex.findViewById(R.id.next_btn).performClick();

		// City from city.dat.
		edit.findViewById(R.id.row_city).performClick();
		// peekNextStartedActivityForResult leaves the request queued, so answer can still take it
		// later and return the city to the card.
		CitySetter cities = launch(CitySetter.class, shadowOf(edit).peekNextStartedActivityForResult().intent);
		ExpandableListView list = cities.getExpandableListView();
		assertEquals("Beijing", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText());
		list.expandGroup(0);
		// Idling lets the expanded list lay out its rows, so getChildAt(1) exists; with group 0
		// expanded, flat position 0 is the group header and position 1 is its first child.
		idle(100);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		answer(edit, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertTrue(waitUntil(() -> text(edit, R.id.city).equals("Dongcheng"), 10000));
		// The server stores the chosen district as city id 101.
		assertEquals(101, user(id).get("cityId").getAsInt());
		assertEquals(1, SettingManager.getInstance().getLoginResult().getGender());

		// Introduction through MyIntroduceEdit.
		edit.findViewById(R.id.row_introduce).performClick();
		MyIntroduceEdit intro = launch(MyIntroduceEdit.class, shadowOf(edit).peekNextStartedActivityForResult().intent);
		((EditText) intro.findViewById(R.id.edit_introduce)).setText("Loves-kites");
		intro.findViewById(R.id.right_text).performClick();
		// Forwards MyIntroduceEdit's own result to the card, as if that screen had returned to it.
		answer(edit, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		assertTrue(waitUntil(() -> text(edit, R.id.txt_introduce).equals("Loves-kites"), 10000));
		assertEquals("Loves-kites", user(id).get("introduce").getAsString());

		// Nickname.
		String name = "Mx" + (id % 100000);
		// null means no toast appeared at once, so the name passed the card's own checks and went
		// on to the server.
		assertEquals(null, renameTo(edit, name));
		assertTrue(waitUntil(() -> text(edit, R.id.nick_name).equals(name), 10000));
		assertEquals(name, user(id).get("nickname").getAsString());
	}

	/** Types a nickname in the name dialog and saves; returns the toast shown at once, if any. */
	static String renameTo(MyNameCardEdit edit, String name) {
		// Clearing earlier toasts ensures the returned text belongs only to this attempt.
		ShadowToast.reset();
		edit.findViewById(R.id.row_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_input)).setText(name);
		dialog.findViewById(R.id.positive_button).performClick();
		// A short idle lets the immediate validation toast show before it is read.
		idle(10);
		String toast = ShadowToast.getTextOfLatestToast();
		// The dialog is dismissed, so the next call's getLatestDialog finds a fresh one.
		dialog.dismiss();
		return toast;
	}

	@Test
	public void nicknameRulesRefuseShortSensitiveAndDigitNamesAndRollBackATakenOne() {
		signIn("Ned");
		MyNameCardEdit edit = launch(MyNameCardEdit.class, new Intent());
		String before = SettingManager.getInstance().getLoginResult().getNickname();
		Context c = RuntimeEnvironment.getApplication();
		// The minimum-length tip is the string formatted with 3.
		assertEquals(c.getString(R.string.kk_nick_name_length_min_tip, 3), renameTo(edit, " ab "));
		assertEquals(c.getString(R.string.kk_user_register_account_has_sensitive_sre), renameTo(edit, "myscamshop"));
		assertEquals(c.getString(R.string.kk_name_series_number), renameTo(edit, "ab1234567"));
		// "Nina" passes the local checks but is user 10003's name; the server refuses it with
		// 30020003, and only that error's message appears, asynchronously.
		renameTo(edit, "Nina");
		assertTrue(waitUntil(() -> ErrorCodes.getErrorMessage(30020003).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the refusal, both the shown name and the stored login result must still hold the
		// old nickname.
		assertEquals(before, text(edit, R.id.nick_name));
		assertEquals(before, SettingManager.getInstance().getLoginResult().getNickname());
	}

	@Test
	public void j14_settingsOpenHelpAboutAgreementAndOfferAnUpgradeToDownload() throws Exception {
		signIn("Sam");
		SettingActivity settings = launch(SettingActivity.class, new Intent());
		settings.findViewById(R.id.bang_setting_help).performClick();
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(H5ViewActivity.class.getName(), help.getComponent().getClassName());
		// The help URL is built from the server base URL, the user's id and the session token.
		assertEquals(server.baseUrl() + "/helper/feedback/?userId=" + me() + "&token=" + SettingManager.getInstance().getLoginResult().getToken(),
				help.getStringExtra("url"));

		settings.findViewById(R.id.bang_setting_about).performClick();
		AboutActivity about = launch(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
		assertTrue(text(about, R.id.version_txt).contains(com.galmeto.bang.util.AppUtils.getVersionName(about)));
		settings.findViewById(R.id.bang_setting_server).performClick();
		ServerActivity agreement = launch(ServerActivity.class, shadowOf(settings).getNextStartedActivity());
		// The agreement screen must show text that begins with the expected heading.
		assertTrue(text(agreement, R.id.textView).startsWith("Terms of Service"));

		UpgradeDialog dialog = upgradeOffered(settings, 1);
		dialog.findViewById(R.id.btn).performClick();
		DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		long id = 0;
		while (shadowOf(downloads).getRequest(id) == null) id++;
		assertEquals(server.baseUrl() + "/download/bang.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// The completion broadcast carries that id, and the app answers it by starting the install
		// intent checked below.
		settings.sendBroadcast(done);
		idle(100);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** Has the server offer a newer version with the given status and checks from settings. */
	static UpgradeDialog upgradeOffered(SettingActivity settings, int status) {
		// Offers a version code one above the installed one, so the app always sees an upgrade.
		server.offerVersion(com.galmeto.bang.framework.util.CommonUtil.getVersionCode(settings) + 1, status);
		try {
			settings.findViewById(R.id.bang_setting_upgrade).performClick();
			// The dialog showing before the click is remembered, so only a new UpgradeDialog ends
			// the wait.
			Dialog before = ShadowDialog.getLatestDialog();
			assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof UpgradeDialog, 10000));
			return (UpgradeDialog) ShadowDialog.getLatestDialog();
		} finally {
			// Resets the offer to version 0 even when the wait fails, so later update checks see
			// no newer version.
			server.offerVersion(0, 1);
		}
	}

	@Test
	public void upgradeStatusOneIsOptionalTwoForcedThreeQuits() {
		signIn("Uma");
		SettingActivity settings = launch(SettingActivity.class, new Intent());
		ShadowToast.reset();
		settings.findViewById(R.id.bang_setting_upgrade).performClick();
		// Because the previous offer was reset, this check finds nothing newer and only shows a
		// toast.
		assertTrue(waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(settings.getString(R.string.soft_check_newest), ShadowToast.getTextOfLatestToast());

		UpgradeDialog optional = upgradeOffered(settings, 1);
		assertEquals(View.VISIBLE, optional.findViewById(R.id.close_btn).getVisibility());
		optional.findViewById(R.id.close_btn).performClick();
		assertTrue(!optional.isShowing());

		UpgradeDialog forced = upgradeOffered(settings, 2);
		assertEquals(View.GONE, forced.findViewById(R.id.close_btn).getVisibility());
		forced.onBackPressed();
		// With status 2, the back key leaves the dialog open; the test then dismisses it itself.
		assertTrue(forced.isShowing());
		forced.dismiss();

		UpgradeDialog quit = upgradeOffered(settings, 3);
		quit.findViewById(R.id.btn).performClick();
		// With status 3, the button kills the app's own process.
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void j15_myReplaysListOpenAndDelete() throws Exception {
		signIn("Rae");
		long id = me();
		// addReplay returns the new replay's id; the first one added is expected at grid position
		// 0.
		long first = server.addReplay(id, "Kite day");
		server.addReplay(id, "Beach walk");
		PlaybackVideoActivity replays = launch(PlaybackVideoActivity.class, new Intent());
		GridView grid = replays.findViewById(R.id.gvVideoList);
		assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000));
		// Lets the grid lay out its rows before getChildAt is used.
		idle(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(replays).getNextStartedActivity();
		assertEquals(PersonalVideo.class.getName(), open.getComponent().getClassName());
		assertEquals(first, open.getLongExtra("videoId", 0));

		// right_text switches the grid into selection mode; the next click selects the first
		// replay, then tvDelete and the confirm button delete it.
		replays.findViewById(R.id.right_text).performClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		replays.findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 1, 10000));
		// The server's replay list for this actor must be down to one item.
		assertEquals(1, api("{\"FuncTag\":80020009,\"actorId\":" + id + "}").getAsJsonArray("videoInfoList").size());
	}

	@Test
	public void j15_emptyReplaysGoLiveOpensTheBroadcastPreview() {
		MainActivity home = launch(MainActivity.class, signIn("Gil"));
		home.findViewById(R.id.id_tab_right).performClick();
		idle(300);
		home.findViewById(R.id.tvPlayBack).performClick();
		// Home started the replays screen for a result, and the go-live answer is passed back to
		// it below.
		PlaybackVideoActivity replays = launch(PlaybackVideoActivity.class, shadowOf(home).peekNextStartedActivityForResult().intent);
		assertTrue(waitUntil(() -> replays.findViewById(R.id.llContentNone).isShown(), 10000));
		replays.findViewById(R.id.tvToLive).performClick();
		answer(home, shadowOf(replays).getResultCode(), shadowOf(replays).getResultIntent());
		// On that result, home opens the broadcast room.
		assertEquals(PushRoomActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j16_nameCardLinkShowsTheUserAndFollows() throws Exception {
		signIn("Flo");
		long id = me();
		// An H5 page's bang://namecard link is handed to the system, which opens the name card.
		H5ViewActivity page = launch(H5ViewActivity.class, new Intent().putExtra("title", "t").putExtra("url", server.baseUrl() + "/activity/1"));
		android.webkit.WebView web = page.findViewById(R.id.webview);
		// The link is given to the page's WebViewClient, which starts an intent for it instead of
		// loading it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bang://namecard?userid=10003");
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(NameCardActivity.class.getName(),
				page.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		NameCardActivity card = launch(NameCardActivity.class, link);
		// The card reads user id 10003 from the link and shows that user's nickname.
		assertTrue(waitUntil(() -> text(card, R.id.bang_me_nickname).equals("Nina"), 10000));
		GridView videos = card.findViewById(R.id.gd_voideo_list);
		assertTrue(waitUntil(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2, 10000));
		idle(100);
		assertEquals("Sunset in watercolour", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_live_title)).getText().toString());

		card.findViewById(R.id.layout_follow).performClick();
		// A follow raises the signed-in user's followCount on the server to 1, and a second tap
		// brings it back to 0.
		assertTrue(waitUntil(() -> user(id).get("followCount").getAsInt() == 1, 10000));
		assertEquals(card.getString(R.string.bang_name_card_noticed), text(card, R.id.tv_follow));
		card.findViewById(R.id.layout_follow).performClick();
		assertTrue(waitUntil(() -> user(id).get("followCount").getAsInt() == 0, 10000));

		// The user id can also come from a long "user_id" extra instead of a link.
		NameCardActivity byExtra = launch(NameCardActivity.class, new Intent().putExtra("user_id", 10002L));
		assertTrue(waitUntil(() -> text(byExtra, R.id.bang_me_nickname).equals("Marco"), 10000));
	}

	/** The name dialog counts the typed characters against the ten a nickname may have. */
	@Test
	public void nameDialogCountsTypedCharactersAgainstTheLimit() {
		signIn("Cam");
		MyNameCardEdit edit = launch(MyNameCardEdit.class, new Intent());
		edit.findViewById(R.id.row_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_input)).setText("Camila");
		// The counter shows typed length over the limit: six letters give "6/10".
		assertEquals("6/10", ((TextView) dialog.findViewById(R.id.txt_size)).getText().toString());
	}

	@Test
	public void j13_aNameSavedJustBeforeLeavingTheCardIsKept() {
		signIn("Joy");
		String name = "Jo" + (me() % 100000);
		ActivityController<MyNameCardEdit> named = Robolectric.buildActivity(MyNameCardEdit.class, new Intent()).setup();
		named.get().findViewById(R.id.row_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_input)).setText(name);
		dialog.findViewById(R.id.positive_button).performClick();
		// The activity is closed right after saving; the rename must still reach the server and
		// update the login result.
		named.pause().stop().destroy();
		assertTrue(waitUntil(() -> name.equals(SettingManager.getInstance().getLoginResult().getNickname()), 10000));
	}

	@Test
	public void j13_anUnsavedIntroductionStaysWhenAnotherAppWasInFront() {
		signIn("Kai");
		ActivityController<MyIntroduceEdit> intro = Robolectric.buildActivity(MyIntroduceEdit.class, new Intent().putExtra("introduce", "Hi")).setup();
		EditText text = intro.get().findViewById(R.id.edit_introduce);
		assertEquals("Hi", text.getText().toString());
		text.setText("Kites and tea");
		// Pausing, stopping, restarting and resuming the same instance, without recreating it,
		// must keep the edited text rather than restoring the "Hi" extra.
		intro.pause().stop().restart().resume();
		assertEquals("Kites and tea", text.getText().toString());
	}

	@Test
	public void j16_nameCardVideosShowTheirViewCounts() {
		// No sign-in is needed to view another user's card.
		NameCardActivity card = launch(NameCardActivity.class, new Intent().putExtra("user_id", 10003L));
		GridView videos = card.findViewById(R.id.gd_voideo_list);
		assertTrue(waitUntil(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2, 10000));
		idle(100);
		// The first video's view count is read from its row after layout.
		assertEquals("120", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
	}
}
