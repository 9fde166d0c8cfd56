/*
 * Shows a blocking progress spinner and custom dialogs with up to three buttons, all built on the
 * Context passed to the constructor. showErrorDialog asks ErrorManager to turn an error into a
 * DialogConfig and passes it to createDialog. createDialog uses the isErrorShow flag to skip the
 * request while one of its dialogs is open, then calls createDialogListener to build the dialog.
 * Button presses and cancels come back through OnDismissDialogListener, and positive or neutral
 * presses can start a follow-up activity through setActionType.
 */
package com.lanvaria.myseryshop492187.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.login.LoginActivity;
import com.lanvaria.myseryshop492187.activities.profile.SettingsActivity;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.errors.ErrorManager;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;

public class UIUtils {

  private Context context;
  /**
   * Set when createDialog opens a dialog and cleared by any of its button or cancel callbacks;
   * while it is set, further createDialog calls are dropped, not queued.
   */
  private boolean isErrorShow;
	/**
	 * One reused spinner: a new one is made only when none is showing, so repeated show calls
	 * never stack spinners.
	 */
	private ProgressDialog progressDialog;

  public UIUtils(Context context) {
    this.context = context;
  }

  public void showProgressDialog() {
    try {
      Log.d("showProgressDialog ", "show");
      if (progressDialog == null || !progressDialog.isShowing()) {
        progressDialog = new ProgressDialog(context);
        // A transparent window background leaves only the custom layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.show();
        // The content view is set after show() so that it replaces the layout ProgressDialog
        // installs while it is being shown.
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // The back key can't close the spinner, so only dismissProgressDialog removes it.
        progressDialog.setCancelable(false);
      }
    } catch (Exception e) {
      Log.e("showProgressDialog", e.getMessage(), e);
    }
  }

  public void dismissProgressDialog() {
    try {
      Log.d("dismissProgressDialog ", "dismiss");
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      Log.e("dismissProgressDialog", e.getMessage(), e);
    }
  }

  public void createDialog(final DialogConfig dialogConfig) {

    if (!isErrorShow) {
      isErrorShow = true;
	    // Each callback clears the flag first, so a follow-up action that raises another dialog is
	    // not blocked.
	    createDialogListener(dialogConfig,new OnDismissDialogListener() {
		    @Override
		    public void onPositiveButtonPressed() {
			    isErrorShow = false;
			    // action type 0 means no follow-up action
			    if (dialogConfig.getActionType() != Cons.NO_ACTION)
				    setActionType(dialogConfig);
		    }

		    @Override
		    public void onNegativeButtonPressed() {
			    isErrorShow = false;
		    }

		    @Override
		    public void onNeutralButtonPressed() {
			    isErrorShow = false;

			    if (dialogConfig.getActionType() != Cons.NO_ACTION)
				    setActionType(dialogConfig);
		    }

		    @Override
		    public void onCancel() {
			    isErrorShow = false;

		    }
	    });
    }
  }

	public void createDialogListener(final DialogConfig dialogConfig, final OnDismissDialogListener onDismissDialogListener) {
    final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    dialog.setContentView(R.layout.dialog_custom);
    // Outside touches are ignored, but the back key still cancels the dialog, which reaches
    // onCancel below.
    dialog.setCanceledOnTouchOutside(false);

    TextView textViewCashTitle = (TextView) dialog.findViewById(R.id.textViewCashTitle);
    TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
    Button buttonPositive = (Button) dialog.findViewById(R.id.buttonPositive);
    Button buttonNegative = (Button) dialog.findViewById(R.id.buttonNegative);
    Button buttonNeutral = (Button) dialog.findViewById(R.id.buttonNeutral);

    textViewCashTitle.setText(dialogConfig.getTitle());
    // The message is parsed as HTML, so the config text can carry markup.
    textViewMessage.setText(Html.fromHtml(dialogConfig.getMessage()));

	  dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		  @Override
		  public void onCancel(DialogInterface dialogInterface) {
			  onDismissDialogListener.onCancel();
		  }
	  });

    // A button whose flag is false keeps the visibility set in the layout and gets no click
    // listener.
    if (dialogConfig.isPositiveButton()) {
      buttonPositive.setVisibility(View.VISIBLE);
      buttonPositive.setText(dialogConfig.getTextPositiveButton());
      buttonPositive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listener runs before dismiss, so a follow-up action starts while this dialog is
          // still on screen.
          onDismissDialogListener.onPositiveButtonPressed();
          dialog.dismiss();
        }
      });
    }

    if (dialogConfig.isNegativeButton()) {
      buttonNegative.setVisibility(View.VISIBLE);
      buttonNegative.setText(dialogConfig.getTextNegativeButton());
      buttonNegative.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onDismissDialogListener.onNegativeButtonPressed();
          dialog.dismiss();
        }
      });
    }

    if (dialogConfig.isNeutralButton()) {
      buttonNeutral.setVisibility(View.VISIBLE);
      buttonNeutral.setText(dialogConfig.getTextNeutralButton());
      buttonNeutral.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onDismissDialogListener.onNeutralButtonPressed();
          dialog.dismiss();
        }
      });
    }

	  // If show() fails, the exception is reported through ErrorLog under the label "Progress"
	  // instead of being thrown to the caller.
	  try {
      dialog.show();
    } catch (Exception e) {
      ErrorLog.getInstance().display("Progress", e);
    }
  }

  /**
   * Maps the config's action type to one activity launch; a type with no matching case falls
   * through the switch and does nothing.
   */
  private void setActionType(DialogConfig dialogConfig) {
    switch (dialogConfig.getActionType()) {
      case Cons.ACTION_WIFI_SETTINGS: {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        break;
      }

      case Cons.ACTION_LOGIN: {
        Intent intent = new Intent(context, LoginActivity.class);
        // The isReLogin extra lets LoginActivity tell a forced re-login apart from a normal start.
        intent.putExtra("isReLogin", true);
        context.startActivity(intent);
        break;
      }

      case Cons.ACTION_UPDATE: {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The store address comes from string resources and is opened with ACTION_VIEW by whatever
        // app handles that URI.
        i.setData(Uri.parse(context.getResources().getString(R.string.store_url)));
        context.startActivity(i);
        break;
      }
      case Cons.ACTION_UPDATE_PROFILE: {
        context.startActivity(new Intent(context, SettingsActivity.class));
        break;
      }

      case Cons.ACTION_CALL: {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getResources().getString(R.string.rocketcell)));
        context.startActivity(intent);
        break;
      }
    }
  }

/**
 * Errors reach the screen only through createDialog, so an error that arrives while another dialog
 * is open is dropped.
 */
public void showErrorDialog(RocketpinError rocketpinError) {
	DialogConfig dialogConfig = new ErrorManager(context, rocketpinError).getErrorConfig();
	createDialog(dialogConfig);
}
}
