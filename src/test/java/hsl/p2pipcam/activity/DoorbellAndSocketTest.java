/*
 * Tests the doorbell's live view and door lock, and the smart socket's switch. It uses
 * LiveViewTest's helpers: online saves a device and waits until it is online, and open builds a
 * screen for that device. Commands sent to a device are checked through DeviceSDK.param, which
 * holds the last JSON sent for a command number.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.waitFor;
import static hsl.p2pipcam.activity.LiveViewTest.field;
import static hsl.p2pipcam.activity.LiveViewTest.online;
import static hsl.p2pipcam.activity.LiveViewTest.open;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The doorbell's live view and door lock, and the smart socket. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellAndSocketTest {

	private static final String DOORBELL = "BELL-100003-KLMNO", SOCKET = "PLUG-100005-UVWXY";

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void aSleepingDoorbellIsWokenConnectedAndStreams() throws Exception {
		// Type 9 is saved for the doorbell, "bell" being its password.
		DeviceManager manager = online(DOORBELL, "Front door", "bell", 9);
		Device doorbell = manager.getDevice(DOORBELL);
		// Closing the device and setting a status other than 100 make it look asleep before the
		// screen opens, so the screen itself must wake and reconnect it.
		doorbell.closeDevice(doorbell.getUserid());
		doorbell.setStatus(201);
		DoorbellPlayActivity play = open(DoorbellPlayActivity.class, DOORBELL);
		// A width above zero means the renderer has been given a frame's size.
		waitFor("frames from the woken doorbell", () -> (Integer) field(play, "width") > 0);
		assertEquals(100, doorbell.getStatus());
		play.findViewById(R.id.doorbell_status_item).performClick();
		// The door lock is awaited as command 10016 with "cmd":1.
		waitFor("the door lock command", () -> DeviceSDK.param(DOORBELL, 10016).contains("\"cmd\":1"));
	}

	@Test
	public void theSocketShowsItsStateAndSwitches() throws Exception {
		// Type 2 is saved for the socket.
		online(SOCKET, "Socket", "plug", 2);
		SwitchActivity socket = open(SwitchActivity.class, SOCKET);
		TextView status = (TextView) socket.findViewById(R.id.switch_status_item);
		// The socket reports its state on its own, and it is shown as closed before any press.
		waitFor("the socket's state", () -> status.getText().toString().equals(app().getString(R.string.switch_status_close_lable)));
		socket.findViewById(R.id.switch_controller_item).performClick();
		// The press sends status 1 under command 8500. The label is then checked only after the
		// command is seen.
		waitFor("switched on", () -> DeviceSDK.param(SOCKET, 8500).contains("\"status\":1"));
		assertEquals(app().getString(R.string.switch_status_open_lable), status.getText().toString());
	}
}
