/*
 * Starts screens straight from intents carrying the extras they read, then checks what each one
 * leaves behind. The checks look at DeviceSDK.param, DeviceDao, MessageDao, shared preferences, a
 * result intent, or the next started activity. Each test starts from TestApp.reset and brings only
 * the devices it needs online. Row views are built from list adapters, and header views are
 * counted in wherever a list has them. The firmware test points the http proxy system properties
 * at a local FirmwareServer and clears them afterwards.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.saveDevice;
import static hsl.p2pipcam.TestApp.waitFor;
import static hsl.p2pipcam.activity.LiveViewTest.field;
import static hsl.p2pipcam.activity.LiveViewTest.online;
import static hsl.p2pipcam.activity.LiveViewTest.open;
import static hsl.p2pipcam.activity.SettingsTest.confirm;
import static hsl.p2pipcam.activity.SettingsTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.AlarmModel;
import hsl.p2pipcam.bean.RoomModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.component.ScrollScreen;
import hsl.p2pipcam.fragment.MainActivity;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.store.DeviceDao;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The screens that nothing in the app opens, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * Each id is passed unchanged to online, open and DeviceSDK.param within a test, so all three
	 * refer to the same device.
	 */
	private static final String CAMERA = "CAMA-100001-ABCDE", SMART = "CAMB-100002-FGHIJ", DOORBELL = "BELL-100003-KLMNO",
			WVR = "WVRA-100006-ZABCD";

	@Before
	public void setUp() throws Exception {
		// Unlike the other setting classes, setUp brings no device online. Several screens here
		// are tested with none.
		TestApp.reset();
	}

	@Test
	public void theDeviceEditListDeletesADevice() {
		// The camera is brought online before the edit screen is built, so getView(0) on its list
		// has a row to build.
		online(CAMERA, "Garden", "", 0);
		DeviceEditActivity edit = Robolectric.buildActivity(DeviceEditActivity.class).setup().get();
		ListView list = (ListView) edit.findViewById(R.id.list_edit_devices);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.del_device_item).performClick();
		confirm();
		// The deletion is checked in DeviceDao rather than in the list, so the confirm must have
		// reached the store.
		waitFor("deleted", () -> DeviceDao.getInstance(app()).queryDevices().isEmpty());
	}

	@Test
	public void theBellChoiceIsStored() {
		BellSettingActivity bell = Robolectric.buildActivity(BellSettingActivity.class).setup().get();
		bell.findViewById(R.id.three_item).performClick();
		// getInt defaults to 0 here. Resource ids are never 0, so the check fails if three_item
		// stored nothing under alarm_bell.
		assertEquals(R.raw.alarm, app().getSharedPreferences("AlarmBellSet", Context.MODE_PRIVATE).getInt("alarm_bell", 0));
	}

	@Test
	public void theIntroductionPagesLeadToTheMainScreen() {
		Intent intent = new Intent(app(), FunctionIntroduceActivity.class).putExtra("from", 1);
		FunctionIntroduceActivity intro = Robolectric.buildActivity(FunctionIntroduceActivity.class, intent).setup().get();
		ScrollScreen screen = (ScrollScreen) intro.findViewById(R.id.scroll_screen);
		// The introduction holds four pages.
		assertEquals(4, screen.getChildCount());
		// The loop ends at 4, one past the last child index of 3. After it, the next started
		// activity must be MainActivity.
		for (int i = 1; i <= 4; i++) {
			screen.setCurrentScreen(i);
		}
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWifiTypeChoiceOpensTheSetupWithItsType() {
		WiFiConTypeActicity type = Robolectric.buildActivity(WiFiConTypeActicity.class).setup().get();
		type.findViewById(R.id.type_batcam_item).performClick();
		Intent next = Shadows.shadowOf(type).getNextStartedActivity();
		assertEquals(WifiToastActivity.class.getName(), next.getComponent().getClassName());
		// The -1 default makes the check fail if the type extra is absent rather than 1.
		assertEquals(1, next.getIntExtra("type", -1));
	}

	@Test
	public void theOlderRingScreenAnswersAndRejects() {
		online(DOORBELL, "Front door", "bell", 9);
		// The same ring intent feeds both the answer path and the reject path below.
		Intent ring = new Intent(app(), DoorbellNotifytionActivity.class).putExtra("did", DOORBELL)
				.putExtra("time", "2026-12-01 10:00:00").putExtra("tag", 1);
		DoorbellNotifytionActivity answer = Robolectric.buildActivity(DoorbellNotifytionActivity.class, ring).setup().get();
		answer.findViewById(R.id.open_doorbell_item).performClick();
		Intent play = Shadows.shadowOf(answer).getNextStartedActivity();
		assertEquals(DoorbellPlayActivity1.class.getName(), play.getComponent().getClassName());
		DoorbellPlayActivity1 player = Robolectric.buildActivity(DoorbellPlayActivity1.class, play).setup().get();
		// A width above 0 shows that a frame from the doorbell reached the player.
		waitFor("the doorbell's picture", () -> (Integer) field(player, "width") > 0);

		// A second ring screen is built for the reject path, so the answer above does not affect
		// it.
		DoorbellNotifytionActivity reject = Robolectric.buildActivity(DoorbellNotifytionActivity.class, ring).setup().get();
		reject.findViewById(R.id.close_doorbell_item).performClick();
		// Rejecting leaves "busy":1 in the doorbell's parameter 10014.
		waitFor("busy sent", () -> DeviceSDK.param(DOORBELL, 10014).contains("\"busy\":1"));
	}

	@Test
	public void theWeekGridReturnsTheChangedSchedule() {
		AlarmModel model = new AlarmModel();
		// A fresh AlarmModel goes in, so every change in the returned model comes from the clicks
		// below.
		Intent intent = new Intent(app(), AlarmTimeActivity2.class).putExtra("alarmModel", model);
		AlarmTimeActivity2 grid = Robolectric.buildActivity(AlarmTimeActivity2.class, intent).setup().get();
		// Sunday's first hour, then Sunday's own button, which keeps the edit
		ListView week = (ListView) grid.findViewById(R.id.week_list);
		week.getAdapter().getView(0, null, week).findViewById(R.id.btn_alarm_hour).performClick();
		// The activity's own click method is called with each view, rather than performClick.
		grid.click(grid.findViewById(R.id.btn_week_sun));
		grid.click(grid.findViewById(R.id.btn_week_mon));
		grid.click(grid.findViewById(R.id.alarm_time_day_img));
		save(grid);
		AlarmModel back = (AlarmModel) Shadows.shadowOf(grid).getResultIntent().getExtras().getSerializable("alarmModel");
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(grid).getResultCode());
		// A non-zero first Sunday word shows that the hour click in row 0 was kept.
		assertNotEquals(0, back.getSchedule_sun_0());
		// The AND of the three Monday words is -1 only when each one is -1, that is, with all 32
		// bits set. The Monday button with the day image is expected to give that.
		assertEquals(-1, back.getSchedule_mon_0() & back.getSchedule_mon_1() & back.getSchedule_mon_2());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theSecondSmartAlarmScreenListsRooms() {
		online(SMART, "Living", "1234", 3);
		SettingSmartAlarmActivity1 zones = open(SettingSmartAlarmActivity1.class, SMART);
		waitFor("the rooms", () -> ((List<RoomModel>) field(zones, "listData")).size() == 8);
		ListView list = (ListView) zones.findViewById(R.id.room_list_view);
		// The adapter's count equals the 8 rooms in listData. Once a ListView has header views,
		// its adapter's count includes them, so here no header is counted.
		assertEquals(8, list.getAdapter().getCount());
	}

	@Test
	public void theSceneGridAsksForTheCamerasScenes() {
		online(SMART, "Living", "1234", 3);
		SmartAlarmIndexActivity scenes = open(SmartAlarmIndexActivity.class, SMART);
		android.widget.GridView grid = (android.widget.GridView) scenes.findViewById(R.id.terminal_gv);
		// The test needs only that the grid gets an adapter, not any number of scenes.
		waitFor("the grid", () -> grid.getAdapter() != null);
	}

	@Test
	public void theOlderWvrFourViewStartsTheMountedCameras() {
		online(WVR, "Recorder", "wvr", 1);
		WvrDevicePlayActivity four = open(WvrDevicePlayActivity.class, WVR);
		waitFor("the mounted cameras", () -> ((Map<?, ?>) field(four, "wvrMountDeviceMap")).size() == 2);
		// Idling the main looper for two seconds also runs the main-thread tasks posted with
		// delays of up to two seconds, which the tiles wait on after the map is filled.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor("tile 1 playing", () -> WvrTest.showing(field(four, "renderOne")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theWvrRoomScreenPairsASlot() {
		online(WVR, "Recorder", "wvr", 1);
		WvrDeviceSmartAlarmSettingActivity rooms = open(WvrDeviceSmartAlarmSettingActivity.class, WVR);
		waitFor("the rooms", () -> ((List<RoomModel>) field(rooms, "listData")).size() == 8);
		ListView list = (ListView) rooms.findViewById(R.id.room_list_view);
		// Room index 2 sits after the header views. With one header, for example, that is adapter
		// position 3.
		View hall = list.getAdapter().getView(2 + list.getHeaderViewsCount(), null, list);
		hall.findViewById(R.id.contect_item1).performClick();
		// Pairing the hall's first slot leaves "key":9020 in the recorder's parameter 8474.
		waitFor("the hall's first slot paired", () -> DeviceSDK.param(WVR, 8474).contains("\"key\":9020"));
	}

	@Test
	public void theWvrMessageListListsAndPlaysARecording() {
		online(WVR, "Recorder", "wvr", 1);
		DeviceManager.getDeviceManager(app()).getDevice(WVR).saveVideoMessage(app(), "ch0_20261201_090000.h264");
		WvrMessageListActivity messages = open(WvrMessageListActivity.class, WVR);
		ListView list = (ListView) messages.findViewById(R.id.message_view);
		// The count must pass the header count, so at least one message row is listed, not only
		// headers.
		waitFor("the recording", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The first message row is at the position right after the headers.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.image_pic).performClick();
		Intent play = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());

		Intent sd = new Intent(app(), WvrDevicePlayRecordActivity.class).putExtra("did", WVR)
				.putExtra("filePath", "ch0_20261201_090000.h264").putExtra("size", 307200);
		WvrDevicePlayRecordActivity player = Robolectric.buildActivity(WvrDevicePlayRecordActivity.class, sd).setup().get();
		waitFor("a position", () -> (Integer) field(player, "progress") > 0);
		// the user drags the bar to the last second
		android.widget.SeekBar bar = player.findViewById(R.id.play_record_seekbar);
		// 307200 - 10240 = 296960, the value 10240 below the size extra.
		bar.setProgress(307200 - 10240);
		// setProgress from code does not call the stop tracking callback, so it is called
		// directly.
		Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor("the end", () -> app().getString(R.string.local_video_play_over).equals(ShadowToast.getTextOfLatestToast()));

		// deleting it
		messages.findViewById(R.id.fun_item).performClick();
		messages.findViewById(R.id.selected_all_item).performClick();
		messages.findViewById(R.id.deleted_item).performClick();
		confirm();
		// The count drops back to the header count once no message row is left.
		waitFor("the list emptied", () -> list.getAdapter().getCount() == list.getHeaderViewsCount());
		// The one-argument queryMessage is used for the WVR rows, and it must come back empty
		// after the delete.
		assertTrue(hsl.p2pipcam.store.MessageDao.getInstance(app()).queryMessage(WVR).isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theSensorListShowsTheSmartCamerasSensors() throws Exception {
		online(SMART, "Living", "1234", 3);
		// The code is set before the sensor screen opens, and the wait confirms "code":2 on the
		// camera first, so the screen reads the paired state.
		DeviceManager.getDeviceManager(app()).getDevice(SMART).setSmartAlarmCamCode("{\"zone\":0,\"sit\":1,\"clearAll\":0}");
		waitFor("paired", () -> DeviceSDK.param(SMART, 10003).contains("\"code\":2"));
		SmartDeviceTerminalActivity sensors = open(SmartDeviceTerminalActivity.class, SMART);
		waitFor("the remote listed", () -> {
			// True as soon as any terminal has entries in data or data1. An empty listData keeps
			// the wait going.
			for (TerminalModel t : (List<TerminalModel>) field(sensors, "listData")) {
				if (t.getData().size() > 0 || t.getData1().size() > 0) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void anOfferedFirmwareIsDownloadedAndSentToTheCamera() throws Exception {
		online(CAMERA, "Garden", "", 0);
		firmware.FirmwareServer server = firmware.FirmwareServer.start();
		// HttpURLConnection sends plain-http requests through http.proxyHost and http.proxyPort,
		// so the app's version and firmware requests reach this local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			UpdateActivity update = open(UpdateActivity.class, CAMERA);
			// The offer is recognised by its message text, not just by a dialog being shown.
			waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& app().getString(R.string.hsl_update_system_firmware).equals(
							Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			confirm();
			// After the upgrade, the camera's parameter 9985 reports the new sys_ver.
			waitFor("upgraded", () -> DeviceSDK.param(CAMERA, 9985).contains("\"sys_ver\":\"e2.9.1.17.9\""));
			assertTrue(update != null);
			// the updated camera is offered nothing
			ShadowAlertDialog.reset();
			UpdateActivity again = open(UpdateActivity.class, CAMERA);
			// The version file has been read before the screen gets the chance to make an offer.
			waitFor("the version file", () -> field(again, "versionString") != null);
			TestApp.settle();
			TestApp.settle();
			android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			// Passing needs either no dialog at all, or one whose message is not the firmware
			// offer.
			assertTrue(shown == null || !app().getString(R.string.hsl_update_system_firmware).equals(
					String.valueOf(Shadows.shadowOf(shown).getMessage())));
		} finally {
			// Cleared in finally, with the server stopped, so later tests in the same process do
			// not send their http traffic to it.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}
}
