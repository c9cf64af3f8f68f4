/*
 * Keeps the app-wide list of cameras loaded from the device store, starts the native device and
 * WVR SDKs with this manager and its WvrDeviceManager as callback targets, and turns their
 * callbacks into Device state changes and listener calls. Parameter replies arrive in
 * CallBack_GetParam and CallBack_SetParam, where the numeric type code picks which registered
 * listener receives the JSON text or result code. Status events update the matching Device and,
 * for status 100, send follow-up parameter requests. Alarm callbacks pass through alarmMessage,
 * which stores a message row, builds localized text, arranges a snapshot whose file path is later
 * written back to that row, and raises a notification that may also open an alarm screen.
 * initialize must run before devices are usable, and destory empties the list again.
 */
package hsl.p2pipcam.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.AlarmNotifytionActivity;
import hsl.p2pipcam.activity.DoorbellNotifytionActivity1;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.listener.AlarmListener;
import hsl.p2pipcam.manager.listener.AlarmNotityListener;
import hsl.p2pipcam.manager.listener.AlarmSwitchListener;
import hsl.p2pipcam.manager.listener.AlarmTimeListener;
import hsl.p2pipcam.manager.listener.AliasListener;
import hsl.p2pipcam.manager.listener.ApListener;
import hsl.p2pipcam.manager.listener.DateListener;
import hsl.p2pipcam.manager.listener.DdnsListener;
import hsl.p2pipcam.manager.listener.DeviceMessageListener;
import hsl.p2pipcam.manager.listener.DeviceStatusListener;
import hsl.p2pipcam.manager.listener.DoorBellLanguageListener;
import hsl.p2pipcam.manager.listener.FtpListener;
import hsl.p2pipcam.manager.listener.GetRemoteDataListener;
import hsl.p2pipcam.manager.listener.MailListener;
import hsl.p2pipcam.manager.listener.MessageListListener;
import hsl.p2pipcam.manager.listener.MessageListener;
import hsl.p2pipcam.manager.listener.OnvifListener;
import hsl.p2pipcam.manager.listener.PlayListener;
import hsl.p2pipcam.manager.listener.RecorderListener;
import hsl.p2pipcam.manager.listener.SdCardListener;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;
import hsl.p2pipcam.manager.listener.SwitchListener;
import hsl.p2pipcam.manager.listener.SystemFirmwareListener;
import hsl.p2pipcam.manager.listener.UserListener;
import hsl.p2pipcam.manager.listener.WWWListener;
import hsl.p2pipcam.manager.listener.WifiListener;
import hsl.p2pipcam.manager.listener.WvrDevicePlayListener;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;
import hsl.p2pipcam.manager.listener.WvrMessageListener;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.store.MessageDao;
import hsl.p2pipcam.util.DBLog;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks identify a device only by the user id they carry, which every lookup below compares
 * with Device.getUserid(); the device id string is used for storage, PPCS subscriptions and
 * notification extras. Each listener kind is held in one field, so a new setter call replaces the
 * previous listener.
 */
public class DeviceManager {

	private static DeviceManager instance;

	private PPCSManager ppcsManager;
	/**
	 * Live Device objects in store order. getDeviceList returns this same list, so callers and
	 * listeners see later additions and removals made by saveDevice, deleteDevice and destory.
	 */
	private List<Device> deviceList = new ArrayList<Device>();
	private Context context;
	private DeviceStatusListener deviceStatusListener;
	private FtpListener ftpListener;
	private OnvifListener onvifListener;
	private SdCardListener sdCardListener;
	private DoorBellLanguageListener doorBellLanguageListener;
	private RecorderListener recorderListener;
	private DeviceDao deviceDao;
	private MessageDao messageDao;
	private MessageListener messageListener;
	private GetRemoteDataListener getRemoteDataListener;
	private DeviceMessageListener deviceMessageListener;
	/**
	 * Also used to create the alarm channel in the constructor and delete it in destory.
	 */
	private NotificationManager mCustomMgr;
	/**
	 * Id for the next alarm notification and the request code of its PendingIntent. It starts at
	 * 1514 and rises by one after each notify, while id 1514 itself is cancelled before every new
	 * notify and by pauseHandler.
	 */
	private int number = 1514;
	private SystemFirmwareListener systemFirmwareListener;
	private SmartAlarmSetListener smartAlarmSetListener;
	private PlayListener playListener;
	private MessageListListener messageListListener;
	private AlarmListener alarmListener;
	private AliasListener aliasListener;
	private AlarmTimeListener alarmTimeListener;
	private AlarmSwitchListener alarmSwitchListener;
	private AlarmNotityListener alarmNotityListener;
	private WvrDeviceManager wvrDeviceManager;
	private WifiListener wifiListener;
	private UserListener userListener;
	private DateListener dateListener;
	private MailListener mailListener;
	private WvrDevicePlayListener wvrDevicePlayListener;
	private ApListener apListener;
	private DdnsListener ddnsListener;
	private WWWListener wwwListener;
	/**
	 * Channel id created in the constructor on API 26 and later, set on every notification built
	 * in showNotification, and deleted in destory.
	 */
	private String channel_id = "smartcam_alarm";
	private String channel_name="Smartcam Alarm Notify";
	/**
	 * AlarmBellSet preferences; CallBack_AlarmMessage drops every alarm while their "exit" flag is
	 * true.
	 */
	private SharedPreferences share;
	/**
	 * Sent as the "tag" extra when a type-9 device reports nType 0x29; other type-9 alarms send 0
	 * to the same activity.
	 */
	public static final int DOORBELL_TAG = 1;

	/**
	 * Per device id flag that showNotification sets to true for type-9 devices; while it is true,
	 * alarmMessage drops further alarms from that device before any message row is saved. This
	 * class only ever stores true, and the map is public and static so other code can read or
	 * clear it.
	 */
	public static Map<String, Boolean> doorBellAlarmMap = new HashMap<String, Boolean>();

	/**
	 * Set to true by showNotification for the first type-9 notification; while it stays true,
	 * later type-9 notifications return before anything is posted. This class never sets it back
	 * to false.
	 */
	public static boolean isDoorBellCalling ;

	/**
	 * Time text shown in the notification view and sent as the "time" intent extra.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Timestamp prefix of saved snapshot file names.
	 */
	SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd_HHmmss");

	private long lastNofifyTime = 0;

	/**
	 * Set just before a snapshot is requested for an alarm; the next CallBack_SnapShot clears it
	 * and treats that picture as the alarm picture. One flag serves all devices, so a picture from
	 * any device consumes it.
	 */
	private boolean isSnapShot = false;

	/**
	 * Maps a user id to the id of the saved alarm message still waiting for its picture;
	 * saveSnapShot removes the entry once the path has been stored. A newer alarm from the same
	 * user id overwrites the waiting message id.
	 */
	private Map<Long, Integer> sanpMap = new HashMap<Long, Integer>();

	/**
	 * Lock that serializes alarmMessage calls.
	 */
	private Object object = new Object();

	/**
	 * Recomputed on each showNotification call as the inverse of isAppOnForeground.
	 */
	public static boolean isBackgroundRunning ;

