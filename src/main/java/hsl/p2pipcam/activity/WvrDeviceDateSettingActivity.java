package hsl.p2pipcam.activity;

/**
 * The WVR's date and time: the camera's date screen, whose reads and writes go to the WVR (Device sends a
 * WVR's parameters through WvrDeviceSDK, and WvrDeviceManager hands the answers to the DateListener).
 */
public class WvrDeviceDateSettingActivity extends SettingDateActivity {
}
