/*
 * Binds a list of Device objects to the rows of an Android list, showing each device's type icon,
 * connection status, preview image, warnings and type-specific controls. getView reuses rows
 * through DeviceHolder and attaches fresh click listeners that capture that row's Device. Those
 * listeners open activities with the device ID as the "did" extra, show dialogs, or change the
 * Device and call notifyDataSetChanged so the rows redraw. A status of 100 is treated as online,
 * and most actions only proceed then. Some actions also require the device's username to equal
 * getSystemUser(). Arming toggles queue the Device on sendHandler, which re-reads its state three
 * seconds later.
 */
package hsl.p2pipcam.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.DeviceSettingActivity;
import hsl.p2pipcam.activity.MessageListActivity;
import hsl.p2pipcam.activity.SettingSdcardActivity;
import hsl.p2pipcam.activity.SettingSmartAlarmActivity;
import hsl.p2pipcam.activity.SettingUserActivity;
import hsl.p2pipcam.activity.SmartDeviceTerminalActivity;
import hsl.p2pipcam.activity.SwitchWifiActivity;
import hsl.p2pipcam.activity.WvrDeviceSettingActivity;
import hsl.p2pipcam.activity.WvrDeviceTerminalActivity;
import hsl.p2pipcam.activity.WvrMessageActivity;
import hsl.p2pipcam.manager.Device;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes made to this list by the owner appear once
	 * notifyDataSetChanged is called.
	 */
	private List<Device> list;

	public DeviceAdapter(Context context, List<Device> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * 布防/撤防后延时重新读取设备状态
	 */
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.obj is always the Device passed to obtainMessage(0, model) in
			// SmartControlListener.
			Device model = (Device) msg.obj;
			if (model.getDeviceModel().getDeviceType() == 3) {// 红外
				model.getSmartAlarmCamList();
			} else if (model.getDeviceModel().getDeviceType() == 1) {// 云中心
				model.getWvrDeviceParam(8474);
			}
		}
	};

	public Device getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position itself serves as the ID, so IDs are not stable when the list is reordered.
		return position;
	}

	/**
	 * Rows are recycled, so each visible setting is written on every call: visibility, icons and
	 * click listeners. Any branch that skipped a write would show the previous device's state.
	 */
	public View getView(int position, View view, ViewGroup viewGroup) {

		DeviceHolder holder;
		if (view == null) {
			// Inflated with a null parent, so the layout's root layout_* attributes are not
			// applied by the parent.
			view = inflater.inflate(R.layout.device_list_item, null);
			holder = new DeviceHolder(view);
			view.setTag(holder);
		} else {
			holder = (DeviceHolder) view.getTag();
		}

		final Device model = getItem(position);

		// >>>>>>>>>>>image<<<<<<<<<
		showDevType(holder.deviceTypeItem, model);

		// 消息提醒
		if (model.getStatus() == 100) {
			holder.message_itme.setImageResource(R.drawable.device_message_on);
		} else {
			holder.message_itme
					.setImageResource(R.drawable.device_message_off);
		}

		// >>>>>>>>>>消息提醒<<<<<<<<<
		holder.message_itme.setOnClickListener(new MessageListener(model));

		// >>>>>>>>>>推送开关<<<<<<<<<
		if (model.getAlarmJson() != null) {
			JSONObject alarmJson = model.getAlarmJson();
			try {
				if (alarmJson.has("alarmswitch")) {
					// alarmswitch 1 shows the "off" drawable and any other value shows the "on"
					// drawable. AlarmItmeListener flips between these values.
					if (alarmJson.getInt("alarmswitch") == 1) {
						holder.alarm_itme
								.setImageResource(R.drawable.device_alarm_off);
					} else {
						holder.alarm_itme
								.setImageResource(R.drawable.device_alarm_on);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		holder.alarm_itme.setOnClickListener(new AlarmItmeListener(model));

		// >>>>>>>>>>设备状态<<<<<<<<<
		if (model.getDeviceModel().getDeviceType() == 9
				|| model.getDeviceModel().getDeviceType() == 8) {
			showDoorBellStatus(holder.deviceStatusItem, model.getStatus());
		} else {
			showStatus(holder.deviceStatusItem, model.getStatus());
			showStatusImg(holder.deviceTypeItem, model.getStatus());
		}

		// 显示SD卡异常及弱密码的提示信息
		showErrToastView(holder, model);

		// >>>>>>>>>>设备名<<<<<<<<<
		holder.deviceNameItem.setText(model.getDeviceModel().getDevName());

		// >>>>>>>>>>设置按钮<<<<<<<<<
		holder.deviceSettingItem.setOnClickListener(new SettingListener(model));

		showImage(holder.deviceImgItem, model);

		// Hidden first and re-shown only for types 3 and 1, so a recycled row never keeps this
		// button by mistake.
		holder.wvr_item.setVisibility(View.GONE);

		// 显示布防与撤防按钮
		if (model.getDeviceModel().getDeviceType() == 3) {

			// zoneArming 0 means disarmed, shown as unlocked. Any other value shows locked.
			if (model.getZoneArming() == 0) {
				holder.smartControlItem
						.setImageResource(R.drawable.wvr_unlock_icon);
			} else {
				holder.smartControlItem
						.setImageResource(R.drawable.wvr_lock_icon);
			}

			holder.smartControlItem.setVisibility(View.VISIBLE);
			holder.smartControlItem.setOnClickListener(new SmartControlListener(
					model));

			holder.wvr_item.setVisibility(View.VISIBLE);
			// Type 3 opens the smart alarm settings, while type 1 below opens the terminal list.
			holder.wvr_item.setOnClickListener(new SmartListener(model));

		} else if (model.getDeviceModel().getDeviceType() == 1) {

			if (model.getZoneArming() == 0) {
				holder.smartControlItem
						.setImageResource(R.drawable.wvr_unlock_icon);
			} else {
				holder.smartControlItem
						.setImageResource(R.drawable.wvr_lock_icon);
			}

			holder.smartControlItem.setVisibility(View.VISIBLE);
			holder.smartControlItem.setOnClickListener(new SmartControlListener(
					model));
			holder.wvr_item.setVisibility(View.VISIBLE);
			holder.wvr_item.setOnClickListener(new WvrTerminalListener(model));
		} else if (model.getDeviceModel().getDeviceType() == 9
				|| model.getDeviceModel().getDeviceType() == 8) {
			// 电池状态与电量图标
			holder.smartControlItem.setVisibility(View.VISIBLE);
			// Battery rows only display state, so a listener left over from a recycled arming row
			// is cleared.
			holder.smartControlItem.setOnClickListener(null);

			// batstatus 0 shows cd, and 2 shows the full icon. Otherwise capacity picks a band:
			// >80 dl5, 61–80 dl4, 41–60 dl3, 21–40 dl2, 6–20 dl1, <6 ddl. For example, capacity 45
			// fails >80 and the 61–80 band, then matches 41–60, so dl3 is shown.
			if (model.getBatstatus() == 0) {
					holder.smartControlItem.setImageResource(R.drawable.cd);
			} else if (model.getBatstatus() == 2) {
					holder.smartControlItem.setImageResource(R.drawable.dl5);
			} else if(model.getBatcapacity() > 80) {
					holder.smartControlItem.setImageResource(R.drawable.dl5);
			} else if (model.getBatcapacity() <= 80 && model.getBatcapacity() > 60) {
					holder.smartControlItem.setImageResource(R.drawable.dl4);
			} else if (model.getBatcapacity() <= 60 && model.getBatcapacity() > 40) {
					holder.smartControlItem.setImageResource(R.drawable.dl3);
			} else if (model.getBatcapacity() <= 40 && model.getBatcapacity() > 20) {
					holder.smartControlItem.setImageResource(R.drawable.dl2);
			} else if(model.getBatcapacity() <= 20 && model.getBatcapacity() > 5){
					holder.smartControlItem.setImageResource(R.drawable.dl1);
			} else if(model.getBatcapacity() < 6) {
					holder.smartControlItem.setImageResource(R.drawable.ddl);
			}

		} else {
			holder.smartControlItem.setVisibility(View.GONE);
		}


		return view;
	}

	/**
	 * Chooses at most one warning, in this priority order: SD card unusable (type 3), SD card low
	 * on space (type 2), empty password (type 1), numeric-only password (type 4), username "admin"
	 * (type 5). If none applies, or the device is offline, both warning views are hidden and the
	 * listener is cleared.
	 */
	private void showErrToastView(DeviceHolder holder, Device model) {
		if (model.getStatus() == 100) {
			int sdcard_status = 0;
			int record_cover = 0; //（0:表示容量不足则停止录像，1表示容量不足则覆盖录像）
			int sdcard_remainsize = 0; // 剩余容量

			// All three values default to 0. If one key is missing, getInt throws and the values
			// read before it are kept, while the rest stay 0.
			if (!TextUtils.isEmpty(model.getSdcardJson())) {
				// 判断SDCARD 是否可用
				JSONObject obj;
				try {
					obj = new JSONObject(model.getSdcardJson());
					System.out.println("model.getSdcardJson()===="
							+ model.getSdcardJson());
					sdcard_status = obj.getInt("sdcard_status");
					record_cover = obj.getInt("record_cover");
					sdcard_remainsize = obj.getInt("sdcard_remainsize");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Status 3 takes precedence over every other check. weak_pwd_item is hidden and only
			// the icon is shown.
			if (sdcard_status == 3) { // SDCARD不可用
				holder.weak_pwd_item.setVisibility(View.GONE);
				holder.warn_item.setVisibility(View.VISIBLE);
				holder.warn_item.setOnClickListener(new WarnListener(model, 3));
			} else if (record_cover == 0 && sdcard_remainsize < 130
					&& sdcard_status == 1) { // SDCARD空间不足
				holder.weak_pwd_item.setVisibility(View.GONE);
				holder.warn_item.setVisibility(View.VISIBLE);
				holder.warn_item.setOnClickListener(new WarnListener(model,
						2));
			} else {
				// An empty or null password shows both the icon and the empty-password label.
				if (TextUtils.isEmpty(model.getDeviceModel().getPassword())) { // 密码为空
					holder.warn_item.setVisibility(View.VISIBLE);
					holder.weak_pwd_item.setVisibility(View.VISIBLE);
					holder.weak_pwd_item
							.setText(R.string.user_empty_pwd1_lable);

					holder.warn_item.setOnClickListener(new WarnListener(model,
							1));
				} else { // 密码不为空，判断密码强度
					if (model.getDeviceModel().isNum()) { // 弱密码
						holder.warn_item.setVisibility(View.VISIBLE);
						holder.weak_pwd_item.setVisibility(View.VISIBLE);
						holder.weak_pwd_item
								.setText(R.string.user_weak_pwd1_lable);
						holder.warn_item.setOnClickListener(new WarnListener(
								model, 4));
					} else {
						if (model.getDeviceModel().getUsername()
								.equals("admin")) { // 用户名admin
							holder.warn_item.setVisibility(View.VISIBLE);
							holder.weak_pwd_item.setVisibility(View.VISIBLE);
							holder.weak_pwd_item
									.setText(R.string.user_weak_name1_lable);
							holder.warn_item.setOnClickListener(new WarnListener(
									model, 5));
						} else {
							holder.weak_pwd_item.setVisibility(View.GONE);
							holder.weak_pwd_item.setText("");
							holder.warn_item.setVisibility(View.GONE);
							holder.warn_item.setOnClickListener(null);
						}
					}
				}
			}

		} else {
			holder.weak_pwd_item.setVisibility(View.GONE);
			holder.weak_pwd_item.setText("");
			holder.warn_item.setVisibility(View.GONE);
			holder.warn_item.setOnClickListener(null);
		}
	}

	/**
	 * Caches the row's child views after a single findViewById pass. It is stored with setTag, so
	 * recycled rows skip the lookups.
	 */
	private class DeviceHolder {
		public ImageView wvr_item;
		public ImageView deviceImgItem;
		public TextView deviceNameItem;
		public ImageView deviceTypeItem;
		public TextView deviceStatusItem;
		public ImageView deviceSettingItem;
		public ImageView smartControlItem;
		public TextView weak_pwd_item;
		public ImageView warn_item;
		public ImageView alarm_itme; // 推送
		public ImageView message_itme; // 消息

		public DeviceHolder(View v) {
			wvr_item = (ImageView) v.findViewById(R.id.wvr_item);
			deviceImgItem = (ImageView) v.findViewById(R.id.device_img_item);
			deviceNameItem = (TextView) v.findViewById(R.id.device_name_item);
			deviceTypeItem = (ImageView) v.findViewById(R.id.device_type_item);
			deviceStatusItem = (TextView) v
					.findViewById(R.id.device_status_item);
			deviceSettingItem = (ImageView) v
					.findViewById(R.id.device_setting_item);
			smartControlItem = (ImageView) v
					.findViewById(R.id.smart_control_item);
			warn_item = (ImageView) v.findViewById(R.id.warn_item);
			alarm_itme = (ImageView) v.findViewById(R.id.device_alarm_itme);
			message_itme = (ImageView) v.findViewById(R.id.device_message_itme);
			weak_pwd_item = (TextView) v.findViewById(R.id.weak_pwd_item);
		}
	}

	// >>>>>>>>>>>>>>>>>>>跳转设置界面<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private class SettingListener implements View.OnClickListener {
		private Device model;

		public SettingListener(Device model) {
			this.model = model;
		}

		/**
		 * Offline devices get a toast, and an empty password first prompts for new credentials.
		 * Types 1 and 2 open their own screens without the username check. Every other type needs
		 * getSystemUser() to equal the device username before DeviceSetting opens.
		 */
		public void onClick(View v) {
			if (model.getStatus() == 100) {
				if (TextUtils.isEmpty(model.getDeviceModel().getPassword())) {
					showUserDialog(model, R.string.user_empty_pwd_lable);
				} else {
					if (model.getDeviceModel().getDeviceType() == 1) {
						Intent intent = new Intent(context,
								WvrDeviceSettingActivity.class);
						intent.putExtra("did", model.getDeviceModel().getDevID());
						context.startActivity(intent);
					} else if (model.getDeviceModel().getDeviceType() == 2) {
						Intent intent = new Intent(context,
								SwitchWifiActivity.class);
						intent.putExtra("did", model.getDeviceModel()
								.getDevID());
						context.startActivity(intent);
					} else if (model.getSystemUser().equals(model
							.getDeviceModel().getUsername())) {
						Intent intent = new Intent(context,
								DeviceSettingActivity.class);
						intent.putExtra("did", model.getDeviceModel()
								.getDevID());
						context.startActivity(intent);
					} else {
						Toast.makeText(context, R.string.set_right,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(context, R.string.main_setting_prompt,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// >>>>>>>>>>>>>>> 跳转到消息界面，WVR设备与其他设备分开 <<<<<<<<<<<<<<<<<<<<<
	private class MessageListener implements View.OnClickListener {

		private Device model;

		public MessageListener(Device model) {
			this.model = model;
		}

		/**
		 * Unlike the other listeners, this opens even when the device is offline. Type 1 uses its
		 * own message screen.
		 */
		public void onClick(View v) {
			Intent intent;
			if (model.getDeviceModel().getDeviceType() == 1) {
				intent = new Intent(context, WvrMessageActivity.class);
			} else {
				intent = new Intent(context, MessageListActivity.class);
			}
			intent.putExtra("did", model.getDeviceModel().getDevID());
			context.startActivity(intent);

		}

	}

	// >>>>>>>>>>>>>>>> 推送设置 <<<<<<<<<<<<<<<<<<<<<
	private class AlarmItmeListener implements View.OnClickListener {

		private Device model;

		public AlarmItmeListener(Device model) {
			this.model = model;
		}

		public void onClick(View v) {

			System.out.println("model.getStatus()============="
					+ model.getStatus());
			// A null alarmJson returns silently before the status check, so an offline device with
			// no alarm data gets no toast.
			if (model.getAlarmJson() == null) {
				return;
			}

			if (model.getStatus() == 100) {
				Log.i("deviceManger", model.getSystemUser());
				Log.i("deviceUser", model.getDeviceModel().getUsername());
				if (model.getSystemUser().equals(
						model.getDeviceModel().getUsername())) {
					JSONObject alarmJson = model.getAlarmJson();
					try {
						// Flips 1 to 0 and any other value to 1. If the key is missing, the
						// exception is printed and the unchanged JSON is still passed to
						// setDeviceAlarmSwitch.
						int alarmswitch = alarmJson.getInt("alarmswitch");
						System.out.println("alarmswitch=========="
								+ alarmJson.toString());
						if (alarmswitch == 1) {
							alarmJson.put("alarmswitch", 0);
						} else {
							alarmJson.put("alarmswitch", 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					model.setDeviceAlarmSwitch(alarmJson.toString());
					// Redraws the rows so getView re-reads alarmswitch and updates the icon.
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, R.string.set_right,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, R.string.main_setting_prompt,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// >>>>>>>>>>>>>>>>> 布防与撤防 <<<<<<<<<<<<<<<<<<<<<<<<<
	private class SmartControlListener implements View.OnClickListener {
		private Device model;

		public SmartControlListener(Device model) {
			this.model = model;
		}

		/**
		 * Updates zoneArming locally before the device state is re-read, so the lock icon changes
		 * at once. sendHandler then queries the device 3 seconds later.
		 */
		public void onClick(View v) {
			try {
				if (model.getStatus() == 100) {
					if (model.getDeviceModel().getDeviceType() == 3) {
						JSONObject obj = new JSONObject();
						// If zoneArming is neither 0 nor 1, no command key is added and the arming
						// state is left unchanged.
						if (model.getZoneArming() == 0) {
							// The command value sent to the device: 10 for arm, 11 for disarm, as
							// the trailing comments mark.
							obj.put("command", 10);// 布防
							model.setZoneArming(1);
						} else if (model.getZoneArming() == 1) {
							obj.put("command", 11);// 撤防
							model.setZoneArming(0);
						}
						obj.put("audio_enable", 0);
						model.setProtection(obj.toString());
						notifyDataSetChanged();
						Message msg = sendHandler.obtainMessage(0, model);
						sendHandler.sendMessageDelayed(msg, 3000);
					} else if (model.getDeviceModel().getDeviceType() == 1) {
						JSONObject obj = new JSONObject();
						if (model.getZoneArming() == 0) {
							obj.put("command", 10);// 布防
							obj.put("value", 0);
							model.setZoneArming(1);
						} else if (model.getZoneArming() == 1) {
							obj.put("command", 11);// 撤防
							obj.put("value", 0);
							model.setZoneArming(0);
						}
						// Type 1 devices take the command through setWvrDeviceParam with parameter
						// 8217, and carry an extra "value" of 0 that type 3 does not send.
						model.setWvrDeviceParam(8217, obj.toString());
						Message msg = sendHandler.obtainMessage(0, model);
						notifyDataSetChanged();
						sendHandler.sendMessageDelayed(msg, 3000);
					}
				} else {
					Toast.makeText(context, R.string.main_setting_prompt,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// >>>>>>>>>>>>>>>>>>> 跳转到云中心一体机列表 <<<<<<<<<<<<<<<<<<<<<<<<
	private class WvrTerminalListener implements View.OnClickListener {
		private Device model;

		public WvrTerminalListener(Device model) {
			this.model = model;
		}

		public void onClick(View v) {

			if (model.getStatus() == 100) {
				Intent intent = new Intent(context,
						WvrDeviceTerminalActivity.class);
				intent.putExtra("did", model.getDeviceModel().getDevID());
				context.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.main_setting_prompt,
						Toast.LENGTH_LONG).show();
			}

		}
	}

	// >>>>>>>>>>>>>>>>> 跳转到红外列表 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private class SmartTerminalListener implements View.OnClickListener {
		private Device model;

		public SmartTerminalListener(Device model) {
			this.model = model;
		}

		public void onClick(View v) {
			if (model.getStatus() == 100) {
				Intent intent = new Intent(context,
						SmartDeviceTerminalActivity.class);
				intent.putExtra("did", model.getDeviceModel().getDevID());
				context.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.main_setting_prompt,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// >>>>>>>>>>>>>>>>> 警告图标点击处理 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	private class WarnListener implements View.OnClickListener {
		/**
		 * 1:密码为空 2:SDcard空间不足 3:SDcard不可用 4:弱密码 5:用户名为admin
		 */
		int type;
		private Device model;

		public WarnListener(Device model, int type) {
			this.model = model;
			this.type = type;
		}

		/**
		 * Non-owners get a toast whatever the warning type. Owners of offline devices get no
		 * response at all.
		 */
		public void onClick(View v) {

			if (model.getSystemUser().equals(
					model.getDeviceModel().getUsername())) {
				if (model.getStatus() == 100) {
					// type matches the codes set in showErrToastView. Types 1, 4 and 5 share one
					// dialog that leads to the user settings screen, differing only in its
					// message.
					if (type == 1) {
						showUserDialog(model, R.string.user_empty_pwd_lable);
					} else if (type == 2) {
						showSDspaceDialog(model);
					} else if (type == 3) {
						showErrDialog(model);
					} else if (type == 4) {
						showUserDialog(model, R.string.user_weak_pwd_lable);
					} else if (type == 5) {
						showUserDialog(model, R.string.user_weak_name_lable);
					}
				}
			} else {
				Toast.makeText(context, R.string.set_right, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// 显示SD卡出错的dialog
	public void showErrDialog(final Device model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.sdcard_err_title_lable));
		builder.setMessage(R.string.sdcard_err_toast_lable);
		builder.setPositiveButton(R.string.sdcard_format,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(
								context,
								context.getResources()
										.getString(R.string.set_sd_format_show1),
								Toast.LENGTH_LONG).show();
						model.formatSdcard();
					}
				});
		builder.show();
	}

	// 显示SD卡空间不足的dialog
	public void showSDspaceDialog(final Device model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.sdcard_err_title_lable));
		builder.setMessage(R.string.sdcard_err_space);
		builder.show();
	}

	private class SmartListener implements View.OnClickListener {
		private Device model;

		public SmartListener(Device model) {
			this.model = model;
		}

		/**
		 * When the device is offline, the click does nothing and gives no feedback.
		 */
		public void onClick(View v) {
			if (model.getStatus() == 100) {
				Intent intent = new Intent(context,
						SettingSmartAlarmActivity.class);
				intent.putExtra("did", model.getDeviceModel().getDevID());
				context.startActivity(intent);

			}

		}
	}

	/**
	 * Types 8 and 9 switch to a grey icon when the status is not 100. Types with no branch of
	 * their own, such as 4, 5 or 7, get the plain IPC icon.
	 */
	private void showDevType(ImageView imageView, Device model) {
		if (model.getDeviceModel().getDeviceType() == 0) { // ipc
			imageView.setImageResource(R.drawable.index_icon_ipc_on);
		} else if (model.getDeviceModel().getDeviceType() == 1) { // 多通道
			imageView.setImageResource(R.drawable.index_icon_wvr);
		} else if (model.getDeviceModel().getDeviceType() == 3) { // 智能类型IPC
			imageView.setImageResource(R.drawable.index_smart_icon_ipc);
		} else if (model.getDeviceModel().getDeviceType() == 9) {
			if (model.getStatus() == 100) {
				imageView.setImageResource(R.drawable.index_doorbell);
			} else {
				imageView.setImageResource(R.drawable.index_doorbell_grey);
			}

		} else if (model.getDeviceModel().getDeviceType() == 2) { // 插座
			imageView.setImageResource(R.drawable.index_icon_switch);
		} else if (model.getDeviceModel().getDeviceType() == 6) {
			imageView.setImageResource(R.drawable.qj);
		} else if (model.getDeviceModel().getDeviceType() == 8) {// 电池门铃
			if(model.getStatus() == 100){
				imageView.setImageResource(R.drawable.index_icon_bat);
			}else{
				imageView.setImageResource(R.drawable.index_icon_bat_gray);
			}
		} else {
			imageView.setImageResource(R.drawable.index_icon_ipc_on);
		}
	}

	// 显示设备预览图
	private void showImage(ImageView imageView, Device model) {
		// Sets the background, not the image source. Type 1 always uses a fixed drawable, and
		// other types use the device's last bitmap, falling back to a placeholder.
		if (model.getDeviceModel().getDeviceType() == 1) {// 多通道
			imageView.setBackgroundResource(R.drawable.index_wvr_icon);
		} else {
			if (model.getBitmap() != null) {
				imageView.setBackgroundDrawable(new BitmapDrawable(model
						.getBitmap()));
			} else {
				imageView.setBackgroundResource(R.drawable.vidicon);
			}
		}
	}

	/** 显示门铃状态 */
	private void showDoorBellStatus(TextView deviceStatusItem, int status) {
		// This initial value is shown only for statuses 10 and 101, whose cases break without
		// assigning. Any status with no case falls to default and shows "connecting".
		int resId = R.string.doorbell_status_connecting_fail;
		switch (status) {
		case 0:
			resId = R.string.doorbell_status_connecting;
			break;
		case 1:
			resId = R.string.pppp_status_connect_log_errer;
			break;
		case 5:
			resId = R.string.pppp_status_invalid_id;
			break;
		case 9:
			// Statuses 9, 11 and 201 all show the wake text for doorbells, while showStatus maps
			// them to three different texts.
			resId = R.string.doorbell_status_wake;
			break;
		case 10: // 没有门铃的休眠模式，所以主界面不作处理
			break;
		case 11:
			resId = R.string.doorbell_status_wake;
			break;
		case 101:
			break;
		case 201:
			resId = R.string.doorbell_status_wake;
			break;
		case 100:
			resId = R.string.pppp_status_online;
			break;
		default:
			resId = R.string.doorbell_status_connecting;
			break;
		}
		deviceStatusItem.setText(resId);
	}

	// 设备状态
	private void showStatus(TextView textView, int status) {
		// There is no default branch, so a status with no case, such as -1, keeps this
		// "connecting" text.
		int resId = R.string.pppp_status_connecting;

		switch (status) {
		case 0:
			resId = R.string.pppp_status_connecting;
			break;
		case 1:
			resId = R.string.pppp_status_connect_log_errer;
			break;
		case 5:
			resId = R.string.pppp_status_invalid_id;
			break;
		case 201:
			resId = R.string.pppp_status_wake;
			break;
		case 10:
			resId = R.string.pppp_status_connect_timeout;
			break;
		case 11:
			resId = R.string.pppp_status_disconnect;
			break;
		case 101:
			resId = R.string.pppp_status_connect_failed;
			break;
		case 100:
			resId = R.string.pppp_status_online;
			break;
		case 9:
			resId = R.string.device_not_on_line;
			break;
		}
		textView.setText(resId);
	}

	private void showStatusImg(ImageView imageView, int status) {
		// Statuses 9, 10 and 12 break without assigning and keep this "off" icon. Any status with
		// no case falls to default and gets the error icon.
		int resId = R.drawable.index_icon_ipc_off;
		switch (status) {
		case -1:
			resId = R.drawable.index_icon_ipc_off;
			break;
		case 0:
			resId = R.drawable.index_icon_ipc_off;
			break;
		case 1:
			resId = R.drawable.index_icon_ipc_err;
			break;
		case 5:
			resId = R.drawable.index_icon_ipc_err;
			break;
		case 201:
			resId = R.drawable.index_icon_ipc_err;
			break;
		case 9:
		case 10:
		case 12:
			break;
		case 101:
			resId = R.drawable.index_icon_ipc_err;
			break;
		case 100:
			resId = R.drawable.index_icon_ipc_on;
			break;
		default:
			resId = R.drawable.index_icon_ipc_err;
			break;
		}
		imageView.setImageResource(resId);
	}

	// 这个dialog是安全的提示，告诉用户密码为空的提示
	public void showUserDialog(final Device device) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.dev_user_passwd_toast);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intent = new Intent(context,
								SettingUserActivity.class);
						intent.putExtra("did", device.getDeviceModel()
								.getDevID());
						context.startActivity(intent);

					}
				});
		builder.setNegativeButton(R.string.str_cancel,
				null);

		builder.show();
	}

	// 需要格式化SD卡给用户提示的 dialog
	public void showSdDialog(final Device model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.sd_no_formatting);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context,
								SettingSdcardActivity.class);
						intent.putExtra("did", model.getDeviceModel().getDevID());
						context.startActivity(intent);

					}
				});
		builder.setNegativeButton(R.string.str_cancel,
				null);
		builder.show();
	}

	/**
	 * msg is a string resource ID. Callers pass the empty-password, weak-password or
	 * admin-username labels.
	 */
	public void showUserDialog(final Device device, int msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context,
								SettingUserActivity.class);
						intent.putExtra("did", device.getDeviceModel()
								.getDevID());
						context.startActivity(intent);

					}
				});
		builder.setNegativeButton(R.string.str_cancel,
				null);
		builder.show();
	}

}
