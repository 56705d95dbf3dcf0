/*
 * Stand-in for the customised jwenfeng PullToRefreshLayout (not served here): what a pull asks for.
 */
package com.jwenfeng.library.pulltorefresh;

public interface RefreshListener {
    void refresh();

    void loadMore();
}
