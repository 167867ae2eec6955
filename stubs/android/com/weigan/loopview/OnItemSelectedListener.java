// Stand-in for the com.weigan.loopview wheel picker (not served by any registry here): told the
// index a LoopView has moved to.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
