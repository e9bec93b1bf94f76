/*
 * Drives the app's item, shop and achievement screens end to end in Robolectric against the game
 * server store from AppTest, tapping views as a player would and then checking both the screen and
 * the store. Most tests log TOM in, open a screen through the player's own buttons and wait for
 * its list adapter. They then act through tapRow, tap, press or swipe, each of which ends by
 * advancing the main looper so that posted work runs before the next step. Results that cross
 * activities are handed back by hand with receiveResult, since each screen is opened on its own.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.CheckinActivityGroup;
import velvitix.onesixfun.activity.DefaultActivity;
import velvitix.onesixfun.activity.ItemActivity;
import velvitix.onesixfun.activity.LoginActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.NearbyActivity;
import velvitix.onesixfun.activity.PropertyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.ShopActivity;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.view.ScratchResultType;
import velvitix.onesixfun.view.ScratchView;

/**
 * Items, shop and achievements. The screen is tall, so that every row of the
 * item and shop lists is laid out at once.
 */
@Config(qualifiers = "h1600dp")
public class ItemJobsTest extends AppTest {

	/**
	 * Uid of the logged-in player in the server store; every give, user and qty call in these
	 * tests goes through it.
	 */
	private static final int TOM = 2;

	@Test
	public void lookThroughItems() {
		ItemActivity items = myItems();
		ListView list = items.findViewById(R.id.item_listview);
		View potion = shadowOf(list).findItemContainingText("体力药水");
		assertEquals("恢复10点体力。", text(potion, R.id.item_Textview_ItemPoint));
		assertEquals("lv.1", text(potion, R.id.item_Textview_ItemLevel));
		assertEquals(View.GONE, potion.findViewById(R.id.item_qty).getVisibility());

		// The material tab reloads the list, so the brick row is waited for rather than looked up
		// at once.
		tap(items, R.id.button_material);
		waitFor(() -> shadowOf(list).findIndexOfItemContainingText("砖头") >= 0);
		assertEquals("3", text(shadowOf(list).findItemContainingText("砖头"), R.id.item_qty));
		// Once the list has been shown, the new-item badge is expected to be back at 0.
		assertEquals(0, app.user.getItemBadge());
	}

	@Test
	public void equipAndUnequip() {
		ItemActivity items = myItems();
		ListView list = items.findViewById(R.id.item_listview);
		tapRow(list, "幸运草");
		press(latestDialog().findViewById(R.id.itemequip_button_use));
		ViewGroup middle = items.findViewById(R.id.item_layout_middle);
		ImageView slot1 = middle.findViewById(R.id.item_ImageView01);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the item flies into its slot
		assertNotNull(slot1.getDrawable());
		// An equipped item leaves the list and shows in the first middle slot instead.
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("幸运草"));
		assertEquals(1, app.user.getEquip().size());

