/*
 * Shows the scene entries of one channel of a device as a grid and lets the user open, add or
 * delete them. onCreate builds one TerminalModel per terminal name from a resource array and asks
 * the device for parameters. smartAlarmCodeGetParamsResult fills those models' sit maps, publishes
 * them on the device and requests the next parameter set. callBackParams turns the device's scene
 * list into SceneModels and appends an add tile. The handler field refreshes the grid and hides
 * the progress dialog, both right after a parse and as a timed fallback, and a RESULT_OK reply
 * from a child screen starts a fresh load.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.WvrSmartIndexAdapter;
import hsl.p2pipcam.bean.SceneModel;
import hsl.p2pipcam.bean.SitModel;
import hsl.p2pipcam.bean.TerminalModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.MountDevice;
import hsl.p2pipcam.manager.listener.SmartAlarmSetListener;
import hsl.p2pipcam.manager.listener.WvrDeviceSettingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both device-manager listeners from onCreate until onDestroy, and registered again
 * whenever a child screen returns RESULT_OK.
 */
public class WvrSmartAlarmIndexActivity extends BaseActivity implements WvrDeviceSettingListener, SmartAlarmSetListener ,WvrSmartIndexAdapter.OnLongListener {



    private DeviceManager deviceManager;

    private Device device;

    private GridView terminal_gv;

    /**
     * Same list instance the grid adapter holds, so any change must be followed by
     * notifyDataSetChanged; holds used scenes in device slot order, then one add tile with tag 1.
     */
    private List<SceneModel> listData = new ArrayList<SceneModel>();

    /**
     * Menu dialog last shown by showMeunDialog; its delete handler dismisses this field, so it
     * must refer to the menu currently open.
     */
    private Dialog dialog;

    private WvrSmartIndexAdapter smartIndexAdapter;

    private MountDevice mountDevice;

    /**
     * Channel index from the intent, defaulting to 0; it selects the mount device and is sent with
     * the delete request and the follow-up parameter request.
     */
    private int channel;

    /**
     * One entry per terminal_arr item after the first, so list index k matches terminalArray[k+1]
     * and the zone-map value stored for that name; looked up by zone position and by alertor_type.
     */
    private List<TerminalModel>listTermina = new ArrayList<>();

