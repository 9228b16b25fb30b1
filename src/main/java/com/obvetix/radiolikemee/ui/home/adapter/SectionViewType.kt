package com.obvetix.radiolikemee.ui.home.adapter

/** RecyclerView view types of the home sections: a single button tile, or a list of tiles. */
enum class SectionViewType(val value: Int) {
    BUTTONS(0),
    LIST(1)
}