	/**
	 * Fetches the shared PPCS manager and both DAOs, creates the WVR manager with this instance as
	 * its parent, and on API 26 and later registers the alarm channel with default importance,
	 * lights, vibration and private lockscreen visibility. Notifications built later name this
	 * channel.
	 */
	public DeviceManager(Context context) {
		this.context = context;
		ppcsManager = PPCSManager.getInstance(context);
		deviceDao = DeviceDao.getInstance(context);
		messageDao = MessageDao.getInstance(context);
		mCustomMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		wvrDeviceManager = new WvrDeviceManager(this,
				context);
		share = context.getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS);
		// NotificationChannel exists only from API 26; on older releases the sound and vibration
		// set on each notification in showNotification apply instead.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(true);

			mCustomMgr.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * Creates the single manager on the first call and keeps that call's context; later calls
	 * return the same instance whatever context they pass.
	 */
	public static DeviceManager getDeviceManager(Context context) {

		if (instance == null) {
			instance = new DeviceManager(context);
		}
		return instance;
	}

	/**
	 * Rebuilds deviceList from the store, starts both SDKs and registers their callbacks, then
	 * creates every device, so callbacks are already registered before any device is opened.
	 * Calling it again replaces the Device objects rather than appending duplicates, because the
	 * list is cleared first.
	 */
	public void initialize() {

		// 初始化通用设备
		System.out.println("----------初始化DeviceManager-------");
		List<DeviceModel> deviceModels = deviceDao.queryDevices();
		deviceList.clear();
		if (deviceModels.size() > 0) {
			for (DeviceModel deviceModel : deviceModels) {
				Device device = new Device();
				device.setDeviceModel(deviceModel);
				deviceList.add(device);
			}
		}
		DeviceSDK.initialize("");
		// Makes this manager the receiver of the SDK callbacks handled below (CallBack_Event,
		// CallBack_GetParam, CallBack_AlarmMessage and the rest).
		DeviceSDK.setCallback(this);
		DeviceSDK.networkDetect();
		// 初始化WVR设备
		WvrDeviceSDK.initializeWvr("");
		// WVR callbacks go to wvrDeviceManager rather than to this class.
		WvrDeviceSDK.setWvrCallback(wvrDeviceManager);
		WvrDeviceSDK.NetworkDetect();

		// For types 9 and 8 the wake broadcast goes out before createDevice and the PPCS
		// subscription query after it; every other type is only created.
		for (Device device : deviceList) {

			if (device.getDeviceModel().getDeviceType() == 9
					|| device.getDeviceModel().getDeviceType() == 8) {
				DeviceSDK.WakeBroadcast(device.getDeviceModel().getDevID());
			}
			device.createDevice();
			if (device.getDeviceModel().getDeviceType() == 9) {
				ppcsManager.querySub(device.getDeviceModel().getDevID());
			} else if (device.getDeviceModel().getDeviceType() == 8) {
				ppcsManager.querySub(device.getDeviceModel().getDevID());
			}
		}

	}

	void CallBack_RGB(long nUserID, byte[] rgb, int width, int height,
			int nIsFullData) {

	}

	/**
	 * Forwards the raw picture bytes to the remote-data listener unchanged; nothing is decoded or
	 * stored here.
	 */
	public void CallBack_TfPicture(long nUserID, byte[] remoteData, int nLen) {
		System.out.println("---CallBack_TfPicture len ==" + nLen);
		if (getRemoteDataListener != null) {
			getRemoteDataListener.getRemoteData(nUserID, remoteData, nLen);
		}
	}

	public void CallBack_RecordPicture(long nUserID, byte[] remoteData, int nLen) {

	}

	/**
	 * Search results are delivered to the given object, not to this manager. Call this before
	 * searchDevice and pair it with unInitSearchDevice.
	 */
	public void initSearchDevice(Object searchDevice) {
		DeviceSDK.initSearchDevice();
		DeviceSDK.setSearchCallback(searchDevice);
	}

	public void searchDevice() {
		DeviceSDK.searchDevice();
	}

	public void unInitSearchDevice() {
		DeviceSDK.unInitSearchDevice();
	}

	/**
	 * Only devices whose status is 100 are queried: each of them for its alarm switch, and type-3
	 * devices also for their smart alarm camera list.
	 */
	public void refreshSmartDeviceStatus() {
		for (Device device : deviceList) {
			if (device.getStatus() == 100) {
				device.getDeviceAlarmSwitch();
				if(device.getDeviceModel().getDeviceType() == 3){
					device.getSmartAlarmCamList();
				}
			}
		}
	}

