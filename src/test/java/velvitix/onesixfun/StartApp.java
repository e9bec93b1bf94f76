package velvitix.onesixfun;

import android.content.Intent;

import org.junit.Test;

import velvitix.onesixfun.activity.DefaultActivity;

/**
 * The app's start (README): the stand-in game server on a loopback port, then Robolectric, the
 * host, launches DefaultActivity as the launcher would; prints the screen that it reaches.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		DefaultActivity launcher = open(DefaultActivity.class);
		Intent next = nextStarted(launcher);
		System.out.println("16FUN started against the stand-in server at " + "127.0.0.1:" + server.port()
				+ "; screen reached: " + next.getComponent().getShortClassName());
	}
}
