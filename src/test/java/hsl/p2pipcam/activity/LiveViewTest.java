/*
 * Tests the camera's live view: stream settings, swipes, presets, photos, recording, going back,
 * push-to-talk and the four-camera view. The package-level helpers online, open and field are
 * shared with DoorbellAndSocketTest. online saves a device, starts the service and waits for
 * status 100. Graphics run natively so the RGB565 frames can be drawn. What the screen sent to the
 * camera is read back from DeviceSDK.param as JSON.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.saveDevice;
import static hsl.p2pipcam.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.store.MessageDao;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live views (native graphics, for the RGB565 pictures). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	static final String CAMERA = "CAMA-100001-ABCDE";

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/**
	 * The manager is fetched before the service starts, and the same instance then sees the device
	 * come online.
	 */
	static DeviceManager online(String did, String name, String pwd, int type) {
		saveDevice(did, name, "admin", pwd, type);
		DeviceManager manager = DeviceManager.getDeviceManager(app());
		TestApp.startService();
		waitFor(did + " online", () -> manager.getDevice(did) != null && manager.getDevice(did).getStatus() == 100);
		return manager;
	}

	static <T extends android.app.Activity> T open(Class<T> screen, String did) {
		return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("did", did)).setup().get();
	}

	/**
	 * Only fields declared on the object's own class are found, not those it inherits.
	 */
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The live view of the camera, once its first frame has reached the renderer. */
	static DevicePlayActivity playing() {
		online(CAMERA, "Garden", "", 0);
		DevicePlayActivity play = open(DevicePlayActivity.class, CAMERA);
		// Once a frame has arrived, the screen's width field is above zero.
		waitFor("frame size reported", () -> (Integer) field(play, "width") > 0);
		return play;
	}

	static int lastPtz() throws Exception {
		// param(CAMERA, -1) holds the last PTZ command sent, and -1 is returned when it has no
		// "command".
		return new JSONObject(DeviceSDK.param(CAMERA, -1)).optInt("command", -1);
	}

	@Test
	public void theLiveViewStreamsAtTheQualityAndRatesItSets() throws Exception {
		playing();
		JSONObject camera = new JSONObject(DeviceSDK.param(CAMERA, 8229));
		// The screen sets 10 frames per second and a bitrate of 1024 through command 8229.
		assertEquals(10, camera.getInt("fps"));
		assertEquals(1024, camera.getInt("bitrate"));
	}

	@Test
	public void aSwipeMovesTheCameraAndStops() throws Exception {
		DevicePlayActivity play = playing();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 210, 0);
		// The finger moves from x 300 to x 100 with a velocity of -2000, a leftward swipe.
		play.onFling(down, up, -2000, 0);
		waitFor("move left", () -> {
			try {
				// Only the last command is kept, so either 6 or the following stop (7) shows that
				// the move was sent.
				return lastPtz() == 6 || lastPtz() == 7;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		waitFor("stop", () -> {
			try {
				return lastPtz() == 7;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void aPresetButtonSendsItsNumber() throws Exception {
		DevicePlayActivity play = playing();
		play.findViewById(R.id.preset).performClick();
		Button[] left = (Button[]) field(play, "btnLeft");
		// The preset panel must be open first. Its third left button is expected to send 35.
		left[2].performClick();
		waitFor("preset 35", () -> {
			try {
				return lastPtz() == 35;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void aPhotoIsSavedAndRecordingRefusesAQualityChange() {
		DevicePlayActivity play = playing();
		play.findViewById(R.id.ptz_takepic).performClick();
		// Photos are read back as message type 1 for the camera, and exactly one row is expected.
		waitFor("the picture's row", () -> MessageDao.getInstance(app()).queryMessage(CAMERA, 1).size() == 1);
		MessageModel photo = MessageDao.getInstance(app()).queryMessage(CAMERA, 1).get(0);
		assertTrue(new File(photo.getPath()).length() > 0);

		play.findViewById(R.id.ptz_takevideo).performClick();
		// Recording starts asynchronously, so the test waits for the flag before trying the
		// quality change.
		waitFor("recording", () -> (Boolean) field(play, "isStartRecording"));
		play.findViewById(R.id.quality).performClick();
		// While recording, the quality button only shows this toast.
		assertEquals(app().getString(R.string.ptz_takevideo_show), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeLeavingTheLiveView() {
		DevicePlayActivity play = playing();
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The back key alone does not leave the screen. It asks first.
		assertFalse(play.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the live view closed", play::isFinishing);
	}

	@Test
	public void pushToTalkTalksWhileHeld() throws Exception {
		DevicePlayActivity play = playing();
		play.findViewById(R.id.ptz_microphone).performClick();
		View say = play.findViewById(R.id.button_say);
		long t = SystemClock.uptimeMillis();
		play.onTouch(say, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The talking state is read right after the touch without waiting, so the touch sets it at
		// once.
		assertEquals(1, new JSONObject(DeviceSDK.param(CAMERA, -2)).getInt("talking"));
		play.onTouch(say, MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(0, new JSONObject(DeviceSDK.param(CAMERA, -2)).getInt("talking"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theFourCameraViewAddsOnlineCamerasOnly() {
		// This device is saved before playing() starts the service, so both devices are loaded,
		// but only the camera comes online.
		saveDevice("ZZZZ-999999-ZZZZZ", "Nowhere", "admin", "x", 0);
		DevicePlayActivity play = playing();
		play.findViewById(R.id.four_item).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) play.findViewById(R.id.four_list_devices);
		List<Device> devices = (List<Device>) field(play, "listData");
		int offline = -1, garden = -1;
		// The list order is not fixed, so both positions are found by ID.
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getDeviceModel().getDevID().startsWith("ZZZZ")) {
				offline = i;
			} else {
				garden = i;
			}
		}
		list.performItemClick(null, offline, 0);
		// An offline camera is refused with a toast.
		assertEquals(app().getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, garden, 0);
		// An online camera is added to playData as the same Device the manager holds.
		assertTrue(((List<Device>) field(play, "playData")).contains(DeviceManager.getDeviceManager(app()).getDevice(CAMERA)));
	}
}
