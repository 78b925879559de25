/*
 * Receives WaitDialog's forwarded cancel and dismiss events, with the affected dialog.
 */
package com.ZENDAVEL.BarCodeReader.progress;

import android.content.DialogInterface;

public interface WaitDialogListener {
	void onCancelled(DialogInterface loadingDialog);
	void onDismissed(DialogInterface loadingDialog);
}
