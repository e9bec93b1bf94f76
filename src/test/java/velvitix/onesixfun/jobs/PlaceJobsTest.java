/*
 * Exercises the location side of the app (nearby places, city travel, check-in with its equipment
 * and SNS bonus, place pages and new-place creation) through Robolectric against the test game
 * server's store. Most flows start from mainScreen, which logs in, simulates a GPS location and
 * builds MainActivity, then walk started intents with nextStarted and open, handing child results
 * back by hand with receiveResult. Check-in pages are reached through the group's current activity
 * with page. Checks read both the server store and the app's local database, opened through
 * AndroidPersistanceManager, while a shadow Geocoder supplies the address the new-place screen
 * asks for.
 */
package velvitix.onesixfun.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.AddAddrActivity;
import velvitix.onesixfun.activity.AddAddrInfoActivity;
import velvitix.onesixfun.activity.CategoriesActivity;
import velvitix.onesixfun.activity.CheckinActivity;
import velvitix.onesixfun.activity.CheckinActivityGroup;
import velvitix.onesixfun.activity.HallActivity;
import velvitix.onesixfun.activity.ItemSelectActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.NearbyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.SelectCityActivity;
import velvitix.onesixfun.activity.SnsSyncActivity;
import velvitix.onesixfun.activity.UpdateDetailActivity;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.view.TopBarView;

/**
 * Places, cities and check-in. The check-in screen is an ActivityGroup, hosted
 * through AppTest's HostShadows.
 */
@Config(shadows = { PlaceJobsTest.ShadowDeviceGeocoder.class })
public class PlaceJobsTest extends AppTest {

