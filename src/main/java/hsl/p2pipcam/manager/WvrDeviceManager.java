/*
 * Receives WvrDeviceSDK callbacks for WVRs, their mounted cameras and sockets, updates the state
 * that DeviceManager keeps, and passes each answer to the listeners currently set. Parameter
 * replies go by code first to the matching specific listener, then to the two general WVR
 * listeners whatever the code. A status of 100 on a WVR that getDevice finds triggers a MOUNTS
 * query. Its reply comes back through CallBack_WvrParam and replaces that WVR's mount list. Each
 * listener is one slot replaced by its setter, and every callback skips slots that are null.
 */
package hsl.p2pipcam.manager;

import android.content.Context;

import hsl.p2pipcam.manager.listener.DateListener;
import hsl.p2pipcam.manager.listener.DeviceMessageListener;
import hsl.p2pipcam.manager.listener.DeviceStatusListener;
import hsl.p2pipcam.manager.listener.MailListener;
import hsl.p2pipcam.manager.listener.RecorderListener;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;
import hsl.p2pipcam.manager.listener.SwitchListener;
import hsl.p2pipcam.manager.listener.UserListener;
import hsl.p2pipcam.manager.listener.WifiListener;
import hsl.p2pipcam.manager.listener.WvrDevicePlayListener;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;
import hsl.p2pipcam.manager.listener.WvrMessageListener;



/**
 * The WVR counterpart of DeviceManager: WvrDeviceSDK calls it back (CallBack_Wvr*), and it hands the
 * answers to the listeners that DeviceManager forwards to it. WVR alarms go to
 * DeviceManager.alarmMessage(userId, type, channel, 1).
 */
public class WvrDeviceManager {

	/** Parameter codes of the WVR and the smart socket. */
	static final int INFO = 8449, MOUNTS = 8450, MAIL = 8458, USERS = 8466, ZONES = 8474, WIFI = 8211,
			WIFI_SCAN = 8212, DATE = 8214, SET_MAIL = 8196, SET_USERS = 8193, SET_WIFI = 8210, SET_DATE = 8213,
			SWITCH = 8500;

	private final DeviceManager deviceManager;
	/**
	 * Each listener field holds at most one receiver, and setting it to null turns that kind of
	 * callback off.
	 */
	private DeviceStatusListener deviceStatusListener;
	private WifiListener wifiListener;
	private UserListener userListener;
	private MailListener mailListener;
	private DateListener dateListener;
	private DeviceMessageListener deviceMessageListener;
	private RecorderListener recorderListener;
	private SwitchListener switchListener;
	private SmartAlarmSetListener smartAlarmSetListener;
	private WvrDevicePlayListener wvrDevicePlayListener;
	private WvrDeviceSettingListener deviceSettingListener;
	private WvrMessageListener wvrMessageListener;

	/** The context is DeviceManager's; the WVR side needs none of its own. */
	public WvrDeviceManager(DeviceManager deviceManager, Context context) {
		this.deviceManager = deviceManager;
	}

	/** A WVR's or socket's status; 100 starts the same queries as a camera's, and a WVR's mount list. */
	public void CallBack_WvrEvent(long userId, int status) {
		// The status is stored before any listener runs, so a listener that reads it back through
		// DeviceManager sees the new value.
		deviceManager.setDeviceStatus(userId, status);
		Device wvr = deviceManager.getDevice(userId, 1);
		// When getDevice finds no device for this id, no mount query is sent, but the listeners
		// below are still told the status.
		if (status == 100 && wvr != null) {
			wvr.getWvrDeviceParam(MOUNTS);
		}
		if (deviceStatusListener != null) {
			deviceStatusListener.receiveDeviceStatus(userId, status, 1);
		}
		if (deviceMessageListener != null) {
			deviceMessageListener.receiveDeviceStatus(userId, status, 1);
		}
		if (wvrDevicePlayListener != null) {
			wvrDevicePlayListener.deviceStatusChange(userId, status);
		}
	}

	/** A mounted camera's status. */
	public void CallBack_MountEvent(long mountUserId, int status) {
		// Every mount of every device whose handle matches gets the status. With no match nothing
		// is stored, but the play listener is still told.
		for (Device device : deviceManager.getDeviceList()) {
			for (MountDevice mount : device.getWvrMountDeviceMap().values()) {
				if (mount.getUserid() == mountUserId) {
					mount.setStatus(status);
				}
			}
		}
		if (wvrDevicePlayListener != null) {
			wvrDevicePlayListener.deviceStatusChange(mountUserId, status);
		}
	}

