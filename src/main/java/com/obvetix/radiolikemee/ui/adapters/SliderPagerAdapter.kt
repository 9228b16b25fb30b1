/*
 * Backs a pager with one fragment per layout resource in the list. getItem stores the resource id
 * in the fragment's arguments, and PageFragment reads it back to inflate the page.
 */
package com.obvetix.radiolikemee.ui.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per layout, each inflated as it is.
 */
class SliderPagerAdapter(fm: FragmentManager, behavior: Int, private val layouts: List<Int>) :
    FragmentPagerAdapter(fm, behavior) {

    override fun getCount(): Int = layouts.size

    override fun getItem(position: Int): Fragment = PageFragment().apply {
        // The id is kept in the arguments rather than a constructor parameter, so a fragment the
        // system recreates still finds its layout.
        arguments = Bundle().apply { putInt(LAYOUT, layouts[position]) }
    }

    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // requireArguments throws if a PageFragment was made without arguments.
            return inflater.inflate(requireArguments().getInt(LAYOUT), container, false)
        }
    }

    companion object {
        private const val LAYOUT = "layout"
    }
}
