/*
 * Runs account flows from start to end against the game server that AppTest starts. Each test
 * types into and taps the screens, waits for the intent the app starts next, and checks what is
 * shown, the app's user state and the server's store of accounts and sessions. Log-in,
 * registration and the background work they start finish only inside AppTest's waits.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.DefaultActivity;
import velvitix.onesixfun.activity.LoginActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.SettingActivity;
import velvitix.onesixfun.activity.UserInfoActivity;
import velvitix.onesixfun.activity.ZoneActivity;
import velvitix.onesixfun.api.request.Checkin;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.LocationService;

public class AccountJobsTest extends AppTest {

	@Test
	public void freshInstallStartsAtLogin() {
		DefaultActivity start = open(DefaultActivity.class);
		Intent next = nextStarted(start);
		// With no stored account, the launcher goes straight to the login screen.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logInOpensMainScreen() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.editText_Email, "tom@game.example");
		type(login, R.id.editText_Password, "tom123");
		tap(login, R.id.button_confirm);
		Intent next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = open(next);
		assertTrue(main.findViewById(android.R.id.title) != null);
	}

	@Test
	public void storedAccountLogsInAtStart() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.editText_Email, "tom@game.example");
		type(login, R.id.editText_Password, "tom123");
		tap(login, R.id.button_confirm);
		// Waiting for the next screen makes sure the log-in, and so the stored account, has
		// finished before the launcher runs again.
		nextStarted(login);

		// the next start of the app finds the stored account and skips the login screen
		Intent next = nextStarted(open(DefaultActivity.class));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Tom", ((TextView) open(next).findViewById(android.R.id.title)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsLoginFailed() {
		LoginActivity login = open(nextStarted(open(DefaultActivity.class)));
		type(login, R.id.editText_Email, "tom@game.example");
		type(login, R.id.editText_Password, "wrong");
		tap(login, R.id.button_confirm);
		// The log-in runs in the background, so the failure message can be checked only once it
		// has been shown.
		waitFor(() -> "登录失败".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// Besides the toast, a failed log-in starts no screen and leaves the user not
		// authenticated.
		assertFalse(app.user.getAuth());
	}

	@Test
	public void registerNewAccount() {
		LoginActivity login = open(nextStarted(open(DefaultActivity.class)));
		// The switch shows the registration fields, which include the name field typed next.
		tap(login, R.id.button_switch);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_LinearLayout1).getVisibility());
		type(login, R.id.editText_Name, "Lily");
		type(login, R.id.editText_Email, "lily@game.example");
		type(login, R.id.editText_Password, "lily123");
		tap(login, R.id.button_confirm);

		MainActivity main = open(nextStarted(login));
		assertEquals("Lily", ((TextView) main.findViewById(android.R.id.title)).getText().toString());
		// The server keeps the account with the typed password, and the app takes the uid that the
		// server gave.
		assertEquals("lily123", server.store.byEmail("lily@game.example").password);
		assertEquals(server.store.byEmail("lily@game.example").uid, app.user.getUid());
	}

	@Test
	public void backOnMainScreenQuits() {
		loggedInAs("tom@game.example", "tom123");
		MainActivity main = open(MainActivity.class);
		// The back key is handed to onKeyDown directly; the main screen then asks for confirmation
		// before quitting.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("点击确定将退出16Fun。", dialogText(R.id.dialog_description));
		tapInDialog(R.id.dialog_confirm);

		// Confirming kills the process and ends the server session, but the stored email is kept.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(server.store.sessions.isEmpty());
		// the account stays stored, so the next start logs in by itself
		assertEquals("tom@game.example", app.user.getEmail());
	}

	@Test
	public void logOutThenLogInAgain() throws Exception {
		// a new account, registered from the app's start
		LoginActivity register = open(nextStarted(open(DefaultActivity.class)));
		tap(register, R.id.button_switch);
		type(register, R.id.editText_Name, "Lily");
		type(register, R.id.editText_Email, "lily@game.example");
		type(register, R.id.editText_Password, "lily123");
		tap(register, R.id.button_confirm);
		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class, nextStarted(register)).setup();
		MainActivity main = mainCtl.get();
		Checkin checkin = new Checkin();
		checkin.lid = 1;
		checkin.lname = "老北京饭庄";
		// The check-in goes through LocationService directly, so that a last check-in exists
		// before the log-out.
		assertTrue(new LocationService(app).checkIn(checkin).Success);
		tap(main, android.R.id.button1);
		Intent settingsIntent = nextStarted(main);
		SettingActivity settings = open(settingsIntent);
		tap(settings, R.id.setting_layout_trueoff);
		assertEquals("您确定要注销16fun吗", dialogText(R.id.dialog_description));
		tapInDialog(R.id.dialog_confirm);
		// The settings screen finishes with result 1006, and handing that result to the main
		// screen makes it start the login screen.
		assertEquals(1006, shadowOf(settings).getResultCode());
		shadowOf(main).receiveResult(settingsIntent, 1006, null);

		LoginActivity login = open(nextStarted(main));
		// Logging out clears the stored email and the cached Item rows; this open and close pair
		// puts the shared open count back where it was.
		assertNull(app.user.getEmail());
		AndroidPersistanceManager db = AndroidPersistanceManager.getInstance(app, "16FUN", 5);
		db.open();
		assertEquals(0, db.getAll(Item.class, null, null, null).size());
		db.close();

		type(login, R.id.editText_Email, "lily@game.example");
		type(login, R.id.editText_Password, "lily123");
		tap(login, R.id.button_confirm);
		Intent again = nextStarted(login);
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("Lily", app.user.getName());
		// the last check-in went with the log-out
		MainActivity main2 = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		// After logging in again, the buy button stays hidden, because the last check-in was
		// cleared by the log-out.
		assertEquals(View.GONE, main2.findViewById(R.id.button_buy).getVisibility());
	}

	@Test
	public void expiredSessionLogsInAgain() {
		loggedInAs("tom@game.example", "tom123");
		// The controller is kept so that the main screen can be paused, stopped and later brought
		// back.
		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainCtl.get();
		tap(main, android.R.id.title);
		ZoneActivity zone = open(nextStarted(main));
		tap(zone, R.id.zone_button_info);
		UserInfoActivity info = open(nextStarted(zone));
		mainCtl.pause().stop();

		// Clearing the server's sessions makes the app's next request fail, as an expired log-in
		// would.
		server.store.sessions.clear();
		type(info, R.id.userinfo_edit_name, "Tommy");
		tap(info, R.id.userinfo_button);
		waitFor(() -> "用户信息修改失败，请重试！".equals(toast()));
		assertFalse(app.user.getAuth());

		// back on the main screen, the app starts again and logs in by itself
		mainCtl.restart().resume();
		// When resumed without authentication, the main screen finishes and starts the launcher,
		// which logs in again with the stored account and opens exactly one new session.
		assertTrue(main.isFinishing());
		Intent next = nextStarted(main);
		assertEquals(DefaultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), nextStarted(open(next)).getComponent().getClassName());
		assertTrue(app.user.getAuth());
		assertEquals(1, server.store.sessions.size());
	}
}
