/*
 * Shows a full-screen dialog menu of actions for one media item. newInstance packs the item and
 * its favourite flag into the arguments. onCreate reads them back and sets the dialog style, and
 * onCreateView links each option to onClick. onActivityCreated then applies the icons and label
 * that depend on the favourite flag and sizes the window. Favourite, alarm and sleep taps go to
 * the MediaActionsListener and close the dialog, so setMediaActionsListener must run before any of
 * those taps.
 */
package com.obvetix.radiolikemee.ui.views

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.parse.ShareHelper
import com.obvetix.radiolikemee.ui.MediaActionsListener
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

class ContextMenuFragment : DialogFragment(), View.OnClickListener {
    companion object ContextMenuFactory {
        /**
         * The argument keys must match the ones onCreate reads; a different key makes onCreate
         * throw for the item or fall back to false for the flag.
         */
        fun newInstance(mediaItemData: MediaItemData, isFavorite: Boolean): ContextMenuFragment {
            val fragment = ContextMenuFragment()
            val args = Bundle()
            args.putParcelable("extraMediaItem", mediaItemData)
            args.putBoolean("extraIsStationFavorite", isFavorite)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onCreateView reads it.
     */
    private lateinit var mediaItemData: MediaItemData
    /**
     * Read once from the arguments; it stays the same while the dialog is open, because toggling
     * closes the dialog instead of redrawing it.
     */
    private var isFavorite: Boolean = false
    private lateinit var tvMediaTitle: CustomTextView
    private lateinit var tvFavorite: CustomTextView

    /**
     * Only setMediaActionsListener assigns this, so a favourite, alarm or sleep tap before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaActionsListener: MediaActionsListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.context_menu_new, container, false)

        tvMediaTitle = view.findViewById<CustomTextView>(R.id.tvMediaTitle)
        tvFavorite = view.findViewById<CustomTextView>(R.id.tvFavorite)
        tvFavorite.setOnClickListener(this)

        val ivCloseButton = view.findViewById<ImageView>(R.id.ivClose)
        ivCloseButton.setOnClickListener(this)

        val tvCloseButton = view.findViewById<CustomTextView>(R.id.tvClose)
        tvCloseButton.setOnClickListener(this)

        val tvShareButton = view.findViewById<CustomTextView>(R.id.tvShare)
        tvShareButton.setOnClickListener(this)

        val tvSleepMode = view.findViewById<CustomTextView>(R.id.tvSleep)
        tvSleepMode.setOnClickListener(this)

        val tvAlarm = view.findViewById<TextView>(R.id.tvAlarm)
        tvAlarm.setOnClickListener(this)

        tvMediaTitle.text = mediaItemData.title
        var mediaType = mediaItemData.mediaType
        // Both podcast types hide the alarm option; any other media type shows it.
        if (mediaType == RadioMusicSource.MediaType.PODCAST || mediaType == RadioMusicSource.MediaType.FAVOURITE_PODCAST) {
            tvAlarm.visibility = View.GONE
        } else
            tvAlarm.visibility = View.VISIBLE


        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // drawable resource IDs for the followed / not followed states
        tvMediaTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isFavorite) 2131231630 else 2131231634, 0)
        tvFavorite.setCompoundDrawablesWithIntrinsicBounds(if (isFavorite) 2131231632 else 2131231631,0, 0, 0)
        tvFavorite.setText(if (isFavorite) R.string.unfollow else R.string.follow)

        // getDialog is null when the fragment is shown as an embedded view, and then the window
        // setup is skipped.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            // Matching the parent in both dimensions makes the dialog cover the whole screen, as
            // the FullscreenDialog style expects.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.attributes?.windowAnimations = R.style.ContextMenuAnimation

            // These flags only exist from the checked API levels onward, so older devices skip
            // them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing item stop creation with IllegalArgumentException, before
        // any view code can reach the uninitialized field.
        val args: Bundle = arguments ?: throw IllegalArgumentException("Arguments not supplied to context menu")
        mediaItemData = args.getParcelable<MediaItemData>("extraMediaItem") ?: throw IllegalArgumentException("Media item must not be null")
        isFavorite = args.getBoolean("extraIsStationFavorite", false)

        // setStyle only takes effect if it is called before the dialog is built, which is why it
        // runs here in onCreate.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog)
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch, so the dialog stays open.
        when (v?.id) {
            R.id.tvFavorite -> {
                mediaActionsListener.toggleFavorite()
                dismiss()
            }
            R.id.tvAlarm->{
                // A null elementInfo passes a null id to the listener.
                mediaActionsListener.setAlarm(mediaItemData.elementInfo?.id)
                dismiss()
            }
            R.id.tvSleep -> {
                mediaActionsListener.startSleepTimer(mediaItemData)
                dismiss()
            }
            R.id.ivClose, R.id.tvClose -> dismiss()
            R.id.tvShare -> {
                // Sharing and closing the dialog only happen while the fragment has a context;
                // without one, the tap does nothing.
                context?.let {
                    ShareHelper.shareContent(it, mediaItemData.title, mediaItemData.mediaType, mediaItemData.elementInfo?.id)
                    dismiss()
                }
            }
        }
    }

    fun setMediaActionsListener(mediaActionsListener: MediaActionsListener) {
        this.mediaActionsListener = mediaActionsListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
