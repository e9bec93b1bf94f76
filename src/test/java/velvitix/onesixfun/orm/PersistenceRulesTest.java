/*
 * Checks, against the app's SQLite database and its preference files, how the ORM turns entity
 * classes into tables and columns, how each create, load, query, update, delete and raw-SQL call
 * reads and writes rows, and that failures come out as AndroidPersistableException, which the
 * services turn into answers instead of letting it through. It also checks how Preference gives
 * defaults for unset keys, keeps values across instances and wipes a file opened under another
 * version. Each test gets an open manager from openDb and has it closed by closeDb, so a test that
 * closes it partway must reopen it before it ends.
 */
package velvitix.onesixfun.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.app.Preference;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.exception.AndroidPersistableException;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Attach;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.MailService;
import velvitix.onesixfun.service.UserService;

/** The rules of the app's ORM and Preference, used as the services and app classes use them. */
public class PersistenceRulesTest extends AppTest {
	private AndroidPersistanceManager db;

	@Before
	public void openDb() {
		db = AndroidPersistanceManager.getInstance(app, "16FUN", 5);
		db.open();
	}

	@After
	public void closeDb() {
		db.close();
	}

	/**
	 * Builds the column-to-type map that execSql reads rows with, from alternating name and class
	 * arguments; an odd count fails at nameAndType[i + 1], and cast() with no arguments gives an
	 * empty map, which is still a read, unlike passing null.
	 */
	private static HashMap<String, Class<?>> cast(Object... nameAndType) {
		HashMap<String, Class<?>> m = new HashMap<String, Class<?>>();
		for (int i = 0; i < nameAndType.length; i += 2)
			m.put((String) nameAndType[i], (Class<?>) nameAndType[i + 1]);
		return m;
	}

	/**
	 * ShowQty is set equal to Qty so that an item built with qty 0 is left out by a "ShowQty > 0"
	 * filter.
	 */
	private static Item item(int iid, int itmNum, int qty) {
		Item i = new Item();
		i.Iid = iid;
		i.ItmNum = itmNum;
		i.Qty = qty;
		i.ShowQty = qty;
		return i;
	}

	@Test
	public void tablesAreMadeFromTheEntities() throws Exception {
		List<String> tables = new ArrayList<String>();
		// Leaves out SQLite's own tables and Android's metadata table, and sorts by name so the
		// expected list can be written alphabetically.
		for (Object[] row : db.execSql("select name from sqlite_master where type = 'table' and name not like 'sqlite%' "
				+ "and name <> 'android_metadata' order by name", cast("name", String.class)))
			tables.add((String) row[0]);
		assertEquals(Arrays.asList("Achievement", "Attach", "FriendActivity", "GameActivity", "Item", "Mail",
				"NearbyActivity", "Property"), tables);

		// public fields, inherited ones less @Ignore'd; ints as INTEGER, the key first
		List<String> columns = new ArrayList<String>();
		for (Object[] row : db.execSql("select name, type, pk from pragma_table_info('Achievement')", cast("name", String.class, "type", String.class, "pk", Integer.class)))
			columns.add(row[0] + " " + row[1] + (((Integer) row[2]) == 1 ? " key" : ""));
		assertEquals(Arrays.asList("AchId INTEGER key", "CompletedTime TEXT", "Description TEXT", "Name TEXT"), columns);
		// UpDis is expected as REAL, not INTEGER like the int fields.
		List<Object[]> upDis = db.execSql("select type from pragma_table_info('Item') where name = 'UpDis'", cast("type", String.class));
		assertEquals("REAL", upDis.get(0)[0]);
	}

