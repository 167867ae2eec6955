// Stand-in for the old com.scwang.smartrefresh.layout package (SmartRefreshLayout 1.x, not served):
// the served refresh-layout-kernel 2.0.5 interface under its old name.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
