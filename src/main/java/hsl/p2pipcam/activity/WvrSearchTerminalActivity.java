/*
 * Lets the user pick items that a WVR device reports and send them back to it, in one of two modes
 * set by the "type" extra. With type 1 it queries cameras and lets up to four be checked, and
 * function() sends them as channel mounts. Otherwise it queries an alarm device list, and each
 * tapped entry opens a rename dialog that sends an alias and a slot. Replies reach callBackParams
 * and callBackSetResult through the DeviceManager listener; these fill listData or post messages
 * to handler, which does all list, toast and navigation work. Each query also schedules a
 * 10-second message 0, which ends the pull-to-refresh state even if no reply arrives.
 */
package hsl.p2pipcam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WvrSearchTerminalAdapter;
import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.bean.WvrSearchDeviceModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrSearchTerminalActivity extends BaseActivity implements
		WvrDeviceSettingListener, PullToRefreshListView.OnRefreshListener {

	private DeviceManager deviceManager;
	private Device device;
	private PullToRefreshListView listView;
	private WvrSearchTerminalAdapter searchTerminalAdapter;
	/**
	 * Rows shown by the adapter. Each query reply clears and refills it, and the checked flags on
	 * its models are the selection that function() reads.
	 */
	private List<WvrSearchDeviceModel> listData = new ArrayList<WvrSearchDeviceModel>();
	private LinearLayout toast_view;
	/**
	 * Mode from the intent: 1 selects camera mounting, 2 a controller slot whose alias is looked
	 * up through controlSit, and any other value the plain alarm device list. It is also passed to
	 * the adapter.
	 */
	private int type;
	private ProgressBar progressBar;
	private TextView toast_item;
	/**
	 * Key into the device's WVR zone map. The rename and alarm-list paths unbox the value stored
	 * under it, so it must be present there or a NullPointerException follows.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_search_terminal_screen);

		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setWvrDeviceSettingListener(this);
		// did picks the Device from the manager, and every later call assumes that Device is
		// non-null.
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);

		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		// controlSit is assigned here, before initView; its declaration further down only sets the
		// default 0.
		controlSit = getIntent().getIntExtra("sit", 0);
		initView();

		if (type == 1) {
			device.getWvrDeviceParam(8450);
			device.getWvrDeviceParam(8467);

		} else {// 设置设备别名/设备遥控码/遥控器别名/
			hideFunction();
			// 查询报警设备列表
			device.getWvrDeviceParam(8478);
		}
		// Timeout for the first query: after 10 s, message 0 ends the refresh state and shows
		// whatever listData holds, even an empty list.
		handler.sendEmptyMessageDelayed(0, 10 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaching the listener while paused means replies that arrive then are not handled by
		// this activity; onResume attaches it again.
		deviceManager.setWvrDeviceSettingListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		deviceManager.setWvrDeviceSettingListener(this);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.search_terminal_lable));
		setBackText(getResources().getString(R.string.back));

		listView = (PullToRefreshListView) findViewById(R.id.search_list_view);
		listView.setonRefreshListener(this);
		searchTerminalAdapter = new WvrSearchTerminalAdapter(this, listData,type);
		listView.setAdapter(searchTerminalAdapter);
		// The list stays hidden until handler's message 0 makes it visible.
		listView.setVisibility(View.GONE);
		toast_view = (LinearLayout) findViewById(R.id.toast_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		toast_item = (TextView) findViewById(R.id.toast_item);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WvrSearchDeviceModel searchDeviceModel = (WvrSearchDeviceModel) parent
						.getItemAtPosition(position);

				// In camera mode a tap toggles the check mark, with at most four checked at once;
				// other modes open the rename dialog instead.
				if (type == 1) {
					if (searchDeviceModel.isChecked()) {
						searchDeviceModel.setChecked(false);
					} else {
						// Counts the current checks before adding one. For example, with four
						// already checked, a fifth tap only shows the toast and nothing changes.
						int count = 0;
						for (WvrSearchDeviceModel model : listData) {
							if (model.isChecked()) {
								count += 1;
							}
						}
						if (count < 4) {
							searchDeviceModel.setChecked(true);
						} else {
							Toast.makeText(WvrSearchTerminalActivity.this,
									"已经选中4个设备", Toast.LENGTH_SHORT).show();
						}
					}
					// The redraw is needed because the model was changed in place while the list
					// itself is unchanged.
					searchTerminalAdapter.notifyDataSetChanged();
				} else {
					renameDialog(searchDeviceModel);
				}
			}

		});
	}

	/**
	 * Builds and shows the alias dialog for one alarm entry. OK sends command 8220 with the code
	 * value, alias, zone, slot and clear_flag 0, and the result comes back later through
	 * callBackSetResult.
	 */
	private void renameDialog(final WvrSearchDeviceModel model) {
		View mDeviceAlias_View = LayoutInflater.from(this).inflate(
				R.layout.rename_dialog, null);
		final EditText nameItem = (EditText) mDeviceAlias_View
				.findViewById(R.id.rename_et);
		Button okButton = (Button) mDeviceAlias_View.findViewById(R.id.ok_btn);
		Button cancelButton = (Button) mDeviceAlias_View
				.findViewById(R.id.cancel_btn);

		String controlerName = null;
		// For type 2 the text is prefilled from the SitModel at slot controlSit / 4 of the zone's
		// terminal, or from the entry's own alias when that slot is empty. For example, controlSit
		// 9 reads slot 2.
		if (type == 2) {
			int zone = device.getWvrZoneMap().get(name);
			// getListData() is indexed one past the zone number, so zone 0 reads element 1.
			TerminalModel terminalModel = device.getListData().get(zone + 1);
			int sit = controlSit / 4;
			SitModel sitModel = terminalModel.getData().get(sit);

			if (sitModel != null) {
				controlerName = sitModel.getAlias();
			} else {
				controlerName = model.getAlias();
			}
		} else {
			controlerName = model.getAlias();
		}

		nameItem.setText(controlerName);

		final Dialog dialog = new Dialog(this, R.style.dialog_sty);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(mDeviceAlias_View, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String modifyname = nameItem.getText().toString();
				// Empty text leaves the dialog open and sends nothing.
				if (TextUtils.isEmpty(modifyname))
					return;
				dialog.dismiss();

				// The type 2 payload sends controlSit itself as sit, while the slot it looks up is
				// controlSit / 4.
				if (type == 2) {
					int zone = device.getWvrZoneMap().get(name);
					TerminalModel terminalModel = device.getListData().get(
							zone + 1);
					int sit = controlSit / 4;
					SitModel sitModel = terminalModel.getData().get(sit);

					if (sitModel != null) {
						modifyname = sitModel.getAlias();
					}

					showProgressDialog(getStringText(R.string.wvr_set_channel_lable));
					JSONObject object = new JSONObject();
					try {
						object.put("CodeValue", model.getKeyValue());
						object.put("alias", modifyname);
						object.put("zone", zone);
						object.put("sit", controlSit);
						object.put("clear_flag", 0);
						device.setWvrDeviceParam(8220,
								object.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					int zone = device.getWvrZoneMap().get(name);
					TerminalModel terminalModel = device.getListData().get(
							zone + 1);
					SitModel sitModel1 = terminalModel.getData().get(0);
					SitModel sitModel2 = terminalModel.getData().get(1);
					SitModel sitModel3 = terminalModel.getData().get(2);
					SitModel sitModel4 = terminalModel.getData().get(3);

					// Picks the first free slot among four: 0 when slot 0 is empty, otherwise the
					// first empty slot from 1 to 3. For example, slots 0 and 1 taken gives 2, and
					// all four taken leaves 0.
					int sit = 0;
					if (sitModel1 != null) {
						if (sitModel2 == null) {
							sit = 1;
						} else if (sitModel3 == null) {
							sit = 2;
						} else if (sitModel4 == null) {
							sit = 3;
						}
					}

					// The progress dialog stays up until handler receives message 2.
					showProgressDialog(getStringText(R.string.wvr_set_channel_lable));
					JSONObject object = new JSONObject();
					try {
						object.put("CodeValue", model.getKeyValue());
						object.put("alias", modifyname);
						object.put("zone", zone);
						object.put("sit", sit);
						object.put("clear_flag", 0);
						device.setWvrDeviceParam(8220,
								object.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Created with the looper of the thread that constructs the activity, so the list and view
	 * updates that the callbacks post run on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 0 comes from a query reply or from its 10-second timeout. Either way the
			// refresh spinner is closed and the list shown, with a toast when nothing was found.
			if (msg.what == 0) {
				WvrSearchTerminalActivity.this.listView.onRefreshComplete();
				if (listData.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					toast_view.setVisibility(View.GONE);
					searchTerminalAdapter.notifyDataSetChanged();
				} else {
					listView.setVisibility(View.VISIBLE);
					toast_view.setVisibility(View.GONE);
					showToast(getString(R.string.search_none_lable));
				}
			} else if (msg.what == 2) {
				// Message 2 carries the set result in arg1. 0 reports failure and keeps the
				// screen, 1 navigates and finishes, and any other value only dismisses the
				// progress dialog.
				hideProgressDialog();
				if (msg.arg1 == 0) {
					showToast(getResources().getString(
							R.string.alias_setting_failes));
				} else if (msg.arg1 == 1) {
					// After mounting, every old MountDevice is destroyed and the map cleared
					// before 8450 is queried again, so stale mounts do not carry over into the
					// refreshed camera list.
					if (type == 1) {
						// 刷新之前，删除所有在线状态的camera
						Map<Integer, MountDevice> wvrMountDeviceMap = device
								.getWvrMountDeviceMap();
						for (Map.Entry<Integer, MountDevice> entry : wvrMountDeviceMap
								.entrySet()) {
							MountDevice wvrMountdevice_in = entry.getValue();
							wvrMountdevice_in.destoryWvrMountDevice();
						}
						device.getWvrMountDeviceMap().clear();
						// 发送再次查询摄像头数据
						device.getWvrDeviceParam(8450);

						Intent intent = new Intent(
								WvrSearchTerminalActivity.this,
								WvrDeviceTerminalActivity.class);
						intent.putExtra("did", device.getDeviceModel()
								.getDevID());
						// CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target
						// activity and removes the activities above it, instead of stacking a new
						// one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else if (type == 2) {
						// 跳转到对应的设备
						int zone = controlSit / 4;
						// The index extra is controlSit / 4, the same slot number the rename
						// dialog uses.
						Intent intent1 = new Intent(
								WvrSearchTerminalActivity.this,
								WvrControlerSetActivity.class);
						intent1.putExtra("did", device.getDeviceModel()
								.getDevID());
						intent1.putExtra("name", name);
						intent1.putExtra("tag", 2);
						intent1.putExtra("index", zone);
						intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);

					} else {

						Intent intent = new Intent(
								WvrSearchTerminalActivity.this,
								WvrDeviceTerminalActivity.class);
						intent.putExtra("did", device.getDeviceModel()
								.getDevID());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					showToast(getResources().getString(
							R.string.alias_setting_success));
					finish();
				}
			}
		};
	};

	/**
	 * Called for the header function button. Only camera mode with a non-empty list does anything:
	 * it builds a channel-to-camera map and sends it as command 8202.
	 */
	@Override
	protected void function() {
		if (listData.size() == 0) {
			return;
		}
		// 将勾选的设备发送给wvr 当wvr加载设备成功后，重新查询wvr摄像头设备 开始转圈
		if (type == 1) {
			Map<Integer, WvrSearchDeviceModel> checkedMap = new HashMap<Integer, WvrSearchDeviceModel>();
			List<WvrSearchDeviceModel> checkedNullList = new ArrayList<WvrSearchDeviceModel>();
			JSONObject params = new JSONObject();
			JSONArray array = new JSONArray();
			for (WvrSearchDeviceModel model : listData) {
				if (model.isChecked()) {

					// A checked camera whose MAC matches an existing mount keeps that mount's
					// channel.
					Map<Integer, MountDevice> wvrMountDeviceMap = device
							.getWvrMountDeviceMap();
					boolean isMounted = false;
					for (Map.Entry<Integer, MountDevice> entry : wvrMountDeviceMap
							.entrySet()) {
						MountDevice wvrMountdevice_in = entry.getValue();
						if (wvrMountdevice_in.getMac().equals(model.getMac())) {
							isMounted = true;
							int channel = wvrMountdevice_in.getChannel();
							checkedMap.put(channel, model);
							break;
						}
					}
					if (!isMounted) {
						checkedNullList.add(model);
					}
				}
			}
			// Checked cameras without a mount take the lowest free channel from 0 to 3, in list
			// order. For example, with channel 2 already taken, two new cameras get 0 and 1; when
			// all four are taken, a camera is left out.
			if (checkedNullList.size() > 0) {
				for (WvrSearchDeviceModel model1 : checkedNullList) {
					WvrSearchDeviceModel cameraModel1 = checkedMap.get(0);
					WvrSearchDeviceModel cameraModel2 = checkedMap.get(1);
					WvrSearchDeviceModel cameraModel3 = checkedMap.get(2);
					WvrSearchDeviceModel cameraModel4 = checkedMap.get(3);
					if (cameraModel1 == null) {
						checkedMap.put(0, model1);
					} else if (cameraModel2 == null) {
						checkedMap.put(1, model1);
					} else if (cameraModel3 == null) {
						checkedMap.put(2, model1);
					} else if (cameraModel4 == null) {
						checkedMap.put(3, model1);
					}
				}
			}

			// Each map entry becomes one camera object. The key is the channel, so a channel holds
			// at most one camera.
			for (Map.Entry<Integer, WvrSearchDeviceModel> entry : checkedMap
					.entrySet()) {
				WvrSearchDeviceModel model = entry.getValue();
				int owvrChannel = entry.getKey();
				try {
					JSONObject cameraObj = new JSONObject();
					cameraObj.put("alias", model.getAlias());
					cameraObj.put("host", model.getIpaddr());
					cameraObj.put("MacAddr", model.getMac());
					cameraObj.put("port", model.getPort());
					cameraObj.put("channel", owvrChannel);
					cameraObj.put("username", model.getUsername());
					cameraObj.put("password", model.getPassword());
					array.put(cameraObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// When no camera was checked, nothing is sent and no progress dialog is shown.
			if (array.length() > 0) {
				showProgressDialog(getStringText(R.string.wvr_set_channel_lable));
				try {
					params.put("mount_camras", array);
					device.setWvrDeviceParam(
							8202,
							params.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onListViewTouch() {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	/**
	 * Slot value from the "sit" extra; divided by 4, it indexes a terminal's SitModel list.
	 */
	private int controlSit = 0;

	@Override
	public void callBackParams(int userId, String param, int cmd) {
		// Replies for other devices that share the manager are ignored.
		if (userId == device.getUserid()) {
			// The 8467 reply holds a "Cameras" array. Each entry becomes a model, prechecked when
			// its MAC matches a current mount, so the screen opens with the mounted cameras
			// selected.
			if (cmd == 8467) {
				// 发送消息处理UI
				try {
					JSONObject jsonObject1 = new JSONObject(param);
					JSONArray cameraArray = jsonObject1.getJSONArray("Cameras");
					// Clearing first makes each reply replace the list. A JSONException part way
					// through keeps the rows parsed so far and skips message 0, which leaves a
					// pending timeout to show them.
					listData.clear();
					for (int i = 0; i < cameraArray.length(); i++) {
						JSONObject cameraObj = cameraArray.getJSONObject(i);
						WvrSearchDeviceModel model = new WvrSearchDeviceModel();
						model.setAlias(cameraObj.getString("alias"));
						model.setDeviceid(cameraObj.getString("deviceid"));
						model.setDhcp_enable(cameraObj.getInt("dhcp_enable"));
						model.setIpaddr(cameraObj.getString("ipaddr"));
						model.setMac(cameraObj.getString("mac"));
						model.setPassword(cameraObj.getString("password"));
						model.setPort(cameraObj.getInt("port"));
						model.setStreamid(cameraObj.getInt("streamid"));
						model.setUsername(cameraObj.getString("username"));
						Map<Integer, MountDevice> wvrMountDeviceMap = device
								.getWvrMountDeviceMap();
						for (Map.Entry<Integer, MountDevice> entry : wvrMountDeviceMap
								.entrySet()) {
							MountDevice wvrMountdevice_in = entry.getValue();
							if (model.getMac()
									.equals(wvrMountdevice_in.getMac())) {
								model.setChecked(true);
								break;
							}
						}
						listData.add(model);
					}
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (cmd == 8478) {
				// The 8478 reply holds "alarm_device_list". Each entry keeps its KeyValue, which
				// the rename dialog later sends as CodeValue.
				listData.clear();
				try {
					JSONObject obj = new JSONObject(param);
					JSONArray array = obj.getJSONArray("alarm_device_list");
					// 控制器名称
					String controlName = name;
					// For type 2, a stored slot alias replaces name as the base label.
					if (type == 2) {
						int zone = device.getWvrZoneMap().get(name);
						TerminalModel terminalModel = device.getListData().get(
								zone + 1);
						int sit = controlSit / 4;
						SitModel sitModel = terminalModel.getData().get(sit);
						if (sitModel != null) {
							controlName = sitModel.getAlias();
						}
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						int codValue = object.getInt("KeyValue");
						WvrSearchDeviceModel model = new WvrSearchDeviceModel();
						// Labels number the entries from 1; for example, name "Remote" gives
						// "Remote1" and "Remote2". Only a type 2 stored alias that differs from
						// name is used unnumbered for every entry.
						if (type == 2) {
							if (controlName.equals(name)) {
								model.setAlias(controlName + (i + 1));
							} else {
								model.setAlias(controlName);
							}
						} else {
							model.setAlias(controlName + (i + 1));
						}
						model.setKeyValue(codValue);
						listData.add(model);
					}
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Forwards a set-command result as message 2, with the result in arg1 and arg2, so that
	 * handler does the UI work.
	 */
	@Override
	public void callBackSetResult(int userId, int result) {
		if (userId == device.getUserid()) {
			// 刷新操作
			android.os.Message message = handler.obtainMessage(2, result, result);
			handler.sendMessage(message);
		}
	}

	/**
	 * Pull-to-refresh repeats the same queries as onCreate and schedules another 10-second
	 * timeout.
	 */
	@Override
	public void onRefresh() {
		if (type == 1) {
			// 向wvr发送搜寻摄像头请求
			device.getWvrDeviceParam(8450);
			device.getWvrDeviceParam(8467);
		} else {
			// 查询报警设备列表
			device.getWvrDeviceParam(8478);
		}
		handler.sendEmptyMessageDelayed(0, 10 * 1000);
	}
}
