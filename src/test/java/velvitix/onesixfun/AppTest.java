package velvitix.onesixfun;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import velvitix.onesixfun.activity.DefaultActivity;
import velvitix.onesixfun.activity.HallActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.view.TopBarView;

/**
 * Base of the app's tests: the stand-in game server on a loopback port, API.API_HOST/API_PORT
 * pointed at it, and the helpers a user's taps and waits need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.ShadowSdkSandboxActivityAuthority.class, HostShadows.ShadowEmbeddedActivity.class,
		HostShadows.ShadowEmbeddingGroup.class })
public abstract class AppTest {
	protected GameServer server;
	protected APP app;

	@Before
	public void startServer() {
		server = GameServer.start();
		API.API_HOST = "127.0.0.1";
		API.API_PORT = server.port();
		app = (APP) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background AsyncTasks included). */
	protected void waitFor(Callable<Boolean> condition) {
		long deadline = System.nanoTime() + 20_000_000_000L;
		try {
			while (!condition.call()) {
				if (System.nanoTime() > deadline)
					fail("timed out waiting");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the activity to start the next screen and returns that intent. */
	protected Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the screen that the intent names, as the system would, through onResume. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> ctl = Robolectric.buildActivity(c, intent);
			return ctl.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void tap(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null)
			fail("no view " + Integer.toHexString(id));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in as the seeded or registered user through the launcher, as the app does at start. */
	protected void loggedInAs(String email, String password) {
		app.user.setEmail(email);
		app.user.setPW(password);
		DefaultActivity start = open(DefaultActivity.class);
		Intent next = nextStarted(start);
		if (!next.getComponent().getClassName().endsWith("MainActivity"))
			fail("log-in failed: " + next.getComponent().getClassName());
	}

	/** Logs in as Tom, opens the hall from the main bar and taps the hall button given: the intent it starts. */
	protected Intent fromHall(int button) {
		loggedInAs("tom@game.example", "tom123");
		MainActivity main = open(new Intent(app, MainActivity.class));
		tap(main, R.id.hall);
		HallActivity hall = open(nextStarted(main));
		tap(hall, button);
		return nextStarted(hall);
	}

	/** All texts shown in the view and its children, joined with "|". */
	protected static String text(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The text of the text view with that id under the view. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the text view with that id on the screen. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the text view with that id in the dialog. */
	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** All texts the screen shows, as text(View) joins them. */
	protected static String shown(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	/** The first view under v of the class given, or null. */
	protected static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The shown view under root whose own text is the one given. */
	protected static View withText(View root, String s) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), s);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Taps the view reading the text given, or the nearest box around it that takes taps, and returns what was tapped. */
	protected View tapText(View root, String s) {
		View v = withText(root, s);
		assertTrue("no view reading " + s, v != null);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		waitFor(() -> true);
		return v;
	}

	/** tapText over the whole screen. */
	protected View tapText(Activity a, String s) {
		return tapText(a.getWindow().getDecorView(), s);
	}

	/** The top bar's right button (child 1, as TopBarView lays it out), tapped. */
	protected void tapTopRight(Activity a) {
		find(a.getWindow().getDecorView(), TopBarView.class).getChildAt(1).performClick();
		waitFor(() -> true);
	}

	/** The dialog shown last. */
	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the dialog in front, or "" when none is showing. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : "";
	}

	/** The text of the text view with that id in the dialog shown last. */
	protected static String dialogText(int id) {
		return text(ShadowDialog.getLatestDialog(), id);
	}

	/** Taps the view with that id in the dialog. */
	protected void tapInDialog(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view with that id in the dialog shown last. */
	protected void tapInDialog(int id) {
		tapInDialog(ShadowDialog.getLatestDialog(), id);
	}
}
