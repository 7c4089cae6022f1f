/*
 * Builds modal alert dialogs for errors, yes/no questions and information, and shows them at once,
 * all through one lazily created shared instance. Each show method fills an AlertDialog.Builder
 * with the message, an icon, a title resource and button listeners, then creates and shows the
 * dialog. Cancelable is false, so the back key does not close these dialogs and the user must
 * press a button. A null listener leaves that button simply closing the dialog.
 */
package com.tordera.diabetesplus.typ1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Erzeugt Alarmdialoge auf verschiedene Weise
 *
 */
public class AlertDialogFactory {

	/**
	 * Logtag der Klasse
	 */
	private final String LOG_TAG = getClass().getSimpleName(); 

	/**
	 * Instanz dieses Singleton
	 */
	private static AlertDialogFactory instance = null;

	/**
	 * Privater Konstruktor
	 */
	private AlertDialogFactory() {	
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AlertDialogFactory getInstance() {
		if(instance == null) {
			instance = new AlertDialogFactory();
		}
		return instance;
	}

	public void showError(String message, final Context context) {
		// Passes a null listener, so the close button only dismisses the dialog.
		showError(message, context, null);
	}

	public void showError(String errorMessage, final Context context, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(errorMessage)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.alert_dialog_title_error)
		.setNeutralButton(R.string.dialog_close, clickListener);
		AlertDialog alert = builder.create();            
		alert.show();
	}

	/**
	 * The positive listener is bound to the platform's yes label and the negative listener to its
	 * no label; either may be null to just close.
	 */
	public void showQuestion(String questionMessage, final Context context, DialogInterface.OnClickListener clickListenerPositive, DialogInterface.OnClickListener clickListenerNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(questionMessage)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.alert_dialog_title_confirmation)
		.setPositiveButton(android.R.string.yes, clickListenerPositive)
		.setNegativeButton(android.R.string.no, clickListenerNegative);
		AlertDialog alert = builder.create();            
		alert.show();
	}

	public void showInfo(String infoMessage, final Context context, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(infoMessage)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.alert_dialog_title_info)
				.setNeutralButton(R.string.dialog_close, clickListener);
		AlertDialog alert = builder.create();
		alert.show();
	}

}
