/*
 * Drives the property screens under Robolectric: viewing one's own properties, collecting rent,
 * upgrading, selling, buying, repairing, and visiting a friend's properties to use items on them.
 * Each test prepares the server store, reaches the property screen through ownProperties(),
 * checkedInAtStarCafe() or annsProperties(), and then checks the views, the server store and the
 * app's local property and item rows. The helpers keep the ActivityControllers of the main and
 * property screens in fields, so that leave() and back() can move the property screen through
 * pause, stop, restart and resume around a child screen. back() delivers the child's result before
 * resume, which is the order a device uses. The building on screen fades and scales when it
 * changes, so most taps are followed by settle() before anything is read.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.BuyPropertyActivity;
import velvitix.onesixfun.activity.BuyPropertyListActivity;
import velvitix.onesixfun.activity.CheckinActivityGroup;
import velvitix.onesixfun.activity.FriendActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.NearbyActivity;
import velvitix.onesixfun.activity.PropertyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.SellPropertyActivity;
import velvitix.onesixfun.activity.UpgradePropertyActivity;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.view.Action50001;
import velvitix.onesixfun.view.PropertyView;

/**
 * Properties. Buying the place of the last check-in starts from a check-in, whose screen needs
 * the shadows of PlaceJobsTest (the host gaps of Robolectric's LocalActivityManager, see there).
 */
public class PropertyJobsTest extends AppTest {
	/**
	 * User ids in the server store of the logged-in user and of the two other users who act as
	 * owner or actor.
	 */
	private static final int TOM = 2, ANN = 3, BOB = 4;

	/**
	 * Set by ownProperties() and checkedInAtStarCafe(); later steps use it to cycle the main
	 * screen's lifecycle or to hand it a result.
	 */
	private ActivityController<MainActivity> mainCtl;
	/**
	 * Set by properties(); leave() and back() drive the property screen's lifecycle through it.
	 */
	private ActivityController<PropertyActivity> propsCtl;
	/**
	 * The intent the main screen used to open the property screen, kept so the property screen's
	 * result can be delivered back under the same request.
	 */
	private Intent propsRequest;

	@Test
	public void viewOwnProperties() {
		// Moving the last collection one hour into the past makes a full rent due, shown below as
		// 600/600.
		server.store.props.get(1).lastCollect -= 3600;
		PropertyActivity props = ownProperties();
		assertShows(shown(props), "景山公园|等级：|2|北京|价值：|6,000|");
		// The cash figure at the top rolls up asynchronously, so the test waits for it instead of
		// asserting it at once.
		waitFor(() -> shown(props).contains("现金：|10,000|"));
		assertEquals("building5_2", building(props).getTag());
		assertEquals("1 / 4", text(props, R.id.pindex));
		assertEquals("600/600", text(bar(props), android.R.id.text1));

		// the next slot is free to buy
		tapBar(props, R.id.next);
		assertEquals("2 / 4", text(props, R.id.pindex));
		assertShows(shown(props), "点击下面的图标投资新的房产");
		// A free slot shows the sale picture and disables the collect button (button2), since
		// there is nothing to collect there.
		assertEquals("propertysale", building(props).getTag());
		assertFalse(bar(props).findViewById(android.R.id.button2).isEnabled());
	}

	@Test
	public void lockedSlotAsksForHigherLevel() {
		for (int lid : new int[] { 1, 2, 5 })
			server.store.addProp(TOM, lid, 1);
		PropertyActivity props = ownProperties();
		for (int i = 0; i < 4; i++)
			tapBar(props, R.id.next);
		assertEquals("4 / 4", text(props, R.id.pindex));
		// Tapping past the last owned property lands on the locked slot, whose picture opens the
		// level-up hint dialog.
		assertShows(shown(props), "提升自己的等级才可以买更多房");
		assertEquals("propertylocked", building(props).getTag());
		tapView(building(props));
		assertShows(dialogText(), "还想买更多房产？");
	}

	@Test
	public void collectRent() {
		server.store.props.get(1).lastCollect -= 3600;
		PropertyActivity props = ownProperties();
		// The rent due after one hour is 600, so the cash goes from 10,000 to 10,600 on the server
		// and in the rolling figure.
		tapBar(props, android.R.id.button2);
		// the cash at the top rolls up to the new amount
		waitFor(() -> shown(props).contains("现金：|10,600|"));
		assertEquals(10600, server.store.user(TOM).cash);
		// The local row's collect time must match the server's new collect time within 5 units.
		assertEquals(server.store.props.get(1).lastCollect, stored().get(0).LastCollectTime, 5);
	}

