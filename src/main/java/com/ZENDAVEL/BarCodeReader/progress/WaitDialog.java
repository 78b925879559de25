/*
 * Shows a modal wait indicator with no title and a transparent background: either a bare large
 * spinner or a layout with a message. The dialog field acts as the showing flag. While it is set,
 * show does nothing; dismiss clears it. When a listener is present at show time, this object
 * registers for the dialog's cancel and dismiss events and passes them on.
 */
package com.ZENDAVEL.BarCodeReader.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.R;

public class WaitDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	private Context context = null;
	private Dialog dialog = null;
	private WaitDialogListener listener = null;
	
	public WaitDialog(Context context){
		this.context = context;
	}

	
	public void dismiss(){
		if( dialog != null ){
			dialog.dismiss();
			// A back-key cancel closes the window but leaves this field set, so dismiss must still
			// run before a later show displays anything.
			dialog = null;
		}
	}
	
	public void show(int id, boolean cancelable){
		if( dialog == null ){
			dialog = new Dialog( context );
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));
			// The id is a string resource; 0 or less picks the spinner, as show(boolean) does by
			// passing 0.
			if( id <= 0 ){
				ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
				dialog.setContentView(progressBar);
			}
			else{
				dialog.setContentView(R.layout.custom_wait_dialog_layout);
				TextView tv = (TextView)dialog.findViewById(R.id.IDTV_WAIT_INFO);
				tv.setText( id );
			}
			
			dialog.setCancelable(cancelable);
			
			// Callbacks are attached only when the dialog is created, so a listener added later
			// misses this dialog's events.
			if( listener != null ){
				dialog.setOnCancelListener(this);
				dialog.setOnDismissListener(this);
			}
			
			dialog.show();
		}
	}
	
	public void show(boolean cancelable ){
		this.show( 0, cancelable );
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if( listener != null ){
			listener.onCancelled(dialog);
		}		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if( listener != null ){
			listener.onDismissed(dialog);
		}	
	}
}
