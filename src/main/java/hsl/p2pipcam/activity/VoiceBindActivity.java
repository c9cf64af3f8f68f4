/*
 * Plays the Wi-Fi name and password as tones so a nearby camera can pick them up, then repeatedly
 * searches the local network and lists the cameras that answer. onCreate reads the credentials,
 * raises the music volume and starts playback on a worker thread. When playback ends, taskRunnable
 * starts a search loop on the main thread. Each result passes through CallBack_SearchDevice into
 * listData. A countdown driven by freshHandler reveals the list at zero, and choosing a device
 * opens DeviceAddActivity and closes this screen and the Wi-Fi entry screens.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.SearchCameraAdapter;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class VoiceBindActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener{
	  static{
	    // Runs once, when the class is first initialised, before any instance uses the voice
	    // player.
	    System.loadLibrary("voiceRecog");
	  }
	/**
	 * Maps device ID to MAC. It is read only to reject a device ID that is already in listData.
	 */
	private Map<String, String> macMap = new HashMap<String, String>();
	private DeviceManager deviceManager;
	/******下拉刷新列表*******/
	private List<DeviceModel> listData = new ArrayList<DeviceModel>();
	private SearchCameraAdapter searchCameraAdapter;
	private PullToRefreshListView list_devices;
    private Handler handler = new Handler();
    private String wifi_name,wifi_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_bind_screen);
		// The device manager gets this activity before any search runs. Searches start later, from
		// taskRunnable or a pull-to-refresh.
		deviceManager= DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.initSearchDevice(this);
	    initView();
	    // These extras come from VoiceConnectionActivity. getStringExtra returns null if an extra
	    // is absent.
	    wifi_name = getIntent().getStringExtra("wifi_name");
	    wifi_pwd = getIntent().getStringExtra("wifi_pwd");
	    
	      //设置音量
	    autoSetAudioVolumn();
		player = new VoicePlayer();
		// The player's tone set is 19 frequencies from 4000 to 7600 Hz, in 200 Hz steps.
		player.setFreqs(new int[]{4000,4200,4400,4600,4800,5000,5200,5400,5600,5800,6000,6200,6400,6600,6800,7000,7200,7400,7600});
		player.setListener(new VoicePlayerListener() {
			@Override
			public void onPlayStart(VoicePlayer player) {}
			@Override
			public void onPlayEnd(VoicePlayer player) {
				// The first search runs 5 seconds after playback ends. `handler` was created on
				// the main thread, so taskRunnable runs there and may touch views.
				handler.postDelayed(taskRunnable, 5000);
			}
		});
		new Thread(){
			public void run() {
				super.run();
				// Encoding and playback run off the UI thread so the screen stays responsive while
				// the tones play.
				player.play(DataEncoder.encodeSSIDWiFi(wifi_name, wifi_pwd), 1, 200);
			};
		}.start();
	}
	public void autoSetAudioVolumn()
	  {
	    AudioManager audiomanage = (AudioManager)getSystemService(AUDIO_SERVICE);
	 
	    // 获取系统最大音量
	    int max = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // 设置当前音量为最大音量的90%
	    audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, (int)((double)max * 0.9), 0);
	  }

	/**
	 * Parses one search result. A missing key throws JSONException, which is printed, and the
	 * result is dropped. A device is added only if its ID is non-empty, not yet seen, and reports
	 * a non-zero SmartConnect. Message 3 only refreshes the adapter; the list itself stays hidden
	 * until the countdown or taskRunnable shows it.
	 */
	public void CallBack_SearchDevice(String data){
		try {
			JSONObject json = new JSONObject(data);
			
		    String mac = json.getString("Mac");
		    String name = json.getString("DeviceName");
		    String did = json.getString("DeviceID");
		    String ipaddr = json.getString("IP");
		    int port = json.getInt("Port");
		    int deviceType = json.getInt("DeviceType");
		    int smartconntion = json.getInt("SmartConnect");
		    System.out.println("DID="+did+"    smartconnection==="+smartconntion);
		    if (!macMap.containsKey(did)&&!TextUtils.isEmpty(did)&&smartconntion!=0) {
		    	macMap.put(did, mac);
				DeviceModel deviceModel = new DeviceModel();
				deviceModel.setDevID(did);
				deviceModel.setDevName(name);
				deviceModel.setDevIP(ipaddr);
				deviceModel.setPort(port);
				deviceModel.setDevMac(mac);
				deviceModel.setDeviceType(deviceType);
				listData.add(deviceModel);
				freshHandler.sendEmptyMessage(3);
			}
		    } catch (JSONException e) {
			      e.printStackTrace();
			    }
	}
	private LinearLayout loading_view;
	private ImageView loading;
	private TextView num_item;
	private  AnimationDrawable animationDrawable;
    /**
     * Countdown shown to the user. The first tick comes 1.5 s after initView, then one every 2 s,
     * so num reaches 0 at 29.5 s and the list is forced visible at 31.5 s.
     */
    private int num = 15;
	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.voice_bind_title_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		
		loading_view = (LinearLayout)findViewById(R.id.loading_view);
		loading = (ImageView)findViewById(R.id.loading);
		loading.setImageResource(R.drawable.voice_con_anim);
	    animationDrawable = (AnimationDrawable) loading.getDrawable();
	    animationDrawable.start();
	    num_item = (TextView)findViewById(R.id.num_item);
	    num_item.setText(""+num);
	    // Starts the countdown. Each message 0 either decrements num and reschedules itself, or
	    // shows the list.
	    freshHandler.sendEmptyMessageDelayed(0, 1500);
	    
		list_devices = (PullToRefreshListView) findViewById(R.id.list_devices);
		searchCameraAdapter=new SearchCameraAdapter(this,listData);
		list_devices.setAdapter(searchCameraAdapter);
		list_devices.setonRefreshListener(this);
		list_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceModel deviceModel = (DeviceModel) parent.getItemAtPosition(position) ;
				Intent intent=new Intent(VoiceBindActivity.this,DeviceAddActivity.class);
				// CLEAR_TOP reuses an existing DeviceAddActivity and drops any activities above
				// it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("model", deviceModel);
				startActivity(intent);
				VoiceBindActivity.this.finish();
				// Closes every screen registered in voiceConnetActivits, then clears the list so
				// the finished activities are no longer held.
				for(Activity activity : voiceConnetActivits){
					activity.finish();
				}
				voiceConnetActivits.clear();
			}
		});
		
	}
	 /**
	  * Message codes: 0 is a countdown tick, 2 refreshes the adapter and shows the list if it has
	  * devices, 3 only refreshes the adapter, 4 ends the pull-to-refresh animation.
	  */
	 private Handler freshHandler = new Handler() {
		    public void handleMessage(android.os.Message msg) {
		      super.handleMessage(msg);
		      if (msg.what == 0) {
		    	  if(num == 0){
		    		  // At zero the list is shown even if it is empty.
		    		  searchCameraAdapter.notifyDataSetChanged();
		    		  loading_view.setVisibility(View.GONE);
		    		  list_devices.setVisibility(View.VISIBLE);
		    	  }else{
		    		  num -- ;
		    		  num_item.setText(""+num);
		    		  freshHandler.sendEmptyMessageDelayed(0, 2000);
		    	  }
		    }
		      else if (msg.what == 2)
		      {
		    	  searchCameraAdapter.notifyDataSetChanged();
		    	  if(listData.size()>0){
		    		  loading_view.setVisibility(View.GONE);
		    		  list_devices.setVisibility(View.VISIBLE);
		    	  }
		      }else if(msg.what == 3){
		    	  searchCameraAdapter.notifyDataSetChanged();
		      }else if(msg.what == 4){
		    	  list_devices.onRefreshComplete();
		      }
		    }
		  };
	  /**
	   * Each run triggers one search and reposts itself after 3 seconds, so searches repeat until
	   * `destroyed` is set.
	   */
	  private class TaskRunnable implements Runnable{

		@Override
		public void run() {
			// Stops a run that was already queued when onDestroy ran.
			if (destroyed) {
				return;
			}
			System.out.println("正在搜索..........................");
			deviceManager.searchDevice();
			handler.postDelayed(taskRunnable,3000);
			// Shows the list as soon as any device exists, without waiting for the countdown.
			if(listData.size()>0){
	    		  loading_view.setVisibility(View.GONE);
	    		  list_devices.setVisibility(View.VISIBLE);
	    	  }
		}
		  
	  }
	private TaskRunnable taskRunnable = new TaskRunnable();
	private boolean destroyed;
	@Override
	public void onRefresh() {
		deviceManager.searchDevice();
		freshHandler.sendEmptyMessageDelayed(4, 6000);
		
	}
	@Override
	public void onListViewTouch() {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes only queued countdown ticks. The flag and removeCallbacks together end the
		// search loop.
		freshHandler.removeMessages(0);
		destroyed = true;
	    handler.removeCallbacks(taskRunnable);
	    // player.stop is called on a separate thread rather than on the UI thread.
	    new Thread(){
			public void run() {
				super.run();
				player.stop();
			};
		}.start();
	}
	private VoicePlayer player;
}