	@Test
	public void robbedMeanwhileCollectsNothing() {
		server.store.props.get(1).lastCollect -= 3600;
		PropertyActivity props = ownProperties();
		// The robbery is added only after the screen has loaded, so the app still offers the
		// collection and learns of the robbery from the server's reply.
		server.store.props.get(1).effect = robbery(ANN, 60);
		tapBar(props, android.R.id.button2);
		// The rent bar switches to "--/--" once the reply reports the robbery. The robber's name
		// and the stolen amount then appear, collecting stays disabled, and the cash stays at
		// 10,000.
		waitFor(() -> "--/--".equals(text(bar(props), android.R.id.text1)));
		settle();
		assertShows(shown(props), "Ann|");
		assertShows(shown(props), "抢到60 租金");
		assertFalse(bar(props).findViewById(android.R.id.button2).isEnabled());
		assertEquals(10000, server.store.user(TOM).cash);
		// The local row takes over the server effect's action number 1, the same number robbery()
		// sets.
		assertEquals(1, stored().get(0).Action);
	}

	@Test
	public void upgradeProperty() {
		PropertyActivity props = ownProperties();
		tapBar(props, android.R.id.button1);
		// The upgrade screen runs while the property screen is stopped, as it would be on a
		// device.
		Intent request = leave(props);
		UpgradePropertyActivity upgrade = open(request);
		assertEquals("该房产的租金将被自动收取！", text(upgrade, R.id.propertyupgrage_text_info));
		// The upgrade costs 3,000 and needs 2 of material 40001. The user holds 3, so the slot
		// reads "3/2" and one item remains afterwards.
		assertEquals("3,000", text(upgrade, R.id.propertyupgrage_text_total));
		assertEquals("3/2", text(upgrade, R.id.pupdata_button_slot11));
		tap(upgrade, R.id.comfirm_button);
		waitFor(upgrade::isFinishing);
		// back on the property screen, the bar reads the position as soon as it shows again
		propsCtl.restart();
		shadowOf(props).receiveResult(request, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
		propsCtl.resume();
		assertEquals("1 / 4", text(props, R.id.pindex));
		settle();

		// Level 2 worth 6,000 becomes level 3 worth 9,000; the 3,000 difference is shown as the
		// gain.
		assertShows(shown(props), "景山公园|等级：|3|北京|价值：|9,000|");
		assertShows(shown(props), "增值：|(+3,000)|");
		assertEquals("building5_3", building(props).getTag());
		assertEquals(3, server.store.props.get(1).level);
		assertEquals(server.store.user(TOM).cash, app.user.getCash());
		assertEquals(3, stored().get(0).CLevel);
		assertEquals(9000, stored().get(0).CValue);
		assertEquals(1, storedItem(40001).Qty);
	}

	@Test
	public void upgradeUsingUpAMaterial() {
		// Holding exactly the 2 needed means the upgrade uses up the stack, so the local item row
		// is deleted rather than left at zero.
		server.store.stack(TOM, 40001).qty = 2;
		PropertyActivity props = ownProperties();
		tapBar(props, android.R.id.button1);
		UpgradePropertyActivity upgrade = open(leave(props));
		assertEquals("2/2", text(upgrade, R.id.pupdata_button_slot11));
		tap(upgrade, R.id.comfirm_button);
		waitFor(upgrade::isFinishing);
		assertEquals(3, server.store.props.get(1).level);
		assertTrue(rows(Item.class, "ItmNum = 40001").isEmpty());
	}

	@Test
	public void upgradeNeedingTwoKindsOfMaterial() {
		PropertyActivity props = ownProperties();
		tapBar(props, android.R.id.button1);
		Intent request = leave(props);
		// a doubled separator leaves an empty entry between the two materials
		((Property) request.getSerializableExtra("property")).ItemForUpgrade = "40001|2;;40002|1";
		UpgradePropertyActivity upgrade = open(request);
		assertEquals("3/2", text(upgrade, R.id.pupdata_button_slot11));
		assertEquals("1/1", text(upgrade, R.id.pupdata_button_slot12));
		assertEquals(View.GONE, upgrade.findViewById(R.id.pupdata_button_slot13).getVisibility());
		assertEquals("该房产的租金将被自动收取！", text(upgrade, R.id.propertyupgrage_text_info));
	}

	@Test
	public void notEnoughCashToUpgrade() {
		// With 1,000 cash the 3,000 upgrade cannot be paid: the screen says so up front and shows
		// a dialog on confirm. After half a second it is still open and the level is unchanged.
		server.store.user(TOM).cash = 1000;
		PropertyActivity props = ownProperties();
		tapBar(props, android.R.id.button1);
		UpgradePropertyActivity upgrade = open(leave(props));
		assertEquals("现金不足", text(upgrade, R.id.propertyupgrage_text_info));
		tap(upgrade, R.id.comfirm_button);
		assertShows(dialogText(), "提示|现金不足|");
		later(500);
		assertFalse(upgrade.isFinishing());
		assertEquals(2, server.store.props.get(1).level);
	}

	@Test
	public void sellProperty() {
		PropertyActivity props = ownProperties();
		tapBar(props, android.R.id.button3);
		Intent request = leave(props);
		SellPropertyActivity sell = open(request);
		// The sell price equals the property's current value of 6,000, so the cash becomes 16,000
		// and the user owns no property afterwards.
		assertEquals("6,000", text(sell, R.id.propertysell_text_price));
		tap(sell, R.id.comfirm_button);
		waitFor(sell::isFinishing);
		back(props, request, sell);

		// After the sale the same slot is shown as free to buy.
		assertShows(shown(props), "点击下面的图标投资新的房产");
		assertEquals(16000, app.user.getCash());
		assertEquals(0, app.user.getCProp());
		assertTrue(server.store.props(TOM).isEmpty());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void robbedMeanwhileCannotBeSold() {
		PropertyActivity props = ownProperties();
		tapBar(props, android.R.id.button3);
		Intent request = leave(props);
		// like a device, the sell screen gets a copy of the shown property
		SellPropertyActivity sell = open(parceled(request));
		server.store.props.get(1).effect = robbery(ANN, 60);
		tap(sell, R.id.comfirm_button);
		waitFor(sell::isFinishing);
		// The server refuses the sale because of the robbery. The sell screen still finishes with
		// RESULT_OK and shows the toast, and the property screen shows the robbed state. The
		// server and the local rows keep the property.
		assertEquals("房产被破坏，不能卖出", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(sell).getResultCode());
		back(props, request, sell);
		assertEquals("--/--", text(bar(props), android.R.id.text1));
		assertEquals(1, server.store.props(TOM).size());
		assertEquals(1, stored().size());
	}

	@Test
	public void buyFromPurchasableList() {
		PropertyActivity props = ownProperties();
		tapBar(props, R.id.next);
		tapView(building(props));
		Intent listRequest = leave(props);
		BuyPropertyListActivity list = open(listRequest);
		AbsListView rows = list.findViewById(android.R.id.list);
		// The list of places that can be bought loads asynchronously; the test waits for its three
		// rows.
		waitFor(() -> rows.getChildCount() == 3);
		assertShows(text(rows.getChildAt(0)), "星光咖啡|");
		assertShows(text(rows.getChildAt(0)), "3,000|");
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent buyRequest = nextStarted(list);
		BuyPropertyActivity buy = open(buyRequest);
		assertEquals("您还可以购买3处房产", text(buy, R.id.propertybuy_text_total));
		assertEquals("3,000", text(buy, R.id.propertybuy_text_expense));
		tap(buy, R.id.comfirm_button);
		waitFor(buy::isFinishing);
		// The buy screen's result goes to the list, which then finishes, and the list's result
		// goes on to the property screen through back().
		shadowOf(list).receiveResult(buyRequest, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
		assertTrue(list.isFinishing());
		back(props, listRequest, list);

		assertShows(shown(props), "星光咖啡|等级：|1|");
		assertEquals("2 / 4", text(props, R.id.pindex));
		// Buying for 3,000 leaves 7,000 of 10,000 and raises the property count to 2 on the
		// server, in the local rows and in app.user.
		assertEquals(7000, app.user.getCash());
		assertEquals(2, app.user.getCProp());
		assertEquals(2, server.store.props(TOM).size());
		assertEquals(2, stored().size());

		// the last slot is still free to buy, and no locked one follows it
		tapBar(props, R.id.next);
		tapBar(props, R.id.next);
		assertEquals("4 / 4", text(props, R.id.pindex));
		assertEquals("propertysale", building(props).getTag());
		// The last slot is free, not locked, so the next button is disabled there.
		assertFalse(bar(props).findViewById(R.id.next).isEnabled());
	}

	@Test
	public void notEnoughCashToBuy() {
		PropertyActivity props = ownProperties();
		tapBar(props, R.id.next);
		tapView(building(props));
		BuyPropertyListActivity list = open(leave(props));
		AbsListView rows = list.findViewById(android.R.id.list);
		waitFor(() -> rows.getChildCount() == 3);
		assertShows(text(rows.getChildAt(2)), "国贸大厦|");
		// The third place costs more than the user's 10,000. Confirming shows an error dialog, the
		// buy screen stays open and the server is unchanged.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		BuyPropertyActivity buy = open(nextStarted(list));
		tap(buy, R.id.comfirm_button);
		waitFor(() -> dialogText().contains("错误提示|现金不够|"));
		assertFalse(buy.isFinishing());
		assertEquals(10000, server.store.user(TOM).cash);
		assertEquals(1, server.store.props(TOM).size());
	}

	@Test
	public void nothingToBuyLeadsToCheckIn() {
		// Without check-ins for the user there is nothing to buy, and the list offers a check-in
		// button instead.
		server.store.checkins.removeIf(c -> c.uid == TOM);
		PropertyActivity props = ownProperties();
		tapBar(props, R.id.next);
		tapView(building(props));
		Intent listRequest = leave(props);
		BuyPropertyListActivity list = open(listRequest);
		waitFor(() -> shown(list).contains("没有房产！|去签到|"));
		tap(list, R.id.button_tips);
		// The check-in button finishes the list with result code 1010, which back() delivers to
		// the property screen.
		assertEquals(1010, shadowOf(list).getResultCode());
		back(props, listRequest, list);

		// the property screen hands the wish on to the main screen, which opens the nearby places
		assertTrue(props.isFinishing());
		// The property screen finishes in turn. Its result, delivered to the main screen under
		// propsRequest, makes the main screen start the nearby places.
		shadowOf(mainCtl.get()).receiveResult(propsRequest, shadowOf(props).getResultCode(), null);
		assertEquals(NearbyActivity.class.getName(), nextStarted(mainCtl.get()).getComponent().getClassName());
	}

	@Test
	public void buyPlaceOfLastCheckIn() {
		MainActivity main = checkedInAtStarCafe();
		Button buy = main.findViewById(R.id.button_buy);
		assertEquals("购买", buy.getText().toString());
		tapView(buy);
		BuyPropertyActivity page = open(nextStarted(main));
		assertEquals("3,000", text(page, R.id.propertybuy_text_expense));
		assertEquals("您还可以购买3处房产", text(page, R.id.propertybuy_text_total));
		tap(page, R.id.comfirm_button);

		// the property screen opens on the new property
		PropertyActivity props = properties(nextStarted(page));
		assertTrue(page.isFinishing());
		assertShows(shown(props), "星光咖啡|等级：|1|");
		assertEquals("2 / 4", text(props, R.id.pindex));
		// The check-in leaves the cash at 9,980, as the assertion in noFreeSlotLeftToBuy also
		// reads, and the purchase takes 3,000 from that.
		assertEquals(9980 - 3000, app.user.getCash());
		assertEquals(2, server.store.props(TOM).size());
		assertEquals(2, stored().size());
		assertEquals(1, app.user.getStatus()); // the place's status, as the check-in gave it

		// back on the main screen the place reads as bought
		mainCtl.pause().stop().restart().start().resume();
		assertEquals("已买", buy.getText().toString());
		assertFalse(buy.isEnabled());
	}

	@Test
	public void noFreeSlotLeftToBuy() {
		for (int lid : new int[] { 2, 3, 5 })
			server.store.addProp(TOM, lid, 1);
		MainActivity main = checkedInAtStarCafe();
		tapView(main.findViewById(R.id.button_buy));
		BuyPropertyActivity page = open(nextStarted(main));
		assertEquals("您还可以购买0处房产", text(page, R.id.propertybuy_text_total));
		tap(page, R.id.comfirm_button);
		later(500);
		assertFalse(page.isFinishing());
		assertEquals(4, server.store.props(TOM).size());
		assertEquals(9980, server.store.user(TOM).cash);
	}

	@Test
	public void repairRobbedProperty() {
		server.store.props.get(1).effect = robbery(ANN, 60);
		PropertyActivity props = ownProperties();
		assertShows(shown(props), "抢到60 租金");
		assertEquals("--/--", text(bar(props), android.R.id.text1));
		// The repair button lives in the drawer above the bottom bar, which reuses the button3 id,
		// so the button is looked up inside the drawer.
		View drawer = (View) props.findViewById(R.id.handler).getParent();
		tapView(drawer.findViewById(android.R.id.button3));
		assertShows(dialogText(), "在房产上连续点击3次来完成修理。");
		tapView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
		settle();
		// Confirming the repair hint brings up the robbery mini-game view. Three taps on it
		// complete the repair, which clears the server effect, resets the local Action to 0 and
		// enables collecting again.
		Action50001 robbery = find(props.getWindow().getDecorView(), Action50001.class);
		for (int i = 0; i < 3; i++)
			tapView(robbery);
		waitFor(() -> dialogText().contains("清除完成|清理已完成|"));

		assertNull(server.store.props.get(1).effect);
		assertEquals(0, stored().get(0).Action);
		assertTrue(bar(props).findViewById(android.R.id.button2).isEnabled());
	}

	@Test
	public void repairAnEffectOfAnotherKind() {
		Store.Effect other = robbery(ANN, 60);
		// Action 4 changes the effect kind; for this kind no mini-game view appears, so the taps
		// lead nowhere.
		other.action = 4;
		server.store.props.get(1).effect = other;
		PropertyActivity props = ownProperties();
		View drawer = (View) props.findViewById(R.id.handler).getParent();
		tapView(drawer.findViewById(android.R.id.button3));
		tapView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
		settle();
		// no mini-game exists for it, so the screen stays and nothing is sent
		assertFalse(props.isFinishing());
		// The server still holds the very same Effect object, so no repair was sent.
		assertSame(other, server.store.props.get(1).effect);
	}

	@Test
	public void visitFriendsProperties() {
		// Flowers are added to the friend's second property before her screen opens, so the
		// next-property step below finds them.
		server.store.props.get(3).effect = flowers(BOB);
		PropertyActivity anns = annsProperties();
		assertShows(shown(anns), "Ann的房产");
		assertShows(shown(anns), "星光咖啡|等级：|3|");
		assertEquals("building2_3", building(anns).getTag());
		// the strip offers Tom's three action items, the hammer twice
		ViewGroup strip = anns.findViewById(R.id.list);
		assertEquals(3, strip.getChildCount());
		// The first strip entry is the hammer, which the user holds twice.
		assertEquals("2", text(strip.getChildAt(0), R.id.item_qty));
		assertEquals(View.GONE, anns.findViewById(R.id.conver_layer).getVisibility());

		// her next property has flowers on it: nothing can be used there
		tapView(anns.findViewById(R.id.next));
		settle();
		assertShows(shown(anns), "王府井商场");
		// On a property already decorated, a cover layer blocks the strip and shows the reason.
		assertEquals("房子已经被装饰过了。", text(anns, R.id.disable_msg));
		assertEquals(View.VISIBLE, anns.findViewById(R.id.conver_layer).getVisibility());
	}

	@Test
	public void robFriendsProperty() {
		PropertyActivity anns = annsProperties();
		int stamina = app.user.getStamina();
		ViewGroup strip = anns.findViewById(R.id.list);
		// Tapping the hammer opens its detail dialog: the steal share, the stamina cost of 2, and
		// the use button.
		tapView(strip.getChildAt(0));
		assertShows(dialogText(), "锤子|");
		assertShows(dialogText(), "打劫别人的房产|");
		assertShows(dialogText(), "偷取 25% 租金|体力 -2|");
		tapView(ShadowDialog.getLatestDialog().findViewById(R.id.itemequip_button_use));
		waitFor(() -> dialogText().contains("做完坏事，快走！"));
		// The robbery amount, 150, comes from the server's reply and appears in the closing
		// dialog.
		assertShows(dialogText(), "你对Ann的房产使用了锤子, 并且打劫了他150块钱。");

		Store.Effect e = server.store.props.get(2).effect;
		assertEquals(1, e.action);
		assertEquals(TOM, e.actor);
		assertEquals(stamina - 2, app.user.getStamina());
		// One of the two hammers is used: one remains locally, and the strip hides its count once
		// a single item is left.
		assertEquals(1, storedItem(50001).Qty);
		assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.item_qty).getVisibility());
	}

	@Test
	public void noStaminaLeftCannotAct() {
		server.store.user(TOM).stamina = 0;
		// Resetting the stamina clock to now keeps the stamina at 0 instead of letting time refill
		// it.
		server.store.user(TOM).staminaClock = Store.now();
		PropertyActivity anns = annsProperties();
		tapView(((ViewGroup) anns.findViewById(R.id.list)).getChildAt(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog.findViewById(R.id.itemequip_button_use).isEnabled());
		// all the user can do is close it
		tapView(dialog.findViewById(R.id.checkindialog_button_close));
		later(500);
		assertFalse(dialog.isShowing());
		assertNull(server.store.props.get(2).effect);
		assertEquals(2, server.store.qty(TOM, 50001));
	}

	// ---- the way there

	/** Logs in as Tom and opens his properties from the main bar. */
	private PropertyActivity ownProperties() {
		loggedInAs("tom@game.example", "tom123");
		// setup() takes the main screen through create, start and resume. The controller is kept
		// so later steps can cycle it or hand it a result.
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		tap(mainCtl.get(), R.id.property);
		propsRequest = nextStarted(mainCtl.get());
		return properties(propsRequest);
	}

	/**
	 * Logs in as Tom with the device at the place 星光咖啡, checks in there from the nearby list
	 * and comes back to the main screen.
	 */
	private MainActivity checkedInAtStarCafe() {
		loggedInAs("tom@game.example", "tom123");
		// A GPS fix at the place's coordinates is simulated before the main screen starts, so the
		// nearby list finds that place.
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9010);
		fix.setLongitude(116.4010);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainCtl.get();
		tapView(main.findViewById(R.id.button_checkinup).findViewById(R.id.button));
		NearbyActivity nearby = open(nextStarted(main));
		ListView places = nearby.findViewById(R.id.nearbyList);
		waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		int row = 0;
		// Builds each row's view from the adapter until one shows the place name, because the
		// place's position in the list is not fixed.
		while (!text(places.getAdapter().getView(row, null, places)).contains("星光咖啡|"))
			row++;
		shadowOf(places).performItemClick(row);
		CheckinActivityGroup group = open(nextStarted(nearby));
		// The check-in group hosts its screens through LocalActivityManager, so the confirm button
		// is tapped on its current child activity.
		tap(group.getLocalActivityManager().getCurrentActivity(), R.id.checkinmsb_button);
		waitFor(group::isFinishing);
		// Cycling the main screen lets it pick up the check-in that was just made.
		mainCtl.pause().stop().restart().start().resume();
		return main;
	}

	/** Logs in as Tom and opens Ann's properties from her profile, reached through the hall's friend list. */
	private PropertyActivity annsProperties() {
		FriendActivity friends = open(fromHall(R.id.hall_btn_friend));
		tap(friends, R.id.firend_middle_allfriend);
		AbsListView lv = friends.findViewById(R.id.firend_listview);
		waitFor(() -> text(lv).contains("Ann"));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		UserDetailActivity ann = open(nextStarted(friends));
		waitFor(() -> shown(ann).contains("房产"));
		// the box under the "房产" bar
		tapView(((ViewGroup) ann.findViewById(9)).getChildAt(1));
		return properties(nextStarted(ann));
	}

	/** Opens the property screen the intent names, once its first building has come into view. */
	private PropertyActivity properties(Intent intent) {
		propsCtl = Robolectric.buildActivity(PropertyActivity.class, intent).setup();
		PropertyActivity props = propsCtl.get();
		// The property views are created after setup() returns, so the helper waits for the name
		// view and then lets the entry animation finish.
		waitFor(() -> props.findViewById(R.id.propertyName) != null);
		settle();
		return props;
	}

	/** The screen the property screen opened; the property screen goes to the background as it would. */
	private Intent leave(PropertyActivity props) {
		Intent next = nextStarted(props);
		// Pausing and stopping the property screen here makes the later restart and resume in
		// back() match a real return from the child screen.
		propsCtl.pause().stop();
		return next;
	}

	/** Back on the property screen: the finished screen's result arrives before it shows again. */
	private void back(PropertyActivity props, Intent request, Activity done) {
		propsCtl.restart();
		// Delivering the result between restart and resume matches a device, where
		// onActivityResult runs before onResume. Screens that refresh in onResume then see the
		// result.
		shadowOf(props).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		propsCtl.resume();
		settle();
	}

	private static Intent parceled(Intent intent) {
		// Writing the intent to a Parcel and reading it back from position 0 makes new copies of
		// its extras; without the rewind, createFromParcel would read from the end of the data.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	// ---- what the user sees and does

	/** Lets the building's fade and scale (750 ms each way) run out. */
	private void settle() {
		// 1600 ms covers the 1500 ms of a full fade and scale in both directions, with some
		// margin.
		later(1600);
	}

	private void later(long ms) {
		// Advances the main looper's clock and runs every task that falls due in that time,
		// including animation frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void tapView(View v) {
		v.performClick();
		// Idling the main looper right after the click runs the work the click posted, so the next
		// assertion sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bottom bar of the own property screen (the drawer above it reuses some button ids). */
	private View bar(PropertyActivity props) {
		// The grandparent of the page index view is the bottom bar. Searching only inside it
		// avoids the drawer's buttons, which share ids with the bar.
		return (View) props.findViewById(R.id.pindex).getParent().getParent();
	}

	private void tapBar(PropertyActivity props, int id) {
		tapView(bar(props).findViewById(id));
		settle();
	}

	/** The picture of the property on screen (the newest one the scene holds). */
	private ImageView building(Activity a) {
		PropertyView scene = find(a.getWindow().getDecorView(), PropertyView.class);
		// Scanning from the last child picks the most recently added picture. During a change both
		// the old and the new picture can be present, and children without a String tag are
		// skipped.
		for (int i = scene.getChildCount() - 1; i >= 0; i--)
			if (scene.getChildAt(i).getTag() instanceof String)
				return (ImageView) scene.getChildAt(i);
		return null;
	}

	private static void assertShows(String shown, String part) {
		// The failure message carries the whole shown text, so a mismatch can be read directly
		// from the test report.
		assertTrue("\"" + part + "\" not in: " + shown, shown.contains(part));
	}

	// ---- state

	private Store.Effect robbery(int actor, int cash) {
		Store.Effect e = new Store.Effect();
		// Each effect takes a fresh id from the store's "effect" counter, so two effects made in
		// one test never share an id.
		e.actionId = server.store.next("effect");
		// Action 1 with item 50001 is the robbery the tests above expect; message and time fill in
		// the rest that the screens display.
		e.action = 1;
		e.actor = actor;
		e.itemNum = 50001;
		e.cash = cash;
		e.message = "哈哈";
		e.time = Store.now();
		return e;
	}

	private Store.Effect flowers(int actor) {
		Store.Effect e = robbery(actor, 0);
		e.action = 2;
		e.itemNum = 50005;
		// Flowers reuse the robbery's fields with action 2 and item 50005, and stay in effect for
		// one hour (3,600,000 ms) from their time.
		e.until = e.time + 3600000L;
		return e;
	}

	/** The app's own property rows. */
	private List<Property> stored() {
		// A null filter returns every local property row.
		return rows(Property.class, null);
	}

	private Item storedItem(int itmNum) {
		// Takes the first matching row, so an item that is absent fails here with an exception
		// instead of returning null.
		return rows(Item.class, "ItmNum = " + itmNum).get(0);
	}

	private <T> List<T> rows(Class<T> c, String where) {
		AndroidPersistanceManager db = AndroidPersistanceManager.getInstance(app, "16FUN", 5);
		db.open();
		// The finally block closes the database even when the query fails. Checked exceptions from
		// getAll are rethrown unchecked, so callers can use this inside lambdas and assertions.
		try {
			return db.getAll(c, where, null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
	}
}
