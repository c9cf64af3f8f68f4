/*
 * Lists a device's recorded files for a time range and plays a chosen one, drawing video on a GL
 * surface and feeding audio to a buffered player. onCreate reads the "did", "starttime" and
 * "endtime" extras, registers as recorder and message listener and asks the device for the files;
 * each file arrives through callBack_recordFile, and the list is shown once the last one arrives
 * or after ten seconds. Playback state is shared in model (the chosen file), progress (last
 * position), isStart and isPause; item clicks, the play button, the pause toggle and both seek
 * bars change it and pause or restart playback on the device. A one-second timer copies progress
 * into both seek bars and ends playback at the file's end, and full screen swaps which renderer
 * the device draws to.
 */
package hsl.p2pipcam.activity;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WvrRecordAdapter;
import hsl.p2pipcam.bean.WvrRecordModel;
import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.RecorderListener;
import hsl.p2pipcam.manager.listener.WvrMessageListener;
import hsl.p2pipcam.util.AudioPlayer;
import hsl.p2pipcam.util.CustomBuffer;
import hsl.p2pipcam.util.CustomBufferData;
import hsl.p2pipcam.util.CustomBufferHead;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WvrRecordActivity extends BaseActivity implements RecorderListener, WvrMessageListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    private ListView list_record_item;
    private WvrRecordAdapter recordAdapter;
    private List<WvrRecordModel> listData = new ArrayList<WvrRecordModel>();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Device device;
    private DeviceManager deviceManager;
    /**
     * The file being played; null until an item is clicked, and the play button, pause toggle and
     * full-screen button do nothing while it is null.
     */
    private WvrRecordModel model;
    /**
     * Last playback position, set by device callbacks or a seek bar and used as the offset when
     * playback restarts; it shares units with model.getSize(), since that size is the seek bars'
     * maximum.
     */
    private int progress;
    private SeekBar play_record_seekbar;
    private SeekBar play_record_seekbar_full;
    /**
     * While true, callBack_RecordPlayPos does not overwrite progress, so a seek drag or a pause
     * keeps its position.
     */
    private boolean isPause = false;
    /**
     * Whether playback is running; a portrait-bar drag ending while this is false only stores the
     * new offset.
     */
    private boolean isStart = false;
    private ToggleButton pauseItem;
    /**
     * Decides whether the back key and back_item1 return to portrait instead of doing their usual
     * action.
     */
    private boolean isFullScreen = false;
    private FrameLayout full_screen_view;
    private LinearLayout not_full_screen_view;
    private GLSurfaceView glsurfaceview;
    private ImageView back_item;
    private ImageView back_item1;
    private ImageView play_item;
    private GLSurfaceView surfaceView;
    private ImageView full_screen_item;
    /**
     * The device draws to whichever of these two renderers was last passed to setWvrRecordRender:
     * render for the portrait view, fullRender for landscape.
     */
    private MyRender render;
    private MyRender fullRender;
    /**
     * Flipped by each tap on the video surface to show or hide the play button.
     */
    private boolean isShowStart = false;
    private AudioPlayer audioPlayer;
    /**
     * Filled by callBackAudioData and read by audioPlayer; cleared on each pause.
     */
    private CustomBuffer AudioBuffer;
    private Timer timer;
    private LinearLayout progressLayout;
    private FrushTask frushTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wvr_record_screen);
        initView();
        String did = this.getIntent().getStringExtra("did");
        long startTime = this.getIntent().getLongExtra("starttime", 0);
        long endTime = this.getIntent().getLongExtra("endtime", 0);
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        deviceManager.setRecorderListener(this);
        deviceManager.setWvrMessageListener(this);
        device = deviceManager.getDevice(did);
        // The portrait renderer is set before files are requested, so playback starts in the small
        // view.
        device.setWvrRecordRender(render);
        device.getWvrRecordFile(startTime, endTime);
        // Shows the list after ten seconds even if the final file callback never arrives.
        freshHandler.sendEmptyMessageDelayed(0, 10000);
        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);
        audioPlayer.AudioPlayStart();
        timer = new Timer();
        frushTask = new FrushTask();
        // FrushTask first runs after one second and then once per second.
        timer.schedule(frushTask, 1000, 1000);
    }

    /**
     * Clears both listeners, stops device playback and audio, and cancels the timer so FrushTask
     * posts no more updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceManager.setRecorderListener(null);
        deviceManager.setWvrMessageListener(null);
        device.stopWvrPlayRecord();
        audioPlayer.AudioPlayStop();
        timer.cancel();
    }

    private void initView() {
        full_screen_view = (FrameLayout) this.findViewById(R.id.full_screen_view);
        not_full_screen_view = (LinearLayout) this.findViewById(R.id.not_full_screen_view);
        glsurfaceview = (GLSurfaceView) this.findViewById(R.id.glsurfaceview);
        fullRender = new MyRender(glsurfaceview);
        glsurfaceview.setRenderer(fullRender);
        back_item = (ImageView) this.findViewById(R.id.back_item);
        back_item1 = (ImageView) this.findViewById(R.id.back_item1);
        play_item = (ImageView) this.findViewById(R.id.play_item);
        play_item.setVisibility(View.GONE);
        surfaceView = (GLSurfaceView) this.findViewById(R.id.record_glsurfaceview);
        render = new MyRender(surfaceView);
        surfaceView.setRenderer(render);
        surfaceView.setOnTouchListener(this);
        full_screen_item = (ImageView) this.findViewById(R.id.full_screen_item);
        list_record_item = (ListView) this.findViewById(R.id.list_record_item);
        recordAdapter = new WvrRecordAdapter(this, listData);
        list_record_item.setAdapter(recordAdapter);
        list_record_item.setOnItemClickListener(this);
        progressLayout = (LinearLayout) this.findViewById(R.id.progressLayout);
        play_record_seekbar = (SeekBar) this.findViewById(R.id.play_record_seekbar);
        // Starting a drag sets isPause so position callbacks do not move progress under the
        // finger. Ending it stores the new position and, if a file is playing, restarts the device
        // from there; with no file chosen the bar snaps back to 0.
        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (model == null) {
                        play_record_seekbar.setProgress(0);
                        return;
                    }
                    progress = seekBar.getProgress();
                    if (!isStart) {
                        return;
                    }
                    // Playback is paused before starting again at the new offset; the 10 ms sleep
                    // spaces the two device calls and runs on the UI thread.
                    device.pauseWvrPlayRecord();
                    Thread.sleep(10);
                    device.startWvrPlayRecord(model.getFileName(),
                            progress, model.getSize());
                    isPause = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPause = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        // The landscape bar does the same pause and restart at the dragged position each time a
        // drag ends.
        play_record_seekbar_full = (SeekBar) this.findViewById(R.id.play_record_seekbar_full);
        play_record_seekbar_full.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    progress = seekBar.getProgress();
                    device.pauseWvrPlayRecord();
                    Thread.sleep(10);
                    device.startWvrPlayRecord(model.getFileName(),
                            progress, model.getSize());
                    isPause = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPause = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        pauseItem = (ToggleButton) this.findViewById(R.id.pause_item);
        pauseItem.setOnCheckedChangeListener(this);
        back_item.setOnClickListener(this);
        back_item1.setOnClickListener(this);
        play_item.setOnClickListener(this);
        full_screen_item.setOnClickListener(this);
    }

    /**
     * Each finger lift on the video toggles the play button; returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isShowStart) {
                    isShowStart = false;
                    play_item.setVisibility(View.GONE);
                } else {
                    isShowStart = true;
                    play_item.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Full screen needs a chosen file; it turns the screen landscape, sends frames to
            // fullRender and swaps the visible views.
            case R.id.full_screen_item://全屏
                if (model == null) {
                    return;
                }
                isFullScreen = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                device.setWvrRecordRender(fullRender);
                glsurfaceview.setVisibility(View.VISIBLE);
                full_screen_view.setVisibility(View.VISIBLE);
                not_full_screen_view.setVisibility(View.GONE);
                surfaceView.setVisibility(View.GONE);
                break;
            // Toggles between resuming from progress (0 if nothing has played yet) and pausing; a
            // pause also empties the audio buffer.
            case R.id.play_item:
                if (model != null) {
                    if (!isStart) {//停止变播放
                        play_item.setImageResource(R.drawable.stop);
                        isPause = false;
                        isStart = true;
                        if (progress == 0) {
                            device.startWvrPlayRecord(model.getFileName(), 0,
                                    model.getSize());
                        } else {
                            device.startWvrPlayRecord(model.getFileName(), progress,
                                    model.getSize());
                        }

                    } else {//播放变停止
                        play_item.setImageResource(R.drawable.play);
                        isPause = true;
                        isStart = false;
                        AudioBuffer.ClearAll();
                        device.pauseWvrPlayRecord();
                    }
                }
                break;
            case R.id.back_item://返回
                this.finish();
                break;
            // Only leaves full screen, restoring portrait and the small renderer; outside full
            // screen it does nothing.
            case R.id.back_item1://返回
                if (isFullScreen) {
                    isFullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    device.setWvrRecordRender(render);
                    full_screen_view.setVisibility(View.GONE);
                    not_full_screen_view.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.VISIBLE);
                    glsurfaceview.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Checking the toggle pauses just as the play button does; unchecking resumes from progress,
     * but only once a file has been chosen.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            play_item.setImageResource(R.drawable.play);
            isPause = true;
            isStart = false;
            AudioBuffer.ClearAll();
            device.pauseWvrPlayRecord();
        } else if (model != null) {
            play_item.setImageResource(R.drawable.stop);
            isPause = false;
            isStart = true;
            if (progress == 0) {
                device.startWvrPlayRecord(model.getFileName(), 0,
                        model.getSize());
            } else {
                device.startWvrPlayRecord(model.getFileName(), progress,
                        model.getSize());
            }
        }
    }

    /**
     * Any file already playing is stopped and progress reset first. The chosen file then plays
     * from 0, and both seek bars take its size as their maximum so progress and size share one
     * scale.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (model != null) {
            device.stopRecord(model.getFileName());
            device.stopWvrPlayRecord();
            progress = 0;
            model = null;
        }
        isPause = false;
        isStart = true;
        model = (WvrRecordModel) parent.getItemAtPosition(position);
        play_record_seekbar.setMax(model.getSize());
        play_record_seekbar.setProgress(0);
        play_record_seekbar_full.setMax(model.getSize());
        play_record_seekbar_full.setProgress(0);
        device.startWvrPlayRecord(model.getFileName(), 0,
                model.getSize());
        play_item.setImageResource(R.drawable.stop);
    }

    /**
     * Back leaves full screen first and finishes the screen only when pressed outside it; both
     * cases consume the key, and other keys take the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                isFullScreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                device.setWvrRecordRender(render);
                full_screen_view.setVisibility(View.GONE);
                not_full_screen_view.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                glsurfaceview.setVisibility(View.GONE);
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only callbacks for this device's user id are used; each carries one file as a JSON object.
     * The display name is the mounted device's name for that channel, or the channel label
     * followed by the channel number, e.g. channel 3 gives the label plus "3". A JSON error drops
     * that one entry.
     */
    @Override
    public void callBack_recordFile(int did, int totalCount, int arg, String files) {
        if (did == device.getUserid()) {
            try {
                JSONObject object = new JSONObject(files);
                WvrRecordModel model = new WvrRecordModel();
                model.setAlarmType(object.getInt("AlarmType"));
                model.setChannel(object.getInt("Channel"));
                model.setEndtime(object.getString("EndTime"));
                String starttime = object.getString("StartTime");
                try {
                    // Parsing and then formatting with the same pattern rewrites the time in the
                    // pattern's fixed layout; a string that fails to parse leaves the start time
                    // unset.
                    Date date = format.parse(starttime);
                    starttime = format.format(date);
                    model.setStarttime(starttime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                model.setSize(object.getInt("FileSize"));
                model.setFileName(object.getString("FileName"));
                MountDevice mDevice = (MountDevice) device.getWvrMountDeviceMap().get(model.getChannel());
                if (mDevice != null) {
                    model.setName(mDevice.getName());
                } else {
                    model.setName(this.getResources().getString(R.string.wvr_ap_channel_lable)
                            + model.getChannel());
                }
                listData.add(model);
                // The list is shown when arg equals totalCount, i.e. on the batch's last file.
                if (totalCount == arg) {
                    freshHandler.sendEmptyMessage(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Positions are kept only while not paused, so a pause or a seek drag keeps its own value.
     */
    @Override
    public void callBack_RecordPlayPos(long did, int position) {
        if (did == device.getUserid()) {
            if (!isPause) {
                progress = position;
            }
        }
    }

    /**
     * Wraps each audio chunk with its length in a buffer entry and queues it for audioPlayer.
     */
    @Override
    public void callBackAudioData(long did, byte[] data, int length) {
        if (did == device.getUserid()) {
            CustomBufferHead head = new CustomBufferHead();
            CustomBufferData d = new CustomBufferData();
            head.length = length;
            head.startcode = 0xFF00FF;
            d.head = head;
            d.data = data;
            AudioBuffer.addData(d);
        }

    }

    /**
     * Runs on the timer's thread, so it only posts message 1; the view updates happen in the
     * handler on the UI thread.
     */
    private class FrushTask extends TimerTask {
        @Override
        public void run() {
            freshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Message 0 shows the file list in place of the progress view. Message 1 copies progress into
     * both bars while it is above 0; once it reaches the file size, e.g. 5000 of 5000, it shows a
     * finished toast, stops the device, resets progress to 0 and restores the play icon.
     */
    private Handler freshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                recordAdapter.notifyDataSetChanged();
                list_record_item.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            } else if (msg.what == 1) {
                if(progress > 0){
                    play_record_seekbar.setProgress(progress);
                    play_record_seekbar_full.setProgress(progress);
                    if (progress >= model.getSize()) {
                        showToast(getResources().getString(R.string.local_video_play_over));
                        device.stopRecord(model.getFileName());
                        progress = 0;
                        isStart = false;
                        play_item.setImageResource(R.drawable.play);
                    }
                }
            }
        }
    };
}
