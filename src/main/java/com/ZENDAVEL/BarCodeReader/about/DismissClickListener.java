/*
 * Button handler that closes the dialog it belongs to, whatever button was pressed.
 */
package com.ZENDAVEL.BarCodeReader.about;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) { 
		dialog.dismiss();
	}
}
