/*
 * STAND-IN for the third-party PullToRefreshSwipeMenuListView library, which no registry serves: a small
 * working replacement with only the members this app calls.
 */
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One item of a row's menu: its width (px), icon and background. */
public class SwipeMenuItem {

	private final Context context;
	private int width;
	private int icon;
	private Drawable background;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}
}
