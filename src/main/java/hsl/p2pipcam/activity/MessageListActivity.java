/*
 * Shows a camera's messages and files on five swipeable pages: alarm messages, local recordings,
 * recordings on the camera's card, local images and images stored on the camera. The three local
 * pages are filled once by background tasks from device.queryMessageList. The card and
 * remote-image pages are filled file by file through the recordFileList callback and paged with
 * pull-down (reload) and pull-up (next index). Deletion, download progress and refresh timeouts
 * all come back through freshHandler so that lists and adapters change only on the main thread.
 * The int field tab is shared by every handler and selects the list, adapter and page that an
 * action works on.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.MessageAdapter;
import hsl.p2pipcam.activity.adapter.ViewPagerAdapter;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.bean.common_model.BitmpUtil;
import hsl.p2pipcam.bean.common_model.DateModel;
import hsl.p2pipcam.bean.common_model.MyFileManager;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.listener.MessageListListener;
import hsl.p2pipcam.manager.listener.MessageListener;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements MessageListener,View.OnClickListener, PullToRefreshListView.OnRefreshListener, MessageAdapter.ClickImageListener, ViewPager.OnPageChangeListener,MessageListListener,PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Public alarm kind codes; nothing in this class reads them.
	 */
	public static final int ALARM_MOTION_HAPPEN = 1;
	public static final int ALARM_SOUND_HAPPEN = 3;
	/**
	 * Day windows for card recordings (bcalendar/eCalendar) and remote images (the *Image pair);
	 * refreshes shift them back a day at a time.
	 */
	private Calendar bcalendar,bcalendarImage;
	private Calendar eCalendar,eCalendarImage;
	private DeviceManager deviceManager;
	private Device device;
	private RelativeLayout alarm_layout, local_layout, tf_layout, img_layout;
	private ImageView alarm_item, local_item, tf_item, img_item;
	/**
	 * Page views in ViewPager order; the index of each equals its *_TYPE constant and the value of
	 * tab.
	 */
	private List<View> viewList = new ArrayList<View>();
	
	private ListView alarm_msg_item;
	private MessageAdapter alarmAdapter;
	private List<MessageModel> alarmListData = new ArrayList<MessageModel>();
	
	private ListView local_msg_item;
	private MessageAdapter localAdapter;
	private List<MessageModel> localListData = new ArrayList<MessageModel>();
	
	private com.handmark.pulltorefresh.library.PullToRefreshListView tf_msg_item;
	private MessageAdapter tfAdapter;
	private List<MessageModel> tfListData = new ArrayList<MessageModel>();
	/**
	 * Collects card recordings from recordFileList calls on the callback thread until its size
	 * reaches the reported total, then is moved into tfListData by publishList.
	 */
	private List<MessageModel> tfTempListData = new ArrayList<MessageModel>();
	
	private ListView img_msg_item;
	private MessageAdapter imgAdapter;
	private List<MessageModel> imgListData = new ArrayList<MessageModel>();
	
	private RelativeLayout remoteImageLayout;
	private ImageView remoteImageItem;
	private com.handmark.pulltorefresh.library.PullToRefreshListView msg_remote_item;
	private MessageAdapter remoteImageAdapter;
	private List<MessageModel> remoteListData = new ArrayList<MessageModel>();
	/**
	 * Same accumulator as tfTempListData, for names containing ".jpg".
	 */
	private List<MessageModel> remoteTempListData=new ArrayList<MessageModel>();
	private ViewPager vPager;
	private ViewPagerAdapter pagerAdapter;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private FrameLayout deleteView;

	private boolean isEdit = false;

	private boolean isSearchToday = true;

	private boolean myFlag = false;
	/**
	 * Static, so it is shared by every instance; set when a download starts and cleared when
	 * DownloadThread ends or the activity is destroyed.
	 */
	public static boolean isDownloading;
	/**
	 * Expected byte count of the current download, taken from the model's video size and compared
	 * with the native download position.
	 */
	private int totalSize=0;
	private String localPath="";
	private ProgressBar download_progressbar_1;
	private MessageModel msgModel;
	/**
	 * File name to full path for each plain file under FileHelper.IMAGE_PATH, filled by
	 * LoadAlarmTask.
	 */
	private Map<String,String> filePathMap=new HashMap<String,String>();
	private ImageView holderImage;
	private TextView selectAllItem,deletedItem;
	private int refreshType=0;	//刷新的类型：0为录像，1为图片
	private boolean isFresh=false;
	private int freshType=0;	//0:第一次请求数据 1:下拉刷新 2：上拉加载
	/**
	 * The one active download poller, kept so that onDestroy can stop it.
	 */
	private DownloadThread downloadThread;
	/**
	 * Selected models still waiting for remote deletion; refilled by delete() before each batch of
	 * at most ten.
	 */
	private List<MessageModel> myList=new ArrayList<MessageModel>();
	/**
	 * Created on the main thread, so every message and posted Runnable runs there. Codes: 0 card
	 * list ready, 1 download progress, 2 download finished, 3 remote image list ready, 4 remote
	 * delete reply, 5 refresh timeout.
	 */
	private Handler freshHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 follows a publishList Runnable on the same queue, so tfListData is already
			// updated when the adapter is notified; an empty list after a pull-up shows the
			// empty-data toast.
			if(msg.what==0){
				tf_msg_item.onRefreshComplete();
				tf_msg_item.requestLayout();
				tfAdapter.notifyDataSetChanged();
				if(freshType==2&&tfListData.size()==0){					
					Toast.makeText(MessageListActivity.this, getStringText(R.string.hsl_data_empty), Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==1){
				// arg1 holds the native download position in bytes; the bar's max was set to
				// totalSize, so the bar fills as pos nears it.
				int pos=msg.arg1;	
				if(download_progressbar_1!=null){
					System.out.println("pos==="+pos);
					download_progressbar_1.setProgress(pos);
				}else{
					return;
				}
			}else if(msg.what==2){//下载完刷新
				// Only alarmAdapter is notified here, whatever page started the download.
				alarmAdapter.notifyDataSetChanged();
				download_progressbar_1.setVisibility(View.GONE);
			}else if(msg.what==3){//远程图片
				// Same as code 0, for the remote image page.
				Log.i("request_state", "success");
				msg_remote_item.onRefreshComplete();
				msg_remote_item.requestLayout();
				remoteImageAdapter.notifyDataSetChanged();
				if(freshType==2&&remoteListData.size()==0){					
					Toast.makeText(MessageListActivity.this, getStringText(R.string.hsl_data_empty), Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what==4){	//删除远程图片回调
				// arg1 is the device's error value; 0 means the batch of up to ten was deleted.
				if(msg.arg1==0){
					List<MessageModel> list=new ArrayList<MessageModel>();
					if(tab==0){
						list=alarmListData;
				    }else if(tab==1){
					list=localListData;
				    }else if(tab==2){
					list=tfListData;
				    }else if(tab==3){
					list=imgListData;
				    }else if(tab==4){
					list=remoteListData;
				    }
					// An empty pending list means there is no batch to reconcile, so the progress
					// dialog is closed and nothing else changes.
					if(myList.size()==0){
						hideProgressDialog();
						return;
					}
					int curSize;
					// The reply covers the first ten entries of myList at most. Example with 23
					// selected: replies cover 10, then 10, then 3; only the last has fewer than
					// ten, so it closes the dialog and starts no further batch.
					if(myList.size()>10){
						curSize=10;
					}else{
						hideProgressDialog();
						curSize=myList.size();
					}
					List<MessageModel> tempList = new ArrayList<MessageModel>();
					for(int i=0;i<curSize;i++){
						tempList.add(myList.get(i));
					}
					// Removes each deleted model from the page list by matching path; the break
					// after remove leaves the for-each before it can throw
					// ConcurrentModificationException.
					for(MessageModel model:tempList){
						for(MessageModel m:list){
							if(model.getPath().equals(m.getPath())){
							   list.remove(m);
							   break;
							}
						}
					}				
					if(tab == 0){
						 alarmAdapter.notifyDataSetChanged();
					}else if(tab  == 1){
		    		      localAdapter.notifyDataSetChanged();
		    		 }else if(tab  == 2){
		    		      tfAdapter.notifyDataSetChanged();
		    		 }else if(tab  == 3){
		    		      imgAdapter.notifyDataSetChanged();
		    		 }else if(tab  == 4){
		    		      remoteImageAdapter.notifyDataSetChanged();
		    		}
					// A full batch of ten means more may be selected, so delete() rebuilds myList
					// from the remaining selected items and sends the next ten.
					if(curSize>=10){
						delete(list);
					}
				}else{
					// A non-zero error keeps every item in the list and only closes the dialog and
					// shows the failure toast.
					hideProgressDialog();
					showToast(getString(R.string.hsl_delete_failed));
				}				 
			}
			else if(msg.what==5){
				// Runs five seconds after every pull, whether or not data arrived, and stops the
				// spinner on the list chosen by refreshType.
				Log.i("request_state", "time_out");
				if(refreshType==0){
					tf_msg_item.onRefreshComplete();
				}else{
					msg_remote_item.onRefreshComplete();
				}
				
			}
		};
	};
	
	/**
	 * Starts a throwaway thread that sleeps 5000 ms and then posts code 5, so a pull whose reply
	 * never comes still ends its spinner.
	 */
	private void requestTimeOut(){
		new Thread(){
			public void run() {
				super.run();
				try {
					sleep(5000);
					freshHandler.sendEmptyMessage(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	
	}
	/**
	 * Tab and page indices; they must match the order of viewList and the branches in selectedTab.
	 */
	private static final int ALARM_TYPE = 0;
	private static final int LOCAL_TYPE = 1;
	private static final int TF_TYPE = 2;
	private static final int IMG_TYPE = 3;
	private static final int REMOTE_IMG_TYPE = 4;

	private int imageIndex;	//远程图片
	private int videoIndex;	//远程录像

	/**
	 * Builds the views before anything can call back, registers this activity as message and
	 * message-list listener on the shared DeviceManager, then starts the three loaders. The device
	 * comes from the "did" extra and may be null; each loader then returns an empty list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message1_screen);
		initActivity();
		updateNewTime();
		Intent intent = getIntent();
		String did = intent.getStringExtra("did");
		deviceManager=DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setMessageListener(this);
		deviceManager.setMessageListListener(this);
		device = deviceManager.getDevice(did);
		// The three tasks are independent and each fills only its own list on the main thread in
		// onPostExecute.
		new LoadAlarmTask().execute();
		new LoadImageTask().execute();
		new LoadLocalTask().execute();
	}

	/**
	 * Sets all four calendars to the current time, which marks "today" as the starting window for
	 * card and remote listing.
	 */
	private void updateNewTime(){
		this.bcalendar=Calendar.getInstance();
		bcalendar.setTime(new Date(System.currentTimeMillis()));
		
		this.bcalendarImage = Calendar.getInstance();
		bcalendarImage.setTime(new Date(System.currentTimeMillis()));
		
		
		this.eCalendar=Calendar.getInstance();
		this.eCalendar.setTime(new Date(System.currentTimeMillis()));
		
		
		this.eCalendarImage = Calendar.getInstance();
		this.eCalendarImage.setTime(new Date(System.currentTimeMillis()));
	}
	
	private void updateTimeText(Calendar calendar) {
		String nTime = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) 
				+ "-" + calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Inflates one layout per page and gives each page its own MessageAdapter, with
	 * downloadListener shared by all of them. Only the card and remote pages use the
	 * pull-to-refresh list in mode BOTH, so pull-down and pull-up reach onPullDownToRefresh and
	 * onPullUpToRefresh. Only the remote adapter gets the click-image listener.
	 */
	private void initActivity() {
		initHeaderView();
		setfunctionText(getResources().getString(R.string.model_manager_str));
		setBackText(getResources().getString(R.string.back));
		
		alarm_layout = (RelativeLayout) findViewById(R.id.alarm_layout);
		alarm_item = (ImageView) findViewById(R.id.alarm_item);
		local_layout = (RelativeLayout) findViewById(R.id.local_layout);
		local_item = (ImageView) findViewById(R.id.local_item);
		tf_layout = (RelativeLayout) findViewById(R.id.tf_layout);
		tf_item = (ImageView) findViewById(R.id.tf_item);
		img_layout = (RelativeLayout) findViewById(R.id.img_layout);
		img_item = (ImageView) findViewById(R.id.img_item);
		remoteImageLayout=(RelativeLayout)findViewById(R.id.remote_img_layout);
		remoteImageItem=(ImageView)findViewById(R.id.remote_img_item);

		alarm_layout.setOnClickListener(this);
		local_layout.setOnClickListener(this);
		tf_layout.setOnClickListener(this);
		img_layout.setOnClickListener(this);
		remoteImageLayout.setOnClickListener(this);
		
		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setOnPageChangeListener(this);

		LayoutInflater factory = getLayoutInflater();
		View v1 = factory.inflate(R.layout.msg_alarm_screen, null);
		View v2 = factory.inflate(R.layout.msg_local_screen, null);
		View v3 = factory.inflate(R.layout.msg_tf_screen, null);
		View v4 = factory.inflate(R.layout.msg_img_screen, null);
		View v5 = factory.inflate(R.layout.msg_remote_image_screen, null);

		alarm_msg_item = (ListView) v1.findViewById(R.id.alarm_msg_item);
		alarmAdapter = new MessageAdapter(this, alarmListData, downloadListener);
		alarm_msg_item.setAdapter(alarmAdapter);

		local_msg_item = (ListView) v2.findViewById(R.id.local_msg_item);
		localAdapter = new MessageAdapter(this, localListData, downloadListener);
		local_msg_item.setAdapter(localAdapter);

		tf_msg_item = (com.handmark.pulltorefresh.library.PullToRefreshListView) v3.findViewById(R.id.tf_msg_item);
		tfAdapter = new MessageAdapter(this, tfListData, downloadListener);
		tf_msg_item.setAdapter(tfAdapter);
		tf_msg_item.setMode(PullToRefreshBase.Mode.BOTH);
		tf_msg_item.setOnRefreshListener(this);

		img_msg_item = (ListView) v4.findViewById(R.id.img_msg_item);
		imgAdapter = new MessageAdapter(this, imgListData, downloadListener);
		img_msg_item.setAdapter(imgAdapter);
		
		msg_remote_item=(com.handmark.pulltorefresh.library.PullToRefreshListView)v5.findViewById(R.id.msg_remote_item);
		remoteImageAdapter = new MessageAdapter(this, remoteListData, downloadListener);
		remoteImageAdapter.setClickImageListener(this);
		msg_remote_item.setAdapter(remoteImageAdapter);
		msg_remote_item.setMode(PullToRefreshBase.Mode.BOTH);
		msg_remote_item.setOnRefreshListener(this);
		
		viewList.add(v1);
		viewList.add(v2);
		viewList.add(v3);
		viewList.add(v4);
		viewList.add(v5);

		pagerAdapter = new ViewPagerAdapter(viewList);
		vPager.setAdapter(pagerAdapter);
		vPager.setCurrentItem(0);
		
		// Sets tab to 0 and draws the alarm icon as selected, matching page 0 shown by the pager.
		selectedTab(0);
		deleteView = (FrameLayout) findViewById(R.id.delete_view);
		selectAllItem=(TextView) findViewById(R.id.selected_all_item);
		deletedItem=(TextView)findViewById(R.id.deleted_item);
		selectAllItem.setOnClickListener(this);
		deletedItem.setOnClickListener(this);
	}
	
   @Override
   protected void onDestroy() {
	   // Ends any native download for this device and stops the poller loop, so no progress
	   // message reaches freshHandler after the activity is gone.
	   super.onDestroy();
	   isDownloading=false;
	   if(device!=null){
		   DeviceSDK.stopDownloadFile(device.getUserid());
	   }
	   if(downloadThread!=null){						
		  downloadThread.stopTask();
		}
	}
   /**
    * Ten keys file_0 to file_9, each an empty string; deleteData fills the slots of the batch it
    * sends and the rest stay empty.
    */
   private JSONObject getInitJson(){
	   JSONObject json=new JSONObject();
		try{
			json.put("file_0", "");
			json.put("file_1", "");
			json.put("file_2", "");
			json.put("file_3", "");
			json.put("file_4", "");
			json.put("file_5", "");
			json.put("file_6", "");
			json.put("file_7", "");
			json.put("file_8", "");
			json.put("file_9", "");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return json;	   
   }
	@Override
	public void onClick(View v) {
		// Select-all and delete act on the list of the current tab. A tab button first cancels
		// edit mode on the old tab, then switches tab and page; clicking the tab already shown
		// does nothing.
		int id = v.getId();
		if (id == R.id.selected_all_item) {
			if (tab == ALARM_TYPE) {
				for (MessageModel model : alarmListData) {
					model.setSelected(true);
				}
				alarmAdapter.notifyDataSetChanged();

			} else if (tab == LOCAL_TYPE) {
				for (MessageModel model : localListData) {
					model.setSelected(true);
				}
				localAdapter.notifyDataSetChanged();

			} else if (tab == TF_TYPE) {
				for (MessageModel model : tfListData) {
					model.setSelected(true);
				}
				tfAdapter.notifyDataSetChanged();

			} else if (tab == IMG_TYPE) {
				for (MessageModel model : imgListData) {
					model.setSelected(true);
				}
				imgAdapter.notifyDataSetChanged();

			} else if (tab == REMOTE_IMG_TYPE) {
				for (MessageModel model : remoteListData) {
					model.setSelected(true);
				}
				 remoteImageAdapter.notifyDataSetChanged();
			}		
		} else if (id == R.id.deleted_item) {
			if (tab == ALARM_TYPE) {
				showDeleteDialog(alarmListData);
			}
			if (tab == LOCAL_TYPE) {
				showDeleteDialog(localListData);
			}
			if (tab == TF_TYPE) {
				showDeleteDialog(tfListData);
			}
			if (tab == IMG_TYPE) {
				showDeleteDialog(imgListData);
			}
			if(tab==REMOTE_IMG_TYPE){
				showDeleteDialog(remoteListData);
			}
		} else if (id == R.id.alarm_layout) {
			if (tab == ALARM_TYPE) {
				return;
			} else {
				// editCancel reads tab, so it must run before selectedTab changes it, or the
				// selection flags of the old page would stay set.
				editCancel();
				selectedTab(ALARM_TYPE);
				vPager.setCurrentItem(ALARM_TYPE);
			}
		} else if (id == R.id.local_layout) {
			if (tab == LOCAL_TYPE) {
				return;
			} else {
				editCancel();
				selectedTab(LOCAL_TYPE);
				vPager.setCurrentItem(LOCAL_TYPE);
			}
		} else if (id == R.id.tf_layout) {
			if (tab == TF_TYPE) {
				return;
			} else {
				editCancel();
				selectedTab(TF_TYPE);
				vPager.setCurrentItem(TF_TYPE);
			}
		} else if (id == R.id.img_layout) {
			if (tab == IMG_TYPE) {
				return;
			} else {
				editCancel();
				selectedTab(IMG_TYPE);
				vPager.setCurrentItem(IMG_TYPE);
			}
		} else if (id == R.id.remote_img_layout) {
			if(tab==REMOTE_IMG_TYPE){
				return;
			}else{
				editCancel();
				selectedTab(REMOTE_IMG_TYPE);
				vPager.setCurrentItem(REMOTE_IMG_TYPE);
			}
		}
	}

	private int tab = 0;

	/**
	 * Stores t as the current tab, then sets the title and draws exactly one of the five icons in
	 * its selected form; a value outside 0..4 changes tab but nothing on screen.
	 */
	private void selectedTab(int t) {
		tab = t;
		if (tab == ALARM_TYPE) {
			setTitleText(getResources().getString(R.string.msg_alarm_title));
			alarm_item.setImageResource(R.drawable.msg_selected_icon);
			local_item.setImageResource(R.drawable.video_local_icon);
			tf_item.setImageResource(R.drawable.video_tf_icon);
			img_item.setImageResource(R.drawable.image_icon);
			remoteImageItem.setImageResource(R.drawable.remote_image);

		} else if (tab == LOCAL_TYPE) {
			setTitleText(getResources().getString(R.string.msg_local_title));
			alarm_item.setImageResource(R.drawable.msg_icon);
			local_item.setImageResource(R.drawable.video_local_selected_icon);
			tf_item.setImageResource(R.drawable.video_tf_icon);
			img_item.setImageResource(R.drawable.image_icon);
			remoteImageItem.setImageResource(R.drawable.remote_image);
		
		} else if (tab == TF_TYPE) {
			setTitleText(getResources().getString(R.string.msg_tf_title));
			alarm_item.setImageResource(R.drawable.msg_icon);
			local_item.setImageResource(R.drawable.video_local_icon);
			tf_item.setImageResource(R.drawable.video_tf_selected_icon);
			img_item.setImageResource(R.drawable.image_icon);
			remoteImageItem.setImageResource(R.drawable.remote_image);

		} else if (tab == IMG_TYPE) {
			setTitleText(getResources().getString(R.string.msg_img_title));
			alarm_item.setImageResource(R.drawable.msg_icon);
			local_item.setImageResource(R.drawable.video_local_icon);
			tf_item.setImageResource(R.drawable.video_tf_icon);
			img_item.setImageResource(R.drawable.image_selected_icon);
			remoteImageItem.setImageResource(R.drawable.remote_image);

		}else if(tab==REMOTE_IMG_TYPE){
			setTitleText(getResources().getString(R.string.msg_remote_image_title));
			alarm_item.setImageResource(R.drawable.msg_icon);
			local_item.setImageResource(R.drawable.video_local_icon);
			tf_item.setImageResource(R.drawable.video_tf_icon);
			img_item.setImageResource(R.drawable.image_icon);
			remoteImageItem.setImageResource(R.drawable.remote_image_select);			
		}
	}

	private void showDeleteDialog(final List<MessageModel> list) {
		// An empty list shows no dialog at all.
		if(list.size()==0){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {        
		        showProgressDialog(getResources().getString(R.string.pict_del_show)); 
		        // Local pages delete on a background task; the selected models leave the list once
		        // it finishes. Card and remote items are sent to the device in batches.
		        if(tab!=TF_TYPE&&tab!=REMOTE_IMG_TYPE){       	          
		         // Collects the selected models before the task starts so the background loop does
		         // not iterate the live list.
		         final List<MessageModel> selected = new ArrayList<MessageModel>();
		         for (MessageModel m : list) {
		        	 if (m.isSelected()) {
		        		 selected.add(m);
		        	 }
		         }
		         new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						for (MessageModel model : selected) {
							device.deleteMessage(MessageListActivity.this, model);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Runs on the main thread after every deletion call, so the list and
						// adapter change together.
						list.removeAll(selected);
						hideProgressDialog();
						if(tab == ALARM_TYPE){
							alarmAdapter.notifyDataSetChanged();
						}else if(tab  == LOCAL_TYPE){
							localAdapter.notifyDataSetChanged();
						}else if(tab  == IMG_TYPE){
							imgAdapter.notifyDataSetChanged();
						}					
					}				 
				 }.execute();	
		        }else{
		        	// Card and remote pages go through the batched device request; the list
		        	// changes only when freshHandler receives code 4.
		        	delete(list);
		        }		   
		     }
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Rebuilds myList from the currently selected models of the list, in list order, then sends
	 * the first batch.
	 */
	private void delete(List<MessageModel> list){		
		myList.clear();
		for (MessageModel m : list) {
			if (m.isSelected()) {
                 myList.add(m);
			}
		}
		deleteData(myList);		
	}
	// The device deletes at most 10 files per request
	private void deleteData(List<MessageModel> list) {
		// Slot i of the JSON gets the path of myList entry i for i below 10, so at most ten paths
		// go out per request; null or unselected entries leave their slot empty. An empty list
		// sends nothing.
		final JSONObject obj = getInitJson();
		if (list.size() == 0) {
			return;
		}
		int curSize;
		if (list.size() < 10) {
			curSize = list.size();
		} else {
			curSize = 10;
		}
		for (int i = 0; i < curSize; i++) {
			MessageModel model = list.get(i);
			if (model == null) {
				continue;
			}
			if (model.isSelected()) {
				Log.i("model_time", DateModel.getStringSecondDate(model.getTime()));
				switch (i) {
				   case 0:
					try {
						obj.put("file_0", model.getPath());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				   break;
				   case 1:
						try {
							obj.put("file_1", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;
				   case 2:
						try {
							obj.put("file_2", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;
				   case 3:
						try {
							obj.put("file_3", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;
				    case 4:
						try {
							obj.put("file_4", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;
				    case 5:
						try {
							obj.put("file_5", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;
				    case 6:
						try {
							obj.put("file_6", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;	
				    case 7:
						try {
							obj.put("file_7", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;
				    case 8:
						try {
							obj.put("file_8", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;
				    case 9:
						try {
							obj.put("file_9", model.getPath());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   break;			   
				   }	

			}
		}
		Log.i("delete_info", obj.toString());	
		 // The native call runs off the main thread; its answer arrives later through
		 // deleteRemoteImage.
		 new Thread(new Runnable() {			
			@Override
			public void run() {
				NativeCaller.GetParamEx(device.getUserid(),24838, obj.toString());
			}
		}).start();       
	}

	/**
	 * Turns on selection mode in the current page's adapter and redraws that page.
	 */
	private void editTrue() {
		if (tab == ALARM_TYPE) {
			alarmAdapter.setEdit(true);
			alarm_msg_item.requestLayout();
			alarmAdapter.notifyDataSetChanged();
		} else if (tab == LOCAL_TYPE) {
			localAdapter.setEdit(true);
			local_msg_item.requestLayout();
			localAdapter.notifyDataSetChanged();
		} else if (tab == TF_TYPE) {
			tfAdapter.setEdit(true);
			tf_msg_item.requestLayout(); 
			tfAdapter.notifyDataSetChanged();
		} else if (tab == IMG_TYPE) {
			imgAdapter.setEdit(true);
			img_msg_item.requestLayout();
			imgAdapter.notifyDataSetChanged();
		}else if(tab==REMOTE_IMG_TYPE){
			remoteImageAdapter.setEdit(true);
			remoteImageItem.requestLayout();
			remoteImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves edit mode on the current page, clears every selection flag there, resets the header
	 * button text and hides the delete bar.
	 */
	private void editCancel() {
		if (tab == ALARM_TYPE) {
			alarmAdapter.setEdit(false);
			for (MessageModel model : alarmListData) {
				model.setSelected(false);
			}
			alarm_msg_item.requestLayout();
			alarmAdapter.notifyDataSetChanged();
		} else if (tab == LOCAL_TYPE) {
			localAdapter.setEdit(false);
			for (MessageModel model : localListData) {
				model.setSelected(false);
			}
			local_msg_item.requestLayout();
			localAdapter.notifyDataSetChanged();
		} else if (tab == TF_TYPE) {
			tfAdapter.setEdit(false);
			for (MessageModel model : tfListData) {
				model.setSelected(false);
			}
			tf_msg_item.requestLayout();
			tfAdapter.notifyDataSetChanged();
		} else if (tab == IMG_TYPE) {
			imgAdapter.setEdit(false);
			for (MessageModel model : imgListData) {
				model.setSelected(false);
			}
			img_msg_item.requestLayout();
			imgAdapter.notifyDataSetChanged();
		}else if(tab==REMOTE_IMG_TYPE){
			remoteImageAdapter.setEdit(false);
			for (MessageModel model : remoteListData) {
				model.setSelected(false);
			}
			remoteImageItem.requestLayout();
			remoteImageAdapter.notifyDataSetChanged();
			
		}
		isEdit = false;
		setfunctionText(getResources().getString(R.string.model_manager_str));
		deleteView.setVisibility(View.GONE);
	}

	/**
	 * Header button toggle: the first press enters edit mode and shows the delete bar; the next
	 * press undoes it through editCancel.
	 */
	@Override
	protected void function() {
		if (!isEdit) {
			isEdit = true;
			setfunctionText(getResources().getString(R.string.str_cancel));
			editTrue();
			deleteView.setVisibility(View.VISIBLE);
		} else {
			editCancel();
		}
	}

	/**
	 * Besides loading the local recordings, this task asks the device for card file page 0 and
	 * remote image page 0; those answers arrive later through recordFileList.
	 */
	private class LoadLocalTask extends AsyncTask<Void, Void, List<MessageModel>> {
		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			if (device == null) {
				return new ArrayList<MessageModel>();
			}
			// freshType is still 0 here, so the replies are appended rather than replacing the
			// lists.
			device.getRecordFile(0);
			device.getRemoteImageFile(0);
			return device.queryMessageList(MessageListActivity.this, 2);
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			localListData.clear();
			localListData.addAll(result);
			sort(localListData);
			localAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the local image list from the device store and shows it newest first.
	 */
	private class LoadImageTask extends AsyncTask<Void, Void, List<MessageModel>> {
		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			if (device == null) {
				return new ArrayList<MessageModel>();
			}
			return device.queryMessageList(MessageListActivity.this, 1);
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			imgListData.clear();
			imgListData.addAll(result);
			sort(imgListData);
			imgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Indexes the image folder into filePathMap before loading the alarm messages; the folder scan
	 * runs even when device is null.
	 */
	private class LoadAlarmTask extends AsyncTask<Void, Void, List<MessageModel>> {
		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			File f = new File(FileHelper.IMAGE_PATH);
			File[] files=f.listFiles();
			try{
				 for(File file:files){
					   if(!file.isDirectory()){
					   filePathMap.put(file.getName(), file.getPath());
				   }
				}
			}catch(Exception e){
				// listFiles() returns null when the folder is missing
			}
			if (device == null) {
				return new ArrayList<MessageModel>();
			}          
			return device.queryMessageList(MessageListActivity.this, 3);
			
		}
		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			alarmListData.clear();
			alarmListData.addAll(result);
			sort(alarmListData);
			alarmAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorts in place by the time field, newest first, because d2 is compared with d1.
	 */
	private void sort(List<MessageModel> list) {
		Collections.sort(list, new Comparator<MessageModel>() {
			@Override
			public int compare(MessageModel model1, MessageModel model2) {
				Date d1 = new Date(model1.getTime());
				Date d2 = new Date(model2.getTime());
				return d2.compareTo(d1);
			}
		});
	}
	/**
	 * Copies temp and clears it on the calling thread so the next listing can start filling it at
	 * once, then posts the copy to the main thread. With replace true (pull-down, freshType 1) the
	 * target is emptied first, otherwise the batch is appended; the target is sorted newest first
	 * in both cases.
	 */
	private void publishList(final List<MessageModel> target, List<MessageModel> temp, final boolean replace) {
		final List<MessageModel> batch = new ArrayList<MessageModel>(temp);
		temp.clear();
		freshHandler.post(new Runnable() {
			@Override
			public void run() {
				if (replace) {
					target.clear();
				}
				target.addAll(batch);
				sort(target);
			}
		});
	}
    /**
     * Download position from the previous poll and the count of consecutive polls where it stayed
     * the same; both are reset when a download starts.
     */
    private int curPos = 0;
    private int recvCount = 0;
	/**
	 * Swiping leaves edit mode on the old page before tab follows the new position.
	 */
	@Override
	public void onPageSelected(int position) {
		editCancel();
		selectedTab(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
    }  
		/**
		 * Called once per file on a device thread, with total giving the number of files in this
		 * page of the listing. Calls for another device's userid are ignored.
		 */
		@Override
	public void recordFileList(long userid, int total, String recordFile,
			String recordTime,int recordSize) {
		long did = device.getUserid();
		if (userid == did) {
			Log.i("zgFileCount", String.valueOf(total));
			// A page with no files clears the current list only on pull-down; on other fetches
			// nothing is sent and the spinner is ended later by the timeout.
			if(total==0){
				if(freshType==1){
					if(tab==TF_TYPE){
						publishList(tfListData, new ArrayList<MessageModel>(), true);
						freshHandler.sendEmptyMessage(0);	
					}else if(tab==REMOTE_IMG_TYPE){
						publishList(remoteListData, new ArrayList<MessageModel>(), true);
						freshHandler.sendEmptyMessage(3);
					}				
				}
				return;
			}
			// Empty names are skipped and not added to a temp list, so that listing never reaches
			// total and is not published.
			if(recordFile.length()>0){
				MessageModel model = new MessageModel();
			    model.setDeviceName(device.getDeviceModel().getDevName());
			    model.setMessage(device.getDeviceModel().getDevName());
			    model.setVideoSize(recordSize);
			    model.setPath(recordFile);
			    model.setDid(device.getDeviceModel().getDevID());
			    Log.i("zgFileName", recordFile);
			    try {
			        model.setTime(format.parse(recordTime).getTime());
			    } catch (ParseException e) {
			        e.printStackTrace();
			    }
			    // Names containing ".jpg" are remote images and everything else is a card
			    // recording. Each kind is counted by its own temp list.
			    if(recordFile.contains(".jpg")){
			    	if(recordFile.contains("_1.jpg")){
						model.setRemoteType(1);
					}else if(recordFile.contains("_3.jpg")){
						model.setRemoteType(3);
					}
					// The part before the first underscore is read as seconds and becomes
					// milliseconds; for example "1000_1.jpg" gives time 1,000,000 and remote type
					// 1. A prefix that is not a number makes Long.parseLong throw.
					String[] times=recordFile.split("_");
					long time=Long.parseLong(times[0]);
					model.setMsgType(5);			
					model.setTime(time*1000);					
					model.setPath(recordFile);										
					remoteTempListData.add(model);
					// The temp list is published only when its size equals total, so the whole
					// page appears at once.
					if(total == remoteTempListData.size()){
						publishList(remoteListData, remoteTempListData, freshType==1);
						Log.i("remote_count", String.valueOf(remoteListData.size()));
						freshHandler.sendEmptyMessage(3);					
					}
				
			    }else{
			    	// Card recordings keep the time parsed from recordTime with the pattern in
			    	// format; a parse failure leaves the time unset.
			    	model.setMsgType(2);
			    	model.setVideoType(1);
			    	tfTempListData.add(model);		
			    	if(total == tfTempListData.size()){
						publishList(tfListData, tfTempListData, freshType==1);
				         freshHandler.sendEmptyMessage(0);
					}
			    }						
			}
		}
	}

	/**
	 * Handler for the project's own refresh listener: moves the active day window back one day and
	 * asks for page 0 again.
	 */
	@Override
	public void onRefresh() {
		isFresh=true;
		if(refreshType==0){
			bcalendar.add(Calendar.DAY_OF_MONTH, -1);
			eCalendar.add(Calendar.DAY_OF_MONTH, -1);
			device.getRecordFile(0);
			updateTimeText(bcalendar);
		}else{
			bcalendarImage.add(Calendar.DAY_OF_MONTH, -1);
			eCalendarImage.add(Calendar.DAY_OF_MONTH, -1);
			device.getRemoteImageFile(0);
			updateTimeText(bcalendarImage);
		}
		
	}
	/**
	 * Moves the calendar pair of the current tab back by one day; other tabs change nothing.
	 */
	private void updateLoadTime(){
		if(tab==TF_TYPE){
			bcalendar.add(Calendar.DAY_OF_MONTH, -1);
			eCalendar.add(Calendar.DAY_OF_MONTH, -1);
		}else if(tab==REMOTE_IMG_TYPE){
			bcalendarImage.add(Calendar.DAY_OF_MONTH, -1);
			eCalendarImage.add(Calendar.DAY_OF_MONTH, -1);
		}
	}
	@Override
	public void deviceStatus(long did, int type) {
		device.getUserid();
	}
	@Override
	public void clickImage(MessageModel model,boolean isExit,ImageView holderImage) {
		Intent intent=new Intent(this,PictureViewActivity.class);
		this.holderImage=holderImage;
		intent.putExtra("did", getIntent().getStringExtra("did"));
		intent.putExtra("isExit", isExit);
		Bundle bundle=new Bundle();
		bundle.putSerializable("message", model);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, 1001);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1001&&resultCode==1002){
			if(MyFileManager.fileIsExists(data.getStringExtra("path"))){
				Bitmap bitmap=BitmpUtil.setScaleImage(data.getStringExtra("path"), 100, 100);
				if(bitmap!=null&&holderImage!=null){
					holderImage.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	@Override
	public void deleteRemoteImage(long did, long type, int error) {
		Message message=freshHandler.obtainMessage();
		message.what=4;
		message.arg1=error;
		freshHandler.sendMessage(message);
	}
	/**
	 * Pull-down resets the windows to today, marks the fetch as a replace, arms the timeout and
	 * requests page 0 on a worker thread. refreshType is set on that thread after the request, and
	 * code 5 uses it to choose which list to stop.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		updateNewTime();
		freshType=1;
		requestTimeOut();
		new Thread(new Runnable() {			
			@Override
			public void run() {
				if(tab==TF_TYPE){
					videoIndex=0;
					device.getRecordFile(videoIndex);
					refreshType=0;
				}else if(tab==REMOTE_IMG_TYPE){
					imageIndex=0;
					device.getRemoteImageFile(imageIndex);
					refreshType=1;
				}
			}
		}).start();		
	}

	/**
	 * On a pull-up only, moves the pair chosen by refreshType forward one day, the reverse of
	 * updateLoadTime.
	 */
	private void beforeDate(){
		if(freshType==2){
			if(refreshType==0){
				bcalendar.add(Calendar.DAY_OF_MONTH, 1);
				eCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}else{
				bcalendarImage.add(Calendar.DAY_OF_MONTH, 1);
				eCalendarImage.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	/**
	 * Pull-up moves the window back a day, marks the fetch as an append, arms the timeout and
	 * requests the next page index for the current tab; other tabs send no request.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		updateLoadTime();
		freshType=2;
		requestTimeOut();
		Log.i("onpull_time", DateModel.getDateFromCalendar(bcalendarImage));
		 new Thread(new Runnable() {			
			@Override
			public void run() {
				if(tab==TF_TYPE){
					refreshType=0;//录像
					videoIndex++;				
					device.getRecordFile(videoIndex);
				}else if(tab==REMOTE_IMG_TYPE){
					refreshType=1;//图片
					imageIndex++;					
					device.getRemoteImageFile(imageIndex);
				}
			}
		}).start();		
	}
	@Override
	public void onListViewTouch() {
	}

	/**
	 * 记录卡的文件进行下载
	 */
	private MessageAdapter.DownloadListener downloadListener =new  MessageAdapter.DownloadListener() {
		// Remembers the model and expected size in activity fields that DownloadThread reads,
		// creates the image folder if needed, and starts the native download only when the target
		// path resolves inside that folder. The progress bar passed in becomes the one that codes
		// 1 and 2 update.
		@Override
		public void download(MessageModel msgModel,ProgressBar progressBar) {
			MessageListActivity.this.msgModel = msgModel;
			totalSize=msgModel.getVideoSize();
			String fileName=msgModel.getPath();
			System.out.println("fileName == "+fileName);
			File f=new File(FileHelper.IMAGE_PATH);
			if(!f.exists()){
				f.mkdirs();
			}			
			String targetPath=FileHelper.IMAGE_PATH+fileName;
			// A file name such as "../x" resolves outside the folder, and in that case the method
			// returns before any download or bar change.
			if(!isInsideFolder(f, targetPath)){
				return;
			}
			progressBar.setMax(totalSize);
			progressBar.setVisibility(View.VISIBLE);
			download_progressbar_1=progressBar;
			localPath=targetPath;
			int ret=DeviceSDK.downloadFile(device.getUserid(), msgModel.getPath(), localPath);
			System.out.println("ret ==="+ret);
			// The stall counters must be reset here, or values left from a previous download could
			// end this one early.
			curPos=0;
			recvCount=0;
			downloadThread=new DownloadThread();
		    downloadThread.start();	
		    isDownloading=true;
		}
	};


	/**
	 * Compares canonical paths so that ".." and symbolic links are resolved first; the trailing
	 * separator makes base "/a/b" reject "/a/bc". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, String path) {
		try {
			String base = folder.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// A base that already ends with the separator is used as it is, to avoid a doubled
			// separator.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Polls the native download position every 200 ms and reports it to freshHandler as code 1.
	 * The loop ends when the position reaches totalSize, when a stall limit is hit, or when
	 * stopTask is called.
	 */
	private class DownloadThread extends Thread {
		private boolean isRunning=true;
		public void run() {			
			while(isRunning){
				int pos = DeviceSDK.getDownloadPos(device.getUserid());
				System.out.println("pos==="+pos+"        totalSize == "+totalSize);
			 
				Message message=freshHandler.obtainMessage();
				message.what=1;
				message.arg1=pos;
				message.arg2=pos;
				freshHandler.sendMessage(message);	
				// At completion the native download is stopped, the local path and decoded bitmap
				// are attached to the model, and code 2 hides the bar and redraws the alarm list.
				if(pos>=totalSize){
					DeviceSDK.stopDownloadFile(device.getUserid());
					isRunning=false;
					isDownloading=false;
					msgModel.setLocalPath(localPath);
					Bitmap bitmap=FileHelper.decodeImage(localPath);
					if(bitmap!=null){
						msgModel.setBitmap(bitmap);
					}
					freshHandler.sendEmptyMessage(2);
				}else if(pos>0){
					// position stalled: give up after ten unchanged polls
					if(curPos==pos){
					   // recvCount is checked before it is incremented, so the stop happens on the
					   // eleventh consecutive unchanged poll, about 2.2 seconds at 200 ms each. A
					   // position of 0 never counts as a stall.
					   if(recvCount == 10){					
							DeviceSDK.stopDownloadFile(device.getUserid());
							isRunning=false;
							isDownloading=false;
							msgModel.setLocalPath(localPath);
							Bitmap bitmap=FileHelper.decodeImage(localPath);
							msgModel.setBitmap(bitmap);
							freshHandler.sendEmptyMessage(2);
					   }
					recvCount++;
				  }else{
					recvCount=0;
				  }
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Stored after the sleep, so the next poll compares against this one.
				curPos=pos;
		}
	}  
	/**
	 * Only clears the flag; the thread finishes its current poll and sleep before it exits.
	 */
	public void stopTask(){
			isRunning=false;
		}
	} 
}
