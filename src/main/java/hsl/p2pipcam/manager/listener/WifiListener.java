/*
 * Network, system and Wi-Fi callbacks: fetched parameters, a scan's result and the Wi-Fi set
 * result. WvrDeviceManager uses the three Wi-Fi methods.
 */
package hsl.p2pipcam.manager.listener;

public interface WifiListener {

	void NetWorkParamsResult(long nUserID, String param);

	void SysGetParamsResult(long nUserID, String param);

	void WifiGetParamsResult(long nUserID, String param);

	void WifiScanResult(long nUserID, String param);

	void setWifiParamsResult(long nUserID, long nType, int result);
}
