/*
 * Exercises the message screen and the two players it leads to, for one camera brought online
 * before each test. Alarm, photo and local-video rows come from MessageDao, and the SD-card tabs
 * come from the camera's listing. Tests read the screen's list members through field and wait for
 * work that ends off the main thread before asserting. Clicks go to row views built straight from
 * each list's adapter, and the activity a click starts is taken from the app's started-activity
 * queue. That activity is then built from the very same intent.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestApp.app;
import static hsl.p2pipcam.TestApp.waitFor;
import static hsl.p2pipcam.activity.LiveViewTest.field;
import static hsl.p2pipcam.activity.LiveViewTest.online;
import static hsl.p2pipcam.activity.LiveViewTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.TestApp;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Alarm lists, local and SD-card files, pictures and recordings. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The one device id that online, open, DeviceSDK and the MessageDao queries all use, so rows
	 * written for it are the rows the screen lists.
	 */
	private static final String CAMERA = "CAMA-100001-ABCDE";

	/**
	 * Set anew by setUp for each test. Tests reach the Device through it to save a picture, as the
	 * app itself would after a snapshot.
	 */
	private DeviceManager manager;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// The camera is brought online only after TestApp.reset, so each test starts with this
		// device registered.
		manager = online(CAMERA, "Garden", "", 0);
	}

	@SuppressWarnings("unchecked")
	private static List<MessageModel> list(MessageListActivity screen, String name) {
		return (List<MessageModel>) field(screen, name);
	}

	private static void clickTab(MessageListActivity screen, int id) {
		// The click alone is not enough: idling the main looper afterwards runs the work the click
		// posted, so the tab's list is loaded before the caller looks at it.
		screen.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anAlarmIsListedWithItsSnapshot() {
		DeviceSDK.raiseAlarm(CAMERA, 0x20);
		// The screen is opened only once the type-3 row exists and has a non-empty path, so its
		// first load already sees the alarm with a picture to show.
		waitFor("the snapshot stored", () -> {
			List<MessageModel> rows = MessageDao.getInstance(app()).queryMessage(CAMERA, 3);
			return rows.size() == 1 && !rows.get(0).getPath().isEmpty();
		});
		MessageListActivity screen = open(MessageListActivity.class, CAMERA);
		waitFor("the alarm row", () -> list(screen, "alarmListData").size() == 1);
		// A non-null bitmap shows that the row's picture was loaded from the stored path, not just
		// that the row was listed.
		assertNotNull(list(screen, "alarmListData").get(0).getBitmap());
	}

	@Test
	public void aSavedPhotoIsListedAndOpens() {
		// A 32 by 18 bitmap is enough to produce a stored picture row.
		manager.getDevice(CAMERA).savePicture(app(), Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
		MessageListActivity screen = open(MessageListActivity.class, CAMERA);
		clickTab(screen, R.id.img_layout);
		waitFor("the picture row", () -> list(screen, "imgListData").size() == 1);
		android.widget.ListView images = (android.widget.ListView) field(screen, "img_msg_item");
		// getView with a null convert view builds a fresh first row from the adapter. This reaches
		// the row's image without a layout pass of the ListView.
		images.getAdapter().getView(0, null, images).findViewById(R.id.image_pic).performClick();
		Intent view = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), view.getComponent().getClassName());
		// The viewer is built from exactly the intent the list sent, so its extras alone must be
		// enough for it to stay open.
		PictureViewActivity picture = Robolectric.buildActivity(PictureViewActivity.class, view).setup().get();
		assertTrue(!picture.isFinishing());
	}

	@Test
	public void aLocalVideoOpensInThePhonesPlayer() throws Exception {
		MessageModel video = new MessageModel();
		video.setDid(CAMERA);
		video.setMsgType(2);
		video.setVideoType(0);
		video.setPath(FileHelper.VIDEO_PATH + "garden.avi");
		// The row goes straight into MessageDao with no file behind it. The local tab lists
		// whatever rows match the camera and type.
		MessageDao.getInstance(app()).saveMessage(video);
		MessageListActivity screen = open(MessageListActivity.class, CAMERA);
		clickTab(screen, R.id.local_layout);
		waitFor("the video row", () -> list(screen, "localListData").size() == 1);
		android.widget.ListView videos = (android.widget.ListView) field(screen, "local_msg_item");
		// as Android does for an app that targets 24 or more, handing a file:// URI to another app fails
		if (app().getApplicationInfo().targetSdkVersion >= 24) {
			// With targetSdk 24 or more, this is switched on before the click, so a file: URI
			// handed out by the click throws here and fails the test.
			android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
		}
		try {
			videos.getAdapter().getView(0, null, videos).findViewById(R.id.image_pic).performClick();
		} finally {
			// Switched off in finally, whether the click threw or not, so the setting does not
			// carry into later tests in the same process.
			android.os.StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
		}
		Intent player = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		// The player's intent must carry a file: URI. With targetSdk 24 or more, this is reached
		// only if the click did not throw under the setting above.
		assertEquals("file", player.getData().getScheme());
	}

	@Test
	public void theSdTabsListTheCardAPageAtATime() throws Exception {
		MessageListActivity screen = open(MessageListActivity.class, CAMERA);
		// The first page brings 10 recordings and 2 pictures. Both must be in before the tab
		// switch, or the pull-up would race the first load.
		waitFor("recordings and pictures", () -> list(screen, "tfListData").size() == 10 && list(screen, "remoteListData").size() == 2);
		clickTab(screen, R.id.tf_layout);
		screen.onPullUpToRefresh(null);
		// Pulling up appends the next page to the same list: the 10 rows plus the 2 the next page
		// is expected to bring make 12.
		waitFor("the next page", () -> list(screen, "tfListData").size() == 12);
	}

	@Test
	public void deletingRemovesLocalRowsAndSdFiles() throws Exception {
		manager.getDevice(CAMERA).savePicture(app(), Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
		MessageListActivity screen = open(MessageListActivity.class, CAMERA);
		// the card's lists arrive on the camera's thread; they are in before rows are touched
		waitFor("recordings and pictures", () -> list(screen, "tfListData").size() == 10 && list(screen, "remoteListData").size() == 2);
		clickTab(screen, R.id.img_layout);
		waitFor("the picture row", () -> list(screen, "imgListData").size() == 1);
		// Each delete follows the same sequence: fun_item, then selected_all_item, then
		// deleted_item, confirmed with the latest alert dialog's positive button.
		screen.findViewById(R.id.fun_item).performClick();
		screen.findViewById(R.id.selected_all_item).performClick();
		screen.findViewById(R.id.deleted_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the screen's list and the stored type-1 rows must be empty, so the delete has
		// reached MessageDao and not only the view.
		waitFor("the row deleted", () -> list(screen, "imgListData").isEmpty()
				&& MessageDao.getInstance(app()).queryMessage(CAMERA, 1).isEmpty());

		clickTab(screen, R.id.tf_layout);
		waitFor("recordings", () -> list(screen, "tfListData").size() == 10);
		screen.findViewById(R.id.fun_item).performClick();
		screen.findViewById(R.id.selected_all_item).performClick();
		screen.findViewById(R.id.deleted_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Requiring the latest dialog to be hidden as well as the list to be empty makes the wait
		// last until the progress dialog has closed.
		waitFor("the files deleted and the progress gone", () -> list(screen, "tfListData").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());

		// After the previous delete emptied the list, this hand-made row is the only selected one.
		// It is not from the card's listing, and the test expects deleting it to end in
		// hsl_delete_failed.
		MessageModel gone = new MessageModel();
		gone.setPath("nothing_here.avi");
		gone.setSelected(true);
		list(screen, "tfListData").add(gone);
		screen.findViewById(R.id.deleted_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the failure", () -> app().getString(R.string.hsl_delete_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anSdPictureIsDownloadedAndShown() {
		MessageModel remote = new MessageModel();
		remote.setPath("1764577810_1.jpg");
		remote.setMsgType(5);
		remote.setVideoSize(40960);
		Bundle bundle = new Bundle();
		// The picture travels as a Serializable inside a Bundle extra named bundle, next to did
		// and isExit.
		bundle.putSerializable("message", remote);
		Intent intent = new Intent(app(), PictureViewActivity.class).putExtra("did", CAMERA)
				.putExtra("isExit", false).putExtra("bundle", bundle);
		PictureViewActivity picture = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
		waitFor("the downloaded picture", () -> field(picture, "bitmap") != null);
		picture.findViewById(R.id.back_item).performClick();
		// On back, the result carries the local path as FileHelper.REMOTE_IMAGE_PATH followed by
		// the SD file name.
		assertEquals(FileHelper.REMOTE_IMAGE_PATH + "1764577810_1.jpg",
				org.robolectric.Shadows.shadowOf(picture).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void anSdRecordingPlaysAndReportsItsPosition() {
		Intent intent = new Intent(app(), DevicePlayRecordActivity.class).putExtra("did", CAMERA)
				.putExtra("filePath", "20261201_083000_rec.avi").putExtra("size", 204800);
		DevicePlayRecordActivity play = Robolectric.buildActivity(DevicePlayRecordActivity.class, intent).setup().get();
		// A position above zero shows that playback of the SD file has started.
		waitFor("a position", () -> (Integer) field(play, "progress") > 0);
		// the user drags the bar to the last second
		android.widget.SeekBar bar = play.findViewById(R.id.play_record_seekbar);
		// The value sits 10240 below the 204800 passed as the size extra: 204800 - 10240 = 194560.
		bar.setProgress(204800 - 10240);
		// setProgress from code does not call the start or stop tracking callbacks, so the
		// listener's onStopTrackingTouch is called directly, as a finger lifting off the bar
		// would.
		org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Playing on from that point runs to the end, which the screen reports with the
		// local_video_play_over toast.
		waitFor("the end", () -> app().getString(R.string.local_video_play_over).equals(ShadowToast.getTextOfLatestToast()));
	}
}
