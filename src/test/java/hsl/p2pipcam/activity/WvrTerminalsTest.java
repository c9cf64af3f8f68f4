/*
 * Exercises the WVR terminal screens: mounting a searched camera on a channel, listing mounted
 * cameras, renaming and deleting a door sensor, adding several found cameras and pairing a remote
 * key. Each test builds its screen with LiveViewTest.open or an explicit intent and waits with
 * waitFor for content the screens fill on other threads. It then drives the views directly and
 * checks DeviceSDK parameters. The mount_camras array of 8450 lists the mounted cameras; sensor
 * names and keys show up in 8474. doorGroup finds the door sensor group by its label text.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.waitFor;
import static hsl.p2pipcam.activity.LiveViewTest.field;
import static hsl.p2pipcam.activity.LiveViewTest.online;
import static hsl.p2pipcam.activity.LiveViewTest.open;
import static hsl.p2pipcam.activity.SettingsTest.confirm;
import static hsl.p2pipcam.activity.SettingsTest.save;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.bean.WvrSearchDeviceModel;
import hsl.p2pipcam.manager.DeviceSDK;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The WVR's channels, terminals, remotes and sensors. */
@RunWith(RobolectricTestRunner.class)
public class WvrTerminalsTest {

	/**
	 * Same ID as WvrTest, so the WVR brought online in setUp is the one the screens talk to.
	 */
	static final String WVR = WvrTest.WVR;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		online(WVR, "Recorder", "wvr", 1);
	}

	@Test
	public void aSearchedCameraIsMountedOnAFreeChannel() throws Exception {
		// The flag is static, so it survives between tests in one JVM; it is cleared before the
		// channel screen is built.
		hsl.p2pipcam.component.ChannelView.isSearching = false;
		WvrDeviceChannelSettingActivity channels = open(WvrDeviceChannelSettingActivity.class, WVR);
		// Runs the work the screen posted during setup before any view is clicked.
		ShadowLooper.idleMainLooper();
		// After this click, the last child of three_channel_item is the channel row the test
		// fills.
		channels.findViewById(R.id.wvr_tongdao2_item).performClick();
		ViewGroup third = (ViewGroup) channels.findViewById(R.id.three_channel_item);
		View channel = third.getChildAt(third.getChildCount() - 1);
		channel.findViewById(R.id.search_item).performClick();
		// The search answer arrives as an alert dialog listing five cameras; clickOnItem(2) picks
		// the third.
		waitFor("the search result", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 5);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		channel.findViewById(R.id.add_btn).performClick();
		ShadowLooper.idleMainLooper();
		save(channels);
		waitFor("mounted on channel 3", () -> DeviceSDK.param(WVR, 8450).contains("\"alias\":\"Shed\""));
		// Index 2 of mount_camras must hold channel 2, which is channel 3 when counted from one as
		// in the waitFor label above.
		assertEquals(2, new org.json.JSONObject(DeviceSDK.param(WVR, 8450)).getJSONArray("mount_camras").getJSONObject(2).getInt("channel"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theMountedCamerasAreListedWhenTheListOpensFirst() {
		WvrDeviceTerminalActivity terminals = open(WvrDeviceTerminalActivity.class, WVR);
		// The first group of listData is expected to hold the two cameras already mounted on the
		// WVR.
		waitFor("the two mounted cameras", () -> ((List<TerminalModel>) field(terminals, "listData")).get(0).getData().size() == 2);
	}

	/**
	 * Builds a fresh view for the door sensor group each time from the current adapter data.
	 * Callers therefore call it again after each change rather than keep an old view.
	 */
	private static View doorGroup(WvrDeviceTerminalActivity terminals) {
		ListView list = (ListView) terminals.findViewById(R.id.terminal_list_view);
		@SuppressWarnings("unchecked")
		List<TerminalModel> groups = (List<TerminalModel>) field(terminals, "listData");
		// Group i is taken as adapter position i, with no header offset added.
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getName().equals(app().getString(R.string.wvr_magnetic_door_lable))) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Fails the test if no group carries the door sensor label.
		throw new AssertionError("no door sensors");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSensorIsRenamedAndDeleted() throws Exception {
		WvrDeviceTerminalActivity terminals = open(WvrDeviceTerminalActivity.class, WVR);
		// The group's sub_view fills asynchronously; one sensor is expected.
		waitFor("the back door", () -> ((ViewGroup) doorGroup(terminals).findViewById(R.id.sub_view)).getChildCount() == 1);
		View sensor = ((ViewGroup) doorGroup(terminals).findViewById(R.id.sub_view)).getChildAt(0);
		sensor.findViewById(R.id.rename_item).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText("Cellar door");
		confirm();
		waitFor("renamed", () -> DeviceSDK.param(WVR, 8474).contains("Cellar door"));
		// Polls a newly built row each time, since an earlier row view would keep the old text.
		waitFor("the new name listed", () -> ((android.widget.TextView) ((ViewGroup) doorGroup(terminals)
				.findViewById(R.id.sub_view)).getChildAt(0).findViewById(R.id.name_item)).getText().toString().equals("Cellar door"));
		View renamed = ((ViewGroup) doorGroup(terminals).findViewById(R.id.sub_view)).getChildAt(0);
		renamed.findViewById(R.id.delete_item).performClick();
		// Deletion is done once no entry with key 101 is left in parameter 8474.
		waitFor("deleted", () -> !DeviceSDK.param(WVR, 8474).contains("\"key\":101"));
		waitFor("gone from the list", () -> ((ViewGroup) doorGroup(terminals).findViewById(R.id.sub_view)).getChildCount() == 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ipCamerasFillTheFreeChannelsAndAFifthIsRefused() throws Exception {
		open(WvrDeviceTerminalActivity.class, WVR);
		// Opens the search screen directly with extra type 1 for the WVR.
		Intent intent = new Intent(app(), WvrSearchTerminalActivity.class).putExtra("did", WVR).putExtra("type", 1);
		WvrSearchTerminalActivity search = Robolectric.buildActivity(WvrSearchTerminalActivity.class, intent).setup().get();
		List<WvrSearchDeviceModel> found = (List<WvrSearchDeviceModel>) field(search, "listData");
		waitFor("five cameras", () -> found.size() == 5);
		ListView list = (ListView) search.findViewById(R.id.search_list_view);
		int first = list.getHeaderViewsCount();
		// Passing a null view works because only the positions, offset by the header count, are
		// used; these are rows 2, 3 and 4.
		list.performItemClick(null, first + 2, 0);
		list.performItemClick(null, first + 3, 0);
		list.performItemClick(null, first + 4, 0);
		// The test expects the mount list to end with four entries, so one of the three clicks
		// must hit the limit and leave this toast.
		assertEquals("已经选中4个设备", ShadowToast.getTextOfLatestToast());
		save(search);
		waitFor("four mounted", () -> {
			// The parameter may not parse while it is being written, so a JSONException counts as
			// "not yet" and polling continues.
			try {
				return new org.json.JSONObject(DeviceSDK.param(WVR, 8450)).getJSONArray("mount_camras").length() == 4;
			} catch (org.json.JSONException e) {
				return false;
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRemotesButtonIsPairedWithAFoundKey() throws Exception {
		WvrDeviceTerminalActivity terminals = open(WvrDeviceTerminalActivity.class, WVR);
		// the terminal screen fills its groups on the WVR's callback thread: let it finish before its list is laid out again
		waitFor("the terminals", () -> ((List<TerminalModel>) field(terminals, "listData")).get(0).getData().size() == 2);
		// The binding screen is opened for the remote control label with sit 0 and selected 0.
		Intent bind = new Intent(app(), WvrDeviceBindActivity.class).putExtra("did", WVR)
				.putExtra("name", app().getString(R.string.remote_control_lable)).putExtra("sit", 0).putExtra("selected", 0);
		WvrDeviceBindActivity binding = Robolectric.buildActivity(WvrDeviceBindActivity.class, bind).setup().get();
		// 16 s of looper time lets the binding screen run its timed steps, after which it is
		// expected to have started the key search screen.
		ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
		Intent found = Shadows.shadowOf(binding).getNextStartedActivity();
		// not laid out: the screen fills its list from the WVR's callback thread
		WvrSearchTerminalActivity keys = Robolectric.buildActivity(WvrSearchTerminalActivity.class, found).create().start().resume().get();
		ListView list = (ListView) keys.findViewById(R.id.search_list_view);
		// More rows than headers means at least one key has been found.
		waitFor("the found key", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// Clicking the key opens a rename dialog; the typed name must then show up in parameter
		// 8474.
		android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.rename_et)).setText("Hall remote");
		rename.findViewById(R.id.ok_btn).performClick();
		waitFor("the remote paired", () -> DeviceSDK.param(WVR, 8474).contains("Hall remote"));
	}
}
