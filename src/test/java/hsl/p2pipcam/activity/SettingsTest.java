/*
 * Tests the first group of camera settings screens: Wi-Fi, device info, FTP, users, alarm with its
 * schedule, mail, SD card, date, access point and reboot. It also holds the helpers the other test
 * classes import: type, save, confirm and toastIs. setUp resets the app and brings CAMERA online,
 * keeping the DeviceManager for tests that write device state directly. Each test opens a screen
 * with open, waits until the camera's current values show before editing, then saves. It checks
 * the toast and the value that reached the camera through camera, which parses DeviceSDK.param as
 * JSON.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.waitFor;
import static hsl.p2pipcam.activity.LiveViewTest.online;
import static hsl.p2pipcam.activity.LiveViewTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.AlarmModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The camera's settings, part 1. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The same id Settings2Test uses, so both classes drive the same fake camera.
	 */
	static final String CAMERA = "CAMB-100002-FGHIJ";

	/**
	 * Kept from setUp so the SD-card and date tests can set the camera's state through its Device.
	 */
	private DeviceManager manager;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		manager = online(CAMERA, "Living", "1234", 3);
	}

	/**
	 * The id must name an EditText, or the cast throws ClassCastException.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The parameter text must be a JSON object, or JSONObject throws.
	 */
	static JSONObject camera(int code) throws Exception {
		return new JSONObject(DeviceSDK.param(CAMERA, code));
	}

	/**
	 * Clicks the screen's fun_item, which these tests use as the save action.
	 */
	static void save(Activity a) {
		a.findViewById(R.id.fun_item).performClick();
	}

	static void toastIs(int id) {
		// ShadowToast.showedToast matches any toast shown since the last reset, not just the
		// latest. A toast hidden by a later one still counts, and so would one shown earlier in
		// the same test.
		waitFor(app().getString(id), () -> ShadowToast.showedToast(app().getString(id)));
	}

	static void confirm() {
		// With no alert dialog shown, getLatestAlertDialog gives null and this call fails.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling afterwards runs the work the positive click posted to the main thread before the
		// caller checks it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wifiListsTheScanAndSavesThePickedNetwork() throws Exception {
		SettingWifiActivity wifi = open(SettingWifiActivity.class, CAMERA);
		ListView list = (ListView) wifi.findViewById(R.id.wifi_listview);
		waitFor("the scan", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		// An empty channel must be refused with the wifi_channel_show toast before anything is
		// sent.
		type(wifi, R.id.wifi_chanal, "");
		save(wifi);
		assertEquals(app().getString(R.string.wifi_channel_show), ShadowToast.getTextOfLatestToast());
		type(wifi, R.id.wifi_chanal, "6");
		type(wifi, R.id.wifi_edit_pwd, "newpass1");
		save(wifi);
		// A valid save asks for confirmation first, and the success toast follows it.
		confirm();
		toastIs(R.string.wifi_set_success);
		assertEquals("newpass1", camera(8211).getString("wpa_psk"));
	}

	@Test
	public void infoShowsTheCamerasVersionAndId() {
		SettingDeviceInfoActivity info = open(SettingDeviceInfoActivity.class, CAMERA);
		TextView version = (TextView) info.findViewById(R.id.sys_version_item);
		waitFor("the version", () -> version.getText().toString().equals("1.0.0.1"));
		// The id field shows the device id exactly as passed to online.
		assertEquals(CAMERA, ((TextView) info.findViewById(R.id.dev_id_item)).getText().toString());
	}

	@Test
	public void ftpIsSavedAndTested() throws Exception {
		SettingFtpActivity ftp = open(SettingFtpActivity.class, CAMERA);
		waitFor("the FTP settings", () -> ((EditText) ftp.findViewById(R.id.ftp_edit_port)).getText().length() > 0);
		type(ftp, R.id.ftp_edit_server, "ftp.example");
		type(ftp, R.id.ftp_edit_user, "cam");
		type(ftp, R.id.ftp_edit_upload_interval_time, "60");
		ftp.findViewById(R.id.set_test_ftp).performClick();
		waitFor("the test result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app().getString(R.string.ftp_set_test_succeed).equals(
						Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The values reach parameter 8199 through the test button alone, with no save click.
		assertEquals("ftp.example", camera(8199).getString("server"));
		assertEquals(60, camera(8199).getInt("upload_interval"));
	}

	@Test
	public void usersAreSavedAndTheAppReconnectsWithTheNewPassword() throws Exception {
		SettingUserActivity user = open(SettingUserActivity.class, CAMERA);
		waitFor("the users and the network", () -> ((EditText) user.findViewById(R.id.edit_admin_name)).getText().toString().equals("admin")
				&& LiveViewTest.field(user, "netobj") != null);
		type(user, R.id.edit_operator_name, "admin");
		save(user);
		// An operator named the same as the admin is refused with the user_optera_namesame toast.
		assertEquals(app().getString(R.string.user_optera_namesame), ShadowToast.getTextOfLatestToast());
		type(user, R.id.edit_operator_name, "guest");
		type(user, R.id.edit_operator_pwd, "guest1");
		type(user, R.id.edit_admin_pwd, "4321");
		save(user);
		Device device = DeviceManager.getDeviceManager(app()).getDevice(CAMERA);
		waitFor("the new password kept", () -> "4321".equals(device.getDeviceModel().getPassword()));
		assertEquals("4321", camera(8195).getString("pwd3"));
		// Idling the main looper for six seconds also runs the main-thread tasks posted with
		// delays of up to six seconds. The reconnect with the new password is awaited behind them.
		ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
		// Status 100 is reached with the new password 4321, now kept in the device model.
		waitFor("online with the new password", () -> device.getStatus() == 100);
	}

	@Test
	public void theAlarmSettingIsSavedAndItsScheduleRoundTrips() throws Exception {
		SettingAlarmActivity alarm = open(SettingAlarmActivity.class, CAMERA);
		CheckBox motion = (CheckBox) alarm.findViewById(R.id.motion_armed_item);
		waitFor("the alarm settings", () -> motion.isChecked());
		// Motion was seen checked, so this click turns it off, giving motion_armed 0 below.
		motion.performClick();
		alarm.findViewById(R.id.schedule_item).performClick();
		Intent schedule = Shadows.shadowOf(alarm).getNextStartedActivity();
		AlarmModel sent = (AlarmModel) schedule.getSerializableExtra("alarmModel");
		// The schedule sent to the editor carries Monday's first word as -1, that is, all bits
		// set.
		assertEquals(-1, sent.getSchedule_mon_0());
		AlarmTimeActivity2 editor = Robolectric.buildActivity(AlarmTimeActivity2.class, schedule).setup().get();
		save(editor);
		// Robolectric does not pass results between activities by itself. The editor's result
		// intent is handed back to the alarm screen with RESULT_OK, the way the system would.
		Shadows.shadowOf(alarm).receiveResult(schedule, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
		save(alarm);
		toastIs(R.string.alias_setting_success);
		assertEquals(0, camera(8216).getInt("motion_armed"));
		// The -1 comes back unchanged through the editor and the save.
		assertEquals(-1, camera(8216).getInt("schedule_mon_0"));
	}

	@Test
	public void mailIsSavedAndItsTestAnswers() throws Exception {
		SettingMailActivity mail = open(SettingMailActivity.class, CAMERA);
		waitFor("the mail settings", () -> ((EditText) mail.findViewById(R.id.mail_edit_smtp_port)).getText().length() > 0);
		type(mail, R.id.mail_edit_sender, "cam@example.org");
		type(mail, R.id.mail_edit_smtp_server, "smtp.example.org");
		type(mail, R.id.mail_edit_receiver1, "me@example.org");
		save(mail);
		// Saving and testing are separate: the test button is pressed on a newly opened screen
		// after the save.
		toastIs(R.string.mail_setting_success);
		assertEquals("smtp.example.org", camera(8201).getString("server"));
		SettingMailActivity again = open(SettingMailActivity.class, CAMERA);
		again.findViewById(R.id.set_test_mail).performClick();
		waitFor("the test result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app().getString(R.string.email_settest_succeed).equals(
						Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void theSdCardRefusesABadLengthSavesAndFormats() throws Exception {
		SettingSdcardActivity sd = open(SettingSdcardActivity.class, CAMERA);
		EditText length = (EditText) sd.findViewById(R.id.recordlength_et_item);
		waitFor("the SD settings", () -> length.getText().length() > 0);
		length.setText("5");
		save(sd);
		// A length of 5 is refused with this literal message before anything is sent.
		assertEquals("Please set suitable video recording time", ShadowToast.getTextOfLatestToast());
		length.setText("60");
		save(sd);
		toastIs(R.string.sdcard_set_success);
		// A length of 60 is accepted and stored as record_time.
		assertEquals(60, camera(8225).getInt("record_time"));
		SettingSdcardActivity again = open(SettingSdcardActivity.class, CAMERA);
		waitFor("the SD settings", () -> ((EditText) again.findViewById(R.id.recordlength_et_item)).getText().length() > 0);
		again.findViewById(R.id.set_sd_format).performClick();
		confirm();
		toastIs(R.string.sdcard_format_success);

		// a card in error: leaving the screen asks it nothing more, as its error would show on the closed screen
		ShadowAlertDialog.reset();
		// Status 3 is set through the Device before the screen is built, so its first read sees
		// the card in error.
		manager.getDevice(CAMERA).setSdCardParam("{\"sdcard_status\":3}");
		org.robolectric.android.controller.ActivityController<SettingSdcardActivity> screen = Robolectric.buildActivity(
				SettingSdcardActivity.class, new Intent(app(), SettingSdcardActivity.class).putExtra("did", CAMERA)).setup();
		waitFor("the card's error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && app().getString(R.string.sdcard_err_toast_lable)
				.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Dialogs are cleared after the error showed, so any dialog found at the end came after
		// leaving.
		ShadowAlertDialog.reset();
		screen.get().findViewById(R.id.back_item).performClick();
		// Pausing is done through the controller, as the system would on leaving. A plain back
		// click is not enough for a screen built this way.
		screen.pause();
		TestApp.settle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theDateScreenSetsTheCamerasTime() throws Exception {
		manager.getDevice(CAMERA).setDateParam("{\"now\":1000,\"tz\":0}");
		// The trailing comma keeps a larger number such as 10000 from matching.
		waitFor("the old date on the camera", () -> DeviceSDK.param(CAMERA, 8214).contains("\"now\":1000,"));
		TestApp.settle();
		SettingDateActivity date = open(SettingDateActivity.class, CAMERA);
		TextView shown = (TextView) date.findViewById(R.id.date_item);
		// The camera's 1000 seconds with tz 0 fall early on 1970-01-01 in UTC, the date the check
		// expects.
		waitFor("the camera's date", () -> shown.getText().toString().startsWith("1970-01-01"));
		// sync_item replaces the camera's date with the phone's clock, which the save then sends.
		date.findViewById(R.id.sync_item).performClick();
		save(date);
		toastIs(R.string.alias_setting_success);
		// now is in seconds, so the phone's milliseconds are divided by 1000. The two must agree
		// within 60 seconds.
		assertTrue(Math.abs(camera(8214).getLong("now") - System.currentTimeMillis() / 1000) < 60);
	}

	@Test
	public void theAccessPointIsSaved() throws Exception {
		SettingApActivity ap = open(SettingApActivity.class, CAMERA);
		EditText ssid = (EditText) ap.findViewById(R.id.nas_apwifi_ssid_edt);
		// The camera's own ssid CAM-AP has to show before the edit, so the loaded value does not
		// overwrite LIVING-AP.
		waitFor("the AP settings", () -> ssid.getText().toString().equals("CAM-AP"));
		ssid.setText("LIVING-AP");
		save(ap);
		toastIs(R.string.alias_setting_success);
		assertEquals("LIVING-AP", camera(9987).getString("ssid"));
	}

	@Test
	public void rebootSendsTheCommand() throws Exception {
		DeviceSettingActivity hub = open(DeviceSettingActivity.class, CAMERA);
		hub.findViewById(R.id.setting_restart_camera).performClick();
		confirm();
		// A reboot is recorded as "reboots":1 in the camera's parameter -3.
		waitFor("rebooted", () -> DeviceSDK.param(CAMERA, -3).contains("\"reboots\":1"));
	}
}
