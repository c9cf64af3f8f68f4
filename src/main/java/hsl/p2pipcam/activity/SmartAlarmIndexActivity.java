/*
 * Shows the scene alarm entries of one device in a grid and lets the user open an entry or delete
 * it. onCreate looks the device up by the "did" extra, registers this activity as the manager's
 * smart-alarm listener, asks the device for its scene alarm list and posts a handler message six
 * seconds later that redraws the grid and hides the progress dialog. Tapping an entry starts the
 * channel alarm screen for a result, and an OK result re-registers the listener and requests the
 * device parameters again. Deleting goes through a menu dialog and then a confirm dialog, which
 * sends a clear command and drops the entry from the list the adapter shares.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WvrSmartIndexAdapter;
import hsl.p2pipcam.bean.SceneModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAlarmIndexActivity extends BaseActivity implements
		SmartAlarmSetListener, WvrSmartIndexAdapter.OnLongListener {

	private DeviceManager deviceManager;
	private Device device;
	private GridView terminal_gv;
	private WvrSmartIndexAdapter smartIndexAdapter;
	/**
	 * Same list object the grid adapter reads, so removing an entry and then calling
	 * notifyDataSetChanged is how the grid shows a delete.
	 */
	private List<SceneModel> listData = new ArrayList<SceneModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_smart_index_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Registered before the list request so replies reach this activity; onDestroy sets the
		// listener back to null.
		deviceManager.setSmartAlarmSetListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		if (device != null) {
			showProgressDialog1(getResources().getString(R.string.load_str));
			device.getSceneSmartAlarmList();
			initView();
			// The redraw does not wait for a reply: after 6000 ms the handler shows whatever
			// listData holds and closes the dialog.
			handler.sendEmptyMessageDelayed(0, 6000);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		deviceManager.setSmartAlarmSetListener(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; any other result leaves the grid unchanged.
		switch (resultCode) {
		case RESULT_OK:
			// Makes this activity the manager's listener again before the new request is sent.
			deviceManager.setSmartAlarmSetListener(this);
			showProgressDialog1(getResources().getString(R.string.load_str));
			device.getWvrDeviceParam(8474);
			handler.sendEmptyMessageDelayed(0, 6000);
			break;
		}

	}

	@Override
	protected void back() {
		Intent intent = new Intent(this, WvrDevicePlayActivity1.class);
		// The header back action and the hardware back key both finish with RESULT_OK, so the
		// caller gets the same result either way.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, WvrDevicePlayActivity1.class);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}

		// The key event still reaches the base handler after finish() has been called.
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(
				R.string.wvr_scene_index_title_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		terminal_gv = (GridView) findViewById(R.id.terminal_gv);
		smartIndexAdapter = new WvrSmartIndexAdapter(this, listData, this);
		terminal_gv.setAdapter(smartIndexAdapter);

	}

	@Override
	public void getSceneAlarmCodeParamsResult(long userid, String result) {
		System.out.println("json===" + result);

	}

	@Override
	public void setSmartAlarmCodeParamsResult(long userid, long result,
			int sequence) {

	}

	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String result) {
		device.getUserid();

	}

	/**
	 * The message contents are ignored, so every message refreshes the grid and hides the dialog.
	 * Both the 6 s load delay and the 8 s delete delay end here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			smartIndexAdapter.notifyDataSetChanged();
			hideProgressDialog();
		}
	};

	@Override
	public void onItemClick(SceneModel model) {
		// Entries with tag 0 are passed on as the "scenemodel" extra; any other tag opens the same
		// screen with only the device id.
		if (model.getTag() == 0) {
			Intent intent = new Intent(this, WvrSetChannelAlarmActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			intent.putExtra("scenemodel", model);
			// Request code 1 is not checked; onActivityResult switches on resultCode alone.
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, WvrSetChannelAlarmActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());

			startActivityForResult(intent, 1);
		}

	}

	@Override
	public void delete(SceneModel model) {
		showMeunDialog(model);
	}

	private Dialog dialog;

	/**
	 * Builds a custom dialog titled with the entry's name that offers only delete, because the
	 * rename row is hidden.
	 */
	private void showMeunDialog(SceneModel model) {
		final SceneModel sceneModel = model;
		View view = LayoutInflater.from(this).inflate(
				R.layout.wvr_sub_item_dialog, null);

		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView delete_item = (TextView) view.findViewById(R.id.delete_item);
		TextView rename_item = (TextView) view.findViewById(R.id.rename_item);
		rename_item.setVisibility(View.GONE);
		dialog = new Dialog(this, R.style.dialog_sty);
		dialog_title.setText(model.getName());
		dialog.setCancelable(true);
		Window dialogwindow = dialog.getWindow();
		dialogwindow.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		// The listener is attached after show(). The click closes this dialog before the confirm
		// dialog opens.
		delete_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDeleteDialog(sceneModel);
			}
		});
	}

	private void showDeleteDialog(final SceneModel sceneModel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.del_alert);
		dialog.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							// Payload sets clear to 1 and carries the entry's number, name, type
							// and sit, with scene_type and bound both fixed at 0.
							JSONObject resultJsonObject = new JSONObject();
							resultJsonObject.put("clear", 1);
							resultJsonObject.put("number",
									sceneModel.getNumber());
							resultJsonObject.put("name", sceneModel.getName());
							resultJsonObject.put("scene_type", 0);
							resultJsonObject.put("bound", 0);
							resultJsonObject.put("alertor_type",
									sceneModel.getType());
							resultJsonObject.put("alertor_sit",
									sceneModel.getSit());
							showProgressDialog(getStringText(R.string.main_show_delecting));
							device.setWvrDeviceParam(8221,
									resultJsonObject.toString());
							// The entry is removed locally right after the command is sent,
							// without waiting for a device reply; the handler message 8 s later
							// closes the progress dialog.
							listData.remove(sceneModel);
							smartIndexAdapter.notifyDataSetChanged();
							handler.sendEmptyMessageDelayed(0, 8 * 1000);
							device.getWvrDeviceParam(8474);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		dialog.setNegativeButton(R.string.str_cancel, null);
		dialog.show();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// info.position indexes listData directly, so grid order must match list order. Only
		// entries with tag 0 get the menu.
		SceneModel sceneModel = listData.get(position);
		if (sceneModel.getTag() == 0) {
			showMeunDialog(sceneModel);
		}

	}

}
