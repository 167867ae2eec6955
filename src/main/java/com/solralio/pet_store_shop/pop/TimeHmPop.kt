/*
 * Collects a start and an end time of day from four non-looping wheel pickers in a bottom popup.
 * The init block sets both preset hours to the current hour, inflates the layout, binds the
 * wheels, attaches selection handlers and then fills the wheels. Each handler copies the chosen
 * list entry into a string field. The confirm button compares those fields and either shows a
 * toast or dismisses the popup and passes the four strings to the listener.
 */
package com.solralio.pet_store_shop.pop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.solralio.pet_store_shop.R
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener
import razerdp.basepopup.BasePopupWindow
import java.util.ArrayList
import java.util.Calendar

/**
 * Bottom popup with four wheels for a start and an end time; the values reach the listener only
 * when the start time is not after the end time.
 */
class TimeHmPop(context: Context, val listener: TimeHmListener?) : BasePopupWindow(context) {
    /**
     * Latest selection of each wheel as a two-digit string, with hour1/minute1 as the start pair
     * and hour2/minute2 as the end pair; the minutes start at "00", and init replaces both hours
     * with the current hour.
     */
    private var hour1: String = "00"
    private var minute1: String = "00"
    private var hour2: String = "00"
    private var minute2: String = "00"

    /**
     * Wheel items, where each entry's index equals its numeric value, so "00" is at index 0 and
     * "23" is at index 23.
     */
    private val hour1List = ArrayList<String>()
    private val minute1List = ArrayList<String>()
    private val hour2List = ArrayList<String>()
    private val minute2List = ArrayList<String>()


    /**
     * Assigned in initView and read by initClick and the init helpers, so any access before
     * initView runs throws.
     */
    private lateinit var loopView_hour1: LoopView
    private lateinit var loopView_minute1: LoopView
    private lateinit var loopView_hour2: LoopView
    private lateinit var loopView_minute2: LoopView

    init {
        // Current hour, zero-padded like the entries of the hour lists
        hour1 = Calendar.getInstance()[Calendar.HOUR_OF_DAY].let { if (it < 10) "0$it" else it.toString() }
        hour2 = Calendar.getInstance()[Calendar.HOUR_OF_DAY].let { if (it < 10) "0$it" else it.toString() }
        popupGravity = Gravity.BOTTOM
        setContentView(onCreateContentView())
        // Order matters, because initView binds the wheels that initClick and initData then use.
        initView()
        initClick()
        initData()
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.time_hm_pop_layout)
    }

    fun initData() {
        // Pads single digits to the format of the fields, so 7 becomes "07" while 12 stays "12".
        for (i in 0..23) {
            hour1List.add(if (i.toString().length < 2) "0$i" else i.toString())
            hour2List.add(if (i.toString().length < 2) "0$i" else i.toString())
        }
        for (i in 0..59) {
            minute1List.add(if (i.toString().length < 2) "0$i" else i.toString())
            minute2List.add(if (i.toString().length < 2) "0$i" else i.toString())
        }
        initHour1()
        initMinute1()
        initHour2()
        initMinute2()
    }

    private fun initMinute2() {
        loopView_minute2.setItems(minute2List)
        loopView_minute2.setTextSize(16f)
        loopView_minute2.setNotLoop()
        loopView_minute2.setCurrentPosition(minute2List.indexOf(minute2))
    }

    private fun initHour2() {
        loopView_hour2.setItems(hour2List)
        loopView_hour2.setTextSize(16f)
        loopView_hour2.setNotLoop()
        // indexOf finds the preset value's position; for example, a current hour of 9 is stored as
        // "09" and selects index 9.
        loopView_hour2.setCurrentPosition(hour2List.indexOf(hour2))
    }

    private fun initMinute1() {
        loopView_minute1.setItems(minute1List)
        loopView_minute1.setTextSize(16f)
        loopView_minute1.setNotLoop()
        loopView_minute1.setCurrentPosition(minute1List.indexOf(minute1))
    }

    private fun initHour1() {
        loopView_hour1.setItems(hour1List)
        loopView_hour1.setTextSize(16f)
        loopView_hour1.setNotLoop()
        loopView_hour1.setCurrentPosition(hour1List.indexOf(hour1))
    }


    private fun initClick() {
        loopView_hour1.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // The index is a position in the list, so the stored value is the same text the
                // wheel shows.
                hour1 = hour1List[index]
            }

        })
        loopView_minute1.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                minute1 = minute1List[index]
            }
        })
        loopView_hour2.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                hour2 = hour2List[index]
            }

        })
        loopView_minute2.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                minute2 = minute2List[index]
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.memo_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.memo_sure).setOnClickListener {
            // Hours and minutes are two-digit strings, so comparing HHMM strings orders the times
            // numerically. For example, "0930" < "1300", whereas unpadded "930" would sort after it.
            if ((hour1 + minute1).compareTo(hour2 + minute2) > 0)
                // A start later than the end shows a toast and leaves the popup open, so the
                // wheels can still be changed.
                ToastUtils.showShort("\u9009\u62e9\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4")
            else {
                // Equal times pass the check because compareTo returns 0. The popup closes before
                // the listener is called, and with a null listener it only closes.
                dismiss()
                listener?.time(hour1, minute1, hour2, minute2)
            }
        }

        loopView_hour1 = findViewById(R.id.hour_one_loopView)
        loopView_minute1 = findViewById(R.id.minute_one_loopView)
        loopView_hour2 = findViewById(R.id.hour_two_loopView)
        loopView_minute2 = findViewById(R.id.minute_two_loopView)
    }


    /**
     * Receives the start hour and minute, then the end hour and minute, each as a two-digit
     * string.
     */
    interface TimeHmListener {
        fun time(hour1: String, minute1: String, hour2: String, minute2: String)
    }


}
