/*
 * Adds an alarm scene to channel 0 of the WVR and deletes it again. setUp brings the WVR online.
 * The scene index screen keeps its entries in listData, which is read through reflection with
 * LiveViewTest.field. The one starting entry opens the scene editor, where a sensor is picked
 * through WvrSelectedDeviceActivity. The scene is then saved, and DeviceSDK parameter 8479 is
 * watched for its name appearing and, after deletion, disappearing.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.waitFor;
import static hsl.p2pipcam.activity.LiveViewTest.field;
import static hsl.p2pipcam.activity.LiveViewTest.online;
import static hsl.p2pipcam.activity.SettingsTest.confirm;
import static hsl.p2pipcam.activity.SettingsTest.save;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.SceneModel;
import hsl.p2pipcam.manager.DeviceSDK;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A WVR channel's alarm scenes. */
@RunWith(RobolectricTestRunner.class)
public class WvrScenesTest {

	/**
	 * Same ID as WvrTest, so all the WVR tests work on one device.
	 */
	static final String WVR = WvrTest.WVR;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		online(WVR, "Recorder", "wvr", 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSceneIsAddedWithItsSensorAndDeleted() {
		// reached from the WVR's live view, which has opened the mounted cameras
		hsl.p2pipcam.manager.DeviceManager.getDeviceManager(app()).getDevice(WVR).getWvrMountDevice();
		Intent open = new Intent(app(), WvrSmartAlarmIndexActivity.class).putExtra("did", WVR).putExtra("channel", 0);
		ActivityController<WvrSmartAlarmIndexActivity> controller = Robolectric.buildActivity(WvrSmartAlarmIndexActivity.class, open).setup();
		WvrSmartAlarmIndexActivity index = controller.get();
		List<SceneModel> scenes = (List<SceneModel>) field(index, "listData");
		// listData is filled after setup, so the test waits for its single entry before clicking
		// it.
		waitFor("the add tile", () -> scenes.size() == 1);
		index.onItemClick(scenes.get(0));
		Intent add = Shadows.shadowOf(index).getNextStartedActivity();
		WvrSetChannelAlarmActivity scene = Robolectric.buildActivity(WvrSetChannelAlarmActivity.class, add).setup().get();
		// The first save has no name and no sensor yet, and it must be refused with the toast
		// checked below.
		save(scene);
		org.junit.Assert.assertTrue(ShadowToast.showedToast("请输入场景名称"));

		// The sensor picker is opened by dispatching a raw ACTION_DOWN at (5, 5) on selected_view,
		// not by a click.
		long t = android.os.SystemClock.uptimeMillis();
		scene.findViewById(R.id.selected_view).dispatchTouchEvent(
				android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent choose = Shadows.shadowOf(scene).getNextStartedActivity();
		WvrSelectedDeviceActivity sensors = Robolectric.buildActivity(WvrSelectedDeviceActivity.class, choose).setup().get();
		ViewGroup unbound = (ViewGroup) sensors.findViewById(R.id.no_bind_device_view);
		// The picker fills its unbound list later; one child is expected.
		waitFor("the back door", () -> unbound.getChildCount() == 1);
		unbound.getChildAt(0).performClick();
		// Separately built activities are not linked, so the picker's result intent is delivered
		// to the editor by hand with RESULT_OK.
		Shadows.shadowOf(scene).receiveResult(choose, Activity.RESULT_OK, Shadows.shadowOf(sensors).getResultIntent());
		((EditText) scene.findViewById(R.id.scene_name_item)).setText("Night");
		save(scene);
		waitFor("the scene stored", () -> DeviceSDK.param(WVR, 8479).contains("\"name\":\"Night\""));
		// After a successful save the editor finishes itself; waiting for that confirms the save
		// went through.
		waitFor("closed", () -> scene.isFinishing());

		// Answering the index's add request with RESULT_OK makes it reload, after which the grid
		// holds the add tile and the new scene.
		Shadows.shadowOf(index).receiveResult(add, Activity.RESULT_OK, new Intent());
		waitFor("the scene in the grid", () -> scenes.size() == 2);
		// The order of the two entries is not relied on, so the scene is found by its name.
		SceneModel night = scenes.get(0).getName().equals("Night") ? scenes.get(0) : scenes.get(1);
		index.delete(night);
		// Deletion goes through the item dialog's delete button and then a confirmation handled by
		// confirm().
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_item).performClick();
		confirm();
		waitFor("the scene deleted", () -> !DeviceSDK.param(WVR, 8479).contains("Night"));
	}
}
