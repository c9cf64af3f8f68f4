/*
 * Lets the user view and edit the cameras mounted on the channels of the device named by the "did"
 * intent extra, tracked here as channels 0 to 3. On creation it requests param 8450 and shows a
 * progress dialog, which is hidden when the reply arrives or after four seconds. The reply's
 * mount_camras entries fill deviceMap, keyed by their channel number. Tapping a channel header
 * expands that channel's ChannelView, which shares sendHandler, and collapses the other three.
 * Search replies fill searchList and open a chooser whose pick goes to the open ChannelView, and
 * function() sends deviceMap back as param 8202.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WvrSearchCameraAdapter;
import hsl.p2pipcam.bean.WvrSearchDeviceModel;
import hsl.p2pipcam.component.ChannelView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrDeviceChannelSettingActivity extends BaseActivity implements
		View.OnClickListener, WvrDeviceSettingListener {
	/**
	 * Built over searchList itself, so clearing and refilling that list and then calling
	 * notifyDataSetChanged is enough to refresh the chooser dialog.
	 */
	private WvrSearchCameraAdapter searchCameraAdapter;
	private LinearLayout wvr_tongdao0_item, wvr_tongdao1_item,
			wvr_tongdao2_item, wvr_tongdao3_item;
	
	// 各通道的内容区域
	private LinearLayout one_channel_item,two_channel_item, three_channel_item,four_channel_item;
	/**
	 * Set by showChannelView to the most recently opened view; collapsing a channel does not reset
	 * it, and the search chooser writes its pick here.
	 */
	private ChannelView curChannelView;

	/**
	 * One expanded flag per channel header; onClick clears the other three whenever one opens, so
	 * at most one is true.
	 */
	private boolean isOpentongdao1 = false;
	private boolean isOpentongdao2 = false;
	private boolean isOpentongdao3 = false;
	private boolean isOpentongdao4 = false;
	private ImageView tongdao_img0, tongdao_img1, tongdao_img2, tongdao_img3;
	private Device device;
	private DeviceManager deviceManager;

	/**
	 * Channel number to that channel's camera JSON; filled from the 8450 reply, updated by handler
	 * messages 13 and 14, and read back in order 0 to 3 by function(). A repeated channel in the
	 * reply keeps the later entry.
	 */
	private Map<Integer, JSONObject> deviceMap = new HashMap<Integer, JSONObject>();
	private List<WvrSearchDeviceModel> searchList = new ArrayList<WvrSearchDeviceModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_device_channel_setting_screen);
		initView();

		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Registered before the request is sent so the reply can reach callBackParams; onDestroy
		// clears it again.
		deviceManager.setWvrDeviceSettingListener(this);
		String deviceId = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(deviceId);

		showProgressDialog(getResources().getString(
				R.string.get_wvr_device_param_lable));
		// Timeout: message 11 hides the progress dialog even if no reply comes. When the reply
		// does arrive it also posts 11, so hideProgressDialog can run twice.
		sendHandler.sendEmptyMessageDelayed(11, 4 * 1000);
		device.getWvrDeviceParam(8450);
	}

	@Override
	protected void onDestroy() {
		deviceManager.setWvrDeviceSettingListener(null);
		super.onDestroy();
	}

	private void initView() {
		initHeaderView();

		setTitleText(getResources().getString(R.string.wvr_device_channel_lable));
		setBackText(getResources().getString(R.string.back));

		wvr_tongdao0_item = (LinearLayout) findViewById(R.id.wvr_tongdao0_item);
		wvr_tongdao1_item = (LinearLayout) findViewById(R.id.wvr_tongdao1_item);
		wvr_tongdao2_item = (LinearLayout) findViewById(R.id.wvr_tongdao2_item);
		wvr_tongdao3_item = (LinearLayout) findViewById(R.id.wvr_tongdao3_item);

		one_channel_item = (LinearLayout) findViewById(R.id.one_channel_item);
		two_channel_item = (LinearLayout) findViewById(R.id.two_channel_item);
		three_channel_item = (LinearLayout) findViewById(R.id.three_channel_item);
		four_channel_item = (LinearLayout) findViewById(R.id.four_channel_item);

		tongdao_img0 = (ImageView) findViewById(R.id.tongdao_img0);
		tongdao_img1 = (ImageView) findViewById(R.id.tongdao_img1);
		tongdao_img2 = (ImageView) findViewById(R.id.tongdao_img2);
		tongdao_img3 = (ImageView) findViewById(R.id.tongdao_img3);

		wvr_tongdao0_item.setOnClickListener(this);
		wvr_tongdao1_item.setOnClickListener(this);
		wvr_tongdao2_item.setOnClickListener(this);
		wvr_tongdao3_item.setOnClickListener(this);
		
		searchCameraAdapter=new WvrSearchCameraAdapter(this, searchList);
	}

	/**
	 * Builds {"mount_camras":[...]} from channels 0 to 3 in that order, skipping channels with no
	 * entry; for example, with only channels 0 and 2 set the array holds two objects, channel 0
	 * first. The outcome comes back through callBackSetResult as message 2.
	 */
	@Override
	protected void function() {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			JSONObject device1 = deviceMap.get(0);
			JSONObject device2 = deviceMap.get(1);
			JSONObject device3 = deviceMap.get(2);
			JSONObject device4 = deviceMap.get(3);

			if (device1 != null)
				jsonArray.put(device1);

			if (device2 != null)
				jsonArray.put(device2);

			if (device3 != null)
				jsonArray.put(device3);

			if (device4 != null)
				jsonArray.put(device4);

			jsonObject.put("mount_camras", jsonArray);
			device.setWvrDeviceParam(8202,
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示对应的通道内容
	 * 
	 * @param channel
	 * @param layout
	 */
	private void showChannelView(int channel, LinearLayout layout) {
		// Null when the channel has no camera yet; it is passed to the view unchanged.
		JSONObject jsonObject = deviceMap.get(channel);
		ChannelView chanView = new ChannelView(this, channel);
		// Clearing first keeps reopened channels from stacking views, since each open builds a
		// fresh ChannelView from the current deviceMap entry.
		layout.removeAllViews();
		layout.addView(chanView.getView());
		chanView.setObj(jsonObject);
		chanView.setSendHandler(sendHandler);
		chanView.setTextValue();
		curChannelView = chanView;
	}

	@Override
	public void onClick(View v) {
		// All four cases follow the same pattern. While ChannelView.isSearching is true, header
		// taps are ignored, so the open channel, and with it the target of the search result,
		// cannot change mid-search.
		switch (v.getId()) {
		case R.id.wvr_tongdao0_item:
			if(ChannelView.isSearching){
				return ;
			}
			// 如果不是展开状态，那么需要展开
			if (isOpentongdao1 == false) {
				isOpentongdao1 = true;
				tongdao_img0.setImageResource(R.drawable.index_arrow_down);
				one_channel_item.setVisibility(View.VISIBLE);
				showChannelView(0, one_channel_item);

				isOpentongdao2 = false;
				tongdao_img1.setImageResource(R.drawable.index_arrow);
				two_channel_item.setVisibility(View.GONE);

				isOpentongdao3 = false;
				tongdao_img2.setImageResource(R.drawable.index_arrow);
				three_channel_item.setVisibility(View.GONE);

				isOpentongdao4 = false;
				tongdao_img3.setImageResource(R.drawable.index_arrow);
				four_channel_item.setVisibility(View.GONE);
			}
			// 如果是展开状态，那么需要收缩
			else {
				isOpentongdao1 = false;
				tongdao_img0.setImageResource(R.drawable.index_arrow);
				one_channel_item.setVisibility(View.GONE);
			}
			break;
		case R.id.wvr_tongdao1_item:
			if(ChannelView.isSearching){
				return ;
			}
			// 如果不是展开状态，那么需要展开
			if (isOpentongdao2 == false) {
				isOpentongdao2 = true;
				tongdao_img1.setImageResource(R.drawable.index_arrow_down);
				two_channel_item.setVisibility(View.VISIBLE);
				showChannelView(1, two_channel_item);

				isOpentongdao1 = false;
				tongdao_img0.setImageResource(R.drawable.index_arrow);
				one_channel_item.setVisibility(View.GONE);

				isOpentongdao3 = false;
				tongdao_img2.setImageResource(R.drawable.index_arrow);
				three_channel_item.setVisibility(View.GONE);

				isOpentongdao4 = false;
				tongdao_img3.setImageResource(R.drawable.index_arrow);
				four_channel_item.setVisibility(View.GONE);
			}
			// 如果是展开状态，那么需要收缩
			else {
				isOpentongdao2 = false;
				tongdao_img1.setImageResource(R.drawable.index_arrow);
				two_channel_item.setVisibility(View.GONE);
			}
			break;
		case R.id.wvr_tongdao2_item:
			if(ChannelView.isSearching){
				return ;
			}
			// 如果不是展开状态，那么需要展开
			if (isOpentongdao3 == false) {
				isOpentongdao3 = true;
				tongdao_img2.setImageResource(R.drawable.index_arrow_down);
				three_channel_item.setVisibility(View.VISIBLE);
				showChannelView(2, three_channel_item);

				isOpentongdao1 = false;
				tongdao_img0.setImageResource(R.drawable.index_arrow);
				one_channel_item.setVisibility(View.GONE);

				isOpentongdao2 = false;
				tongdao_img1.setImageResource(R.drawable.index_arrow);
				two_channel_item.setVisibility(View.GONE);

				isOpentongdao4 = false;
				tongdao_img3.setImageResource(R.drawable.index_arrow);
				four_channel_item.setVisibility(View.GONE);
			}
			// 如果是展开状态，那么需要收缩
			else {
				isOpentongdao3 = false;
				tongdao_img2.setImageResource(R.drawable.index_arrow);
				three_channel_item.setVisibility(View.GONE);
			}
			break;
		case R.id.wvr_tongdao3_item:
			if(ChannelView.isSearching){
				return ;
			}
			// 如果不是展开状态，那么需要展开
			if (isOpentongdao4 == false) {
				isOpentongdao4 = true;
				tongdao_img3.setImageResource(R.drawable.index_arrow_down);
				four_channel_item.setVisibility(View.VISIBLE);
				showChannelView(3, four_channel_item);

				isOpentongdao1 = false;
				tongdao_img0.setImageResource(R.drawable.index_arrow);
				one_channel_item.setVisibility(View.GONE);

				isOpentongdao2 = false;
				tongdao_img1.setImageResource(R.drawable.index_arrow);
				two_channel_item.setVisibility(View.GONE);

				isOpentongdao3 = false;
				tongdao_img2.setImageResource(R.drawable.index_arrow);
				three_channel_item.setVisibility(View.GONE);

			}
			// 如果是展开状态，那么需要收缩
			else {
				isOpentongdao4 = false;
				tongdao_img3.setImageResource(R.drawable.index_arrow);
				four_channel_item.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 展示搜索结果
	 */
	private void showSearchCameraResult() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.add_search_result));
		builder.setCancelable(true);
		// The chosen row's model is pushed into curChannelView, which is the channel open when the
		// search started, because headers are locked during a search.
		builder.setAdapter(searchCameraAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				WvrSearchDeviceModel item = (WvrSearchDeviceModel) searchCameraAdapter.getItem(which);
				
				curChannelView.setSearchValue(item);
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * 设备参数的返回结果
	 */
	@Override
	public void callBackParams(int userId, String result, int paramId) {
		// The listener is shared through DeviceManager, so replies for other devices are ignored.
		if (userId == device.getUserid()) {
			if (paramId == 8450) {// 返回通道配置信息

				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject
							.getJSONArray("mount_camras");

					// Each entry needs an int "channel"; a JSONException stops the loop with
					// earlier entries already stored and skips message 11, leaving the timeout to
					// hide the dialog.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						int channel = obj.getInt("channel");
						deviceMap.put(channel, obj);
					}

					sendHandler.sendEmptyMessage(11);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			
			else if (paramId == 8467) {// 返回搜索的结果
			
				try {
					// Cleared before parsing, so header taps are unlocked even if the reply cannot
					// be parsed; in that case message 10 is not sent.
					ChannelView.isSearching = false;
			
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("Cameras");
					// Each search replaces the previous results. Every field read below must be
					// present, or the whole reply is dropped at the first missing one.
					searchList.clear();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						WvrSearchDeviceModel model = new WvrSearchDeviceModel();
			
						model.setAlias(obj.getString("alias"));
						model.setDeviceid(obj.getString("deviceid"));
						model.setDhcp_enable(obj.getInt("dhcp_enable"));
						model.setIpaddr(obj.getString("ipaddr"));
						model.setMac(obj.getString("mac"));
						model.setPassword(obj.getString("password"));
						model.setPort(obj.getInt("port"));
						model.setStreamid(obj.getInt("streamid"));
						model.setUsername(obj.getString("username"));
			
						searchList.add(model);
					}
			
					sendHandler.sendEmptyMessage(10);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void callBackSetResult(int userId, int values) {
		// The result code goes into both arg1 and arg2. The handler reads arg1: 0 shows a failure
		// toast, 1 shows success and closes the screen, and any other value does nothing.
		Message msg = sendHandler
				.obtainMessage(2, values, values);
		sendHandler.sendMessage(msg);
	}

	/**
	 * Created during activity construction on the main thread, so listener callbacks hand their UI
	 * work to the main looper through this handler.
	 */
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0, 12, 13 and 14 are not posted from this class; this handler is handed to
			// each ChannelView in showChannelView.
			if (msg.what == 0) {// 发送搜索
				showProgressDialog1(getResources().getString(R.string.searching_tip));
				System.out.println("发送搜索...");
				device.getWvrDeviceParam(8467);
			} else if (msg.what == 2) {// 设置结果
				if (msg.arg1 == 0) {
					showToast(getResources().getString(R.string.alias_setting_failes));
				} else if (msg.arg1 == 1) {
					showToast(getResources().getString(R.string.alias_setting_success));
					finish();
				}
			} else if (msg.what == 10) {// 搜索结果
				// An empty search result shows a toast instead of the chooser. The progress dialog
				// is hidden either way.
				if (searchList.size() > 0) {
					searchCameraAdapter.notifyDataSetChanged();
					showSearchCameraResult();
				} else {
					Toast.makeText(WvrDeviceChannelSettingActivity.this,
							getResources().getString(R.string.add_search_no), Toast.LENGTH_SHORT).show();
				}
				hideProgressDialog();
			}else if (msg.what == 11) {// 获取通道信息完成或超时
				hideProgressDialog();
			} else if (msg.what == 12) {
				hideProgressDialog();
				ChannelView.isSearching = false ;
			} else if (msg.what == 13) {//添加成功
				try {
					// msg.obj must be a JSONObject carrying an int "channel"; it replaces that
					// channel's entry, so function() will send it.
					JSONObject obj = (JSONObject)msg.obj ;
					int channel = obj.getInt("channel");
					deviceMap.put(channel, obj);
					showToast(getResources().getString(R.string.add_suc_lable));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == 14) {//删除成功
				// The channel number arrives in arg1. Removing it means function() leaves that
				// channel out of mount_camras.
				int channel = msg.arg1 ;
				deviceMap.remove(channel);
				showToast(getResources().getString(R.string.delete_suc_lable));
		    }
			
		}
	};
}
