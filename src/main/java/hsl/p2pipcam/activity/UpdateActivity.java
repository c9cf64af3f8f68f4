/*
 * Compares a camera's firmware with a version published on a web server and, if they differ,
 * downloads new firmware and pushes it to the device. onCreate starts downloadThread on the
 * version file, and the thread then asks the device for its own parameters. aliasGetParamsResult
 * posts the device's sys_ver to mHandler, which compares it with the downloaded text. Confirming
 * the dialog reruns the same thread on the firmware file. When that download finishes, mHandler
 * hands the saved file's path, size and MD5 to the device, whose callbacks then hide the dialog
 * and, on result 9, confirm the upgrade.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AliasListener;
import hsl.p2pipcam.manager.listener.SystemFirmwareListener;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements AliasListener, SystemFirmwareListener {

	private DeviceManager deviceManager;
	private Device device;
	private static final String FILE_PATH = "http://firmware.example/app/v1.0/e2.9.1.17.9.bin";
	private static final String VERSION_PATH = "http://firmware.example/app/v1.0/version.txt";

	/**
	 * Checked after each chunk of the firmware copy; while it stays false the copy runs to the end
	 * of the stream.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Text of the downloaded version file, compared with the device's sys_ver in mHandler.
	 */
	private String versionString;

	private String localPath;
	/**
	 * Selects what downloadThread fetches: the version file first, then the firmware after the
	 * user confirms.
	 */
	private String netwworkPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setAliasListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		deviceManager.setSystemFirmwareListener(this);

		netwworkPath = VERSION_PATH;
		initHeaderView();
		showProgressDialog("获取固件版本号.....");
		downloadFile();
	}

	private void downloadFile() {
		new downloadThread().start();
	}

	/**
	 * Overrides the shared header setup to hide the function button and make the back label call
	 * back().
	 */
	@Override
	protected void initHeaderView() {
		backItem = (TextView) findViewById(R.id.back_item);
		titleItem = (TextView) findViewById(R.id.title_item);
		functionItem = (TextView) findViewById(R.id.fun_item);
		backItem.setText(R.string.back);
		functionItem.setVisibility(View.GONE);
		backItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Only replies for this device pass on. The sys_ver field is posted as message 0 so the
	 * comparison and the dialog run on the UI thread.
	 */
	@Override
	public void aliasGetParamsResult(long userid, String alias) {
		hideProgressDialog();
		if (userid == device.getUserid()) {
			try {
				JSONObject jsonAlias = new JSONObject(alias);
				Log.i("local_system_version", jsonAlias.getString("sys_ver"));
				Message msg = mHandler.obtainMessage(0, jsonAlias.getString("sys_ver"));
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the firmware transfer result as arg1 of message 2, which only hides the progress
	 * dialog.
	 */
	@Override
	public void suretransmission(long userid, long request_thread, int result) {
		Log.i("trans_info", String.valueOf(result));
		Message msg = mHandler.obtainMessage(2, result, 0);
		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the upgrade confirmation only when the result code is 9; other codes are ignored.
	 */
	@Override
	public void transmissionSuccess(long userid, long request_thread, int result) {
		if (result == 9) {
			JSONObject jsonUpgrade = new JSONObject();
			try {
				jsonUpgrade.put("confirm", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			device.systemUpgrade(jsonUpgrade.toString());
		}
	}

	@Override
	public void setAliasParamsResult(long userid, long threadID, int arg) {
	}

	private class downloadThread extends Thread {

		@Override
		public void run() {
			try {
				// Nothing is fetched unless external storage is mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					URL url = new URL(netwworkPath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					conn.getContentLength();
					InputStream ins = conn.getInputStream();
					try {
						// Anything other than the version file is the firmware image, saved for upload to the device
						if (!netwworkPath.equals(VERSION_PATH)) {
							File file = new File(FileHelper.SYSTEM_FIRMWARE_PATH);
							FileOutputStream fos = new FileOutputStream(file);
							try {
								byte buf[] = new byte[1024];
								// Copies in 1 KB chunks; a read of 0 or -1 ends the copy and posts
								// message 1 to start the upload.
								do {
									int numread = ins.read(buf);

									if (numread <= 0) {
										mHandler.sendEmptyMessage(1);
										break;
									}
									fos.write(buf, 0, numread);
								} while (!cancelUpdate);
							} finally {
								fos.close();
							}
						} else {
							versionString = FileHelper.getString(ins, "gbk");
							Log.i("network_system_version", versionString);
							// The device's reply comes back in aliasGetParamsResult, which
							// compares against versionString, so versionString must be set before
							// this call.
							device.getAliasParam();
						}
					} finally {
						ins.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O failure posts message 2 to hide the progress dialog.
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Any difference from the downloaded text offers the update, not only a newer
				// server version; equal strings do nothing.
				if (!((String) msg.obj).equals(versionString)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
					builder.setTitle(getResources().getString(R.string.exit_show));
					builder.setMessage(R.string.hsl_update_system_firmware);
					builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							Log.i("", "");
						}
					});
					builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							netwworkPath = FILE_PATH;
							downloadFile();
						}
					});
					builder.setCancelable(false);
					builder.show();
				}
				break;
			case 1:
				// Describes the downloaded firmware to the device: its local path, a fixed file
				// name, file type 1, its length in bytes and its MD5.
				JSONObject json = new JSONObject();
				try {
					json.put("path", FileHelper.SYSTEM_FIRMWARE_PATH);
					json.put("filename", "e2.9.1.17.9");
					json.put("file_type", 1);
					json.put("file_size", new File(FileHelper.SYSTEM_FIRMWARE_PATH).length());
					json.put("md5", FileHelper.getFileMD5(new File(FileHelper.SYSTEM_FIRMWARE_PATH)));
					Log.i("json_info", json.toString());
					showProgressDialog("更新固件.....");
					device.setDeviceFirmware(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				hideProgressDialog();
				break;

			}
		}
	};
}
