/*
 * Gives activities a shared three-part screen. onCreate sets base_common_activity, and subclasses
 * then fill its main, header and footer RelativeLayout containers with their own layouts. Every
 * helper first gets the LayoutInflater system service and then goes through addChildView, which
 * finds the container by id and either hides it or appends the inflated view. Each step writes a
 * trace through Logger.log with false as its first argument.
 */
package com.ZENDAVEL.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

/**
 * The layout helpers only work after onCreate, since the containers come from
 * base_common_activity.
 */
public class CommonActivity extends Activity {

	/**
	 * A zero layout hides its container. All three zero returns false and changes nothing.
	 * Otherwise returns true even when a container is missing, since addChildView results are
	 * ignored.
	 */
	public boolean setLayouts(int main, int header, int footer ) {
		Logger.log(false, this, "addContentView");
		if( main != 0 || header != 0 || footer != 0 ){
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				this.addChildView( inflater, R.id.IDRELATIVE_MAIN_CLIENT_CONTAINER, main );
				this.addChildView( inflater, R.id.IDRELATIVE_HEADER_CONTAINER, header );
				this.addChildView( inflater, R.id.IDRELATIVE_FOOTER_CONTAINER, footer );
				return true;
			}			
		}

		return false;
	}
	
	/**
	 * Zero hides the container instead of inflating. Views are appended, so repeated calls stack,
	 * and nothing here makes a hidden container visible again.
	 */
	protected boolean addChildView( LayoutInflater inflater, int containerId, int resLayout  ){
		Logger.log(false, this, "addChildView" );
		if( inflater != null && containerId != 0 ){
			RelativeLayout pnlContainer = (RelativeLayout)findViewById(containerId);
			if( pnlContainer != null ){
				if( resLayout == 0 ){
					pnlContainer.setVisibility(RelativeLayout.GONE);
				}
				else{
					// With a null root, the layout_ attributes on the inflated root are not
					// applied; addView then gives the view the container's default parameters.
					View view = inflater.inflate(resLayout, null);
					if( view == null )
						return false;
					
					pnlContainer.addView(view);
				}
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike setLayouts, a zero layout returns false without touching the container, so this call
	 * can never hide the main area. The addChildView result is ignored, so true only means an
	 * inflater was found.
	 */
	public boolean addMainClient( int layout ) {
		Logger.log(false, this, "addMainClient" );
		if( layout != 0 ){
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        if (inflater != null) {
	        	this.addChildView( inflater, R.id.IDRELATIVE_MAIN_CLIENT_CONTAINER, layout );
	        	return true;
	        }			
		}
		return false;
	}

	/**
	 * Unlike addMainClient, this passes zero through, so a zero layout clears the footer and then
	 * hides it. It returns true whenever the inflater exists, even if the footer container is
	 * missing.
	 */
	public boolean addFooterBar( int layout ) {
		Logger.log(false, this, "addFooterBar");
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			return false;
		}
		// Cleared first so a new footer replaces the old one.
		RelativeLayout pnlFooter = (RelativeLayout)findViewById(R.id.IDRELATIVE_FOOTER_CONTAINER);
		if (pnlFooter != null) {
			pnlFooter.removeAllViews();
		}
		addChildView(inflater, R.id.IDRELATIVE_FOOTER_CONTAINER, layout);
		return true;
	}
	
	/**
	 * The default does nothing beyond the trace log, so an override does not need to call super.
	 */
	protected void setContentViewBefore(){
		Logger.log(false, this, "setContentViewBefore" );
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(false, this, "onCreate" );
		// Hook runs before the content view is set, so overrides can still request window
		// features.
		setContentViewBefore();
		setContentView(R.layout.base_common_activity);
    }
}
