// Stand-in for the old com.scwang.smartrefresh.layout package (SmartRefreshLayout 1.x, not served):
// the served refresh-layout-kernel 2.0.5 layout under its old name, with a plain default header and
// footer as 1.x had (the kernel alone has none, so it could neither refresh nor load more); the
// footer takes the no-more-data state, as the 1.x default one did.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        if (getRefreshHeader() == null) setRefreshHeader(new Header(getContext()));
        if (getRefreshFooter() == null) setRefreshFooter(new Footer(getContext()));
        super.onAttachedToWindow();
    }

    private static class Header extends SimpleComponent implements RefreshHeader {
        Header(Context context) {
            super(context, null, 0);
        }
    }

    private static class Footer extends SimpleComponent implements RefreshFooter {
        Footer(Context context) {
            super(context, null, 0);
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            return true;
        }
    }
}
