/*
 * STAND-IN for the third-party PullToRefreshSwipeMenuListView library, which no registry serves: a small
 * working replacement with only the members this app calls.
 */
package edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces;

/** Pull-down refresh and pull-up load-more of the list. */
public interface IXListViewListener {
	void onRefresh();

	void onLoadMore();
}
