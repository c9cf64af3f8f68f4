/*
 * Draws a drag image that follows the finger across this layout, in place of a slider icon that is
 * hidden while dragging. A press must land on the icon's hit rectangle to start a drag, moves
 * store the x and redraw, and the release decides the outcome. A release near the right edge sends
 * message 1 and one at the far left sends message 0 to the handler given by setMainHandler, with a
 * vibration. Any other release rolls the image back or resets it. Inflation must finish before the
 * first draw or touch, since both read the icon found in onFinishInflate.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import digma.p2pipcamvl.R;

/**
 * 门铃展示效果组件，包含背景和可滑动按钮
 */
public class MySliderRelativeLayout1 extends RelativeLayout {

	private static String TAG = "SliderRelativeLayout";

	private static int BACK_DURATION = 20;//回退动画时间
	private static float VE_HORIZONTAL = 2f;

	private Context mContext = null;
	private Bitmap dragBitmap;//拖动图片
	private Handler mainHandler = null;
	/**
	 * Resting x used whenever no drag is active; resetViewState restores it.
	 */
	private int mLastMoveX = 5000;
	private ImageView slider_icon; 
 
	public MySliderRelativeLayout1(Context context) {
		super(context);
		setWillNotDraw(false);
		mContext = context;
		initDragBitmap();
	}

	public MySliderRelativeLayout1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mContext = context;
		initDragBitmap();
	}

	public MySliderRelativeLayout1(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setWillNotDraw(false);
		mContext = context;
		initDragBitmap();
	}

	@SuppressWarnings("deprecation")
	private void initDragBitmap(){
		if(dragBitmap == null)
			dragBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ring_alarm1);
	}

	@Override
	//加载事件
	protected void onFinishInflate() {
		super.onFinishInflate();
		slider_icon = (ImageView) findViewById(R.id.door_slider_icon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();

		int action = event.getAction();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			mLastMoveX = (int) event.getX();
			// Returning false when the press misses the icon means this view gets no further move
			// or up events for that gesture.
			return handleActionDownEvenet(event);

		case MotionEvent.ACTION_MOVE:
			mLastMoveX = x;
			invalidate(); 
			return true;
			
		case MotionEvent.ACTION_UP:
			handleActionUpEvent(event);
			return true;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		invalidateDragImg(canvas);
	}

	/**
	 * 拖拽图片刷新
	 * @param canvas
	 */
	private void invalidateDragImg(Canvas canvas) {
		initDragBitmap();
		// Places the image so its right edge sits 45 px right of the finger, e.g. x 300 with a 100
		// px wide bitmap draws from left 245.
		int left = mLastMoveX - dragBitmap.getWidth() + 45;
		int top = slider_icon.getTop();//图片在长度上和可拖动图片一致，所以用这个位置同一
		canvas.drawBitmap(dragBitmap, left, top, null);
	}

	/**
	 * 士兵拖动点击直接底图，可拖动图片消失
	 * @param event
	 * @return 点击区域是否是拖动图
	 */
	private boolean handleActionDownEvenet(MotionEvent event) {
		boolean ret = false;
		Rect sliderIconRect = new Rect();
		// The hit rectangle is in this layout's coordinates, the same space as the event's getX
		// and getY.
		slider_icon.getHitRect(sliderIconRect);//获得可拖动图的位置和大小

		//判断点击区域是否是拖动图
		if (sliderIconRect.contains((int) event.getX(), (int) event.getY()))
			ret = true;

		if (ret) {
			slider_icon.setVisibility(View.INVISIBLE);//隐藏
		}
		return ret;
	}

	private void handleActionUpEvent(MotionEvent event) {
		// Checks run in order: a release within 135 px of getRight() sends 1, else x at or below
		// 200 sends 0, else the image rolls back.
		int moveX = (int) event.getX();

		/**解锁*/
		boolean isUnlock = Math.abs(moveX - getRight()) <= 135;
		if (isUnlock) {
			resetViewState();
			virbate(); 
			mainHandler.obtainMessage(1).sendToTarget();//去验证
			return ; 
		}
		/**预览*/
		if(moveX <= 200){
			resetViewState();
			virbate(); 
			mainHandler.obtainMessage(0).sendToTarget();//去预览
			return ;
		}
		
		/**松手位置在可拖动图右侧时，拖动图片逐步回滚，否则直接重置*/
		mLastMoveX = moveX;
		// Only a release right of the icon's right edge animates back.
		int delt = moveX - slider_icon.getRight();
		if (delt >= 0)
			mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
		else
			resetViewState();
	}

	//拖动图片回滚任务
	private Runnable BackDragImgTask = new Runnable() {
		public void run() {
			// Each 20 ms tick moves 40 px left; from 300 it steps 260, 220 down to 20, then -20
			// ends it.
			mLastMoveX -= (int) (BACK_DURATION * VE_HORIZONTAL);
			invalidate();
			// A release at 400 or more stops after one tick, e.g. 500 becomes 460 and resets.
			if (mLastMoveX < 400 && mLastMoveX > 0) {
				mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
			} else {
				resetViewState();
			}
		}

	};

	private Handler mHandler = new Handler();

	/**
	 * 拖到指定位置实现解锁，视图重置恢复到默认
	 * 拖动图片消失，可拖动图片显示，重新绘制并释放内存
	 */
	private void resetViewState() {
		dragBitmap = null;
		mLastMoveX = 5000;
		slider_icon.setVisibility(View.VISIBLE);
		invalidate();
	}
	/**
	 * 震动提醒
	 */
	private void virbate() {
		// Needs the vibrate permission in the app manifest, or the call throws.
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200); 
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

}
