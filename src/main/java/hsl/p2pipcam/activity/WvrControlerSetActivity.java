/*
 * Shows four controller button slots for one zone of a device and opens the bind screen for the
 * slot the user taps. onCreate resolves the device and zone model from the intent extras, and
 * initView draws the slots. With tag 0 every slot is plain and tappable; otherwise slots already
 * filled in the model's data1 map for the current group of four get the add icon. With tag 2 it
 * also requests device parameters, and the JSON reply arrives in smartAlarmCodeGetParamsResult.
 * That method rebuilds the data and data1 maps and passes the model through freshHandler, which
 * redraws the slots and closes the progress dialog.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrControlerSetActivity extends BaseActivity implements View.OnClickListener, SmartAlarmSetListener
{
	private DeviceManager deviceManager;
	private Device device;
	private String name;
	private int tag = 0; //0进入该界面为全设放，2进去更改绑定传感器
	/**
	 * Group of four sits on screen; slot positions 0-3 map to sits index*4 through index*4+3.
	 */
	private int index = 0;
	/**
	 * Zone model taken from the device's list data in onCreate; its data map holds one SitModel
	 * per slot (keys 0-3), and data1 holds one per sit number.
	 */
	private TerminalModel model;
	private ImageView bufang_item;
	
	private ImageView cefang_item; 
	private ImageView open_lock_item; 
	private ImageView alarm_item;
	/**
	 * Slot position 0-3 of the last tap, or -1 until a slot is tapped; it is passed on to the bind
	 * screen.
	 */
	private int selected = -1;
	
    /**
     * Created while the activity is built, so handleMessage runs on that thread and can touch
     * views even when the param callback comes from another thread.
     */
    private Handler freshHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				TerminalModel model_ = (TerminalModel) msg.obj;
				// Same lookup as the non-zero tag branch of initView: for index 2, sits 8 to 11
				// are checked.
				int id = index * 4;
				SitModel bufang_item_Model = model_.getData1().get(id);
				SitModel cefang_item_Model = model_.getData1().get(id + 1 );
				SitModel open_lock_item_Model = model_.getData1().get(id + 2);
				SitModel alarm_item_Model = model_.getData1().get(id + 3);

				// A filled sit shows the add icon; an empty one gets the plain icon and becomes
				// tappable.
				if (bufang_item_Model != null)
				{
					
					bufang_item.setImageResource(R.drawable.wvr_control_bf_add_icon);
					
				}
				else
				{
					bufang_item.setImageResource(R.drawable.wvr_control_bf_icon);
					bufang_item.setOnClickListener(WvrControlerSetActivity.this);
				}
				
				if (cefang_item_Model != null)
				{
					cefang_item.setImageResource(R.drawable.wvr_control_cf_add_icon);
				}
				else
				{
					cefang_item.setImageResource(R.drawable.wvr_control_cf_icon);
					cefang_item.setOnClickListener(WvrControlerSetActivity.this);
				}
				
				if (open_lock_item_Model != null)
				{
					open_lock_item.setImageResource(R.drawable.wvr_control_lock_add_icon);
				}
				else
				{
					open_lock_item.setImageResource(R.drawable.wvr_control_lock_icon);
					open_lock_item.setOnClickListener(WvrControlerSetActivity.this);
				}
				
				if (alarm_item_Model != null)
				{
					alarm_item.setImageResource(R.drawable.wvr_control_alarm_add_icon);
				}
				else
				{
					alarm_item.setImageResource(R.drawable.wvr_control_alarm_icon);
					alarm_item.setOnClickListener(WvrControlerSetActivity.this);
				}
				// Closes the dialog opened in onCreate for tag 2.
				hideProgressDialog();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wvr_controler_set_screen);
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setSmartAlarmSetListener(this);
		Intent intent = getIntent();
		String did = intent.getStringExtra("did");
		device = deviceManager.getDevice(did);
		// An unknown did ends the screen at once, since every later step needs the device.
		if (device != null)
		{
			name = getIntent().getStringExtra("name");
			tag = getIntent().getIntExtra("tag", 0);
			index = getIntent().getIntExtra("index", 0); //0,1,2,3
			
			// The zone name from the intent is mapped to a key, and the zone model sits one
			// position after that key in the list data.
			int key = device.getWvrZoneMap().get(name);
			
			model = device.getListData().get(key + 1);
			initView();
			if (tag == 2)
			{
				showProgressDialog1(getResources().getString(R.string.load_str));
				// The reply comes back later through smartAlarmCodeGetParamsResult, and the dialog
				// stays up until freshHandler handles it.
				device.getWvrDeviceParam(8474);
			}
		}
		else
		{
			finish();
		}
	}
	
	@Override
	protected void back()
	{
		// With tag 2 the terminal list is brought back to the top with CLEAR_TOP before this
		// screen closes; with other tags it just closes.
		if (tag == 2)
		{
			Intent intent = new Intent(this, WvrDeviceTerminalActivity.class);
			intent.putExtra("did", device.getDeviceModel().getDevID());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Same navigation as back(); after finishing, the key event is still passed to the
				// superclass.
				if (tag == 2)
				{
					Intent intent = new Intent(this, WvrDeviceTerminalActivity.class);
					intent.putExtra("did", device.getDeviceModel().getDevID());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
				
				break;
				
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	private void initView()
	{
		initHeaderView();
		setTitleText( getResources().getString(R.string.search_terminal_lable));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		
		bufang_item = (ImageView) findViewById(R.id.bufang_item);
		cefang_item = (ImageView) findViewById(R.id.cefang_item);
		open_lock_item = (ImageView) findViewById(R.id.open_lock_item);
		alarm_item = (ImageView) findViewById(R.id.alarm_item);
		
		// For tag 0, index becomes the first slot whose data entry is null. For example, slots 0
		// and 1 filled and slot 2 empty gives index 2; if all four are filled, the intent value is
		// kept.
		if (tag == 0)
		{
			SitModel bufang_item_Model = model.getData().get(0);
			SitModel cefang_item_Model = model.getData().get(1);
			SitModel open_lock_item_Model = model.getData().get(2);
			SitModel alarm_item_Model = model.getData().get(3);

			if (bufang_item_Model == null)
			{
				index = 0; 
			}
			else if (cefang_item_Model == null)
			{
				index = 1; 
			}
			else if (open_lock_item_Model == null)
			{
				index = 2; 
			}
			else if (alarm_item_Model == null)
			{
				index = 3; 
			}
			
			// In this mode all four slots show the plain icon and are tappable.
			bufang_item.setImageResource(R.drawable.wvr_control_bf_icon);
			cefang_item.setImageResource(R.drawable.wvr_control_cf_icon);
			open_lock_item.setImageResource(R.drawable.wvr_control_lock_icon);
			alarm_item.setImageResource(R.drawable.wvr_control_alarm_icon);
			
			bufang_item.setOnClickListener(this);
			cefang_item.setOnClickListener(this);
			open_lock_item.setOnClickListener(this);
			alarm_item.setOnClickListener(this);
		}
		else
		{
			// For other tags, the four sits of group index are read from data1; for example, index
			// 1 checks keys 4 to 7.
			int id = index * 4;
			SitModel bufang_item_Model = model.getData1().get( id );
			SitModel cefang_item_Model = model.getData1().get( id + 1);
			SitModel open_lock_item_Model = model.getData1().get( id + 2 );
			SitModel alarm_item_Model = model.getData1().get( id + 3 );

			// Filled sits show the add icon and get no listener here; empty ones are tappable.
			if (bufang_item_Model != null)
			{
				bufang_item.setImageResource(R.drawable.wvr_control_bf_add_icon);
			}
			else
			{
				bufang_item.setImageResource(R.drawable.wvr_control_bf_icon);
				bufang_item.setOnClickListener(this);
			}
			
			if (cefang_item_Model != null)
			{
				cefang_item.setImageResource(R.drawable.wvr_control_cf_add_icon);
			}
			else
			{
				cefang_item.setImageResource(R.drawable.wvr_control_cf_icon);
				cefang_item.setOnClickListener(this);
			}
			
			if (open_lock_item_Model != null)
			{
				open_lock_item.setImageResource(R.drawable.wvr_control_lock_add_icon);
			}
			else
			{
				open_lock_item.setImageResource(R.drawable.wvr_control_lock_icon);
				open_lock_item.setOnClickListener(this);
			}
			
			if (alarm_item_Model != null)
			{
				alarm_item.setImageResource(R.drawable.wvr_control_alarm_add_icon);
			}
			else
			{
				alarm_item.setImageResource(R.drawable.wvr_control_alarm_icon);
				alarm_item.setOnClickListener(this);
			}
		}
	}
	
	public void onClick(View v)
	{
		// If the view is none of the four slots, sit stays 0 and selected keeps its last value.
		int sit = 0; 
		int id = v.getId();
		
		if (id == R.id.bufang_item)
		{
			// The sit number is the group offset plus the slot position: index 1 with the cefang
			// slot gives 5.
			sit = index * 4 + 0;
			selected = 0;
		}
		else if (id == R.id.cefang_item)
		{
			sit = index * 4 + 1;
			selected = 1;
		}
		else if (id == R.id.open_lock_item)
		{
			sit = index * 4 + 2;
			selected = 2;
		}
		else if (id == R.id.alarm_item)
		{
			sit = index * 4 + 3;
			selected = 3;
		}
		
		// The bind screen receives the device id, zone name, absolute sit number and slot
		// position.
		Intent intent = new Intent(this, WvrDeviceBindActivity.class);
		intent.putExtra("did", device.getDeviceModel().getDevID());
		intent.putExtra("name", model.getName());
		intent.putExtra("sit", sit);
		intent.putExtra("selected", selected);
		startActivity(intent);
	}
	
	@Override
	public void smartAlarmCodeGetParamsResult(long userid, String result)
	{
		// Replies for other devices that reach this listener are ignored.
		if (userid == device.getUserid())
		{
			try
			{
				// Parses into the list entry at position 1, and the handler redraws from that same
				// object.
				TerminalModel model_ = device.getListData().get(1);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("zone");
				
				for (int i=0; i<jsonArray.length() && i != 1; i++) //只处理第一个分区
				{
					// Both maps are emptied first so entries from an earlier reply do not linger.
					model_.getData().clear();
					model_.getData1().clear();
					model_.setIndex(i);
					JSONObject object = jsonArray.getJSONObject(i);
					model_.setAudioStatus(object.getInt("alarm_audio"));
					JSONArray jsonArray2 = object.getJSONArray("sit");

					for (int j=0; j<jsonArray2.length(); j++)
					{
						if (i == 0)
						{
							SitModel smodel = null; 
							JSONObject terminal = jsonArray2.getJSONObject(j);
							int code = terminal.getInt("code"); // sit的code为2时，该通道才有效。
							if (code == 2)
							{
								String alias = terminal.getString("alias");
								int key = terminal.getInt("key");
								int linkage_channel = terminal.getInt("link_channel");
								int Presetbit = terminal.getInt("ptz");
								// Sits 0-3, 4-7, 8-11 and 12-15 feed slots 0 to 3 of the data map.
								// An empty alias falls back to the zone name plus the slot number
								// 1-4.
								if (j < 4) // 第1组通道
								{
									if (TextUtils.isEmpty(alias))
									{
										alias = model_.getName()+"1";
									}
									smodel = new SitModel();
									smodel.setCode(code);
									smodel.setAlias(alias);
									smodel.setKey(key);
									smodel.setLink_channel(linkage_channel);
									smodel.setPtz(Presetbit);
									smodel.setSit(0);
									// Within a group the first valid sit fills the slot, and a
									// later one replaces it only while the stored model's
									// alarm_bound is 0.
									SitModel bufang_item_Model = model_.getData().get(0);
									if (bufang_item_Model == null)
									{
										model_.getData().put(0, smodel);
									}
									else if (bufang_item_Model.getAlarm_bound() == 0)
									{
										model_.getData().put(0, smodel);
									}
								}
								else if (j < 8) // 第2组通道
								{
									if (TextUtils.isEmpty(alias))
									{
										alias = model_.getName()+"2";
									}
									smodel = new SitModel();
									smodel.setCode(code);
									smodel.setAlias(alias);
									smodel.setKey(key);
									smodel.setLink_channel(linkage_channel);
									smodel.setPtz(Presetbit);
									smodel.setSit(1);
									SitModel cefang_item_Model = model_.getData().get(1);
									
									if (cefang_item_Model == null)
									{
										model_.getData().put(1, smodel);
									}
									else if (cefang_item_Model.getAlarm_bound() == 0)
									{
										model_.getData().put(1, smodel);
									}
								}
								else if (j < 12) // 第3组通道
								{
									if (TextUtils.isEmpty(alias))
									{
										alias = model_.getName()+"3";
									}
									smodel = new SitModel();
									smodel.setCode(code);
									smodel.setAlias(alias);
									smodel.setKey(key);
									smodel.setLink_channel(linkage_channel);
									smodel.setPtz(Presetbit);
									smodel.setSit(2);
									SitModel open_lock_item_Model = model_.getData().get(2);
									if (open_lock_item_Model == null)
									{
										model_.getData().put(2, smodel);
									}
									else if (open_lock_item_Model.getAlarm_bound() == 0)
									{
										model_.getData().put(2, smodel);
									}
								}
								else if (j < 16) // 第4组通道
								{
									if (TextUtils.isEmpty(alias))
									{
										alias = model_.getName()+"4";
									}
									smodel = new SitModel();
									smodel.setCode(code);
									smodel.setAlias(alias);
									smodel.setKey(key);
									smodel.setLink_channel(linkage_channel);
									smodel.setPtz(Presetbit);
									smodel.setSit(3);
									SitModel alarm_item_Model = model_.getData().get(3);
									if (alarm_item_Model == null)
									{
										model_.getData().put(3, smodel);
									}
									else if (alarm_item_Model.getAlarm_bound() == 0)
									{
										model_.getData().put(3, smodel);
									}
								}
								// Every valid sit, including numbers 16 and above, is also stored
								// in data1 under its own number j, with the alias as set by the
								// group branch.
								smodel = new SitModel();
								smodel.setCode(code);
								smodel.setAlias(alias);
								smodel.setKey(key);
								smodel.setLink_channel(linkage_channel);
								smodel.setPtz(Presetbit);
								smodel.setSit(j);
								model_.getData1().put(j,smodel);
							}
						}
					}
				}
				// Sent even when no sit was valid, so once the JSON parses, the dialog is closed.
				Message message = freshHandler.obtainMessage(0, model_);
				freshHandler.sendMessage(message);				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void getSceneAlarmCodeParamsResult(long userid, String result)
	{
		
	}
	
	@Override
	public void setSmartAlarmCodeParamsResult(long userid, long id, int cmd)
	{
		
	}
}
