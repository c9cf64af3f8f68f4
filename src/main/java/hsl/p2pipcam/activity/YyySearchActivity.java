/*
 * Finds cameras on the local network through a shake gesture and returns the picked one to the
 * caller. A shake, accepted only while the shake panel is visible and no search is running, plays
 * a two-panel animation, vibrates, starts a device search and posts two timed messages: after 1.8
 * s a progress dialog, after 6 s the results or a no-device toast. CallBack_SearchDevice adds each
 * reported device, deduplicated by MAC, to the list shown at the 6-second mark. Leaving by back or
 * by picking a device releases the search and returns RESULT_OK, with the chosen DeviceModel under
 * "model" when one was picked.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.SearchCameraAdapter;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.component.ShakeListener;
import hsl.p2pipcam.manager.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YyySearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private ListView search_device_list_view;

    /**
     * Same list the adapter holds; CallBack_SearchDevice fills it without notifying, so it appears
     * only when the timeout message refreshes the adapter. Kept across shakes.
     */
    private List<DeviceModel> listData = new ArrayList<DeviceModel>();

    private SearchCameraAdapter searchCameraAdapter;

    private Vibrator mVibrator;

    private DeviceManager deviceManager;

    private LinearLayout yyy_view;

    private RelativeLayout mImgUp;

    private RelativeLayout mImgDn;

    /**
     * MAC to device id of every device added so far; never cleared, so a device found in an
     * earlier shake is not added again.
     */
    private Map<String, String> macMap = new HashMap<String, String>();

    /**
     * True from a shake until the 6-second message, so further shakes during a search are ignored.
     */
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yyy_search_screen);

        //初始化View控件
        initView();

        //震动初始化
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //初始化搜索设备
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        // Search setup takes this activity; it is released in back() and onItemClick before
        // finishing.
        deviceManager.initSearchDevice(YyySearchActivity.this);

    }

    @Override
    protected void onDestroy() {
        // Drops pending timed messages so they can't touch views after destroy.
        updateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void back() {

        setResult(Activity.RESULT_OK, new Intent());

        deviceManager.unInitSearchDevice();

        YyySearchActivity.this.finish();
    }

    /*
     * 初始化View
     */
    private void initView() {

        initHeaderView();
        setTitleText(getResources().getString(R.string.yyy_lable));
        setBackText(getResources().getString(R.string.back));
        hideFunction();

        yyy_view = (LinearLayout) findViewById(R.id.yyy_view);

        mImgUp = (RelativeLayout) findViewById(R.id.shake_imgup);
        mImgDn = (RelativeLayout) findViewById(R.id.shake_imgdown);

        search_device_list_view = (ListView) findViewById(R.id.search_device_list_view);
        searchCameraAdapter = new SearchCameraAdapter(this, listData);
        search_device_list_view.setAdapter(searchCameraAdapter);

        ShakeListener shakeListener = new ShakeListener(this);

        shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {

                // Shakes count only while the shake panel is on screen; once results are shown the
                // panel is hidden and shakes do nothing.
                if(yyy_view.isShown()){

                    if(!isSearching){

                        isSearching = true;

                        startAnim();
                        startVibrato(); //开始 震动

                        deviceManager.searchDevice();

                        // Two timers per shake: what 0 after 1.8 s shows the progress dialog, what
                        // 1 after 6 s ends the search.
                        updateHandler.sendEmptyMessageDelayed(0, 1800);

                        updateHandler.sendEmptyMessageDelayed(1, 6000);
                    }


                }

            }
        });


        search_device_list_view.setOnItemClickListener(this);

    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DeviceModel data = searchCameraAdapter.getItem(position);

        // Nothing is returned unless the adapter yields a device for that position.
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("model", data);
            setResult(Activity.RESULT_OK, intent);
            deviceManager.unInitSearchDevice();
            this.finish();
        }

    }

    /*
    * 开始 震动
     */
    private void startVibrato() {
        // The pattern starts with an off time, so this waits 500 ms, vibrates 200 ms, waits 500 ms
        // and vibrates 200 ms again: two pulses over 1.4 s.
        mVibrator.vibrate(new long[] {500, 200, 500, 200}, -1);    //第一个｛｝里面是节奏数组， 第二个参数是重复的起始下标，-1为不重复，非-1为从pattern的指定下标开始重复
    }

    /*
    * 开始 动画
     */
    private void startAnim() {

        AnimationSet animup = new AnimationSet(true);
        // The upper panel slides up by half its own height in the first second and back in the
        // next (start offset 1000 ms); the lower panel below mirrors it, so the two part and close
        // within 2 s.
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(1000);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(1000);
        mytranslateanimup1.setStartOffset(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(1000);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(1000);
        mytranslateanimdn1.setStartOffset(1000);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);

    }

    /*
    * 搜索到设备后的回调
     */
    public  void CallBack_SearchDevice(String mResult)
    {
        try {

            String Mac = null;
            String DeviceName = null;
            String DeviceID = null;
            String IP = null;
            int Port = 0;
            int DeviceType = 0;
            try {
                // A missing or mistyped key stops parsing there: without "IP", Mac, name and id
                // are kept, IP stays null and Port and DeviceType stay 0, yet the device is still
                // added below.
                JSONObject json = new JSONObject(mResult);
                Mac = json.getString("Mac");
                DeviceName = json.getString("DeviceName");
                DeviceID = json.getString("DeviceID");
                IP = json.getString("IP");
                Port = json.getInt("Port");
                DeviceType = json.getInt("DeviceType");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the first report of a MAC is kept, and only with a non-empty DeviceID; a report
            // without an id isn't recorded, so a later report carrying the id can still be added.
            if(!macMap.containsKey(Mac)){

                if(!TextUtils.isEmpty(DeviceID)){
                    macMap.put(Mac, DeviceID);

                    DeviceModel md = new DeviceModel();
                    md.setDevID(DeviceID);
                    md.setDevName(DeviceName);
                    md.setDevIP(IP);
                    md.setPort(Port);
                    md.setDevMac(Mac);
                    md.setDeviceType(DeviceType);
                    listData.add(md);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private Handler updateHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Timeout: show the list, or if nothing was found, toast and bring the shake panel
            // back so another shake can search.
            if(msg.what == 1){//超时了

                searchCameraAdapter.notifyDataSetChanged();
                search_device_list_view.setVisibility(View.VISIBLE);
                yyy_view.setVisibility(View.GONE);
                if(listData.size() == 0){
                    Toast.makeText(YyySearchActivity.this, getResources().getString(R.string.add_search_no), Toast.LENGTH_SHORT).show();
                    search_device_list_view.setVisibility(View.GONE);
                    yyy_view.setVisibility(View.VISIBLE);
                }

                // Clearing the flag here is what lets the next shake start a new search.
                isSearching = false;
                hideProgressDialog();
            }
            else if(msg.what == 0){

                showProgressDialog1(getString(R.string.searching_tip));

            }

        }

    };

}
