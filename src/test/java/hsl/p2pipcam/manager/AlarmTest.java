/*
 * Checks how the app handles alarms raised through DeviceSDK and WvrDeviceSDK: stored messages
 * with snapshots, notifications 1514 and 1515, the alarm and doorbell screens that get started,
 * and a doorbell call being answered or rejected. Each test saves a device, brings it online with
 * online() and raises an alarm. It then finds the started screen with nextScreen() and builds that
 * screen to click its buttons. setUp also clears DeviceManager's static doorbell flag and map,
 * which would otherwise carry over from test to test.
 */
package hsl.p2pipcam.manager;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.saveDevice;
import static hsl.p2pipcam.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.activity.AlarmNotifytionActivity;
import hsl.p2pipcam.activity.DevicePlayActivity;
import hsl.p2pipcam.activity.DoorbellNotifytionActivity1;
import hsl.p2pipcam.activity.DoorbellPlayActivity;
import hsl.p2pipcam.activity.WvrDevicePlayActivity1;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.service.BridgeService;
import hsl.p2pipcam.store.MessageDao;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Camera and WVR alarms, the alarm screen, doorbell calls and push notices. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private static final String CAMERA = "CAMA-100001-ABCDE", DOORBELL = "BELL-100003-KLMNO", WVR = "WVRA-100006-ZABCD";

	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		DeviceManager.isDoorBellCalling = false;
		DeviceManager.doorBellAlarmMap.clear();
		nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Starts the service, then waits for the device to reach status 100. The null check covers the
	 * time before the manager holds the device.
	 */
	private static DeviceManager online(String did) {
		DeviceManager manager = DeviceManager.getDeviceManager(app());
		TestApp.startService();
		waitFor(did + " online", () -> manager.getDevice(did) != null && manager.getDevice(did).getStatus() == 100);
		return manager;
	}

	/**
	 * Drains every activity start recorded on the application and keeps the last one for the
	 * wanted class, so other starts in between don't hide it. The one-slot array lets the lambda
	 * hand the intent out.
	 */
	private static Intent nextScreen(Class<? extends Activity> expected) {
		Intent[] found = new Intent[1];
		waitFor(expected.getSimpleName(), () -> {
			Intent i;
			while ((i = Shadows.shadowOf(app()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void aMotionAlarmIsStoredWithItsSnapshotAndOpensTheLiveView() {
		saveDevice(CAMERA, "Garden camera", "admin", "", 0);
		online(CAMERA);
		DeviceSDK.raiseAlarm(CAMERA, 0x20);
		// The wait needs both the single type-3 row for CAMERA and a non-empty snapshot path, not
		// just the row.
		waitFor("the alarm row with its snapshot", () -> {
			List<MessageModel> rows = MessageDao.getInstance(app()).queryMessage(CAMERA, 3);
			return rows.size() == 1 && rows.get(0).getPath() != null && !rows.get(0).getPath().isEmpty();
		});
		MessageModel row = MessageDao.getInstance(app()).queryMessage(CAMERA, 3).get(0);
		assertEquals("Garden camera", row.getDeviceName());
		assertTrue(row.getMessage().contains(app().getString(R.string.alerm_motion_alarm)));
		assertTrue(Shadows.shadowOf(nm).getNotification(1514) != null);
		Intent alarm = nextScreen(AlarmNotifytionActivity.class);
		AlarmNotifytionActivity screen = Robolectric.buildActivity(AlarmNotifytionActivity.class, alarm).setup().get();
		// The alarm screen's open button must start the live view with the alarm's device ID.
		screen.findViewById(R.id.open_item).performClick();
		Intent play = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(DevicePlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(CAMERA, play.getStringExtra("did"));
	}

	@Test
	public void anAlarmIsDroppedAfterTheAppExited() throws Exception {
		saveDevice(CAMERA, "Garden camera", "admin", "", 0);
		online(CAMERA);
		// With exit set to true in the AlarmBellSet preferences, the alarm must leave no message
		// and no notification.
		app().getSharedPreferences("AlarmBellSet", Context.MODE_PRIVATE).edit().putBoolean("exit", true).commit();
		DeviceSDK.raiseAlarm(CAMERA, 0x20);
		// Nothing can be waited for here, so the test sleeps and idles the looper to give the
		// alarm time to store or notify if it were going to.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertTrue(MessageDao.getInstance(app()).queryMessage(CAMERA).isEmpty());
		assertNull(Shadows.shadowOf(nm).getNotification(1514));
	}

	@Test
	public void theRingingOfEachAlarmStopsAfterTheBellLength() {
		saveDevice(CAMERA, "Garden camera", "admin", "", 0);
		online(CAMERA);
		DeviceSDK.raiseAlarm(CAMERA, 0x20);
		waitFor("first", () -> Shadows.shadowOf(nm).getNotification(1514) != null);
		// A second code on the same camera posts as 1515, not 1514.
		DeviceSDK.raiseAlarm(CAMERA, 0x24);
		waitFor("second", () -> Shadows.shadowOf(nm).getNotification(1515) != null);
		// Advancing 31 seconds of looper time must remove notification 1515.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(nm).getNotification(1515));
	}

	@Test
	public void aWvrAlarmOpensTheWvrOnItsChannel() {
		saveDevice(WVR, "Recorder", "admin", "wvr", 1);
		online(WVR);
		// The third argument is the channel. It must reach the alarm intent's channel extra and
		// then the WVR live view, which also gets tag 1.
		WvrDeviceSDK.raiseAlarm(WVR, 0x20, 1);
		Intent alarm = nextScreen(AlarmNotifytionActivity.class);
		assertEquals(1, alarm.getIntExtra("channel", -1));
		AlarmNotifytionActivity screen = Robolectric.buildActivity(AlarmNotifytionActivity.class, alarm).setup().get();
		screen.findViewById(R.id.open_item).performClick();
		Intent play = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(WvrDevicePlayActivity1.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("channel", -1));
		assertEquals(1, play.getIntExtra("tag", -1));
	}

	@Test
	public void eachDoorbellCallRingsAndIsAnsweredOrRejected() {
		saveDevice(DOORBELL, "Front door", "admin", "bell", 9);
		online(DOORBELL);
		DeviceSDK.raiseAlarm(DOORBELL, 0x29);
		Intent ring = nextScreen(DoorbellNotifytionActivity1.class);
		ActivityController<DoorbellNotifytionActivity1> first = Robolectric.buildActivity(DoorbellNotifytionActivity1.class, ring).setup();
		first.get().findViewById(R.id.open_doorbell_item).performClick();
		Intent play = Shadows.shadowOf(first.get()).getNextStartedActivity();
		assertEquals(DoorbellPlayActivity.class.getName(), play.getComponent().getClassName());
		// The first call screen is destroyed and the calling flag is reset by hand, so the second
		// alarm brings up a new ring screen.
		first.pause().stop().destroy();
		DeviceManager.isDoorBellCalling = false;

		DeviceSDK.raiseAlarm(DOORBELL, 0x29);
		Intent again = nextScreen(DoorbellNotifytionActivity1.class);
		DoorbellNotifytionActivity1 second = Robolectric.buildActivity(DoorbellNotifytionActivity1.class, again).setup().get();
		second.findViewById(R.id.close_doorbell_item).performClick();
		// Rejecting must send busy 1 to the doorbell under 10014.
		waitFor("busy sent", () -> DeviceSDK.param(DOORBELL, 10014).contains("\"busy\":1"));
	}

	@Test
	public void aPushedDoorbellNoticeIsShown() {
		saveDevice(DOORBELL, "Front door", "admin", "bell", 9);
		online(DOORBELL);
		BridgeService service = TestApp.service();
		// A push intent with tag 2 is handed straight to the service. Its content is
		// comma-separated key=value pairs for the device ID, warnType and sendtimes.
		Intent push = new Intent(app(), BridgeService.class).putExtra("tag", 2)
				.putExtra("content", "did=" + DOORBELL + ",warnType=41,sendtimes=7");
		service.onStartCommand(push, 0, 3);
		assertTrue(Shadows.shadowOf(nm).getNotification(1515) != null);
	}
}
