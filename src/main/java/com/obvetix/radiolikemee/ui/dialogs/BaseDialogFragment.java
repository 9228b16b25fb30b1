package com.obvetix.radiolikemee.ui.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
