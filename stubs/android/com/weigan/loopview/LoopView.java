// Stand-in for the com.weigan.loopview wheel picker (not served by any registry here): a
// platform NumberPicker showing the items; the selected index is the picker's value, and every
// change of it, by the user or by code, goes to the listener.
package com.weigan.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;
import java.util.List;

public class LoopView extends NumberPicker {
    private OnItemSelectedListener listener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnValueChangedListener((picker, oldIndex, newIndex) -> notifySelected(newIndex));
    }

    public void setItems(List<String> items) {
        int old = getValue();
        setDisplayedValues(null); // the old labels may not cover the new range
        setMinValue(0);
        setMaxValue(Math.max(0, items.size() - 1));
        setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
        if (getValue() != old) notifySelected(getValue()); // a shorter list moved the selection
    }

    /** Size in sp (NumberPicker's own takes pixels). */
    @Override
    public void setTextSize(float sp) {
        super.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    /** The wheel stops at the first and last item instead of wrapping round. */
    public void setNotLoop() {
        setWrapSelectorWheel(false);
    }

    public void setCurrentPosition(int index) {
        setValue(index);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setValue(int index) {
        int old = getValue();
        super.setValue(index);
        if (getValue() != old) notifySelected(getValue());
    }

    private void notifySelected(int index) {
        if (listener != null) listener.onItemSelected(index);
    }
}
