/*
 * Checks BridgeService and the managers behind it. It covers saved devices reaching their final
 * status, a DDNS set followed by a get, doorbell notices arriving on a local UDP port, and a
 * push-subscription query through PPCSManager. Tests start the service through TestApp and wait on
 * DeviceManager state. Results are read through listeners, notifications or, for PPCSManager, a
 * private field read by reflection.
 */
package hsl.p2pipcam.service;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.saveDevice;
import static hsl.p2pipcam.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.ndt.ppcs_api.NDT_API;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.PPCSManager;
import hsl.p2pipcam.manager.listener.DdnsListener;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The background service brings the saved devices online through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {

	private static final String CAMERA = "CAMA-100001-ABCDE", DOORBELL = "BELL-100003-KLMNO";

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void startingTheServiceBringsSavedDevicesOnline() {
		saveDevice(CAMERA, "Garden", "admin", "", 0);
		saveDevice("CAMB-100002-FGHIJ", "Living", "admin", "wrong", 3);
		final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
		DeviceManager manager = DeviceManager.getDeviceManager(app());
		BridgeService service = TestApp.startService();
		// The service must be in the foreground as soon as it has started.
		assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());

		// Records each device once its status is 100 or 1, and stops when both devices have one.
		// The camera with the empty password must end at 100 and the one saved with "wrong" at 1.
		waitFor("both devices' final status", () -> {
			for (Device d : manager.getDeviceList()) {
				if (d.getStatus() == 100 || d.getStatus() == 1) {
					statuses.put(d.getDeviceModel().getDevID(), d.getStatus());
				}
			}
			return statuses.size() == 2;
		});
		assertEquals(100, (int) statuses.get(CAMERA));
		assertEquals(1, (int) statuses.get("CAMB-100002-FGHIJ"));
		// status 100 starts the user, SD-card and alarm-switch queries, whose answers DeviceManager keeps
		Device camera = manager.getDevice(CAMERA);
		waitFor("status queries", () -> camera.getSdcardJson() != null && camera.getAlarmJson() != null);
		assertEquals("admin", camera.getSystemUser());
	}

	@Test
	public void aGetAfterASetReturnsWhatWasSet() throws Exception {
		saveDevice(CAMERA, "Garden", "admin", "", 0);
		DeviceManager manager = DeviceManager.getDeviceManager(app());
		TestApp.startService();
		waitFor("online", () -> manager.getDevice(CAMERA) != null && manager.getDevice(CAMERA).getStatus() == 100);
		final String[] got = new String[1];
		// Single-slot arrays let the listener callbacks hand results out. setResult starts at -1,
		// so a missing set callback fails the check for 1.
		final int[] setResult = { -1 };
		manager.setDdnsListener(new DdnsListener() {
			@Override
			public void ddnsGetParamsResult(long userId, String param) {
				got[0] = param;
			}

			@Override
			public void setDdnsParamsResult(long userId, long type, int result) {
				setResult[0] = result;
			}
		});
		Device camera = manager.getDevice(CAMERA);
		// A set followed by a get on the same device. The get's answer must carry the values just
		// set, and the set callback must report 1.
		camera.setDdnsParam("{\"service\":20,\"user\":\"me\",\"host\":\"cam.example\"}");
		camera.getDdnsParam();
		waitFor("the DDNS block", () -> got[0] != null);
		assertEquals(1, setResult[0]);
		JSONObject ddns = new JSONObject(got[0]);
		assertEquals(20, ddns.getInt("service"));
		assertEquals("cam.example", ddns.getString("host"));
	}

	@Test
	public void aLanDoorbellNoticeNotifiesOncePerSendCount() throws Exception {
		saveDevice(DOORBELL, "Door", "admin", "bell", 9);
		TestApp.startService();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notices with the same sendtimes give one notification: after 1515 is cancelled, a
		// repeat with sendtimes 1 must post nothing, while sendtimes 2 posts again.
		send("{\"terminalNo\":\"" + DOORBELL + "\",\"warnType\":41,\"sendtimes\":1}");
		waitFor("notice 1515", () -> Shadows.shadowOf(nm).getNotification(1515) != null);
		nm.cancel(1515);
		send("{\"terminalNo\":\"" + DOORBELL + "\",\"warnType\":41,\"sendtimes\":1}");
		// A notification that never comes cannot be waited for, so the test sleeps and idles the
		// looper before checking that it is absent.
		Thread.sleep(1500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(nm).getNotification(1515));
		send("{\"terminalNo\":\"" + DOORBELL + "\",\"warnType\":41,\"sendtimes\":2}");
		waitFor("notice 1515 again", () -> Shadows.shadowOf(nm).getNotification(1515) != null);
	}

	@Test
	public void aDoorbellsPushQueryIsAnsweredAndDecoded() throws Exception {
		PPCSManager ppcs = PPCSManager.getInstance(app());
		ppcs.querySub(DOORBELL);
		// querySub answers on its own schedule into the private SubscribeServerString, so the
		// field is read by reflection until the answer has the expected prefix.
		Field subs = PPCSManager.class.getDeclaredField("SubscribeServerString");
		subs.setAccessible(true);
		waitFor("the query's answer", () -> {
			try {
				return ((String) subs.get(ppcs)).startsWith("Subs=02,");
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		// One of the requests recorded by NDT_API must end with ":DID=", the doorbell's ID and
		// "&".
		assertTrue(NDT_API.requests().stream().anyMatch(r -> r.endsWith(":DID=" + DOORBELL + "&")));
	}

	private static void send(String json) throws Exception {
		// Sends the JSON as one UDP datagram to port 50101 on the loopback address; getBytes uses
		// the platform's default charset.
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = json.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 50101));
		}
	}
}
