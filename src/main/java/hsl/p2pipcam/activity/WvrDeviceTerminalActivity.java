/*
 * Shows the device's terminal list, one row per entry of a string-array resource, and fills the
 * rows from two kinds of device replies. onCreate registers the activity with the shared
 * DeviceManager, requests device parameters 8449 and 8474, shows a progress dialog and schedules
 * handler message 0 for ten seconds later. callBackParams stores four camera status values, and
 * smartAlarmCodeGetParamsResult parses zone JSON into the row models and copies them into the
 * device's list. Both callbacks post to freshHandler, so the adapter is refreshed on the main
 * thread. onDestroy clears both listeners.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WvrTerminalAdapter;
import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络录像机终端列表界面
 *
 */
public class WvrDeviceTerminalActivity extends BaseActivity implements
		SmartAlarmSetListener, WvrDeviceSettingListener {

	private ListView listView;
	private DeviceManager deviceManager;
	private Device device;
	private WvrTerminalAdapter terminalAdapter;
	/**
	 * Terminal names from R.array.terminal_arr; the entry equal to wvr_ipc_lable is the camera
	 * row, and every other name becomes a zone.
	 */
	private String[] array = null;
	/**
	 * One TerminalModel per array entry, in array order; the adapter shows this list, and its
	 * contents are copied into device.getListData() after each rebuild.
	 */
	private List<TerminalModel> listData = new ArrayList<TerminalModel>();
	/**
	 * Camera statuses from the 8449 reply; they stay 0 until that reply arrives and are applied
	 * only when the first row is rebuilt.
	 */
	private int cameraStatus0, cameraStatus1, cameraStatus2, cameraStatus3;
	/**
	 * Message 0 rebuilds the camera row, syncs the device list and closes the dialog; message 1
	 * only closes the dialog and redraws.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is posted with a delay from onCreate, so the dialog closes after ten
			// seconds even if neither reply arrives.
			if (msg.what == 0) {
				TerminalModel tm = listData.get(0);
				// The rebuild runs only when row 0 carries the camera label; mount devices with
				// keys 0 to 3 get the matching cameraStatus value, and any other key keeps its own
				// status.
				if (tm.getName().equals(getStringText(R.string.wvr_ipc_lable))) {
					tm.getData().clear();
					Iterator<Entry<Integer, MountDevice>> it = device
							.getWvrMountDeviceMap().entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, MountDevice> entry = (Map.Entry<Integer, MountDevice>) it
								.next();
						MountDevice mountDevice = entry.getValue();
						int key = entry.getKey();
						// Example: entry key 2 gets cameraStatus2, while key 5 is put into the row
						// unchanged.
						if (key == 0) {
							mountDevice.setStatus(cameraStatus0);
						} else if (key == 1) {
							mountDevice.setStatus(cameraStatus1);
						} else if (key == 2) {
							mountDevice.setStatus(cameraStatus2);
						} else if (key == 3) {
							mountDevice.setStatus(cameraStatus3);
						}
						tm.getData().put(key, mountDevice);
					}
				}
				// Clearing and then adding leaves the device's list holding the same model
				// objects, in the same order, as listData.
				device.getListData().clear();
				device.getListData().addAll(listData);
				terminalAdapter.notifyDataSetChanged();
				hideProgressDialog();
			} else if (msg.what == 1) {
				hideProgressDialog();
				terminalAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_terminal_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setSmartAlarmSetListener(this);
		deviceManager.setWvrDeviceSettingListener(this);
		// The "did" extra selects the device; when no device matches, the activity finishes before
		// any view or request is set up.
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		if (device != null) {
			initView();
			// The replies arrive later through callBackParams and the zone-result callback, not as
			// return values.
			device.getWvrDeviceParam(8449);
			device.getWvrDeviceParam(8474);
			showProgressDialog1(getResources().getString(R.string.load_str));
			freshHandler.sendEmptyMessageDelayed(0, 10000);
		} else {
			finish();
		}
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.terminal_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		// Each non-camera name is mapped to zone i - 1; with the camera label at index 0, the name
		// at index 1 becomes zone 0.
		array = getResources().getStringArray(R.array.terminal_arr);
		for (int i = 0; i < array.length; i++) {
			TerminalModel model = new TerminalModel();
			model.setName(array[i]);
			if (!array[i].equals(getStringText(R.string.wvr_ipc_lable))) {
				device.getWvrZoneMap().put(array[i], (i - 1));
			}
			listData.add(model);
		}
		listView = (ListView) findViewById(R.id.terminal_list_view);
		terminalAdapter = new WvrTerminalAdapter(this, listData, device);
		listView.setAdapter(terminalAdapter);
	}

	@Override
	public void setSmartAlarmCodeParamsResult(long userID, long errorID,
			int requestCode) {

	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userID, String result) {
		if (device == null) {
			finish();
			return;
		}
		System.out.println("json===" + result);
		if (userID == device.getUserid()) {
			try {
				JSONObject indexObject = new JSONObject(result);
				JSONArray zoneArray = indexObject.getJSONArray("zone");
				int index = 0;
				// index runs alongside i, so at most five zones are read; any further zones in the
				// array are skipped.
				for (int i = 0; i < zoneArray.length(); i++, index++) {
					if (index == 5) {
						break;
					}
					TerminalModel tm = listData.get(index + 1);
					tm.getData().clear();
					tm.getData1().clear();
					tm.setIndex(i);
					JSONObject zoneObject = zoneArray.getJSONObject(i);
					int alarm_audio = zoneObject.getInt("alarm_audio");
					tm.setAudioStatus(alarm_audio);
					JSONArray sitArray = zoneObject.getJSONArray("sit");
					for (int j = 0; j < sitArray.length(); j++) {
						// Zone 0 groups its code-2 sits four to a slot: j 0–3 go to slot 0, 4–7 to
						// slot 1, 8–11 to slot 2 and 12–15 to slot 3. A newer sit replaces the
						// stored one unless the stored one has a nonzero alarm bound. Example: j =
						// 5 with an empty alias goes to slot 1 as name + "2".
						if (i == 0) {
							JSONObject sitObject = sitArray.getJSONObject(j);
							int code = sitObject.getInt("code");
							if (code == 2) {
								String alias = sitObject.getString("alias");
								int key = sitObject.getInt("key");
								int link_channel = sitObject
										.getInt("link_channel");
								int ptz = sitObject.getInt("ptz");
								if (j < 4) {
									if (TextUtils.isEmpty(alias)) {
										alias = tm.getName() + "1";
									}
									SitModel st = new SitModel();
									st.setCode(code);
									st.setAlias(alias);
									st.setKey(key);
									st.setLink_channel(link_channel);
									st.setPtz(ptz);
									st.setSit(0);
									SitModel st2 = (SitModel) tm.getData().get(
											0);
									if (st2 == null) {
										tm.getData().put(0, st);
									} else if (st2.getAlarm_bound() == 0) {
										tm.getData().put(0, st);
									}
								} else if (j < 8) {
									if (TextUtils.isEmpty(alias)) {
										alias = tm.getName() + "2";
									}
									SitModel st = new SitModel();
									st.setCode(code);
									st.setAlias(alias);
									st.setKey(key);
									st.setLink_channel(link_channel);
									st.setPtz(ptz);
									st.setSit(1);
									SitModel st2 = (SitModel) tm.getData().get(
											1);
									if (st2 == null) {
										tm.getData().put(1, st);
									} else if (st2.getAlarm_bound() == 0) {
										tm.getData().put(1, st);
									}
								} else if (j < 12) {
									if (TextUtils.isEmpty(alias)) {
										alias = tm.getName() + "3";
									}
									SitModel st = new SitModel();
									st.setCode(code);
									st.setAlias(alias);
									st.setKey(key);
									st.setLink_channel(link_channel);
									st.setPtz(ptz);
									st.setSit(2);
									SitModel st2 = (SitModel) tm.getData().get(
											2);
									if (st2 == null) {
										tm.getData().put(2, st);
									} else if (st2.getAlarm_bound() == 0) {
										tm.getData().put(2, st);
									}
								} else if (j < 16) {
									if (TextUtils.isEmpty(alias)) {
										alias = tm.getName() + "4";
									}
									SitModel st = new SitModel();
									st.setCode(code);
									st.setAlias(alias);
									st.setKey(key);
									st.setLink_channel(link_channel);
									st.setPtz(ptz);
									st.setSit(3);
									SitModel st2 = (SitModel) tm.getData().get(
											3);
									if (st2 == null) {
										tm.getData().put(3, st);
									} else if (st2.getAlarm_bound() == 0) {
										tm.getData().put(3, st);
									}
								}
								// Each code-2 sit of zone 0 is also kept under its raw index j in
								// getData1; for j of 16 or more the alias is not defaulted and is
								// stored as received.
								SitModel st = new SitModel();
								st.setCode(code);
								st.setAlias(alias);
								st.setKey(key);
								st.setLink_channel(link_channel);
								st.setPtz(ptz);
								st.setSit(j);
								tm.getData1().put(j, st);
							}
						} else {
							JSONObject sitObject = sitArray.getJSONObject(j);
							int code = sitObject.getInt("code");
							if (code == 2) {
								String alias = sitObject.getString("alias");
								int key = sitObject.getInt("key");
								int link_channel = sitObject
										.getInt("link_channel");
								int ptz = sitObject.getInt("ptz");
								if (TextUtils.isEmpty(alias)) {
									alias = tm.getName() + j;
								}
								SitModel st = new SitModel();
								st.setCode(code);
								st.setAlias(alias);
								st.setKey(key);
								st.setLink_channel(link_channel);
								st.setPtz(ptz);
								st.setSit(j);
								tm.getData().put(j, st);
							}
						}

					}
				}
				// This is the same camera-row rebuild as handler message 0, so the row uses
				// whichever statuses have arrived by now.
				TerminalModel tm = listData.get(0);
				if (tm.getName().equals(getStringText(R.string.wvr_ipc_lable))) {
					tm.getData().clear();
					Iterator<Entry<Integer, MountDevice>> it = device
							.getWvrMountDeviceMap().entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, MountDevice> entry = (Map.Entry<Integer, MountDevice>) it
								.next();
						MountDevice mountDevice = entry.getValue();
						int key = entry.getKey();
						if (key == 0) {
							mountDevice.setStatus(cameraStatus0);
						} else if (key == 1) {
							mountDevice.setStatus(cameraStatus1);
						} else if (key == 2) {
							mountDevice.setStatus(cameraStatus2);
						} else if (key == 3) {
							mountDevice.setStatus(cameraStatus3);
						}
						tm.getData().put(key, mountDevice);
					}
				}
				device.getListData().clear();
				device.getListData().addAll(listData);
				freshHandler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getSceneAlarmCodeParamsResult(long userID, String result) {

	}

	@Override
	public void callBackParams(int userID, String result, int paramID) {
		if (device != null && userID == device.getUserid()) {
			if (paramID == 8449) {
				try {
					JSONObject obj = new JSONObject(result);
					cameraStatus0 = obj.getInt("cam0status");
					cameraStatus1 = obj.getInt("cam1status");
					cameraStatus2 = obj.getInt("cam2status");
					cameraStatus3 = obj.getInt("cam3status");
					freshHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void callBackSetResult(int userID, int paramID) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing both listeners drops the manager's references to this activity, so later
		// replies no longer reach it.
		deviceManager.setSmartAlarmSetListener(null);
		deviceManager.setWvrDeviceSettingListener(null);
	}

}
