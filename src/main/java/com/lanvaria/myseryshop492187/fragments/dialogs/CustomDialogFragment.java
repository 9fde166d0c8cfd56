package com.lanvaria.myseryshop492187.fragments.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs; each one builds its own Dialog in onCreateDialog.
 */
public class CustomDialogFragment extends DialogFragment {
}
