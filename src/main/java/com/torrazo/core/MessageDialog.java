/*
 * Shows a modal alert dialog for the message held in CoreApplication's g_mg_value, stores the code
 * of the pressed button in that message's result, and wakes a thread waiting on g_MessageMutex
 * once the dialog closes. showDialog builds the dialog on the current activity and has
 * setupButtons fill in the text, title, icon and a numbered button set. The dismiss listener then
 * notifies the waiter and clears currentDialog. Each button writes its result before dismissing,
 * so the result is already set when the waiter wakes.
 */
package com.torrazo.core;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import app.client.ClientManager;

import com.torrazo.unipaas.gui.MessageBoxData;

/**
 * Class that represents a message box/dialog. It shows a modal message dialog and notifies the waiting thread when it is dismissed.
 */
public class MessageDialog {

	/**
	 * buttonSet picks the buttons: 1 OK/Cancel, 2 Abort/Retry/Ignore, 3 Yes/No/Cancel, 4 Yes/No, 5
	 * Retry/Cancel, and any other value OK alone.
	 */
	public static void showDialog(int buttonSet, int iconResourceID) {

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				CoreApplication.getInstance().currentActivity, R.style.Dialog));

		setupButtons(builder, iconResourceID, buttonSet);
		
		//Create and show the message box dialog
		AlertDialog dialog = builder.create();

		dialog.setCancelable(false); //set message not to be cancelable, if Back button is clicked.
		dialog.setCanceledOnTouchOutside(false); //set message not to be cancelable, if clicked outside message area
		
		// Every button's click ends in dismiss(), so this listener runs after the result code has
		// been written.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialogInterface) {
				notifyMessageWaiter();
				CoreApplication.getInstance().currentDialog = null;
			};
		});
		
		// Published so other code can reach the open dialog; the dismiss listener sets it back to
		// null.
		CoreApplication.getInstance().currentDialog = dialog;

		dialog.show();
	}

	private static void setupButtons(AlertDialog.Builder builder, final int iconResourceID, final int buttonSet) {

		// The message must be placed in g_mg_value before showDialog is called, because text,
		// title and the result all go through this one object.
		final MessageBoxData message = CoreApplication.getInstance().g_mg_value;

		builder.setMessage(message.text);
		builder.setTitle(message.title);
		builder.setIcon(iconResourceID);
		
		// If translate or a builder call throws, the buttons added before the failure stay and the
		// dialog is still created and shown.
		try {
			// Result codes stay fixed per label across all sets: OK 1, Cancel 2, Abort 3, Retry 4,
			// Ignore 5, Yes 6, No 7.
			switch (buttonSet) {
			case 1: // OK / Cancel
				// The first label of each set goes on the negative slot and the last on the
				// positive slot, so slot names do not match the label's meaning.
				builder.setNegativeButton(ClientManager.getInstance().getRequestStore().translate("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// Set before dismiss() so the waiter reads this value once it is notified.
						message.result = 1;
						dialogInterface.dismiss();
					}
				});

				builder.setPositiveButton(ClientManager.getInstance().getRequestStore().translate("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 2;
						dialogInterface.dismiss();
					}
				});
				break;

			case 2: // Abort / Retry / Ignore
				builder.setNegativeButton(ClientManager.getInstance().getRequestStore().translate("Abort"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 3;
						dialogInterface.dismiss();
					}
				});

				builder.setNeutralButton(ClientManager.getInstance().getRequestStore().translate("Retry"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 4;
						dialogInterface.dismiss();
					}
				});

				builder.setPositiveButton(ClientManager.getInstance().getRequestStore().translate("Ignore"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 5;
						dialogInterface.dismiss();
					}
				});
				break;

			case 3: // Yes / No / Cancel
				builder.setNegativeButton(ClientManager.getInstance().getRequestStore().translate("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 6;
						dialogInterface.dismiss();
					}
				});

				builder.setNeutralButton(ClientManager.getInstance().getRequestStore().translate("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 7;
						dialogInterface.dismiss();
					}
				});

				builder.setPositiveButton(ClientManager.getInstance().getRequestStore().translate("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 2;
						dialogInterface.dismiss();
					}
				});
				break;

			case 5: // Retry / Cancel
				builder.setNegativeButton(ClientManager.getInstance().getRequestStore().translate("Retry"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 4;
						dialogInterface.dismiss();
					}
				});

				builder.setPositiveButton(ClientManager.getInstance().getRequestStore().translate("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 2;
						dialogInterface.dismiss();
					}
				});
				break;

			case 4: // Yes / No
				builder.setNegativeButton(ClientManager.getInstance().getRequestStore().translate("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 6;
						dialogInterface.dismiss();
					}
				});

				builder.setPositiveButton(ClientManager.getInstance().getRequestStore().translate("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 7;
						dialogInterface.dismiss();
					}
				});
				break;

			// Reached for 0, negative values and anything above 5.
			default:
				builder.setPositiveButton(ClientManager.getInstance().getRequestStore().translate("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						message.result = 1;
						dialogInterface.dismiss();
					}
				});
				break;
			}
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Object.notify wakes just one thread waiting on the mutex, and it must be called while
	 * holding that lock or it throws IllegalMonitorStateException.
	 */
	private static void notifyMessageWaiter() {

		//notify the waiting thread
		synchronized (CoreApplication.getInstance().g_MessageMutex) {
			CoreApplication.getInstance().g_MessageMutex.notify();
		}
	}
}
