/*
 * Android screen for adding a device to the app: it collects a name, device ID, username, password
 * and type code, then saves the device through DeviceManager. The form can be filled by hand, from
 * a QR scan, from a type picker, from a LAN search, from the remote-search or one-key screens
 * (both return a model under request code 3), or from a model in the launching intent. A LAN
 * search starts with DeviceManager.searchDevice. Each reply is parsed by CallBack_SearchDevice
 * into listData, with duplicates removed by MAC, and SearchRun shows the list 8 seconds later.
 * Picker positions 4 and 5 are stored as type codes 9 and 8 and converted back whenever the picker
 * is reopened. The search setup made in onCreate is torn down in onDestroy.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.adapter.SearchCameraAdapter;
import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.store.DeviceDao;
import hsl.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Form fields that function() reads and trims on save. Every prefill path writes the name and
     * ID, puts admin as the username and clears the password.
     */
    private EditText nameItem;
    private EditText didItem;
    private EditText usernameItem;
    private EditText passwdItem;
    private TextView devType;
    private LinearLayout typeItem;// 设备类型布局
    private LinearLayout busyCam;// 购买设备
    private LinearLayout add_device_onekey_item;// 一键添加
    private LinearLayout add_device_wifi_item;// 设备连接wifi
    private LinearLayout yyy_search;// yyy search
    private ImageView didHelpItem;// 设备编号问号标识
    private ImageView uNameHelpItem;// 用户名问号标识
    private ImageView pwHelpItem;// 密码问号标识
    private LinearLayout scanItem;
    private LinearLayout searchItem;
    private SearchCameraAdapter searchCameraAdapter;
    private DeviceManager deviceManager;
    /**
     * Device being edited. It is set by a search-row pick, a request-code-3 result or the launch
     * intent. function() reuses it only while the typed ID still equals its ID; otherwise it
     * builds a fresh model.
     */
    private DeviceModel device;
    private DeviceDao deviceDao;
    private String qrcodePath;// 分享时需要的二维码路径

    /**
     * Maps the MAC of each search reply already listed to its device ID, so repeat replies from
     * one device during a search add one row. It is cleared only by the Refresh button, together
     * with listData.
     */
    private Map<String, String> macMap = new HashMap<String, String>();
    /**
     * Backing list of searchCameraAdapter, which is built on this same instance in initViews. It
     * must be changed in place (clear/add) and never reassigned, or the adapter would keep showing
     * the old list.
     */
    private List<DeviceModel> listData = new ArrayList<DeviceModel>();
    /**
     * Stored type code. Picker positions 0–3 are stored unchanged, position 4 (doorbell) becomes 9
     * and position 5 (standby camera) becomes 8. Search and intent models may also carry 6. The
     * default 0 is the camera type.
     */
    private int device_type_select_pos = 0;
    /**
     * Posted 8000 ms after each search start; it closes the wait dialog and shows what arrived in
     * that time.
     */
    private SearchRun searchRun = new SearchRun();
    /**
     * Used only for postDelayed/removeCallbacks of searchRun. The field is created with the
     * activity on the main thread, so searchRun runs on the UI thread and may touch views.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_add_screen);
        initViews();
        deviceDao = DeviceDao.getInstance(this);
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        // Passes this activity to the search layer. It is paired with unInitSearchDevice in
        // onDestroy and repeated when a request-code-3 screen returns.
        deviceManager.initSearchDevice(this);
        // Must follow initViews, because initValue writes straight into the views found there.
        initValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending SearchRun so it cannot show dialogs or toasts on a destroyed activity.
        updateHandler.removeCallbacks(searchRun);
        deviceManager.unInitSearchDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for RESULT_OK. Code 1 carries a scanned ID string, code 2 a
        // type-picker position, and code 3 a DeviceModel.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                // The scanned text goes into the ID field unchanged; the format check happens only
                // in function().
                String result = bundle.getString("result");
                didItem.setText(result);
            } else if (requestCode == 2) {
                // Maps the picker position, read from the extra key postion (missing means 0), to
                // an icon, a label and a stored code. For example, position 4 shows the doorbell
                // label but stores 9, and position 5 stores 8. A position outside 0–5 changes
                // nothing.
                if (data.getIntExtra("postion", 0) == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_ipc_on);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_camera_str);
                    device_type_select_pos = 0;
                } else if (data.getIntExtra("postion", 0) == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_wvr);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_wvr_str);
                    device_type_select_pos = 1;
                } else if (data.getIntExtra("postion", 0) == 2) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_switch);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_switch_str);
                    device_type_select_pos = 2;
                } else if (data.getIntExtra("postion", 0) == 3) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_smart_icon_ipc);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_smart_camera_str);
                    device_type_select_pos = 3;
                } else if (data.getIntExtra("postion", 0) == 4) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_doorbell);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_doorbell_str);
                    device_type_select_pos = 9;
                } else if (data.getIntExtra("postion", 0) == 5) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_bat);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_bat_cam_str);
                    device_type_select_pos = 8;
                }
            } else if (requestCode == 3) {
                // Runs before the null check below, so search is set up again even when no model
                // came back.
                deviceManager.initSearchDevice(this); // 重新初始化搜索设备
                DeviceModel addModel = (DeviceModel) data.getSerializableExtra("model");
                if (addModel == null) {
                    return;
                }
                device = addModel;
                nameItem.setText(device.getDevName());// 加载名称
                didItem.setText(device.getDevID());// 加载id
                usernameItem.setText("admin");// 加载用户名
                passwdItem.setText("");
                // 加载设备类型
                device_type_select_pos = device.getDeviceType();
                if (device_type_select_pos == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_ipc_on);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_camera_str);
                } else if (device_type_select_pos == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_wvr);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_wvr_str);
                } else if (device_type_select_pos == 2) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_switch);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_switch_str);
                } else if (device_type_select_pos == 3) {
                    Drawable drawable = getResources().getDrawable(R.drawable.index_smart_icon_ipc);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_smart_camera_str);
                } else if (device_type_select_pos == 4) { // 门铃4
                    Drawable drawable = getResources().getDrawable(R.drawable.index_doorbell);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_doorbell_str);
                    device_type_select_pos = 9;
                } else if (device_type_select_pos == 5 || device_type_select_pos == 8) { // 待机摄像头5
                    Drawable drawable = getResources().getDrawable(R.drawable.index_icon_bat);
                    devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    devType.setText(R.string.type_bat_cam_str);
                    device_type_select_pos = 8;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // If an earlier search left results, they are shown again without a new search; Refresh
        // inside that dialog starts a fresh one. Otherwise a search starts and SearchRun shows the
        // results.
        if (id == R.id.device_search) {
            if (listData.size() > 0) {
                showSearchCameraResult();
            } else {
                showProgressDialog1(getString(R.string.searching_tip));
                deviceManager.searchDevice();
                // Nothing is displayed before the 8 seconds pass, even if replies arrive sooner. A
                // second tap meanwhile, with the list still empty, posts another SearchRun.
                updateHandler.postDelayed(searchRun, 8000);
            }
        } else if (id == R.id.buy_cam) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Opens the link in any app that handles ACTION_VIEW for it, usually a browser;
            // nothing comes back to this screen.
            Uri content_url = Uri.parse("https://shop.example/cambuy");
            intent.setData(content_url);
            startActivity(intent);
        } else if (id == R.id.scan_qr_code) {
            // CaptureActivity is expected to return the scanned text under the result extra, which
            // is read for request code 1.
            startActivityForResult(new Intent(this, CaptureActivity.class), 1);
        } else if (id == R.id.select_device_type) {
            Intent intent2 = new Intent(this, DeviceTypeSelectActivity.class);
            // Converts stored codes 9 and 8 back to picker positions 4 and 5 so the picker can
            // mark the current row. The field itself keeps 4 or 5 until the picker returns. If the
            // picker is cancelled, function() still maps 4 to 9 and 5 to 8 on save.
            if (device_type_select_pos == 9) { // 门铃
                device_type_select_pos = 4;
            } else if (device_type_select_pos == 8) { // 待机
                device_type_select_pos = 5;
            }
            intent2.putExtra("select_pos", device_type_select_pos);
            startActivityForResult(intent2, 2);
        } else if (id == R.id.yyy_search) { // 远程查找摄像头
            // Remote search and one-key add share request code 3, so both must return the chosen
            // device under the model extra.
            startActivityForResult(new Intent(this, YyySearchActivity.class), 3);
        } else if (id == R.id.add_device_onekey_item) { // 一键添加
            startActivityForResult(new Intent(this, VoiceConnectionActivity.class), 3);
        } else if (id == R.id.add_device_wifi_item) { // 设备链接wifi
            Intent wifi_tip_intent = new Intent(this, WifiToastActivity.class);
            // The type extra value 2 is passed to WifiToastActivity; this screen expects no result
            // from it.
            wifi_tip_intent.putExtra("type", 2);
            startActivity(wifi_tip_intent);
        } else if (id == R.id.img_devId) {
            // Help icons map to managed dialog IDs 2 (device ID), 0 (username) and 1 (password),
            // which onCreateDialog builds. Android builds each ID once and reuses it on later
            // calls.
            showDialog(2);
        } else if (id == R.id.img_username) {
            showDialog(0);
        } else if (id == R.id.img_pwd) {
            showDialog(1);
        }
    }

    private void initViews() {
        initHeaderView(); // 设置头布局
        setTitleText(getResources().getString(R.string.add_device_str));
        // The adapter is created on listData before any search can fill it, so the result dialog
        // always reads the live list.
        searchCameraAdapter = new SearchCameraAdapter(this, listData);
        // 设备名称
        nameItem = (EditText) findViewById(R.id.add_edit_camera_name);
        // 设备编号
        didItem = (EditText) findViewById(R.id.add_edit_camera_id);
        // 设备用户名
        usernameItem = (EditText) findViewById(R.id.add_edit_camera_username);
        // 设备密码
        passwdItem = (EditText) findViewById(R.id.add_edit_camera_pwd);
        // 设备类型
        typeItem = (LinearLayout) findViewById(R.id.select_device_type);
        // 购买设备
        busyCam = (LinearLayout) findViewById(R.id.buy_cam);
        // 扫描二维码
        scanItem = (LinearLayout) findViewById(R.id.scan_qr_code);
        // 局域网搜索
        searchItem = (LinearLayout) findViewById(R.id.device_search);
        // yyy search yyy搜索摄像头
        yyy_search = (LinearLayout) findViewById(R.id.yyy_search);
        // 一键添加摄像头
        add_device_onekey_item = (LinearLayout) findViewById(R.id.add_device_onekey_item);
        // 设备链接wifi步骤
        add_device_wifi_item = (LinearLayout) findViewById(R.id.add_device_wifi_item);
        // 设备编号提示语
        didHelpItem = (ImageView) findViewById(R.id.img_devId);
        // 用户名提示语
        uNameHelpItem = (ImageView) findViewById(R.id.img_username);
        // 密码提示语
        pwHelpItem = (ImageView) findViewById(R.id.img_pwd);
        devType = (TextView) findViewById(R.id.add_edit_dev_type);
        // 添加事件
        typeItem.setOnClickListener(this);
        busyCam.setOnClickListener(this);
        scanItem.setOnClickListener(this);
        searchItem.setOnClickListener(this);
        yyy_search.setOnClickListener(this); // 远程查找摄像头
        add_device_onekey_item.setOnClickListener(this);
        add_device_wifi_item.setOnClickListener(this);
        didHelpItem.setOnClickListener(this);
        uNameHelpItem.setOnClickListener(this);
        pwHelpItem.setOnClickListener(this);

    }

    private void initValue() {
        // Prefills from a model in the launching intent. Without one, the form stays empty and the
        // type stays 0.
        DeviceModel addModel = (DeviceModel) getIntent().getSerializableExtra("model");
        if (addModel != null) {
            System.out.println("我来了  你瞧瞧！！！");
            device = addModel;
            nameItem.setText(device.getDevName());// 加载名称
            didItem.setText(device.getDevID());// 加载id
            usernameItem.setText("admin");// 加载用户名
            passwdItem.setText("");
            // 加载设备类型
            device_type_select_pos = device.getDeviceType();
            if (device_type_select_pos == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.index_icon_ipc_on);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_camera_str);
            } else if (device_type_select_pos == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.index_icon_wvr);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_wvr_str);
            } else if (device_type_select_pos == 2) {
                Drawable drawable = getResources().getDrawable(R.drawable.index_icon_switch);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_switch_str);
            } else if (device_type_select_pos == 3) {
                Drawable drawable = getResources().getDrawable(R.drawable.index_smart_icon_ipc);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_smart_camera_str);
            } else if (device_type_select_pos == 4) {
                Drawable drawable = getResources().getDrawable(R.drawable.index_doorbell);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_doorbell_str);
            } else if (device_type_select_pos == 6) {
                device_type_select_pos = 6;
                Drawable drawable = getResources().getDrawable(R.drawable.qj);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_qj_str);
            } else if (device_type_select_pos == 9) { // 门铃
                Drawable drawable = getResources().getDrawable(R.drawable.index_doorbell);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_doorbell_str);
            } else if (device_type_select_pos == 8) { // 待机
                Drawable drawable = getResources().getDrawable(R.drawable.index_icon_bat);
                devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                devType.setText(R.string.type_bat_cam_str);
            }
        }
    }

    /**
     * 使用创建Dialog的方式生成log[单例]
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Builds the tips dialog. IDs 0–2 each show only the description block, with their own
        // title and message, and hide the share button and QR image. Any other ID gets the layout
        // with its default visibility.
        final Dialog dialog = new Dialog(DeviceAddActivity.this, R.style.custom_Dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.tips_dialog_view, null);
        TextView log_title = (TextView) layout.findViewById(androidx.loader.R.id.title);
        // 消息内容
        TextView message = (TextView) layout.findViewById(R.id.note_message);
        LinearLayout describeLinear = (LinearLayout) layout.findViewById(R.id.describe_liner);
        // 立即分享
        Button shareButton = (Button) layout.findViewById(R.id.share_button);
        // The listener reads nameItem and device only when the button is clicked, so edits made
        // after the dialog was built are shared. The text is set only while a device is held.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化ShareSDK
                ShareSDK.initSDK(DeviceAddActivity.this);

                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                // title标题
                oks.setTitle(nameItem.getText().toString());
                // text是分享文本
                if (device != null)
                    oks.setText(device.getDevIP());
                // imagePath是图片的本地路径
                oks.setImagePath(qrcodePath);
                // 分享链接
                oks.setUrl("https://www.baidu.com/");

                // 启动分享GUI
                oks.show(DeviceAddActivity.this);
            }
        });
        // 分享二维码
        ImageView codeImage = (ImageView) layout.findViewById(R.id.code_image);
        switch (dialogId) {
            case 0:
                describeLinear.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                codeImage.setVisibility(View.GONE);
                log_title.setText(R.string.dev_note_username);
                message.setText(R.string.dev_note_username_details);
                break;
            case 1:
                describeLinear.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                codeImage.setVisibility(View.GONE);
                log_title.setText(R.string.dev_note_password);
                message.setText(R.string.dev_note_password_details);
                break;
            case 2:
                describeLinear.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                codeImage.setVisibility(View.GONE);
                log_title.setText(R.string.dev_note_id);
                message.setText(R.string.dev_note_id_details);
                break;
            default:
                break;
        }
        dialog.setContentView(layout);
        // Tapping outside closes the tip; the dialog object is kept by the managed-dialog cache
        // for the next showDialog with the same ID.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Shows listData through searchCameraAdapter. The dialog cannot be closed with Back because
     * setCancelable is false, so it ends through Refresh, Cancel or a row pick.
     */
    private void showSearchCameraResult() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.add_search_result));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.refresh),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refresh empties both the result list and the MAC filter together, so
                        // devices found before can be listed again, and starts a new 8-second
                        // wait.
                        showProgressDialog1(getString(R.string.searching_tip));
                        deviceManager.searchDevice();
                        macMap.clear();
                        listData.clear();
                        updateHandler.postDelayed(searchRun, 8000);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.str_cancel), null);
        builder.setAdapter(searchCameraAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is looked up by index in the adapter. Picking one replaces device, so a
                // later save reuses this model's IP, port and MAC while the ID field stays
                // unchanged.
                DeviceModel camera = (DeviceModel) searchCameraAdapter.getItem(which);
                if (camera != null) {
                    device = camera;
                    nameItem.setText(device.getDevName());
                    didItem.setText(device.getDevID());
                    usernameItem.setText("admin");
                    passwdItem.setText("");
                    // 加载设备类型
                    device_type_select_pos = device.getDeviceType();
                    if (device_type_select_pos == 0) {
                        Drawable drawable = getResources().getDrawable(R.drawable.index_icon_ipc_on);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_camera_str);
                    } else if (device_type_select_pos == 1) {
                        Drawable drawable = getResources().getDrawable(R.drawable.index_icon_wvr);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_wvr_str);
                    } else if (device_type_select_pos == 2) {
                        Drawable drawable = getResources().getDrawable(R.drawable.index_icon_switch);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_switch_str);
                    } else if (device_type_select_pos == 3) {
                        Drawable drawable = getResources().getDrawable(R.drawable.index_smart_icon_ipc);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_smart_camera_str);
                    } else if (device_type_select_pos == 4) {
                        Drawable drawable = getResources().getDrawable(R.drawable.index_doorbell);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_doorbell_str);
                    } else if (device_type_select_pos == 6) {
                        Drawable drawable = getResources().getDrawable(R.drawable.qj);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_qj_str);
                    } else if (device_type_select_pos == 9) { // 门铃
                        Drawable drawable = getResources().getDrawable(R.drawable.index_doorbell);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_doorbell_str);
                    } else if (device_type_select_pos == 8) { // 待机
                        Drawable drawable = getResources().getDrawable(R.drawable.index_icon_bat);
                        devType.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        devType.setText(R.string.type_bat_cam_str);
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    protected void back() {
        super.back();
    }

    @Override
    protected void function() {
        // The username field's trimmed text is kept in devName and saved as the username, not as
        // the display name.
        String name = nameItem.getText().toString().trim();
        String devId = didItem.getText().toString().trim();
        String devName = usernameItem.getText().toString().trim();
        String devPwd = passwdItem.getText().toString().trim();
        // Checks run in order and stop at the first failure with a toast: name, ID, digit rule,
        // device limit, then duplicate ID.
        if (TextUtils.isEmpty(name)) {
            showToast(getResources().getString(R.string.input_camera_name));
            return;
        }
        if (TextUtils.isEmpty(devId)) {
            showToast(getResources().getString(R.string.input_camera_id));
            return;
        }
        String deviceIdSpace = devId;
        // Only the first 8 characters are checked, and they pass if any one is a digit. For
        // example, ABCD1234XYZ checks ABCD1234 and passes, while ABCDEFGH123 checks ABCDEFGH and
        // fails.
        if (devId.length() > 8) {
            deviceIdSpace = devId.substring(0, 8);
        }
        boolean isDeviceId = false;
        for (int i = 0; i < deviceIdSpace.length(); i++) {
            if (deviceIdSpace.charAt(i) >= '0' && deviceIdSpace.charAt(i) <= '9') {
                isDeviceId = true;
                break;
            }
        }
        if (isDeviceId == false) {
            showToast(getResources().getString(R.string.add_camer_invi));
            return;
        }
        List<?> list = deviceManager.getDeviceList();
        // Refuses the add once DeviceManager already lists 50 or more devices (size above 49).
        if (list.size() > 49) {
            showToast(getResources().getString(R.string.add_camer_no_add));
            return;
        }
        // Turns picker positions still held in the field (after initValue, a search pick or a
        // cancelled picker) into stored codes. For example, 4 is saved as 9.
        if (device_type_select_pos == 4) { // 门铃
            device_type_select_pos = 9;
        }
        if (device_type_select_pos == 5) { // 待机摄像头
            device_type_select_pos = 8;
        }
        // With no device yet, or a typed ID that differs from the found or prefilled one, a new
        // device is made. The typed fields are always applied.
        if (device == null || !devId.equals(device.getDevID())) {
            device = new DeviceModel();
            device.setDevID(devId);
        }
        device.setDevName(name);
        device.setUsername(devName);
        device.setPassword(devPwd);
        device.setDeviceType(device_type_select_pos);
        // The duplicate-ID lookup runs on the UI thread. The save runs in an AsyncTask, and the
        // screen returns RESULT_OK and finishes at once without waiting for the save to end.
        if (!deviceDao.isExistDevice(device.getDevID())) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    deviceManager.saveDevice(device);
                    return null;
                }
            }.execute();
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(getResources().getString(R.string.input_camera_all_include));
        }
    }

    /**
     * Parses one search reply. JSONException stops reading at the first missing or mistyped key,
     * so fields after it keep null or 0. A reply missing Port is still listed, with port 0 and
     * type 0. A reply missing Mac or DeviceID never gets an ID and is skipped.
     */
    public void CallBack_SearchDevice(String deviceInfo) {
        System.out.println(deviceInfo);
        String mac = null;
        String deviceName = null;
        String deviceId = null;
        String deviceIp = null;
        int port = 0;
        int deviceType = 0;
        try {
            JSONObject object = new JSONObject(deviceInfo);
            mac = object.getString("Mac");
            deviceName = object.getString("DeviceName");
            deviceId = object.getString("DeviceID");
            deviceIp = object.getString("IP");
            port = object.getInt("Port");
            deviceType = object.getInt("DeviceType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A row is added only for an unseen MAC with a non-empty ID. For example, three replies
        // with the same Mac during one search give one row, and the first reply's data is kept.
        if (!macMap.containsKey(mac) && !TextUtils.isEmpty(deviceId)) {
            macMap.put(mac, deviceId);
            DeviceModel d = new DeviceModel();
            d.setDevID(deviceId);
            d.setDevName(deviceName);
            d.setDevIP(deviceIp);
            d.setPort(port);
            d.setDevMac(mac);
            d.setDeviceType(deviceType);
            // The list changes are not announced here; SearchRun calls notifyDataSetChanged before
            // showing them.
            listData.add(d);
        }
    }

    /**
     * Ends a search wait: it hides the progress dialog, refreshes the adapter from listData, then
     * either shows a toast that nothing was found or opens the result dialog.
     */
    private class SearchRun implements Runnable {

        @Override
        public void run() {
            hideProgressDialog();
            searchCameraAdapter.notifyDataSetChanged();
            if (listData.size() == 0) {
                // A duration of 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(DeviceAddActivity.this, getResources().getString(R.string.add_search_no), 0).show();
            } else {
                showSearchCameraResult();
            }
        }
    }

}