	/**
	 * The device's reverse geocoder: the address of the current fix. (Robolectric's ShadowGeocoder
	 * takes addresses per instance, and the screen makes its own instance.)
	 */
	@Implements(Geocoder.class)
	public static class ShadowDeviceGeocoder {
		/**
		 * Static so whichever Geocoder instance the screen creates answers with it; a test assigns
		 * it before opening the screen. Starts empty.
		 */
		static List<Address> here = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Coordinates and max count are ignored; every lookup gets the same list.
			return here;
		}
	}

	// Set only by mainScreen; check-in tests cycle the main screen's lifecycle through it after a
	// check-in to bring up the result dialog.
	private ActivityController<MainActivity> mainCtl;

	/** Logs in, gives the device a GPS fix at the place 星光咖啡 and opens the main screen. */
	private MainActivity mainScreen(String email, String password) {
		loggedInAs(email, password);
		locationFix();
		// The location is simulated before the activity is built, so it is already known when the
		// screen starts.
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		return mainCtl.get();
	}

	/** A GPS fix in the middle of the seeded Beijing places. */
	private void locationFix() {
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		// Close to 星光咖啡, which the nearby list shows at 0 m.
		fix.setLatitude(39.9010);
		fix.setLongitude(116.4010);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Taps the stamina orb and waits for the nearby list. */
	private NearbyActivity nearby(MainActivity main) {
		// The orb is an included layout; its clickable part is the view with id button inside
		// button_checkinup.
		main.findViewById(R.id.button_checkinup).findViewById(R.id.button).performClick();
		NearbyActivity nearby = open(nextStarted(main));
		// Waits until at least one place row can be built.
		waitFor(() -> rows(nearby).size() > 0);
		return nearby;
	}

	/** Taps the place of that name in the nearby list and opens the check-in screen it starts. */
	private CheckinActivityGroup place(NearbyActivity nearby, String name) {
		ListView list = nearby.findViewById(R.id.nearbyList);
		// Clicks by the row's index among the shown names, so the name must be in the list.
		shadowOf(list).performItemClick(rows(nearby).indexOf(name));
		return open(nextStarted(nearby));
	}

	private CheckinActivity checkinPage(String email, String password, String place) {
		// The whole path: login and location, the nearby list, then the named place's check-in
		// group and its current page.
		return page(place(nearby(mainScreen(email, password)), place));
	}

	/** The page the group shows now. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T page(CheckinActivityGroup group) {
		// The cast is unchecked; a wrong expected type fails only where the result is assigned.
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** Names in the nearby list as its rows show them. */
	private static List<String> rows(NearbyActivity nearby) {
		ListView list = nearby.findViewById(R.id.nearbyList);
		List<String> names = new ArrayList<String>();
		// Stops at once while no adapter is set, so an unloaded list yields no names.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list), R.id.nearby_name));
		return names;
	}

	private static String title(Activity a) {
		// Takes the first plain TextView in the top bar; Buttons are skipped because Button
		// extends TextView. Returns null if there is none.
		TopBarView bar = find(a.getWindow().getDecorView(), TopBarView.class);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof TextView && !(bar.getChildAt(i) instanceof Button))
				return ((TextView) bar.getChildAt(i)).getText().toString();
		return null;
	}

	private Store.User user(String email) {
		// The server-side record, whose fields tests edit before a screen loads them.
		return server.store.byEmail(email);
	}

	private Item localItem(int itmNum) throws Exception {
		// Opens the local database 16FUN at version 5 and reads item rows by ItmNum; returns the
		// first match, or null when none is held.
		AndroidPersistanceManager db = AndroidPersistanceManager.getInstance(app, "16FUN", 5);
		db.open();
		List<Item> l = db.getAll(Item.class, "ItmNum = " + itmNum, null, null);
		db.close();
		return l.isEmpty() ? null : l.get(0);
	}

	@Test
	public void nearbyPlacesFromTheStaminaOrb() {
		// before the first fix: nothing near, the teaser
		loggedInAs("tom@game.example", "tom123");
		// Built without mainScreen, so no location has been simulated yet.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_checkinup).findViewById(R.id.button).performClick();
		NearbyActivity noFix = open(nextStarted(main));
		// With no location the list is empty and the teaser shows.
		waitFor(() -> noFix.findViewById(R.id.nearby_teaser).getVisibility() == View.VISIBLE);
		// the fix brings the places
		locationFix();
		// The orb is tapped again on the same main screen now that a location exists.
		NearbyActivity nearby = nearby(main);

		assertEquals("我的附近", title(nearby));
		List<String> names = rows(nearby);
		// Six seeded places are in range, the nearest first.
		assertEquals(6, names.size());
		assertEquals("星光咖啡", names.get(0));
		ListView list = nearby.findViewById(R.id.nearbyList);
		assertEquals("0 m", text(list.getAdapter().getView(0, null, list), R.id.nearby_distance));
		// the place still under audit carries its marker
		View audit = list.getAdapter().getView(names.indexOf("胡同小馆"), null, list);
		assertEquals(View.VISIBLE, audit.findViewById(R.id.nearby_uc).getVisibility());
		// The app keeps the six results in cachedNearby.
		assertEquals(6, app.cachedNearby.size());
	}

	@Test
	public void searchPlacesByKeyword() {
		NearbyActivity nearby = nearby(mainScreen("tom@game.example", "tom123"));
		// Spaces around the keyword are typed on purpose; the search trims them.
		type(nearby, R.id.nearby_EditText_Search, " 咖啡 ");
		tap(nearby, R.id.nearby_button_search);
		waitFor(() -> rows(nearby).size() == 2);
		assertEquals("[星光咖啡, 外滩咖啡]", rows(nearby).toString());
		// During a search the refresh button is relabelled as a cancel.
		assertEquals("取消", text(nearby, R.id.nearby_button_refresh));
		// The trimmed keyword is what the app caches.
		assertEquals("咖啡", app.cachedSearchString);

		// "取消" goes back to the places nearby
		tap(nearby, R.id.nearby_button_refresh);
		// Cancelling restores the six nearby places and the refresh label, and clears the cached
		// location search.
		waitFor(() -> rows(nearby).size() == 6);
		assertEquals("刷新", text(nearby, R.id.nearby_button_refresh));
		assertNull(app.cachedLocationSearch);
	}

	@Test
	public void blankOrUnmatchedSearch() {
		NearbyActivity nearby = nearby(mainScreen("tom@game.example", "tom123"));
		// Blank input trims to nothing and is refused with a dialog; the list is left as it was.
		type(nearby, R.id.nearby_EditText_Search, "   ");
		tap(nearby, R.id.nearby_button_search);
		assertEquals("请填写搜索条件", dialogText(R.id.dialog_description));
		assertEquals(6, rows(nearby).size());

		type(nearby, R.id.nearby_EditText_Search, "火星");
		tap(nearby, R.id.nearby_button_search);
		// Checks the title view exists before reading it, so the wait keeps polling until a dialog
		// with a title is the latest; the not-found case also keeps the six rows.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null
				&& "没找到相关地点".equals(dialogText(R.id.dialog_title)));
		assertEquals(6, rows(nearby).size());
	}

	@Test
	public void travelToShanghaiFromTheHall() {
		MainActivity main = mainScreen("tom@game.example", "tom123");
		// Reaches the hall from the main screen so results can be passed back up one level at a
		// time.
		tap(main, R.id.hall);
		Intent hallIntent = nextStarted(main);
		HallActivity hall = open(hallIntent);
		tap(hall, R.id.hall_btn_port);
		Intent citiesIntent = nextStarted(hall);
		SelectCityActivity cities = open(citiesIntent);
		ListView list = cities.findViewById(R.id.cityList);
		// Four cities are listed while in Beijing.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		// a city search that finds nothing says so and shows every city again
		type(cities, R.id.nearby_EditText_Search, "火星");
		// A city search with no match toasts and refills the full city list.
		tap(cities, R.id.nearby_button_search);
		waitFor(() -> "没有找到该城市".equals(toast()));
		waitFor(() -> list.getAdapter().getCount() == 4);

		// The Latin-letter query "shang" finds 上海 alone.
		type(cities, R.id.nearby_EditText_Search, "shang");
		tap(cities, R.id.nearby_button_search);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("上海", text(list.getAdapter().getView(0, null, list), R.id.cityname));
		shadowOf(list).performItemClick(0);
		waitFor(() -> cities.isFinishing());
		// 1008 is the result code for a chosen city.
		assertEquals(1008, shadowOf(cities).getResultCode());

		shadowOf(hall).receiveResult(citiesIntent, 1008, shadowOf(cities).getResultIntent());
		// On 1008 the hall finishes and passes the same code on to the main screen.
		assertTrue(hall.isFinishing());
		shadowOf(main).receiveResult(hallIntent, 1008, shadowOf(hall).getResultIntent());
		// The main screen answers 1008 by starting the nearby list for the new city.
		NearbyActivity nearby = open(nextStarted(main));
		waitFor(() -> "你在 上海 的临时位置是外滩咖啡".equals(toast()));
		assertEquals("我的附近(上海)", title(nearby));
		// Only the Shanghai place is shown, the same one the toast names as the temporary
		// position.
		assertEquals("[外滩咖啡]", rows(nearby).toString());

		assertEquals(2, app.user.getManualCity());
		// The trip from Beijing cost 800 cash: 10000 − 800.
		assertEquals(10000 - 800, user("tom@game.example").cash);

		// on from Nearby to Guangzhou: that trip's place, once; refreshes toast nothing
		tapTopRight(nearby);
		Intent onIntent = nextStarted(nearby);
		SelectCityActivity on = open(onIntent);
		ListView onList = on.findViewById(R.id.cityList);
		// Three cities now, one fewer than from Beijing.
		waitFor(() -> onList.getAdapter() != null && onList.getAdapter().getCount() == 3);
		// Scans rows until 广州, as its position in this list is not fixed here.
		int guangzhou = 0;
		while (!"广州".equals(text(onList.getAdapter().getView(guangzhou, null, onList), R.id.cityname)))
			guangzhou++;
		shadowOf(onList).performItemClick(guangzhou);
		waitFor(() -> on.isFinishing());
		// Toast count before the result, so the check below can show that just one toast follows.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(nearby).receiveResult(onIntent, 1008, shadowOf(on).getResultIntent());
		waitFor(() -> rows(nearby).toString().equals("[珠江酒店]"));
		tap(nearby, R.id.nearby_button_refresh);
		waitFor(() -> true);
		assertEquals("你在 广州 的临时位置是珠江酒店", toast());
		// One toast in all: the arrival toast from the result, none from the refresh.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void leaveTheCitySavedLastTime() {
		// the app starts with Shanghai saved as the temporary position of the last session
		app.getSharedPreferences("16FUN_USER", Context.MODE_PRIVATE).edit().putInt("mcity", 2)
				.putString("mcityname", "上海").commit();
		// The saved city (2, Shanghai) is written to prefs before login and screen start.
		MainActivity main = mainScreen("tom@game.example", "tom123");
		NearbyActivity nearby = nearby(main);
		assertEquals("我的附近(上海)", title(nearby));
		assertEquals("[外滩咖啡]", rows(nearby).toString());
		assertTrue(app.user.getSetCity());
		assertEquals(10000, user("tom@game.example").cash); // re-applying a saved city costs nothing

		tapTopRight(nearby);
		Intent citiesIntent = nextStarted(nearby);
		SelectCityActivity cities = open(citiesIntent);
		// With a manual city set, the city screen offers a way back and lists three cities.
		assertEquals("离开上海", text(cities, R.id.home_cityname));
		ListView list = cities.findViewById(R.id.cityList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		tap(cities, R.id.gohome_item);
		// 1007 is the result code for going home; it carries no intent.
		assertEquals(1007, shadowOf(cities).getResultCode());
		shadowOf(nearby).receiveResult(citiesIntent, 1007, null);
		waitFor(() -> rows(nearby).size() == 6);
		assertEquals("我的附近", title(nearby));
		// Going home clears the manual city name and flag and brings back all six places.
		assertNull(app.user.getManualCityName());
		assertFalse(app.user.getSetCity());
		// the top-right button creates a place again
		tapTopRight(nearby);
		assertEquals(AddAddrActivity.class.getName(), nextStarted(nearby).getComponent().getClassName());
	}

	@Test
	public void checkInAtAPlace() throws Exception {
		// Bob has never checked in, so this check-in also completes the achievement "初来乍到"
		CheckinActivity page = checkinPage("bob@game.example", "bob123", "星光咖啡");
		// The page's parent is the group, whose finishing marks a completed check-in.
		CheckinActivityGroup group = (CheckinActivityGroup) page.getParent();
		// Base figures for Bob here: 10 check-in points for 20 cash, reward 100%.
		assertEquals("+10", text(page, R.id.checkinpoint));
		assertEquals("-20", text(page, R.id.checkincash));
		assertEquals("100%", text(page, R.id.checkinreward));
		type(page, R.id.checkinmsg, "喝咖啡");
		// Three characters typed against a 140-character limit leave 137.
		assertEquals("你还可以输入137个字", text(page, R.id.checkin_keepingword));
		// Count before, used below as the index of the new check-in record.
		int checkins = server.store.checkins.size();
		assertFalse(firstCheckInAchieved());

		tap(page, R.id.checkinmsb_button);
		waitFor(() -> group.isFinishing());
		// Cycling the main screen back to resumed is what brings up the check-in result dialog in
		// these tests.
		mainCtl.pause().stop().restart().start().resume();

		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("+10", text(result.getWindow().getDecorView(), R.id.checkindialog_TextView_point));
		assertEquals("-20", text(result.getWindow().getDecorView(), R.id.checkindialog_TextView_cash));
		assertEquals(View.VISIBLE, result.findViewById(R.id.checkindialog_Button_icon1).getVisibility());
		assertEquals(1, ((ListView) result.findViewById(R.id.checkinDialog_List)).getAdapter().getCount());

		assertEquals(checkins + 1, server.store.checkins.size());
		// The new check-in is at place id 1, where 星光咖啡 was checked in.
		assertEquals(1, server.store.checkins.get(checkins).lid);
		assertEquals(7980, app.user.getCash());
		assertEquals(130, app.user.getCPoint());
		assertEquals(39, app.user.getStamina());
		assertEquals("星光咖啡", app.user.getLastLocationName());
		assertTrue(firstCheckInAchieved());
	}

	private boolean firstCheckInAchieved() throws Exception {
		// Reads achievement 1 from the local database; a set CompletedTime means it is done. The
		// row must exist, as get(0) is called.
		AndroidPersistanceManager db = AndroidPersistanceManager.getInstance(app, "16FUN", 5);
		db.open();
		List<Achievement> first = db.getAll(Achievement.class, "AchId = 1", null, null);
		db.close();
		return first.get(0).CompletedTime != null;
	}

	@Test
	public void notEnoughStaminaOrCashBlocksCheckIn() {
		// Zeroing Tom's server stamina before login makes the check-in page refuse at once.
		user("tom@game.example").stamina = 0;
		CheckinActivity tired = checkinPage("tom@game.example", "tom123", "星光咖啡");
		assertEquals("您的体力不足，不能签到", text(tired, R.id.checkinmsg));
		// The message field carries the refusal and the submit button is made unclickable.
		assertFalse(tired.findViewById(R.id.checkinmsb_button).isClickable());

		// Bob's cash of 10 is below the 20 a check-in costs here.
		user("bob@game.example").cash = 10;
		CheckinActivity broke = checkinPage("bob@game.example", "bob123", "星光咖啡");
		assertEquals("您的资金不足，不能签到", text(broke, R.id.checkinmsg));
		int checkins = server.store.checkins.size();
		tap(broke, R.id.checkinmsb_button);
		// Tapping submit anyway records no check-in.
		assertEquals(checkins, server.store.checkins.size());
	}

	@Test
	public void equipUpToThreeItems() throws Exception {
		server.store.give(user("tom@game.example").uid, 10001, 3); // four lucky clovers in all
		CheckinActivity page = checkinPage("tom@game.example", "tom123", "星光咖啡");
		tap(page, R.id.checkin_slotbtn1);
		Intent selectIntent = nextStarted(page);
		ItemSelectActivity select = open(selectIntent);
		ListView list = select.findViewById(R.id.itemselect_listview);
		// The four clovers form a single row in the item list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// each tap equips one clover; the stack moves down below the equipped ones
		for (int i = 0; i < 3; i++)
			shadowOf(list).performItemClick(i);
		// Three equipped, so the shown stack is 4 − 3 = 1.
		assertEquals(3, app.user.getEquip().size());
		assertEquals(1, localItem(10001).ShowQty);
		// Row 3 is the remaining stack; a fourth equip is refused with a toast.
		shadowOf(list).performItemClick(3);
		assertEquals("最多同时装配3个物品", toast());
		assertEquals(3, app.user.getEquip().size());

		// Child 0 of the top bar is its left button, which closes the item screen with its result
		// code.
		find(select.getWindow().getDecorView(), TopBarView.class).getChildAt(0).performClick();
		shadowOf(page).receiveResult(selectIntent, shadowOf(select).getResultCode(), null);
		// Three clovers at +5 each lift the points from 10 to 25; the cash figure turns positive
		// as well.
		waitFor(() -> "+25".equals(text(page, R.id.checkinpoint)) && "+10".equals(text(page, R.id.checkincash)));
	}

	@Test
	public void snsBonusOnACheckIn() {
		// A base of 100 makes the 5% SNS bonus whole: 100 × 1.05 = 105.
		user("tom@game.example").checkInPoint = 100;
		CheckinActivity page = checkinPage("tom@game.example", "tom123", "星光咖啡");
		CheckinActivityGroup group = (CheckinActivityGroup) page.getParent();
		// Waits for the base figure before any bonus is applied.
		waitFor(() -> "+100".equals(text(page, R.id.checkinpoint)));

		// no SNS account yet: the toggle opens the SNS settings, where Tom links his Weibo
		tap(page, R.id.sns_button);
		Intent snsIntent = nextStarted(page);
		SnsSyncActivity sns = open(snsIntent);
		// The Sina row opens a login dialog for the account.
		tap(sns, R.id.sns_layoutsina);
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.snslogin_EditText_UserName)).setText("tomweibo");
		((TextView) login.findViewById(R.id.snslogin_EditText_Password)).setText("secret");
		tapInDialog(login, R.id.snslogin_Button_Confirm);
		waitFor(() -> "用户信息保存成功！".equals(toast()));
		sns.finish();
		// The SNS screen is closed and RESULT_CANCELED handed back; the page still turns the bonus
		// on, now that an account is saved.
		shadowOf(page).receiveResult(snsIntent, Activity.RESULT_CANCELED, null);
		assertEquals("+105", text(page, R.id.checkinpoint));

		int points = user("tom@game.example").points;
		tap(page, R.id.checkinmsb_button);
		waitFor(() -> group.isFinishing());
		// The server credits the same 105 shown on the page.
		assertEquals(points + 105, user("tom@game.example").points);
		mainCtl.pause().stop().restart().start().resume();
		Dialog result = ShadowDialog.getLatestDialog();
		waitFor(() -> "+105".equals(text(result.getWindow().getDecorView(), R.id.checkindialog_TextView_point)));
		assertEquals(View.VISIBLE, result.findViewById(R.id.checkindialog_Button_icon3).getVisibility());
	}

	@Test
	public void snsBonusStaysAfterEquippingAnItem() {
		user("tom@game.example").checkInPoint = 100;
		CheckinActivity page = checkinPage("tom@game.example", "tom123", "星光咖啡");
		CheckinActivityGroup group = (CheckinActivityGroup) page.getParent();
		waitFor(() -> "+100".equals(text(page, R.id.checkinpoint)));
		// Links the account straight through app settings, without the SNS screen, so the toggle
		// applies the bonus at once.
		assertTrue(app.setting.setSina("tomweibo", "secret").Success); // linked already
		tap(page, R.id.sns_button);
		assertEquals("+105", text(page, R.id.checkinpoint));

		// his lucky clover (+5) equipped through the item screen: (100 + 5) × 1.05 = 110.25
		tap(page, R.id.checkin_slotbtn1);
		Intent selectIntent = nextStarted(page);
		ItemSelectActivity select = open(selectIntent);
		ListView list = select.findViewById(R.id.itemselect_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Equips one clover.
		shadowOf(list).performItemClick(0);
		find(select.getWindow().getDecorView(), TopBarView.class).getChildAt(0).performClick();
		shadowOf(page).receiveResult(selectIntent, shadowOf(select).getResultCode(), null);
		// The page shows 110.25 as +110.
		waitFor(() -> "+110".equals(text(page, R.id.checkinpoint)));

		tap(page, R.id.checkinmsb_button);
		waitFor(() -> group.isFinishing());
		mainCtl.pause().stop().restart().start().resume();
		Dialog result = ShadowDialog.getLatestDialog();
		waitFor(() -> "+111".equals(text(result.getWindow().getDecorView(), R.id.checkindialog_TextView_point)));
	}

	@Test
	public void placeValueAndOwners() {
		// Gives Ann a property at place 4 so the property page lists an owner besides Tom.
		server.store.addProp(user("ann@game.example").uid, 4, 1);
		CheckinActivityGroup group = place(nearby(mainScreen("tom@game.example", "tom123")), "景山公园");
		// checkin_p switches the group to the property page; its owner block becomes visible once
		// loaded.
		tap(group, R.id.checkin_p);
		Activity p = page(group);
		waitFor(() -> p.findViewById(R.id.checkin_pmylayout).getVisibility() == View.VISIBLE);

		assertEquals("景山公园", text(p, R.id.location_Name));
		// Place value printed with a thousands separator.
		assertEquals("4,000", text(p, R.id.location_value));
		assertEquals("Tom", text(p, R.id.property_name));
		assertEquals("2", text(p, R.id.property_level));
		ViewGroup others = p.findViewById(R.id.checkin_pproperty);
		// Ann is the only other owner listed.
		assertEquals(1, others.getChildCount());
		assertEquals("Ann", text(others.getChildAt(0), R.id.checkin_pname));
	}

	@Test
	public void weeklyRankingCreatorAndVisitors() {
		CheckinActivityGroup group = place(nearby(mainScreen("tom@game.example", "tom123")), "星光咖啡");
		// checkin_c switches to the creator and weekly ranking page.
		tap(group, R.id.checkin_c);
		Activity c = page(group);
		waitFor(() -> c.findViewById(R.id.checkin_Layout2).getVisibility() == View.VISIBLE);

		assertEquals("Ann", text(c, R.id.checkin_pname));
		assertEquals("安静的咖啡馆", text(c, R.id.checkin_pcreatemsg));
		ViewGroup ranks = c.findViewById(R.id.checkin_crank);
		assertEquals("Ann", text(ranks, R.id.rank_name));
		// Ann tops this week's ranking with 12 points.
		assertEquals("点数：12", text(ranks, R.id.rank_data));
		assertEquals("签到人数不足", text(c.findViewById(R.id.checkin_conrangebar1), R.id.orangebar_subtitle));
		// The ranking has no further page, so the more link is hidden.
		assertEquals(View.GONE, c.findViewById(R.id.more).getVisibility());
	}

	@Test
	public void whatHappenedAtAPlace() {
		CheckinActivityGroup group = place(nearby(mainScreen("tom@game.example", "tom123")), "星光咖啡");
		// checkin_m switches to the page of recent activity at the place.
		tap(group, R.id.checkin_m);
		Activity m = page(group);
		ListView list = m.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		assertEquals("最近", text(m, R.id.lablename));
		// row 0 is the section's header, row 1 its entry
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Tom在星光咖啡签到时留言说:你好"));
		// Tapping the entry starts the activity detail screen with a positive activityid extra.
		shadowOf(list).performItemClick(1);
		Intent detail = nextStarted(m);
		assertEquals(UpdateDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getIntExtra("activityid", 0) > 0);
	}

	@Test
	public void createANewPlace() throws Exception {
		// A geocoder answer with only the city set, used to fill the city field.
		Address here = new Address(Locale.CHINA);
		here.setLocality("北京");
		ShadowDeviceGeocoder.here = Collections.singletonList(here);
		NearbyActivity nearby = nearby(mainScreen("tom@game.example", "tom123"));
		tapTopRight(nearby);
		Intent addIntent = nextStarted(nearby);
		AddAddrActivity add = open(addIntent);
		assertEquals("北京", text(add, R.id.addr_edittext_city));
		assertEquals("3/1", text(add, R.id.addaddr_textview_solt1));

		// Category row 1 is 咖啡馆, which the server stores as category id 2.
		pickCategory(add, 1);
		assertEquals("咖啡馆", text(add, R.id.category_name));

		tap(add, R.id.addr_layout_info);
		Intent infoIntent = nextStarted(add);
		AddAddrInfoActivity info = open(infoIntent);
		type(info, R.id.editText_description, "安静看书");
		type(info, R.id.addr_edittext_addr, "东单北大街9号");
		type(info, R.id.addr_edittext_zipcode, "100005");
		type(info, R.id.addr_edittext_phone, "010-6512345");
		tap(info, R.id.comfirm_button);
		// The info screen's result is handed back to the add screen by hand.
		shadowOf(add).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

		type(add, R.id.addr_edittext_name, "街角书店");
		tap(add, R.id.comfirm_button);
		// Confirming sends the place and finishes with RESULT_OK.
		waitFor(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Found by name, since the server assigns its id.
		Store.Place built = null;
		for (Store.Place pl : server.store.places.values())
			if (pl.name.equals("街角书店"))
				built = pl;
		assertEquals(2, built.cid);
		assertEquals("东单北大街9号", built.address);
		assertEquals("010-6512345", built.phone);
		// Creating the place uses up items: local item 40001 stands at 2 and Tom holds no 40003 on
		// the server.
		assertEquals(2, localItem(40001).Qty);
		assertEquals(0, server.store.qty(user("tom@game.example").uid, 40003));

		// RESULT_OK makes the nearby list open the new place's check-in group.
		shadowOf(nearby).receiveResult(addIntent, Activity.RESULT_OK, null);
		CheckinActivityGroup group = open(nextStarted(nearby));
		CheckinActivity page = page(group);
		assertEquals("本地还需要3次签到才可以出售", text(page, R.id.checkin_needsigned));
		// The new place is put first in the cached nearby list.
		assertEquals("街角书店", app.cachedNearby.get(0).Name);
	}

	@Test
	public void createAPlaceWithTheNearbyCacheCleared() throws Exception {
		NearbyActivity nearby = nearby(mainScreen("tom@game.example", "tom123"));
		tapTopRight(nearby);
		AddAddrActivity add = open(nextStarted(nearby));
		pickCategory(add, 1);
		type(add, R.id.addr_edittext_name, "街角书店");
		type(add, R.id.addr_edittext_city, "北京");
		app.cachedNearby = null; // dropped meanwhile, as choosing a city drops it

		// Creation still completes with the cache gone.
		tap(add, R.id.comfirm_button);
		waitFor(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Eight seeded places plus the new one.
		assertEquals(9, server.store.places.size());
		assertEquals(2, localItem(40001).Qty);
	}

	/** Picks the category in the given row of the categories screen, which lists 8. */
	private void pickCategory(AddAddrActivity add, int row) {
		// Opens the categories screen, picks a row and passes its result back to the add screen by
		// hand.
		tap(add, R.id.addaddr_layout_sort);
		Intent catIntent = nextStarted(add);
		CategoriesActivity categories = open(catIntent);
		ListView cats = categories.findViewById(R.id.cagegories_listview);
		// Waits for all eight categories before clicking.
		waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 8);
		shadowOf(cats).performItemClick(row);
		shadowOf(add).receiveResult(catIntent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
	}

	@Test
	public void missingCategoryNameOrCity() {
		NearbyActivity nearby = nearby(mainScreen("tom@game.example", "tom123"));
		tapTopRight(nearby);
		AddAddrActivity add = open(nextStarted(nearby));
		type(add, R.id.addr_edittext_name, "街角书店");
		type(add, R.id.addr_edittext_city, "北京");
		// With no category picked, the check fails on that first.
		tap(add, R.id.comfirm_button);
		assertEquals("请选择一个地点分类。", dialogText(R.id.dialog_description));

		// A category is picked so the name check comes next.
		pickCategory(add, 0);

		// An empty name is refused next, then an empty city.
		type(add, R.id.addr_edittext_name, "");
		tap(add, R.id.comfirm_button);
		assertEquals("请输入正确的地址名称。", dialogText(R.id.dialog_description));

		type(add, R.id.addr_edittext_name, "街角书店");
		type(add, R.id.addr_edittext_city, "");
		tap(add, R.id.comfirm_button);
		assertEquals("请输入正确的城市。", dialogText(R.id.dialog_description));
		// None of the refusals finishes the screen or creates a place: still 8.
		assertFalse(add.isFinishing());
		assertEquals(8, server.store.places.size());
	}

	// Collects the text of every TextView under v, depth first, the view itself before its
	// children; Button labels are included too.
	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}
}
