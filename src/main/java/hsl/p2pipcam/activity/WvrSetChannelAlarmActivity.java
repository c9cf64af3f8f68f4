/*
 * Lets the user create or edit a scene on one channel of a WVR device while that channel's live
 * video plays. onCreate reads the device id, the channel and an optional existing SceneModel from
 * the Intent, looks up the channel's MountDevice and starts its stream into a GL renderer;
 * onDestroy stops the stream. The user types a name, picks one of eight scene types, may bind a
 * device chosen in WvrSelectedDeviceActivity, and can move the camera with four direction buttons.
 * function() sends the scene as JSON through setWvrDeviceParam, and the device's answer returns
 * via callBackSetResult and the handler, which closes the screen on 1 or shows a failure toast on
 * 0.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.SceneModel;
import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.component.MyRender;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the manager's WVR setting listener in onCreate so callBackSetResult receives
 * the answer to the JSON request sent by function().
 */
public class WvrSetChannelAlarmActivity extends BaseActivity implements View.OnClickListener, WvrDeviceSettingListener {
    private Device device;
    /**
     * Channel index taken from the Intent (default 0); it is the key into the device's mount map
     * and is sent back in the JSON and to the device picker.
     */
    private int channel;
    private MountDevice mountDevice;
    private DeviceManager deviceManager;

    private GLSurfaceView glSurfaceView;
    private MyRender myRender;
    private FrameLayout selected_view;
    private ImageButton selected_item;
    private EditText scene_name_item;
    private TextView name_item;
    /**
     * Device chosen in WvrSelectedDeviceActivity; null until a RESULT_OK comes back, and while
     * null an edited scene keeps its stored binding.
     */
    private SitModel sitModel;
    private ImageView left, right, up, down;
    private LinearLayout yard_gate, yard, corridor, hall, window, balcony, bedroom, kitchen;

