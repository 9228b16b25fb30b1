package com.obvetix.radiolikemee.ui.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The empty last row of the player list. */
class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
