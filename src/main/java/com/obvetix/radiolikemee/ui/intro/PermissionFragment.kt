/*
 * Shows one intro step as a web page with a row of action buttons and reports button taps to the
 * hosting context. newInstance packs the page URL and the step's enum name into the arguments,
 * onCreate reads them back, and onViewCreated loads the page, picks the buttons that fit the step,
 * wires their clicks and enables them by current connectivity. Clicks rely on listener, which
 * onAttach takes from the host, so the host must implement IntroActionListener. setActionsEnabled
 * works only while the fragment has a view.
 */
package com.obvetix.radiolikemee.ui.intro

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvetix.radiolikemee.parse.NetworkUtils
import com.obvetix.radiolikemee.ui.intro.support.IntroStep
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

class PermissionFragment : Fragment() {
    /**
     * Callbacks the hosting context must implement, one per action button, called from the click
     * handlers set up in onViewCreated.
     */
    interface IntroActionListener {
        fun onNext()
        fun onAgree()
        fun onDisagree()
        fun onOk()
        fun onPrivacy()
    }

    companion object {
        private const val KEY_WEB_URL = "web_url"
        private const val KEY_TYPE = "type"

        /**
         * The step is stored by its enum name so onCreate can rebuild it with valueOf; a null
         * webUrl is stored as null.
         */
        fun newInstance(
            webUrl: String?, type: IntroStep
        ): PermissionFragment {
            val fragment = PermissionFragment()

            val bundle = Bundle()
            bundle.putString(KEY_WEB_URL, webUrl)
            bundle.putString(KEY_TYPE, type.name)
            fragment.arguments = bundle

            return fragment
        }
    }

    private var webUrl: String? = null
    private var introStep: IntroStep? = null
    /**
     * Assigned in onAttach from the host context, which runs before any click handler can fire.
     */
    private lateinit var listener: IntroActionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            webUrl = it.getString(KEY_WEB_URL)
            // A missing type leaves introStep null, so no buttons are swapped; a name that is not
            // an IntroStep constant makes valueOf throw IllegalArgumentException.
            introStep = it.getString(KEY_TYPE)?.let { type -> IntroStep.valueOf(type) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intro_permission, container, false)
    }

    /**
     * Greys out the actions while offline: with enabled false all five texts are disabled and the
     * four overlay views become visible, and with true the overlays are gone. requireView throws
     * IllegalStateException if called before the view exists or after it is destroyed.
     */
    fun setActionsEnabled(enabled: Boolean) {
        requireView().apply {
            findViewById<TextView>(R.id.textViewOK).isEnabled = enabled
            findViewById<TextView>(R.id.textViewNext).isEnabled = enabled
            findViewById<TextView>(R.id.textViewAgree).isEnabled = enabled
            findViewById<TextView>(R.id.textViewDisagree).isEnabled = enabled
            findViewById<TextView>(R.id.textViewPrivacy).isEnabled = enabled

            val disabledVisibility = if (enabled) View.GONE else View.VISIBLE
            findViewById<View>(R.id.viewOKDisabled).visibility = disabledVisibility
            findViewById<View>(R.id.viewNextDisabled).visibility = disabledVisibility
            findViewById<View>(R.id.viewAgreeDisabled).visibility = disabledVisibility
            findViewById<View>(R.id.viewDisagreeDisabled).visibility = disabledVisibility
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(webUrl)

        // WELCOME keeps the layout's default buttons; LOCATION replaces Next with Agree and
        // Disagree; DATA_PRIVACY replaces Next with OK and Privacy; a null or other step changes
        // nothing.
        when (introStep) {
            IntroStep.WELCOME -> Unit
            IntroStep.LOCATION -> {
                view.findViewById<TextView>(R.id.textViewNext).visibility = View.GONE
                view.findViewById<TextView>(R.id.textViewAgree).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.textViewDisagree).visibility = View.VISIBLE
            }

            IntroStep.DATA_PRIVACY -> {
                view.findViewById<TextView>(R.id.textViewNext).visibility = View.GONE
                view.findViewById<TextView>(R.id.textViewOK).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.textViewPrivacy).visibility = View.VISIBLE
            }

            else -> Unit
        }

        view.findViewById<CustomTextView>(R.id.textViewNext).setOnClickListener {
            // Next reports only on the welcome step, so a tap on it in any other step is ignored.
            if (introStep == IntroStep.WELCOME) {
                listener.onNext()
            }
        }

        view.findViewById<CustomTextView>(R.id.textViewAgree).setOnClickListener {
            listener.onAgree()
        }

        view.findViewById<CustomTextView>(R.id.textViewDisagree).setOnClickListener {
            listener.onDisagree()
        }

        view.findViewById<CustomTextView>(R.id.textViewOK).setOnClickListener {
            listener.onOk()
        }

        view.findViewById<CustomTextView>(R.id.textViewPrivacy).setOnClickListener {
            listener.onPrivacy()
        }

        // Connectivity is checked once here; later changes only take effect when setActionsEnabled
        // is called again.
        val connected = NetworkUtils.isConnected(context)
        setActionsEnabled(connected)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement IntroActionListener.
        listener = context as IntroActionListener
    }
}
