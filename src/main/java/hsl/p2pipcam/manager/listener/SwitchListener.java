/*
 * Receives a switch's status string; WvrDeviceManager sends SWITCH parameter replies here.
 */
package hsl.p2pipcam.manager.listener;

public interface SwitchListener {

	void callbackSwitchStatus(long userId, String result);
}
