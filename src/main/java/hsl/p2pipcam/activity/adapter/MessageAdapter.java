/*
 * Binds a list of MessageModel records to list rows, picking one of five row layouts from each
 * record's message type and wiring taps on the row picture to the matching viewer. Alarm and plain
 * image rows open PictureViewActivity over every record's path. Card image rows go through
 * DownLoadClickListener, which either hands the record to the DownloadListener or opens the
 * viewer. Video rows start a video player or a device playback activity, and remote image rows
 * report to the ClickImageListener given through setClickImageListener. setEdit only changes a
 * flag read during binding, so rows show or hide their checkbox the next time they are bound.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.activity.DevicePlayRecordActivity;
import hsl.p2pipcam.activity.MessageListActivity;
import hsl.p2pipcam.activity.PictureViewActivity;
import hsl.p2pipcam.activity.WvrDevicePlayRecordActivity;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.bean.common_model.BitmpUtil;
import hsl.p2pipcam.bean.common_model.MyFileManager;
import hsl.p2pipcam.util.FileHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageModel>
{
	private LayoutInflater inflater;
	private DownloadListener downloadListener;
	/**
	 * Same list handed to the superclass; it is read here to build the path list for the picture
	 * viewer, so list indices match row positions.
	 */
	private List<MessageModel> objects;
	private Context context;
	/**
	 * Formats each model's time, read as epoch milliseconds by Date, into the row title text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ClickImageListener clickImageListener;
	private String did;
	
	/**
	 * Receives taps on remote image rows; isCache is true when the image file already exists under
	 * the remote image directory, and imageView is the tapped row's picture.
	 */
	public interface ClickImageListener
	{
		void clickImage(MessageModel messageModel,boolean isCache,ImageView imageView);
	}
	
	/**
	 * Tap handler for card image rows, bound to one model and to that row's own progress bar.
	 */
	private class DownLoadClickListener implements OnClickListener
	{

		private MessageModel model;
		private ProgressBar download_progressbar;
		
		public DownLoadClickListener(MessageModel model,ProgressBar download_progressbar)
		{
			this.model = model;
			this.download_progressbar = download_progressbar;
		}
		@Override
		public void onClick(View arg0)
		{

			// The shared static flag is checked first, so a tap while a download is running only
			// shows a toast.
			if(!MessageListActivity.isDownloading)//同一时间只能下载一个文件
			{
				// An empty local path means the file has not been fetched yet, so the download
				// listener gets the model and progress bar; otherwise the viewer is opened by the
				// model's path.
				if(TextUtils.isEmpty(model.getLocalPath()))
				{
					
					downloadListener.download(model,download_progressbar);
				}else
				{
					Intent intent = new Intent(context,PictureViewActivity.class);
					intent.putExtra("fileName", model.getPath());
					context.startActivity(intent);
				}
			}else
			{
				Toast.makeText(context, context.getResources().getString(R.string.downloading_lable), Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	/**
	 * Read by showSelectedView on each bind.
	 */
	private boolean isEdit = false;
	
	public void setEdit(boolean isEdit)
	{
		this.isEdit = isEdit;
	}
	
	/**
	 * Called for a card image row whose file is not yet local.
	 */
	public interface DownloadListener {
		public void download(MessageModel messageModel,ProgressBar download_progressbar);
	}
	
	/**
	 * Resource id 0 is passed because getView inflates its own layouts and never uses the
	 * superclass's default row view.
	 */
	public MessageAdapter(Context context, List<MessageModel> objects,DownloadListener downloadListener)
	{
		super(context, 0, objects);
		this.context = context;
		this.objects = objects;
		this.downloadListener = downloadListener;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Same as the other constructor, but also stores did.
	 */
	public MessageAdapter(Context context, List<MessageModel> objects,DownloadListener downloadListener, String did)
	{
		super(context, 0, objects);
		this.context = context;
		this.objects = objects;
		this.did = did;
		this.downloadListener = downloadListener;
		inflater = LayoutInflater.from(context);
	}
	

	/**
	 * The model's message type is used directly as the view type, so it must lie between 0 and 5
	 * to fit getViewTypeCount; recycled views are then reused only for rows of the same type,
	 * which lets each branch cast the tag to its holder.
	 */
	@Override
	public int getItemViewType(int position)
	{
		MessageModel model = getItem(position);
		return model.getMsgType();
	}

	/**
	 * Caches the views of one inflated row, stored as its tag; fields the layout lacks stay null.
	 */
	public class MsgHolder
	{
		/** 选择栏 */
		public CheckBox selectedItem;
		/** 标题栏 */
		public TextView title;
		/** 设备名称 */
		public TextView name;
		/** 来源栏 */
		public TextView source;
		/** 内容 */
		public TextView content;
		/** 图片 */
		public ImageView pic;
		/** tf卡消息，下载状态 */
		public ProgressBar download_progressbar;

		/** 远程抓图告警消息 */
		public TextView sourceText;
		public TextView remoteFlagText;
		
		public MsgHolder(View convertView)
		{
			selectedItem = (CheckBox) convertView.findViewById(R.id.selected_icon);
			title = (TextView) convertView.findViewById(R.id.title);
			name = (TextView) convertView.findViewById(R.id.device_name);
			content = (TextView) convertView.findViewById(R.id.content);
			source = (TextView) convertView.findViewById(R.id.source_item);
			pic = (ImageView) convertView.findViewById(R.id.image_pic);
			download_progressbar = (ProgressBar) convertView.findViewById(R.id.download_progressbar);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MsgHolder holder = null;
		final MessageModel model = getItem(position);
		String pppp = format.format(new Date(model.getTime()));
		int type = getItemViewType(position);
		// 3: alarm, 1: image, 4: tf image, 2: video, 5: remote image
		if (type == 3)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.msg_item_alarm, null);
				holder = new MsgHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (MsgHolder) convertView.getTag();
			}
			
			holder.title.setText(pppp);
			holder.name.setText(model.getDeviceName());
			holder.content.setText(model.getMessage());
			//此处被点击后，跳转到图片查看页面，展示现有设备报警图片
			holder.pic.setImageResource(R.drawable.vidicon);
			// Image and listener are reset first because a recycled view keeps the previous row's
			// bitmap and click handler, so a row without a bitmap would otherwise show and open
			// another record's picture.
			holder.pic.setOnClickListener(null);
			if (model.getBitmap() != null)
			{
				holder.pic.setImageBitmap(model.getBitmap());
				holder.pic.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Collects the path of every record in adapter order so the viewer can
						// page through them, starting at this row; tapping the third row sends
						// index 2.
						ArrayList<String> filePathArr = new ArrayList<String>();
						for (MessageModel model : objects)
						{
							filePathArr.add(model.getPath());
						}
						Intent intent = new Intent(context, PictureViewActivity.class);
						intent.putStringArrayListExtra("filePathArr", filePathArr);
						intent.putExtra("index", position);
						context.startActivity(intent);
						
					}
				});
				
				
			}
			showSelectedView(holder.selectedItem, model);
			
		} else if (type == 1)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.msg_item_image, null);
				holder = new MsgHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (MsgHolder) convertView.getTag();
			}
			holder.title.setText(pppp);
			holder.name.setText(model.getDeviceName());
			holder.pic.setImageResource(R.drawable.vidicon);
			holder.pic.setOnClickListener(null);
			if (model.getBitmap() != null)
			{
				holder.pic.setImageBitmap(model.getBitmap());
				// Same viewer launch as alarm rows, over all records' paths.
				holder.pic.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						ArrayList<String> filePathArr = new ArrayList<String>();
						for (MessageModel model : objects)
						{
							filePathArr.add(model.getPath());
						}
						Intent intent = new Intent(context, PictureViewActivity.class);
						intent.putStringArrayListExtra("filePathArr", filePathArr);
						intent.putExtra("index", position);
						context.startActivity(intent);
					}
				});
			}
			showSelectedView(holder.selectedItem, model);
			
			
		} 
		else if (type == 4) 
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.msg_item_tf_image, null);
				holder = new MsgHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (MsgHolder) convertView.getTag();
			}
			// Video type 0 gives the PIR alarm label and any other value the card recording label,
			// joined directly before the time text.
			String pir_alarm_img_lable = "";
			if (model.getVideoType()==0) {
				pir_alarm_img_lable = context.getResources().getString(R.string.pir_alarm_img_lable);
			}else
			{
				pir_alarm_img_lable = context.getResources().getString(R.string.sdcard_recordly_lable);
			}
			
			holder.title.setText(pir_alarm_img_lable+pppp);
			holder.name.setText(model.getDeviceName());
			holder.source.setText(R.string.tf_image);
			// Both branches set the image, so a recycled row never keeps an old bitmap.
			if (model.getBitmap() != null)
			{
				holder.pic.setImageBitmap(model.getBitmap());
			}
			else
			{
				holder.pic.setImageResource(R.drawable.vidicon);
			}

			showSelectedView(holder.selectedItem, model);
			
			// Replaced on every bind, so a recycled row's listener never points at the previous
			// model.
			holder.pic.setOnClickListener(new DownLoadClickListener(model,holder.download_progressbar));
		} 
		else if (type == 2)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.msg_item_video, null);
				holder = new MsgHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (MsgHolder) convertView.getTag();
			}
			holder.title.setText(pppp);
			holder.name.setText(model.getDeviceName());
			// Guarded because findViewById returns null when the video layout has no source_item
			// view.
			if (holder.source != null) {
				if (model.getVideoType() == 0) {
					holder.source.setText(R.string.lc_video);
				}else{
					holder.source.setText(R.string.tf_video);
				}
			}
			
			holder.pic.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if (model.getVideoType() == 0) {
						String url = "file://" + model.getPath();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/avi");
						context.startActivity(intent);
					} else {
						Intent intent = null;
						if(model.getDeviceType() == 1)
						{
							intent = new Intent(context, WvrDevicePlayRecordActivity.class);
						}else
						{
							intent = new Intent(context, DevicePlayRecordActivity.class);
						}
						intent.putExtra("filePath", model.getPath());
						intent.putExtra("size", model.getVideoSize());
						intent.putExtra("did", model.getDid());
						context.startActivity(intent);
					}	
					
				}
			});
			showSelectedView(holder.selectedItem, model);
		}else if (type == 5){
			if (convertView == null)
			{
				// Shares the type 1 layout, but the two extra text views are looked up only here;
				// type 5 views are kept apart from type 1 views, so a recycled holder in this
				// branch already has them.
				convertView = inflater.inflate(R.layout.msg_item_image, null);
				holder = new MsgHolder(convertView);
				holder.sourceText = (TextView) convertView
						.findViewById(R.id.remote_image_text);
				holder.remoteFlagText = (TextView) convertView
						.findViewById(R.id.remote_image_flag_text);
				convertView.setTag(holder);
			} else
			{
				holder = (MsgHolder) convertView.getTag();
			}
			holder.title.setText(pppp);
			holder.name.setText(model.getDeviceName());
			holder.sourceText.setText(context.getString(R.string.hsl_remote_image));
			// Remote types 1 and 3 show the flag with a string of their own; any other value hides
			// it and leaves its old text.
			holder.remoteFlagText.setVisibility(model.getRemoteType()==1 || model.getRemoteType()==3 ? View.VISIBLE : View.GONE);
			
			// Placeholder first, so a recycled row shows no stale picture when the file is missing
			// or fails to decode.
			holder.pic.setImageResource(R.drawable.vidicon);
			
			if(model.getRemoteType()==1){
				holder.remoteFlagText.setText(context.getString(R.string.hsl_monton_happen));
			}else if (model.getRemoteType()==3) {
				holder.remoteFlagText.setText(context.getString(R.string.hsl_sound_happen));
				
			}
			if (MyFileManager.fileIsExists(FileHelper.REMOTE_IMAGE_PATH+model.getPath())) {
				// The cached file is decoded through BitmpUtil.setScaleImage with 100 and 100 as
				// arguments on every bind; a null result leaves the placeholder.
				Bitmap bitmap= BitmpUtil.setScaleImage(FileHelper.REMOTE_IMAGE_PATH+model.getPath(), 100.0F, 100.0F);
				if (bitmap!=null) {
					holder.pic.setImageBitmap(bitmap);
				}
			}
			
			// Final copy so the anonymous listener can pass this row's image view.
			final MsgHolder imageHolder = holder;
			
			holder.pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With no listener registered the tap does nothing; the file check runs again
					// at tap time, so isCache also covers files saved after the row was bound.
					if (clickImageListener!=null) {
						if (MyFileManager.fileIsExists(FileHelper.REMOTE_IMAGE_PATH+model.getPath())) {
							clickImageListener.clickImage(model, true, imageHolder.pic);
						}else{
							clickImageListener.clickImage(model,false, imageHolder.pic);
						}
					}
				}
			});
			
			showSelectedView(holder.selectedItem, model);
		}
		
		return convertView;
	}
	
	public void setClickImageListener(ClickImageListener clickImageListener) {
		this.clickImageListener = clickImageListener;
	}
	
	/**
	 * Selection lives on the model, not the checkbox: a recycled box is set from the model on each
	 * bind and a click flips the model's flag, so checks stay with their records while scrolling.
	 */
	private void showSelectedView(CheckBox box, final MessageModel model)
	{
		if (isEdit)
		{
			box.setVisibility(View.VISIBLE);
			box.setChecked(model.isSelected());
			box.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					model.setSelected(!model.isSelected());
				}
			});
		} else
		{
			box.setVisibility(View.GONE);
		}
	}

	/**
	 * Six types cover msgType values 0 through 5; getView builds rows for types 1 to 5.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 6;
	}

}
