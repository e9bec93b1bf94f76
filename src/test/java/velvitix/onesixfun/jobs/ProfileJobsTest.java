/*
 * Drives the profile, zone, avatar upload and settings screens under Robolectric as one logged-in
 * test user, and checks what each screen shows against two sources: the game server's records in
 * server.store, and the app's own state in app.user, app.setting and the local database. Each test
 * reaches its screen through the navigation helpers at the top. They tap a control on one screen
 * and open the intent that screen started, so the later screens start from a real intent.
 * Asynchronous work is awaited with waitFor. Results of child screens are delivered by hand with
 * receiveResult.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.Store;
import velvitix.onesixfun.AppTest;
import velvitix.onesixfun.activity.AboutUsActivity;
import velvitix.onesixfun.activity.AchievementActivity;
import velvitix.onesixfun.activity.MainActivity;
import velvitix.onesixfun.activity.MainBGActivity;
import velvitix.onesixfun.activity.PropertyBGActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.SettingActivity;
import velvitix.onesixfun.activity.ShopActivity;
import velvitix.onesixfun.activity.SnsSyncActivity;
import velvitix.onesixfun.activity.UploadPhotoActivity;
import velvitix.onesixfun.activity.UserInfoActivity;
import velvitix.onesixfun.activity.ZoneActivity;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Item;

public class ProfileJobsTest extends AppTest {

	/**
	 * Reads the user back from the server store by email, so assertions see what the server saved
	 * and not the app's cached copy in app.user.
	 */
	private Store.User tom() {
		return server.store.byEmail("tom@game.example");
	}

	/**
	 * Every other route starts here, so each test logs in afresh before its first screen opens.
	 */
	private MainActivity mainScreen() {
		loggedInAs("tom@game.example", "tom123");
		return open(MainActivity.class);
	}

	private ZoneActivity zone() {
		MainActivity main = mainScreen();
		// The title view on the main screen leads to the personal zone; the intent it starts
		// becomes the zone screen.
		tap(main, android.R.id.title);
		return open(nextStarted(main));
	}

	/**
	 * Goes one step further than zone(): the zone's info button opens the profile editor.
	 */
	private UserInfoActivity profile() {
		ZoneActivity zone = zone();
		tap(zone, R.id.zone_button_info);
		return open(nextStarted(zone));
	}

	private SettingActivity settings() {
		MainActivity main = mainScreen();
		// On the main screen button1 opens the settings, not the zone.
		tap(main, android.R.id.button1);
		return open(nextStarted(main));
	}

	@Test
	public void mainScreenShowsStatus() throws Exception {
		loggedInAs("tom@game.example", "tom123");
		// The local database is opened only to fetch the item row with number 10001, and is closed
		// again before the main screen reads it. Equipping it before the screen opens makes it
		// appear in the first equipment slot below.
		AndroidPersistanceManager db = AndroidPersistanceManager.getInstance(app, "16FUN", 5);
		db.open();
		Item clover = db.getAll(Item.class, "ItmNum = 10001", null, null).get(0);
		db.close();
		// Must happen before open(), because the main screen reads the equipped items as it is
		// created.
		app.user.equip(clover);

		MainActivity main = open(MainActivity.class);
		assertEquals("Tom", text(main, android.R.id.title));
		assertEquals("2", text(main, R.id.level));
		assertEquals("150/300", text(main, R.id.textView_Progress));
		assertEquals("力 40", text(main, R.id.text));
		assertEquals("10,000", text(main, R.id.textview_totalcash));
		assertEquals("6,000", text(main, R.id.textview_ASSET));
		// badges: 1 unread mail + 1 friend request + 3 news; 3 notifications; no new items
		assertEquals("5", text(main, R.id.button_Msgcomty));
		assertEquals("3", text(main, R.id.button_MsgShop));
		assertEquals(View.GONE, main.findViewById(R.id.button_MsgItem).getVisibility());
		// The first slot's tag carries the equipped Item itself, so its item number proves which
		// item is shown; the second slot has nothing equipped and no tag.
		assertEquals(10001, ((Item) main.findViewById(R.id.main_ImageView01).getTag()).ItmNum);
		assertNull(main.findViewById(R.id.main_ImageView02).getTag());
		// Tom's building: category 5 at level 2
		assertEquals("sbuilding5_2", main.findViewById(R.id.p3).getTag());
	}

	@Test
	public void personalZoneShowsNewTipsUntilUsed() {
		ZoneActivity zone = zone();
		// Both "new" markers show while neither feature has been used.
		assertEquals(View.VISIBLE, zone.findViewById(R.id.zone_image_info).getVisibility());
		assertEquals(View.VISIBLE, zone.findViewById(R.id.zone_image_medal).getVisibility());
		tap(zone, R.id.zone_button_info);
		assertEquals(UserInfoActivity.class.getName(), nextStarted(zone).getComponent().getClassName());

		// After the info screen has been opened once, a fresh zone screen has no info marker view
		// at all (null, not just hidden), while the medal marker stays until the medal screen is
		// used.
		ZoneActivity again = open(ZoneActivity.class);
		assertNull(again.findViewById(R.id.zone_image_info));
		assertEquals(View.VISIBLE, again.findViewById(R.id.zone_image_medal).getVisibility());
	}

	@Test
	public void editProfile() {
		UserInfoActivity info = profile();
		assertEquals("Tom", text(info, R.id.userinfo_edit_name));
		assertEquals("tom@game.example", text(info, R.id.userinfo_edit_email));
		type(info, R.id.userinfo_edit_name, "Tommy");
		type(info, R.id.userinfo_edit_tele, "13800138000");
		tap(info, R.id.userinfo_button);
		// Saving runs in the background, so the test waits for the success toast. The progress
		// toast shown earlier is checked with showedToast, because by then it is no longer the
		// latest toast.
		waitFor(() -> "用户信息修改成功！".equals(toast()));
		assertTrue(ShadowToast.showedToast("提交修改信息中..."));
		// The server record and the app's cached user must both hold the new name and phone; one
		// without the other would leave the screens and the server out of step.
		assertEquals("Tommy", tom().name);
		assertEquals("13800138000", tom().phone);
		assertEquals("Tommy", app.user.getName());
		assertEquals("13800138000", app.user.getPhone());

		// A second submit with the values just saved counts as unchanged and only shows the
		// no-change toast.
		tap(info, R.id.userinfo_button);
		assertEquals("信息无改动！", toast());
	}

	@Test
	public void profileMistakesAreRefused() {
		// Each step corrects the previous bad field before breaking the next one, so every toast
		// is caused by exactly one error. The order checked is email, phone, name, then the
		// repeated password.
		UserInfoActivity info = profile();
		type(info, R.id.userinfo_edit_email, "tom@");
		tap(info, R.id.userinfo_button);
		assertEquals("请输入正确的邮件地址！", toast());

		type(info, R.id.userinfo_edit_email, "tom@game.example");
		type(info, R.id.userinfo_edit_tele, "12-34");
		tap(info, R.id.userinfo_button);
		assertEquals("请输入正确的电话号码！", toast());

		// Emptying the phone clears the phone error, so the blank name (a single space) is the one
		// refused.
		type(info, R.id.userinfo_edit_tele, "");
		type(info, R.id.userinfo_edit_name, " ");
		tap(info, R.id.userinfo_button);
		assertEquals("请输入正确的用户名！", toast());

		type(info, R.id.userinfo_edit_name, "Tommy");
		type(info, R.id.userinfo_edit_password2, "tom124");
		tap(info, R.id.userinfo_button);
		assertEquals("2次密码不一致！", toast());
		// None of the refused submits may reach the server, so the stored name is still the
		// original one.
		assertEquals("Tom", tom().name);
	}

	@Test
	public void changeAvatarFromGallery() throws Exception {
		UserInfoActivity info = profile();
		tap(info, R.id.userinfo_layoutphoto);
		Intent uploadIntent = nextStarted(info);
		UploadPhotoActivity upload = open(uploadIntent);
		tap(upload, R.id.uploadphoto_folder);
		Intent chooser = nextStarted(upload);
		// The folder button does not open the gallery directly: it wraps a GET_CONTENT request for
		// PNG images in a chooser, and the inner intent is read back from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/png", pick.getType());

		// the gallery hands back a 480x640 picture
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registering the stream makes the shadow content resolver return these PNG bytes when the
		// upload screen opens the picked URI.
		shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(480, 640)));
		shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		// Once a picture is previewed, the folder button reads "使用" and a second tap uploads the
		// picture instead of picking another.
		assertEquals("使用", text(upload, R.id.uploadphoto_folder));
		tap(upload, R.id.uploadphoto_folder);
		waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(tom().photoPng));
		// The 480 by 640 source reaches the server as a 320 by 320 PNG, so the upload resizes the
		// picture to a fixed square before sending it.
		assertEquals(320, sent.getWidth());
		assertEquals(320, sent.getHeight());
		assertEquals(1, app.user.getPhoto());
		// The profile screen only learns of the new photo when the upload screen's OK result is
		// delivered to it by hand.
		shadowOf(info).receiveResult(uploadIntent, Activity.RESULT_OK, null);
		assertEquals(tom().uid + "69_1", info.findViewById(R.id.userinfo_image_photo).getTag());
	}

	@Test
	public void unreadablePictureIsRefused() throws Exception {
		UserInfoActivity info = profile();
		tap(info, R.id.userinfo_layoutphoto);
		UploadPhotoActivity upload = open(nextStarted(info));

		tap(upload, R.id.uploadphoto_camera);
		Intent capture = nextStarted(upload);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera returns an empty intent with no picture data, which the screen reports with
		// the display-error toast.
		shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertEquals("显示图片出现错误", toast());
		// Clears the recorded toasts so that the next toast assertion cannot pass on the camera
		// error.
		ShadowToast.reset();

		// like a device, the decoder gives nothing for a file that is no picture
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// These bytes are not an image, so decoding yields nothing and the same error toast
		// follows.
		pickFromGallery(upload, "content://media/external/file/8", "no picture".getBytes());
		assertEquals("显示图片出现错误", toast());
		// After the failure both buttons keep their initial labels, so the user can still pick
		// again with either one.
		assertEquals("拍照", text(upload, R.id.uploadphoto_camera));
		assertEquals("相册", text(upload, R.id.uploadphoto_folder));
		// The failed picks send nothing to the server, so the user still has no photo there.
		assertNull(tom().photoPng);
	}

	@Test
	public void uploadAfterTheCacheIsCleared() throws Exception {
		UserInfoActivity info = profile();
		tap(info, R.id.userinfo_layoutphoto);
		UploadPhotoActivity upload = open(nextStarted(info));
		// A valid 320 by 320 picture is previewed first, so only the missing cache directories can
		// make the upload fail.
		pickFromGallery(upload, "content://media/external/images/media/9", png(320, 320));

		// the user clears the app's cache while the preview shows, so the upload file can't be made
		for (File dir : new File[] { app.getCacheDir(), new File(Environment.getExternalStorageDirectory(), "16fun_cache") }) {
			// listFiles() returns null for a directory that does not exist, hence the empty-array
			// fallback. Files are deleted first because File.delete() does not remove a non-empty
			// directory.
			for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles())
				f.delete();
			dir.delete();
		}
		tap(upload, R.id.uploadphoto_folder);
		// The upload file cannot be written, so the failure toast appears and the screen resets
		// its folder button and stays open rather than finishing.
		waitFor(() -> "图片上传失败".equals(toast()));
		assertEquals("相册", text(upload, R.id.uploadphoto_folder));
		assertFalse(upload.isFinishing());
		assertNull(tom().photoPng);
	}

	/** Taps 相册 and has the gallery hand back the given bytes under uri. */
	private void pickFromGallery(UploadPhotoActivity upload, String uri, byte[] data) {
		tap(upload, R.id.uploadphoto_folder);
		Intent pick = nextStarted(upload);
		Uri picked = Uri.parse(uri);
		shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(data));
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/**
	 * Encodes a blank RGB image of the given size as PNG bytes. Only its dimensions matter to the
	 * tests.
	 */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void ownAchievements() {
		ZoneActivity zone = zone();
		tap(zone, R.id.zone_button_medal);
		AchievementActivity page = open(nextStarted(zone));
		// The achievement rows load asynchronously, so the test waits until all seven rows are
		// present before reading them.
		waitFor(() -> ((ViewGroup) page.findViewById(R.id.content)).getChildCount() == 7);
		ViewGroup rows = page.findViewById(R.id.content);
		// Tom completed achievement 1 only
		View first = rows.getChildAt(0);
		assertEquals("初来乍到", ((TextView) first.findViewById(android.R.id.title)).getText().toString());
		// icon1 marks a completed achievement; an uncompleted one hides it and shows the locked
		// drawable instead.
		assertEquals(View.VISIBLE, first.findViewById(android.R.id.icon1).getVisibility());
		View second = rows.getChildAt(1);
		assertEquals("刮刮乐", ((TextView) second.findViewById(android.R.id.title)).getText().toString());
		assertEquals(View.GONE, second.findViewById(android.R.id.icon1).getVisibility());
		assertEquals(R.drawable.achievementlocked,
				shadowOf(((ImageView) second.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
		// Opening the achievement screen also sets the medal flag in app.userguid.
		assertTrue(app.userguid.getBlebMedal());
	}

	@Test
	public void beginnerGuideOffAndOnAgain() {
		mainScreen();
		// Tom owns a property, so check-in and buying are done: the guide points at the items
		Dialog guide = ShadowDialog.getLatestDialog();
		// The guide skips its earlier steps for a user who already owns a property and opens on
		// the step about items.
		assertEquals("我的物品", ((TextView) guide.findViewById(R.id.guid_title)).getText().toString());
		// Ticking no_say before confirming turns the guide off, so reopening the main screen must
		// not show a new dialog. That is why the latest dialog is still the same object.
		tapInDialog(guide, R.id.no_say);
		tapInDialog(guide, R.id.dialog_confirm);
		assertFalse(guide.isShowing());

		MainActivity main = open(MainActivity.class);
		assertSame(guide, ShadowDialog.getLatestDialog());

		tap(main, android.R.id.button1);
		SettingActivity settings = open(nextStarted(main));
		// The new-user row in settings asks whether to turn the guide back on; confirming closes
		// the settings screen.
		tap(settings, R.id.setting_layout_newuser);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否开启用户引导?", ((TextView) ask.findViewById(R.id.dialog_description)).getText().toString());
		tapInDialog(ask, R.id.dialog_confirm);
		assertTrue(settings.isFinishing());

		open(MainActivity.class);
		Dialog first = ShadowDialog.getLatestDialog();
		// With the guide back on, it starts again from its first step, the first check-in.
		assertEquals("第一次签到", ((TextView) first.findViewById(R.id.guid_title)).getText().toString());
	}

	@Test
	public void soundOffAndOn() {
		SettingActivity settings = settings();
		assertTrue(app.setting.getSound());
		// The whole row and the button itself each flip the sound setting, and the button
		// background follows the current state.
		tap(settings, R.id.setting_layout_sound);
		assertFalse(app.setting.getSound());
		assertEquals(R.drawable.setting_turnoff,
				shadowOf(settings.findViewById(R.id.setting_button_sound).getBackground()).getCreatedFromResId());
		tap(settings, R.id.setting_button_sound);
		assertTrue(app.setting.getSound());
		assertEquals(R.drawable.setting_turnon,
				shadowOf(settings.findViewById(R.id.setting_button_sound).getBackground()).getCreatedFromResId());
	}

	@Test
	public void arcticMainBackground() {
		// Setting featured to the background's number before the screen opens lets it be chosen.
		// Without it, the next test shows that the shop opens instead.
		tom().featured = "60011";
		SettingActivity settings = settings();
		assertEquals("默认背景", text(settings, R.id.setting_text_main));
		tap(settings, R.id.setting_layout_main);
		MainBGActivity bg = open(nextStarted(settings));
		tap(bg, R.id.mbg_layout_south);
		waitFor(bg::isFinishing);
		// The choice is stored both in the local settings and on the server, and a fresh settings
		// screen shows the background's name.
		assertEquals("60011", app.setting.getMainBG());
		assertEquals("60011", tom().mainBg);
		assertEquals("北极激光背景", text(open(SettingActivity.class), R.id.setting_text_main));
	}

	@Test
	public void arcticNotOwnedOpensShop() {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_layout_main);
		MainBGActivity bg = open(nextStarted(settings));
		tap(bg, R.id.mbg_layout_south);
		assertEquals(ShopActivity.class.getName(), nextStarted(bg).getComponent().getClassName());
		// When the background is not owned, the background screen starts the shop and closes
		// itself, leaving the setting empty.
		assertTrue(bg.isFinishing());
		assertEquals("", app.setting.getMainBG());
	}

	@Test
	public void castlePropertyBackground() {
		// Same pattern as the main background, for the property background and its own item
		// number.
		tom().featured = "60010";
		SettingActivity settings = settings();
		tap(settings, R.id.setting_layout_p);
		PropertyBGActivity bg = open(nextStarted(settings));
		tap(bg, R.id.pbg_layout_faraway);
		waitFor(bg::isFinishing);
		assertEquals(19, shadowOf(bg).getResultCode());
		assertEquals("60010", app.setting.getPropertyBG());
		assertEquals("60010", tom().propBg);
		assertEquals("城堡背景", text(open(SettingActivity.class), R.id.setting_text_p));
	}

	@Test
	public void castleNotOwnedOpensShop() {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_layout_p);
		PropertyBGActivity bg = open(nextStarted(settings));
		tap(bg, R.id.pbg_layout_faraway);
		assertEquals(ShopActivity.class.getName(), nextStarted(bg).getComponent().getClassName());
		assertEquals("", app.setting.getPropertyBG());
	}

	@Test
	public void linkAndUnlinkSinaWeibo() {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_layout_sys);
		SnsSyncActivity sns = open(nextStarted(settings));
		// The linked marker is hidden while no account is linked.
		assertEquals(View.GONE, sns.findViewById(R.id.sns_image_sina).getVisibility());

		tap(sns, R.id.sns_layoutsina);
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.snslogin_EditText_UserName)).setText("tomweibo");
		((TextView) login.findViewById(R.id.snslogin_EditText_Password)).setText("secret");
		// Saving the login runs in the background, so the test waits for the save toast. The user
		// name then appears in the server's sns map and in the local setting.
		tapInDialog(login, R.id.snslogin_Button_Confirm);
		waitFor(() -> "用户信息保存成功！".equals(toast()));
		assertEquals(View.VISIBLE, sns.findViewById(R.id.sns_image_sina).getVisibility());
		assertEquals("tomweibo", tom().sns.get("sina"));
		assertEquals("tomweibo", app.setting.getSinaUN());

		// the form opens filled in; emptying both fields unlinks the account
		tap(sns, R.id.sns_layoutsina);
		Dialog unlink = ShadowDialog.getLatestDialog();
		assertEquals("tomweibo", ((TextView) unlink.findViewById(R.id.snslogin_EditText_UserName)).getText().toString());
		// The two clear buttons empty the user name and password fields; confirming with both
		// empty removes the link instead of saving.
		tapInDialog(unlink, R.id.snslogin_Button_x1);
		tapInDialog(unlink, R.id.snslogin_Button_x2);
		tapInDialog(unlink, R.id.snslogin_Button_Confirm);
		// The unlink finishes asynchronously, so the test waits for the marker to hide before
		// checking that both stores have dropped the name.
		waitFor(() -> sns.findViewById(R.id.sns_image_sina).getVisibility() == View.GONE);
		assertNull(tom().sns.get("sina"));
		assertNull(app.setting.getSinaUN());
	}

	@Test
	public void halfFilledFormIsRefused() {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_layout_sys);
		SnsSyncActivity sns = open(nextStarted(settings));
		tap(sns, R.id.sns_layoutrenren);
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.snslogin_EditText_UserName)).setText("tomrr");
		// With only the user name filled, the form is refused on the spot, and nothing is stored
		// locally or on the server.
		tapInDialog(login, R.id.snslogin_Button_Confirm);
		assertEquals("请填入完整的用户名及密码！", toast());
		assertNull(app.setting.getRenrenUN());
		assertTrue(tom().sns.isEmpty());
	}

	@Test
	public void feedbackAndAbout() {
		SettingActivity settings = settings();
		tap(settings, R.id.setting_layout_interface);
		// The feedback row starts a mail compose intent addressed by a mailto URI, not a screen of
		// the app.
		Intent mail = nextStarted(settings);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());

		tap(settings, R.id.setting_layout_us);
		AboutUsActivity about = open(nextStarted(settings));
		// The about screen shows the client version constant from API as text.
		assertEquals(String.valueOf(API.CLIENT_VERSION), text(about, R.id.aboutus_banben_num));
	}
}
