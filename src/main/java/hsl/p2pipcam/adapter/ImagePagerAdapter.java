/*
 * Supplies a ViewPager with a fixed list of prebuilt ImageViews. instantiateItem attaches the view
 * for a position to the container and returns that same view as the page key. destroyItem detaches
 * it again, and isViewFromObject matches by identity, so the same ImageView objects are reused as
 * pages scroll in and out.
 */
package hsl.p2pipcam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private List<ImageView> mListViews;
	
	public ImagePagerAdapter(List<ImageView> mListViews) {
		super();
		this.mListViews = mListViews;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {//这个方法用来销毁position位置的界面
		container.removeView(mListViews.get(position));
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {//这个方法用来实例化position位置界面
		ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		ImageView iv = mListViews.get(position);//对应的ImageView
		container.addView(iv,params);//将之添加到ViewPager容器中
		// The view id is set to its page index, so the position can be read back from getId().
		iv.setId(position);
		iv.setClickable(true);
		return iv;
    }


    @Override
    public int getCount() {//返回数据的个数
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