	@Test
	public void eachCallFormWritesAndReadsRows() throws Exception {
		// create keeps a key that is set; createBatch inserts all in one go
		db.create(item(7, 40001, 3));
		// ItmNum 10001 keeps Iid 10 out of the IN (40001,40002,40003) count at 95, and Qty 0 on
		// Iid 9 keeps it out of the ShowQty filter.
		db.createBatch(Arrays.asList(item(8, 40002, 1), item(9, 40003, 0), item(10, 10001, 2)));
		assertEquals(3, db.Load(Item.class, 7).Qty);
		assertNull(db.Load(Item.class, 99));

		// where, order and limit go to the query as they are given
		List<Item> shown = db.getAll(Item.class, "ShowQty > 0", "Iid desc", "2");
		// Trace: ShowQty > 0 keeps Iids 7, 8 and 10, "Iid desc" orders them 10, 8, 7, and the
		// limit "2" leaves 10 and 8.
		assertEquals(Arrays.asList(10, 8), Arrays.asList(shown.get(0).Iid, shown.get(1).Iid));
		assertEquals(3, db.getAll(Item.class, "ItmNum IN (40001,40002,40003)", null, null).size());

		// update(Object) writes the row with the entity's key; update(Class, values, where) the rows matched
		Item bricks = db.Load(Item.class, 7);
		bricks.Qty = 5;
		db.update(bricks);
		ContentValues seen = new ContentValues();
		seen.put("newItem", 1);
		// Only the newItem column is in the values, so only that column changes, and only on the
		// row with ItmNum 40002 (Iid 8); Iid 7 keeps newItem 0.
		db.update(Item.class, seen, "ItmNum = 40002");
		assertEquals(5, db.Load(Item.class, 7).Qty);
		assertEquals(1, db.Load(Item.class, 8).newItem);
		assertEquals(0, db.Load(Item.class, 7).newItem);

		// delete(Object) needs the key only; delete(Class, where) the matched rows, null all
		db.delete(item(9, 0, 0));
		db.delete(Item.class, "Qty < 2");
		// Trace: Iid 9 is already gone, and "Qty < 2" removes Iid 8 (Qty 1), leaving Iid 7 (Qty 5)
		// and Iid 10 (Qty 2).
		assertEquals(Arrays.asList(7, 10), iids(db.getAll(Item.class, null, "Iid", null)));

		// an auto-increment key left at 0 is given by SQLite; a null text stays null
		Attach a = new Attach();
		a.Mid = 4;
		// The same Attach is passed twice with Aid still 0, and two rows with different, rising
		// keys are expected, not a key clash.
		db.createBatch(Arrays.asList(a, a));
		List<Attach> attaches = db.getAll(Attach.class, "Mid=4", "Mid", null);
		assertEquals(2, attaches.size());
		assertTrue(attaches.get(0).Aid > 0 && attaches.get(1).Aid > attaches.get(0).Aid);
		assertNull(attaches.get(0).AttachName);

		// execSql without a cast map runs ';'-joined statements; with one it reads each column as mapped
		db.execSql("update Item set Qty = 6 where Iid = 7; update Item set Qty = 1 where Iid = 10", null);
		List<Object[]> rows = db.execSql("select Iid, Qty, UpDis, Iid || Qty as md5 from Item order by Iid",
				cast("iid", Integer.class, "Qty", Long.class, "UpDis", Double.class));
		// Expected types follow the map (Integer, Long, Double), while the unmapped md5 column
		// comes back as a String: Iid 7 joined with Qty 6 gives "76", and Iid 10 with Qty 1 gives
		// "101" at 127.
		assertEquals(Arrays.asList(7, 6L, 0.0, "76"), Arrays.asList(rows.get(0)));
		assertEquals("101", rows.get(1)[3]);
		db.delete(Item.class, null);
		assertTrue(db.execSql("select Iid from Item", cast()).isEmpty());
	}

	private static List<Integer> iids(List<Item> items) {
		List<Integer> l = new ArrayList<Integer>();
		for (Item i : items)
			l.add(i.Iid);
		return l;
	}

