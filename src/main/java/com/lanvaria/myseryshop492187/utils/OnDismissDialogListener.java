package com.lanvaria.myseryshop492187.utils;

/**
 * Callbacks for the buttons and the cancellation of a dialog.
 */
public abstract class OnDismissDialogListener {
	/**
	 * All four callbacks are abstract and must be implemented, even when unused.
	 */
	public abstract void onPositiveButtonPressed();
	public abstract void onNegativeButtonPressed();
	public abstract void onNeutralButtonPressed();
	public abstract void onCancel();
}
