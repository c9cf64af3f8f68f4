/*
 * Drives three camera setup flows under Robolectric and checks that each one ends by handing on
 * the expected camera ID. Every test starts from a reset app with its service running. It moves
 * from screen to screen by building each next activity from the intent the previous screen
 * started. The shake test feeds accelerometer events through the shadow sensor manager. The
 * sound-wave and Wi-Fi tests type a network and wait until DeviceSDK shows it in parameter 8211 of
 * the waiting camera. pass then advances time, and pickFirst clicks the first camera listed and
 * reads its model.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.ListView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.manager.DeviceSDK;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shake search, sound-wave and Wi-Fi setup, each ending in the found camera. */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

	/**
	 * Camera that the sound-wave and Wi-Fi flows hand the network to; its parameter 8211 is polled
	 * for the typed SSID, and it must be the camera picked at the end.
	 */
	private static final String WAITING = "NEWC-100007-EFGHJ";

	@Before
	public void setUp() throws Exception {
		// The reset comes before the service start, so every test begins from the same cleared
		// state with a newly started service.
		TestApp.reset();
		TestApp.startService();
	}

	/** Runs the fake clock for the given seconds while the stand-in answers in real time. */
	private static void pass(int seconds) throws InterruptedException {
		// Each pass idles 100 ms of main-looper time and then sleeps 15 ms of real time so
		// background threads can answer. For example, pass(7) runs 70 rounds: 7 s of looper time
		// and about 1 s of real sleep.
		for (int i = 0; i < seconds * 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(15);
		}
	}

	private static DeviceModel pickFirst(Activity screen, ListView list) {
		// The list fills asynchronously, so nothing is clicked until the adapter holds at least
		// one row.
		waitFor("a found camera", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Header views take the first adapter positions, so with one header the first camera sits
		// at position 1.
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		// Some screens return the picked camera with setResult instead of starting an activity, so
		// the result intent is the fallback.
		if (next == null) {
			next = Shadows.shadowOf(screen).getResultIntent();
		}
		return (DeviceModel) next.getSerializableExtra("model");
	}

	@Test
	public void aShakeSearchesAndListsTheCameras() throws Exception {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = Shadows.shadowOf(sm);
		// The accelerometer is registered before the activity is built, so it exists when the
		// screen asks for the sensor.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		YyySearchActivity search = Robolectric.buildActivity(YyySearchActivity.class).setup().get();
		// A resting reading (gravity on z), 150 ms of real time, then a large jump: this change
		// between the two readings is the shake the test expects to start a search.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		Thread.sleep(150);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 30, -20 }).build());
		// Gives the search 7 s of looper time to collect answers before a row is picked.
		pass(7);
		DeviceModel picked = pickFirst(search, (ListView) search.findViewById(R.id.search_device_list_view));
		assertEquals("CAMA-100001-ABCDE", picked.getDevID());
	}

	@Test
	public void theSoundWaveSetupPlaysTheNetworkAndListsTheCamera() throws Exception {
		VoiceConnectionActivity connection = Robolectric.buildActivity(VoiceConnectionActivity.class).setup().get();
		((EditText) connection.findViewById(R.id.wifi_name_item)).setText("Cottage");
		((EditText) connection.findViewById(R.id.wifi_pwd_item)).setText("secret");
		// Pressing configure starts VoiceBindActivity; the test builds that screen itself from the
		// started intent.
		connection.findViewById(R.id.config_btn).performClick();
		Intent bind = Shadows.shadowOf(connection).getNextStartedActivity();
		VoiceBindActivity voice = Robolectric.buildActivity(VoiceBindActivity.class, bind).setup().get();
		waitFor("the camera heard the network",
				() -> DeviceSDK.param(WAITING, 8211).contains("\"ssid\":\"Cottage\""));
		// Beyond the SSID, the stored parameter must parse as JSON and carry the typed password
		// under wpa_psk.
		assertTrue(new JSONObject(DeviceSDK.param(WAITING, 8211)).getString("wpa_psk").equals("secret"));
		// 9 s of looper time lets the bind screen find the camera and list it.
		pass(9);
		DeviceModel picked = pickFirst(voice, (ListView) voice.findViewById(R.id.list_devices));
		assertEquals(WAITING, picked.getDevID());
	}

	@Test
	public void theWifiSetupHandsOverTheNetworkAndListsTheCamera() throws Exception {
		// The toast screen is opened with extra type 1; its next button leads to
		// WifiConnectionActivity.
		Intent toastIntent = new Intent(app(), WifiToastActivity.class).putExtra("type", 1);
		WifiToastActivity toast = Robolectric.buildActivity(WifiToastActivity.class, toastIntent).setup().get();
		toast.findViewById(R.id.next_btn).performClick();
		Intent connectIntent = Shadows.shadowOf(toast).getNextStartedActivity();
		WifiConnectionActivity connection = Robolectric.buildActivity(WifiConnectionActivity.class, connectIntent).setup().get();
		((EditText) connection.findViewById(R.id.wifi_name_item)).setText("Cottage");
		((EditText) connection.findViewById(R.id.wifi_pwd_item)).setText("secret");
		connection.findViewById(R.id.config_btn).performClick();
		Intent bindIntent = Shadows.shadowOf(connection).getNextStartedActivity();
		WifiBindActivity bind = Robolectric.buildActivity(WifiBindActivity.class, bindIntent).setup().get();
		waitFor("the camera got the network", () -> DeviceSDK.param(WAITING, 8211).contains("\"ssid\":\"Cottage\""));
		// 26 s of looper time (260 rounds, about 4 s of real sleep) for the bind screen to list
		// the camera.
		pass(26);
		DeviceModel picked = pickFirst(bind, (ListView) bind.findViewById(R.id.list_devices));
		assertEquals(WAITING, picked.getDevID());
	}
}
