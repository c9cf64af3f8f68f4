/*
 * Builds the editing panel for one channel of a device, with three tabs: manual input fields, a
 * shake-to-search pane and a search button. A search posts message 0 to the handler given by
 * setSendHandler and queues message 12 for later. The static isSearching flag blocks another
 * search, and this class only ever sets it to true. setSearchValue fills the fields from a found
 * device. Add posts message 13 with the settings as JSON, and delete posts message 14 with the
 * channel number. setSendHandler must be called before any tab, shake or button is used, since
 * each of those paths dereferences the handler.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.bean.WvrSearchDeviceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelView {

	/**
	 * Static, so it is shared by every ChannelView: one running search blocks the search tab and
	 * the shake on all channels.
	 */
	public static boolean isSearching = false;
	private TextView search_toast_text;
	private Context context;

	private View view;
	private Handler sendHandler;
	/**
	 * Written into the add payload and passed as both arguments of message 14.
	 */
	private int channel = 0;
	/**
	 * Set only by setSearchValue, and cleared by delete. Add does nothing while it is null.
	 */
	private WvrSearchDeviceModel model;
	private LinearLayout input_view;
	private LinearLayout yyy_view;
	private TextView input_id_item;
	private EditText input_name_item;
	private EditText input_ip_item;
	private EditText input_mac_item;
	private EditText input_http_port_item;
	private EditText input_user_item;
	private EditText input_pwd_item;
	private Button add_btn;
	private Button delete_btn;
	private TextView yyy_item;
	private TextView search_item;
	/**
	 * Set by setObj, created by add if absent, and nulled by delete. Delete and setTextValue act
	 * only when it is non-null.
	 */
	private JSONObject obj;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private Vibrator mVibrator;
	
	private ProgressBar progressBar1;
	
	public ChannelView(Context context,int channel) {
		this.channel = channel;
		this.context = context;
		init(context);
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	public void setSendHandler(Handler sendHandler) {
		this.sendHandler = sendHandler;
	}

	public View getView() {
		return view;
	}

	private void init(Context context) {
		mVibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Inflated with a null parent, so the caller must attach getView() to its own container.
		view = LayoutInflater.from(context).inflate(R.layout.wvr_tongdao_item,
				null);
		input_view = (LinearLayout) view.findViewById(R.id.input_view);
		yyy_view = (LinearLayout) view.findViewById(R.id.yyy_view);
		input_id_item = (TextView) view.findViewById(R.id.input_id_item);
		yyy_item = (TextView) view.findViewById(R.id.yyy_item);
		search_item = (TextView) view.findViewById(R.id.search_item);
		input_name_item = (EditText) view.findViewById(R.id.input_name_item);
		input_ip_item = (EditText) view.findViewById(R.id.input_ip_item);
		input_mac_item = (EditText) view.findViewById(R.id.input_mac_item);
		input_http_port_item = (EditText) view
				.findViewById(R.id.input_http_port_item);
		input_user_item = (EditText) view.findViewById(R.id.input_user_item);
		input_pwd_item = (EditText) view.findViewById(R.id.input_pwd_item);
		add_btn = (Button) view.findViewById(R.id.add_btn);
		delete_btn = (Button) view.findViewById(R.id.delete_btn);
		mImgUp = (RelativeLayout) view.findViewById(R.id.shake_imgup);
		mImgDn = (RelativeLayout) view.findViewById(R.id.shake_imgdown);
		input_id_item.setOnClickListener(onClickListener);
		yyy_item.setOnClickListener(onClickListener);
		search_item.setOnClickListener(onClickListener);
		add_btn.setOnClickListener(onClickListener);
		delete_btn.setOnClickListener(onClickListener);

		// A shake acts only while the shake pane is visible and no search runs. Message 0 is
		// delayed 2000 ms, the length of the two 1000 ms animation steps. Message 12 then follows
		// at 12000 ms, compared with 10000 ms for the search tab.
		ShakeListener mShakeListener = new ShakeListener(context);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						if (yyy_view.isShown()) {
							if (!isSearching) {
								startAnim(); // 开始摇一摇手掌动画
								startVibrato(); // 开始 震动
								isSearching = true;
								sendHandler.sendEmptyMessageDelayed(0, 2000);
								sendHandler.sendEmptyMessageDelayed(12, 12000);
							}
						}
					}
				});
	
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each tab click gives only the chosen tab its pressed drawable. The input and shake
			// tabs also switch which pane is visible, while the search tab leaves the panes as
			// they are.
			int id = view.getId();
			if (id == R.id.input_id_item) {
				input_id_item.setBackgroundResource(R.drawable.wvr_tongdao_tab__pressed1);
				yyy_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_2);
				search_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_3);
				input_view.setVisibility(View.VISIBLE);
				yyy_view.setVisibility(View.GONE);
			} else if (id == R.id.yyy_item) {
				input_id_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_1);
				yyy_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_pressed_2);
				search_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_3);
				input_view.setVisibility(View.GONE);
				yyy_view.setVisibility(View.VISIBLE);
			} else if (id == R.id.search_item) {
				if (!isSearching) {
					input_id_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_1);
					yyy_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_2);
					search_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_pressed_3);
					isSearching = true;
					sendHandler.sendEmptyMessage(0);
					sendHandler.sendEmptyMessageDelayed(12, 10000);
				}
			} else if (id == R.id.add_btn) {
				if (model != null) {
					try {
						if (obj == null) {
							obj = new JSONObject();
						}
						// put overwrites these keys on an existing obj, so any other keys it holds
						// from setObj go out in the message too. The message carries this same obj
						// instance.
						obj.put("channel", channel);
						obj.put("alias", model.getAlias());
						obj.put("host", model.getIpaddr());
						obj.put("MacAddr", model.getMac());
						obj.put("port", model.getPort());
						obj.put("username", model.getUsername());
						obj.put("password",model.getPassword());
						Message msg = sendHandler
								.obtainMessage(13, obj);
						sendHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (id == R.id.delete_btn) {
				// Acts only when obj exists. A device filled in by setSearchValue but never added
				// or set through setObj is therefore not cleared.
				if (obj != null) {
					obj = null;
					model = null;
					input_name_item.setText("");
					input_ip_item.setText("");
					input_mac_item.setText("");
					input_http_port_item.setText("");
					input_user_item.setText("");
					input_pwd_item.setText("");
					Message msg = sendHandler.obtainMessage(14, channel,
							channel);
					sendHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * getString returns numbers as text, so a port stored as a number still displays. A missing
	 * key throws, which stops filling at that field and leaves the later fields unchanged.
	 */
	public void setTextValue() {
		try {
			if (obj != null) {
				input_name_item.setText(obj.getString("alias"));
				input_ip_item.setText(obj.getString("host"));
				input_mac_item.setText(obj.getString("MacAddr"));
				input_http_port_item.setText(obj.getString("port"));
				input_user_item.setText(obj.getString("username"));
				input_pwd_item.setText(obj.getString("password"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the model for add and switches to the input tab so the filled fields are visible. obj
	 * is untouched, so a later setTextValue overwrites these fields with the stored settings.
	 */
	public void setSearchValue(WvrSearchDeviceModel model) {
		this.model = model;
		input_name_item.setText(model.getAlias());
		input_ip_item.setText(model.getIpaddr());
		input_mac_item.setText(model.getMac());
		input_http_port_item.setText(model.getPort() + "");
		input_user_item.setText(model.getUsername());
		input_pwd_item.setText(model.getPassword());

		input_id_item.setBackgroundResource(R.drawable.wvr_tongdao_tab__pressed1);
		yyy_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_2);
		search_item.setBackgroundResource(R.drawable.wvr_tongdao_tab_3);
		input_view.setVisibility(View.VISIBLE);
		yyy_view.setVisibility(View.GONE);
	}
	
  
	/**
	 * The upper image is shifted up by half its own height over the first 1000 ms, then down by
	 * half its height over the next 1000 ms. The lower image does the reverse, so the pair parts
	 * and closes over two seconds.
	 */
	public void startAnim() { // 定义摇一摇动画动画
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() { // 定义震动
	    // Waits 500 ms, vibrates 200 ms, waits 500 ms, then vibrates 200 ms once more.
	    mVibrator.vibrate( new long[]{500,200,500,200}, -1); //第一个｛｝里面是节奏数组，第二个参数是开始重复的下标，-1为不重复
	}
	
}
