/*
 * STAND-IN for the third-party PullToRefreshSwipeMenuListView library, which no registry serves: a small
 * working replacement with only the members this app calls.
 */
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

/** A menu item of the row at position (in the adapter) was tapped; index is its order in the menu. */
public interface OnMenuItemClickListener {
	void onMenuItemClick(int position, SwipeMenu menu, int index);
}
