/*
 * Lists the device's terminal categories and fills each one with the alarm sensors the device
 * reports. initView builds one TerminalModel per entry of a string-array resource, skips the entry
 * equal to the IPC label, and stores each name's array index minus one in the device's zone map.
 * onCreate then requests the sensor list. smartAlarmCodeGetParamsResult parses the JSON reply,
 * files each sensor with code 2 under a terminal, copies the models into the device's list and
 * posts message 1 to redraw. Message 0, posted 10 s after the request, hides the progress dialog
 * whether or not a reply came.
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
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDeviceTerminalActivity extends BaseActivity implements
		SmartAlarmSetListener {

	private DeviceManager deviceManager;
	private Device device;
	private ListView listView;
	private WvrTerminalAdapter terminalAdapter;
	private String[] array = null;
	private List<TerminalModel> listData = new ArrayList<TerminalModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_terminal_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setSmartAlarmSetListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		if (device != null) {
			initView();
			device.getSmartAlarmCamList();
			showProgressDialog1(getResources().getString(R.string.load_str));
			freshHandler.sendEmptyMessageDelayed(0, 10000);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceManager.setSmartAlarmSetListener(null);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.terminal_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		array = getResources().getStringArray(R.array.terminal_arr);
		for (int i = 0; i < array.length; i++) {
			TerminalModel terminalModel = new TerminalModel();
			terminalModel.setName(array[i]);
			if (!array[i].equals(getStringText(R.string.wvr_ipc_lable))) {
				// The zone is the array index minus one, so an entry at index 3 maps to zone 2.
				// The skipped IPC entry still uses up an index.
				device.getWvrZoneMap().put(array[i], i - 1);
				listData.add(terminalModel);
			}
		}
		listView = (ListView) findViewById(R.id.terminal_list_view);
		terminalAdapter = new WvrTerminalAdapter(this, listData, device);
		listView.setAdapter(terminalAdapter);
	}

	@Override
	public void getSceneAlarmCodeParamsResult(long userid, String result) {

	}

	@Override
	public void setSmartAlarmCodeParamsResult(long userid, long result,
			int sequence) {

	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String result) {
		if (device == null) {
			finish();
			return;
		}
		System.out.println("json===" + result);
		// Replies for other devices are ignored because the listener is registered on the shared
		// manager.
		if (userid == device.getUserid()) {
			try {
				JSONObject resultJosnObject = new JSONObject(result);
				JSONArray zoneArray = resultJosnObject.getJSONArray("zone");
				for (int i = 0; i < zoneArray.length(); i++) {
					JSONObject zoneJsonObject = zoneArray.getJSONObject(i);
					int alarm_audio = zoneJsonObject.getInt("alarm_audio");
					JSONArray sitArray = zoneJsonObject.getJSONArray("sit");
					TerminalModel terminalModel = null;
					// the first four zones share the first terminal entry
					if (i < 4) {
						terminalModel = listData.get(0);
					} else {
						// Zones from index 4 on map to listData[i - 3], so zone 4 goes to entry 1
						// and zone 5 to entry 2. listData.get throws if the reply has more zones
						// than the list size plus three.
						terminalModel = listData.get(i - 3);
					}
					for (int j = 0; j < sitArray.length(); j++) {
						SitModel sitModel = null;
						String str_key = "";
						int code = 0;
						int ptz = 0;
						String alias = "";
						if (i < 4) {
							JSONObject sitJsonObject = sitArray.getJSONObject(j);
							code = sitJsonObject.getInt("code");
							// Only sensors with code 2 are recorded; other sit entries are
							// skipped.
							if (code == 2) {
								str_key = sitJsonObject.getString("key");
								ptz = sitJsonObject.getInt("ptz");
								if (sitJsonObject.has("alias")) {
									alias = sitJsonObject.getString("alias");
								}
								if (TextUtils.isEmpty(alias)) {
									// A missing or empty alias falls back to the terminal name
									// plus the zone number, so zone 0 gives the name followed by
									// "1".
									alias = terminalModel.getName() + (i + 1);
								}
								sitModel = new SitModel();
								sitModel.setCode(code);
								sitModel.setAlias(alias);
								sitModel.setStr_key(str_key);
								sitModel.setPtz(ptz);
								sitModel.setSit(i);
								// In getData the first four zones are keyed by zone i. An existing
								// sensor is replaced only when its alarm_bound is 0, so the last
								// code-2 sensor of a zone wins unless a bound one is already
								// stored.
								SitModel model = (SitModel) terminalModel
										.getData().get(i);
								if (model == null) {
									terminalModel.getData().put(i, sitModel);
								} else {
									if (model.getAlarm_bound() == 0) {
										terminalModel.getData().put(i, sitModel);
									}
								}
								SitModel sitModel1 = new SitModel();
								sitModel1.setCode(code);
								sitModel1.setAlias(alias);
								sitModel1.setStr_key(str_key);
								sitModel1.setPtz(ptz);
								// getData1 is keyed by the sit index j and stores the flat
								// position i * 4 + j, so zone 2, sit 3 gives 11. Entries from
								// later zones replace earlier ones that share the same j.
								sitModel1.setSit(i * 4 + j);
								terminalModel.getData1().put(j, sitModel1);
							}
						} else {
							JSONObject sitJsonObject = sitArray.getJSONObject(j);
							code = sitJsonObject.getInt("code");
							if (code == 2) {
								str_key = sitJsonObject.getString("key");
								ptz = sitJsonObject.getInt("ptz");
								if (sitJsonObject.has("alias")) {
									alias = sitJsonObject.getString("alias");
								}
								if (TextUtils.isEmpty(alias)) {
									// For zones from 4 on, the fallback number and the data key
									// both come from the sit index j, not from the zone.
									alias = terminalModel.getName() + (j + 1);
								}
								sitModel = new SitModel();
								sitModel.setCode(code);
								sitModel.setAlias(alias);
								sitModel.setStr_key(str_key);
								sitModel.setPtz(ptz);
								sitModel.setSit(j);
								terminalModel.getData().put(j, sitModel);
							}
						}

					}
				}
				// The device's list is replaced with references to this activity's models, so
				// other screens reading it see the same objects.
				device.getListData().clear();
				device.getListData().addAll(listData);
				// The adapter refresh goes through the handler, which runs on the thread that
				// created it.
				freshHandler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
			} else if (msg.what == 1) {
				hideProgressDialog();
				terminalAdapter.notifyDataSetChanged();
			}
		}
	};

}
