// Stand-in for SmartRefreshLayout's RefreshLayout interface: the calls the app makes on its
// pull-to-refresh container.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void setEnableRefresh(boolean enable);

    /** Hides the refresh spinner after delayMs milliseconds. */
    void finishRefresh(int delayMs);

    /** Ends the current load-more after delayMs milliseconds. */
    void finishLoadmore(int delayMs);
}
