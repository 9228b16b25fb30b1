package com.obvetix.radiolikemee.ui.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.model.HomeSection

/** One kind of home section row: which sections it takes, and how it creates and binds their rows. */
interface AdapterDelegate {
    val viewType: Int

    fun isForViewType(items: List<HomeSection>, position: Int): Boolean

    fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder

    fun onBindViewHolder(items: List<Any?>, position: Int, holder: RecyclerView.ViewHolder?)
}