    private  String[] terminalArray = null ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wvr_smart_index_screen);

        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        deviceManager.setWvrDeviceSettingListener(this);
        deviceManager.setSmartAlarmSetListener(this);

        String did = getIntent().getStringExtra("did");

        device = deviceManager.getDevice(did);

        if(device!=null){

            channel = getIntent().getIntExtra("channel",0);

            mountDevice = device.getWvrMountDeviceMap().get(channel);
            // finish() only schedules closing, so onCreate keeps running below even when the
            // channel has no mount device.
            if(mountDevice==null){
                this.finish();
            }

            showProgressDialog1(getResources().getString(R.string.load_str));

            // Starts the load; replies come back through the listener callbacks registered above.
            device.getWvrDeviceParam(8474);

            initView();
            // Fallback: if no parsed reply arrives, this message hides the progress dialog after 6
            // seconds.
            handler.sendEmptyMessageDelayed(0, 6000);

            terminalArray = getResources().getStringArray(R.array.terminal_arr);

            for (int i = 0; i < terminalArray.length; i++) {
                // Index 0 of the array is skipped; for example entry 3 becomes listTermina index 2
                // and is stored in the zone map under its name as 2.
                if(i !=0){
                    TerminalModel md = new TerminalModel();
                    md.setName(terminalArray[i]);
                    device.getWvrZoneMap().put(terminalArray[i],i-1);
                    listTermina.add(md);
                }
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both listener slots so the manager stops calling into this finished screen.
        deviceManager.setWvrDeviceSettingListener(null);
        deviceManager.setSmartAlarmSetListener(null);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // Only a RESULT_OK reply reloads, whatever the request code; the listeners are set again
        // before the request so its replies reach this screen.
        if(arg1 == Activity.RESULT_OK){
            deviceManager.setWvrDeviceSettingListener(this);
            deviceManager.setSmartAlarmSetListener(this);
            showProgressDialog1(getResources().getString(R.string.load_str));
            device.getWvrDeviceParam(8474);
            handler.sendEmptyMessageDelayed(0, 6000);
        }
    }

    @Override
    protected void back()
    {
        Intent intent = new Intent(WvrSmartAlarmIndexActivity.this, WvrDevicePlayActivity1.class);
        // Every exit returns RESULT_OK to whoever started this screen.
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key takes the same exit as back(); super is still called afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(WvrSmartAlarmIndexActivity.this, WvrDevicePlayActivity1.class);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {

        initHeaderView();
        setTitleText(getResources().getString(R.string.wvr_scene_index_title_lable));
        setBackText(getResources().getString(R.string.back));
        hideFunction();

        terminal_gv = (GridView)findViewById(R.id.terminal_gv);

        smartIndexAdapter = new WvrSmartIndexAdapter(this, listData,this);
        terminal_gv.setAdapter(smartIndexAdapter);

    }

    @Override
    public void onItemClick(SceneModel data) {
        // Tag 0 marks a scene built from the device list, passed on for editing; any other tag is
        // the trailing add tile, which opens the same screen without a scene.
        if(data.getTag() == 0){
            Intent intent = new Intent(WvrSmartAlarmIndexActivity.this, WvrSetChannelAlarmActivity.class);
            intent.putExtra("did", device.getDeviceModel().getDevID());
            intent.putExtra("channel", channel);
            intent.putExtra("scenemodel", data);
            startActivityForResult(intent, 1);
        }else{
            Intent intent = new Intent(WvrSmartAlarmIndexActivity.this, WvrSetChannelAlarmActivity.class);
            intent.putExtra("did", device.getDeviceModel().getDevID());
            intent.putExtra("channel", channel);
            startActivityForResult(intent, 1);
        }
    }

    /*
    *
    * 当长按时，调起对应的操作
     */
    @Override
    public void delete(SceneModel data) {

        showMeunDialog(data);

    }

    /*
    * 展示对话框
     */
    private void showMeunDialog(final SceneModel data){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.wvr_sub_item_dialog, null);

        TextView dialog_title = (TextView)dialogView.findViewById(R.id.dialog_title);

        final TextView delete_item = (TextView)dialogView.findViewById(R.id.delete_item);

        TextView rename_item = (TextView)dialogView.findViewById(R.id.rename_item);

        // Rename is hidden, so the menu offers only delete.
        rename_item.setVisibility(View.GONE);

        dialog = new Dialog(this, R.style.dialog_sty);

        dialog_title.setText(data.getName());

        dialog.setCancelable(true);

        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.setCanceledOnTouchOutside(true);

        dialog.addContentView(dialogView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

        dialog.show();

        // Delete closes this menu first and asks for confirmation before anything is sent to the
        // device.
        delete_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                showDeleteDialog(data);
            }
        });
    }

    /*
    * 展示删除对话框
     */
    private void showDeleteDialog(final SceneModel data){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.del_alert);
    builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            try {

                JSONObject json = new JSONObject();
                json.put("clear", 1);          //1 表示删除  0：表示设置
                // number is the device slot index set in callBackParams, not the grid position, so
                // earlier removals from listData don't shift it.
                json.put("number", data.getNumber());
                json.put("channel", channel);
                json.put("name",data.getName());
                json.put("scene_type", 0);
                json.put("bound",0);
                json.put("alertor_type",data.getType());
                json.put("alertor_sit",data.getSit());

                showProgressDialog(getStringText(R.string.main_show_delecting));
                device.setWvrDeviceParam(8221, json.toString());

                //客户端先删除
                listData.remove(data);
                smartIndexAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(0, 8000);
                device.getWvrDeviceParam(8474);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });
    builder.setNegativeButton(R.string.str_cancel, null);
    builder.show();

}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // info.position indexes listData in grid order; the tag check below keeps the add tile,
        // which is always last, from opening the menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int itemPosition = info.position;

        SceneModel data = listData.get(itemPosition);

        if(data.getTag() == 0){
            showMeunDialog(data);
        }

    }

    /**
     * Ignores msg.what: every message, whether a delayed timeout or the immediate one after
     * parsing, refreshes the grid and hides the progress dialog. Created with the activity, so it
     * runs on the activity's thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            smartIndexAdapter.notifyDataSetChanged();
            hideProgressDialog();
        }

    };



    @Override
    public void callBackParams(int userid, String values, int type) {
        // Replies whose userid differs from this device's are ignored.
        if(device.getUserid() == userid){
            //清空当前map
            device.getSceneMap().clear();
            //清空list
            listData.clear();
            try {

                org.json.JSONObject item = new org.json.JSONObject(values);
                JSONArray array = item.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sub_item = array.getJSONObject(i);
                    int used  = sub_item.getInt("used");
                    // Every slot index i gets a sceneMap entry, a SceneModel when used is 1 and
                    // null otherwise, so sceneMap keys mirror positions in the device's list.
                    if(used == 1){
                        String name  = sub_item.getString("name");
                        int bound = sub_item.getInt("bound");
                        int alertor_sit = sub_item.getInt("alertor_sit");
                        int alertor_type = sub_item.getInt("alertor_type");
                        int scene_type = sub_item.getInt("scene_type");

                        // alertor_type must be a valid listTermina index; alertor_sit is looked up
                        // in that terminal's sit map filled by smartAlarmCodeGetParamsResult, and
                        // md is null when that sit is absent.
                        TerminalModel terminalModel = listTermina.get(alertor_type);
                        SitModel md = terminalModel.getData().get(alertor_sit);
                        SceneModel sceneModel = new SceneModel();
                        sceneModel.setBound(bound);
                        sceneModel.setName(name);
                        sceneModel.setScene_type(scene_type);
                        sceneModel.setUsed(used);
                        // The slot index is what showDeleteDialog sends back as number.
                        sceneModel.setNumber(i);
                        if(bound == 1){
                            sceneModel.setType(alertor_type);
                            sceneModel.setSit(alertor_sit);
                            // Alias prefers the sit's alias, else the terminal name plus the slot
                            // counted from 1: slot i=2 with no sit gives the name followed by 3.
                            sceneModel.setAlias(terminalModel!=null?(md!=null?md.getAlias():terminalModel.getName()+(i+1)):"");
                        }
                        sceneModel.setTag(0);
                        listData.add(sceneModel);
                        device.getSceneMap().put(i, sceneModel);
                    }
                    else{
                        device.getSceneMap().put(i, null);
                    }
                }
                // The add tile is appended after the used scenes even when none are used.
                SceneModel addModel = new SceneModel();
                addModel.setName(getText(R.string.str_add).toString());
                addModel.setTag(1);
                listData.add(addModel);
                // Immediate refresh; a JSONException above skips this and the add tile, leaving a
                // pending delayed message to hide the progress dialog.
                handler.sendEmptyMessage(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set results are not acted on; the delete flow relies on its re-request and timer instead.
     */
    @Override
    public void callBackSetResult(int userid, int rlt) {

    }

    @Override
    public void setSmartAlarmCodeParamsResult(long did, long mac, int type) {

    }

    //接受智能联动的数值
    @Override
    public void smartAlarmCodeGetParamsResult(long did, String msg) {
        // did is compared with the device's userid, the same key callBackParams checks.
        if(did == device.getUserid()){
            try {
                JSONObject object = new JSONObject(msg);
                JSONArray  jsonArray = object.getJSONArray("zone");
                for (int i = 0; i < jsonArray.length(); i++) {
                    //限制5个片区
                    if(i == 5){break;}
                    // Zone i maps to listTermina index i; both maps are cleared first so each
                    // reply fully replaces that terminal's previous sits.
                    TerminalModel md = listTermina.get(i);
                    md.getData().clear();
                    md.getData1().clear();
                    md.setIndex(i);
                    JSONObject obj3 = jsonArray.getJSONObject(i);
                    int alarm_audio = obj3.getInt("alarm_audio");
                    md.setAudioStatus(alarm_audio);
                    JSONArray jsonArray2 = obj3.getJSONArray("sit");
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        // Zone 0 folds its sit entries into four groups in data and also keeps
                        // each one in data1 under its own index; other zones store entries in data
                        // by index only. Entries whose code is not 2 are skipped in both branches.
                        if(i == 0){
                            JSONObject obj4 = jsonArray2.getJSONObject(j);
                            int code = obj4.getInt("code");
                            if(code == 2){
                                String alias = obj4.getString("alias");
                                int key = obj4.getInt("key");
                                int link_channel = obj4.getInt("link_channel");
                                int ptz = obj4.getInt("ptz");
                                int alarm_bound = obj4.getInt("alarm_bound");
                                // Grouping: j 0–3 goes to slot 0, 4–7 to slot 1, 8–11 to slot 2,
                                // 12–15 to slot 3; j of 16 or more reaches only data1.
                                if(j<4){

                                    if(TextUtils.isEmpty(alias)){
                                        // An empty alias becomes the terminal name followed by the
                                        // group number, here "1"; the later groups use 2, 3 and 4.
                                        alias =md.getName()+1;
                                    }
                                    SitModel model = new SitModel();
                                    model.setCode(code);
                                    model.setAlias(alias);
                                    model.setKey(key);
                                    model.setLink_channel(link_channel);
                                    model.setPtz(ptz);
                                    model.setSit(0);
                                    model.setAlarm_bound(alarm_bound);
                                    SitModel md0=md.getData().get(0);
                                    // Within a group a later entry replaces the slot only while
                                    // the stored one has alarm_bound 0, so the first bound entry
                                    // sticks: j=4 bound 1 then j=5 bound 0 leaves j=4 in slot 1,
                                    // while with none bound j=7 ends up there.
                                    if (null == md0) {
                                        md.getData().put(0, model);
                                    }else {
                                        if (md0.getAlarm_bound() == 0) {
                                            md.getData().put(0, model);
                                        }
                                    }
                                }else if(j<8){

                                    if(TextUtils.isEmpty(alias)){
                                        alias =md.getName()+2;
                                    }

                                    SitModel model = new SitModel();
                                    model.setCode(code);
                                    model.setAlias(alias);
                                    model.setKey(key);
                                    model.setLink_channel(link_channel);
                                    model.setPtz(ptz);
                                    model.setAlarm_bound(alarm_bound);
                                    model.setSit(1);
                                    SitModel md0=md.getData().get(1);

                                    if(null==md0) {
                                        md.getData().put(1, model);
                                    }else {
                                        if (md0.getAlarm_bound() == 0) {
                                            md.getData().put(1, model);
                                        }
                                    }



                                }else if (j<12){

                                    if(TextUtils.isEmpty(alias)){
                                        alias =md.getName()+3;
                                    }

                                    SitModel model = new SitModel();
                                    model.setCode(code);
                                    model.setAlias(alias);
                                    model.setKey(key);
                                    model.setLink_channel(link_channel);
                                    model.setPtz(ptz);
                                    model.setSit(2);
                                    model.setAlarm_bound(alarm_bound);
                                    SitModel md0=md.getData().get(2);

                                    if (null == md0) {
                                        md.getData().put(2, model);
                                    }else {

                                        if (md0.getAlarm_bound() == 0) {
                                            md.getData().put(2, model);
                                        }
                                    }
                                }else if(j< 16){

                                    if(TextUtils.isEmpty(alias)){
                                        alias =md.getName()+4;
                                    }

                                    SitModel model = new SitModel();
                                    model.setCode(code);
                                    model.setAlias(alias);
                                    model.setKey(key);
                                    model.setLink_channel(link_channel);
                                    model.setPtz(ptz);
                                    model.setSit(3);
                                    model.setAlarm_bound(alarm_bound);
                                    SitModel md0=md.getData().get(3);


                                    if(null==md0) {
                                        md.getData().put(3, model);
                                    }else {

                                        if (md0.getAlarm_bound() == 0) {
                                            md.getData().put(3, model);
                                        }
                                    }
                                }

                                // data1 keeps every code-2 entry under its own index j; for j of
                                // 16 or more the alias is kept as received, since the defaulting
                                // happens only inside the group branches.
                                SitModel model = new SitModel();
                                model.setCode(code);
                                model.setAlias(alias);
                                model.setKey(key);
                                model.setLink_channel(link_channel);
                                model.setPtz(ptz);
                                model.setSit(j);
                                model.setAlarm_bound(alarm_bound);
                                md.getData1().put(j, model);


                            }
                        }else{
                            JSONObject obj4 = jsonArray2.getJSONObject(j);
                            int code = obj4.getInt("code");
                            if(code == 2){
                                String alias = obj4.getString("alias");
                                int key = obj4.getInt("key");
                                int link_channel = obj4.getInt("link_channel");
                                int ptz = obj4.getInt("ptz");
                                int alarm_bound = obj4.getInt("alarm_bound");
                                if(TextUtils.isEmpty(alias)){
                                    // For the other zones an empty alias becomes the name followed
                                    // by j, so the first sit gets suffix 0, unlike the 1–4 group
                                    // suffixes of zone 0.
                                    alias =md.getName()+j;
                                }

                                SitModel model = new SitModel();
                                model.setCode(code);
                                model.setAlias(alias);
                                model.setKey(key);
                                model.setLink_channel(link_channel);
                                model.setPtz(ptz);
                                model.setSit(j);
                                model.setAlarm_bound(alarm_bound);
                                // Keyed by sit index j, which callBackParams later looks up
                                // through alertor_sit.
                                md.getData().put(j, model);
                            }
                        }
                    }
                }
                // The device's list is refilled with the same TerminalModel objects, so later
                // changes to these models show through it too.
                device.getListData().clear();
                device.getListData().addAll(listTermina);
                // Then asks the device for the next parameter set of this channel; a JSONException
                // above skips both this and the publishing.
                device.getWvrDeviceParam(8479,channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void getSceneAlarmCodeParamsResult(long did, String msg) {

    }

}