	@Test
	public void failuresRaiseTheCheckedExceptionThatCallersCatch() throws Exception {
		try {
			db.getAll(Item.class, "NoSuchColumn = 1", null, null);
			fail("bad where accepted");
		} catch (AndroidPersistableException expected) {
		}
		try {
			db.Load(String.class, 1);
			fail("a class that is no entity was loaded");
		} catch (AndroidPersistableException expected) {
		}
		// The manager is closed here so create must fail, then reopened at 157 so the service
		// calls below and closeDb still find it open.
		db.close();
		try {
			db.create(item(1, 40001, 1));
			fail("wrote to a closed database");
		} catch (AndroidPersistableException expected) {
		}
		db.open();

		// the services catch it: a missing row is ignored, a broken table gives a failed answer
		new ItemService(app).updateQty(42, 1);
		assertTrue(db.getAll(Item.class, null, null, null).isEmpty());
		// After the drops, reads inside the services fail; the services are expected to report
		// that as Success false or as the DATABASE_ERROR code instead of throwing.
		db.execSql("drop table Attach; drop table Achievement", null);
		assertFalse(new MailService(app).getAttachs(1).Success);
		assertEquals(API.APIResult.DATABASE_ERROR.code, new UserService(app).getAllAchievement().Code);
	}

	@Test
	public void preferenceDefaultsVersionsAndClear() {
		Preference p = new Preference(app, "16FUN_USER", 3, Context.MODE_PRIVATE);
		assertNull(p.getString("name"));
		assertEquals(0, p.getInt("uid"));
		assertEquals(0L, p.getLong("cash"));
		assertFalse(p.getBoolean("auth"));
		assertTrue(p.getBooleanDeftTrue("sound"));
		assertFalse(p.contains("name"));
		// so the app starts logged out, with sound on and every guide step to show
		assertFalse(app.user.getAuth());
		assertTrue(app.setting.getSound());
		assertTrue(app.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN));
		assertEquals("", app.setting.getMainBG());

		p.setString("name", "Tom");
		p.setLong("cash", 10000000000L);
		// A second instance on the same file and version must read back a long above the int
		// range, so the value is stored as a long, not an int.
		assertEquals(10000000000L, new Preference(app, "16FUN_USER", 3, Context.MODE_PRIVATE).getLong("cash"));
		p.remove("name");
		assertFalse(p.contains("name"));

		// another version clears the file; clear keeps the version
		p.setInt("uid", 2);
		// Opening the file under version 4 instead of 3 is expected to drop the uid written under
		// 3.
		Preference newer = new Preference(app, "16FUN_USER", 4, Context.MODE_PRIVATE);
		assertEquals(0, newer.getInt("uid"));
		newer.setInt("uid", 3);
		newer.clear();
		newer.setInt("lvl", 2);
		// The value written after clear survives a reopen at version 4, so clear did not reset the
		// stored version and trigger another wipe.
		assertEquals(2, new Preference(app, "16FUN_USER", 4, Context.MODE_PRIVATE).getInt("lvl"));
	}

	@Test
	public void loginStoresItemsAndPropertiesInTablesAndUserValuesInPreferences() throws Exception {
		loggedInAs("tom@game.example", "tom123");

		List<Item> items = db.getAll(Item.class, null, "Iid", null);
		assertEquals(10, items.size());
		assertEquals(Arrays.asList(40001, 3), Arrays.asList(items.get(0).ItmNum, items.get(0).Qty));
		List<Property> props = db.getAll(Property.class, null, "Pid", null);
		assertEquals(1, props.size());
		assertEquals(Arrays.asList(4, 2), Arrays.asList(props.get(0).Lid, props.get(0).CLevel));
		List<Achievement> aches = db.getAll(Achievement.class, "CompletedTime IS NOT NULL", null, null);
		assertEquals(1, aches.size());
		assertEquals(1, aches.get(0).AchId);

		// Same file name and version as the app's user preferences, so this reads what the login
		// wrote.
		Preference user = new Preference(app, "16FUN_USER", 3, Context.MODE_PRIVATE);
		assertTrue(user.getBoolean("auth"));
		assertEquals(2, user.getInt("uid"));
		assertEquals("Tom", user.getString("name"));
		assertEquals("tom123", user.getString("pw"));
		assertEquals(10000L, user.getLong("cash"));
		assertEquals(2, user.getInt("lvl"));
		assertEquals(1, user.getInt("cprop"));
	}
}
