/*
 * Exercises DeviceDao and MessageDao against the app's database. Each test builds its own DAO on
 * the Robolectric application after TestApp.reset(). The device test runs save, exists, update,
 * password change, query and delete on one record. The message test stores four messages over two
 * device IDs, then checks counts by type, setting a picture path, and deletes by ID and by device.
 */
package hsl.p2pipcam.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.bean.MessageModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Devices and messages through DatabaseHelper, DeviceDao and MessageDao, as DeviceManager calls them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		hsl.p2pipcam.TestApp.reset();
	}

	@Test
	public void devicesAreSavedUpdatedListedAndDeleted() {
		DeviceDao dao = new DeviceDao(context);
		DeviceModel model = new DeviceModel();
		model.setDevID("ABCD-123456-EFGHI");
		model.setDevName("Hall");
		model.setUsername("admin");
		model.setPassword("pw");
		model.setDeviceType(9);
		dao.saveDevice(model);
		// saveDevice sets the model's ID to a positive value.
		assertTrue(model.getId() > 0);
		assertTrue(dao.isExistDevice("ABCD-123456-EFGHI"));
		assertFalse(dao.isExistDevice("ABCD-999999-EFGHI"));

		model.setDevName("Door");
		dao.updateDevice(model);
		// Changes the password by device ID and user, separately from updateDevice. Both changes
		// must show up in the query.
		dao.updateDevicePasswd("ABCD-123456-EFGHI", "admin", "new");
		List<DeviceModel> devices = dao.queryDevices();
		assertEquals(1, devices.size());
		assertEquals("Door", devices.get(0).getDevName());
		assertEquals("new", devices.get(0).getPassword());
		assertEquals(9, devices.get(0).getDeviceType());

		dao.deleteDevice("ABCD-123456-EFGHI");
		assertTrue(dao.queryDevices().isEmpty());
	}

	@Test
	public void messagesAreKeptPerDeviceAndType() {
		MessageDao dao = new MessageDao(context);
		// saveMessage returns the stored message's ID, which is used below to set its picture path
		// and to delete it.
		int alarm = dao.saveMessage(message("DID-1", 0));
		dao.saveMessage(message("DID-1", 1));
		dao.saveMessage(message("DID-1", 2));
		dao.saveMessage(message("DID-2", 1));

		assertEquals(3, dao.queryMessage("DID-1").size());
		// Of DID-1's types 0, 1 and 2, exactly one counts as a picture and one as a video. DID-2's
		// message does not count for DID-1.
		assertEquals(1, dao.getPictureCount("DID-1"));
		assertEquals(1, dao.getVideoCount("DID-1"));
		// no picture file is there yet, so none is decoded
		assertNull(dao.queryMessage("DID-1", 1).get(0).getBitmap());

		dao.setPicturePaht(alarm, "/nowhere/snap.jpg");
		assertEquals("/nowhere/snap.jpg", dao.queryMessage("DID-1", 0).get(0).getPath());
		assertTrue(dao.deleteMessage(alarm));
		// deleteMessage reports whether a row was removed, so deleting the same ID a second time
		// gives false.
		assertFalse(dao.deleteMessage(alarm));

		dao.deleteDeviceMessage("DID-1");
		assertTrue(dao.queryMessage("DID-1").isEmpty());
		// Deleting by device leaves DID-2's message in place.
		assertEquals(1, dao.queryMessage("DID-2").size());
	}

	private static MessageModel message(String did, int type) {
		MessageModel m = new MessageModel();
		m.setDid(did);
		m.setMsgType(type);
		m.setMessage("motion");
		m.setDeviceName("cam");
		m.setTime(System.currentTimeMillis());
		return m;
	}
}
