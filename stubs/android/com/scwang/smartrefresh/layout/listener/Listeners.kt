// Stand-in for the old com.scwang.smartrefresh.layout package (SmartRefreshLayout 1.x, not served):
// the served refresh-layout-kernel 2.0.5 listeners under their old names.
package com.scwang.smartrefresh.layout.listener

typealias OnRefreshListener = com.scwang.smart.refresh.layout.listener.OnRefreshListener
typealias OnRefreshLoadMoreListener = com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
