/*
 * Shows a full-screen dialog with a two-page swipeable slider, tab indicators and a close button.
 * newInstance turns the action string into a ShowType, stores it in the arguments and applies the
 * frameless full-screen style. onViewCreated reads the type back and builds the pager from the
 * layouts chosen for it. onStart stretches the window to fill the screen. show adds the fragment
 * in a transaction committed with state loss allowed.
 */
package com.obvetix.radiolikemee.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvetix.radiolikemee.notification2.WdwAlerts
import com.obvetix.radiolikemee.ui.adapters.SliderPagerAdapter
import com.google.android.material.tabs.TabLayout
import de.antennemv.extra.R

class WdwAlertDialog : DialogFragment() {

    /**
     * Chosen in newInstance: IamWrong when WdwAlerts.ActionMatcher matches the action, otherwise
     * SomeElseIsWrong.
     */
    enum class ShowType {
        IamWrong, SomeElseIsWrong
    }

    /**
     * Pages are hosted by the child fragment manager. Only the visible page is resumed;
     * neighbouring pages stay started.
     */
    private fun setupSlider(showType: ShowType) {
        SliderPagerAdapter(
            childFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
            getSliderLayouts(showType)
        ).also {
            requireView().findViewById<ViewPager>(R.id.pagerSlider).adapter = it
        }
        // Runs after the adapter is assigned, so the tabs are populated from its pages.
        requireView().findViewById<TabLayout>(R.id.sliderTabs).setupWithViewPager(requireView().findViewById(R.id.pagerSlider))
    }

    private fun setupCloseButton() {
        with(requireView().findViewById<ImageView>(R.id.wdwDialogClose)) {
            setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart. Setting both dimensions to MATCH_PARENT makes it
        // cover the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.Fullscreen_Dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.wdw_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires the arguments set by newInstance; without a TYPE entry the non-null cast
        // throws.
        val showType: ShowType = arguments?.getSerializable(TYPE) as WdwAlertDialog.ShowType

        setupSlider(showType)
        setupCloseButton()
    }

    private fun getSliderLayouts(showType: ShowType): List<Int> {
        // The else branch covers SomeElseIsWrong; each type yields two slide layouts.
        return when (showType) {
            WdwAlertDialog.ShowType.IamWrong -> listOf(R.layout.fragment_slider_wdw_i_wrong_first, R.layout.fragment_slider_wdw_i_wrong_second)
            else -> listOf(R.layout.fragment_slider_wdw_else_wrong_first, R.layout.fragment_slider_wdw_else_wrong_second)
        }
    }

    // Adds the dialog in a transaction committed with state loss allowed
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        // The commit is not run immediately; the dialog appears when the manager executes pending
        // transactions.
        transaction.commitAllowingStateLoss()
    }

    companion object {
        private const val TYPE: String = "TYPE"

        @JvmStatic
        fun newInstance(action: String): DialogFragment {
            return WdwAlertDialog().apply {
                val args = Bundle()

                val type = if(WdwAlerts.ActionMatcher.matches(action)) {
                    ShowType.IamWrong
                } else {
                    ShowType.SomeElseIsWrong
                }
                args.putSerializable(TYPE, type)
                arguments = args
                // STYLE_NO_FRAME with the full-screen theme removes the default dialog frame.
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Fullscreen_Dialog)
            }
        }
    }
}
