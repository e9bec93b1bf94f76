package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.DefaultActivity;
import velvitix.onesixfun.activity.LoginActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.R;

public class AccountJobsTest extends AppTest {

	@Test
	public void j01_freshInstallStartsAtLogin() {
		DefaultActivity start = open(DefaultActivity.class);
		Intent next = nextStarted(start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void j02_logInOpensMainScreen() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.editText_Email, "tom@game.example");
		type(login, R.id.editText_Password, "tom123");
		tap(login, R.id.button_confirm);
		Intent next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = open(next);
		assertTrue(main.findViewById(android.R.id.title) != null);
	}
}
