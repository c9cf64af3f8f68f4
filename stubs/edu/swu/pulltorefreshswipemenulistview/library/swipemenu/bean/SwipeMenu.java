/*
 * STAND-IN for the third-party PullToRefreshSwipeMenuListView library, which no registry serves: a small
 * working replacement with only the members this app calls.
 */
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean;

import java.util.ArrayList;
import java.util.List;

/** The items a row reveals, in the order they were added. */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
