/*
 * Shows a new-version prompt that cannot be dismissed by tapping outside it, with title, size and
 * description lines built from the given version, size and text. The confirm button opens the
 * given url through an ACTION_VIEW intent and closes the popup, or shows a toast when the url is
 * empty. The cancel button only closes it.
 */
package com.solralio.pet_store_shop.pop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.solralio.pet_store_shop.R
import razerdp.basepopup.BasePopupWindow

class UpdatePop : BasePopupWindow {
    private lateinit var tvOk: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvSize: TextView
    private lateinit var tvDesc: TextView

    /**
     * Only calls the base constructor, so when used alone no content is set and the lateinit views
     * stay unassigned.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context, version: String, url: String, desc: String, size: String) : this(context) {
        setOutSideDismiss(false)
        setContentView(onCreateContentView())
        tvTitle = findViewById(R.id.tvTitle)
        tvSize = findViewById(R.id.tvSize)
        tvDesc = findViewById(R.id.tvDesc)
        tvOk = findViewById(R.id.tvOk)
        tvCancel = findViewById(R.id.tvCancel)

        tvOk.setOnClickListener {
            // An empty url keeps the popup open and shows a toast instead of starting an activity.
            if (!TextUtils.isEmpty(url)) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
                dismiss()
            } else ToastUtils.showShort("\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a")
        }
        tvCancel.setOnClickListener { dismiss() }
        tvTitle.text = "\u68c0\u6d4b\u5230\u65b0\u7248\u672c(${version})"
        // The size string is shown unchanged with "MB" appended.
        tvSize.text = "\u5927\u5c0f: ${size}MB"
        tvDesc.text = "\u66f4\u65b0\u8bf4\u660e:\n(${desc})"
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_update)
    }
}
