package hsl.p2pipcam;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.service.BridgeService;
import hsl.p2pipcam.store.DeviceDao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: the app's singletons and the camera stand-in start afresh for each test. */
public final class TestApp {

	private static BridgeService service;

	private TestApp() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Forgets the singletons of the previous test, closes its LAN receiver and resets the simulated cameras. */
	public static void reset() throws Exception {
		closeReceiver();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// FileHelper's folders were fixed when it loaded, under an earlier test's storage
		new java.io.File(hsl.p2pipcam.util.FileHelper.ROOT_PATH).mkdirs();
		// every sound the app plays (its raw tones) is half a second long
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		Class<?> sdk = Class.forName("hsl.p2pipcam.manager.DeviceSDK");
		sdk.getMethod("unInitialize").invoke(null);
		Method resetCameras = Class.forName("hsl.p2pipcam.manager.SimulatedCameras").getDeclaredMethod("reset");
		resetCameras.setAccessible(true);
		resetCameras.invoke(null);
		for (String name : new String[] { "hsl.p2pipcam.manager.DeviceManager", "hsl.p2pipcam.manager.PPCSManager",
				"hsl.p2pipcam.store.DatabaseHelper", "hsl.p2pipcam.store.DeviceDao", "hsl.p2pipcam.store.MessageDao" }) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Saves a device as the add screen does. */
	public static DeviceModel saveDevice(String id, String name, String user, String password, int type) {
		DeviceModel model = new DeviceModel();
		model.setDevID(id);
		model.setDevName(name);
		model.setUsername(user);
		model.setPassword(password);
		model.setDeviceType(type);
		DeviceDao.getInstance(app()).saveDevice(model);
		return model;
	}

	/**
	 * Closes the LAN receiver of the last started service. It is kept in the JVM's properties, which
	 * every Robolectric sandbox shares, so a receiver left open by another test class is closed too.
	 */
	private static void closeReceiver() throws Exception {
		Object receiver = System.getProperties().remove("p2pipcam.test.udp");
		if (receiver != null) {
			receiver.getClass().getMethod("ondestroy").invoke(receiver);
			// the port is free only once the receiving thread has left its blocked receive
			for (int i = 0; i < 100; i++) {
				try (java.net.DatagramSocket probe = new java.net.DatagramSocket(50101)) {
					break;
				} catch (java.net.SocketException e) {
					Thread.sleep(20);
				}
			}
		}
		service = null;
	}

	/** The service that startService started. */
	public static BridgeService service() {
		return service;
	}

	/** Starts BridgeService with tag 0, as WelcomeActivity and MainActivity do. */
	public static BridgeService startService() {
		try {
			closeReceiver();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(app(), BridgeService.class).putExtra("tag", 0);
		service = Robolectric.buildService(BridgeService.class, intent).create().startCommand(0, 1).get();
		try {
			Field udp = BridgeService.class.getDeclaredField("udpSocketService");
			udp.setAccessible(true);
			System.getProperties().put("p2pipcam.test.udp", udp.get(service));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return service;
	}

	/** Lets the camera stand-in's answers in flight arrive (a network trip) and the main looper run them. */
	public static void settle() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds, for up to 10 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}
}
