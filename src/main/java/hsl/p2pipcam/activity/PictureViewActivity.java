/*
 * Shows either a swipeable set of local images passed as file paths, or a single remote image
 * described by a MessageModel in the "bundle" extra. The remote image comes from the local cache
 * when isExit is true. Otherwise DeviceSDK downloads it into REMOTE_IMAGE_PATH while
 * DownloadThread polls the progress every 200 ms and decodes the file once the position reaches
 * the model's size. Image bytes pushed through GetRemoteDataListener are also decoded and shown
 * directly. Back returns the cached path with result 1002 once a download has produced a bitmap.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.adapter.ImagePagerAdapter;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.component.SuperImageView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.listener.GetRemoteDataListener;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureViewActivity extends BaseActivity implements GetRemoteDataListener{
	
	private SuperImageView superImageView;
	/**
	 * Byte count taken from the model's getVideoSize; the download counts as complete once the SDK
	 * position reaches it.
	 */
	private int totalSize;
	private MessageModel model;
	private DownloadThread downloadThread;
	private String localPath;
	private Device device;
	private ViewPager imageViewpager;
	/**
	 * Assigned only by DownloadThread after a download finishes; back() uses a non-null value to
	 * decide whether to return a result.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_screen);
		initHeaderView();
		setTitleText(getResources().getString(R.string.check_localpic));
		setBackText(getResources().getString(R.string.back));
		hideFunction();
		
		DeviceManager deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// Registered here and cleared in onDestroy so no callbacks arrive after the screen is
		// gone.
		deviceManager.setGetRemoteDataListener(this);
		String did = getIntent().getStringExtra("did");
		device = deviceManager.getDevice(did);
		
		superImageView = (SuperImageView) findViewById(R.id.picture);
		imageViewpager = (ViewPager) findViewById(R.id.image_viewpager);
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			model = (MessageModel) bundle.getSerializable("message");
		}
		// Without a message model the "filePathArr" extra must be present; each path is decoded
		// into its own page, and "index" picks the first page shown.
		if(model == null){
			imageViewpager.setVisibility(View.VISIBLE);
			superImageView.setVisibility(View.GONE);
			List<String> filePathArr = getIntent().getStringArrayListExtra("filePathArr");
			List<ImageView> views = new ArrayList<ImageView>();
			for(int i=0;i<filePathArr.size();i++){
				String path  = filePathArr.get(i);
				SuperImageView imageView = new SuperImageView(this);
				Bitmap bitmap = FileHelper.decodeImage(path);
				imageView.setImageBitmap(bitmap);
				views.add(imageView);
			}
			ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(views);
			imageViewpager.setAdapter(imagePagerAdapter);
			imageViewpager.setCurrentItem(getIntent().getIntExtra("index", 0));
		}else{
			imageViewpager.setVisibility(View.GONE);
			superImageView.setVisibility(View.VISIBLE);
			boolean isExit = getIntent().getBooleanExtra("isExit", false);
			if(isExit){
				Bitmap localbit = FileHelper.decodeImage(FileHelper.REMOTE_IMAGE_PATH + model.getPath());
				// If the cached file cannot be decoded, the image view is left empty.
				if(localbit != null){
					superImageView.setImageBitmap(localbit);
				}
			}else{
				initLoad(model);
			}
		}
	}

	@Override
	protected void back() {
		if(bitmap != null){
			Intent intent = new Intent();
			intent.putExtra("path", FileHelper.REMOTE_IMAGE_PATH + model.getPath());
			setResult(1002, intent);
		}
		finish();
	}

	private void initLoad(MessageModel model) {
		totalSize = model.getVideoSize();
		String fileName = model.getPath();
		System.out.println("fileName == "+fileName);
		
		File imageParent = new File(FileHelper.REMOTE_IMAGE_PATH);
		if(!imageParent.exists()){
			imageParent.mkdirs();
		}
		localPath = FileHelper.REMOTE_IMAGE_PATH + fileName;
		// The SDK return code is only printed; progress is tracked through getDownloadPos by the
		// polling thread.
		int ret = DeviceSDK.downloadFile(device.getUserid(),model.getPath(), localPath);
		System.out.println("ret ==="+ret);
		downloadThread = new DownloadThread();
		downloadThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DeviceManager.getDeviceManager(getApplicationContext()).setGetRemoteDataListener(null);
		// downloadThread exists only on the download path, so only then are the polling and the
		// SDK download stopped.
		if(downloadThread != null){	
			downloadThread.stopTask();
			DeviceSDK.stopDownloadFile(device.getUserid());
		}
	}
	private class DownloadThread extends Thread{
		/**
		 * Volatile so that a stopTask call from the UI thread is seen by the polling loop.
		 */
		private volatile boolean isRunning = true;
		@Override
		public void run() {
			while(isRunning){
				int pos = DeviceSDK.getDownloadPos(device.getUserid());
				System.out.println("pos==="+pos+"        totalSize == "+totalSize);
				// Example: with totalSize 50000, a reported pos of 50000 stops the SDK download,
				// ends the loop after one more 200 ms sleep, and decodes the file on the UI
				// thread.
				if(pos >= totalSize){
					DeviceSDK.stopDownloadFile(device.getUserid());
					isRunning = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bitmap = FileHelper.decodeImage(localPath);
							if(bitmap != null){
								superImageView.setImageBitmap(bitmap);
							}
						}
					});
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		public void stopTask(){
			isRunning = false;
		}
	}

	@Override
	public void getRemoteData(long userid, final byte[] data, int length) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Decodes the whole byte array; if decoding fails and returns null, the current
				// image stays unchanged.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if(bitmap != null){
					superImageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
