/*
 * Exercises the mail screens end to end in Robolectric against the game server store: the inbox,
 * opening and deleting mails, taking attachments, composing with friend and item pickers, and
 * replying. Screens are reached as a player would reach them, from the hall or a mail row. Each
 * picker is opened from a cell of the compose screen's friends grid, and its starting intent is
 * kept in request so that back can hand the picker's result to the screen that started it. Checks
 * read the screen, the local MailService and ItemService, and the server store, so each action is
 * confirmed on both sides.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.FriendActivity;
import velvitix.onesixfun.activity.HallActivity;
import velvitix.onesixfun.activity.MailDetailActivity;
import velvitix.onesixfun.activity.MailListActivity;
import velvitix.onesixfun.activity.MailSelectFriendActivity;
import velvitix.onesixfun.activity.MailSelectItemActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.SendMailActivity;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.MailService;
import velvitix.onesixfun.view.TopBarView;

public class MailJobsTest extends AppTest {
	/**
	 * Server uids. TOM is the one logged in; ANN is his friend at row 0 of the picker, and BOB
	 * becomes one only through befriend.
	 */
	private static final int TOM = 2, ANN = 3, BOB = 4;

	/** The intent the compose screen started its picker with, for handing back the result. */
	private Intent request;

	@Test
	public void readInboxAndOpenMail() {
		MailListActivity list = postOffice();
		AbsListView rows = list.findViewById(android.R.id.list);
		// Ann's mail, id 2 in the store, is row 0 and still holds a parcel; Bob's, id 1, is row 1.
		assertEquals(2, rows.getCount());
		assertTrue(text(row(rows, 0)).startsWith("Ann|"));
		assertTrue(text(row(rows, 1)).startsWith("Bob|"));
		assertEquals(R.drawable.mailparcel, icon(row(rows, 0)));

		tapRow(rows, 0);
		MailDetailActivity mail = open(nextStarted(list));
		// icon2 is the attachment button; its turning visible marks that the detail has loaded.
		waitFor(() -> mail.findViewById(android.R.id.icon2).getVisibility() == View.VISIBLE);
		assertEquals("Ann", text(mail, android.R.id.text1));
		assertEquals("送你一块砖", text(mail, R.id.maildetail));
		// Opening sets status 1 both in the store and in the local inbox, and the row switches to
		// the open-parcel icon.
		assertEquals(1, server.store.mails.get(2).status);
		assertEquals(R.drawable.mailparcelopen, icon(row(rows, 0)));
		assertEquals(1, new MailService(app).inbox().List.get(0).Status);
	}

	@Test
	public void refreshInbox() {
		MailListActivity list = postOffice();
		// Added on the server only, after the inbox loaded; the top-right button refetches, and
		// the new mail comes first.
		server.store.addMail(BOB, TOM, "房子卖吗？");
		tapTopRight(list);
		AbsListView rows = list.findViewById(android.R.id.list);
		waitFor(() -> rows.getCount() == 3);
		assertTrue(text(row(rows, 0)).startsWith("Bob|"));
		assertEquals(3, new MailService(app).inbox().List.size());
	}

	@Test
	public void deleteMails() {
		MailListActivity list = postOffice();
		AbsListView rows = list.findViewById(android.R.id.list);
		// The first press enters select mode, with text2 offering cancel; ticking a row's icon1
		// and pressing again deletes.
		deleteButton(list, "确认");
		assertEquals("取 消", text(list, android.R.id.text2));
		row(rows, 1).findViewById(android.R.id.icon1).performClick(); // tick Bob's mail
		deleteButton(list, "删 除");
		waitFor(() -> rows.getCount() == 1);
		assertTrue(text(row(rows, 0)).startsWith("Ann|"));
		assertTrue(server.store.mails.get(1).deleted);
		assertEquals(1, new MailService(app).inbox().List.size());
	}

	@Test
	public void deleteChecks() {
		MailListActivity list = postOffice();
		AbsListView rows = list.findViewById(android.R.id.list);
		// nothing ticked: nothing is sent
		deleteButton(list, "确认");
		deleteButton(list, "删 除");
		// Ann's mail still holds its parcel: asked first, and kept on cancel
		deleteButton(list, "确认");
		row(rows, 0).findViewById(android.R.id.icon1).performClick();
		deleteButton(list, "删 除");
		// The wait is for a ConfirmDialog in particular, not just any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您有未查收附件的邮件，点击确定将其删除", text(ask, R.id.dialog_description));
		// Cancel keeps both mails, in the list and undeleted in the store.
		ask.findViewById(R.id.dialog_cancel).performClick();
		waitFor(() -> true);
		assertEquals(2, rows.getCount());
		assertFalse(server.store.mails.get(1).deleted || server.store.mails.get(2).deleted);
	}

	@Test
	public void deleteOpenedMail() {
		MailListActivity list = postOffice();
		AbsListView rows = list.findViewById(android.R.id.list);
		tapRow(rows, 1);
		Intent open = nextStarted(list);
		MailDetailActivity mail = open(open);
		// Deleting from the detail finishes it; the list drops the row only once the result is
		// handed back by hand.
		tap(mail, R.id.delete_mail);
		waitFor(mail::isFinishing);
		assertEquals("删除邮件成功！", toast());
		shadowOf(list).receiveResult(open, shadowOf(mail).getResultCode(), shadowOf(mail).getResultIntent());
		assertEquals(1, rows.getCount());
		assertTrue(server.store.mails.get(1).deleted);
	}

	@Test
	public void takeAttachedItemsAndCash() {
		MailListActivity list = postOffice();
		AbsListView rows = list.findViewById(android.R.id.list);
		tapRow(rows, 0);
		Intent open = nextStarted(list);
		MailDetailActivity mail = open(open);
		waitFor(() -> mail.findViewById(android.R.id.icon2).getVisibility() == View.VISIBLE);
		// closing the dialog with X takes nothing
		tap(mail, android.R.id.icon2);
		Dialog take = ShadowDialog.getLatestDialog();
		// The take dialog lists the 1000 cash; closing with X below leaves cash at 10000.
		assertTrue(text(take.getWindow().getDecorView()).contains("现金数|1000|"));
		withText(take.getWindow().getDecorView(), "X").performClick();
		waitFor(() -> true);
		assertEquals(10000, app.user.getCash());

		tap(mail, android.R.id.icon2);
		take = ShadowDialog.getLatestDialog();
		// Taking moves 1000 cash (10000 to 11000, locally and in the store) and one brick (item
		// 40001, 3 to 4). It also clears the attachment button and leaves mail 2 with no
		// attachments.
		withText(take.getWindow().getDecorView(), "提取").performClick();
		waitFor(() -> "邮件里的物品已经放到物品管理".equals(toast()));
		assertNull(((ImageView) mail.findViewById(android.R.id.icon2)).getDrawable());
		assertEquals(11000, app.user.getCash());
		assertEquals(11000, server.store.users.get(TOM).cash);
		assertEquals(4, qty(40001));
		assertTrue(new MailService(app).getAttachs(2).List.isEmpty());
		// Back from the detail, the result goes to the list, whose row 0 now shows the read icon.
		topLeft(mail).performClick();
		shadowOf(list).receiveResult(open, shadowOf(mail).getResultCode(), shadowOf(mail).getResultIntent());
		assertEquals(R.drawable.mailiconread, icon(row(rows, 0)));
	}

	@Test
	public void writeMailWithItemAndCash() {
		MailListActivity list = postOffice();
		tap(list, R.id.sendmail);
		SendMailActivity send = open(nextStarted(list));
		// Row 0 of the friend picker is ANN, as the sent mail's to field confirms.
		pickFriends(send, 0);
		MailSelectItemActivity items = pickItems(send);
		tap(items, android.R.id.icon2);
		type(items, android.R.id.edit, "1000");
		tapRow(items.findViewById(android.R.id.list), 1); // 40002, Iid 2
		assertEquals("225", text(items, R.id.money)); // postage: 2.5 % of the cash, 200 per item
		back(send, items);

		type(send, android.R.id.edit, "给你寄点东西");
		tap(send, android.R.id.button3);
		waitFor(send::isFinishing);
		assertEquals("发送邮件成功！", toast());
		Store.Mail sent = lastMail();
		assertEquals(ANN, sent.to);
		assertEquals("给你寄点东西", sent.message);
		// Cash travels as the first attachment, with the amount in qty; the item follows it.
		assertEquals(1000, sent.attaches.get(0).qty); // cash
		assertEquals(40002, sent.attaches.get(1).itmNum);
		// 10000 - 1000 cash sent - 225 postage (25 on the cash plus 200 for one item) = 8775, on
		// the server and locally.
		assertEquals(8775, server.store.users.get(TOM).cash);
		assertEquals(8775, app.user.getCash());
		assertEquals(0, qty(40002));
	}

	@Test
	public void composeChecks() {
		MailListActivity list = postOffice();
		tap(list, R.id.sendmail);
		SendMailActivity send = open(nextStarted(list));
		// The checks come in order: empty text, then no recipient, then cash over the 10000 held.
		// The last one repeats on send, and no mail is stored.
		tap(send, android.R.id.button3);
		assertEquals("发信内容不能为空", alert());
		type(send, android.R.id.edit, "你好");
		tap(send, android.R.id.button3);
		assertEquals("您没选择收件人！", alert());
		pickFriends(send, 0);
		MailSelectItemActivity items = pickItems(send);
		tap(items, android.R.id.icon2);
		type(items, android.R.id.edit, "20000");
		assertEquals("现金不足", alert());
		back(send, items);
		int mails = server.store.mails.size();
		tap(send, android.R.id.button3);
		assertEquals("现金不足", alert());
		assertEquals(mails, server.store.mails.size());
	}

	@Test
	public void attachmentPickerLimits() {
		MailListActivity list = postOffice();
		tap(list, R.id.sendmail);
		SendMailActivity send = open(nextStarted(list));
		MailSelectItemActivity items = pickItems(send);
		tap(items, android.R.id.icon2);
		type(items, android.R.id.edit, "2000000");
		// Amounts over 1000000 are cut down to it in the field.
		assertEquals("1000000", text(items, android.R.id.edit));
		type(items, android.R.id.edit, "100");
		AbsListView rows = items.findViewById(android.R.id.list);
		for (int i = 1; i <= 4; i++) // 40002, 40003, 10001, 30001 (each stack of one)
			tapRow(rows, i);
		// 100 cash plus four items make five attachments, so none are left and a further item is
		// refused: the cash counts as one of the five.
		assertEquals("您还可以添加0个附件，", text(items, R.id.tips));
		tapRow(rows, 0);
		assertEquals("一封邮件最多发送5个附件", alert());
	}

	@Test
	public void atMostTenRecipients() {
		// Ten pals plus ANN make eleven friends; the eleventh tick is refused, and the compose
		// grid ends with 10 cells.
		for (int i = 0; i < 10; i++)
			befriend(server.store.addUser("Pal" + i, "pal" + i + "@game.example", "pal").uid);
		MailListActivity list = postOffice();
		tap(list, R.id.sendmail);
		SendMailActivity send = open(nextStarted(list));
		MailSelectFriendActivity friends = openFriendPicker(send);
		AbsListView rows = friends.findViewById(android.R.id.list);
		for (int i = 0; i < 11; i++)
			row(rows, i).findViewById(android.R.id.icon1).performClick();
		assertEquals("一次最多可以给十个好友发邮件！", alert());
		back(send, friends);
		assertEquals(10, ((AbsListView) send.findViewById(R.id.friends)).getCount());
	}

	@Test
	public void attachmentAllowsOneRecipient() {
		// BOB gives the picker a second row; with an item attached, only one friend can be ticked.
		befriend(BOB);
		MailListActivity list = postOffice();
		tap(list, R.id.sendmail);
		SendMailActivity send = open(nextStarted(list));
		MailSelectItemActivity items = pickItems(send);
		tapRow(items.findViewById(android.R.id.list), 1);
		back(send, items);
		MailSelectFriendActivity friends = openFriendPicker(send);
		AbsListView rows = friends.findViewById(android.R.id.list);
		row(rows, 0).findViewById(android.R.id.icon1).performClick();
		row(rows, 1).findViewById(android.R.id.icon1).performClick();
		assertEquals("只能给单一用户发送带附件的邮件！", alert());
	}

	@Test
	public void replyToMail() {
		MailListActivity list = postOffice();
		tapRow(list.findViewById(android.R.id.list), 1); // Bob's
		MailDetailActivity mail = open(nextStarted(list));
		tap(mail, android.R.id.button3);
		SendMailActivity reply = open(nextStarted(mail));
		assertEquals("回复", text(reply, android.R.id.button3));
		// The reply starts with two newlines followed by the quoted text, so the typed answer goes
		// in front.
		assertEquals("\n\n周末一起签到？", text(reply, android.R.id.edit));
		type(reply, android.R.id.edit, "好啊\n\n周末一起签到？");
		tap(reply, android.R.id.button3);
		waitFor(reply::isFinishing);
		assertEquals("发送邮件成功！", toast());
		assertEquals(BOB, lastMail().to);
		assertEquals("好啊\n\n周末一起签到？", lastMail().message);
	}

	@Test
	public void mailFriendFromProfile() {
		loggedInAs("tom@game.example", "tom123");
		MainActivity main = open(new Intent(app, MainActivity.class));
		tap(main, R.id.hall);
		HallActivity hall = open(nextStarted(main));
		tap(hall, R.id.hall_btn_friend);
		FriendActivity friends = open(nextStarted(hall));
		tap(friends, R.id.firend_middle_allfriend);
		AbsListView rows = friends.findViewById(R.id.firend_listview);
		waitFor(() -> text(rows).contains("Ann"));
		tapRow(rows, 0);
		UserDetailActivity ann = open(nextStarted(friends));
		// The profile's action bar carries id 2 and appears only after loading, hence the wait.
		waitFor(() -> ann.findViewById(2) != null);
		ViewGroup bar = ann.findViewById(2);
		((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick(); // the mail button
		SendMailActivity send = open(nextStarted(ann));
		type(send, android.R.id.edit, "明天见");
		tap(send, android.R.id.button3);
		waitFor(send::isFinishing);
		assertEquals("发送邮件成功！", toast());
		assertEquals(ANN, lastMail().to);
		assertEquals("明天见", lastMail().message);
	}

	// ---- the user's way to the screens

	/** Logs in as Tom, opens the hall from the main screen and its mail button: the inbox, loaded. */
	private MailListActivity postOffice() {
		MailListActivity list = open(fromHall(R.id.hall_btn_mail));
		AbsListView rows = list.findViewById(android.R.id.list);
		// The inbox is usable once its list has an adapter.
		waitFor(() -> rows.getAdapter() != null);
		return list;
	}

	/** The "+" cell: the friend picker over the friends fetched from the server. */
	private MailSelectFriendActivity openFriendPicker(SendMailActivity send) {
		// Cell 0 of the friends grid is the + cell; its intent is kept for back.
		tapRow(send.findViewById(R.id.friends), 0);
		request = nextStarted(send);
		return open(request);
	}

	/** Picks the friends at the given rows of the picker and goes back. */
	private void pickFriends(SendMailActivity send, int... picks) {
		MailSelectFriendActivity friends = openFriendPicker(send);
		AbsListView rows = friends.findViewById(android.R.id.list);
		for (int i : picks)
			row(rows, i).findViewById(android.R.id.icon1).performClick();
		back(send, friends);
	}

	/** The attachment cell (the fifth): the item picker. */
	private MailSelectItemActivity pickItems(SendMailActivity send) {
		tapRow(send.findViewById(R.id.friends), 4);
		request = nextStarted(send);
		return open(request);
	}

	/** The picker's back button, and its result handed to the screen that asked for it. */
	private void back(Activity to, Activity picker) {
		topLeft(picker).performClick();
		// Uses the intent from the last openFriendPicker or pickItems call, so back must follow
		// one of those for the same compose screen.
		shadowOf(to).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(() -> true);
	}

	/** The delete button; the buttons switch mode once the bar has slid out. */
	private void deleteButton(MailListActivity list, String thenReads) {
		tap(list, R.id.deletemail);
		// thenReads is the text1 label expected after the tap; the wait covers the bar's slide.
		waitFor(() -> text(list, android.R.id.text1).equals(thenReads));
	}

	private void befriend(int uid) {
		// Friendship is stored on both users.
		server.store.users.get(TOM).friends.add(uid);
		server.store.users.get(uid).friends.add(TOM);
	}

	// ---- what the user sees

	private String alert() {
		waitFor(() -> true);
		// Reads the description of the latest dialog, where the app's alerts put their message.
		return text(ShadowDialog.getLatestDialog(), R.id.dialog_description);
	}

	private Store.Mail lastMail() {
		Store.Mail last = null;
		// Keeps the last value in the map's iteration order.
		for (Store.Mail m : server.store.mails.values())
			last = m;
		return last;
	}

	private int qty(int itmNum) {
		// Counts from the local item list; 0 when the item is absent.
		for (Item i : new ItemService(app).getAll().List)
			if (i.ItmNum == itmNum)
				return i.Qty;
		return 0;
	}

	private static int icon(View row) {
		// Gives the resource id the row icon's drawable was made from, so icons compare by
		// resource.
		return shadowOf(((ImageView) row.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	/** The row or cell as the list shows it on screen. */
	private View row(AbsListView list, int i) {
		// A row past the last laid-out one is scrolled to first, then the wait holds until it is
		// laid out. Example: first visible 0 with 6 children and i = 8 gives setSelection(8), then
		// child 8 minus the new first visible position.
		if (i >= list.getFirstVisiblePosition() + list.getChildCount())
			list.setSelection(i); // scrolled to
		waitFor(() -> list.getChildCount() > i - list.getFirstVisiblePosition());
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private void tapRow(AbsListView list, int i) {
		// Goes through the list's item click with the on-screen view, position and id, as a touch
		// on the row would.
		list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
		waitFor(() -> true);
	}

	private View topLeft(Activity a) {
		// The first child of the window's TopBarView is its left button.
		return find(a.getWindow().getDecorView(), TopBarView.class).getChildAt(0);
	}
}
