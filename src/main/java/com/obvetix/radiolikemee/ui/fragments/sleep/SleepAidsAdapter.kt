package com.obvetix.radiolikemee.ui.fragments.sleep

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.regiocastapi.model.SleepAidsEntry
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

/**
 * density is used only when a clicked entry's items are mapped to SleepData.
 */
class SleepAidsAdapter(private val context: Context, private val density: Float, private val sleepCallback: SleepCallback) : RecyclerView.Adapter<SleepAidsAdapter.SleepAidsViewHolder>() {

    private val entries: MutableList<SleepAidsEntry> = ArrayList()
    private var selectedSleep: SleepData? = null

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun onBindViewHolder(holder: SleepAidsViewHolder, position: Int) {
        val entry = entries[position]
        holder.titleView.text = entry.title
        // Only the entry holding the selected sleep shows its subtitle. Every other row shows the
        // "choose" prompt.
        holder.subtitleView.text = if (isSelected(entry)) selectedSleep?.subtitle else context.resources.getString(R.string.choose)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SleepAidsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sleep_button_adapter, parent, false)
        return SleepAidsViewHolder(itemView, this)
    }

    private fun dispatchSelection(sleepList: List<SleepData>) {
        sleepCallback.onSleepsSelected(sleepList)
    }

    /**
     * Replaces the whole list and redraws every row. No item-level change notifications are sent.
     */
    fun setEntries(list: List<SleepAidsEntry>) {
        this.entries.clear()
        this.entries.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Every row is redrawn because the selection can move from one entry to another.
     */
    fun setSelectedSleep(selectedSleep: SleepData) {
        this.selectedSleep = selectedSleep
        notifyDataSetChanged()
    }

    // An entry counts as selected when one of its items matches the selected sleep's entry id
    private fun isSelected(entry: SleepAidsEntry): Boolean {
        // With no selection or no entry id, no entry counts as selected.
        return selectedSleep?.entryId?.let { id ->
            entry.items.any { id == it.id }
        } ?: false
    }

    class SleepAidsViewHolder(view: View, sleepAidsEntryAdapter: SleepAidsAdapter) : RecyclerView.ViewHolder(view) {
        val titleView: CustomTextView = view.findViewById(R.id.sounds_title_sleep_timer_adapter)
        val subtitleView: CustomTextView = view.findViewById(R.id.sleep_sounds_text_view_adapter)
        private val buttonLayout: RelativeLayout = view.findViewById(R.id.sleep_sounds_button_adapter)

        init {
            buttonLayout.setOnClickListener {
                // The whole entry's item list goes to the callback. The adapter never sets
                // selectedSleep itself, so the highlight changes only when setSelectedSleep is
                // called. Between a data-set change and the next layout the row has no position, and
                // the tap is dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    sleepAidsEntryAdapter.dispatchSelection(SleepDataMapper.toSleepDataList(
                            sleepAidsEntryAdapter.entries[adapterPosition].items, sleepAidsEntryAdapter.density))
                }
            }
        }
    }
}
