/*
 * Fragments built on this inflate their layout without attaching it to the container, because the
 * fragment manager adds the view itself; the setup hooks run in onViewCreated, after the view
 * exists.
 */
package com.solralio.baselibrary.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates setView(), then calls initView and initData once the view is set.
 */
abstract class BaseFragment : Fragment() {

    abstract fun setView(): Int

    abstract fun initView(view: View)

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }
}
