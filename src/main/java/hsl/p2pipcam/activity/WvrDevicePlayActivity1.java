/*
 * Plays the cameras mounted on one recorder-style device, first as a 2x2 grid of GL surfaces and
 * then, on double-tap, one channel full screen with capture, talk, pan and image controls.
 * onCreate looks up the device by its "did" extra and builds both layouts. It then asks for the
 * device's camera statuses, starts InitStreamTask to attach a renderer to each mounted channel and
 * start its grid stream, and schedules CheckMountDevicePlay to re-check every channel every 10
 * seconds. Device callbacks, renderer callbacks and background work report through freshHandler,
 * fourFreshHandler and alarmHandler, which do all the view changes. The mode flags isFourView and
 * isChange, the selected mountDevice and fourIndex, and the cam0status to cam3status values are
 * shared by the touch handlers, the handlers and the callbacks, so a change to one path usually
 * needs the matching change in the others.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.ViewPagerAdapter;
import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.WvrDevicePlayListener;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;
import hsl.p2pipcam.util.FileHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WvrDevicePlayActivity1 extends BaseActivity implements MyRender.RenderListener, View.OnTouchListener,
        View.OnClickListener, WvrDevicePlayListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
    /**
     * Start code written into every CustomBufferHead that callBackAudioData builds before it
     * queues received audio on the current mount device.
     */
    private static final int AUDIO_BUFFER_START_CODE = 16711935;
    private DeviceManager deviceManager;
    private Device device;
    private MountDevice mountDevice;
    /**
     * render draws the single full-screen channel on glSurfaceView; renderOne to renderFour are
     * bound to the four grid surfaces in initFourView. Switching views never creates renderers:
     * each MountDevice is re-pointed with setWvrRender to one of these five instances.
     */
    private MyRender render,renderOne,renderTwo,renderThree,renderFour;
    private TextView alarm_msg_item,alarm_1,alarm_2,alarm_3,alarm_4;
    private FrameLayout bottomItem;
    private RelativeLayout topItem;
    private GLSurfaceView glSurfaceView,myglsurfaceview_one,myglsurfaceview_two,myglsurfaceview_three,myglsurfaceview_four;
    private FrameLayout wvrFourview;
    private TextView backItem;
    private ImageButton ptz_hori_mirror, ptz_vert_mirror, ptz_hori_tour,
            ptz_vert_tour, ptz_microphone, ptz_takepic, ptz_takevideo,
            quality, preset, ptz_brightness, ptz_contrast, ptz_default_set,
            led_open, smart_preset_item, button_say;
    private LinearLayout videoing_item, progressItem,voiceChangeView;
    private ProgressBar ptz_takevideo_progress;
    /**
     * Periodic status check; it re-posts itself on freshHandler every 10000 ms and onDestroy
     * removes it.
     */
    private CheckMountDevicePlay checkMountDevicePlay;
    private ProgressBar toast_progressBar1,toast_progressBar2,toast_progressBar3,toast_progressBar4;
    private TextView toast_1,toast_2,toast_3,toast_4;
    private TextView control_item;
    private PopupWindow resolutionWindow, presetBitWindow, brightnessWindow,
            ledWindow, controlWindow,smartIndexWindow;
    /**
     * The 16 preset buttons on each of the two preset pager pages, filled in initViewPager each
     * time the preset popup is built.
     */
    private Button[] btnLeft  = new Button[16];
    private Button[] btnRigth  = new Button[16];
    private List<View> listViews;
    private ViewPager prePager;

    private String videoPath;
    /**
     * Detector that turns the raw events passed on from onTouch into onDoubleTap and onFling calls
     * on this activity.
     */
    private GestureDetector mGesture = new GestureDetector(this);
    /**
     * Inverted flag: true means the top and bottom bars of the single view are hidden, so the next
     * showFunctionView call shows them.
     */
    private boolean isShowFunction = true;
    private boolean isLeftRightCycle = false;
    private boolean isUpDownCycle = false;
    private boolean m_bLeftRightMirror;
    private boolean m_bUpDownMirror;
    /**
     * True while channel audio is not playing; ptzShowSpeakView starts audio when it is true and
     * stops it when it is false.
     */
    private boolean isMicrophone = true;
    /**
     * isRecordVideo is true when the record button is idle. isStartRecording, when true, blocks
     * back navigation, resolution changes and a new recording, and is required before a recording
     * is saved.
     */
    private boolean isRecordVideo = true;
    private boolean isStartRecording = false;
    /**
     * Set while a ControlDeviceTask runs so that onFling does not start a second pan command.
     */
    private boolean isControlDevice = false;
    /**
     * Stream quality index 0, 1 or 2 passed to startPlayStream on the main device; a choice equal
     * to the current value is ignored.
     */
    private int resolution = 1;
    /**
     * Brightness and contrast in the seek bar range 0 to 255. Both are reset to 128 whenever a
     * channel is opened or defaults are restored, so the slider opens at the midpoint.
     */
    private int curBrightness = 128;
    private int curContrast = 128;
    /**
     * Pinch-zoom size of the full view in pixels; 0 until the first pinch, which seeds it from the
     * surface's current size.
     */
    private int curWidth = 0;
    private int curHeight = 0;
    /**
     * Time in ms when recording started, used to refuse stopping during the first 10000 ms.
     */
    private long curRecordVideoTime = 0l;
    /**
     * Becomes true once a renderer reports its first frame. While false, onTouch and onFling
     * ignore input, freshHandler message 2 finishes the activity and message 4 falls back to the
     * grid.
     */
    private boolean isChange = false;
    /**
     * True while the 2x2 grid is shown, false in single-channel view; most input handlers branch
     * on it.
     */
    private boolean isFourView = true;
    /**
     * Tap detection state: x1,y1 hold the first event of a gesture (taken while isDown is false)
     * and x2,y2 the latest down or move position. A release within 25 px of the start on both axes
     * counts as a tap.
     */
    private boolean isDown = false;
    /**
     * Intent extra; 1 opens straight into the single view of the channel given by the "channel"
     * extra instead of the grid.
     */
    private int tag;
    private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
    /**
     * mIsFirst marks the first two-finger move of a pinch, which records the starting finger
     * distance. isZoom stays true after a pinch until onFling clears it, and suppresses the bar
     * toggle on release.
     */
    private boolean mIsFirst = true;
    private boolean isZoom = false;

    private Animation hideTopAnim, showTopAnim, showBottomAnim,
            hideBottomAnim,animationButtonSay;

    private int screenWidth;
    private int screenHeight;
    private int width;
    private int height;
    /**
     * Zone index to TerminalModel. initView fills it from the string array, and
     * smartAlarmCodeGetParamsResult clears and rebuilds it from the device reply; alarmHandler
     * reads keys 1 to 4.
     */
    private Map<Integer, TerminalModel> channelMap = new HashMap<Integer, TerminalModel>();
    /**
     * One TerminalModel per entry of the terminal string array, in array order. Zone i of the
     * alarm reply is written into entry i+1, so entry 0 never receives zone data.
     */
    private List<TerminalModel> listData = new ArrayList<TerminalModel>();
    /**
     * Selected channel 0 to 3. It is set by touching a grid surface, from the "channel" extra
     * (default -1) and by accepting an alarm dialog; onDoubleTap and the alarm handler read it.
     */
    private int fourIndex = 0;
    /**
     * Per-channel status from the reply to the parameter request made in onCreate. Only the value
     * 10 lets a channel be opened by double-tap or restarted by the periodic check. All four stay
     * 0 until the reply arrives.
     */
    private int cam0status;
    private int cam1status;
    private int cam2status;
    private int cam3status;
    private String[] array = null;
    /**
     * Inverted like isShowFunction: true means the top bar is hidden in grid view, so the next
     * showBackView call shows it.
     */
    private boolean isaShowTopView = true;//隐藏topView

    /**
     * Grid channel 0's first-frame callback. It fires only while the mount device is marked not
     * playing. InitStreamTask and fourFreshHandler clear that mark before each start, so each
     * start hides this quadrant's spinner and label once, through fourFreshHandler message 0. It
     * also sets isChange so touches are accepted.
     */
    private MyRender.RenderListener renderListener1 = new MyRender.RenderListener() {
        @Override
        public void initComplete(int arg1, int arg2, int arg5) {
            MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
            if (pmMountDevice1 != null && !pmMountDevice1.isPlaying()) {
                pmMountDevice1.setPlaying(true);
                isChange = true;
                fourFreshHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void takePicture(byte[] data, int width, int height) {
        }
    };
    /**
     * Same as renderListener1 for grid channel 1, posting fourFreshHandler message 1.
     */
    private MyRender.RenderListener renderListener2 = new MyRender.RenderListener() {
        @Override
        public void initComplete(int arg1, int arg2, int arg5) {
            MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
            if (pmMountDevice2 != null && !pmMountDevice2.isPlaying()) {
                pmMountDevice2.setPlaying(true);
                isChange = true;
                fourFreshHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void takePicture(byte[] data, int width, int height) {
        }
    };
    /**
     * Same as renderListener1 for grid channel 2, posting fourFreshHandler message 2.
     */
    private MyRender.RenderListener renderListener3 = new MyRender.RenderListener() {
        @Override
        public void initComplete(int arg1, int arg2, int arg5) {
            MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
            if (pmMountDevice3 != null && !pmMountDevice3.isPlaying()) {
                pmMountDevice3.setPlaying(true);
                isChange = true;
                fourFreshHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void takePicture(byte[] data, int width, int height) {
        }
    };
    /**
     * Same as renderListener1 for grid channel 3, posting fourFreshHandler message 3.
     */
    private MyRender.RenderListener renderListener4 = new MyRender.RenderListener() {
        @Override
        public void initComplete(int arg1, int arg2, int arg5) {
            MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
            if (pmMountDevice4 != null && !pmMountDevice4.isPlaying()) {
                pmMountDevice4.setPlaying(true);
                isChange = true;
                fourFreshHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void takePicture(byte[] data, int width, int height) {
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forced landscape, so changeViewSize normally takes its landscape branch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.wvr_device_play_screen1);
        String did = this.getIntent().getStringExtra("did");
        // Defaults to -1 when no channel was passed; a map lookup with it finds no mount device
        // unless the map holds that key.
        fourIndex = this.getIntent().getIntExtra("channel",-1);
        tag = this.getIntent().getIntExtra("tag", 0);
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        deviceManager.setWvrDevicePlayListener(this);
        device = deviceManager.getDevice(did);
        // Order matters: initView creates glSurfaceView, render and the bars, and initFourView
        // creates the grid surfaces. hideFourScreen touches both, so it must run after them, and
        // the stream setup below needs the renderers to exist.
        if (device != null) {
            device.setPlaying(true);
            initView();           
            initFourView();
            hideFourScreen();
            // Asks for the parameter set whose reply, callBackParams, fills cam0status to
            // cam3status. Until then every channel reads as not ready.
            device.getWvrDeviceParam(8449);
            device.getWvrMountDevice();
            checkMountDevicePlay = new CheckMountDevicePlay();
            // InitStreamTask starts the four grid streams off the main thread, then posts
            // freshHandler message 10, which opens the alarm channel when tag is 1. The first
            // status check runs 6000 ms after creation.
            new InitStreamTask().execute();            
            freshHandler.postDelayed(checkMountDevicePlay, 6000);
        } else {
            finish();
        }
    }
    @Override
    protected void onResume() {
        // Keeps the device's playing flag in step with visibility: set here, cleared in onPause
        // and onDestroy.
        super.onResume();
        if (device == null) {
            finish();
        }
        device.setPlaying(true);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (device == null) {
            finish();
        }
        device.setPlaying(false);
    }

    /**
     * For tag 1, switches the layout to the single view with a progress bar before any stream
     * starts. The channel's stream is started later by alarmChannelScreen. isChange is cleared so
     * touches are ignored until the full-view renderer reports a frame.
     */
    private void hideFourScreen(){
    	if(tag==1){
    		wvrFourview.setVisibility(View.GONE);
        	myglsurfaceview_one.setVisibility(View.GONE);
        	myglsurfaceview_two.setVisibility(View.GONE);
        	myglsurfaceview_three.setVisibility(View.GONE);
        	myglsurfaceview_four.setVisibility(View.GONE);
        	glSurfaceView.setVisibility(View.VISIBLE);
        	topItem.setVisibility(View.GONE);
        	isaShowTopView = false;
        	progressItem.setVisibility(View.VISIBLE);
        	ptz_microphone.setImageResource(R.drawable.ptz_microphone_off1);
        	curBrightness = 128;
        	curContrast = 128;
        	isChange = false;
    	}
    }
    /**
     * Opens the channel in fourIndex full screen using stream mode 1, the mode every single-view
     * path uses (grid paths use 2). It is reached through freshHandler message 10 and does nothing
     * when the map has no device for fourIndex.
     */
    private void alarmChannelScreen(){
    	if(tag==1){
    		mountDevice = device.getWvrMountDeviceMap().get(fourIndex);
    		if(mountDevice!=null){ 
    			isFourView = false;
    			mountDevice.startPlayWvrStream(1);
    			mountDevice.setWvrRender(render);
    			mountDevice.initRecorder();
    		}
    	}
    }
    /**
     * Clears the listener so DeviceManager stops calling back into this activity, stops the stream
     * of every mount device in the map, and removes the periodic status check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(device!=null){
	        device.setPlaying(false);
	        deviceManager.setWvrDevicePlayListener(null);
	        for (Map.Entry<Integer, MountDevice> entry : device.getWvrMountDeviceMap().entrySet()) {  
	        	entry.getValue().stopPlayWvrStream();
	        }
	        freshHandler.removeCallbacks(checkMountDevicePlay);        
        }
    }
    
    /**
     * Each popup except controlWindow is created only when first opened, so every one is
     * null-checked before it is dismissed.
     */
    private void dismissWindow() {
        if (resolutionWindow != null && resolutionWindow.isShowing()) {
            resolutionWindow.dismiss();
        }
        if (presetBitWindow != null && presetBitWindow.isShowing()) {
            presetBitWindow.dismiss();
        }
        if (brightnessWindow != null && brightnessWindow.isShowing()) {
            brightnessWindow.dismiss();
        }
        if (ledWindow != null && ledWindow.isShowing()) {
            ledWindow.dismiss();
        }
        if (controlWindow != null && controlWindow.isShowing()) {
            controlWindow.dismiss();
        }
        if (smartIndexWindow!= null && smartIndexWindow.isShowing()) {
        	smartIndexWindow.dismiss();
        }
    }
    /**
     * 初始化四画面
     */
  
    private void initFourView(){
    	myglsurfaceview_one = (GLSurfaceView)findViewById(R.id.myglsurfaceview_one);
    	myglsurfaceview_two = (GLSurfaceView)findViewById(R.id.myglsurfaceview_two);
    	myglsurfaceview_three = (GLSurfaceView)findViewById(R.id.myglsurfaceview_three);
    	myglsurfaceview_four = (GLSurfaceView)findViewById(R.id.myglsurfaceview_four);
    	renderOne = new MyRender(myglsurfaceview_one);
    	renderTwo = new MyRender(myglsurfaceview_two);
    	renderThree = new MyRender(myglsurfaceview_three);
    	renderFour = new MyRender(myglsurfaceview_four);
    	renderOne.setListener(renderListener1);
    	renderTwo.setListener(renderListener2);
    	renderThree.setListener(renderListener3);
    	renderFour.setListener(renderListener4);
    	myglsurfaceview_one.setRenderer(renderOne);
    	myglsurfaceview_two.setRenderer(renderTwo);
    	myglsurfaceview_three.setRenderer(renderThree);
    	myglsurfaceview_four.setRenderer(renderFour);
    	
    	wvrFourview = (FrameLayout)findViewById(R.id.wvr_four_view);
    	toast_progressBar1 = (ProgressBar)findViewById(R.id.toast_progressBar1);
    	toast_progressBar2 = (ProgressBar)findViewById(R.id.toast_progressBar2);
    	toast_progressBar3 = (ProgressBar)findViewById(R.id.toast_progressBar3);
    	toast_progressBar4 = (ProgressBar)findViewById(R.id.toast_progressBar4);
    	toast_1 = (TextView)findViewById(R.id.toast_1);
    	toast_2 = (TextView)findViewById(R.id.toast_2);
    	toast_3 = (TextView)findViewById(R.id.toast_3);
    	toast_4 = (TextView)findViewById(R.id.toast_4);
    	alarm_1 = (TextView)findViewById(R.id.alarm_1);
    	alarm_2 = (TextView)findViewById(R.id.alarm_2);
    	alarm_3 = (TextView)findViewById(R.id.alarm_3);
    	alarm_4 = (TextView)findViewById(R.id.alarm_4);
    	
    	myglsurfaceview_one.setOnTouchListener(this);
    	myglsurfaceview_two.setOnTouchListener(this);
    	myglsurfaceview_three.setOnTouchListener(this);
    	myglsurfaceview_four.setOnTouchListener(this);
    	wvrFourview.setOnTouchListener(this);
    }
    /**
     * Builds the terminal lists, reads the screen size, prepares the direction popup and
     * animations, finds the single-view controls and wires their listeners. It must run before
     * initFourView and hideFourScreen.
     */
    private void initView() {
    	array = getResources().getStringArray(R.array.terminal_arr);
        // Every entry goes into listData, but entries other than the IPC label also go into the
        // device's zone map and channelMap under index j-1. With the label first and entries A and
        // B after it, A gets 0 and B gets 1, which keeps listData index equal to zone index plus
        // 1.
        for (int j = 0; j < array.length; j++) {
        	TerminalModel terminalModel = new TerminalModel();
        	terminalModel.setName(array[j]);
        	if(!array[j].equals(getStringText(R.string.wvr_ipc_lable))){
        	device.getWvrZoneMap().put(array[j], j-1);
        	channelMap.put(j-1, terminalModel);
        	}
        	listData.add(terminalModel);
        }             
        // Screen size in pixels, used by onDoubleTap to size the full view.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // controlWindow is built once here so that ControlDeviceTask can show it without creating
        // it.
        initShowDirectionWindow();
        hideTopAnim = AnimationUtils.loadAnimation(this,
                R.anim.ptz_top_anim_dismiss);
        showTopAnim = AnimationUtils.loadAnimation(this,
                R.anim.ptz_top_anim_show);
        showBottomAnim = AnimationUtils.loadAnimation(this,
                R.anim.ptz_otherset_anim_show);
        hideBottomAnim = AnimationUtils.loadAnimation(this,
                R.anim.ptz_otherset_anim_dismiss);
        topItem = (RelativeLayout) findViewById(R.id.top_view);
        backItem = (TextView) findViewById(R.id.top_back_item);
        ptz_hori_mirror = (ImageButton) findViewById(R.id.ptz_hori_mirror);
        ptz_vert_mirror = (ImageButton) findViewById(R.id.ptz_vert_mirror);
        ptz_hori_tour = (ImageButton) findViewById(R.id.ptz_hori_tour);
        ptz_vert_tour = (ImageButton) findViewById(R.id.ptz_vert_tour);
        // These four controls, and quality, preset, defaults and LED below, are hidden, but their
        // click listeners are still registered further down.
        ptz_hori_mirror.setVisibility(View.GONE);
        ptz_vert_mirror.setVisibility(View.GONE);
        ptz_hori_tour.setVisibility(View.GONE);
        ptz_vert_tour.setVisibility(View.GONE);
        videoing_item = (LinearLayout) findViewById(R.id.videoing_item);
        alarm_msg_item = (TextView)findViewById(R.id.alarm_msg_item);
        bottomItem = (FrameLayout) findViewById(R.id.bottom_view);
        ptz_microphone = (ImageButton) findViewById(R.id.ptz_microphone);
        ptz_takepic = (ImageButton) findViewById(R.id.ptz_takepic);
        ptz_takevideo = (ImageButton) findViewById(R.id.ptz_takevideo);
        ptz_takevideo_progress = (ProgressBar) findViewById(R.id.ptz_takevideo_progress);
        quality = (ImageButton) findViewById(R.id.quality);
        preset = (ImageButton) findViewById(R.id.preset);
        ptz_brightness = (ImageButton) findViewById(R.id.ptz_brightness);
        ptz_contrast = (ImageButton) findViewById(R.id.ptz_contrast);
        ptz_default_set = (ImageButton) findViewById(R.id.ptz_default_set);
        led_open = (ImageButton) findViewById(R.id.led_open);
        smart_preset_item = (ImageButton)findViewById(R.id.smart_preset_item);
        quality.setVisibility(View.GONE);
        preset.setVisibility(View.GONE);
        ptz_default_set.setVisibility(View.GONE);
        led_open.setVisibility(View.GONE);

        button_say = (ImageButton) findViewById(R.id.button_say);
        voiceChangeView = (LinearLayout) findViewById(R.id.voice_change_view_ll);
        progressItem = (LinearLayout) findViewById(R.id.progressLayout);
        // Hidden at start; hideFourScreen shows it for tag 1 and freshHandler message 0 hides it
        // after the first full-view frame.
        progressItem.setVisibility(View.GONE);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.myglsurfaceview);
        render = new MyRender(glSurfaceView);
        // The activity itself listens to the full-view renderer, so its initComplete and
        // takePicture methods handle single-view frames.
        render.setListener(this);
        glSurfaceView.setRenderer(render);
        glSurfaceView.setOnTouchListener(this);
        backItem.setOnClickListener(this);
        ptz_hori_mirror.setOnClickListener(this);
        ptz_vert_mirror.setOnClickListener(this);
        ptz_hori_tour.setOnClickListener(this);
        ptz_vert_tour.setOnClickListener(this);
        ptz_takepic.setOnClickListener(this);
        ptz_takevideo.setOnClickListener(this);
        quality.setOnClickListener(this);
        preset.setOnClickListener(this);
        ptz_brightness.setOnClickListener(this);
        ptz_contrast.setOnClickListener(this);
        ptz_default_set.setOnClickListener(this);
        led_open.setOnClickListener(this);
        smart_preset_item.setOnClickListener(this);
        ptz_microphone.setOnClickListener(this);
        // The talk button uses a touch listener rather than a click listener, so press and release
        // can start and stop talking separately in onTouch.
        button_say.setOnTouchListener(this);
    }

    @Override
    public void onClick(View arg0) {
        // Any click first closes the brightness popup, which is not focusable and would otherwise
        // stay open.
        if (brightnessWindow != null && brightnessWindow.isShowing()) {
            brightnessWindow.dismiss();
        }
        int id = arg0.getId();
        if (id == R.id.top_back_item) {
            // Back is ignored while a recording is flagged as started.
            if (isStartRecording) {
                return;
            } else {
            	// In single view, back returns to the grid instead of leaving. The same sequence
            	// is repeated in onKeyDown, onDoubleTap and freshHandler message 4, so a change
            	// here usually needs the same change there.
            	if(!isFourView){
            		isShowFunction = false;
                    topItem.setVisibility(View.GONE);
                    bottomItem.setVisibility(View.GONE);
                    progressItem.setVisibility(View.GONE);
                    alarm_msg_item.setVisibility(View.GONE);
                    alarm_msg_item.setText("");
                    isFourView = true;
                    wvrFourview.setVisibility(View.VISIBLE);
                	myglsurfaceview_one.setVisibility(View.VISIBLE);
                	myglsurfaceview_two.setVisibility(View.VISIBLE);
                	myglsurfaceview_three.setVisibility(View.VISIBLE);
                	myglsurfaceview_four.setVisibility(View.VISIBLE);
                	glSurfaceView.setVisibility(View.GONE);
                	button_say.setVisibility(View.GONE);
                	// The open channel stops audio and switches back to grid stream mode 2. All
                	// four devices are then re-pointed at their quadrant renderers, because the
                	// open channel was drawing into render.
                	if(mountDevice!=null){
                		mountDevice.stopPlayWvrAudio();
                		mountDevice.startPlayWvrStream(2);
                	}
            		// Reset so the next microphone press starts audio again.
            		isMicrophone = true;
            		MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
            		MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
            		MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
            		MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
            		if(pmMountDevice1!=null){
            			pmMountDevice1.setWvrRender(renderOne);
            		}
            		if(pmMountDevice2!=null){
            			pmMountDevice2.setWvrRender(renderTwo);
            		}
            		if(pmMountDevice3!=null){
            			pmMountDevice3.setWvrRender(renderThree);
            		}
            		if(pmMountDevice4!=null){
            			pmMountDevice4.setWvrRender(renderFour);
            		}
                    return;
            	}
                // Back in grid view closes the activity.
                finish();
            }
        } else if (id == R.id.ptz_hori_mirror) {
            setLefgRightFlip();
        } else if (id == R.id.ptz_vert_mirror) {
            setUpDownFlip();
        } else if (id == R.id.ptz_hori_tour) {
            ptzLeftRightCycle();
        } else if (id == R.id.ptz_vert_tour) {
            ptzUpDownCycle();
        }  else if (id == R.id.ptz_microphone) {
            ptzShowSpeakView();
        } else if (id == R.id.ptz_takepic) {
            takePicture();
        } else if (id == R.id.ptz_takevideo) {
            recordVideo();
        } else if (id == R.id.quality) {
            resolutionWindow();
        } else if (id == R.id.preset) {
            presetBitWindow();
        } else if (id == R.id.ptz_brightness) {
            setBrightOrContrast(1);
        } else if (id == R.id.ptz_contrast) {
            setBrightOrContrast(2);
        } else if (id == R.id.ptz_default_set) {
            setDefualt();
        } else if (id == R.id.led_open) {
            initLedWindow();
        } else if (id == R.id.smart_preset_item) {
        	// Stops the open channel's stream before launching the smart-alarm screen with request
        	// code 1; onActivityResult restarts it on success.
        	if(mountDevice!=null){
        		mountDevice.stopPlayWvrStream();
        	}
        	Intent intent = new Intent(this,WvrSmartAlarmIndexActivity.class);
        	intent.putExtra("did", device.getDeviceModel().getDevID());
        	intent.putExtra("channel", fourIndex);
        	this.startActivityForResult(intent, 1);
        }
    }    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK restarts the stream on the main renderer. Any other result leaves the
    	// stream stopped as it was before launch.
    	if(resultCode==RESULT_OK){
    		if(mountDevice!=null){ 
    			mountDevice.setWvrRender(render);
    			mountDevice.startPlayWvrStream(1);
    			mountDevice.initRecorder();
    		}
    	}    	
    }
    /**
     * A new popup is inflated on every call. Each button sends the main device a JSON command with
     * "param" 14 and "value" 1 or 0, for example {"param":14,"value":1}.
     */
    private void initLedWindow() {
        LinearLayout ledView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.led_screen, null);
        Button btn_led_open = (Button) ledView.findViewById(R.id.button_in_1);
        Button btn_led_close = (Button) ledView.findViewById(R.id.button_in_2);
        btn_led_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ledWindow.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("param", 14);
                    jsonObject.put("value", 1);
                    device.setDeviceLed(jsonObject.toString());
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        btn_led_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ledWindow.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("param", 14);
                    jsonObject.put("value", 0);
                    device.setDeviceLed(jsonObject.toString());
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        ledWindow = new PopupWindow(ledView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ledWindow.setAnimationStyle(R.style.AnimationPreview);
        ledWindow.setFocusable(true);
        ledWindow.setOutsideTouchable(true);
        ledWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ledWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);

    }

    /**
     * Sends the main device "param" 7 with "value" 0, then resets the local slider values to 128
     * without waiting for a reply.
     */
    private void setDefualt() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("param", 7);
            jsonObject.put("value", 0);
            device.setDeviceDefault(jsonObject.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }
        curBrightness = 128;
        curContrast = 128;
        showToast(getResources().getString(R.string.ptz_default_vedio_params));
    }

    /**
     * type 1 edits brightness, any other value contrast; both use 0 to 255. The popup is half the
     * display width and 160 px high, centred on the full view.
     */
    private void setBrightOrContrast(final int type) {
        int widths = this.getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout playView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.brightprogress, null);
        SeekBar seekBar = (SeekBar) playView.findViewById(R.id.brightseekBar1);
        final TextView seekBarValue = (TextView) playView
                .findViewById(R.id.brightseekBar_value_tv);
        if (type == 1) {
            seekBar.setMax(255);
            seekBarValue.setText(curBrightness + "/" + 255);
            seekBar.setProgress(curBrightness);
        } else {
            seekBar.setMax(255);
            seekBarValue.setText(curContrast + "/" + 255);
            seekBar.setProgress(curContrast);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A value is sent only when the finger leaves the slider, so one drag sends one
                // command. A release at 200 in brightness sends
                // {"channel":c,"param":1,"value":200} to the open channel. Without a mount device
                // the channel key is left out and nothing is sent.
                int progress = seekBar.getProgress();
                if (type == 1) {
                    curBrightness = progress;
                    seekBarValue.setText(curBrightness + "/" + 255);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        if(mountDevice!=null){
                        	jsonObject.put("channel", mountDevice.getChannel());
                        }
                        jsonObject.put("param", 1);
                        jsonObject.put("value", curBrightness);
                        if(mountDevice!=null){
                        	mountDevice.setMountDeviceParam(jsonObject.toString());
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else {
                    curContrast = progress;
                    seekBarValue.setText(curContrast + "/" + 255);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        if(mountDevice!=null){
                        	jsonObject.put("channel", mountDevice.getChannel());
                        }
                        jsonObject.put("param", 2);
                        jsonObject.put("value", curContrast);
                        if(mountDevice!=null){
                        	mountDevice.setMountDeviceParam(jsonObject.toString());
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {


            }
        });
        brightnessWindow = new PopupWindow(playView, widths / 2, 160);
        brightnessWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
        brightnessWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                brightnessWindow.dismiss();
            }
        });
        // Returning false lets the popup handle each touch normally; the interceptor only closes
        // the popup when it sees ACTION_OUTSIDE.
        brightnessWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    brightnessWindow.dismiss();
                    return false;
                }
                return false;
            }

        });
    }
    /**
     * 预置位列表
     */
    public void presetBitWindow() {
            View preView = LayoutInflater.from(this).inflate(R.layout.preset_screen, null);
            initViewPager(preView);
            presetBitWindow = new PopupWindow(preView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            presetBitWindow.setAnimationStyle(R.style.AnimationPreview);
            presetBitWindow.setFocusable(true);
            presetBitWindow.setOutsideTouchable(true);
            presetBitWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            presetBitWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);
       
    }
    /**
     * Both pager pages inflate the same layout, so each id from pre1 to pre16 exists on both
     * pages. PresetListener tells the pages apart by the pager's current item, not by the button.
     * The two tab labels turn green for the selected page, both on tap and on swipe.
     */
    private void initViewPager(View pagerView){
    	final TextView left = (TextView) pagerView.findViewById(R.id.text_pre_left);
    	final TextView rigth = (TextView) pagerView.findViewById(R.id.text_pre_right);
    	left.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				left.setTextColor(Color.GREEN);
				rigth.setTextColor(Color.WHITE);
				prePager.setCurrentItem(0);
			}
		});
    	rigth.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rigth.setTextColor(Color.GREEN);
				left.setTextColor(Color.WHITE);
				prePager.setCurrentItem(1);
			}
		});
    	prePager = (ViewPager) pagerView.findViewById(R.id.vPager);
    	listViews = new ArrayList<View>();
    	LayoutInflater mInflater = getLayoutInflater(); 
    	View pageView1 = mInflater.inflate(R.layout.popuppre, null);
    	View pageView2 = mInflater.inflate(R.layout.popuppre, null);
    	btnLeft[0] = (Button) pageView1.findViewById(R.id.pre1);
    	btnRigth[0] = (Button) pageView2.findViewById(R.id.pre1);
    	btnLeft[1] = (Button) pageView1.findViewById(R.id.pre2);
    	btnRigth[1] = (Button) pageView2.findViewById(R.id.pre2);
    	btnLeft[2] = (Button) pageView1.findViewById(R.id.pre3);
    	btnRigth[2] = (Button) pageView2.findViewById(R.id.pre3);
    	btnLeft[3] = (Button) pageView1.findViewById(R.id.pre4);
    	btnRigth[3] = (Button) pageView2.findViewById(R.id.pre4);
    	btnLeft[4] = (Button) pageView1.findViewById(R.id.pre5);
    	btnRigth[4] = (Button) pageView2.findViewById(R.id.pre5);
    	btnLeft[5] = (Button) pageView1.findViewById(R.id.pre6);
    	btnRigth[5] = (Button) pageView2.findViewById(R.id.pre6);
    	btnLeft[6] = (Button) pageView1.findViewById(R.id.pre7);
    	btnRigth[6] = (Button) pageView2.findViewById(R.id.pre7);
    	btnLeft[7] = (Button) pageView1.findViewById(R.id.pre8);
    	btnRigth[7] = (Button) pageView2.findViewById(R.id.pre8);
    	btnLeft[8] = (Button) pageView1.findViewById(R.id.pre9);
    	btnRigth[8] = (Button) pageView2.findViewById(R.id.pre9);
    	btnLeft[9] = (Button) pageView1.findViewById(R.id.pre10);
    	btnRigth[9] = (Button) pageView2.findViewById(R.id.pre10);
    	btnLeft[10] = (Button) pageView1.findViewById(R.id.pre11);
    	btnRigth[10] = (Button) pageView2.findViewById(R.id.pre11);
    	btnLeft[11] = (Button) pageView1.findViewById(R.id.pre12);
    	btnRigth[11] = (Button) pageView2.findViewById(R.id.pre12);
    	btnLeft[12] = (Button) pageView1.findViewById(R.id.pre13);
    	btnRigth[12] = (Button) pageView2.findViewById(R.id.pre13);
    	btnLeft[13] = (Button) pageView1.findViewById(R.id.pre14);
    	btnRigth[13] = (Button) pageView2.findViewById(R.id.pre14);
    	btnLeft[14] = (Button) pageView1.findViewById(R.id.pre15);
    	btnRigth[14] = (Button) pageView2.findViewById(R.id.pre15);
    	btnLeft[15] = (Button) pageView1.findViewById(R.id.pre16);
    	btnRigth[15] = (Button) pageView2.findViewById(R.id.pre16);
    	listViews.add(pageView1);
    	listViews.add(pageView2);
    	prePager.setAdapter(new ViewPagerAdapter(listViews));
    	prePager.setCurrentItem(0);
    	prePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					left.setTextColor(Color.GREEN);
					rigth.setTextColor(Color.WHITE);
				}else{
					rigth.setTextColor(Color.GREEN);
					left.setTextColor(Color.WHITE);
				}	
			}		
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {		
			}			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
    	PresetListener presetListener = new PresetListener();
    	for(int i=0;i<16;i++){
    		btnLeft[i].setOnClickListener(presetListener);
    		btnRigth[i].setOnClickListener(presetListener);
    	}
    }
    /**
     * Sends a preset number to the main device. Button preN on page 0 sends 29+2N and on page 1
     * sends 28+2N, so pre1 sends 31 or 30 and pre16 sends 61 or 60. Other ids only close the
     * popup.
     */
    private class PresetListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int itemId = v.getId();
			presetBitWindow.dismiss();
			int index = prePager.getCurrentItem();
			switch(itemId){
			case R.id.pre1:
				if(index==0){
					device.preset(31);
				}else{
					device.preset(30);
				}
				
				break;
			case R.id.pre2:
				if(index==0){
					device.preset(33);
				}else{
					device.preset(32);
				}
				break;
			case R.id.pre3:
				if(index==0){
					device.preset(35);
				}else{
					device.preset(34);
				}
				break;
			case R.id.pre4:
				if(index==0){
					device.preset(37);
				}else{
					device.preset(36);
				}
				break;
			case R.id.pre5:
				if(index==0){
					device.preset(39);
				}else{
					device.preset(38);
				}
				break;
			case R.id.pre6:
				if(index==0){
					device.preset(41);
				}else{
					device.preset(40);
				}
				break;
			case R.id.pre7:
				if(index==0){
					device.preset(43);
				}else{
					device.preset(42);
				}
				break;
			case R.id.pre8:
				if(index==0){
					device.preset(45);
				}else{
					device.preset(44);
				}
				break;
			case R.id.pre9:
				if(index==0){
					device.preset(47);
				}else{
					device.preset(46);
				}
				break;
			case R.id.pre10:
				if(index==0){
					device.preset(49);
				}else{
					device.preset(48);
				}
				break;
			case R.id.pre11:
				if(index==0){
					device.preset(51);
				}else{
					device.preset(50);
				}
				break;
			case R.id.pre12:
				if(index==0){
					device.preset(53);
				}else{
					device.preset(52);
				}
				break;
			case R.id.pre13:
				if(index==0){
					device.preset(55);
				}else{
					device.preset(54);
				}
				break;
			case R.id.pre14:
				if(index==0){
					device.preset(57);
				}else{
					device.preset(56);
				}
				break;
			case R.id.pre15:
				if(index==0){
					device.preset(59);
				}else{
					device.preset(58);
				}
				break;
			case R.id.pre16:
				if(index==0){
					device.preset(61);
				}else{
					device.preset(60);
				}
				break;
			}
			
			
		}
    	
    }
    /**
     * 分辨率切换
     */
    public void resolutionWindow() {
        if (isStartRecording) {
            return;
        }
        LinearLayout solutionView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.solution_screen, null);
        Button btnSuperSolution = (Button) solutionView
                .findViewById(R.id.button_resolution_1);
        Button btnHightSolution = (Button) solutionView
                .findViewById(R.id.button_resolution_2);
        Button btnNormalSolution = (Button) solutionView
                .findViewById(R.id.button_resolution_3);
        resolutionWindow = new PopupWindow(solutionView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        resolutionWindow.setAnimationStyle(R.style.AnimationPreview);
        resolutionWindow.setFocusable(true);
        resolutionWindow.setOutsideTouchable(true);
        resolutionWindow
                .setBackgroundDrawable(new ColorDrawable(0x00000000));
        resolutionWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0,
                0);
        btnSuperSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolutionWindow.dismiss();
                if (resolution != 0) {
                    resolution = 0;

                    device.stopPlayStream();
                    device.startPlayStream(resolution);
                }
            }
        });
        btnHightSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolutionWindow.dismiss();
                if (resolution != 1) {
                    resolution = 1;

                    device.stopPlayStream();
                    device.startPlayStream(resolution);
                }

            }
        });
        btnNormalSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolutionWindow.dismiss();
                if (resolution != 2) {
                    resolution = 2;

                    device.stopPlayStream();
                    device.startPlayStream(resolution);
                }
            }
        });
    }
    /**
     * 录像
     */
    private void recordVideo() {        
        if (isRecordVideo) {
            if (isStartRecording) {
                return;
            }
            isRecordVideo = false;
            curRecordVideoTime = System.currentTimeMillis();
            ptz_takevideo.setVisibility(View.GONE);
            ptz_takevideo_progress.setVisibility(View.VISIBLE);
            videoing_item.setVisibility(View.VISIBLE);
        } else {
            if (System.currentTimeMillis() - curRecordVideoTime < 10000) {
                showToast(getResources().getString(
                        R.string.play_videoing_show));
                return;
            } else {
                if (isStartRecording) {
                    device.saveVideoMessage(this, videoPath);
                }
            }
            isRecordVideo = true;
            isStartRecording = false;
            ptz_takevideo.setVisibility(View.VISIBLE);
            ptz_takevideo.setImageResource(R.drawable.ptz_takevideo);
            videoing_item.setVisibility(View.GONE);
            ptz_takevideo_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Only flags the full-view renderer. The frame arrives later through the renderer's
     * takePicture callback, which converts and saves it, so the success toast appears before the
     * save. Sound playback errors are caught so the capture request still counts.
     */
    private void takePicture() {
        if (FileHelper.isSDCardMounted()) {
        	render.setTakePicture(true);
            try {
                playAndRelease(R.raw.photoshutter);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            showToast(this.getResources().getString(R.string.ptz_takepic_ok));
        } else {
            showToast(getResources().getString(
                    R.string.local_picture_show_sd));
        }
    }

    /**
     * Toggles listening to the open channel: the first press starts audio, shows the talk button
     * and swaps the icon, and the next press reverses all three. The voice-change view is hidden
     * both ways.
     */
    private void ptzShowSpeakView() {
        if (!isMicrophone) {
            isMicrophone = true;
            ptz_microphone.setImageResource(R.drawable.ptz_microphone_off1);
            animationButtonSay = AnimationUtils.loadAnimation(this,
                    R.anim.my_scale_action2);
            button_say.setAnimation(animationButtonSay);
            voiceChangeView.setAnimation(animationButtonSay);
            voiceChangeView.setVisibility(View.GONE);
            button_say.setVisibility(View.GONE);
            mountDevice.stopPlayWvrAudio();
        } else {
            isMicrophone = false;
            ptz_microphone.setImageResource(R.drawable.ptz_microphone_on);
            animationButtonSay = AnimationUtils.loadAnimation(this,
                    R.anim.my_scale_action);
            button_say.setAnimation(animationButtonSay);
            voiceChangeView.setAnimation(animationButtonSay);
            voiceChangeView.setVisibility(View.GONE);
            button_say.setVisibility(View.VISIBLE);
            showToast(getResources().getString(R.string.play_talk_show));
            mountDevice.startPlayWvrAudio();
        }
    }

    /**
     * Toggles a left-right patrol on the main device, keeping the pressed icon in step with
     * isLeftRightCycle.
     */
    private void ptzLeftRightCycle() {
        if (isLeftRightCycle) {
            ptz_hori_tour.setImageResource(R.drawable.ptz_hori_tour);
            isLeftRightCycle = false;
            device.ptzLeftRightCycleStop();
        } else {
            ptz_hori_tour.setImageResource(R.drawable.ptz_hori_tour_press);
            isLeftRightCycle = true;
            device.ptzLeftRightCycle();
        }
    }

    /**
     * Same as ptzLeftRightCycle for the up-down patrol.
     */
    private void ptzUpDownCycle() {
        if (isUpDownCycle) {
            ptz_vert_tour.setImageResource(R.drawable.ptz_vert_tour);
            isUpDownCycle = false;
            device.ptzUpDownCycleStop();
        } else {
            ptz_vert_tour.setImageResource(R.drawable.ptz_vert_tour_press);
            isUpDownCycle = true;
            device.ptzUpDownCycle();
        }
    }

    /**
     * The value sent is the new combined mirror state: vertical adds 1 and horizontal adds 2. With
     * horizontal on and vertical off, a press sends 3; pressed again it sends 2. The flag is
     * flipped only after the command is sent, and both mirror methods send "param" 5 through
     * setLeftRightFlip.
     */
    private void setUpDownFlip() {
        int param;
        if (m_bUpDownMirror) {
            ptz_vert_mirror.setImageResource(R.drawable.ptz_vert_mirror);
            param = m_bLeftRightMirror ? 2 : 0;
        } else {
            ptz_vert_mirror
                    .setImageResource(R.drawable.ptz_vert_mirror_press);
            param = m_bLeftRightMirror ? 3 : 1;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("param", 5);
            obj.put("value", param);
            device.setLeftRightFlip(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        m_bUpDownMirror = !m_bUpDownMirror;
    }

    /**
     * Mirror of setUpDownFlip for the horizontal bit: with vertical on and horizontal off, a press
     * sends 3, and turning horizontal off again sends 1.
     */
    private void setLefgRightFlip() {
        int param;
        if (m_bLeftRightMirror) {
            ptz_hori_mirror.setImageResource(R.drawable.ptz_hori_mirror);
            param = m_bUpDownMirror ? 1 : 0;
        } else {
            ptz_hori_mirror
                    .setImageResource(R.drawable.ptz_hori_mirror_press);
            param = m_bUpDownMirror ? 3 : 2;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("param", 5);
            obj.put("value", param);
            device.setLeftRightFlip(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_bLeftRightMirror = !m_bLeftRightMirror;
    }

    /**
     * Single view only: shows or hides both bars with their animations, driven by isShowFunction.
     */
    private void showFunctionView() {
    	if(isFourView){
    		return;
    	}
        if (isShowFunction) {
            isShowFunction = false;
            topItem.setVisibility(View.VISIBLE);
            topItem.startAnimation(showTopAnim);
            bottomItem.setVisibility(View.VISIBLE);
            bottomItem.startAnimation(showBottomAnim);
        } else {
            isShowFunction = true;
            topItem.setVisibility(View.GONE);
            topItem.startAnimation(hideTopAnim);
            bottomItem.setVisibility(View.GONE);
            bottomItem.startAnimation(hideBottomAnim);
        }

    }
    /**
     * Grid view only: toggles just the top bar, driven by isaShowTopView, on a tap in any
     * quadrant.
     */
    private void showBackView(){
    	if(!isFourView){
        	return;
        }
    	 if (isaShowTopView) {
             isaShowTopView = false;
             topItem.setVisibility(View.VISIBLE);
             topItem.startAnimation(showTopAnim);
         } else {
             isaShowTopView = true;
             topItem.setVisibility(View.GONE);
             topItem.startAnimation(hideTopAnim);            
         }
    }
    /**
     * Menu toggles the bars in single view and is consumed without effect in grid view. Back
     * leaves single view for the grid. In grid view Back closes the brightness popup, then asks
     * for confirmation before finishing, unless recording is flagged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	if(isFourView){
        		return true;
        	}
            showFunctionView();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(!isFourView){
        		isShowFunction = false;
                topItem.setVisibility(View.GONE);
                bottomItem.setVisibility(View.GONE);
                progressItem.setVisibility(View.GONE);
                alarm_msg_item.setVisibility(View.GONE);
                alarm_msg_item.setText("");
                isFourView = true;
                wvrFourview.setVisibility(View.VISIBLE);
            	myglsurfaceview_one.setVisibility(View.VISIBLE);
            	myglsurfaceview_two.setVisibility(View.VISIBLE);
            	myglsurfaceview_three.setVisibility(View.VISIBLE);
            	myglsurfaceview_four.setVisibility(View.VISIBLE);
            	glSurfaceView.setVisibility(View.GONE);
            	button_say.setVisibility(View.GONE);
            	if(mountDevice!=null){
            		mountDevice.stopPlayWvrAudio();
            		mountDevice.startPlayWvrStream(2);
            	}
            	isMicrophone = true;
            	MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
        		MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
        		MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
        		MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
        		if(pmMountDevice1!=null){
        			pmMountDevice1.setWvrRender(renderOne);
        		}
        		if(pmMountDevice2!=null){
        			pmMountDevice2.setWvrRender(renderTwo);
        		}
        		if(pmMountDevice3!=null){
        			pmMountDevice3.setWvrRender(renderThree);
        		}
        		if(pmMountDevice4!=null){
        			pmMountDevice4.setWvrRender(renderFour);
        		}
                return true;
        	}
            if (brightnessWindow != null && brightnessWindow.isShowing()) {
                brightnessWindow.dismiss();
            }
            if (isStartRecording) {
                return true;
            } else {
                showExitDialog();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the positive button finishes the activity; cancel just closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.exit_play_show);
        dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.str_cancel, null);
        dialog.show();
    }
    /**
     * Portrait derives a 4:3 height from the width, so width 1080 gives 810. Landscape applies
     * both values as given. The view is centred in its FrameLayout, so sizes larger than the
     * screen are cropped evenly on both sides.
     */
    private void changeViewSize(int width,int height){
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width*3/4);
    		params.gravity = Gravity.CENTER;
    		glSurfaceView.setLayoutParams(params);
            
         } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    		params.gravity = Gravity.CENTER;
    		glSurfaceView.setLayoutParams(params);
  
         }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {   
    	if(!isChange){//如果摄像头没有视频传输过来，则其他控制按钮都不能点击
    		return false;
    	}
        if (brightnessWindow != null && brightnessWindow.isShowing()) {
            brightnessWindow.dismiss();
        }
        // Every down event resets x2,y2, so a tap with no move leaves x1 equal to x2 and y1 equal
        // to y2.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x2 = event.getX();
            y2 = event.getY();
        }
        // Half duplex: pressing stops channel playback audio and starts talking; releasing stops
        // talking and resumes playback, with the icon tracking each state.
        if (v.getId() == R.id.button_say) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	if(mountDevice!=null){
            		mountDevice.stopPlayWvrAudio();
                    mountDevice.startTalk();
                    ptz_microphone.setImageResource(R.drawable.ptz_microphone_on1);
            	}
                
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	if(mountDevice!=null){
	                mountDevice.stopTalk();
	                mountDevice.startPlayWvrAudio();
	                ptz_microphone.setImageResource(R.drawable.ptz_microphone_on);
            	}
            }
        } else {  
        	// Grid quadrant 0. The movement since the first event decides tap versus drag on
        	// release. Down at (100,100) and up after moving to (110,120) gives 10 and 20, both
        	// under 25, so the top bar toggles. fourIndex is set before the detector runs, so a
        	// double-tap opens this quadrant.
        	if(v.getId()==R.id.myglsurfaceview_one){                
                if (!isDown) {
                    x1 = event.getX();
                    y1 = event.getY();
                    isDown = true;
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:                	
                    mIsFirst = true;
                    isDown = false;                    
                    if(Math.abs(x1-x2)<25&&Math.abs(y1-y2)<25){
                    	 showBackView();                        
                    }
                    x1 = 0;
                    x2 = 0;
                    y1 = 0;
                    y2 = 0;
                    mIsFirst = true;
                    isDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x2 = event.getX();
                    y2 = event.getY();
                    break;
                default:
                    break;
                }
                fourIndex = 0;
                return mGesture.onTouchEvent(event);                	
            }else if(v.getId()==R.id.myglsurfaceview_two){                
                if (!isDown) {
                    x1 = event.getX();
                    y1 = event.getY();
                    isDown = true;
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:                	
                    mIsFirst = true;
                    isDown = false;                    
                    if(Math.abs(x1-x2)<25&&Math.abs(y1-y2)<25){
                    	 showBackView();                        
                    } 
                    x1 = 0;
                    x2 = 0;
                    y1 = 0;
                    y2 = 0;
                    mIsFirst = true;
                    isDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x2 = event.getX();
                    y2 = event.getY();
                    break;
                default:
                    break;
                }                
                fourIndex = 1;
                return mGesture.onTouchEvent(event);
            }else if(v.getId()==R.id.myglsurfaceview_three){               
                if (!isDown) {
                    x1 = event.getX();
                    y1 = event.getY();
                    isDown = true;
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:                	
                    mIsFirst = true;
                    isDown = false;                    
                    if(Math.abs(x1-x2)<25&&Math.abs(y1-y2)<25){
                    	 showBackView();                        
                    } 
                    x1 = 0;
                    x2 = 0;
                    y1 = 0;
                    y2 = 0;
                    mIsFirst = true;
                    isDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x2 = event.getX();
                    y2 = event.getY();
                    break;
                default:
                    break;
                }
                fourIndex = 2;
                return mGesture.onTouchEvent(event);               
            }else if(v.getId()==R.id.myglsurfaceview_four){
                if (!isDown) {
                    x1 = event.getX();
                    y1 = event.getY();
                    isDown = true;
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:                	
                    mIsFirst = true;
                    isDown = false;                    
                    if(Math.abs(x1-x2)<25&&Math.abs(y1-y2)<25){
                    	 showBackView();                        
                    } 
                    x1 = 0;
                    x2 = 0;
                    y1 = 0;
                    y2 = 0;
                    mIsFirst = true;
                    isDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x2 = event.getX();
                    y2 = event.getY();
                    break;
                default:
                    break;
                }
                fourIndex = 3;
                return mGesture.onTouchEvent(event);
            }else if (v.getId() == R.id.myglsurfaceview) {	            	
                if (!isDown) {
                    x1 = event.getX();
                    y1 = event.getY();
                    isDown = true;
                }
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    if (!isZoom) {
                        showFunctionView();
                    }
                    mIsFirst = true;
                    isDown = false;
                    x1 = 0;
                    x2 = 0;
                    y1 = 0;
                    y2 = 0;
                    mIsFirst = true;
                    isDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x2 = event.getX();
                    y2 = event.getY();
                    // During a two-finger move the first event stores the starting finger distance
                    // and later events update the current one. Returning false keeps these events
                    // away from the gesture detector, so a pinch is not read as a fling.
                    if (event.getPointerCount() == 2) {
                        isZoom = true;
                        if (mIsFirst) {
                            // 两个手指之间的距离
                            mOriginalLength = (float) Math
                                    .sqrt(Math.pow(event.getX(0) - event.getX(1), 2)
                                            + Math.pow(
                                                    event.getY(0) - event.getY(1),
                                                    2));
                            mIsFirst = false;
                        } else {
                            mCurrentLength = (float) Math
                                    .sqrt(Math.pow(event.getX(0) - event.getX(1), 2)
                                            + Math.pow(
                                                    event.getY(0) - event.getY(1),
                                                    2));
                        }
                        return false;
                    }
                    break;
                // When one of two fingers lifts, the distance change picks the zoom. More than 5
                // px grows the size by 1.3, capped at 2800 by 1600; less than -5 shrinks it by
                // 0.9, floored at 600 by 400; anything between leaves it unchanged. From
                // 1920x1080, two spreads give 2496x1404 and then 2800x1600, because each side is
                // capped on its own.
                case MotionEvent.ACTION_POINTER_UP:	                    
                    if (event.getPointerCount() == 2) {
                        if (curWidth == 0 || curHeight == 0) {
                            curWidth = glSurfaceView.getWidth();
                            curHeight = glSurfaceView.getHeight();
                        }
                        float lengthDisance = mCurrentLength
                                - mOriginalLength;
                        if (lengthDisance > 5) {	                        	
                            curWidth = (int) (curWidth * 1.3);
                            curHeight = (int) (curHeight * 1.3);	                            
                            if (curWidth > 2800) {
                                curWidth = 2800;
                            }
                            if (curHeight > 1600) {
                                curHeight = 1600;
                            }
                            changeViewSize(curWidth, curHeight);
                            return false;
                        } else if (lengthDisance < -5) {
                            curWidth = (int) (curWidth * 0.9);
                            curHeight = (int) (curHeight * 0.9);
                            if (curWidth < 600) {
                                curWidth = 600;
                            }
                            if (curHeight < 400) {
                                curHeight = 400;
                            }
                            changeViewSize(curWidth, curHeight);
                            return false;
                        }
                    }
                    break;
                default:
                    break;
                }
                return mGesture.onTouchEvent(event);
            }
        }       
        return false;
    }

    /**
     * In grid view it opens quadrant fourIndex only if a mount device exists and its status is 10;
     * otherwise it returns without changes. In single view it returns to the grid the same way as
     * Back.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
    	if(isFourView){
    		mountDevice = device.getWvrMountDeviceMap().get(fourIndex);
    		if(mountDevice==null){
    			return false;
    		}  		
    		// Any fourIndex outside 0 to 3 selects status 0, which is rejected below.
    		int status = (fourIndex==0 ? cam0status :(fourIndex==1 ? cam1status : (fourIndex==2 ?cam2status:(fourIndex==3 ?cam3status:0))));  		
    		if(status!=10){
    			return false;
    		}
    		isFourView = false;
    		mountDevice.setWvrRender(render);
    		mountDevice.startPlayWvrStream(1);    		
            mountDevice.initRecorder();
        	wvrFourview.setVisibility(View.GONE);
        	myglsurfaceview_one.setVisibility(View.GONE);
        	myglsurfaceview_two.setVisibility(View.GONE);
        	myglsurfaceview_three.setVisibility(View.GONE);
        	myglsurfaceview_four.setVisibility(View.GONE);
        	glSurfaceView.setVisibility(View.VISIBLE);
            isShowFunction = true;
            topItem.setVisibility(View.GONE);
            bottomItem.setVisibility(View.GONE);
            isaShowTopView = false;
            changeViewSize(screenWidth, screenHeight);
            ptz_microphone.setImageResource(R.drawable.ptz_microphone_off1);
            curBrightness = 128;
            curContrast = 128;
            // Touches are ignored again until the full-view renderer reports a frame. If none
            // arrives within 6000 ms, freshHandler message 4 returns to the grid.
            isChange = false;
            this.freshHandler.sendEmptyMessageDelayed(4, 6000);
    	}else{
    		isShowFunction = true;
            topItem.setVisibility(View.GONE);
            bottomItem.setVisibility(View.GONE);
            progressItem.setVisibility(View.GONE);
            alarm_msg_item.setVisibility(View.GONE);
            alarm_msg_item.setText("");
            isFourView = true;
            wvrFourview.setVisibility(View.VISIBLE);
        	myglsurfaceview_one.setVisibility(View.VISIBLE);
        	myglsurfaceview_two.setVisibility(View.VISIBLE);
        	myglsurfaceview_three.setVisibility(View.VISIBLE);
        	myglsurfaceview_four.setVisibility(View.VISIBLE);
        	glSurfaceView.setVisibility(View.GONE);
        	button_say.setVisibility(View.GONE);
        	if(mountDevice!=null){
        		mountDevice.stopPlayWvrAudio();
        		mountDevice.startPlayWvrStream(2);
        	}
        	isMicrophone = true;
    		MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
    		MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
    		MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
    		MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
    		if(pmMountDevice1!=null){
    			pmMountDevice1.setWvrRender(renderOne);
    		}
    		if(pmMountDevice2!=null){
    			pmMountDevice2.setWvrRender(renderTwo);
    		}
    		if(pmMountDevice3!=null){
    			pmMountDevice3.setWvrRender(renderThree);
    		}
    		if(pmMountDevice4!=null){
    			pmMountDevice4.setWvrRender(renderFour);
    		}
    	}		
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Single view only, after a frame has arrived and not right after a pinch. The larger axis
     * decides the direction and it must exceed 80 px. Start (500,300) and end (300,320) give 200
     * against 20, moving left, so ControlDeviceTask(6) runs. Right gives 4, up 2 and down 0.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	if(!isChange){//如果摄像头没有视频传输过来，则其他控制按钮都不能点击
    		return false;
    	}
    	if(isFourView){
    		return false;
    	}
        if (isZoom) {
            isZoom = false;
            return false;
        }
        float startX = e1.getX();
        float endX = e2.getX();
        float startY = e1.getY();
        float endY = e2.getY();
        float distanceX = startX > endX ? startX - endX : endX - startX;
        float distanceY = startY > endY ? startY - endY : endY - startY;
        if (distanceX > distanceY) {
            if (startX > endX && distanceX > 80) {
                // left
                if (!isControlDevice) {
                    new ControlDeviceTask(6).execute();
                }
            } else if (startX < endX && distanceX > 80) {
                // rigth
                if (!isControlDevice) {
                    new ControlDeviceTask(4).execute();
                }
            }
        } else {
            if (startY > endY && distanceY > 80) {
                // up
                if (!isControlDevice) {
                    new ControlDeviceTask(2).execute();
                }
            } else if (startY < endY && distanceY > 80) {
                // down
                if (!isControlDevice) {
                    new ControlDeviceTask(0).execute();
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Creates the direction popup once. ControlDeviceTask sets its text, shows it and hides it
     * again.
     */
    public void initShowDirectionWindow() {
        View toastView = LayoutInflater.from(this).inflate(
                R.layout.control_toask_screen, null);
        control_item = (TextView) toastView.findViewById(R.id.textView1_play);
        controlWindow = new PopupWindow(toastView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        controlWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                controlWindow.dismiss();
            }
        });
        controlWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    controlWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
    }    

    /**
     * Finger distances in pixels, recorded on the first and latest two-finger moves of a pinch.
     */
    private float mOriginalLength;
    private float mCurrentLength;
    /**
     * Pans the open channel for about one second. It sends the given command, sleeps 1000 ms on
     * the worker thread, then sends the command plus 1, so type 6 sends 6 and then 7. The
     * direction popup is shown before the commands and removed afterwards.
     */
    private class ControlDeviceTask extends AsyncTask<Void, Void, Integer> {
        private int type;

        public ControlDeviceTask(int type) {
            this.type = type;        
        }    

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Label chosen per type: 6 shows R.string.rigth, 4 R.string.left, 0 R.string.up and 2
            // R.string.down.
            if (type == 6) {
                control_item.setText(R.string.rigth);
            } else if (type == 4) {
                control_item.setText(R.string.left);
            } else if (type == 0) {
                control_item.setText(R.string.up);
            } else if (type == 2) {
                control_item.setText(R.string.down);
            }
            // Dismissing first means a popup still showing from an earlier pan is re-shown with
            // the new text.
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
            if (controlWindow != null && !controlWindow.isShowing()) {
                controlWindow.showAtLocation(glSurfaceView,
                        Gravity.CENTER, 0, 0);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Set on the worker thread and cleared in onPostExecute on the main thread, bracketing
            // the two commands.
            isControlDevice = true;
            if (type == 6) {
                if (mountDevice != null) {
                	mountDevice.ptzControlWvrDevice(6);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mountDevice.ptzControlWvrDevice(7);
                }
            } else if (type == 4) {
                if (mountDevice != null) {
                	mountDevice.ptzControlWvrDevice(4);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mountDevice.ptzControlWvrDevice(5);
                }
            } else if (type == 0) {
                if (mountDevice != null) {
                	mountDevice.ptzControlWvrDevice(0);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mountDevice.ptzControlWvrDevice(1);
                }
            } else if (type == 2) {
                if (mountDevice != null) {
                	mountDevice.ptzControlWvrDevice(2);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mountDevice.ptzControlWvrDevice(3);
                }
            }
            return 0;
        }       
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            isControlDevice = false;
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
        }
    }

    /**
     * Main-thread handler, created while the activity is constructed. Messages: 0 hides the
     * progress bar; 1 refreshes the record button; 2 finishes if no frame arrived 15 s after
     * stream start; 4 returns to the grid if a just-opened channel showed no frame; 6 labels every
     * quadrant as having no device; 10 opens the alarm channel.
     */
    private Handler freshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
            	progressItem.setVisibility(View.GONE);
            }else if(msg.what==1){
            	 // Sent after the status reply. It restores the record button, using the pressed
            	 // icon while a recording is running.
            	 if (isRecordVideo) {
                     ptz_takevideo_progress.setVisibility(View.GONE);
                     ptz_takevideo.setVisibility(View.VISIBLE);
                     ptz_takevideo
                             .setImageResource(R.drawable.ptz_takevideo);
                 } else {
                     ptz_takevideo_progress.setVisibility(View.GONE);
                     ptz_takevideo.setVisibility(View.VISIBLE);
                     ptz_takevideo
                             .setImageResource(R.drawable.ptz_takevideo_pressed);
                 }
            }else if(msg.what==2){
            	// isChange is also set by any grid renderer's first frame, so a single working
            	// quadrant is enough to avoid finishing.
            	if(!isChange){
            		finish();
            	}           	
            }else if(msg.what==4){//6s之后如果没有传输画面，返回四画面
            	// Puts the channel back on grid stream mode 2 and sets isChange so grid touches
            	// work again, then rebuilds the grid layout and renderer bindings.
            	if(!isChange){
            		if(mountDevice!=null){
            			mountDevice.startPlayWvrStream(2);
            		}
            		isChange = true;
            		isShowFunction = false;
                    topItem.setVisibility(View.GONE);
                    bottomItem.setVisibility(View.GONE);
                    progressItem.setVisibility(View.GONE);
                    alarm_msg_item.setVisibility(View.GONE);
                    alarm_msg_item.setText("");
                    isFourView = true;
                    wvrFourview.setVisibility(View.VISIBLE);
                	myglsurfaceview_one.setVisibility(View.VISIBLE);
                	myglsurfaceview_two.setVisibility(View.VISIBLE);
                	myglsurfaceview_three.setVisibility(View.VISIBLE);
                	myglsurfaceview_four.setVisibility(View.VISIBLE);
                	glSurfaceView.setVisibility(View.GONE);
            		MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
            		MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
            		MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
            		MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
            		if(pmMountDevice1!=null){
            			pmMountDevice1.setWvrRender(renderOne);
            		}
            		if(pmMountDevice2!=null){
            			pmMountDevice2.setWvrRender(renderTwo);
            		}
            		if(pmMountDevice3!=null){
            			pmMountDevice3.setWvrRender(renderThree);
            		}
            		if(pmMountDevice4!=null){
            			pmMountDevice4.setWvrRender(renderFour);
            		}
            	}
            }else if(msg.what==6){
            	toast_progressBar1.setVisibility(View.GONE);
            	toast_1.setVisibility(View.VISIBLE);
            	toast_1.setText(R.string.wvr_no_device_lable);
            	toast_1.setTextColor(getResources().getColor(R.color.White));
            	toast_progressBar2.setVisibility(View.GONE);
            	toast_2.setVisibility(View.VISIBLE);
            	toast_2.setText(R.string.wvr_no_device_lable);
            	toast_2.setTextColor(getResources().getColor(R.color.White));
            	toast_progressBar3.setVisibility(View.GONE);
            	toast_3.setVisibility(View.VISIBLE);
            	toast_3.setText(R.string.wvr_no_device_lable);
            	toast_3.setTextColor(getResources().getColor(R.color.White));
            	toast_progressBar4.setVisibility(View.GONE);
            	toast_4.setVisibility(View.VISIBLE);
            	toast_4.setText(R.string.wvr_no_device_lable);
            	toast_4.setTextColor(getResources().getColor(R.color.White));            	
            }else if(msg.what==10){
            	alarmChannelScreen();
            }
            
        }
        
    };
    /**
     * First-frame callback of the full-view renderer. The first call sets isChange and, because
     * len is still 0, posts message 0 twice and sets len to 1. After onDoubleTap clears isChange,
     * the next call posts message 0 once.
     */
    @Override
    public void initComplete(int arg1, int arg2,int arg5) {
        if(isChange==false){
        	isChange = true;
        	freshHandler.sendEmptyMessage(0);
        }
        if(len==0){
        	if(isChange){
        		len = 1;
        		freshHandler.sendEmptyMessage(0);
        	}        	
        }
    }
    /**
     * The renderer hands over a YUV420 frame. RGB565 uses 2 bytes per pixel, so the buffer is
     * width*height*2, for example 1,843,200 bytes at 1280x720. The frame is converted through the
     * device, copied into a bitmap and saved through the open channel; nothing is saved without
     * one.
     */
    @Override
    public void takePicture(byte[] data, int width, int height) {
        byte[] temp = new byte[width * height * 2];
        device.YUV420ToRGB565(data, temp, width, height);
        ByteBuffer bb = ByteBuffer.wrap(temp);
        Bitmap mBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        mBitmap.copyPixelsFromBuffer(bb);
        if (mountDevice != null) {
            mountDevice.savePicture(this, mBitmap);
        }
    }
    /**
     * Only audio whose user id matches the open channel is queued, each buffer wrapped with its
     * length and the start code; audio from other channels is dropped.
     */
    @Override
    public void callBackAudioData(long userId, byte[] data, int length) {
        if(mountDevice!=null){
        	if(userId==mountDevice.getUserid()){
        		CustomBufferHead bufferHead = new CustomBufferHead();
                CustomBufferData bufferData = new CustomBufferData();
                bufferHead.length = length;
                bufferHead.startcode = AUDIO_BUFFER_START_CODE;
                bufferData.head = bufferHead;
                bufferData.data = data;
                mountDevice.addAudioData(bufferData);
        	}
        }        
    }
	@Override
	public void callBackMountDevice(int mountDeviceId, String params) {


	}
    private void virbate(){
    	Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    	vibrator.vibrate(200);
    }
    /**
     * Shown only from alarmHandler while single view is up, so the layout stays and only the
     * stream changes. OK stops the current channel and opens channel sit on the full renderer;
     * cancel leaves everything as it was.
     */
    private void showAlarmDialog(String msg,final int sit){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
                dialog.dismiss();
                if(mountDevice!=null){
                	mountDevice.stopPlayWvrStream();
                }   
                mountDevice = null;
                mountDevice = device.getWvrMountDeviceMap().get(sit);
                if(mountDevice!=null){
                	fourIndex = sit;
                	isFourView = false;
                	mountDevice.startPlayWvrStream(1);
                	mountDevice.setWvrRender(render);
                	mountDevice.initRecorder();
                }            	
            }
        });
        dialog.setNegativeButton(R.string.str_cancel, null);
        dialog.show();
    }
    /**
     * Only alarms from the main device are handled. The slot index and code travel as arg1 and
     * arg2 and the text as obj, so the UI work happens on alarmHandler's main-thread queue.
     */
    @Override
    public void smartAlarmNotify(long userId, String msg, int sit, int code) {
		if(userId==device.getUserid()){
			Message message = alarmHandler.obtainMessage(0, sit , code, msg);
			alarmHandler.sendMessage(message);
		}	
	}
    private int len = 0;
    /**
     * Codes 68 to 83 select zone key (code-68)/4+1 and slot (code-68)%4 in channelMap, so 74 gives
     * zone 2, slot 2. A found entry gives its alias plus the alarm suffix; other codes use the
     * text sent with the alarm; codes 68 to 83 with no entry give an empty string.
     */
    private Handler alarmHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if(msg.what==0){   
    			  int sit = msg.arg1;
    			  int msgCode = msg.arg2;
    			  String strMsg = "";
    			  SitModel sitModel = null;
    			  switch(msgCode){
    			  case 68:
    				  TerminalModel terminalModel1 = channelMap.get(1);
					  if(terminalModel1!=null){
						  sitModel = terminalModel1.getData().get(0);
					  }
					  break;
				  case 69:
					  TerminalModel terminalModel2 = channelMap.get(1);
					  if(terminalModel2!=null){
						  sitModel = terminalModel2.getData().get(1);
					  }
					  break;
    			  case 70:
    				  TerminalModel terminalModel3 = channelMap.get(1);
    				  if(terminalModel3!=null){
    					  sitModel = terminalModel3.getData().get(2);
    				  }
    				  break;
				  case 71:
					  TerminalModel terminalModel4 = channelMap.get(1);
					  if(terminalModel4!=null){
						  sitModel = terminalModel4.getData().get(3);
					  }
					  break;
				  case 72:
					  TerminalModel terminalModel5 = channelMap.get(2);
					  if(terminalModel5!=null){
						  sitModel = terminalModel5.getData().get(0);
					  }
					  break;
				  case 73:
					  TerminalModel terminalModel6 = channelMap.get(2);
					  if(terminalModel6!=null){
						  sitModel = terminalModel6.getData().get(1);
					  }
					  break;
				  case 74:
					  TerminalModel terminalModel7 = channelMap.get(2);
					  if(terminalModel7!=null){
						  sitModel = terminalModel7.getData().get(2);
					  }
					  break;
				  case 75:
					  TerminalModel terminalModel8 = channelMap.get(2);
					  if(terminalModel8!=null){
						  sitModel = terminalModel8.getData().get(3);
					  }
					  break;
				  case 76:
					  TerminalModel terminalModel9 = channelMap.get(3);
					  if(terminalModel9!=null){
						  sitModel = terminalModel9.getData().get(0);
					  }
					  break;
				  case 77:
					  TerminalModel terminalModel10 = channelMap.get(3);
					  if(terminalModel10!=null){
						  sitModel = terminalModel10.getData().get(1);
					  }
					  break;
				  case 78:
					  TerminalModel terminalModel11 = channelMap.get(3);
					  if(terminalModel11!=null){
						  sitModel = terminalModel11.getData().get(2);
					  }
					  break;
				  case 79:
					  TerminalModel terminalModel12 = channelMap.get(3);
					  if(terminalModel12!=null){
						  sitModel = terminalModel12.getData().get(3);
					  }
					  break;
				  case 80:
					  TerminalModel terminalModel13 = channelMap.get(4);
					  if(terminalModel13!=null){
						  sitModel = terminalModel13.getData().get(0);
					  }
					  break;
				  case 81:
					  TerminalModel terminalModel14 = channelMap.get(4);
					  if(terminalModel14!=null){
						  sitModel = terminalModel14.getData().get(1);
					  }
					  break;
				  case 82:
					  TerminalModel terminalModel15 = channelMap.get(4);
					  if(terminalModel15!=null){
						  sitModel = terminalModel15.getData().get(2);
					  }
					  break;
				  case 83:
					  TerminalModel terminalModel16 = channelMap.get(4);
					  if(terminalModel16!=null){
						  sitModel = terminalModel16.getData().get(3);
					  }
					  break;
				  default:
					  strMsg = (String)msg.obj;
					  break;
    			  }
    			  if(sitModel!=null){
    				  strMsg = sitModel.getAlias() + getStringText(R.string.wvr_channel_alarm);
    			  }
    			  
    			  // The text goes to the label of the quadrant given by sit; values outside 0 to 3
    			  // update no label.
    			  if(sit==0){
    				  alarm_1.setText(strMsg);
    			  }else if(sit==1){
    				  alarm_2.setText(strMsg);
    			  }else if(sit==2){
    				  alarm_3.setText(strMsg);
    			  }else if(sit==3){
    				  alarm_4.setText(strMsg);
    			  }  
    			  // In single view, an alarm on the open channel shows the banner. An alarm
    			  // elsewhere vibrates, plays a sound and offers to switch.
    			  if(!isFourView){
    				  if(sit==fourIndex){
    					  alarm_msg_item.setVisibility(View.VISIBLE);
    					  alarm_msg_item.setText(strMsg);
    				  }else{
    					  virbate();
    					  try {
    		                    playAndRelease(R.raw.alarm);
    		                } catch (IllegalArgumentException e) {
    		                    e.printStackTrace();
    		                } catch (IllegalStateException e) {
    		                    e.printStackTrace();
    		                }
    					  // Channels are numbered from 1 for display, so sit 2 is shown as video
    					  // 3.
    					  String str = getStringText(R.string.wvr_video_lable) + (sit+1) + ":" + strMsg + "  " + getStringText(R.string.wvr_qihuan_stream_lable);
    					  showAlarmDialog(str, sit);
    				  }    				  
    			  }			  
    			  // Every alarm queues its own clear 30000 ms later, and that clear blanks all
    			  // four labels and the banner.
    			  alarmHandler.sendEmptyMessageDelayed(1, 30000);
    		}else if(msg.what==1){
    			alarm_1.setText("");
    			alarm_2.setText("");
    			alarm_3.setText("");
    			alarm_4.setText("");
    			alarm_msg_item.setText("");
    		}
    	};
    };
    /**
     * Only status 11 is handled. A main-device match sends freshHandler message 5. A match on
     * mount device k sends fourFreshHandler message 10+k, which restarts that quadrant's stream
     * with its spinner.
     */
    @Override
    public void deviceStatusChange(long userid, int status) {
    	if(status==11){
    		MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
    		MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
    		MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
    		MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
    		if(userid==device.getUserid()){//主设备
    			freshHandler.sendEmptyMessage(5);
    		}else if(pmMountDevice1!=null && pmMountDevice1.getUserid()==userid){
    			fourFreshHandler.sendEmptyMessage(10);
    		}else if(pmMountDevice2!=null && pmMountDevice2.getUserid()==userid){
    			fourFreshHandler.sendEmptyMessage(11);
    		}else if(pmMountDevice3!=null && pmMountDevice3.getUserid()==userid){
    			fourFreshHandler.sendEmptyMessage(12);
    		}else if(pmMountDevice4!=null && pmMountDevice4.getUserid()==userid){
    			fourFreshHandler.sendEmptyMessage(13);
    		}
    	}   	
    }
    /**
     * Reply to the parameter request from onCreate. If a key is missing, the statuses read before
     * it keep their new values and message 1 is not sent.
     */
    @Override
    public void callBackParams(int pmUserid,String params,int paramType) {
		if(pmUserid==device.getUserid()){
			if(paramType==8449){
				try {
					JSONObject jsonObject = new JSONObject(params);
					cam0status = jsonObject.getInt("cam0status");
					cam1status = jsonObject.getInt("cam1status");
					cam2status = jsonObject.getInt("cam2status");
					cam3status = jsonObject.getInt("cam3status");
					freshHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 			  
		} 		
	}
    /**
     * Rebuilds channelMap from the "zone" array, using at most the first five zones. Zone i fills
     * listData entry i+1, so listData must hold at least i+2 entries. Only "sit" entries with code
     * 2 are kept. The finished list is then copied into the device's list.
     */
    @Override
    public void smartAlarmCodeGetParamsResult(long userId,String params) {
		if(userId==device.getUserid()){
			try {
				channelMap.clear();
				JSONObject jsonObject = new JSONObject(params);
				JSONArray zoneArray = jsonObject.getJSONArray("zone");
				for(int i=0;i<zoneArray.length();i++){
					if(i==5){
						break;
					}
					TerminalModel terminalModel = listData.get(i+1);
					terminalModel.getData().clear();
					terminalModel.getData1().clear();
					terminalModel.setIndex(i);
					JSONObject zoneObject = zoneArray.getJSONObject(i);
					terminalModel.setAudioStatus(zoneObject.getInt("alarm_audio")); 
					JSONArray sitArray = zoneObject.getJSONArray("sit");
					// Zone 0 packs its entries in groups of four into slots 0 to 3 of getData:
					// indexes 0 to 3 go to slot 0 and 12 to 15 to slot 3, and index 16 and above
					// go to no slot. Every kept entry is also stored in getData1 by its own index.
					for(int j=0;j<sitArray.length();j++){						
						if(i==0){
							JSONObject zoneDeviceObject = sitArray.getJSONObject(j);
							int code = zoneDeviceObject.getInt("code");
							if(code==2){
								String alias = zoneDeviceObject.getString("alias");
								int key = zoneDeviceObject.getInt("key");
								int link_channel = zoneDeviceObject.getInt("link_channel");
								int ptz = zoneDeviceObject.getInt("ptz");
								int alarm_bound = zoneDeviceObject.getInt("alarm_bound");
								
								if(j<4){
									// An empty alias becomes the terminal name plus the slot
									// number counted from 1, so index 9 falls in slot 2 and gets
									// the name plus "3".
									if(TextUtils.isEmpty(alias)){
										alias = terminalModel.getName() + "1";
									}
									SitModel sitModel = new SitModel();
									sitModel.setCode(code);
									sitModel.setAlias(alias);
									sitModel.setKey(key);
									sitModel.setLink_channel(link_channel);
									sitModel.setPtz(ptz);
									sitModel.setSit(0);
									sitModel.setAlarm_bound(alarm_bound);
									// An entry replaces a slot's earlier one only when the earlier
									// one has alarm_bound 0. The first entry with a non-zero
									// alarm_bound therefore keeps the slot; if none has one, the
									// last entry wins.
									SitModel oldSitModel = terminalModel.getData().get(0);
									if(oldSitModel==null){
										terminalModel.getData().put(0, sitModel);
									}else{
										if(oldSitModel.getAlarm_bound()==0){
											terminalModel.getData().put(0, sitModel);
										}
									}									
								}else if(j<8){
									if(TextUtils.isEmpty(alias)){
										alias = terminalModel.getName() + "2";
									}
									SitModel sitModel = new SitModel();
									sitModel.setCode(code);
									sitModel.setAlias(alias);
									sitModel.setKey(key);
									sitModel.setLink_channel(link_channel);
									sitModel.setPtz(ptz);
									sitModel.setAlarm_bound(alarm_bound);
									sitModel.setSit(1);
									SitModel oldSitModel = terminalModel.getData().get(1);
									if(oldSitModel==null){
										terminalModel.getData().put(1, sitModel);
									}else{
										if(oldSitModel.getAlarm_bound()==0){
											terminalModel.getData().put(1, sitModel);
										}
									}
								}else if(j<12){
									if(TextUtils.isEmpty(alias)){
										alias = terminalModel.getName() + "3";
									}
									SitModel sitModel = new SitModel();
									sitModel.setCode(code);
									sitModel.setAlias(alias);
									sitModel.setKey(key);
									sitModel.setLink_channel(link_channel);
									sitModel.setPtz(ptz);
									sitModel.setSit(2);
									sitModel.setAlarm_bound(alarm_bound);
									SitModel oldSitModel = terminalModel.getData().get(2);
									if(oldSitModel==null){
										terminalModel.getData().put(2, sitModel);
									}else{
										if(oldSitModel.getAlarm_bound()==0){
											terminalModel.getData().put(2, sitModel);
										}
									}
								}else if(j<16){
									if(TextUtils.isEmpty(alias)){
										alias = terminalModel.getName() + "4";
									}
									SitModel sitModel = new SitModel();
									sitModel.setCode(code);
									sitModel.setAlias(alias);
									sitModel.setKey(key);
									sitModel.setLink_channel(link_channel);
									sitModel.setPtz(ptz);
									sitModel.setSit(3);
									sitModel.setAlarm_bound(alarm_bound);
									SitModel oldSitModel = terminalModel.getData().get(3);
									if(oldSitModel==null){
										terminalModel.getData().put(3, sitModel);
									}else{
										if(oldSitModel.getAlarm_bound()==0){
											terminalModel.getData().put(3, sitModel);
										}
									}
								}
								// Stores every kept entry by its own index. For index 16 and above
								// the alias is not replaced, so it may stay empty.
								SitModel sitModel = new SitModel();
								sitModel.setCode(code);
								sitModel.setAlias(alias);
								sitModel.setKey(key);
								sitModel.setLink_channel(link_channel);
								sitModel.setPtz(ptz);
								sitModel.setSit(j);
								sitModel.setAlarm_bound(alarm_bound);
								terminalModel.getData1().put(j, sitModel);									
							}
						}else{							
							JSONObject zoneDeviceObject = sitArray.getJSONObject(j);
							int code = zoneDeviceObject.getInt("code");
							if(code==2){
								String alias = zoneDeviceObject.getString("alias");
								int key = zoneDeviceObject.getInt("key");
								int link_channel = zoneDeviceObject.getInt("link_channel");
								int ptz = zoneDeviceObject.getInt("ptz");
								int alarm_bound = zoneDeviceObject.getInt("alarm_bound");
								// Zones other than 0 store each kept entry by its index; an empty
								// alias at index 3 becomes the terminal name plus "3".
								if(TextUtils.isEmpty(alias)){
									alias = terminalModel.getName() + j;
								}
								SitModel sitModel = new SitModel();
								sitModel.setCode(code);
								sitModel.setAlias(alias);
								sitModel.setKey(key);
								sitModel.setLink_channel(link_channel);
								sitModel.setPtz(ptz);
								sitModel.setSit(j);
								sitModel.setAlarm_bound(alarm_bound);
								terminalModel.getData().put(j, sitModel);
							}
						}							
					}
					channelMap.put(i, terminalModel);
				}
				device.getListData().clear();
				device.getListData().addAll(listData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Runs on the main thread through freshHandler; each run re-posts itself 10000 ms later until
     * onDestroy removes it.
     */
    private class CheckMountDevicePlay implements Runnable{
		@Override
		public void run() {			
			checkMountDevicePalying();
			freshHandler.postDelayed(checkMountDevicePlay, 10000);
		}
    }
    /**
     * Runs once from onCreate, off the main thread. Each mounted channel gets its quadrant
     * renderer and has its playing mark cleared, so the render listener will fire, before starting
     * grid stream mode 2. It then arms the 15000 ms finish check (message 2) and posts message 10
     * to open the alarm channel.
     */
    private class InitStreamTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
    		MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
    		MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
    		MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
    		if(pmMountDevice1!=null){
    			pmMountDevice1.setWvrRender(renderOne);
    			pmMountDevice1.setPlaying(false);
    			pmMountDevice1.startPlayWvrStream(2);
    		}
    		if(pmMountDevice2!=null){
    			pmMountDevice2.setWvrRender(renderTwo);
    			pmMountDevice2.setPlaying(false);
    			pmMountDevice2.startPlayWvrStream(2);
    		}
    		if(pmMountDevice3!=null){
    			pmMountDevice3.setWvrRender(renderThree);
    			pmMountDevice3.setPlaying(false);
    			pmMountDevice3.startPlayWvrStream(2);
    		}
    		if(pmMountDevice4!=null){
    			pmMountDevice4.setWvrRender(renderFour);
    			pmMountDevice4.setPlaying(false);
    			pmMountDevice4.startPlayWvrStream(2);
    		}
    		freshHandler.sendEmptyMessageDelayed(2, 15000);
    		freshHandler.sendEmptyMessage(10);
			return null;
		}   	
    }
    /**
     * Main-thread handler for the grid. Messages 0 to 3 hide the spinner and label of that
     * quadrant after its first frame. Messages 10 to 13 restart quadrant what-10: clear the
     * playing mark so the listener fires again, show the spinner, re-attach the renderer and start
     * stream mode 2.
     */
    private Handler fourFreshHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if(msg.what==0){
    			toast_progressBar1.setVisibility(View.GONE);
            	toast_1.setVisibility(View.GONE);
    		}else if(msg.what==1){
    			toast_progressBar2.setVisibility(View.GONE);
            	toast_2.setVisibility(View.GONE);
    		}else if(msg.what==2){
    			toast_progressBar3.setVisibility(View.GONE);
            	toast_3.setVisibility(View.GONE);
    		}else if(msg.what==3){
    			toast_progressBar4.setVisibility(View.GONE);
            	toast_4.setVisibility(View.GONE);
    		}else if(msg.what==10){
    			MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
        		if(pmMountDevice1!=null){
        			pmMountDevice1.setPlaying(false);
        			toast_progressBar1.setVisibility(View.VISIBLE);
        			pmMountDevice1.setWvrRender(renderOne);
        			pmMountDevice1.startPlayWvrStream(2);
        		}
    		}else if(msg.what==11){
    			MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
        		if(pmMountDevice2!=null){
        			pmMountDevice2.setPlaying(false);
        			toast_progressBar2.setVisibility(View.VISIBLE);
        			pmMountDevice2.setWvrRender(renderTwo);
        			pmMountDevice2.startPlayWvrStream(2);
        		}
    		}else if(msg.what==12){
    			MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
        		if(pmMountDevice3!=null){
        			pmMountDevice3.setPlaying(false);
        			toast_progressBar3.setVisibility(View.VISIBLE);
        			pmMountDevice3.setWvrRender(renderThree);
        			pmMountDevice3.startPlayWvrStream(2);
        		}
    		}else if(msg.what==13){
    			MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
        		if(pmMountDevice4!=null){
        			pmMountDevice4.setPlaying(false);
        			toast_progressBar4.setVisibility(View.VISIBLE);
        			pmMountDevice4.setWvrRender(renderFour);
        			pmMountDevice4.startPlayWvrStream(2);
        		}
    		}
    	};
    };
    /**
     * For each quadrant: with no mount device it shows the no-device label; with a status other
     * than 10 it shows the offline label; with status 10 it restarts a channel that has not
     * started playing and hides the spinner and label of one that has. A restart leaves the
     * spinner as it is. Before the status reply arrives every status is 0, so each present device
     * is labelled offline.
     */
    private void checkMountDevicePalying(){
    	MountDevice pmMountDevice1 = device.getWvrMountDeviceMap().get(0);
		MountDevice pmMountDevice2 = device.getWvrMountDeviceMap().get(1);
		MountDevice pmMountDevice3 = device.getWvrMountDeviceMap().get(2);
		MountDevice pmMountDevice4 = device.getWvrMountDeviceMap().get(3);
		if(pmMountDevice1!=null){
			if(cam0status==10){
				if(!pmMountDevice1.isPlaying()){
					pmMountDevice1.setWvrRender(renderOne);
					pmMountDevice1.startPlayWvrStream(2);
				}else{
					toast_progressBar1.setVisibility(View.GONE);
					toast_1.setVisibility(View.GONE);
				}
			}else{
				toast_progressBar1.setVisibility(View.GONE);
				toast_1.setVisibility(View.VISIBLE);
            	toast_1.setText(R.string.device_not_on_line);
            	toast_1.setTextColor(getResources().getColor(R.color.White));
			}
		}else{
			toast_progressBar1.setVisibility(View.GONE);
			toast_1.setVisibility(View.VISIBLE);
        	toast_1.setText(R.string.wvr_no_device_lable);
        	toast_1.setTextColor(getResources().getColor(R.color.White));
		}
		if(pmMountDevice2!=null){
			if(cam1status==10){
				if(!pmMountDevice2.isPlaying()){
					pmMountDevice2.setWvrRender(renderTwo);
					pmMountDevice2.startPlayWvrStream(2);
				}else{
					toast_progressBar2.setVisibility(View.GONE);
					toast_2.setVisibility(View.GONE);
				}
			}else{
				toast_progressBar2.setVisibility(View.GONE);
				toast_2.setVisibility(View.VISIBLE);
            	toast_2.setText(R.string.device_not_on_line);
            	toast_2.setTextColor(getResources().getColor(R.color.White));
			}			
		}else{
			toast_progressBar2.setVisibility(View.GONE);
			toast_2.setVisibility(View.VISIBLE);
        	toast_2.setText(R.string.wvr_no_device_lable);
        	toast_2.setTextColor(getResources().getColor(R.color.White));
		}
		if(pmMountDevice3!=null){
			if(cam2status==10){
				if(!pmMountDevice3.isPlaying()){
					pmMountDevice3.setWvrRender(renderThree);
					pmMountDevice3.startPlayWvrStream(2);
				}else{
					toast_progressBar3.setVisibility(View.GONE);
					toast_3.setVisibility(View.GONE);
				}
			}else{
				toast_progressBar3.setVisibility(View.GONE);
				toast_3.setVisibility(View.VISIBLE);
            	toast_3.setText(R.string.device_not_on_line);
            	toast_3.setTextColor(getResources().getColor(R.color.White));
			}			
		}else{
			toast_progressBar3.setVisibility(View.GONE);
			toast_3.setVisibility(View.VISIBLE);
        	toast_3.setText(R.string.wvr_no_device_lable);
        	toast_3.setTextColor(getResources().getColor(R.color.White));
		}
		if(pmMountDevice4!=null){
			if(cam3status==10){
				if(!pmMountDevice4.isPlaying()){
					pmMountDevice4.setWvrRender(renderFour);
					pmMountDevice4.startPlayWvrStream(2);
				}else{
					toast_progressBar4.setVisibility(View.GONE);
					toast_4.setVisibility(View.GONE);
				}
			}else{
				toast_progressBar4.setVisibility(View.GONE);
				toast_4.setVisibility(View.VISIBLE);
            	toast_4.setText(R.string.device_not_on_line);
            	toast_4.setTextColor(getResources().getColor(R.color.White));
			}			
		}else{
			toast_progressBar4.setVisibility(View.GONE);
			toast_4.setVisibility(View.VISIBLE);
        	toast_4.setText(R.string.wvr_no_device_lable);
        	toast_4.setTextColor(getResources().getColor(R.color.White));
		}
    }
}
