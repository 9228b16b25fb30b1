/*
 * Shows a podcast series' episodes in a RecyclerView and keeps each row's playing, heard and
 * download state in the episode objects themselves. The owner loads the list with setEpisodes,
 * then pushes playback and download events in by episode id. Each per-episode setter changes the
 * matching objects and asks for a rebind of just the rows it changed. onBindViewHolder turns that
 * state into text, opacity and button visibility, while the click listeners made in
 * onCreateViewHolder read the row's tag and hand the work to PodcastSeriesActions.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

class PodcastEpisodeAdapter(private val actions: PodcastSeriesActions)
  : RecyclerView.Adapter<PodcastEpisodeAdapter.EpisodeViewHolder>() {

  /**
   * Starts at construction time and is shared by every row, so a row tap within 400 ms of creating
   * the adapter, or of the last accepted tap on any row, is dropped.
   */
  private var lastClickTime = System.currentTimeMillis()

  private val items = ArrayList<PodcastSeriesEpisode>()
  /**
   * Maps episode id to its position in items and is rebuilt only by setEpisodes; if two episodes
   * share an id, the later index wins.
   */
  private val idToIndexMap = HashMap<String, Int>()

  /**
   * items holds the caller's episode objects, not copies, so later setters mutate objects the
   * caller also sees.
   */
  fun setEpisodes(episodes: List<PodcastSeriesEpisode>) {
    items.clear()
    items.addAll(episodes)

    idToIndexMap.clear()
    items.forEachIndexed { index, episode ->
      idToIndexMap[episode.id] = index
    }

    notifyDataSetChanged()
  }

  /**
   * Example: A is playing and B is not; setSelectedEpisode("B", true) clears A and sets B,
   * collecting indexes 0 and 1 before notifying; with false instead, only A is cleared.
   */
  fun setSelectedEpisode(episodeId: String, isSelected: Boolean) {
    val updatedItems = mutableListOf<Int>()

    items.forEachIndexed { index, episode ->
      if (episode.id == episodeId) {
        if (episode.isPlaying != isSelected) {
          episode.isPlaying = isSelected
          updatedItems.add(index)
        }
      } else {
        if (episode.isPlaying) {
          updatedItems.add(index)
          episode.isPlaying = false
        }
      }
    }

    updatedItems.forEach {
      notifyItemChanged(it)
    }
  }

  fun clearPlayingEpisode() {
    items.forEachIndexed { index, item ->
      if (item.isPlaying) {
        item.isPlaying = false
        notifyItemChanged(index)
      }
    }
  }

  /**
   * Resets both download flags but leaves downloadProgress as it was; an unknown id does nothing.
   */
  fun clearEpisodeState(episodeId: String) {
    val index = idToIndexMap[episodeId]
    if (index != null) {
      items[index].isDownloading = false
      items[index].isDownloaded = false
      notifyItemChanged(index)
    }
  }

  /**
   * downloadProgress is set to 100 on either change of the heard flag, and an id that is already
   * in the requested state triggers no rebind.
   */
  fun setEpisodeHeard(episodeId: String, isHeard: Boolean) {
    val updatedItems = arrayListOf<Int>()

    items.forEachIndexed { index, episode ->
      if (episode.id == episodeId) {
        if (episode.isCompleted != isHeard) {
          episode.isCompleted = isHeard
          episode.downloadProgress = 100
          updatedItems.add(index)
        }
      }
    }

    updatedItems.forEach {
      notifyItemChanged(it)
    }
  }

  /**
   * Only exactly 100 counts as finished: the episode becomes downloaded and the stored
   * downloadProgress is left unchanged. Any other value, e.g. 42, marks it downloading with
   * progress 42, so the row shows the progress bar and cancel button.
   */
  fun updateDownloadProgress(progress: Int, episodeId: String) {
    if (items.size == 0)
      return

    val index = idToIndexMap[episodeId]
    if (index != null) {
      if (progress == 100) {
        items[index].isDownloaded = true
        items[index].isDownloading = false
      } else {
        items[index].isDownloading = true
        items[index].downloadProgress = progress
      }

      notifyItemChanged(index)
    }
  }

  /**
   * itemIndex must lie within items, or the list access throws.
   */
  fun isItemHeard(itemIndex: Int) = items[itemIndex].isCompleted

  override fun getItemCount() = this.items.size

  override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
    val episode = items[position]

    // The row and play button carry the episode id, while the three download buttons carry the
    // adapter position as of this bind.
    holder.itemView.tag = episode.id

    holder.titleView.text = episode.title
    holder.numberView.text = "E" + episode.episodeNumber
    holder.lengthView.text = episode.length
    holder.dateView.text = episode.date

    holder.playButton.tag = episode.id
    holder.downloadButton.tag = position
    holder.cancelDownloadButton.tag = position
    holder.removeDownloadButton.tag = position

    // Picks one of two image resources by isPlaying.
    holder.playButton.setImageResource(
        if (episode.isPlaying) 2131231483 else 2131231489)

    holder.positionProgressBar.max = 100
    // Completed episodes show a full position bar; the others ask actions for the saved playback
    // position, in percent.
    holder.positionProgressBar.progress =
        if (episode.isCompleted)
          100
        else
          actions.getEpisodeProgress(episode.id)

    holder.downloadProgressBar.progress = episode.downloadProgress

    // The else branch matters because holders are reused; without it a recycled dimmed row would
    // stay half transparent.
    if (episode.isCompleted) {
      holder.titleView.alpha = 0.5f
      holder.numberView.alpha = 0.5f
      holder.lengthView.alpha = 0.5f
      holder.dateView.alpha = 0.5f
    } else {
      holder.titleView.alpha = 1f
      holder.numberView.alpha = 1f
      holder.lengthView.alpha = 1f
      holder.dateView.alpha = 1f
    }

    // isDownloading takes precedence over isDownloaded, giving three mutually exclusive button
    // layouts.
    if (episode.isDownloading) {
      holder.downloadButton.visibility = View.GONE
      holder.removeDownloadButton.visibility = View.GONE
      holder.downloadProgressBar.visibility = View.VISIBLE
      holder.cancelDownloadButton.visibility = View.VISIBLE
    } else {
      if (episode.isDownloaded) {
        holder.downloadButton.visibility = View.GONE
        holder.downloadProgressBar.visibility = View.GONE
        holder.cancelDownloadButton.visibility = View.GONE
        holder.removeDownloadButton.visibility = View.VISIBLE
      } else {
        holder.downloadButton.visibility = View.VISIBLE
        holder.downloadProgressBar.visibility = View.GONE
        holder.cancelDownloadButton.visibility = View.GONE
        holder.removeDownloadButton.visibility = View.GONE
      }
    }
  }

  /**
   * Listeners are attached once per holder and read the view's tag when clicked, so they act on
   * whichever episode is currently bound.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_podcast_episode, parent, false)
    val holder = EpisodeViewHolder(view)

    view.setOnClickListener {
      val curClickTime = System.currentTimeMillis()
      // ignore fast taps
      if (curClickTime - lastClickTime > 400) {
        lastClickTime = curClickTime
        (it.tag as? String)?.let { episodeId ->
          actions.openEpisode(episodeId)
        }
      }
    }

    holder.playButton.setOnClickListener {
      (it.tag as? String)?.let { episodeId ->
        actions.togglePlayback(episodeId)
      }
    }

    // The row is redrawn as downloading before the action starts, so the progress bar appears at
    // once.
    holder.downloadButton.setOnClickListener {
      (it.tag as? Int)?.let { position ->
        items[position].isDownloading = true
        notifyItemChanged(position)
        actions.downloadEpisode(items[position])
      }
    }

    holder.cancelDownloadButton.setOnClickListener {
      (it.tag as? Int)?.let { position ->
        items[position].isDownloading = false
        notifyItemChanged(position)
        actions.cancelDownload(items[position])
      }
    }

    // Nothing is removed here; the decision is left to the dialog shown by actions.
    holder.removeDownloadButton.setOnClickListener {
      (it.tag as? Int)?.let { position ->
        actions.showDeleteDialog(items[position])
      }
    }

    return holder
  }

  /**
   * Looks up the row's child views once per inflated row so binds reuse them.
   */
  class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView = itemView.findViewById<CustomTextView>(R.id.textViewEpisodeTitle)
    val numberView = itemView.findViewById<CustomTextView>(R.id.textViewEpisodeNumber)
    val dateView = itemView.findViewById<CustomTextView>(R.id.textViewEpisodeDate)
    val lengthView = itemView.findViewById<CustomTextView>(R.id.textViewEpisodeLength)
    val playButton = itemView.findViewById<ImageView>(R.id.imageViewPlay)
    val downloadButton = itemView.findViewById<ImageView>(R.id.imageViewDownload)
    val removeDownloadButton = itemView.findViewById<ImageView>(R.id.imageViewRemoveDownload)
    val cancelDownloadButton = itemView.findViewById<ImageView>(R.id.imageViewCancelDownload)
    val positionProgressBar = itemView.findViewById<ProgressBar>(R.id.progressBarPosition)
    val downloadProgressBar = itemView.findViewById<ProgressBar>(R.id.progressBarDownload)
  }

  /**
   * Scans items rather than idToIndexMap, returning the first match or null when no episode has
   * that id.
   */
  fun indexOf(episodeId: String): Int? {
    return items
        .indexOfFirst { it.id == episodeId }
        .takeIf { it >= 0 }
  }
}
