/*
 * Tests the second group of camera settings screens: smart-alarm rooms and zone commands, DDNS,
 * alias, doorbell language, LED, ONVIF, telnet, web page, IR lamp, the socket's Wi-Fi and the
 * weekly alarm windows. Each test resets the app, brings its device online and opens the screen.
 * It then edits views with the SettingsTest helpers type, save and confirm, and checks toasts with
 * toastIs. What reached the device is read back from DeviceSDK.param, either as text or parsed
 * into JSON by param here. popup reaches the views of the popup window a click has just opened.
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

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.store.DeviceDao;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The camera's settings, part 2. */
@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

	/**
	 * The same id SettingsTest uses. Every test except the socket's brings this camera online
	 * itself, since setUp only resets.
	 */
	static final String CAMERA = "CAMB-100002-FGHIJ";

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	static JSONObject param(String did, int code) throws Exception {
		// The parameter text must be a JSON object, or JSONObject throws. Array-valued parameters
		// are parsed as JSONArray where they are read.
		return new JSONObject(DeviceSDK.param(did, code));
	}

	static View popup(int id) {
		// Looks up the id in the content of the popup window shown last. It must come after the
		// click that opens that popup, or it searches an older window.
		PopupWindow window = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
		return window.getContentView().findViewById(id);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSensorPairedInARoomShowsPairedAndZoneCommandsReachTheCamera() throws Exception {
		online(CAMERA, "Living", "1234", 3);
		SettingSmartAlarmActivity zones = open(SettingSmartAlarmActivity.class, CAMERA);
		// The list is taken once, and the waits below poll this same object. They see the screen's
		// updates only as long as the screen fills this list rather than assigning a new one.
		List<RoomModel> rooms = (List<RoomModel>) field(zones, "listData");
		// Room index 2 must already carry zone 2 from the camera before its row is used.
		waitFor("the rooms with the camera's zones", () -> rooms.size() == 8 && rooms.get(2).getZone() == 2);
		ListView list = (ListView) zones.findViewById(R.id.room_list_view);
		// Room index 2 sits after the header views, so with one header the row is at adapter
		// position 3.
		View hall = list.getAdapter().getView(2 + list.getHeaderViewsCount(), null, list);
		hall.findViewById(R.id.plus_item).performClick();
		waitFor("paired on the camera", () -> DeviceSDK.param(CAMERA, 10003).contains("\"code\":2"));
		// Idling the main looper for seven seconds also runs the main-thread tasks posted with
		// delays of up to seven seconds, which the hall's status update is waiting behind.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		waitFor("the hall shows it", () -> rooms.get(2).getStatus1() == 2);

		// save opens a popup here, and each item is taken from that latest popup.
		save(zones);
		popup(R.id.audio_close_item).performClick();
		waitFor("zone audio off", () -> !DeviceSDK.param(CAMERA, 10003).contains("\"alarm_audio\":1"));
		save(zones);
		popup(R.id.clear_item).performClick();
		waitFor("cleared", () -> !DeviceSDK.param(CAMERA, 10003).contains("\"code\":2"));
	}

	@Test
	public void ddnsSavesTheChosenServiceAndCredentials() throws Exception {
		online(CAMERA, "Living", "1234", 3);
		SettingDDNSActivity ddns = open(SettingDDNSActivity.class, CAMERA);
		// The server number field is filled only once the camera's settings have been read.
		// Editing before that could be overwritten.
		waitFor("the DDNS settings", () -> ((EditText) ddns.findViewById(R.id.nas_ddns_servernum)).getText().length() > 0);
		ddns.findViewById(R.id.nas_ddns_servernum_imgbtn).performClick();
		popup(R.id.noip_ddns_service).performClick();
		type(ddns, R.id.nas_ddns_username_edt, "me");
		type(ddns, R.id.nas_ddns_pwd_edt, "pw");
		type(ddns, R.id.nas_ddns_second_leval_domain_edt, "living.example");
		save(ddns);
		toastIs(R.string.alias_setting_success);
		JSONObject sent = param(CAMERA, 8197);
		// Choosing noip_ddns_service sends service 20 to the camera.
		assertEquals(20, sent.getInt("service"));
		assertEquals("living.example", sent.getString("host"));
	}

	@Test
	public void aNewNameIsSavedOnTheCameraAndInTheList() throws Exception {
		DeviceManager manager = online(CAMERA, "Living", "1234", 3);
		SettingAliasActivity alias = open(SettingAliasActivity.class, CAMERA);
		waitFor("the name", () -> ((EditText) alias.findViewById(R.id.camera_alias_edt)).getText().length() > 0);
		type(alias, R.id.camera_alias_edt, "Lounge");
		save(alias);
		toastIs(R.string.alias_setting_success);
		// The new name must reach three places: the camera's parameter 9985, the in-memory device
		// model and the stored DeviceDao row.
		assertEquals("Lounge", param(CAMERA, 9985).getString("alias"));
		assertEquals("Lounge", manager.getDevice(CAMERA).getDeviceModel().getDevName());
		assertEquals("Lounge", DeviceDao.getInstance(app()).queryDevices().get(0).getDevName());
	}

	@Test
	public void theDoorbellLanguageLedAndOnvifReadAndSend() throws Exception {
		online(CAMERA, "Living", "1234", 3);
		DoorbellLanguageSettingActivity language = open(DoorbellLanguageSettingActivity.class, CAMERA);
		// The language screen is let settle before the click, so the camera's current language
		// does not overwrite the choice.
		TestApp.settle();
		language.findViewById(R.id.ru_view).performClick();
		save(language);
		waitFor("Russian", () -> DeviceSDK.param(CAMERA, 10012).contains("\"language\":1"));

		SettingLedActivity led = open(SettingLedActivity.class, CAMERA);
		CheckBox ledItem = (CheckBox) led.findViewById(R.id.led_item);
		// The box is first seen checked from the camera's state, so the click after it turns the
		// LED off.
		waitFor("the LED state", () -> ledItem.isChecked());
		ledItem.performClick();
		waitFor("LED off", () -> DeviceSDK.param(CAMERA, 8209).contains("\"led_mode\":0"));

		SettingOnvifActivity onvif = open(SettingOnvifActivity.class, CAMERA);
		CheckBox onvifItem = (CheckBox) onvif.findViewById(R.id.cbx_onvif_open);
		// The same pattern as the LED: wait for the camera's state, then toggle. ONVIF, however,
		// needs a save.
		waitFor("the ONVIF state", () -> onvifItem.isChecked());
		onvifItem.performClick();
		save(onvif);
		waitFor("ONVIF off", () -> DeviceSDK.param(CAMERA, 9993).contains("\"enable\":0"));
	}

	@Test
	public void telnetWebPageAndIrLampReadAndSend() throws Exception {
		online(CAMERA, "Living", "1234", 3);
		SettingAdvancedActivity advanced = open(SettingAdvancedActivity.class, CAMERA);
		// The advanced screen's click is called directly. The telnet screen is then opened with
		// the did extra rather than from the intent that click starts.
		advanced.click(advanced.findViewById(R.id.setting_telent));
		SettingTelentActivity telnet = open(SettingTelentActivity.class, CAMERA);
		CheckBox telnetItem = (CheckBox) telnet.findViewById(R.id.telent_item);
		TestApp.settle();
		telnetItem.performClick();
		confirm();
		waitFor("telnet on", () -> DeviceSDK.param(CAMERA, 10043).contains("\"telnet\":0"));

		SettingWWWActivity web = open(SettingWWWActivity.class, CAMERA);
		CheckBox webItem = (CheckBox) web.findViewById(R.id.web_item);
		waitFor("the web page state", () -> webItem.isChecked());
		webItem.performClick();
		waitFor("web page off", () -> DeviceSDK.param(CAMERA, 10043).contains("\"web\":1"));

		SettingRedLampActivity lamp = open(SettingRedLampActivity.class, CAMERA);
		// Waiting for ircut 1 from the camera means the lamp's state has loaded before
		// red_lamp_open_view changes it.
		waitFor("the lamp's state", () -> (Integer) field(lamp, "ircut") == 1);
		lamp.findViewById(R.id.red_lamp_open_view).performClick();
		save(lamp);
		waitFor("IR lamp on", () -> DeviceSDK.param(CAMERA, 8229).contains("\"ircut\":2"));
	}

	@Test
	public void theSocketsWifiSavesThePickedNetwork() throws Exception {
		online("PLUG-100005-UVWXY", "Socket", "plug", 2);
		SwitchWifiActivity wifi = open(SwitchWifiActivity.class, "PLUG-100005-UVWXY");
		wifi.findViewById(R.id.manager_wifi_btn).performClick();
		ListView list = (ListView) wifi.findViewById(R.id.wifi_listview);
		// Pressing manager_wifi_btn starts the scan, which must list two networks.
		waitFor("the scan", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 picks the second network of the scan.
		list.performItemClick(null, 1, 0);
		type(wifi, R.id.wifi_chanal, "11");
		type(wifi, R.id.wifi_edit_pwd, "guestpw");
		save(wifi);
		waitFor("the guest network", () -> DeviceSDK.param("PLUG-100005-UVWXY", 8211).contains("\"ssid\":\"Guest\""));
	}

	@Test
	public void theAlarmWindowsAreReadCheckedAndSaved() throws Exception {
		online(CAMERA, "Living", "1234", 3);
		AlarmTimeActivity times = open(AlarmTimeActivity.class, CAMERA);
		android.widget.TextView monOn = (android.widget.TextView) times.findViewById(R.id.alarm_mon_on_time);
		android.widget.TextView monOff = (android.widget.TextView) times.findViewById(R.id.alarm_mon_off_time);
		// An off time of 23:59 shows that the camera's week has loaded.
		waitFor("the week", () -> monOff.getText().toString().equals("23:59"));
		monOn.performClick();
		((hsl.p2pipcam.component.wheelview1.WheelView) popup(R.id.alarm_hour_item)).setCurrentItem(8);
		popup(R.id.done_item).performClick();
		// Wheel item 8 gives the on time 08:00.
		assertEquals("08:00", monOn.getText().toString());
		monOff.performClick();
		((hsl.p2pipcam.component.wheelview1.WheelView) popup(R.id.alarm_hour_item)).setCurrentItem(7);
		popup(R.id.done_item).performClick();
		// An off time of 7 set against the on time of 8 brings the alarm_time_toast1 toast.
		assertEquals(app().getString(R.string.alarm_time_toast1), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		save(times);
		toastIs(R.string.alias_setting_success);
		// Parameter 10049 is a JSON array. Element 1's first object must carry the start hour 8
		// chosen on the wheel.
		assertEquals(8, new org.json.JSONArray(DeviceSDK.param(CAMERA, 10049)).getJSONArray(1).getJSONObject(0).getInt("starthour"));
	}
}
