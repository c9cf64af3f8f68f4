/*
 * Drives the app through Robolectric from the launcher screen to the main screen, then checks the
 * device tab's rows and buttons, the tab bar, the exit path and the alarm settings. Each test
 * starts after TestApp.reset() and calls start(). start() saves two devices, builds
 * WelcomeActivity, runs its delayed work, starts the service by hand, and builds the MainActivity
 * that the welcome screen launched. The row helpers flatten every TextView of a row into one
 * '|'-separated string, so tests find rows by device name and count online labels in that text.
 * Device state is read and changed through DeviceManager and checked through DeviceSDK.param.
 */
package hsl.p2pipcam.fragment;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.saveDevice;
import static hsl.p2pipcam.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.activity.WelcomeActivity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import hsl.p2pipcam.activity.DevicePlayActivity;
import hsl.p2pipcam.activity.SettingUserActivity;
import hsl.p2pipcam.activity.SystemSetActivity;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.service.BridgeService;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.bean.MessageModel;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


/** The start and the device tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Device IDs used by start(). The names saved for them, Garden and Living, are what row() and
	 * the assertions look for.
	 */
	static final String CAMERA = "CAMA-100001-ABCDE", SMART = "CAMB-100002-FGHIJ";

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/** From the launcher to the device tab: two saved cameras, online. */
	static MainActivity start() {
		// CAMERA gets an empty password and SMART the all-digit 1234. The row-click test depends
		// on CAMERA being the device that asks for a password, and the weak-password test depends
		// on SMART's numeric one.
		saveDevice(CAMERA, "Garden", "admin", "", 0);
		saveDevice(SMART, "Living", "admin", "1234", 3);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs up to three seconds of the welcome screen's posted work on the main looper. By then
		// it should have asked for the service and the main screen, which the two lookups below
		// read back.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(welcome).getNextStartedService();
		// Robolectric only records the service intent from startService, so TestApp.startService()
		// is what actually runs BridgeService here. Device connections therefore begin before
		// MainActivity is built.
		TestApp.startService();
		Intent main = Shadows.shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The welcome screen's service intent must carry tag 0. The exit test later looks for tag
		// 1 among service intents.
		assertEquals(0, next.getIntExtra("tag", -1));
		// MainActivity is built from the exact intent the welcome screen sent, so any extras that
		// intent carries reach onCreate.
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.list_devices);
	}

	/**
	 * Reads only the row views currently attached to the ListView, not every adapter item, so a
	 * row that is not laid out contributes nothing.
	 */
	static String rowsText(MainActivity main) {
		StringBuilder sb = new StringBuilder();
		ListView list = list(main);
		for (int i = 0; i < list.getChildCount(); i++) {
			collect(list.getChildAt(i), sb);
		}
		return sb.toString();
	}

	/**
	 * Walks the view tree depth-first and appends each TextView's text followed by '|'. Views that
	 * are neither a TextView nor a ViewGroup, such as images, add nothing.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void theStartListsTheSavedCamerasOnline() {
		MainActivity main = start();
		waitFor("two online rows", () -> {
			String rows = rowsText(main);
			// Splitting with limit -1 gives one more piece than there are matches, so length 3
			// means the online label appears exactly twice. For example, "a|ON|b|ON|" split on
			// "ON" gives "a|", "|b|" and "|"; the -1 keeps trailing pieces.
			return rows.contains("Garden") && rows.contains("Living")
					&& rows.split(app().getString(R.string.pppp_status_online), -1).length == 3;
		});
	}

	static void waitOnline(MainActivity main) {
		// The same twice-online test as above, without the name check. Tests call it before
		// touching rows that need both devices connected.
		waitFor("two online rows", () -> rowsText(main).split(app().getString(R.string.pppp_status_online), -1).length == 3);
	}

	/** The row of the device with this name. */
	static View row(MainActivity main, String name) {
		ListView list = list(main);
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(list.getChildAt(i), sb);
			// Matches by substring and returns the first attached row that contains the name. When
			// no attached row contains it, the loop ends and an AssertionError is thrown.
			if (sb.toString().contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	static Device device(String did) {
		// Reads live device state through DeviceManager.getDeviceManager(app()), the same call the
		// alarm and service tests use.
		return DeviceManager.getDeviceManager(app()).getDevice(did);
	}

	@Test
	public void refreshReopensTheDevices() {
		MainActivity main = start();
		waitOnline(main);
		// Moves the camera off status 100, the value the tests wait for as online. The wait below
		// can then pass only if the refresh click brings it back to 100.
		device(CAMERA).setStatus(201);
		main.findViewById(R.id.add_refresh).performClick();
		waitFor("the camera back online", () -> device(CAMERA).getStatus() == 100);
	}

	@Test
	public void aRowOpensTheScreenForItsTypeOrAsksForAPassword() {
		MainActivity main = start();
		waitOnline(main);
		ListView list = list(main);
		// indexOfChild gives a position among attached children. Adding getFirstVisiblePosition
		// turns it into the adapter position that performItemClick expects; for example, child 1
		// with first visible position 0 gives position 1.
		int living = list.indexOfChild(row(main, "Living")) + list.getFirstVisiblePosition();
		list.performItemClick(list.getChildAt(living), living, 0);
		// Living's click opens the live view straight away, with no dialog.
		assertEquals(DevicePlayActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		int garden = list.indexOfChild(row(main, "Garden")) + list.getFirstVisiblePosition();
		list.performItemClick(list.getChildAt(garden), garden, 0);
		// Garden, saved with an empty password, shows a dialog instead. Confirming it must open
		// the user screen with Garden's device ID in the "did" extra.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the dialog's button run before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent user = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SettingUserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(CAMERA, user.getStringExtra("did"));
	}

	@Test
	public void deletingADeviceRemovesItAndItsMessages() {
		MainActivity main = start();
		waitOnline(main);
		// Stores a message for CAMERA first, so the test can show that deleting the device removes
		// its messages as well.
		MessageModel message = new MessageModel();
		message.setDid(CAMERA);
		message.setMsgType(3);
		MessageDao.getInstance(app()).saveMessage(message);
		// Child 1 of a row holds the row's menu, and that menu's first child is the button clicked
		// here. These indexes follow the row layout, so a layout change breaks them.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(main, "Garden")).getChildAt(1);
		menu.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the row gone", () -> !rowsText(main).contains("Garden"));
		// Only SMART is left in the store.
		assertEquals(1, DeviceDao.getInstance(app()).queryDevices().size());
		assertTrue(MessageDao.getInstance(app()).queryMessage(CAMERA).isEmpty());
	}

	@Test
	public void theAlarmSwitchAndArmButtonsReachTheCamera() throws Exception {
		MainActivity main = start();
		waitOnline(main);
		// Waits until the camera's alarm-switch state has arrived before clicking the switch.
		waitFor("alarm switch state", () -> device(CAMERA).getAlarmJson() != null);
		row(main, "Garden").findViewById(R.id.device_alarm_itme).performClick();
		// Polls the parameter block recorded under 10053 for the camera until it holds alarmswitch
		// 1.
		waitFor("switch sent", () -> DeviceSDK.param(CAMERA, 10053).contains("\"alarmswitch\":1"));
		row(main, "Living").findViewById(R.id.smart_control_item).performClick();
		// The smart control on Living must produce zone_arming 1 under 10003 for SMART.
		waitFor("armed", () -> DeviceSDK.param(SMART, 10003).contains("\"zone_arming\":1"));
	}

	@Test
	public void aNumericPasswordIsWarnedAsWeak() {
		MainActivity main = start();
		waitOnline(main);
		// SMART's all-digit password makes its row show the short weak-password label. Clicking
		// the warning must then show the longer text in a dialog.
		waitFor("the warning", () -> rowsText(main).contains(app().getString(R.string.user_weak_pwd1_lable)));
		row(main, "Living").findViewById(R.id.warn_item).performClick();
		assertEquals(app().getString(R.string.user_weak_pwd_lable),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anArmedWvrShowsArmedWhenItComesOnlineAgain() {
		String wvr = "WVRA-100006-ZABCD";
		// Saved before start() adds its two devices, so the list has three rows.
		saveDevice(wvr, "Recorder", "admin", "wvr", 1);
		MainActivity main = start();
		waitFor("the WVR online", () -> device(wvr) != null && device(wvr).getStatus() == 100 && rowsText(main).contains("Recorder"));
		row(main, "Recorder").findViewById(R.id.smart_control_item).performClick();
		waitFor("armed", () -> DeviceSDK.param(wvr, 8474).contains("\"zone_arming\":1"));
		// as after a restart: the app knows nothing of the arming and connects anew
		device(wvr).setZoneArming(0);
		// After the flag is cleared and the connection is recreated, only what the device reports
		// can set the arming again. The wait therefore checks both the lock icon's resource ID and
		// getZoneArming().
		device(wvr).reCreateDevice();
		waitFor("the row armed", () -> Shadows.shadowOf(((android.widget.ImageView) row(main, "Recorder")
				.findViewById(R.id.smart_control_item)).getDrawable()).getCreatedFromResId() == R.drawable.wvr_lock_icon
				&& device(wvr).getZoneArming() == 1);
	}

	@Test
	public void anOfflineDevicesSettingsAreRefused() {
		// This row is clicked without waiting for it to connect, and its settings button must give
		// the main_setting_prompt toast.
		saveDevice("ZZZZ-999999-ZZZZZ", "Nowhere", "admin", "x", 0);
		MainActivity main = start();
		waitFor("three rows", () -> rowsText(main).contains("Nowhere"));
		row(main, "Nowhere").findViewById(R.id.device_setting_item).performClick();
		assertEquals(app().getString(R.string.main_setting_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFourTabsSwitch() {
		MainActivity main = start();
		main.findViewById(R.id.message_layout).performClick();
		// Each tab click is followed by idling the main looper, so the fragment change is applied
		// before fragment() looks for the visible fragment.
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main) instanceof MessageFragment);
		main.findViewById(R.id.scene_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main) instanceof SceneFragment);
		main.findViewById(R.id.setting_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main) instanceof AboutFragment);
		main.findViewById(R.id.device_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main) instanceof DeviceFragment);
	}

	/**
	 * Returns the first visible fragment, or null if there is none. The assertions assume only the
	 * selected tab's fragment is visible, so the order of getFragments() does not matter.
	 */
	private static androidx.fragment.app.Fragment fragment(MainActivity main) {
		for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void exitingInTheBackgroundKeepsTheServiceWithoutForeground() {
		MainActivity main = start();
		// Taken before exiting, because onStartCommand is later called on this same instance.
		BridgeService service = TestApp.service();
		main.findViewById(R.id.setting_layout).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.exit_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = Shadows.shadowOf(main).getNextStartedService();
		// Skips service intents until one with tag 1. If none has it, started ends as null and the
		// assertion below throws NullPointerException.
		while (started != null && started.getIntExtra("tag", -1) != 1) {
			started = Shadows.shadowOf(main).getNextStartedService();
		}
		assertEquals(1, started.getIntExtra("tag", -1));
		// Delivers the exit intent by hand, because Robolectric does not run services started with
		// startService. The service must then leave the foreground and set isBackground.
		service.onStartCommand(started, 0, 2);
		assertTrue(Shadows.shadowOf(service).isForegroundStopped());
		assertTrue(BridgeService.isBackground);
	}

	@Test
	public void theAlarmAlertSettingsAreWhatDeviceManagerUses() {
		MainActivity main = start();
		waitOnline(main);
		main.findViewById(R.id.setting_layout).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.system_set_layout).performClick();
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		// The settings click only records the started activity. The test builds SystemSetActivity
		// from that intent so that clicks on its checkboxes take effect.
		SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class, open).setup().get();
		CheckBox sound = (CheckBox) settings.findViewById(R.id.set_onoff_sound);
		CheckBox vibration = (CheckBox) settings.findViewById(R.id.set_onoff_vibration);
		// Clicks only when needed, so the end state is sound off and vibration on whatever the
		// stored defaults were.
		if (sound.isChecked()) {
			sound.performClick();
		}
		if (!vibration.isChecked()) {
			vibration.performClick();
		}
		// The same alarm code that AlarmTest checks as a motion alarm. The notification posted as
		// 1514 must have no sound and a vibration pattern.
		DeviceSDK.raiseAlarm(CAMERA, 0x20);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the alarm notification", () -> Shadows.shadowOf(nm).getNotification(1514) != null);
		Notification n = Shadows.shadowOf(nm).getNotification(1514);
		assertEquals(null, n.sound);
		assertTrue(n.vibrate != null);
	}
}
