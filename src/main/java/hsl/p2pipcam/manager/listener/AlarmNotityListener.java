/*
 * Receives one snapshot image, already decoded into a bitmap.
 */
package hsl.p2pipcam.manager.listener;

import android.graphics.Bitmap;

public interface AlarmNotityListener {

	void callBack_SnapShot(Bitmap bitmap);
}
