/*
 * Covers the WVR recorder's live view, recorded playback and settings screens. setUp resets the
 * app and brings the WVR online. watch opens the play screen on all tiles or on one channel, and
 * showing counts a render as drawing once its frame field is set. The settings tests open each
 * screen with open, wait for the values the device reports, change them through type, save and
 * confirm, and then check DeviceSDK's parameter or the success toast. One test writes a parameter
 * with WvrDeviceSDK.setWvrParam first, so the screen loads a chosen value.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.waitFor;
import static hsl.p2pipcam.activity.LiveViewTest.field;
import static hsl.p2pipcam.activity.LiveViewTest.online;
import static hsl.p2pipcam.activity.LiveViewTest.open;
import static hsl.p2pipcam.activity.SettingsTest.confirm;
import static hsl.p2pipcam.activity.SettingsTest.save;
import static hsl.p2pipcam.activity.SettingsTest.toastIs;
import static hsl.p2pipcam.activity.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.WvrDeviceSDK;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The WVR's live view, recordings and settings. */
@RunWith(RobolectricTestRunner.class)
public class WvrTest {

	/**
	 * Device ID shared by WvrScenesTest and WvrTerminalsTest.
	 */
	static final String WVR = "WVRA-100006-ZABCD";

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		online(WVR, "Recorder", "wvr", 1);
	}

	/**
	 * Reads the private frame field by reflection; non-null is taken to mean the render has drawn
	 * at least one frame.
	 */
	static boolean showing(Object render) {
		return field(render, "frame") != null;
	}

	private static WvrDevicePlayActivity1 watch(int channel) {
		// A negative channel opens the tiled view with tag 0; any other channel opens that channel
		// alone with tag 1. For example, watch(1) gives channel 1 and tag 1, which the test labels
		// call channel 2.
		Intent intent = new Intent(app(), WvrDevicePlayActivity1.class).putExtra("did", WVR).putExtra("channel", channel)
				.putExtra("tag", channel < 0 ? 0 : 1);
		return Robolectric.buildActivity(WvrDevicePlayActivity1.class, intent).setup().get();
	}

	@Test
	public void theLiveViewPlaysEachTileAndOneChannelTakesPtzAndBrightness() throws Exception {
		WvrDevicePlayActivity1 four = watch(-1);
		waitFor("tiles 1 and 2", () -> showing(field(four, "renderOne")) && showing(field(four, "renderTwo")));
		// The tiles must have drawn and cam1status must have reached 10 before any touch is sent.
		waitFor("the cameras' states", () -> (Integer) field(four, "cam1status") == 10);
		long t = SystemClock.uptimeMillis();
		MotionEvent tap = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// The touch marks tile two as the active one, and the double tap then opens it full screen
		// in the render field.
		four.onTouch(four.findViewById(R.id.myglsurfaceview_two), tap);
		four.onDoubleTap(tap);
		waitFor("channel 2 full screen", () -> showing(field(four, "render")));
		four.finish();

		WvrDevicePlayActivity1 one = watch(1);
		waitFor("channel 2 opened by the alarm screen's extras", () -> showing(field(one, "render")));
		// A leftward fling from x 300 to x 100 in 100 ms at -2000 px/s; the test expects a PTZ
		// command for channel 1 under DeviceSDK.param(WVR, -1).
		one.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 205, 0), -2000, 0);
		waitFor("PTZ on channel 2", () -> DeviceSDK.param(WVR, -1).contains("\"channel\":1"));
		one.findViewById(R.id.ptz_brightness).performClick();
		SeekBar bar = (SeekBar) Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.brightseekBar1);
		// setProgress does not call onStopTrackingTouch, so the listener is called directly to
		// make the screen send the value.
		bar.setProgress(200);
		Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor("brightness on channel 2", () -> DeviceSDK.param(WVR, -4).contains("\"ch1_param1\":200"));
	}

	@Test
	public void anAlarmOnAnotherChannelOffersToSwitch() {
		WvrDevicePlayActivity1 one = watch(1);
		waitFor("channel 2 full screen", () -> showing(field(one, "render")));
		// Raises an alarm while channel 1 fills the screen; the screen is expected to offer a
		// switch in an alert dialog.
		WvrDeviceSDK.raiseAlarm(WVR, 0x20, 0);
		waitFor("the switch dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theRecordingsOfAnHourAreListedAndOnePlays() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Start and end are passed in seconds; both are parsed in the same time zone, so the
		// window is 3599 s.
		Intent intent = new Intent(app(), WvrRecordActivity.class).putExtra("did", WVR)
				.putExtra("starttime", f.parse("2026-12-01 09:00:00").getTime() / 1000)
				.putExtra("endtime", f.parse("2026-12-01 09:59:59").getTime() / 1000);
		// Read before the screen is built, so the check below measures the whole load on the
		// looper clock.
		long asked = SystemClock.uptimeMillis();
		WvrRecordActivity records = Robolectric.buildActivity(WvrRecordActivity.class, intent).setup().get();
		android.widget.ListView list = (android.widget.ListView) records.findViewById(R.id.list_record_item);
		waitFor("two recordings shown", () -> records.findViewById(R.id.progressLayout).getVisibility() == android.view.View.GONE
				&& ((List<Object>) field(records, "listData")).size() == 2);
		// Robolectric's uptime follows the looper clock, so the list must show in under 5000 ms of
		// that time.
		assertTrue("shown when the last file came, not by the 10 s fallback", SystemClock.uptimeMillis() - asked < 5000);
		list.performItemClick(null, 0, 0);
		waitFor("playing", () -> showing(field(records, "render")));
		SeekBar bar = (SeekBar) records.findViewById(R.id.play_record_seekbar);
		// Once playback has moved 10240 units, the bar is set to 10240 short of its maximum and
		// the seek is fired by hand, so the file plays to its end.
		waitFor("the bar advancing", () -> bar.getProgress() >= 10240);
		bar.setProgress(bar.getMax() - 10240);
		Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor("the end", () -> app().getString(R.string.local_video_play_over).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void infoShowsTheWvrsValues() {
		WvrDeviceInfoActivity info = open(WvrDeviceInfoActivity.class, WVR);
		TextView version = (TextView) info.findViewById(R.id.wvr_device_vision_item);
		// The version is filled in asynchronously, so the test polls until the text matches.
		waitFor("the version", () -> version.getText().toString().equals("2.1.0.5"));
	}

	@Test
	public void usersApAndMailAreReadAndSent() throws Exception {
		WvrDeviceUserSettingActivity users = open(WvrDeviceUserSettingActivity.class, WVR);
		waitFor("the users", () -> ((EditText) users.findViewById(R.id.edit_admin_name)).getText().toString().equals("admin"));
		// An operator name equal to the admin name must be refused with the user_optera_namesame
		// toast before anything is sent.
		type(users, R.id.edit_operator_name, "admin");
		save(users);
		assertEquals(app().getString(R.string.user_optera_namesame), ShadowToast.getTextOfLatestToast());
		type(users, R.id.edit_operator_name, "guest");
		save(users);
		waitFor("the operator", () -> DeviceSDK.param(WVR, 8466).contains("\"user2\":\"guest\""));

		WvrDeviceApSettingActivity ap = open(WvrDeviceApSettingActivity.class, WVR);
		EditText ssid = (EditText) ap.findViewById(R.id.wvr_device_ssid_item);
		// Waits for the loaded SSID before editing, so the typed value is not overwritten by the
		// load.
		waitFor("the AP", () -> ssid.getText().toString().equals("WVR-AP"));
		ssid.setText("HALL-AP");
		save(ap);
		waitFor("the AP sent", () -> DeviceSDK.param(WVR, 8461).contains("\"ssid\":\"HALL-AP\""));

		WvrDeviceMailSettingActivity mail = open(WvrDeviceMailSettingActivity.class, WVR);
		// A filled SMTP port shows the settings have loaded before the other fields are typed.
		waitFor("the mail settings", () -> ((EditText) mail.findViewById(R.id.mail_edit_smtp_port)).getText().length() > 0);
		type(mail, R.id.mail_edit_smtp_server, "smtp.example.org");
		type(mail, R.id.mail_edit_sender, "wvr@example.org");
		type(mail, R.id.mail_edit_receiver1, "me@example.org");
		save(mail);
		toastIs(R.string.mail_setting_success);
	}

	@Test
	public void aChangedAdminPasswordIsAskedForAtTheNextLogin() {
		WvrDeviceUserSettingActivity users = open(WvrDeviceUserSettingActivity.class, WVR);
		waitFor("the users", () -> ((EditText) users.findViewById(R.id.edit_admin_name)).getText().toString().equals("admin"));
		type(users, R.id.edit_admin_pwd, "newpass1");
		save(users);
		waitFor("the password sent", () -> DeviceSDK.param(WVR, 8466).contains("\"pwd3\":\"newpass1\""));
		hsl.p2pipcam.manager.Device wvr = hsl.p2pipcam.manager.DeviceManager.getDeviceManager(app()).getDevice(WVR);
		// Reconnects with the stored credentials; the waitFor label reads status 1 as the old
		// password being refused.
		wvr.reCreateDevice();
		waitFor("the old password refused", () -> wvr.getStatus() == 1);
	}

	@Test
	public void wifiDateAndAlarmServiceAreReadAndSent() throws Exception {
		WvrDeviceWifiSettingActivity wifi = open(WvrDeviceWifiSettingActivity.class, WVR);
		android.widget.ListView list = (android.widget.ListView) wifi.findViewById(R.id.wifi_listview);
		wifi.findViewById(R.id.manager_wifi_btn).performClick();
		// Scanning lists two networks, and the one at position 1 is picked and given channel 11
		// and a password.
		waitFor("the scan", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		type(wifi, R.id.wifi_chanal, "11");
		type(wifi, R.id.wifi_edit_pwd, "guestpw");
		save(wifi);
		waitFor("the guest network", () -> DeviceSDK.param(WVR, 8211).contains("\"ssid\":\"Guest\""));

		WvrDeviceDateSettingActivity date = open(WvrDeviceDateSettingActivity.class, WVR);
		waitFor("the WVR's date", () -> ((TextView) date.findViewById(R.id.date_item)).getText().length() > 0);
		// Sync is pressed and then saved; success is shown with the alias_setting_success toast.
		date.findViewById(R.id.sync_item).performClick();
		save(date);
		toastIs(R.string.alias_setting_success);

		WvrDeviceAlarmSettingActivity alarm = open(WvrDeviceAlarmSettingActivity.class, WVR);
		CheckBox mail = (CheckBox) alarm.findViewById(R.id.alarm_mail_item);
		CheckBox enabled = (CheckBox) alarm.findViewById(R.id.alarm_enable_item);
		// A checked enable box means the alarm settings have loaded before the mail box is
		// toggled.
		waitFor("the alarm service", () -> enabled.isChecked());
		mail.performClick();
		save(alarm);
		waitFor("mail on alarm", () -> DeviceSDK.param(WVR, 8453).contains("\"alarm_mail\":1"));
	}

	@Test
	public void theRecordPlanIsSavedAndTheDiskFormatted() throws Exception {
		// Reads parameter 8455, sets schedule_mon_0 to 0 and writes it back under the device's
		// user ID, so the plan screen loads that schedule.
		long wvr = DeviceManager.getDeviceManager(app()).getDevice(WVR).getUserid();
		WvrDeviceSDK.setWvrParam(wvr, 8455, new JSONObject(DeviceSDK.param(WVR, 8455)).put("schedule_mon_0", 0).toString());
		WvrRecordPlanSettingActivity plan = open(WvrRecordPlanSettingActivity.class, WVR);
		CheckBox cover = (CheckBox) plan.findViewById(R.id.record_cover_item);
		waitFor("the plan", () -> cover.isChecked());
		cover.performClick();
		save(plan);
		waitFor("the plan sent", () -> DeviceSDK.param(WVR, 8455).contains("\"cover_enable\":0"));
		// The edited field goes out changed, while the loaded schedule value must come back as 0.
		assertEquals("a loaded schedule is sent back as it was", 0, new JSONObject(DeviceSDK.param(WVR, 8455)).getInt("schedule_mon_0"));
		WvrRecordPlanSettingActivity again = open(WvrRecordPlanSettingActivity.class, WVR);
		// Formatting needs the confirmation that confirm() answers; the request is then looked for
		// in parameter 8206.
		again.findViewById(R.id.format_item).performClick();
		confirm();
		waitFor("formatted", () -> DeviceSDK.param(WVR, 8206).contains("\"InitDisk\":1"));
		assertNotNull(again);
	}
}
