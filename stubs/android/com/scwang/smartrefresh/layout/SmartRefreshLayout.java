// Stand-in for the old com.scwang.smartrefresh.layout package (SmartRefreshLayout 1.x, not served):
// the served refresh-layout-kernel 2.0.5 layout under its old name.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