	public void CallBack_WvrParam(long userId, int code, int channel, String params) {
		switch (code) {
		// The mount list is stored on the WVR before the play listener hears of it, so a listener
		// reading the WVR sees the new list.
		case MOUNTS:
			Device wvr = deviceManager.getDevice(userId, 1);
			if (wvr != null) {
				wvr.setWvrMounts(params);
			}
			if (wvrDevicePlayListener != null) {
				// The listener takes an int id, so the long handle is narrowed here and in the
				// other int-id calls below.
				wvrDevicePlayListener.callBackMountDevice((int) userId, params);
			}
			break;
		case ZONES:
			// The zone string is stored with DeviceManager under kind 1 before both listeners
			// receive the same string.
			deviceManager.setDeviceProtectionStatus(userId, params, 1);
			if (smartAlarmSetListener != null) {
				smartAlarmSetListener.smartAlarmCodeGetParamsResult(userId, params);
			}
			if (wvrDevicePlayListener != null) {
				wvrDevicePlayListener.smartAlarmCodeGetParamsResult(userId, params);
			}
			break;
		case USERS:
			if (userListener != null) {
				userListener.userGetParamsResult(userId, params);
			}
			break;
		case MAIL:
			if (mailListener != null) {
				mailListener.mailGetParamsResult(userId, params);
			}
			break;
		case WIFI:
			if (wifiListener != null) {
				wifiListener.WifiGetParamsResult(userId, params);
			}
			break;
		case WIFI_SCAN:
			if (wifiListener != null) {
				wifiListener.WifiScanResult(userId, params);
			}
			break;
		case DATE:
			if (dateListener != null) {
				dateListener.dateGetParamsResult(userId, params);
			}
			break;
		case SWITCH:
			if (switchListener != null) {
				switchListener.callbackSwitchStatus(userId, params);
			}
			break;
		}
		// Reached for every code, including INFO and any code with no case above, so these two
		// listeners see all parameter replies.
		if (deviceSettingListener != null) {
			deviceSettingListener.callBackParams((int) userId, params, code);
		}
		if (wvrDevicePlayListener != null) {
			wvrDevicePlayListener.callBackParams((int) userId, params, code);
		}
	}

	public void CallBack_WvrSetResult(long userId, int code, int result) {
		// Set results for codes other than these four reach only the general settings listener.
		switch (code) {
		case SET_MAIL:
			if (mailListener != null) {
				mailListener.setMailParamsResult(userId, code, result);
			}
			break;
		case SET_USERS:
			if (userListener != null) {
				userListener.userSetParamsResult(userId, code, result);
			}
			break;
		case SET_WIFI:
			if (wifiListener != null) {
				wifiListener.setWifiParamsResult(userId, code, result);
			}
			break;
		case SET_DATE:
			if (dateListener != null) {
				dateListener.setDateParamsResult(userId, code, result);
			}
			break;
		}
		if (deviceSettingListener != null) {
			// This listener gets the result but not the code, so it cannot tell which setting the
			// result belongs to.
			deviceSettingListener.callBackSetResult((int) userId, result);
		}
	}

	public void CallBack_WvrRecordFile(long userId, int total, int index, String file) {
		// Each call's total, index and file string are passed on unchanged, with the id narrowed
		// to int.
		if (wvrMessageListener != null) {
			wvrMessageListener.callBack_recordFile((int) userId, total, index, file);
		}
	}

	public void CallBack_WvrAudio(long userId, byte[] pcm, int len) {
		// The same array and length go to both listeners, the play listener first.
		if (wvrDevicePlayListener != null) {
			wvrDevicePlayListener.callBackAudioData(userId, pcm, len);
		}
		if (recorderListener != null) {
			recorderListener.callBackAudioData(userId, pcm, len);
		}
	}

	public void CallBack_WvrRecordPos(long userId, int position) {
		if (recorderListener != null) {
			recorderListener.callBack_RecordPlayPos(userId, position);
		}
	}

	public void CallBack_WvrAlarm(long userId, int type, int channel) {
		deviceManager.alarmMessage(userId, type, channel, 1);
	}

	public void setDeviceStatusListener(DeviceStatusListener deviceStatusListener) {
		this.deviceStatusListener = deviceStatusListener;
	}

	public void setWifiListener(WifiListener wifiListener) {
		this.wifiListener = wifiListener;
	}

	public void setUserListener(UserListener userListener) {
		this.userListener = userListener;
	}

	public void setMailListener(MailListener mailListener) {
		this.mailListener = mailListener;
	}

	public void setDateListener(DateListener dateListener) {
		this.dateListener = dateListener;
	}

	public void setDeviceMessageListener(DeviceMessageListener deviceMessageListener) {
		this.deviceMessageListener = deviceMessageListener;
	}

	public void setRecorderListener(RecorderListener recorderListener) {
		this.recorderListener = recorderListener;
	}

	public void setSwitchListener(SwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	public void setSmartAlarmSetListener(SmartAlarmSetListener smartAlarmSetListener) {
		this.smartAlarmSetListener = smartAlarmSetListener;
	}

	public void setWvrDevicePlayListener(WvrDevicePlayListener wvrDevicePlayListener) {
		this.wvrDevicePlayListener = wvrDevicePlayListener;
	}

	public void setDeviceSettingListener(WvrDeviceSettingListener deviceSettingListener) {
		this.deviceSettingListener = deviceSettingListener;
	}

	public void setWvrMessageListener(WvrMessageListener wvrMessageListener) {
		this.wvrMessageListener = wvrMessageListener;
	}
}