    /**
     * Index 0..7 of the selected scene-type cell, in the order yard_gate, yard, corridor, hall,
     * window, balcony, bedroom, kitchen; starts at 0, so a new scene preselects yard_gate.
     */
    private int scene_type = 0;
    /**
     * Scene being edited, or null when adding a new one; this decides how function() picks the
     * number field.
     */
    private SceneModel sceneModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wvr_set_channel_alarm_screen);
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        // Set before the device lookup so any setting result for this device reaches this screen.
        deviceManager.setWvrDeviceSettingListener(this);
        String did = getIntent().getStringExtra("did");
        device = deviceManager.getDevice(did);
        sceneModel = (SceneModel) getIntent().getSerializableExtra("scenemodel");
        channel = getIntent().getIntExtra("channel", 0);
        // The mount map is keyed by channel; with no entry there is nothing to show or configure,
        // so the screen closes at once and skips view setup.
        mountDevice = (MountDevice) device.getWvrMountDeviceMap().get(channel);
        if (mountDevice == null) {
            finish();
            return;
        }
        // Views must exist before setValue fills them and before myRender, created in initView, is
        // handed to the mount device.
        initView();
        setValue();
        mountDevice.setWvrRender(myRender);
        mountDevice.startPlayWvrStream(1);
    }

    /**
     * Fills the form from an edited scene and highlights the cell for scene_type. The alias is
     * shown only when the stored scene has bound == 1. A scene_type outside 0..7 leaves every cell
     * unhighlighted.
     */
    private void setValue() {
        if (sceneModel != null) {
            scene_name_item.setText(sceneModel.getName());
            if (sceneModel.getBound() == 1)
                name_item.setText(sceneModel.getAlias());
            scene_type = sceneModel.getScene_type();
        }

        if (scene_type == 0)
            yard_gate.setBackgroundResource(R.drawable.cell_item_bg_pressed);
        else if (scene_type == 1)
            yard.setBackgroundResource(R.drawable.cell_item_bg_pressed);
        else if (scene_type == 2)
            corridor.setBackgroundResource(R.drawable.cell_item_bg_pressed);
        else if (scene_type == 3)
            hall.setBackgroundResource(R.drawable.cell_item_bg_pressed);
        else if (scene_type == 4)
            window.setBackgroundResource(R.drawable.cell_item_bg_pressed);
        else if (scene_type == 5)
            balcony.setBackgroundResource(R.drawable.cell_item_bg_pressed);
        else if (scene_type == 6)
            bedroom.setBackgroundResource(R.drawable.cell_item_bg_pressed);
        else if (scene_type == 7)
            kitchen.setBackgroundResource(R.drawable.cell_item_bg_pressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mountDevice stays null when onCreate finished early, so the stream is stopped only if it
        // was started.
        if (mountDevice != null) {
            mountDevice.stopPlayWvrStream();
        }
    }

    private void initView() {
        initHeaderView();
        setTitleText(getResources().getString(R.string.wvr_scene_add_title_lable));
        setBackText(getResources().getString(R.string.back));
        glSurfaceView = (GLSurfaceView) findViewById(R.id.myglsurfaceview);
        // The renderer gets the surface view, and the surface renders through it; the same
        // renderer is later given to the mount device as the target of the stream frames.
        myRender = new MyRender(glSurfaceView);
        glSurfaceView.setRenderer(myRender);
        selected_view = (FrameLayout) findViewById(R.id.selected_view);
        // Opening the picker on touch-down instead of on click; returning false leaves the event
        // unconsumed.
        selected_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(WvrSetChannelAlarmActivity.this, WvrSelectedDeviceActivity.class);
                    intent.putExtra("did", device.getDeviceModel().getDevID());
                    intent.putExtra("channel", channel);
                    // Request code 1; onActivityResult does not check it and reads any RESULT_OK
                    // result.
                    startActivityForResult(intent, 1);
                }
                return false;
            }
        });

        selected_item = (ImageButton) findViewById(R.id.selected_item);
        scene_name_item = (EditText) findViewById(R.id.scene_name_item);
        name_item = (TextView) findViewById(R.id.name_item);
        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        up = (ImageView) findViewById(R.id.up);
        down = (ImageView) findViewById(R.id.down);
        // The four arrow images share onClick, which maps each to a ControlDeviceTask code.
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        up.setOnClickListener(this);
        down.setOnClickListener(this);

        yard_gate = (LinearLayout) findViewById(R.id.yard_gate);
        yard = (LinearLayout) findViewById(R.id.yard);
        corridor = (LinearLayout) findViewById(R.id.corridor);
        hall = (LinearLayout) findViewById(R.id.hall);
        window = (LinearLayout) findViewById(R.id.window);
        balcony = (LinearLayout) findViewById(R.id.balcony);
        bedroom = (LinearLayout) findViewById(R.id.bedroom);
        kitchen = (LinearLayout) findViewById(R.id.kitchen);
        // Each cell gets its own listener carrying its index, so one click both sets scene_type
        // and moves the highlight.
        yard_gate.setOnClickListener(new SelectedImageListener(0));
        yard.setOnClickListener(new SelectedImageListener(1));
        corridor.setOnClickListener(new SelectedImageListener(2));
        hall.setOnClickListener(new SelectedImageListener(3));
        window.setOnClickListener(new SelectedImageListener(4));
        balcony.setOnClickListener(new SelectedImageListener(5));
        bedroom.setOnClickListener(new SelectedImageListener(6));
        kitchen.setOnClickListener(new SelectedImageListener(7));
    }

    @Override
    protected void function() {
        String name = scene_name_item.getText().toString();
        // An empty name stops here, before the progress dialog appears or anything is sent.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入场景名称");
            return;
        }
        showProgressDialog(getText(R.string.wvr_scene_add_toast_lable).toString());
        if (sceneModel == null) {
            int number = getNumber();
            // getNumber returns -1 when all 32 slots are taken; the dialog is closed and nothing
            // is sent.
            if (number < 0) {
                hideProgressDialog();
                showToast(getText(R.string.wvr_scene_add_toast_fail_lable).toString());
                return;
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("clear", 0);
                jobj.put("number", number);
                jobj.put("channel", channel);
                jobj.put("name", name);
                jobj.put("scene_type", scene_type);
                // A picked device binds the scene (bound 1 with its type and sit); otherwise bound
                // and both alertor fields are sent as 0.
                if (sitModel != null) {
                    jobj.put("bound", 1);
                    jobj.put("alertor_type", sitModel.getType());
                    jobj.put("alertor_sit", sitModel.getSit());
                } else {
                    jobj.put("bound", 0);
                    jobj.put("alertor_type", 0);
                    jobj.put("alertor_sit", 0);
                }
                device.setWvrDeviceParam(8221, jobj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (sitModel != null) {
                getNumber();
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("clear", 0);
                    // Edits reuse the scene's own number so the device updates that slot instead
                    // of adding another.
                    jobj.put("number", sceneModel.getNumber());
                    jobj.put("channel", channel);
                    jobj.put("name", name);
                    jobj.put("scene_type", scene_type);
                    if (sitModel != null) {
                        jobj.put("bound", 1);
                        jobj.put("alertor_type", sitModel.getType());
                        jobj.put("alertor_sit", sitModel.getSit());
                    } else {
                        jobj.put("bound", 0);
                        jobj.put("alertor_type", 0);
                        jobj.put("alertor_sit", 0);
                    }
                    device.setWvrDeviceParam(8221, jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("clear", 0);
                    jobj.put("number", sceneModel.getNumber());
                    jobj.put("channel", channel);
                    jobj.put("name", name);
                    jobj.put("scene_type", scene_type);
                    // With no new pick the stored binding is sent back unchanged, e.g. a scene
                    // saved with bound 1 stays bound to the same type and sit.
                    jobj.put("bound", sceneModel.getBound());
                    jobj.put("alertor_type", sceneModel.getType());
                    jobj.put("alertor_sit", sceneModel.getSit());
                    device.setWvrDeviceParam(8221, jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the lowest index in 0..31 that has no entry in the device's scene map. For example,
     * with slots 0, 1 and 3 taken it returns 2. When all 32 slots are taken the loop finds nothing
     * and -1 is returned.
     */
    private int getNumber() {
        int number = -1;
        for (int i = 0; i < 32; i++) {
            SceneModel scene = (SceneModel) device.getSceneMap().get(i);
            if (scene == null) {
                number = i;
                break;
            }
        }
        return number;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Keeps the picked device so function() sends it as the binding, and shows its alias
            // in place of any stored one.
            sitModel = (SitModel) data.getSerializableExtra("sitmodel");
            name_item.setText(sitModel.getAlias());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_view:
                Intent intent = new Intent(this, WvrSelectedDeviceActivity.class);
                intent.putExtra("did", device.getDeviceModel().getDevID());
                intent.putExtra("channel", channel);
                startActivityForResult(intent, 1);
                break;
            case R.id.left: {
                new ControlDeviceTask(4).execute();
            }
            break;
            case R.id.right: {
                new ControlDeviceTask(6).execute();
            }
            break;
            case R.id.up: {
                new ControlDeviceTask(0).execute();
            }
            break;
            case R.id.down: {
                new ControlDeviceTask(2).execute();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void callBackSetResult(int userId, int result) {
        if (userId == device.getUserid()) {
            handler.sendEmptyMessage(result);
        }
    }

    /**
     * Created with the activity on its thread, so handleMessage runs there and may touch views
     * even when the callback comes from another thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hideProgressDialog();
                // Detaching the listener first keeps later results from reaching a screen that is
                // finishing.
                deviceManager.setWvrDeviceSettingListener(null);
                Intent intent = new Intent(WvrSetChannelAlarmActivity.this, WvrSmartAlarmIndexActivity.class);
                // RESULT_OK tells the caller the scene was saved; the Intent carries no extras.
                setResult(RESULT_OK, intent);
                finish();
            } else if (msg.what == 0) {
                hideProgressDialog();
                showToast(getText(R.string.wvr_scene_add_toast_fail_lable).toString());
            }
        }

    };

    /**
     * Click listener for one scene-type cell: stores its index, writes it to scene_type and
     * highlights only that cell, clearing the other seven backgrounds so exactly one stays marked.
     */
    private class SelectedImageListener implements View.OnClickListener {
        /**
         * Cell index 0..7 given at construction; values outside that range set scene_type but
         * change no highlight.
         */
        int type = 0;

        public SelectedImageListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            scene_type = type;
            if (type == 0) {
                yard_gate.setBackgroundResource(R.drawable.cell_item_bg_pressed);
                yard.setBackground(null);
                corridor.setBackground(null);
                hall.setBackground(null);
                window.setBackground(null);
                balcony.setBackground(null);
                bedroom.setBackground(null);
                kitchen.setBackground(null);
            } else if (type == 1) {
                yard_gate.setBackground(null);
                yard.setBackgroundResource(R.drawable.cell_item_bg_pressed);
                corridor.setBackground(null);
                hall.setBackground(null);
                window.setBackground(null);
                balcony.setBackground(null);
                bedroom.setBackground(null);
                kitchen.setBackground(null);
            } else if (type == 2) {
                yard_gate.setBackground(null);
                yard.setBackground(null);
                corridor.setBackgroundResource(R.drawable.cell_item_bg_pressed);
                hall.setBackground(null);
                window.setBackground(null);
                balcony.setBackground(null);
                bedroom.setBackground(null);
                kitchen.setBackground(null);
            } else if (type == 3) {
                yard_gate.setBackground(null);
                yard.setBackground(null);
                corridor.setBackground(null);
                hall.setBackgroundResource(R.drawable.cell_item_bg_pressed);
                window.setBackground(null);
                balcony.setBackground(null);
                bedroom.setBackground(null);
                kitchen.setBackground(null);
            } else if (type == 4) {
                yard_gate.setBackground(null);
                yard.setBackground(null);
                corridor.setBackground(null);
                hall.setBackground(null);
                window.setBackgroundResource(R.drawable.cell_item_bg_pressed);
                balcony.setBackground(null);
                bedroom.setBackground(null);
                kitchen.setBackground(null);
            } else if (type == 5) {
                yard_gate.setBackground(null);
                yard.setBackground(null);
                corridor.setBackground(null);
                hall.setBackground(null);
                window.setBackground(null);
                balcony.setBackgroundResource(R.drawable.cell_item_bg_pressed);
                bedroom.setBackground(null);
                kitchen.setBackground(null);
            } else if (type == 6) {
                yard_gate.setBackground(null);
                yard.setBackground(null);
                corridor.setBackground(null);
                hall.setBackground(null);
                window.setBackground(null);
                balcony.setBackground(null);
                bedroom.setBackgroundResource(R.drawable.cell_item_bg_pressed);
                kitchen.setBackground(null);
            } else if (type == 7) {
                yard_gate.setBackground(null);
                yard.setBackground(null);
                corridor.setBackground(null);
                hall.setBackground(null);
                window.setBackground(null);
                balcony.setBackground(null);
                bedroom.setBackground(null);
                kitchen.setBackgroundResource(R.drawable.cell_item_bg_pressed);
            }
        }

    }

    /**
     * Runs a camera move off the main thread so the one-second wait does not block the UI. For a
     * code n in 0, 2, 4, 6 it sends n, sleeps 1000 ms, then sends n + 1; e.g. right sends 6, then
     * 7 a second later. Codes outside those four, or a null mountDevice, send nothing.
     */
    private class ControlDeviceTask extends AsyncTask<Void, Void, Integer> {
        private int type;

        public ControlDeviceTask(int type) {
            this.type = type;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            if (type == 6) {
                if (mountDevice != null) {
                    mountDevice.ptzControlWvrDevice(6);
                    try {
                        // If the sleep is interrupted the trace is printed and the second code is
                        // still sent at once.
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
            // The result is always 0 and onPostExecute only calls super, so nothing follows a move
            // on the UI side.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

    }

    @Override
    public void callBackParams(int userId, String params, int channel) {

    }


}