		// Tapping a filled slot opens the unequip dialog; the idle lets it show before
		// latestDialog reads it.
		slot1.performClick();
		idle();
		tap(latestDialog(), R.id.itemunequip_button_unequip);
		assertTrue(shadowOf(list).findIndexOfItemContainingText("幸运草") >= 0);
		assertNull(slot1.getDrawable());
		assertEquals(0, app.user.getEquip().size());
	}

	@Test
	public void equipMistakes() {
		server.store.give(TOM, 10001, 3);  // four clovers
		server.store.give(TOM, 20002, 1);  // a level-3 card for a level-2 player
		ItemActivity items = myItems();
		ListView list = items.findViewById(R.id.item_listview);

		// An empty slot, tapped, opens the guide dialog rather than an unequip one.
		middleSlot(items, R.id.item_ImageView01).performClick();
		idle();
		assertEquals("16fun游戏指南", text(latestDialog(), R.id.dialog_title));

		tapRow(list, "大刮刮卡");
		assertEquals("等级不足，不能装备", text(latestDialog(), R.id.itemequipdialog_text_info));
		// The use button of a refused equip is touched, not clicked, and the dialog must stay up.
		press(latestDialog().findViewById(R.id.itemequip_button_use));
		assertTrue(latestDialog().isShowing());
		latestDialog().dismiss();

		// Three clovers fill all three slots; the fourth is refused with the full message and the
		// equip count stays at 3.
		for (int i = 0; i < 3; i++) {
			tapRow(list, "幸运草");
			tap(latestDialog(), R.id.itemequip_button_use);
		}
		tapRow(list, "幸运草");
		assertEquals("装备已满，不能装备", text(latestDialog(), R.id.itemequipdialog_text_info));
		press(latestDialog().findViewById(R.id.itemequip_button_use));
		assertTrue(latestDialog().isShowing());
		assertEquals(3, app.user.getEquip().size());
	}

	@Test
	public void useStaminaRecharge() {
		// Stamina starts at 20, so the 10 the potion gives shows as 30 on the main screen.
		server.store.user(TOM).stamina = 20;
		loggedInAs("tom@game.example", "tom123");
		ActivityController<MainActivity> ctl = mainScreen();
		MainActivity main = ctl.get();
		tap(main, R.id.item);
		Intent toItems = nextStarted(main);
		// The main screen is paused and stopped as Android would when the item screen covers it,
		// then restarted below. Its result is delivered between start and resume, the order in
		// which onActivityResult runs on a device.
		ctl.pause().stop();
		ItemActivity items = openItems(toItems);
		tapRow(items.findViewById(R.id.item_listview), "体力药水");
		tap(latestDialog(), R.id.itemequip_button_use);
		waitFor(items::isFinishing);

		ctl.restart().start();
		shadowOf(main).receiveResult(toItems, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
		ctl.resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mian_image_recharge).getVisibility());
		assertEquals("力 30", text(main.findViewById(R.id.button_checkinup), R.id.text));
		assertEquals(0, server.store.qty(TOM, 60005));
	}

	@Test
	public void scratchFullCardEarnsAchievement() {
		// Level 3 lets TOM equip the level-3 card given below, which equipMistakes shows is
		// refused at level 2.
		server.store.user(TOM).level = 3;
		server.store.give(TOM, 20002, 1);
		ItemActivity items = myItems();
		tapRow(items.findViewById(R.id.item_listview), "大刮刮卡");
		tap(latestDialog(), R.id.itemequip_button_use);
		Dialog card = latestDialog();
		for (int c = 1; c <= 9; c++) {
			ViewGroup cell = card.findViewById(cellId(c));
			ScratchView under = (ScratchView) cell.getChildAt(0);
			// the finger goes over every cell but the bombs (what lies under a cover is read from the cell)
			if (under.getType() != ScratchResultType.BOOM)
				swipe(under, 5, 5, 30, 20, 60, 40);
		}
		// The card's totals end up on TOM: 10000 + 3000 = 13000 cash, and 60 more points, for 210
		// in all.
		assertEquals("3000", text(card, R.id.money));
		assertEquals("60", text(card, R.id.point));
		// Closing the scratched card is what is followed by the grant of achievement 2, its banner
		// and the new cash text, so each is waited for in turn.
		tap(card, R.id.button_scratch);

		waitFor(() -> server.store.user(TOM).achieved.containsKey(2));
		assertBanner(items, 2, "刮刮乐");
		// The cash label uses a grouping comma, so 13000 reads 13,000.
		waitFor(() -> text(items, R.id.item_textview_cash).equals("13,000"));
		assertNotNull(new UserService(app).getSingleAchievement(2).CompletedTime);
		assertEquals(13000, app.user.getCash());
		assertEquals(210, app.user.getCPoint());
		assertEquals(0, server.store.qty(TOM, 20002));
	}

	@Test
	public void closingUnscratchedCardIsRefused() {
		ItemActivity items = myItems();
		tapRow(items.findViewById(R.id.item_listview), "刮刮卡");
		tap(latestDialog(), R.id.itemequip_button_use);
		Dialog card = latestDialog();
		// Closing a card with nothing scratched brings up a refusal dialog over it; the card stays
		// open and the store still holds one of item 20001.
		tap(card, R.id.button_scratch);
		assertEquals("未被使用", text(latestDialog(), R.id.dialog_title));
		assertTrue(card.isShowing());
		assertEquals(1, server.store.qty(TOM, 20001));
	}

	@Test
	public void sellItemBack() {
		ItemActivity items = myItems();
		ListView list = items.findViewById(R.id.item_listview);
		tap(items, R.id.button_material);
		waitFor(() -> shadowOf(list).findIndexOfItemContainingText("砖头") >= 0);
		tapRow(list, "砖头");
		// A brick sells for 50, so selling one takes cash from 10000 to 10050 and the stack from 3
		// to 2, both on screen and in the store.
		assertEquals("50", text(latestDialog(), R.id.item_price));
		tap(latestDialog(), R.id.itemequip_button_sell);

		waitFor(() -> text(shadowOf(list).findItemContainingText("砖头"), R.id.item_qty).equals("2"));
		assertEquals(10050, app.user.getCash());
		assertEquals(2, server.store.qty(TOM, 40001));
	}

	@Test
	public void browseShop() {
		ShopActivity shop = shop();
		View row = shadowOf((ListView) shop.findViewById(R.id.shop_listview)).findItemContainingText("锤子");
		assertEquals("打劫别人的房产", text(row, R.id.shop_Textview_Description));
		assertEquals("剩余： 30", text(row, R.id.shop_Textview_Qty));
		assertEquals("800", text(row, R.id.shop_Textview_Value));
	}

	@Test
	public void buyOrdinaryItems() {
		ShopActivity shop = shop();
		ListView list = shop.findViewById(R.id.shop_listview);
		tapRow(list, "砖头");
		Dialog buy = latestDialog();
		// Two increments from the starting count of 1 make 3.
		tap(buy, R.id.dialog_item_inc);
		tap(buy, R.id.dialog_item_inc);
		assertEquals("3", text(buy, R.id.dialog_item_count));
		// button1 is the dialog's positive button.
		tap(buy, android.R.id.button1);

		// The toast is waited for because the purchase completes later. Then 3 bricks at 100 each
		// take cash from 10000 to 9700, shop stock to 96, TOM's store stack from 3 to 6 and the
		// item badge to 3.
		waitFor(() -> "购买成功！".equals(toast()));
		assertEquals("剩余： 96", text(shadowOf(list).findItemContainingText("砖头"), R.id.shop_Textview_Qty));
		assertEquals(9700, app.user.getCash());
		assertEquals(3, app.user.getItemBadge());
		assertEquals(6, server.store.qty(TOM, 40001));
	}

	@Test
	public void buyMistakes() {
		// With 250 cash: item 30001, now out of stock, is refused with a toast before any dialog;
		// the 800 hammer is refused outright; and three bricks (300) are refused although one
		// would fit. The store's cash stays 250.
		server.store.user(TOM).cash = 250;
		server.store.shop.get(30001).stock = 0;
		ShopActivity shop = shop();
		ListView list = shop.findViewById(R.id.shop_listview);

		tapRow(list, "折扣券");
		assertEquals("没有物品可以售出", toast());

		tapRow(list, "锤子");
		assertTrue(text(latestDialog(), android.R.id.text1).startsWith("您的钱不足够购买"));
		// Touched rather than clicked, so a disabled confirm button swallows it and the dialog
		// stays.
		press(latestDialog().findViewById(android.R.id.button1));
		assertTrue(latestDialog().isShowing());
		latestDialog().dismiss();

		tapRow(list, "砖头");
		Dialog buy = latestDialog();
		tap(buy, R.id.dialog_item_inc);
		tap(buy, R.id.dialog_item_inc);
		tap(buy, android.R.id.button1);
		assertTrue(text(buy, android.R.id.text1).startsWith("您的钱不足够购买"));
		assertTrue(buy.isShowing());
		assertEquals(250, server.store.user(TOM).cash);
	}

	@Test
	public void buyFeaturedItems() {
		ShopActivity shop = shop();
		ListView list = shop.findViewById(R.id.shop_listview);
		// MP is read before buying, so that the property-slot purchase can be checked as exactly
		// one more.
		int slots = app.user.getMP();
		buyOne(list, "房产格一");
		buyOne(list, "城堡背景");
		buyOne(list, "北极背景");

		assertEquals(slots + 1, app.user.getMP());
		assertEquals("60010", app.setting.getPropertyBG());
		assertEquals("60011", app.setting.getMainBG());
		// Each purchase appends its item number to the featured list, in buying order.
		assertTrue(app.user.getFeatured().endsWith(";60007;60010;60011"));
		assertEquals(10000 - 2000 - 3000 - 3000, app.user.getCash());
		Store.User tom = server.store.user(TOM);
		assertEquals("60011", tom.mainBg);
		assertEquals("60010", tom.propBg);
		assertEquals(5, tom.mProperty);
	}

	@Test
	public void achievementAtLogIn() {
		// Logged in first so a session exists; the achievement is then put on the server only, to
		// arrive with the next log-in.
		loggedInAs("tom@game.example", "tom123");
		server.store.user(TOM).achieved.put(101, Store.now());
		server.store.user(TOM).password = "tom456"; // changed on another phone: the next start asks to log in

		DefaultActivity start = open(DefaultActivity.class);
		LoginActivity login = open(nextStarted(start));
		type(login, R.id.editText_Email, "tom@game.example");
		type(login, R.id.editText_Password, "tom456");
		tap(login, R.id.button_confirm);
		MainActivity main = open(nextStarted(login));

		assertBanner(main, 101, "旅行家");
		assertNotNull(new UserService(app).getSingleAchievement(101).CompletedTime);
	}

	@Test
	public void achievementAtCheckIn() {
		Store.User tom = server.store.user(TOM);
		// Achievement 1 is removed so that this check-in earns it again.
		tom.achieved.remove(1);
		tom.points = tom.ptl - 5; // the main screen plays check-in achievements with a level-up, so this one levels up too
		loggedInAs("tom@game.example", "tom123");
		ActivityController<MainActivity> ctl = mainScreen();
		MainActivity main = ctl.get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9010);
		fix.setLongitude(116.4010);
		// The fix goes to the shadow location manager before check-in, so the nearby screen has a
		// position to search from.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		// The check-in button is the inner button view of the checkinup block.
		main.findViewById(R.id.button_checkinup).findViewById(R.id.button).performClick();
		ctl.pause().stop();
		NearbyActivity nearby = open(nextStarted(main));
		ListView places = nearby.findViewById(R.id.nearbyList);
		waitFor(() -> places.getAdapter() != null && shadowOf(places).findIndexOfItemContainingText("星光咖啡") >= 0);
		tapRow(places, "星光咖啡");
		CheckinActivityGroup group = open(nextStarted(nearby));
		// The check-in form is the group's current child activity, so the tap goes to it and not
		// to the group.
		tap(group.getLocalActivityManager().getCurrentActivity(), R.id.checkinmsb_button);
		waitFor(group::isFinishing);

		// Back on the main screen, the check-in dialog is closed before the banner is checked.
		ctl.restart().start().resume();
		tap(latestDialog(), R.id.checkindialog_button_close);
		assertBanner(main, 1, "初来乍到");
		assertNotNull(new UserService(app).getSingleAchievement(1).CompletedTime);
	}

	@Test
	public void achievementFor15PropertiesOfOneCategory() {
		for (int i = 0; i < 15; i++)
			server.store.addProp(TOM, 1, 5); // 15 coffee houses at level 5
		loggedInAs("tom@game.example", "tom123");
		MainActivity main = open(new Intent(app, MainActivity.class));
		tap(main, R.id.property);
		PropertyActivity props = open(nextStarted(main));

		// The wait is on the store's grant of 301 after the property screen opens, and only then
		// on the banner.
		waitFor(() -> server.store.user(TOM).achieved.containsKey(301));
		assertBanner(props, 301, "清一色");
		assertNotNull(new UserService(app).getSingleAchievement(301).CompletedTime);
	}

	// ---- helpers

	/** Robolectric runs a view's animations through its own runner and the banner is in and out within a few looper steps, so it is known by what it was given to show. */
	private void assertBanner(Activity screen, int achId, String name) {
		// Example: achId 2 with its name waits for that name on the banner, then expects the tag
		// achievement2 on icon1.
		waitFor(() -> text(screen, R.id.achievementName).equals(name));
		assertEquals("achievement" + achId, screen.findViewById(R.id.icon1).getTag());
	}

	private void buyOne(ListView list, String name) {
		tapRow(list, name);
		tap(latestDialog(), android.R.id.button1);
		waitFor(() -> "购买成功！".equals(toast()));
		// Cleared so that the next buyOne waits for its own toast and not this one.
		ShadowToast.reset();
	}

	/** The main screen, kept with its lifecycle so that it can be left and come back to. */
	private ActivityController<MainActivity> mainScreen() {
		// setup() takes the activity through create, start, postCreate, resume and visible. The
		// controller is kept for the tests' own pause, stop and restart calls.
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
	}

	/** Logs Tom in, and opens his items from the main bar as the user does. */
	private ItemActivity myItems() {
		loggedInAs("tom@game.example", "tom123");
		MainActivity main = open(new Intent(app, MainActivity.class));
		tap(main, R.id.item);
		return openItems(nextStarted(main));
	}

	/**
	 * Waits until the list has an adapter, since the items arrive after the screen opens; callers
	 * can then search rows at once.
	 */
	private ItemActivity openItems(Intent intent) {
		ItemActivity items = open(intent);
		ListView list = items.findViewById(R.id.item_listview);
		waitFor(() -> list.getAdapter() != null);
		return items;
	}

	/** Logs Tom in, and opens the shop from the hall. */
	private ShopActivity shop() {
		ShopActivity shop = open(fromHall(R.id.hall_btn_shop));
		ListView list = shop.findViewById(R.id.shop_listview);
		waitFor(() -> list.getAdapter() != null);
		return shop;
	}

	private void tapRow(ListView list, String text) {
		// findIndexOfItemContainingText gives -1 when no laid-out row holds the text, which fails
		// with "no row" plus that text. The tall screen qualifier keeps every row laid out.
		int i = shadowOf(list).findIndexOfItemContainingText(text);
		assertTrue("no row " + text, i >= 0);
		shadowOf(list).performItemClick(i);
		// Lets the dialog or screen the click opens appear before the caller reads it.
		idle();
	}

	private void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	private View middleSlot(ItemActivity items, int id) {
		return items.findViewById(R.id.item_layout_middle).findViewById(id);
	}

	/**
	 * c counts from 1: cellId(1) is R.id.c1 and cellId(9) is R.id.c9, while 0 or 10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int cellId(int c) {
		int[] ids = { R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9 };
		return ids[c - 1];
	}

	/** A finger pressing and lifting on the middle of the view, as a tap on the screen. */
	private void press(View v) {
		// Down and up at the same point. Through touch dispatch a disabled view takes the touch
		// without clicking, while performClick would run its listener anyway; the refusal checks
		// rely on this.
		swipe(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger down at the first point, moving through the others, up at the last (view coordinates), sent through the window. */
	private void swipe(View v, float... xy) {
		int[] at = new int[2];
		// View coordinates are shifted by the view's place in the window, because the events go to
		// the root view, which hit-tests from the window's top left.
		v.getLocationInWindow(at);
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		// Example: swipe(v, 5, 5, 30, 20, 60, 40) sends DOWN at (5,5), MOVE at (30,20) 20 ms later
		// and UP at (60,40) 40 ms in.
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is DOWN and the last UP; with a single pair i == 0 wins, so no UP is
			// sent. An odd count of values throws on xy[i + 1].
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times step 20 ms per point, since i moves by 2; every event of the gesture
			// shares down time t.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, at[0] + xy[i], at[1] + xy[i + 1], 0);
			root.dispatchTouchEvent(e);
			// recycle returns the event to MotionEvent's pool once the root has handled it.
			e.recycle();
		}
		idle();
	}

	private void idle() {
		// 100 ms of main-looper time, so posted tasks and any delayed up to that long run; the
		// two-second slot animation needs its own idleFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
