/*
 * Asks the user to confirm deleting one podcast episode. show() puts the episode id into the
 * arguments bundle. Once the activity is created, the parent fragment is cast to OnDialogFinish
 * and becomes the listener. The yes view passes the id to deleteEpisode and then dismisses. The no
 * view only dismisses.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

class DeletePodcastDialog : DialogFragment() {

    /**
     * Read from the arguments on first access. It is null if the dialog was built without show();
     * then "yes" only dismisses.
     */
    private val episodeId: String? by lazy {
        arguments?.getString(ARG_EPISODE_ID)
    }
    private var listener: OnDialogFinish? = null

    interface OnDialogFinish {
        fun deleteEpisode(episodeId: String)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog must be shown through the child fragment manager of a fragment that
        // implements OnDialogFinish. A missing or non-implementing parent makes this cast throw.
        listener = parentFragment as OnDialogFinish
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialogView = inflater.inflate(R.layout.dialog_delete_podcast, container, false)

        dialogView.findViewById<CustomTextView>(R.id.textViewyes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener runs before dismiss(), so the deletion starts while the dialog is
                // still attached.
                episodeId?.let { listener?.deleteEpisode(it) }
                dismiss()
            }
        })

        dialogView.findViewById<CustomTextView>(R.id.textViewNo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        return dialogView
    }

    companion object {

        private const val ARG_EPISODE_ID = "ARG_EPISODE_ID"

        fun show(
            fragmentManager: FragmentManager,
            episodeId: String,
            tag: String?
        ) {
            val dialog = DeletePodcastDialog()
            val args = Bundle()
            args.putString(ARG_EPISODE_ID, episodeId)
            dialog.arguments = args
            dialog.isCancelable = true
            dialog.show(fragmentManager, tag)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, once the dialog's window exists. It clears the window background
        // so only the inflated layout's own background shows.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
