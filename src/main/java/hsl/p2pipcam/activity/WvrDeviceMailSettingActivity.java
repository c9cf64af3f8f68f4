/*
 * Shows and edits a device's mail-alert settings. onCreate registers this activity as the mail
 * listener and requests the current parameters. mailGetParamsResult fills the shared mailModel and
 * posts message 0 to freshHandler, which copies the model into the form on the main thread.
 * function() reads the form back into mailModel, sends it as JSON, and the device's answer arrives
 * in setMailParamsResult, which routes it through the same handler to show a toast and, on
 * success, close the screen. Two popup lists, built once in initViews, fill in preset SMTP servers
 * and the SSL mode.
 */
package hsl.p2pipcam.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.MailModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.MailListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SSL mode is never typed into sslItem; it lives in mailModel, set either by the loaded
 * parameters or by a choice in the SSL popup.
 */
public class WvrDeviceMailSettingActivity extends BaseActivity implements MailListener, View.OnClickListener {
    private EditText sendItem, smtpServerItem, smtpPortItem, smtpUserItem, smtpPasswdItem, sslItem, receiverItem1, receiverItem2, receiverItem3,
            receiverItem4;
    private ImageButton smtpButton, sslButton;
    private LinearLayout mailCheckView;
    private CheckBox smtpCheck;
    private PopupWindow smtpPopWindow = null, sslPopWindow = null;
    private DeviceManager deviceManager;
    private Device device;
    /**
     * The single model shared by the load path, the popup choices and the save path; function()
     * overwrites every field except ssl from the form before sending.
     */
    private MailModel mailModel = new MailModel();
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even when the device callbacks arrive on another thread. what 0 is "parameters loaded", what
     * 2 is the load timeout, and any other what is a save result whose outcome is in arg1.
     */
    private Handler freshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                hideProgressDialog();
                sendItem.setText(mailModel.getSender());
                smtpServerItem.setText(mailModel.getSmtpServer());
                receiverItem1.setText(mailModel.getReceiver1());
                receiverItem2.setText(mailModel.getReceiver2());
                receiverItem3.setText(mailModel.getReceiver3());
                receiverItem4.setText(mailModel.getReceiver4());
                smtpPortItem.setText(String.valueOf(mailModel.getSmtpPort()));
                // Only codes 0, 1 and 2 have labels; any other value leaves sslItem showing
                // whatever it held before.
                switch (mailModel.getSsl()) {
                case 0:
                    sslItem.setText("NONE");
                    break;
                case 1:
                    sslItem.setText("SSL");
                    break;
                case 2:
                    sslItem.setText("TLS");
                    break;
                default:
                    break;
                }
                // An empty stored SMTP user means the account is sent without login, so the
                // credentials block is hidden and the checkbox cleared; otherwise both are shown
                // and filled.
                if (!TextUtils.isEmpty(mailModel.getSmtpUser())) {
                    smtpCheck.setChecked(true);
                    mailCheckView.setVisibility(View.VISIBLE);
                    smtpUserItem.setText(mailModel.getSmtpUser());
                    smtpPasswdItem.setText(mailModel.getSmtpPasswd());
                } else {
                    mailCheckView.setVisibility(View.GONE);
                    smtpCheck.setChecked(false);
                }
                break;
            // Sent 4000 ms after the request in onCreate. If the parameters arrived first, case 0
            // has already hidden the dialog; if they never arrive or fail to parse, this is what
            // removes it.
            case 2:
                hideProgressDialog();
                break;
            // Reached by the message from setMailParamsResult (what 1). arg1 carries the device's
            // result: 1 means saved, so the screen closes; e.g. 0 shows the failure toast and
            // leaves the form open for another try.
            default:
                if (msg.arg1 == 1) {
                    showToast(getResources().getString(R.string.mail_setting_success));
                    finish();
                } else {
                    showToast(getResources().getString(R.string.mail_setting_failed));
                }
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wvr_deivce_mail_setting_screen);
        initViews();
        showProgressDialog(getResources().getString(R.string.mail_getparams));
        // The listener is registered before the request below is sent, so the reply cannot arrive
        // while no listener is set.
        deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
        deviceManager.setMailListener(this);
        // The device is looked up by the "did" extra; the request and the userid checks in the
        // callbacks all depend on this lookup.
        String deviceID = getIntent().getStringExtra("did");
        device = deviceManager.getDevice(deviceID);
        device.getWvrDeviceParam(8458);
        freshHandler.sendEmptyMessageDelayed(2, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager stops delivering mail callbacks to a destroyed activity.
        deviceManager.setMailListener(null);
    }

    private void initViews() {
        initHeaderView();
        setTitleText(getResources().getString(R.string.setting_mail));
        setBackText(getResources().getString(R.string.back));
        sendItem = (EditText) findViewById(R.id.mail_edit_sender);
        smtpServerItem = (EditText) findViewById(R.id.mail_edit_smtp_server);
        smtpPortItem = (EditText) findViewById(R.id.mail_edit_smtp_port);
        smtpUserItem = (EditText) findViewById(R.id.mail_edit_smtp_user);
        smtpPasswdItem = (EditText) findViewById(R.id.mail_edit_smtp_pwd);
        sslItem = (EditText) findViewById(R.id.mail_edit_ssl);
        receiverItem1 = (EditText) findViewById(R.id.mail_edit_receiver1);
        receiverItem2 = (EditText) findViewById(R.id.mail_edit_receiver2);
        receiverItem3 = (EditText) findViewById(R.id.mail_edit_receiver3);
        receiverItem4 = (EditText) findViewById(R.id.mail_edit_receiver4);
        smtpButton = (ImageButton) findViewById(R.id.mail_img_smtp_down);
        sslButton = (ImageButton) findViewById(R.id.mail_img_ssl_down);
        mailCheckView = (LinearLayout) findViewById(R.id.mail_check_view);
        smtpCheck = (CheckBox) findViewById(R.id.mail_cbx_check);
        smtpButton.setOnClickListener(this);
        sslButton.setOnClickListener(this);
        smtpCheck.setOnClickListener(this);
        // These only build the popup windows; they are shown later from onClick. Building them
        // here keeps smtpPopWindow and sslPopWindow non-null before any button can be tapped.
        showSslPopWindow();
        showSmtpPopWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mail_img_smtp_down:
            // The negative x offsets shift each popup left of its arrow button so it lines up
            // under the input field.
            smtpPopWindow.showAsDropDown(smtpButton, -255, 0);
            break;
        case R.id.mail_img_ssl_down:
            sslPopWindow.showAsDropDown(sslButton, -115, 4);
            break;
        // Each preset server entry writes its server text and a fixed port into the form; the SSL
        // mode is left unchanged.
        case R.id.gmail_com:
            setServerItem(R.string.gmail_com, "465");
            break;
        case R.id.mail_ru:
            setServerItem(R.string.mail_ru, "465");
            break;
        case R.id.yandex_ru:
            setServerItem(R.string.yandex_ru, "465");
            break;
        case R.id.live_com:
            setServerItem(R.string.live_com, "587");
            break;
        case R.id.outlook_com:
            setServerItem(R.string.outlook_com, "587");
            break;
        case R.id.Rambler_ru:
            setServerItem(R.string.rambler_ru, "465");
            break;
        case R.id.mail_ssl_ssl:
            sslPopWindow.dismiss();
            sslItem.setText("SSL");
            mailModel.setSsl(1);
            break;
        case R.id.mail_ssl_none:
            sslPopWindow.dismiss();
            sslItem.setText("NONE");
            mailModel.setSsl(0);
            break;
        case R.id.mail_ssl_tsl:
            sslPopWindow.dismiss();
            sslItem.setText("TLS");
            mailModel.setSsl(2);
            break;
        // Only toggles visibility. Unchecking does not clear the user and password fields;
        // function() blanks them in the model instead.
        case R.id.mail_cbx_check:
            if (smtpCheck.isChecked()) {
                mailCheckView.setVisibility(View.VISIBLE);
            } else {
                mailCheckView.setVisibility(View.GONE);
            }
        default:
            break;
        }
    }

    /**
     * server is a string resource id, so setText(int) shows the resource text rather than the
     * number. The popup is dismissed first so it closes on every pick.
     */
    private void setServerItem(int server, String port) {
        smtpPopWindow.dismiss();
        smtpServerItem.setText(server);
        smtpPortItem.setText(port);
    }

    /**
     * Builds the SSL choice popup: a 160-pixel-wide window whose three items route back through
     * onClick.
     */
    private void showSslPopWindow() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.settingmail_ssl_popwindow, null);
        TextView sslTextView = (TextView) contentView.findViewById(R.id.mail_ssl_ssl);
        TextView noneTextView = (TextView) contentView.findViewById(R.id.mail_ssl_none);
        TextView tlsTextView = (TextView) contentView.findViewById(R.id.mail_ssl_tsl);
        sslTextView.setOnClickListener(this);
        noneTextView.setOnClickListener(this);
        tlsTextView.setOnClickListener(this);
        sslPopWindow = new PopupWindow(contentView, 160, LayoutParams.WRAP_CONTENT);
        sslPopWindow.setFocusable(true);
        sslPopWindow.setOutsideTouchable(true);
        // A background drawable is set so the window reacts to outside touches; colour 0 is fully
        // transparent.
        sslPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        sslPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sslPopWindow.dismiss();
            }
        });
        // An outside touch dismisses the popup. Returning false lets the window go on handling the
        // event normally.
        sslPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    sslPopWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Builds the preset SMTP server popup the same way as the SSL one, at 300 pixels wide, with
     * its six entries routed to onClick.
     */
    private void showSmtpPopWindow() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.settingmail_smtp_popwindow, null);
        TextView gmailTextView = (TextView) contentView.findViewById(R.id.gmail_com);
        TextView ruTextView = (TextView) contentView.findViewById(R.id.mail_ru);
        TextView yandexTextView = (TextView) contentView.findViewById(R.id.yandex_ru);
        TextView liveTextView = (TextView) contentView.findViewById(R.id.live_com);
        TextView outlookTextView = (TextView) contentView.findViewById(R.id.outlook_com);
        TextView ramplerTextView = (TextView) contentView.findViewById(R.id.Rambler_ru);
        smtpPopWindow = new PopupWindow(contentView, 300, LayoutParams.WRAP_CONTENT);
        smtpPopWindow.setFocusable(true);
        smtpPopWindow.setOutsideTouchable(true);
        smtpPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        smtpPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                smtpPopWindow.dismiss();
            }
        });
        smtpPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    smtpPopWindow.dismiss();
                }
                return false;
            }
        });
        gmailTextView.setOnClickListener(this);
        ruTextView.setOnClickListener(this);
        yandexTextView.setOnClickListener(this);
        liveTextView.setOnClickListener(this);
        outlookTextView.setOnClickListener(this);
        ramplerTextView.setOnClickListener(this);
    }

    @Override
    protected void function() {
        // Sender, server and credentials are sent exactly as typed; only the four receiver fields
        // are trimmed below.
        String sender = sendItem.getText().toString();
        String smtpServer = smtpServerItem.getText().toString();
        String smtpPort = smtpPortItem.getText().toString();
        String smtpUser = smtpUserItem.getText().toString();
        String smtpPwd = smtpPasswdItem.getText().toString();
        mailModel.setSender(sender);
        mailModel.setSmtpServer(smtpServer);
        // A port that is empty or not an integer, e.g. "" or "25a", throws here; the failure toast
        // is shown and nothing is sent, although sender and server were already written into
        // mailModel.
        try {
            mailModel.setSmtpPort(Integer.parseInt(smtpPort));
        } catch (NumberFormatException e) {
            showToast(getResources().getString(R.string.mail_setting_failed));
            return;
        }
        mailModel.setSmtpUser(smtpUser);
        mailModel.setSmtpPasswd(smtpPwd);
        mailModel.setReceiver1(receiverItem1.getText().toString().trim());
        mailModel.setReceiver2(receiverItem2.getText().toString().trim());
        mailModel.setReceiver3(receiverItem3.getText().toString().trim());
        mailModel.setReceiver4(receiverItem4.getText().toString().trim());
        // With login turned off, empty credentials are sent whatever the hidden fields still
        // contain.
        if (!smtpCheck.isChecked()) {
            mailModel.setSmtpUser("");
            mailModel.setSmtpPasswd("");
        }
        // "ssl" is taken from mailModel, so it is the last popup choice or the value loaded from
        // the device.
        JSONObject obj = new JSONObject();
        try {
            obj.put("server", mailModel.getSmtpServer());
            obj.put("username", mailModel.getSmtpUser());
            obj.put("password", mailModel.getSmtpPasswd());
            obj.put("sender", mailModel.getSender());
            obj.put("receiver1", mailModel.getReceiver1());
            obj.put("receiver2", mailModel.getReceiver2());
            obj.put("receiver3", mailModel.getReceiver3());
            obj.put("receiver4", mailModel.getReceiver4());
            obj.put("port", mailModel.getSmtpPort());
            obj.put("ssl", mailModel.getSsl());
            // The reply does not come back from this call; it arrives later in
            // setMailParamsResult.
            device.setWvrDeviceParam(8196, obj.toString());
        } catch (JSONException e) {
            showToast(getResources().getString(R.string.mail_setting_failed));
            e.printStackTrace();
        }
    }

    @Override
    public void mailGetParamsResult(long userid, String result) {
        // Callbacks for other devices on the shared manager are ignored by comparing userids.
        if (userid == device.getUserid()) {
            try {
                // Any missing key or wrong type throws before message 0 is posted, so the form
                // stays unfilled and only the 4000 ms timeout hides the progress dialog.
                JSONObject jobj = new JSONObject(result);
                mailModel.setSender(jobj.getString("sender"));
                mailModel.setSmtpServer(jobj.getString("server"));
                mailModel.setSmtpPort(jobj.getInt("port"));
                mailModel.setSmtpUser(jobj.getString("username"));
                mailModel.setSmtpPasswd(jobj.getString("password"));
                mailModel.setSsl(jobj.getInt("ssl"));
                mailModel.setReceiver1(jobj.getString("receiver1"));
                mailModel.setReceiver2(jobj.getString("receiver2"));
                mailModel.setReceiver3(jobj.getString("receiver3"));
                mailModel.setReceiver4(jobj.getString("receiver4"));
                freshHandler.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setMailParamsResult(long userid, long length, int result) {
        if (userid == device.getUserid()) {
            // what 1 falls into the handler's default case, with the device's result in arg1 for
            // the success test; the second argument 1 is unused there.
            Message msg = freshHandler.obtainMessage(1, result, 1);
            freshHandler.sendMessage(msg);
        }
    }

    @Override
    public void setParamMailTest(long userid, long length, int result) {
    }

}
