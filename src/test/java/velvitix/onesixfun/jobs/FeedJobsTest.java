/*
 * Drives the feed screens end to end as the logged-in user Tom: the nearby and friends feeds,
 * broadcasting, the map view, one activity's detail page with its likes, comments and replies, and
 * the notification box. Each test starts from feed(), which may first plant a GPS fix, then logs
 * in, opens the main screen and follows its "update" intent into the feed. Checks read both the
 * screens' text and the game server's store directly. The main screen and the feed's controller
 * are kept in fields so a test can replay the feed's lifecycle or pass a child screen's result
 * back by hand through receiveResult.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.NearbyActivity;
import velvitix.onesixfun.activity.NotificationActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UpdateActivity;
import velvitix.onesixfun.activity.UpdateDetailActivity;
import velvitix.onesixfun.view.TopBarView;

public class FeedJobsTest extends AppTest {
	/**
	 * User ids as the server's store numbers them; tests compare them with the uid fields of
	 * stored activities and notes.
	 */
	private static final int TOM = 2, ANN = 3, BOB = 4;

	/**
	 * Kept so a test can hand the feed's result back to the main screen after the feed finishes.
	 */
	private MainActivity main;
	/**
	 * The controller, not just the activity, is kept so tests can pause and resume the feed to
	 * make it reload.
	 */
	private ActivityController<UpdateActivity> feedScreen;

	/** Tom in Beijing: logs in, taps the main bar's "update" and waits for the feed. */
	private UpdateActivity feed(boolean located) {
		// The fix is simulated before login and before the feed opens, so the feed can already see
		// a location when it first loads; without it the nearby feed has nothing to show.
		if (located) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.90);
			fix.setLongitude(116.40);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		}
		loggedInAs("tom@game.example", "tom123");
		main = open(new Intent(app, MainActivity.class));
		tap(main, R.id.update);
		feedScreen = Robolectric.buildActivity(UpdateActivity.class, nextStarted(main)).setup();
		UpdateActivity feed = feedScreen.get();
		// Either the list or the empty-feed tip getting text ends the wait, so the same helper
		// serves both a filled feed and one with nothing nearby.
		waitFor(() -> text(feed.findViewById(R.id.list)).length() > 0
				|| text(feed.findViewById(R.id.friendsactivity_layout_tips)).length() > 0);
		return feed;
	}

	/** The first shown text view reading s (or, when part, holding s). */
	private static View withText(View root, String s, boolean part) {
		// Checked before the text, so a hidden view and its whole subtree are never matched.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// Non-text views get null here and are searched only through their children.
		String t = root instanceof TextView ? ((TextView) root).getText().toString() : null;
		if (t != null && (part ? t.contains(s) : t.equals(s)))
			return root;
		// Depth-first in child order, so the first match met is the one returned; null comes back
		// when nothing in the tree matches.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), s, part);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Scrolls the feed to the row reading s and returns it. */
	private View row(ListView list, String s) {
		// A ListView has child views only for rows laid out on screen, so each position is
		// selected in turn to bring it into view before the visible children are searched; a match
		// may come from any visible row, not only from row i.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.setSelection(i);
			// Lets the newly selected position lay out before the list's children are read.
			waitFor(() -> true);
			for (int c = 0; c < list.getChildCount(); c++)
				if (text(list.getChildAt(c)).contains(s))
					return list.getChildAt(c);
		}
		// Reached only after every position has been selected without any visible row containing
		// s.
		throw new AssertionError("no row reading " + s);
	}

	private void tapRow(ListView list, String s) {
		View r = row(list, s);
		// The on-screen row is turned back into its adapter position, which is passed as both
		// position and id.
		int p = list.getPositionForView(r);
		list.performItemClick(r, p, p);
		waitFor(() -> true);
	}

	private void tapTopBar(Activity a, int child) {
		// Takes the first TopBarView found under the window's decor view.
		TopBarView bar = find(a.getWindow().getDecorView(), TopBarView.class);
		bar.getChildAt(child).performClick(); // 0 left, 1 right, as TopBarView lays them out
		waitFor(() -> true);
	}

	@Test
	public void readFeedsBroadcastAndSeeThemOnTheMap() {
		// With the Beijing fix, the feed opens on the nearby tab.
		UpdateActivity feed = feed(true);
		ListView list = feed.findViewById(R.id.list);
		// nearby first: everyone's doings around Beijing, with the unread notifications count
		assertTrue(text(list).contains("Bob在老北京饭庄签到时留言说:吃烤鸭"));
		assertTrue(text(list).contains("Ann在老北京饭庄,用锤子打劫了Bob的房产，打劫了60元"));
		assertEquals("最近", ((TextView) feed.findViewById(R.id.lablename)).getText().toString());
		// The badge reads 3, the same number of notes for Tom that readAndClearNotifications
		// lists.
		assertEquals("3", ((TextView) feed.findViewById(R.id.count)).getText().toString());
		// friends: only Ann's doings, and the choice is remembered
		tap(feed, R.id.friend);
		waitFor(() -> text(list).contains("Ann和Bob成为好友"));
		assertFalse(text(list).contains("吃烤鸭"));
		// The tab choice is stored in the app's settings as "friend".
		assertEquals("friend", app.setting.getActivityType());
		tap(feed, R.id.neaby);
		waitFor(() -> text(list).contains("吃烤鸭"));
		// broadcast: the first tap opens the box, the second one sends it
		tap(feed, R.id.button_broadcast);
		assertEquals(View.VISIBLE, feed.findViewById(R.id.broadcast).getVisibility());
		type(feed, R.id.b_des, "今晚王府井见");
		tap(feed, R.id.button_broadcast);
		waitFor(() -> text(list).contains("Tom广播说：今晚王府井见"));
		assertEquals("广播成功", toast());
		assertEquals(View.GONE, feed.findViewById(R.id.broadcast).getVisibility());
		// The stored broadcast is found by its type, 8, and must carry Tom's uid and the typed
		// text.
		Store.Activity shout = server.store.activities.values().stream().filter(a -> a.type == 8).findFirst().get();
		assertEquals(TOM, shout.uid);
		assertEquals("今晚王府井见", shout.detail);
		// the map: the newest one's bubble, which leads to its details
		tap(feed, R.id.button_map);
		View map = feed.findViewById(R.id.map_mapcontent);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(text(map).contains("Tom广播说：今晚王府井见"));
		tapText(map, "Tom广播说：今晚王府井见");
		Intent detail = nextStarted(feed);
		assertEquals(UpdateDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the activity's id under "activityid"; 0 is the default, so a
		// missing extra fails the check.
		assertEquals(shout.id, detail.getIntExtra("activityid", 0));
		// Switching back to the activity view shows the list again.
		tap(feed, R.id.button_activity);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void emptyBroadcastAndNothingNearby() {
		// no location fix: nothing nearby, so the feed offers a check-in
		UpdateActivity feed = feed(false);
		View tips = feed.findViewById(R.id.friendsactivity_layout_tips);
		assertTrue(text(tips).contains("附近还没有动态，去签到吧！"));
		// Two taps: the first opens the empty box, the second tries to send it and gets the
		// empty-content dialog.
		tap(feed, R.id.button_broadcast);
		tap(feed, R.id.button_broadcast);
		assertTrue(dialogText().contains("请填写广播内容"));
		ShadowDialog.getLatestDialog().dismiss();
		// Nothing of the broadcast type reaches the store.
		assertFalse(server.store.activities.values().stream().anyMatch(a -> a.type == 8));
		// the cover closes the box
		tap(feed, R.id.cover);
		assertEquals(View.GONE, feed.findViewById(R.id.broadcast).getVisibility());
		tapText(tips, "去签到");
		// Tapping the check-in link finishes the feed with a result rather than opening the nearby
		// screen itself.
		assertTrue(feed.isFinishing());
		// The feed's result code and intent are passed to main's onActivityResult by hand; main
		// then starts NearbyActivity from them.
		shadowOf(main).receiveResult(feed.getIntent(), shadowOf(feed).getResultCode(),
				shadowOf(feed).getResultIntent());
		assertEquals(NearbyActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/** From the nearby feed, the details of Ann's check-in at the mall (Bob asked about it). */
	private ActivityController<UpdateDetailActivity> annsCheckin(UpdateActivity feed) {
		// Scrolls to the row with the mall check-in text and follows the intent it starts.
		tapRow(feed.findViewById(R.id.list), "逛街");
		Intent i = nextStarted(feed);
		ActivityController<UpdateDetailActivity> c = Robolectric.buildActivity(UpdateDetailActivity.class, i).setup();
		// Bob's question appearing means the detail and its comments have loaded.
		waitFor(() -> shown(c.get()).contains("买了什么？"));
		return c;
	}

	/** Types into the comment panel and taps the panel's own "评论" button. */
	private void send(UpdateDetailActivity detail, String comment) {
		EditText box = find(detail.getWindow().getDecorView(), EditText.class);
		box.setText(comment);
		// The box's grandparent is taken as the comment panel, so the search for "评论" stays inside
		// it and hits the send button rather than the detail page's own "评论" button.
		tapText((View) box.getParent().getParent(), "评论");
	}

	@Test
	public void likeCommentAndReply() {
		UpdateActivity feed = feed(true);
		ListView list = feed.findViewById(R.id.list);
		// The row's counts start as |0|1|: no like yet and Bob's one comment; they end as |1|3| at
		// the end of the test.
		assertTrue(text(row(list, "逛街")).contains("|0|1|"));
		ActivityController<UpdateDetailActivity> screen = annsCheckin(feed);
		UpdateDetailActivity detail = screen.get();
		// The store's own record of the check-in, read directly to confirm each step reached the
		// server.
		Store.Activity mall = server.store.activities.values().stream().filter(a -> "逛街".equals(a.detail)).findFirst().get();
		// like
		tapText(detail.getWindow().getDecorView(), "给力");
		waitFor(() -> shown(detail).contains("1个人觉得这条动态给力"));
		assertTrue(mall.likes.contains(TOM));
		// comment
		tapText(detail.getWindow().getDecorView(), "评论");
		send(detail, "在哪家店？");
		waitFor(() -> shown(detail).contains("2个人评论过这条动态"));
		assertTrue(shown(detail).contains("在哪家店？"));
		// reply to Bob, telling him
		tapText(detail.getWindow().getDecorView(), "买了什么？");
		tapText(detail.getWindow().getDecorView(), "回复");
		assertTrue(shown(detail).contains("通知楼主"));
		send(detail, "衣服");
		waitFor(() -> shown(detail).contains("3个人评论过这条动态"));
		// A reply is stored with the addressee's name in braces before the text.
		assertEquals("回复{Bob}:衣服", mall.comments.get(mall.comments.size() - 1).text);
		// Each note is matched by user, type and target, so both Bob (type 10) and Ann (type 2)
		// must have one pointing at the check-in.
		assertTrue(server.store.notes.values().stream().anyMatch(n -> n.uid == BOB && n.type == 10 && n.toId == mall.id));
		assertTrue(server.store.notes.values().stream().anyMatch(n -> n.uid == ANN && n.type == 2 && n.toId == mall.id));
		// away and back: each comment once
		screen.pause().stop().restart().start().resume();
		waitFor(() -> true);
		String again = shown(detail);
		// Splitting with limit -1 keeps trailing empty strings, so pieces minus one counts
		// occurrences even at the very end: one occurrence gives 2 pieces, hence 1.
		assertEquals(1, again.split("买了什么？", -1).length - 1);
		assertEquals(1, again.split("在哪家店？", -1).length - 1);
		// back to the feed: the row counts the like and both of Tom's comments
		tapTopBar(detail, 0);
		assertTrue(detail.isFinishing());
		shadowOf(feed).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		feedScreen.pause().stop().restart().start().resume();
		waitFor(() -> true);
		assertTrue(text(row(list, "逛街")).contains("|1|3|"));
	}

	@Test
	public void tapACommentWithMoreToLoad() {
		// Comments are added straight into the store before the feed opens, so the detail page
		// loads with all of them.
		Store.Activity mall = server.store.activities.values().stream().filter(a -> "逛街".equals(a.detail)).findFirst().get();
		for (int k = 1; k <= 10; k++) // 11 comments: a page of 10, then the "more" row
			server.store.comment(mall.comments, ANN, "第" + k + "条");
		UpdateActivity feed = feed(true);
		tapRow(feed.findViewById(R.id.list), "逛街");
		UpdateDetailActivity detail = open(nextStarted(feed));
		waitFor(() -> shown(detail).contains("第10条"));
		// tapText returns the tapped view; the reply option must then show inside that comment's
		// view, even though more comments remain to load.
		View comment = tapText(detail, "第10条");
		assertTrue(withText(comment, "回复") != null);
	}

	@Test
	public void emptyAndTooLongComment() {
		UpdateDetailActivity detail = annsCheckin(feed(true)).get();
		tapText(detail.getWindow().getDecorView(), "评论");
		send(detail, "");
		assertTrue(dialogText().contains("请填写评论内容"));
		ShadowDialog.getLatestDialog().dismiss();
		EditText box = find(detail.getWindow().getDecorView(), EditText.class);
		// 150 copies of one character, made by swapping the '\0' fill of a new char array.
		box.setText(new String(new char[150]).replace('\0', '好'));
		// The box keeps only 140 characters, and the counter shows none left.
		assertEquals(140, box.getText().length());
		assertTrue(shown(detail).contains("可输入字数：0"));
		// Neither attempt is stored; only Bob's comment remains.
		assertEquals(1, server.store.activities.values().stream().filter(a -> "逛街".equals(a.detail)).findFirst()
				.get().comments.size());
	}

	@Test
	public void readAndClearNotifications() {
		UpdateActivity feed = feed(true);
		tap(feed, R.id.box);
		ActivityController<NotificationActivity> screen = Robolectric
				.buildActivity(NotificationActivity.class, nextStarted(feed)).setup();
		NotificationActivity notes = screen.get();
		ListView list = notes.findViewById(R.id.notification_listview);
		// Three notes for Tom, matching the feed's badge.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		waitFor(() -> text(list).contains("给力了你的动态"));
		// Ann's like leads to Tom's check-in
		Store.Note liked = server.store.notes.values().stream().filter(n -> n.uid == TOM && n.type == 1).findFirst().get();
		View r = withText(list, "给力了你的动态", true);
		// Climbs from the matched text view to the list's own child, the view performItemClick
		// expects.
		while (r.getParent() != list)
			r = (View) r.getParent();
		list.performItemClick(r, list.getPositionForView(r), 0);
		Intent opened = nextStarted(notes);
		assertEquals(UpdateDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(liked.toId, opened.getExtras().getInt("activityid"));
		// Opening a note marks it read in the store and drops the app's count from 3 to 2.
		assertTrue(liked.read);
		assertEquals(2, app.user.getNotification());
		// After a restart the read note is still listed, so the list keeps 3 rows.
		screen.pause().stop().restart().start().resume();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// a second thought: the confirm closed without confirming
		tapTopBar(notes, 1);
		assertTrue(dialogText().contains("点击确定删除所有通知"));
		// Cancel must leave the screen open and all 3 of Tom's notes stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		waitFor(() -> true);
		assertFalse(notes.isFinishing());
		assertEquals(3, server.store.notes.values().stream().filter(n -> n.uid == TOM).count());
		tapTopBar(notes, 1);
		// Confirm deletes every note of Tom's and closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		waitFor(() -> notes.isFinishing());
		assertEquals(0, server.store.notes.values().stream().filter(n -> n.uid == TOM).count());
		// back on the feed, the count reads 0
		feedScreen.pause().stop().restart().start().resume();
		assertEquals("0", ((TextView) feed.findViewById(R.id.count)).getText().toString());
	}
}
