/*
 * Drives the friend screens as Tom: the request and friend tabs, search by name, inviting phone
 * and GTalk contacts, sharing an invitation, and a friend's profile with her friends,
 * achievements, activity history and Weibo button. Tests open screens from the hall or from the
 * intent the previous screen started, wait for text that shows data has loaded, then check both
 * the screens and the server's store. Rows are read and tapped only as the list lays them out on
 * screen, through row(). PhoneContacts, once registered under the Contacts authority, answers the
 * contact screen's queries for the phone-invite test.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.AddFriendActivity;
import velvitix.onesixfun.activity.CommonFriendActivity;
import velvitix.onesixfun.activity.FriendAchievementActivity;
import velvitix.onesixfun.activity.FriendActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.SearchFriendActivity;
import velvitix.onesixfun.activity.SearchFriendByContactActivity;
import velvitix.onesixfun.activity.SearchFriendByGtalkActivity;
import velvitix.onesixfun.activity.SnsSyncActivity;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.activity.UserUpdateActivity;
import velvitix.onesixfun.adapter.ActivityAdapter;

public class FriendJobsTest extends AppTest {
	/**
	 * Store uids of the three seeded players.
	 */
	private static final int TOM = 2, ANN = 3, BOB = 4;

	/** The friend list on its "all friends" tab (Tom has a pending request, so it opens on requests). */
	private FriendActivity allFriends(Intent list) {
		// The wait on Ann's name ends once the all-friends tab has loaded.
		FriendActivity friends = open(list);
		tap(friends, R.id.firend_middle_allfriend);
		AbsListView lv = friends.findViewById(R.id.firend_listview);
		waitFor(() -> text(lv).contains("Ann"));
		return friends;
	}

	/** From the friend list, Ann's profile once it has loaded. */
	private UserDetailActivity annProfile(FriendActivity friends) {
		// Row 0 is taken to be Ann, the first friend listed.
		tapRow(friends.findViewById(R.id.firend_listview), 0);
		return loaded(open(nextStarted(friends)));
	}

	private UserDetailActivity loaded(UserDetailActivity d) {
		// Waits for the level label's text as the sign the profile is filled in.
		waitFor(() -> text(d.getWindow().getDecorView()).contains("等级"));
		return d;
	}

	/** The row as the list shows it on screen. */
	private View row(AbsListView list, int i) {
		// Child views exist only for laid-out rows and are numbered from the first visible
		// position, so adapter row i is child i minus that position: with row 3 first on screen,
		// row 5 is child 2. Row i must be on screen, since nothing here scrolls.
		waitFor(() -> list.getChildCount() > i - list.getFirstVisiblePosition());
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private String rowText(AbsListView list, int i) {
		return text(row(list, i));
	}

	private void tapRow(AbsListView list, int i) {
		// Row i is passed as both position and id.
		list.performItemClick(row(list, i), i, i);
		waitFor(() -> true);
	}

	@Test
	public void seeOnesFriends() {
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		AbsListView lv = friends.findViewById(R.id.firend_listview);
		// a pending request opens the requests tab first
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(rowText(lv, 0).contains("Bob"));
		tap(friends, R.id.firend_middle_allfriend);
		waitFor(() -> lv.getAdapter().getCount() == 1 && rowText(lv, 0).contains("Ann"));
		// Ann is Tom's only friend, shown with her level.
		assertTrue(rowText(lv, 0).contains("4级"));
	}

	@Test
	public void acceptOneRequestAndRejectAnother() {
		Store.User cat = server.store.addUser("Cat", "cat@game.example", "cat123");
		// Cat's request goes straight into Tom's store record, so two requests are listed.
		server.store.user(TOM).requestsFrom.add(cat.uid);
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		AbsListView lv = friends.findViewById(R.id.firend_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(rowText(lv, 0).contains("Bob"));
		row(lv, 0).findViewById(R.id.friend_button_accept).performClick();
		// Accepting Bob takes his row off, leaving Cat's.
		waitFor(() -> lv.getAdapter().getCount() == 1 && rowText(lv, 0).contains("Cat"));
		assertEquals("操作成功！", toast());
		row(lv, 0).findViewById(R.id.friend_button_refuse).performClick();
		// Refusing Cat empties the tab and Tom's stored requests; the app's badge drops to 0.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals("操作成功！", toast());
		assertEquals(0, app.user.getRequestBadge());
		assertTrue(server.store.user(TOM).friends.contains(BOB));
		assertFalse(server.store.user(TOM).friends.contains(cat.uid));
		assertTrue(server.store.user(TOM).requestsFrom.isEmpty());
		// Bob now shows among the friends
		tap(friends, R.id.firend_middle_allfriend);
		// Accepted Bob now joins Ann, two rows in all.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(text(lv).contains("Bob"));
	}

	@Test
	public void findPlayerByNameAndAskHim() {
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		tapTopRight(friends);
		AddFriendActivity add = open(nextStarted(friends));
		tap(add, R.id.addfriend_layoutgame);
		SearchFriendActivity search = open(nextStarted(add));
		// nothing typed
		tap(search, R.id.button_search);
		assertEquals("请输入用户名或者用户邮件进行搜索!", toast());
		type(search, R.id.editText_search, "bob");
		tap(search, R.id.button_search);
		AbsListView lv = search.findViewById(R.id.searchfirend_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(rowText(lv, 0).contains("Bob"));
		row(lv, 0).findViewById(R.id.searchfriend_button_request).performClick();
		// A sent request removes Bob from the results and lands in his store record.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals("操作成功！", toast());
		assertTrue(server.store.user(BOB).requestsFrom.contains(TOM));
	}

	/** The phone's address book as the old Contacts provider gives it: people, and their e-mails. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Rows of id, name and e-mail; Dad has no e-mail, so only Bob and Lily can be invited.
		 */
		static final String[][] PEOPLE = { { "1", "Bob", "bob@game.example" }, { "2", "Dad", null },
				{ "3", "Lily", "lily@mail.example" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A path under /people gets every person's id and name.
			if (uri.getPath().startsWith("/people")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
				for (String[] p : PEOPLE)
					c.addRow(new Object[] { p[0], p[1] });
				return c;
			}
			// contact_methods/email, selection "person=<id>"
			MatrixCursor c = new MatrixCursor(projection);
			// A person's row is added only when the selection names their id and they have an
			// e-mail; values go in as id then e-mail, so the projection is expected to ask for two
			// columns in that order.
			for (String[] p : PEOPLE)
				if (selection.equals("person=" + p[0]) && p[2] != null)
					c.addRow(new Object[] { p[0], p[2] });
			return c;
		}

		/**
		 * The contact screen only reads, so getType and insert return null and delete and update
		 * report 0 rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void invitePhoneContactsByEmail() {
		// Registers PhoneContacts under the Contacts authority, so the contact screen's queries
		// reach it.
		Robolectric.buildContentProvider(PhoneContacts.class).create(android.provider.Contacts.AUTHORITY);
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		tapTopRight(friends);
		AddFriendActivity add = open(nextStarted(friends));
		tap(add, R.id.addfriend_layoutphone);
		SearchFriendByContactActivity contacts = open(nextStarted(add));
		AbsListView lv = contacts.findViewById(R.id.searchfirendcontact_listview);
		// only the contacts with an e-mail address
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertTrue(rowText(lv, 0).contains("bob@game.example"));
		assertTrue(rowText(lv, 1).contains("Lily"));
		// nothing ticked
		tap(contacts, R.id.button_sent);
		assertTrue(dialogText().contains("请选择要发送邮件的联系人"));
		latestDialog().dismiss();
		// Ticks both rows; Bob is a player and gets a game request, Lily gets an e-mail
		// invitation, as the summary counts.
		tapRow(lv, 0);
		tapRow(lv, 1);
		tap(contacts, R.id.button_sent);
		waitFor(() -> dialogText().contains("发送成功邮件"));
		assertTrue(dialogText().contains("发送成功邮件2封，其中有1个为16FUN用户（用16fun邮箱进行发送）。1个用户通过email发送邀请"));
		assertTrue(server.store.user(BOB).requestsFrom.contains(TOM));
	}

	private SearchFriendByGtalkActivity gtalk() {
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		tapTopRight(friends);
		AddFriendActivity add = open(nextStarted(friends));
		tap(add, R.id.addfriend_layoutgtalk);
		return open(nextStarted(add));
	}

	@Test
	public void inviteGtalkContacts() {
		SearchFriendByGtalkActivity gtalk = gtalk();
		// The screen opens on a GTalk login dialog.
		Dialog login = latestDialog();
		assertTrue(dialogText().contains("登录GTALK账号"));
		((TextView) login.findViewById(R.id.snslogin_EditText_UserName)).setText("tom@gtalk.example");
		((TextView) login.findViewById(R.id.snslogin_EditText_Password)).setText("secret");
		login.findViewById(R.id.snslogin_Button_Confirm).performClick();
		AbsListView lv = gtalk.findViewById(R.id.searchfirend_listview);
		// contacts already playing (Ann is a friend already, so only Bob)
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(rowText(lv, 0).contains("bob@game.example"));
		// Select all, then send to the one listed player.
		tap(gtalk, R.id.button_all);
		tap(gtalk, R.id.button_sent);
		waitFor(() -> dialogText().contains("发送成功邮件"));
		assertTrue(dialogText().contains("发送成功邮件1封，其中有1个为16FUN用户"));
		assertTrue(server.store.user(BOB).requestsFrom.contains(TOM));
		latestDialog().dismiss();
		// the other contacts
		tap(gtalk, R.id.button_gtalk);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(text(lv).contains("lily@mail.example"));
		assertFalse(gtalk.isFinishing());
	}

	@Test
	public void closingTheGtalkLoginLeavesTheScreen() {
		SearchFriendByGtalkActivity gtalk = gtalk();
		// Cancelling the login instead of signing in finishes the screen.
		latestDialog().findViewById(R.id.snslogin_Button_Cancel).performClick();
		waitFor(() -> true);
		assertTrue(gtalk.isFinishing());
	}

	@Test
	public void shareInvitationThroughAnotherApp() {
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		tapTopRight(friends);
		AddFriendActivity add = open(nextStarted(friends));
		tap(add, R.id.addfriend_layoutemail);
		Intent chooser = nextStarted(add);
		// The e-mail option opens a chooser wrapping an ACTION_SEND intent whose text carries the
		// invitation.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("来加入我们"));
	}

	@Test
	public void viewFriendsProfile() {
		UserDetailActivity ann = annProfile(allFriends(fromHall(R.id.hall_btn_friend)));
		String shown = text(ann.getWindow().getDecorView());
		assertTrue(shown.contains("Ann"));
		assertTrue(shown.contains("最新动态 (点击查看更多)"));
		assertTrue(shown.contains("删除好友"));
		assertTrue(shown.contains("投资家"));
		// Ann has two friends and none shared with Tom, since Bob has only asked Tom.
		assertTrue(shown.contains("2好友(0共同好友)"));
	}

	@Test
	public void askStrangerFromProfile() {
		UserDetailActivity ann = annProfile(allFriends(fromHall(R.id.hall_btn_friend)));
		// Tapping the friends count opens Ann's friend list, where Bob is the second row.
		tapText(ann, "2好友(0共同好友)");
		CommonFriendActivity annsFriends = open(nextStarted(ann));
		AbsListView lv = annsFriends.findViewById(R.id.common_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(rowText(lv, 1).contains("Bob"));
		tapRow(lv, 1);
		UserDetailActivity bob = loaded(open(nextStarted(annsFriends)));
		// Bob is not Tom's friend, so his profile offers to add him; sending the request switches
		// the label to a waiting state.
		tapText(bob, "添加好友");
		waitFor(() -> "请求发送成功!".equals(toast()));
		assertTrue(text(bob.getWindow().getDecorView()).contains("等待对方确认中"));
		assertTrue(server.store.user(BOB).requestsFrom.contains(TOM));
	}

	@Test
	public void removeFriend() {
		// The list is driven through its controller so it can be stopped while the profile is in
		// front and brought back afterward.
		ActivityController<FriendActivity> ctl = Robolectric.buildActivity(FriendActivity.class, fromHall(R.id.hall_btn_friend)).setup();
		FriendActivity friends = ctl.get();
		tap(friends, R.id.firend_middle_allfriend);
		AbsListView lv = friends.findViewById(R.id.firend_listview);
		waitFor(() -> text(lv).contains("Ann"));
		tapRow(lv, 0);
		Intent profile = nextStarted(friends);
		ctl.pause().stop();
		UserDetailActivity ann = loaded(open(profile));
		// a second thought: the confirm dialog closed without confirming
		tapText(ann, "删除好友");
		assertTrue(dialogText().contains("删除好友？"));
		latestDialog().findViewById(R.id.dialog_cancel).performClick();
		waitFor(() -> true);
		// Cancel keeps Ann as Tom's friend and the profile open.
		assertTrue(server.store.user(TOM).friends.contains(ANN));
		assertFalse(ann.isFinishing());
		tapText(ann, "删除好友");
		// Confirm removes her and finishes the profile.
		latestDialog().findViewById(R.id.dialog_confirm).performClick();
		waitFor(() -> ann.isFinishing());
		assertEquals("删除成功!", toast());
		assertFalse(server.store.user(TOM).friends.contains(ANN));
		// back on the list, without Ann
		shadowOf(friends).receiveResult(profile, shadowOf(ann).getResultCode(), shadowOf(ann).getResultIntent());
		ctl.restart().start().resume();
		waitFor(() -> true);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void viewPlayersAchievements() {
		UserDetailActivity ann = annProfile(allFriends(fromHall(R.id.hall_btn_friend)));
		tapText(ann, "投资家");
		FriendAchievementActivity achs = open(nextStarted(ann));
		AbsListView grid = achs.findViewById(R.id.firenach_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertTrue(text(achs.getWindow().getDecorView()).contains("Ann的成就"));
		assertEquals(2, grid.getAdapter().getCount()); // hers only, not the catalogue
		int i = 0;
		// Scans the grid for the achievement's cell, which must be on screen because row() does
		// not scroll.
		while (!rowText(grid, i).contains("投资家"))
			i++;
		tapRow(grid, i);
		// Tapping it shows the achievement's description in a dialog.
		assertTrue(dialogText().contains("本周房产升值最多"));
	}

	@Test
	public void viewPlayersCommonAndAllFriends() {
		// Making Bob a friend and dropping his request lets the list open straight on two friends
		// and gives Ann one friend in common with Tom.
		server.store.befriend(TOM, BOB);
		server.store.user(TOM).requestsFrom.clear();
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		AbsListView mine = friends.findViewById(R.id.firend_listview);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
		UserDetailActivity ann = annProfile(friends);
		tapText(ann, "2好友(1共同好友)");
		CommonFriendActivity annsFriends = open(nextStarted(ann));
		AbsListView lv = annsFriends.findViewById(R.id.common_listview);
		// opens on the common friends
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(rowText(lv, 0).contains("Bob"));
		tap(annsFriends, R.id.common_middle_allfriend);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// The all-friends tab adds Tom himself.
		assertTrue(text(lv).contains("Tom"));
		tapRow(lv, 1);
		Intent bob = nextStarted(annsFriends);
		assertEquals(UserDetailActivity.class.getName(), bob.getComponent().getClassName());
	}

	@Test
	public void readFriendsActivityHistory() {
		// Activity k is stamped k seconds before now, so the loop, counting k down from 29, adds
		// them oldest first and k = 1 is newest; with Ann's 4 earlier ones that makes 33.
		for (int k = 29; k > 0; k--) // 33 in all, the 29 newest just now
			server.store.addActivity(4, ANN, 3, 0, "第" + k + "条").time = Store.now() - k * 1000L;
		UserDetailActivity ann = annProfile(allFriends(fromHall(R.id.hall_btn_friend)));
		tapText(ann, "最新动态 (点击查看更多)");
		UserUpdateActivity feed = open(nextStarted(ann));
		AbsListView lv = find(feed.getWindow().getDecorView(), AbsListView.class);
		// The first page holds 30 activities.
		waitFor(() -> shownIds(lv).size() == 30);
		assertTrue(text(feed.getWindow().getDecorView()).contains("Ann的动态"));
		// "more" adds the older ones, refresh only the new one
		int more = lv.getAdapter().getCount() - 1;
		// The last adapter row is the "more" row; clicking it with no view loads the remaining 3.
		lv.performItemClick(null, more, more);
		waitFor(() -> shownIds(lv).size() > 30);
		assertEquals(33, shownIds(lv).size());
		// Equal sizes as a set show no activity is listed twice.
		assertEquals(33, new HashSet<Integer>(shownIds(lv)).size());
		server.store.addActivity(4, ANN, 3, 0, "新的");
		// The top bar's right button refreshes, which must add only the one new activity.
		tapTopRight(feed);
		waitFor(() -> shownIds(lv).size() > 33);
		assertEquals(34, shownIds(lv).size());
		assertEquals(34, new HashSet<Integer>(shownIds(lv)).size());
	}

	@Test
	public void refreshAnEmptyActivityHistory() {
		UserDetailActivity ann = annProfile(allFriends(fromHall(R.id.hall_btn_friend)));
		server.store.activities.values().removeIf(a -> a.uid == ANN); // gone before her feed opens
		tapText(ann, "最新动态 (点击查看更多)");
		UserUpdateActivity feed = open(nextStarted(ann));
		AbsListView lv = find(feed.getWindow().getDecorView(), AbsListView.class);
		// refresh on the empty feed loads from the start: nothing yet, only the "earlier" row
		tapTopRight(feed);
		waitFor(() -> rowText(lv, 0).contains("点击查看更早的动态"));
		// Once an activity exists, a second refresh lists exactly that one.
		server.store.addActivity(4, ANN, 3, 0, "新的");
		tapTopRight(feed);
		waitFor(() -> shownIds(lv).size() > 0);
		assertEquals(1, shownIds(lv).size());
		assertTrue(text(lv).contains("新的"));
	}

	/** The ids of the activities the feed lists, headers and the "more" row left out. */
	private static List<Integer> shownIds(AbsListView lv) {
		// Keeps list order and duplicates, so callers can compare the count with that of a
		// HashSet.
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// An id of 0 or below marks the rows that are not activities.
			int id = ((ActivityAdapter) lv.getAdapter()).getSingleItem(i).ActivityId;
			if (id > 0)
				ids.add(id);
		}
		return ids;
	}

	@Test
	public void mentionFriendOnWeibo() {
		UserDetailActivity ann = annProfile(allFriends(fromHall(R.id.hall_btn_friend)));
		// the Weibo button of the bottom bar (second half of the bar)
		ViewGroup bar = ann.findViewById(2);
		View weibo = ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
		// no Sina account linked yet: the settings screen for it opens instead
		weibo.performClick();
		assertEquals(SnsSyncActivity.class.getName(), nextStarted(ann).getComponent().getClassName());
		// linked there
		assertTrue(app.setting.setSina("tom@weibo.example", "weibo123").Success);
		weibo.performClick();
		waitFor(() -> true);
		// With an account linked, the button opens a dialog to write the post; sending it shows a
		// success toast.
		Dialog write = latestDialog();
		((TextView) write.findViewById(R.id.userdetails_editText_weibo)).setText("一起炒房吧");
		write.findViewById(R.id.userdetails_button_weibo).performClick();
		waitFor(() -> "发送成功".equals(toast()));
	}
}
