package velvitix.onesixfun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import velvitix.onesixfun.activity.DefaultActivity;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.app.APP;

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
}
