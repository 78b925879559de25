/*
 * Shows a cancelable about box. It inflates an about layout, fills its version, web site and email
 * text views where the layout has them, and then puts the view in an alert dialog. The dialog's
 * single OK button closes it through DismissClickListener.
 */
package com.ZENDAVEL.BarCodeReader.about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.R;

public class AboutDialog{
	public AboutDialog(){}
	
	public static void show(Context context){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout root's own layout params are not applied; setView below
        // makes the dialog the parent.
        View view = layoutInflater.inflate(R.layout.content_about, null);
        
        TextView tvVersion = (TextView)view.findViewById(R.id.IDTV_VERSION);
        // Each lookup is null-checked, so a layout missing a field still shows the other fields.
        if( tvVersion !=null ){
        	try {
				// Reads this app's own manifest versionName, with flag 0 asking for no extra
				// package data; a versionName of 1.2 yields the Version label, a colon, a space
				// and 1.2.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
				tvVersion.setText( context.getString(R.string.Version)+": "+packageInfo.versionName ); 
			}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}        	
        }
        TextView tvWebSite = (TextView)view.findViewById(R.id.IDTV_WEB_SITE);
        if( tvWebSite !=null ){
        	tvWebSite.setText( "http://www.vendor.example" );
        }
        TextView tvMail = (TextView)view.findViewById(R.id.IDTV_EMAIL);
        if( tvMail !=null ){
        	tvMail.setText( "support@vendor.example" );
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setPositiveButton(R.string.OK, new DismissClickListener());
        builder.create().show();        
	}
}
