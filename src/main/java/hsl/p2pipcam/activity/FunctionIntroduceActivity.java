/*
 * Shows a full-screen, four-page swipeable introduction whose pages are images picked by the
 * default locale's language. onContentChanged wires ScrollScreen to its indicator and registers
 * this class to build each page. The screen closes when index 3 is reported a second time without
 * returning to an earlier page in between; when launched with from == 1, it opens MainActivity
 * before closing.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import digma.p2pipcamvl.R;

import hsl.p2pipcam.component.ScrollScreen;
import hsl.p2pipcam.fragment.MainActivity;

import java.util.Locale;

/**
 * 功能介绍页
 *
 */  
public class FunctionIntroduceActivity extends BaseActivity  implements ScrollScreen.OnScreenChangeListener, ScrollScreen.ScreenContentFactory{

	private ScrollScreen.ScreenIndicator mTutorialIndicator;
	private ScrollScreen screen;
	/**
	 * Set on the first arrival at index 3 and cleared by any index up to 2, so only a repeated
	 * report for index 3 closes the screen.
	 */
	private boolean isSecond3 = false;
	private int localIndex;
	private int from = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature must be requested before setContentView adds the content.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.fun_introduce_screen);
		// Read after setContentView, which is fine because from is only used when pages change.
		from = getIntent().getIntExtra("from", 0);
	}

	@Override
	public void onContentChanged() {
		mTutorialIndicator = (ScrollScreen.ScreenIndicator) findViewById(R.id.screen_indicator);
		screen = (ScrollScreen) findViewById(R.id.scroll_screen);
		if(mTutorialIndicator != null)
		{
			screen.setScreenIndicator(mTutorialIndicator);
			mTutorialIndicator.setScrollScreen(screen);
		}
		// Registers four pages, each built on demand by createScreenContent.
		screen.addScreen(4, this);
		screen.setOnScreenChangedListener(this);
	}
	
	@Override  
	public void onScreenChanged(int index) {
		localIndex = index;
		if(index <= 2){
			isSecond3 = false;
		}
		if(index == 3){
			if (isSecond3) {
				if(from == 1){
					startActivity(new Intent(FunctionIntroduceActivity.this, MainActivity.class));
					finish();
				}else{
					finish();
				}
	        }
			isSecond3 = true;
		}
	}

	@Override
	public View createScreenContent(int index) {
		ImageView v = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		v.setLayoutParams(params);
		// Any language other than "zh" or "zh_CN" gets the "en" image variants.
		String lan = Locale.getDefault().getLanguage().toString();
		switch (index) {
        case 0:
        	if(lan.equals("zh")||lan.equals("zh_CN")){
        	    v.setImageResource(R.drawable.new_func1);
        	}else{
        		v.setImageResource(R.drawable.new_func1en);
        	}
        	break;
        case 1:
        	if(lan.equals("zh")||lan.equals("zh_CN")){
        		v.setImageResource(R.drawable.new_func2);
        	}else{
        		v.setImageResource(R.drawable.new_func2en);
        	}
        	break;
        case 2:
        	if(lan.equals("zh")||lan.equals("zh_CN")){
        		v.setImageResource(R.drawable.new_func3);
        	}else{
        		v.setImageResource(R.drawable.new_func3en);
        	}
        	break;
        case 3:
        	if(lan.equals("zh")||lan.equals("zh_CN")){
        		v.setImageResource(R.drawable.new_func4);
        	}else{
        		v.setImageResource(R.drawable.new_func4en);
        	}
    	   break;
        }
		return v;
	}
	
}
