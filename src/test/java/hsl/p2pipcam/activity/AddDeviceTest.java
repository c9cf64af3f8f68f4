/*
 * Tests the add-device and edit-device screens against the running service and its simulated
 * cameras. Each test resets the app's singletons, then fills the form fields and presses the save
 * item. It checks the toasts, the saved rows in DeviceDao and the devices held by DeviceManager.
 * Waits poll the main looper, because answers from the cameras arrive on other threads.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.saveDevice;
import static hsl.p2pipcam.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.zxingtwodimensioncode.CaptureActivity;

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

/** Adding and editing devices. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private DeviceManager manager;

	@Before
	public void setUp() throws Exception {
		// The reset comes before getDeviceManager, so the manager is the fresh one for this test
		// and not the previous test's.
		TestApp.reset();
		manager = DeviceManager.getDeviceManager(app());
	}

	private static DeviceAddActivity openAdd() {
		// The service is started first, because the screens work through it (searching,
		// connecting).
		TestApp.startService();
		return Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aCameraAddedByHandIsSavedListedAndOnline() {
		DeviceAddActivity add = openAdd();
		type(add, R.id.add_edit_camera_name, "Garden");
		type(add, R.id.add_edit_camera_id, "CAMA-100001-ABCDE");
		type(add, R.id.add_edit_camera_username, "admin");
		add.findViewById(R.id.fun_item).performClick();
		// The screen finishes as soon as the form is accepted, while the camera connects
		// afterwards.
		assertTrue(add.isFinishing());
		// Status 100 is what the tests wait on as "online".
		waitFor("online", () -> {
			Device d = manager.getDevice("CAMA-100001-ABCDE");
			return d != null && d.getStatus() == 100;
		});
		assertEquals("Garden", DeviceDao.getInstance(app()).queryDevices().get(0).getDevName());
	}

	@Test
	public void anEmptyNameOrASavedIdIsRefused() {
		saveDevice("CAMA-100001-ABCDE", "Garden", "admin", "", 0);
		DeviceAddActivity add = openAdd();
		type(add, R.id.add_edit_camera_id, "CAMA-100001-ABCDE");
		add.findViewById(R.id.fun_item).performClick();
		// With the name empty, the name is refused first, even though the ID is also already
		// saved.
		assertEquals(app().getString(R.string.input_camera_name), ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_edit_camera_name, "Again");
		add.findViewById(R.id.fun_item).performClick();
		// Once the name is filled, the duplicate ID is refused, and the count below shows no
		// second row was written.
		assertEquals(app().getString(R.string.input_camera_all_include), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DeviceDao.getInstance(app()).queryDevices().size());
	}

	@Test
	public void aSearchListsTheCamerasAndAPickFillsTheForm() {
		DeviceAddActivity add = openAdd();
		add.findViewById(R.id.device_search).performClick();
		waitFor("search answers", () -> {
			try {
				java.lang.reflect.Field f = DeviceAddActivity.class.getDeclaredField("listData");
				f.setAccessible(true);
				// The search fills listData as answers arrive. At least six answers are awaited
				// before the list is read.
				return ((java.util.List<?>) f.get(add)).size() >= 6;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		// The main looper's clock moves on 8 s, so anything posted with a delay of up to 8 s, the
		// results dialog included, runs before it is read.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		assertTrue(list.getAdapter().getCount() >= 6);
		// Picking the first answer fills the ID and user name. The ID is then typed over, to show
		// that the saved row keeps what was typed last.
		Shadows.shadowOf(dialog).clickOnItem(0);
		assertEquals("CAMA-100001-ABCDE", text(add, R.id.add_edit_camera_id));
		assertEquals("admin", text(add, R.id.add_edit_camera_username));
		type(add, R.id.add_edit_camera_id, "CAMB-100002-FGHIJ");
		type(add, R.id.add_edit_camera_name, "Living");
		add.findViewById(R.id.fun_item).performClick();
		// Saving ends up in the database only after the main looper runs, so the test waits for
		// the row.
		waitFor("the typed camera saved", () -> !DeviceDao.getInstance(app()).queryDevices().isEmpty());
		DeviceModel saved = DeviceDao.getInstance(app()).queryDevices().get(0);
		assertEquals("CAMB-100002-FGHIJ", saved.getDevID());
		assertEquals("Living", saved.getDevName());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aScannedQrCodeFillsTheId() throws Exception {
		DeviceAddActivity add = openAdd();
		add.findViewById(R.id.scan_qr_code).performClick();
		Intent scan = Shadows.shadowOf(add).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The code is drawn at the same 240x240 size as the preview set below. decode then reads
		// the buffer with the right width and height.
		int w = 240, h = 240;
		BitMatrix qr = new QRCodeWriter().encode("BATC-100004-PQRST", BarcodeFormat.QR_CODE, w, h);
		// NV21 holds w*h luminance bytes plus half as many chroma bytes: 57600 + 28800 = 86400
		// here. The chroma bytes stay zero and are never read.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// A set module is dark (0), and every other pixel is white (255).
				nv21[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// The capture screen holds its own camera, so a separate one is opened here only to carry
		// the preview size that onPreviewFrame reads.
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(w, h);
		camera.setParameters(params);
		capture.onPreviewFrame(nv21, camera);
		assertTrue(capture.isFinishing());
		Intent result = Shadows.shadowOf(capture).getResultIntent();
		// The scanner's result intent is fed back to the add screen, as Android would deliver it.
		Shadows.shadowOf(add).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("BATC-100004-PQRST", text(add, R.id.add_edit_camera_id));
	}

	@Test
	public void editingADeviceChangesItAndRefusesAnotherDevicesId() {
		saveDevice("CAMA-100001-ABCDE", "Garden", "admin", "", 0);
		saveDevice("BATC-100004-PQRST", "Garage", "admin", "bat", 8);
		TestApp.startService();
		// The edit screen looks the device up by ID through DeviceManager, so the test waits until
		// the service has loaded the saved devices.
		waitFor("devices loaded", () -> manager.getDevice("CAMA-100001-ABCDE") != null);
		Intent intent = new Intent(app(), DeviceInfoEditActivity.class).putExtra("did", "CAMA-100001-ABCDE");
		DeviceInfoEditActivity edit = Robolectric.buildActivity(DeviceInfoEditActivity.class, intent).setup().get();
		type(edit, R.id.add_edit_camera_id, "BATC-100004-PQRST");
		edit.findViewById(R.id.fun_item).performClick();
		// Another saved device's ID is refused with the same toast as on the add screen.
		assertEquals(app().getString(R.string.input_camera_all_include), ShadowToast.getTextOfLatestToast());
		// The device's own ID is accepted, so only the name changes.
		type(edit, R.id.add_edit_camera_id, "CAMA-100001-ABCDE");
		type(edit, R.id.add_edit_camera_name, "Front garden");
		edit.findViewById(R.id.fun_item).performClick();
		waitFor("renamed", () -> {
			for (DeviceModel m : DeviceDao.getInstance(app()).queryDevices()) {
				if (m.getDevName().equals("Front garden")) {
					return true;
				}
			}
			return false;
		});
		// The rename reaches the live Device in the manager as well as its database row.
		assertEquals("Front garden", manager.getDevice("CAMA-100001-ABCDE").getDeviceModel().getDevName());

		// a screen whose ID names no device still shares the typed ID's code
		Intent none = new Intent(app(), DeviceInfoEditActivity.class).putExtra("did", "CAMC-100003-KLMNO");
		DeviceInfoEditActivity typed = Robolectric.buildActivity(DeviceInfoEditActivity.class, none).setup().get();
		type(typed, R.id.add_edit_camera_id, "CAMC-100003-KLMNO");
		// Clicking the ID image opens a dialog whose share button starts a chooser.
		typed.findViewById(R.id.img_devId).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
		assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(typed).getNextStartedActivity().getAction());
	}
}