	/**
	 * Reopens every device, wake-broadcasting types 9 and 8 first, with a 50 ms pause after each
	 * device on the calling thread; ten devices therefore block for about 0.5 s. An interrupt
	 * during the pause is printed and the loop moves on to the next device.
	 */
	public void refreshDeviceList() {
		for (Device device : deviceList) {
			if (device.getDeviceModel().getDeviceType() == 9
					|| device.getDeviceModel().getDeviceType() == 8) {
				DeviceSDK.WakeBroadcast(device.getDeviceModel().getDevID());
			}
				try {
					device.reOpenDevice();
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Reconnects every device except types 9 and 8, again pausing 50 ms after each on the calling
	 * thread.
	 */
	public void connectionDevice() {
		System.out.println("---------网络切换--------");
		for (Device device : deviceList) {
			if (device.getDeviceModel().getDeviceType() != 9
					&& device.getDeviceModel().getDeviceType() != 8) {
				try {
					device.connectionDevice();
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Teardown depends on type: type 0 destroys its native device, types 9 and 8 cancel their PPCS
	 * subscription, and other types are only dropped from the list. The stored device and all of
	 * its messages are then deleted, and both listeners receive the updated list or a change
	 * notice.
	 */
	public void deleteDevice(Device device) {
		if (device.getDeviceModel().getDeviceType() == 0) {
			device.destoryDevice();
		} else if (device.getDeviceModel().getDeviceType() == 9) {
			ppcsManager.unSub(device.getDeviceModel().getDevID());
		} else if (device.getDeviceModel().getDeviceType() == 8) {
			ppcsManager.unSub(device.getDeviceModel().getDevID());
		}
		deviceList.remove(device);
		deviceDao.deleteDevice(device.getDeviceModel().getDevID());
		messageDao.deleteDeviceMessage(device.getDeviceModel().getDevID());
		if (deviceStatusListener != null) {
			deviceStatusListener.loadListData(deviceList);
		}
		if (deviceMessageListener != null) {
			deviceMessageListener.notifyChangeData();
		}

	}

	/**
	 * Persists the edited model and recreates the native device, renewing the PPCS subscription
	 * for types 9 and 8. The device is expected to be in deviceList already; it is not added here
	 * and listeners are not told.
	 */
	public void updateDevice(Device device) {
		deviceDao.updateDevice(device.getDeviceModel());
		device.createDevice();
		if (device.getDeviceModel().getDeviceType() == 9) {
			ppcsManager.querySub(device.getDeviceModel().getDevID());
		} else if (device.getDeviceModel().getDeviceType() == 8) {
			ppcsManager.querySub(device.getDeviceModel().getDevID());
		}
	}

	/**
	 * Destroys every device, plus every mounted channel of type-1 devices, before both SDKs are
	 * uninitialized, then empties the list and, on API 26 and later, deletes the alarm channel.
	 * initialize must run again before any device can be used.
	 */
	public void destory() {
		for (Device device : deviceList) {
			device.destoryDevice();
			if (device.getDeviceModel().getDeviceType() == 1) {
				for (Map.Entry<Integer, MountDevice> entry : device
						.getWvrMountDeviceMap().entrySet()) {
					entry.getValue().destoryWvrMountDevice();
				}
			}
		}
		DeviceSDK.unInitialize();
		WvrDeviceSDK.unInitLibWvr();
		deviceList.clear();
		if (Build.VERSION.SDK_INT >= 26) {
			mCustomMgr.deleteNotificationChannel(channel_id);
		}
	}

	/**
	 * Stores the status on the first device with this user id. Only status 100 sends follow-up
	 * requests: a type-specific one (smart alarm list for type 3, WVR parameter 8474 for type 1,
	 * alias for types 9 and 8), then user, SD card and alarm-switch parameters for every type. Any
	 * other status is stored and nothing more happens.
	 */
	public void setDeviceStatus(long UserId, int status) {
		for (Device device : deviceList) {
			if (device.getUserid() == UserId) {
				device.setStatus(status);
				if (status == 100) {

					if (device.getDeviceModel().getDeviceType() == 3) {
						device.getSmartAlarmCamList();
					}else if (device.getDeviceModel().getDeviceType() == 1) {
						device.getWvrDeviceParam(8474);
					} else if (device.getDeviceModel().getDeviceType() == 9) {
						System.out.println("===获取状态-------");
						device.getAliasParam();
					} else if (device.getDeviceModel().getDeviceType() == 8) {
						System.out.println("===获取状态-------");
						device.getAliasParam();
					}
					System.out.println("===获取用户信息-------");
					device.getUserParam();
					device.getSDcardParam();
					System.out.println("我走了==========");
					device.getDeviceAlarmSwitch();
					break;
				}

				break;
			}
		}
	}

	/**
	 * Records the P2P mode reported by CallBack_P2PMode on the first device with this user id.
	 */
	private void setP2pMode(long UserId, int p2pMode) {

		for (Device device : deviceList) {
			if (device.getUserid() == UserId) {
				device.setP2pmode(p2pMode);
				break;
			}
		}
	}

	/**
	 * Keeps the latest decoded picture on the first device with this user id; no match leaves
	 * everything unchanged.
	 */
	public void setDeviceBitmap(long userId, Bitmap bitmap) {
		for (Device device : deviceList) {
			if (device.getUserid() == userId) {
				device.setBitmap(bitmap);
				break;
			}
		}
	}

	/**
	 * Compares with equals against each model's device id and returns the first match, or null
	 * when no device has that id.
	 */
	public Device getDevice(String devID) {

		for (Device device : deviceList) {
			if (device.getDeviceModel().getDevID().equals(devID)) {
				return device;

			}
		}
		return null;
	}

	/**
	 * Returns the first type-1 device with this user id, or null; alarmMessage uses it for WVR
	 * alarms.
	 */
	public Device getDevice(long userId, int channel) {
		for (Device device : deviceList) {
			if (device.getDeviceModel().getDeviceType() == 1
					&& device.getUserid() == userId) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Skips type-1 devices, so for them only the two-argument overload finds a match; snapshot
	 * saving relies on this overload.
	 */
	public Device getDevice(long userId) {
		for (Device device : deviceList) {
			if (device.getUserid() == userId
					&& device.getDeviceModel().getDeviceType() != 1) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Persists the model, creates the native device and appends it before telling listeners, so
	 * loadListData already receives the new device; types 9 and 8 are subscribed through PPCS
	 * afterwards.
	 */
	public void saveDevice(DeviceModel deviceModel) {
		deviceDao.saveDevice(deviceModel);
		Device device = new Device();
		device.setDeviceModel(deviceModel);
		device.createDevice();
		deviceList.add(device);
		if (deviceStatusListener != null) {
			deviceStatusListener.loadListData(deviceList);
		}
		if (deviceMessageListener != null) {
			deviceMessageListener.notifyChangeData();
		}

		if (device.getDeviceModel().getDeviceType() == 9) {
			ppcsManager.querySub(device.getDeviceModel().getDevID());
		} else if (device.getDeviceModel().getDeviceType() == 8) {
			ppcsManager.querySub(device.getDeviceModel().getDevID());
		}
	}

	/**
	 * All six keys are read with getString, so a reply missing any of them throws JSONException
	 * before any device changes. The first four values are discarded; only user3 and pwd3 are
	 * stored, on the first device with this user id.
	 */
	public void setDeviceSystemUser(long nUserID, String UserJson) {
		JSONObject tempSysUser;
		String user3 = "";
		String passwd3 = "";
		try {
			tempSysUser = new JSONObject(UserJson);
			tempSysUser.getString("user1");
			tempSysUser.getString("pwd1");
			tempSysUser.getString("user2");
			tempSysUser.getString("pwd2");
			user3 = tempSysUser.getString("user3");
			passwd3 = tempSysUser.getString("pwd3");

			for (Device device : deviceList) {
				if (device.getUserid() == nUserID) {
					device.setSystemUser(user3);
					device.setSystemPasswd(passwd3);
					break;
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * A missing zone_arming key leaves every device unchanged. Only a device of the given type (3
	 * from a smart camera's 10003, 1 from a WVR's 8474) takes the value.
	 */
	void setDeviceProtectionStatus(long nUserID, String parmJson, int type) {
		try {
			int ZoneArming = 0;
			JSONObject zoneJSON = new JSONObject(parmJson);
			if (zoneJSON.has("zone_arming")) {
				ZoneArming = zoneJSON.getInt("zone_arming");
				for (Device device : deviceList) {
					// The type is checked before the user id, so a device of another type that
					// shares the user id is passed over.
					if (device.getDeviceModel().getDeviceType() == type) {
						if (device.getUserid() == nUserID) {
							device.setZoneArming(ZoneArming);
							if (deviceStatusListener != null) {
								deviceStatusListener.receiveDeviceZoneArming(
										nUserID, ZoneArming);
							}
							break;
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the 9985 reply. Both batcapacity and batstatus must be present as integers, or
	 * JSONException skips the whole update; on success the entire parsed object is also kept as
	 * the device's status JSON and the listener hears the two values.
	 */
	private void setBatStatus(long nUserID, String alarmParamJson) {
		try {
			int tempDoorBellBatCapacity = 0;
			int tempDoorBellBatStatus = 0;
			JSONObject tempJsonObject = new JSONObject(alarmParamJson);
			tempDoorBellBatCapacity = tempJsonObject.getInt("batcapacity");
			tempDoorBellBatStatus = tempJsonObject.getInt("batstatus");
			for (Device device : deviceList) {
				if (device.getUserid() == nUserID) {
					device.setBatcapacity(tempDoorBellBatCapacity);
					device.setBatstatus(tempDoorBellBatStatus);
					device.setStatusJson(tempJsonObject);
					if (deviceStatusListener != null) {
						deviceStatusListener.batStatusChange(nUserID,
								tempDoorBellBatCapacity, tempDoorBellBatStatus);
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a picture only when sanpMap holds a message id for this user id. The file name joins
	 * the current time, the device id and the stored picture count plus one, so a device with 4
	 * counted pictures gets a name ending in "_snap_5.jpg". The returned path is written to the
	 * message row, the entry is removed so later preview frames are not saved, and a media-scanner
	 * broadcast registers the new file.
	 */
	private void saveSnapShot(Bitmap bitmap, long userId) {
		if (bitmap == null)
			return;
		if(sanpMap == null)
			return;
		Integer msgId = sanpMap.get(userId);
		if (msgId == null)
			return;
		// Uses the single-argument lookup, so type-1 devices never match and their pictures are
		// not saved here.
		Device device = getDevice(userId);
		if (device == null)
			return;
		int count = messageDao.getPictureCount(device.getDeviceModel()
				.getDevID()) + 1;
		String path = FileHelper
				.savePicture(bitmap,
						format1.format(new Date())
								+ "_"
								+ device.getDeviceModel().getDevID()
								+ "_snap_" + count + ".jpg");
		messageDao.setPicturePaht(msgId, path);
		sanpMap.remove(userId);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * Stores the raw 8225 reply on the first device with this user id, before the SD card listener
	 * sees it.
	 */
	private void setSdcardParam(String param, long userId) {

		for (Device device : deviceList) {
			if (device.getUserid() == userId) {
				device.setSdcardJson(param);
				break;
			}
		}
	}

	/**
	 * Unlike the other setters the loop does not stop at the first match, so every device with
	 * this user id receives the same parsed object. Invalid JSON leaves all devices unchanged.
	 */
	private void setAlarmParam(long nUserID, String sAlarmState) {
		try {
			JSONObject tempAlarmStateJson = new JSONObject(sAlarmState);
			for (Device device : deviceList) {
				if (device.getUserid() == nUserID) {
					device.setAlarmJson(tempAlarmStateJson);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the camera credentials through the device, then passes the new pair to the status
	 * listener keyed by the device's user id.
	 */
	public void updateDeviceUserNameAndPasswd(Device device, String user,
			String passwd) {
		device.updateCamPasswd(context, user, passwd);
		if (deviceStatusListener != null) {
			deviceStatusListener.updateDeviceUsernameAndPwd(device.getUserid(),
					user, passwd);
		}
	}

	/**
	 * The live list itself, not a copy.
	 */
	public List<Device> getDeviceList() {
		return deviceList;
	}

	/**
	 * Setters that also call wvrDeviceManager hand the same listener to WVR callbacks; the others
	 * affect only callbacks handled in this class.
	 */
	public void setDeviceStatusListener(
			DeviceStatusListener deviceStatusListener) {
		this.deviceStatusListener = deviceStatusListener;
		wvrDeviceManager.setDeviceStatusListener(deviceStatusListener);
	}

	public void setWifiListener(WifiListener wifiListener) {
		this.wifiListener = wifiListener;
		wvrDeviceManager.setWifiListener(wifiListener);
	}

	public void setUserListener(UserListener userListener) {
		this.userListener = userListener;
		wvrDeviceManager.setUserListener(userListener);
	}

	public void setMailListener(MailListener mailListener) {
		this.mailListener = mailListener;
		wvrDeviceManager.setMailListener(mailListener);
	}

	public void setFtpListener(FtpListener ftpListener) {
		this.ftpListener = ftpListener;
	}

	public void setSdCardListener(SdCardListener sdCardListener) {
		this.sdCardListener = sdCardListener;
	}

	public void setDateListener(DateListener dateListener) {
		this.dateListener = dateListener;
		wvrDeviceManager.setDateListener(dateListener);
	}

	public void setAlarmListener(AlarmListener alarmListener) {
		this.alarmListener = alarmListener;
	}

	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public void setDeviceMessageListener(
			DeviceMessageListener deviceMessageListener) {
		this.deviceMessageListener = deviceMessageListener;
		wvrDeviceManager.setDeviceMessageListener(deviceMessageListener);
	}

	public void setAlarmNotityListener(AlarmNotityListener alarmNotityListener) {
		this.alarmNotityListener = alarmNotityListener;
	}

	public void setRecorderListener(RecorderListener recorderListener) {
		this.recorderListener = recorderListener;
		wvrDeviceManager.setRecorderListener(recorderListener);
	}

	/**
	 * Kept only by the WVR manager; nothing in this class calls a switch listener.
	 */
	public void setSwitchListener(SwitchListener switchListener) {
		wvrDeviceManager.setSwitchListener(switchListener);
	}

	public void setApListener(ApListener apListener) {
		this.apListener = apListener;
	}

	public void setDdnsListener(DdnsListener ddnsListener) {
		this.ddnsListener = ddnsListener;
	}

	public void setAliasListener(AliasListener aliasListener) {
		this.aliasListener = aliasListener;
	}

	public void setSmartAlarmSetListener(
			SmartAlarmSetListener smartAlarmSetListener) {
		this.smartAlarmSetListener = smartAlarmSetListener;
		wvrDeviceManager.setSmartAlarmSetListener(smartAlarmSetListener);
	}

	public void setWvrDevicePlayListener(
			WvrDevicePlayListener wvrDevicePlayListener) {
		this.wvrDevicePlayListener = wvrDevicePlayListener;
		wvrDeviceManager.setWvrDevicePlayListener(wvrDevicePlayListener);
	}

	/**
	 * Kept only by the WVR manager.
	 */
	public void setWvrDeviceSettingListener(
			WvrDeviceSettingListener wvrDeviceSettingListener) {
		wvrDeviceManager.setDeviceSettingListener(wvrDeviceSettingListener);
	}

	public void setWvrMessageListener(WvrMessageListener wvrMessageListener) {
		wvrDeviceManager.setWvrMessageListener(wvrMessageListener);
	}

	public void setDoorBellLanguageListener(
			DoorBellLanguageListener doorBellLanguageListener) {
		this.doorBellLanguageListener = doorBellLanguageListener;
	}

	public void setOnvifListener(OnvifListener onvifListener) {
		this.onvifListener = onvifListener;
	}

	public void setWWWListener(WWWListener wwwListener) {
		this.wwwListener = wwwListener;
	}

	public void setAlarmTimeListener(AlarmTimeListener alarmTimeListener) {
		this.alarmTimeListener = alarmTimeListener;
	}

	public void setMessageListListener(MessageListListener messageListListener) {
		this.messageListListener = messageListListener;
	}

	public void setAlarmSwitchListener(AlarmSwitchListener alarmSwitchListener) {
		this.alarmSwitchListener = alarmSwitchListener;
	}

	/**
	 * Undecodable bytes are dropped. When isSnapShot is set, the flag is cleared first and, if an
	 * alarm is waiting in sanpMap, the picture is stored on the device, saved to the alarm's
	 * message row and sent to the two image listeners and the alarm-notify listener. Otherwise the
	 * picture is just the device's latest image for the two image listeners.
	 */
	public void CallBack_SnapShot(long nUserID, byte[] picture, int nLen) {

		Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, nLen);
		if (bitmap == null) {
			return;
		}
		if (isSnapShot) {
			isSnapShot = false;
			synchronized (sanpMap) {
				// With the flag already cleared and nothing waiting, this picture is discarded and
				// does not even update the device image.
				if (sanpMap.isEmpty()) {
					return;
				}
				setDeviceBitmap(nUserID, bitmap);
				saveSnapShot(bitmap, nUserID);
				if (deviceStatusListener != null) {
					deviceStatusListener.receiveDeviceImage(nUserID, bitmap, 0);
				}
				if (deviceMessageListener != null) {
					deviceMessageListener
							.receiveDeviceImage(nUserID, bitmap, 0);
				}
				if (alarmNotityListener != null) {
					alarmNotityListener.callBack_SnapShot(bitmap);
				}
			}
		} else {
			setDeviceBitmap(nUserID, bitmap);
			if (deviceStatusListener != null) {
				deviceStatusListener.receiveDeviceImage(nUserID, bitmap, 0);
			}
			if (deviceMessageListener != null) {
				deviceMessageListener.receiveDeviceImage(nUserID, bitmap, 0);
			}
		}

	}

	/**
	 * Routes a parameter reply by its type code to the listener or listeners registered for it;
	 * unknown codes are ignored. Some codes also update device state: 9985 battery, 8195 system
	 * user, 10003 protection status for type 3, 8225 SD card JSON and 10053 alarm JSON. For 8195
	 * and 8225 the device is updated before the listener runs, for the other three after.
	 */
	public void CallBack_GetParam(long nUserID, long nType, String param) {

		// intValue keeps the low 32 bits; every case label is a small positive number, so the
		// switch matches them unchanged.
		switch (new Long(nType).intValue()) {
		// Code 8193 goes to both the wifi and the user listener, and 9985 to the alias and wifi
		// listeners, so each of those listeners must accept replies it did not request.
		case 8193:
			if (wifiListener != null) {
				wifiListener.NetWorkParamsResult(nUserID, param);
			}
			if (userListener != null) {
				userListener.networkGetParamsResult(nUserID, param);
			}
			break;
		case 8229:
			if (playListener != null) {
				playListener.cameraGetParamsResult(nUserID, param);
			}
			break;
		case 9985:

			if (aliasListener != null) {
				aliasListener.aliasGetParamsResult(nUserID, param);
			}
			if (wifiListener != null) {
				wifiListener.SysGetParamsResult(nUserID, param);
			}
			setBatStatus(nUserID, param);
			break;
		case 8209:
			if (aliasListener != null) {
				aliasListener.aliasGetParamsResult(nUserID, param);
			}
			break;
		case 8197:

			if (ddnsListener != null) {
				ddnsListener.ddnsGetParamsResult(nUserID, param);
			}

			break;
		case 8199:
			if (ftpListener != null) {
				ftpListener.FtpGetParamsResult(nUserID, param);
			}
			break;
		case 10012:
			if (doorBellLanguageListener != null) {
				doorBellLanguageListener.languageGetParamsResult(nUserID, param);
			}
			break;
		case 9993:
			if (onvifListener != null) {
				onvifListener.onvifGetParamsResult(nUserID, param);
			}
			break;
		case 9987:
			if (apListener != null) {
				apListener.apGetParamsResult(nUserID, param);
			}
			break;
		case 9995:
			if (onvifListener != null) {
				onvifListener.rtspGetParamsResult(nUserID, param);
			}
			break;
		case 8214:
			if (dateListener != null) {
				dateListener.dateGetParamsResult(nUserID, param);
			}

			break;
		case 8201:
			if (mailListener != null) {
				mailListener.mailGetParamsResult(nUserID, param);
			}
			break;
		case 8195:
			setDeviceSystemUser(nUserID, param);
			if (userListener != null) {
				userListener.userGetParamsResult(nUserID, param);
			}
			break;

		case 10042:
			if (playListener != null) {
				playListener.GetPresetParamsResult(nUserID, param);
			}
			break;
		case 10015:
			if (smartAlarmSetListener != null) {
				smartAlarmSetListener.getSceneAlarmCodeParamsResult(nUserID,
						param);
			}
			break;

		case 10003:
			if (smartAlarmSetListener != null) {
				smartAlarmSetListener
						.smartAlarmCodeGetParamsResult(nUserID, param);
			}
			if (playListener != null) {
				playListener.smartAlarmCodeGetParamsResult(nUserID, param);
			}
			setDeviceProtectionStatus(nUserID, param, 3);

			break;

		case 8225:
			setSdcardParam(param, nUserID);
			if (sdCardListener != null) {
				sdCardListener.sdCardGetParamsResult(nUserID, param);
			}
			break;
		case 10039:
			if (sdCardListener != null) {
				sdCardListener.sdCardZyGetParamsResult(nUserID, param);
			}
			break;

		case 8211:
			if (wifiListener != null) {
				wifiListener.WifiGetParamsResult(nUserID, param);
			}
			break;
		case 8216:
			if (alarmListener != null) {
				alarmListener.alarmGetParamsResult(nUserID, param);
			}
			break;

		case 10053:
			if (alarmSwitchListener != null) {
				alarmSwitchListener.AlarmGetSwitchParamsResult(nUserID, param);
			}
			setAlarmParam(nUserID, param);

			break;
		case 10049:
			if (alarmTimeListener != null) {
				alarmTimeListener.alarmtimeGetParamsResult(nUserID, param);
			}
			break;
		case 8212:
			if (wifiListener != null) {
				wifiListener.WifiScanResult(nUserID, param);
			}
			break;
		case 10043:
			if (wwwListener != null) {
				wwwListener.WWWGetParamsResult(nUserID, param);
			}
			break;
		}
	}

	/**
	 * Routes a set-result code to its listener, passing the type back so a listener shared by
	 * several codes can tell them apart: the wifi listener gets 8197 and 8210, the SD card
	 * listener 8226 and 8228. 8197 means wifi here but DDNS in CallBack_GetParam. No device state
	 * changes here.
	 */
	public void CallBack_SetParam(long nUserID, long nType, int result) {
		System.out.println("nType ==" + nType + "   nResult=" + result);
		switch (new Long(nType).intValue()) {

		case 8196:
			if (ddnsListener != null) {
				ddnsListener.setDdnsParamsResult(nUserID, nType, result);
			}
			break;
		case 8198:
			if (ftpListener != null) {
				ftpListener.setFtpParamsResult(nUserID, nType, result);
			}
			break;
		case 8200:
			if (mailListener != null) {
				mailListener.setMailParamsResult(nUserID, nType, result);
			}
			break;
		case 10011:
			if (doorBellLanguageListener != null) {
				doorBellLanguageListener.setLanguageParamsResult(nUserID,
						nType, result);
			}
			break;
		case 9994:
			if (onvifListener != null) {
				onvifListener.setonvifParamsResult(nUserID, nType, result);
			}
			break;
		case 10007:
			if (systemFirmwareListener != null) {
				systemFirmwareListener.transmissionSuccess(nUserID, nType,
						result);
			}
			break;
		case 10009:
			if (systemFirmwareListener != null) {
				systemFirmwareListener.suretransmission(nUserID, nType, result);
			}
			break;
		case 24838:
			if (messageListListener != null) {
				messageListListener.deleteRemoteImage(nUserID, nType, result);
			}
			break;
		case 8197:
			if (wifiListener != null) {
				wifiListener.setWifiParamsResult(nUserID, nType, result);
			}
			break;
		case 8215:
			if (alarmListener != null) {
				alarmListener.setAlarmParamsResult(nUserID, nType, result);
			}
			break;
		case 8226:
			if (sdCardListener != null) {
				sdCardListener.setsdCardParamsResult(nUserID, nType, result);
			}
			break;
		case 8228:
			if (sdCardListener != null) {
				sdCardListener.setsdCardParamsResult(nUserID, nType, result);
			}
			break;
		case 8213:
			if (dateListener != null) {
				dateListener.setDateParamsResult(nUserID, nType, result);
			}

			break;
		case 10034:
			if (mailListener != null) {
				mailListener.setParamMailTest(nUserID, nType, result);
			}
			break;
		case 10048:
			if (alarmTimeListener != null) {
				alarmTimeListener.setAlarmTimeParamsResult(nUserID, nType,
						result);
			}
			break;
		case 8194:
			if (userListener != null) {
				userListener.userSetParamsResult(nUserID, nType, result);
			}
			break;
		case 8192:
			if (userListener != null) {
				userListener.networkSetParamsResult(nUserID, nType, result);
			}
			break;
		case 8210:
			if (wifiListener != null) {
				wifiListener.setWifiParamsResult(nUserID, nType, result);
			}
			break;
		case 10044:
			if (wwwListener != null) {
				wwwListener.setWWWParamsResult(nUserID, nType, result);
			}
			break;
		case 9988:
			if (apListener != null) {
				apListener.setApParamsResult(nUserID, nType, result);
			}
			break;
		case 9986:
			if (aliasListener != null) {
				aliasListener.setAliasParamsResult(nUserID, nType, result);
			}
			break;
		case 10005:

			if (smartAlarmSetListener != null) {
				smartAlarmSetListener.setSmartAlarmCodeParamsResult(nUserID,
						nType, result);
			}
			break;
		case 10052:
			if (alarmSwitchListener != null) {
				alarmSwitchListener.setAlarmSwitchResult(nUserID, nType,
						result);
			}
			break;
		case 10050:
			if (ftpListener != null) {
				ftpListener.setFtpTestResult(nUserID, nType, result);
			}
			break;

		}

	}

	/**
	 * Updates the device first, which for status 100 also sends the follow-up requests, then
	 * informs four listeners. The play listener receives the event type a second time as its third
	 * argument; the others receive 0.
	 */
	public void CallBack_Event(long userId, long eventType) {
		int nType = new Long(eventType).intValue();
		System.out.println("------------------recv status ==" + nType
				+ "  UserID==" + userId);
		setDeviceStatus(userId, nType);
		if (deviceStatusListener != null) {
			deviceStatusListener.receiveDeviceStatus(userId, nType, 0);
		}
		if (deviceMessageListener != null) {
			deviceMessageListener.receiveDeviceStatus(userId, nType, 0);
		}
		if (playListener != null) {
			playListener.receiveDeviceStatus(userId, nType, (int) eventType);
		}
		if (messageListener != null) {
			messageListener.deviceStatus(userId, nType);
		}
	}

	public void VideoData(long nUserID, byte[] pVideoData, int type,
			int dwDataSize, int num, int height, int width) {
		System.out.println("nLen == " + dwDataSize);

	}

	/**
	 * Play and recorder listeners receive the same buffer instance, play first.
	 */
	public void callBackAudioData(long nUserID, byte[] pAudioData, int nLen) {
		System.out.println("回调入口-----pcm="+pAudioData.length);
		if (playListener != null) {
			playListener.callBackAudioData(nUserID, pAudioData, nLen);
		}
		if (recorderListener != null) {
			recorderListener.callBackAudioData(nUserID, pAudioData, nLen);
		}
	}

	/**
	 * Each call carries one file entry together with the total fileCount; the message listener
	 * collects them.
	 */
	public void CallBack_RecordFileList(long userID, int fileCount,
			String token, String strDate, int size) {

		System.out.println("deviceManager filecount ==" + fileCount + " fname="
				+ token + " strDate =" + strDate + " size =" + size);
		if (messageListener != null) {
			messageListener.recordFileList(userID, fileCount, token, strDate,
					size);
		}
	}

	public void CallBack_RecordFileListV2(long nUserID, String param) {
	}

	/**
	 * Only recorded on the device; no listener is told.
	 */
	public void CallBack_P2PMode(long nUserID, int nMode) {
		System.out.println("--------P2PMode ==" + nMode);
		setP2pMode(nUserID, nMode);

	}

	/**
	 * Forwards the playback position to the recorder listener only.
	 */
	public void CallBack_RecordPlayPos(long nUserID, int position) {
		if (recorderListener != null) {
			recorderListener.callBack_RecordPlayPos(nUserID, position);
		}
	}

	/**
	 * Video frames go only to the play listener; the type and size are passed through unchanged.
	 */
	public void CallBack_VideoData(long nUserID, byte[] pVideoData, int type,
			int dwDataSize) {
		if (playListener != null) {
			playListener.callBackVideoData(nUserID, pVideoData, type, dwDataSize);
		}
	}

	public void CallBack_AlarmMessage(long nUserID, int nType) {

		// While the shared "exit" flag is true every alarm, including 0xFF, is ignored.
		if(share.getBoolean("exit", false)){
			return;
		}
		System.out.println("nType==" + nType);
		// 0xFF is not handled as an alarm: each device with this user id is closed and set to
		// status 201, both listeners hear 201, and no message row or notification is made. Other
		// types go to alarmMessage with -1 for both channel and device type, which selects the
		// single-argument lookup.
		if (nType == 0xFF) {
			DBLog.writeLoseMesage("alarm type = "+Integer.toHexString(nType));
			for (Device device : deviceList) {
				if (device.getUserid() == nUserID) {
					device.closeDevice(nUserID);
					device.setStatus(201);
					if (deviceStatusListener != null) {
						deviceStatusListener.receiveDeviceStatus(nUserID,
								201, 0);
					}
					if (deviceMessageListener != null) {
						deviceMessageListener.receiveDeviceStatus(nUserID,
								201, 0);
					}
				}
			}
		} else {
			alarmMessage(nUserID, nType, -1, -1);
		}

		
	}
	/**
	 * 接收报警
	 * @param nUserID
	 * @param nType
	 */
	public void alarmMessage(long nUserID, int nType, int wvrchannel,
			int deviceType) {
		// The lock covers the whole lookup, store and notify sequence, so two concurrent alarm
		// callbacks cannot interleave their sanpMap writes or notifications.
		synchronized (object) {
			Device rev_device = null;
			// WVR设备
			if (deviceType == 1) {
				rev_device = getDevice(nUserID, deviceType);
			} else {
				rev_device = getDevice(nUserID);
			}

			// 当前报警不属于任何一个设备
			if (rev_device == null) {
				return;
			}

			// A device with status 1 drops the alarm before anything is stored.
			if (rev_device.getStatus() == 1) {
				return;
			}

			String message = notifyMessage(nType, rev_device);
			if (TextUtils.isEmpty(message)) {
				message = "";
			}
			// A type-9 device drops the alarm, with no message row, while it is playing or while
			// its doorBellAlarmMap flag is true.
			if (rev_device.getDeviceModel().getDeviceType() == 9) {
				if (rev_device.isPlaying()) {
					return;
				}
				else {
					if(doorBellAlarmMap.containsKey(rev_device.getDeviceModel().getDevID())){
						if(doorBellAlarmMap.get(rev_device.getDeviceModel().getDevID())){
							return;
						}
					}					
				}
			}
			
			// Saved with msgType 3 and an empty path; for device types other than 1, saveSnapShot
			// later fills the path from the snapshot.
			MessageModel messageModel = new MessageModel();
			messageModel.setAlarmType(nType);
			messageModel.setDid(rev_device.getDeviceModel().getDevID());
			messageModel.setMessage(message);
			messageModel.setTime(System.currentTimeMillis());
			messageModel.setPath("");
			messageModel.setDeviceName(rev_device.getDeviceModel().getDevName());
			messageModel.setMsgType(3);

			int saveId = messageDao.saveMessage(messageModel);

			// 智能设备
			if (rev_device.getDeviceModel().getDeviceType() == 3) {
				if (nType > 63 && nType < 96
						&& rev_device.isPlaying()) {
					if (playListener != null) {
						playListener.smartAlarmNotify(nUserID, message);
					}
				} else {
					showNotification(message, rev_device, nType, -1);
				}
				Message msg = snapShotHandler.obtainMessage(0, saveId, saveId,
						rev_device);
				snapShotHandler.sendMessageDelayed(msg, 10000);

			} else if (rev_device.getDeviceModel().getDeviceType() == 1) {
				// Same 64 to 95 split as type 3. Outside that range the mounted channel's name,
				// when wvrchannel maps to one, is put in front of the text. Type-1 alarms get no
				// snapshot and no sanpMap entry.
				if (nType > 63 && nType < 96) {
					if (rev_device.isPlaying()) {
						if (wvrDevicePlayListener != null) {
							wvrDevicePlayListener.smartAlarmNotify(nUserID,
									message, wvrchannel, nType);
						}

					} else {
						showNotification(message, rev_device, nType,
								wvrchannel);
					}

				} else {
					MountDevice mountDevice = rev_device
							.getWvrMountDeviceMap().get(wvrchannel);
					if (mountDevice != null) {
						message = mountDevice.getName() + message;
					}
					if (rev_device.isPlaying()) {
						if (wvrDevicePlayListener != null) {
							wvrDevicePlayListener.smartAlarmNotify(nUserID,
									message, wvrchannel, nType);
						}

					} else {
						showNotification(message, rev_device, nType,
								wvrchannel);
					}
				}
			}

			else {
				// All other types register the waiting message id and request the picture at once,
				// then notify. Because sanpMap is keyed by user id, a second alarm from the same
				// device before the picture arrives replaces the first id, and only the later row
				// receives the picture.
				sanpMap.put(nUserID, saveId);
				isSnapShot = true;
				rev_device.getsnapShot();
				showNotification(message, rev_device, nType, -1);
			}
		}
	}

	/**
	 * Builds the text as device name, two spaces, then a localized remark. 0x20 to 0x29 and 0x60
	 * map to one string each, 0x40 to 0x43 join three strings, and 0x44 to 0x5F join a location
	 * label, the alarm string, an index label and a digit 1 to 4 that cycles every four codes. Any
	 * code without a case, such as 0x22, falls to the WVR channel string.
	 */
	public String notifyMessage(int nType, Device rev_device) {
		String remark = "";

		switch (nType) {
		// 警告类警报
		case 0x20:
			remark = context.getResources().getString(
					R.string.alerm_motion_alarm);
			break;
		case 0x21:
			remark = context.getResources().getString(
					R.string.alerm_gpio_alarm);
			break;
		case 0x24:
			remark = context.getResources().getString(
					R.string.alerm_audio_alarm);
			break;
		case 0x25:
			remark = context.getResources().getString(
					R.string.alerm_ir_alarm);
			break;
		case 0x26:
			remark = context.getResources().getString(
					R.string.alerm_door_alarm);
			break;
		case 0x27:
			remark = context.getResources().getString(
					R.string.alerm_smoke_alarm);
			break;
		case 0x28:
			remark = context.getResources().getString(
					R.string.alerm_bellife_alarm);
			break;
		case 0x29:
			remark = context.getResources().getString(R.string.doorbell_alarm);
			break;

		case 0x40:
			remark = context.getResources().getString(R.string.remote_control_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.smart_protection_lable);
			break;
		case 0x41:
			remark = context.getResources().getString(R.string.remote_control_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.smart_removal_lable);
			break;
		case 0x42:
			remark = context.getResources().getString(R.string.remote_control_lable)
					+ context.getResources().getString(R.string.doorbell_lable)
					+ context.getResources().getString(R.string.main_alarm);
			break;
		case 0x43:
			remark = context.getResources().getString(R.string.remote_control_lable)
					+ context.getResources().getString(R.string.smart_emergency_call_lable)
					+ context.getResources().getString(R.string.main_alarm);
			break;
		case 0x44:
			// Because + binds tighter than ?:, the else branch takes the whole concatenation, so
			// type-1 devices get only the channel string with no digit. For example 0x4D on
			// another device type gives window label, alarm string, index label and "2".
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.doorbell_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "1";
			break;
		case 0x45:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.doorbell_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "2";
			break;
		case 0x46:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.doorbell_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "3";
			break;
		case 0x47:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.doorbell_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "4";
			break;
		case 0x48:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.hall_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "1";
			break;
		case 0x49:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.hall_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "2";
			break;
		case 0x4a:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.hall_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "3";
			break;
		case 0x4b:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.hall_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "4";
			break;
		case 0x4c:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.window_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "1";
			break;
		case 0x4d:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.window_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "2";
			break;
		case 0x4e:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.window_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "3";
			break;
		case 0x4f:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.window_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "4";
			break;
		case 0x50:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.balcony_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "1";
			break;
		case 0x51:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.balcony_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "2";
			break;
		case 0x52:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.balcony_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "3";
			break;
		case 0x53:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.balcony_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "4";
			break;
		case 0x54:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.bedroom_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "1";
			break;
		case 0x55:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.bedroom_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "2";
			break;
		case 0x56:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.bedroom_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "3";
			break;
		case 0x57:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.bedroom_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "4";
			break;

		case 0x58:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.courtyard_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "1";
			break;
		case 0x59:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.courtyard_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "2";
			break;
		case 0x5a:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.courtyard_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "3";
			break;
		case 0x5b:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.courtyard_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "4";
			break;
		case 0x5c:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.other_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "1";
			break;
		case 0x5d:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.other_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "2";
			break;
		case 0x5e:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.other_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "3";
			break;
		case 0x5f:
			remark = rev_device.getDeviceModel().getDeviceType() == 1 ? context.getResources().getString(R.string.wvr_channel_alarm) : context
					.getResources().getString(R.string.other_lable)
					+ context.getResources().getString(R.string.main_alarm)
					+ context.getResources().getString(R.string.index_lable)
					+ "4";
			break;
		case 0x60:
			remark = context.getResources().getString(
					R.string.alerm_gpio_alarm);
			break;

		default:
			remark = context.getResources().getString(
					R.string.wvr_channel_alarm);
			break;

		}
		// The result is never empty, since the device name and separator are always added.
		remark = rev_device.getDeviceModel().getDevName() + "  " + remark;
		return remark;
	}

	public void setGetRemoteDataListener(
			GetRemoteDataListener getRemoteDataListener) {
		this.getRemoteDataListener = getRemoteDataListener;
	}

	/**
	 * Cancels notification id 1514, the starting value of number, and the alarm notification whose
	 * id the message carries in arg1. This and the other handlers use the no-argument constructor,
	 * so they run on the looper of the thread that constructs this manager.
	 */
	public Handler pauseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mCustomMgr.cancel(1514);
			mCustomMgr.cancel(msg.arg1);
			Log.e("hx", "cancel notify 1514");
		};
	};

	private int times = 0;
	private Handler timeOutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			System.out.println("------timeOutHandler times==" + times);
			if (times == 2) {
				times = 0;
				return;
			}
			times = times + 1;
			for (Device device : deviceList) {
				if (device.getStatus() != 100) {
					if (device.getDeviceModel().getDeviceType() == 9
							|| device.getDeviceModel().getDeviceType() == 8) {
						DeviceSDK.WakeBroadcast(device.getDeviceModel()
								.getDevID());
						timeOutHandler.sendEmptyMessageDelayed(0, 9000);
					}
					try {
						device.reOpenDevice();
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Runs 10 s after a type-3 alarm and does what the immediate path in alarmMessage does for
	 * other types: registers the waiting message id and requests the picture. Each alarm posts its
	 * own message, so delayed requests run one after another, each overwriting the entry for that
	 * user id.
	 */
	private Handler snapShotHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int saveId = msg.arg1;
			Device device = (Device) msg.obj;
			sanpMap.put(device.getUserid(), saveId);
			isSnapShot = true;
			device.getsnapShot();
		};
	};
	
	/**
	 * Builds the intent for the alarm screen, posts a notification under the current number and,
	 * if the dialog setting allows, starts that screen at once. A type-9 device returns early
	 * while isDoorBellCalling is set; otherwise the flag and the device's doorBellAlarmMap entry
	 * are both set, which also blocks later alarms in alarmMessage.
	 */
	public  void showNotification(String message, Device device,
			int nType, int wvrchannel) {
		
		SharedPreferences share = context.getSharedPreferences("AlarmBellSet", Context.MODE_MULTI_PROCESS);
		
		String time = format.format(new Date());
		String title =context.getResources().getString(R.string.app_name);
		String content = title + " " + message;
		Intent intent = new Intent();
		
		isBackgroundRunning = !isAppOnForeground();
		
		// Types 9 and 1 add their own extras and type 9 opens the doorbell screen; every other
		// type opens the plain alarm screen with only the common extras added below.
		if (device.getDeviceModel().getDeviceType() == 9) {
			if (isDoorBellCalling) {
				return;
			}
			isDoorBellCalling = true;
			if (nType == 0x29) {
				doorBellAlarmMap.put(device.getDeviceModel().getDevID(), true);
				intent.putExtra("tag", DeviceManager.DOORBELL_TAG);
				intent.setClass(context, DoorbellNotifytionActivity1.class);
			} else {
				doorBellAlarmMap.put(device.getDeviceModel().getDevID(), true);
				intent.putExtra("tag", 0);
				intent.setClass(context, DoorbellNotifytionActivity1.class);
			}

		} 
		else if (device.getDeviceModel().getDeviceType() == 1) {
			// The channel and alarm code let the alarm screen identify the WVR channel that raised
			// the alarm.
			intent.putExtra("channel", wvrchannel);
			intent.putExtra("type", nType);
			intent.setClass(context, AlarmNotifytionActivity.class);
		} else {
			intent.setClass(context, AlarmNotifytionActivity.class);
		}
		
		// NEW_TASK is required because the context may not be an activity; the same intent is
		// reused both for the PendingIntent and for the direct startActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("did", device.getDeviceModel().getDevID());
		intent.putExtra("time", time);
		intent.putExtra("message", message);
		// The request code is the notification id from number, so each notification keeps its own
		// PendingIntent and opens with its own alarm's did, time and message.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				number, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The custom view repeats the title, message and time in the layout's own text fields.
		RemoteViews customView = new RemoteViews(context.getPackageName(),
				R.layout.notification_layout);
		customView.setTextViewText(R.id.no_title, title);
		customView.setTextViewText(R.id.no_content, message);
		customView.setTextViewText(R.id.no_time, time);
		customView.setImageViewResource(R.id.no_img, R.drawable.qj);

		// Lights blink 1000 ms on and 1000 ms off; auto-cancel removes the notification when it is
		// tapped.
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.qj)
				.setContentTitle(title)
				.setContentText(message).setAutoCancel(true)
				.setContentIntent(pendingIntent).setCustomContentView(customView)
				.setLights(0xff00ff00, 1000, 1000).setChannelId(channel_id).build();

		// All three switches default to true. The bell length is stored in seconds and converted
		// to milliseconds, so the default 30 gives 30000 ms before pauseHandler stops the alert.
		boolean isSoundNotify = share.getBoolean("alarm_bell_on_off", true);
		boolean isVibrator = share.getBoolean("alarm_vibration_on_off", true);
		boolean isScreen = share.getBoolean("alarm_dialog_on_off", true);
		int bellLen = share.getInt("alarm_bell_len", 30) * 1000;
		long len = 1000;
		// 30 entries of 1000 ms alternate waiting and vibrating one second each, about 30 s per
		// pass. On API 26 and later the channel's settings govern sound and vibration rather than
		// these fields.
		long[] mVibratePattern = new long[] {len, len, len,len,len, len,len,
				len,len,len, len,len, len,
				len,len,len, len,len, len,
				len,len,len, len,len, len,
				len,len,len, len, len };
		if (isSoundNotify) {
			Uri uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.sound = uri;
		}
		if (isVibrator) {
			notification.vibrate = mVibratePattern;
		}
		// FLAG_INSISTENT repeats the sound and vibration until the notification is cancelled, so
		// the delayed pauseHandler message carries this notification's id in arg1 and cancels it
		// after bellLen.
		if (isSoundNotify || isVibrator) {
			notification.flags |= Notification.FLAG_INSISTENT;
			pauseHandler.sendMessageDelayed(pauseHandler.obtainMessage(0, number, 0), bellLen);
		}
		// Clears any notification still using id 1514 before the new one is posted.
		mCustomMgr.cancel(1514);
		mCustomMgr.notify(number, notification);
		// Incremented only after notify, so the PendingIntent request code, the pauseHandler
		// message and the posted notification all use the same id.
		number++;
		// Opens the alarm screen immediately with the same intent, whether or not the app is in
		// the foreground.
		if (isScreen) {
			context.startActivity(intent);
		}
	}
	
	
	public void setSystemFirmwareListener(
			SystemFirmwareListener systemFirmwareListener) {
		this.systemFirmwareListener = systemFirmwareListener;
	}
	
	/**
	 * Returns true only when a running process whose name equals the package name exactly has
	 * foreground importance. A null process list counts as background, and a process named with a
	 * suffix, such as the package name plus ":remote", does not match.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
        // device

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> mRunningService = activityManager
				.getRunningAppProcesses();
		if (mRunningService == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : mRunningService) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

}
