package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.BarCodeReader.about.AboutDialog;
import com.ZENDAVEL.BarCodeReader.imagestore.AppSettings;
import com.ZENDAVEL.common.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base screen for the app. onCreate creates an AppSettings and onDestroy releases it. It installs
 * the About, HowTo and Feedback options menu and is the click and key listener for its views.
 * Subclasses hook setup and teardown through init and deinit.
 */
public class BaseActivity extends com.ZENDAVEL.common.base.CommonActivity
					      implements	View.OnClickListener,
					      				View.OnKeyListener
{
	//	reader connection information
	protected AppSettings		reader		= null;
	
	/* function : getApkVersion
	 * input: Context ctx		the context whose package is queried
	 * output: String			the version name, or null if it cannot be found
	 * description:
	 * get barcode reader quickset version. 
	 * the version is from manifest.xml in this project
	 * */
	private String getApkVersion( Context ctx )
	{
		Logger.log( false, this, "getApkVersion" );
		
		// Stays null if the package lookup fails, and the feedback text then shows "null" as the
		// version.
		String version	= null;
		
		try
		{
			// get package manager
			PackageManager pm	= ctx.getPackageManager();
			
			// get package information
			PackageInfo info	= pm.getPackageInfo( ctx.getPackageName(), 0 );
			version				= info.versionName;		
		}
		catch( PackageManager.NameNotFoundException e )
		{
			// A lookup failure is only printed, and the method returns null instead of throwing.
			e.printStackTrace();
		}
		
		return version;
	}

	/* function: setTouchLockVisible
	 * input: boolean visible		true to show lock layout
	 * 								false to hide lock layout
	 * output: none
	 * description:
	 * show the lock layout to prevent user to do anything
	 * */
	protected void setTouchLockVisible( boolean visible )
	{
		Logger.log( false, this, "lockTouchScreenMode" );
		
		// Layouts without this ID make the call a no-op.
		View view	= findViewById( R.id.IDRELATIVE_LOCK_TOUCH_SCREEN );
		if( view != null )
		{
			// INVISIBLE keeps the lock view's layout space while it is hidden.
			view.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
			if( visible == true )
			{
				// Raises the lock view above its siblings so it is drawn over them.
				view.bringToFront();
			}
		}
	}

	/* function: init
	 * input: none
	 * output: boolean		false to finish the activity
	 * description:
	 * initialize the activity
	 * */
	protected boolean init()
	{
		Logger.log( false, this, "init" );

		// A subclass that finishes without calling setResult reports a cancel to its caller.
		setResult( RESULT_CANCELED );
		
		// Returning false makes onCreate finish the activity, so subclasses can override this to
		// refuse startup.
		return true;
	}

	/* function: launchActivity
	 * input: Context current							the caller's context
	 * 	      Class target								the activity that to be started
	 * output: boolean									true if target activity is started
	 * 													false if parameter is invalid
	 * description:
	 * the object activity will be started with the context you provide current
	 * */
	protected boolean launchActivity( Context current, Class target )
	{
		Logger.log( false, this, "launchActivity" );
		
		boolean retVal		= false;
		
		// A null context or class starts nothing and returns false.
		if( current != null && target != null )
		{
			Intent intent	= new Intent();
			
			intent.setClass( current, target );
			startActivity( intent );
			
			retVal			= true;
		}
		
		return retVal;
	}

	/* function		: setViewsClickListener
	 * input		: View target		root of the widgets
	 * 				  int[] views		widget ID array that a click listener will be set on
	 * output		: boolean			true if views is not empty,
	 * 									false otherwise
	 * description	:
	 * set the click listener to views under target
	 * the views are specified by views
	 * if target is null, then it will find views from the locate activity
	 * */
	protected boolean setViewsClickListener( View target, int[] views )
	{
		Logger.log( false, this, "setViewsClickListener" );
		
		//	check if views are valid
		if( views != null && views.length > 0 )
		{
			View view	= null;
			
			for( int i		= 0; i < views.length; i++ )
			{
				if( target == null )
				{
					// A null root searches the activity's own content view.
					view	= findViewById( views[ i ] );		
				}
				else
				{
					view	= target.findViewById( views[ i ] );
				}
				
				// IDs not found are skipped silently and do not change the return value.
				if( view != null )
				{
					view.setOnClickListener( this );
				}
			}
			
			// True only means the array was non-empty, not that any view was found.
			return true;
		}
		
		return false;
	}
	
	/* function		: setClickListeners
	 * input		: int[] views		widget ID array that a click listener will be set on
	 * output		: boolean			true if views is not empty,
	 * 									false otherwise
	 * description	:
	 * set the click listener to views
	 * the views are specified by views
	 * */
	protected boolean setClickListeners( int[] views )
	{
		Logger.log( false, this, "setViewsClickListener" );
		
		return setViewsClickListener( null, views );
	}
	
	/* function: deinit
	 * input: none
	 * output: none
	 * description:
	 * de-initialize the activity
	 * */
	protected void deinit()
	{
		Logger.log( false, this, "deinit" );
	}
	
	/* function: setHeaderBarTitle
	 * input: String title
	 * output: boolean		true if the title view exists
	 * description:
	 * set header bar title
	 * */
	protected boolean setHeaderBarTitle( String title )
	{
		Logger.log( false, this, "setHeaderBarTitle" );

		boolean retVal		= false;
		
		TextView view		= (TextView)findViewById( R.id.IDTEXT_TITLE );

		if( view != null )
		{
			view.setText( title );
			retVal			= true;
		}
		
		return retVal;
	}
	
	/* function: setHeaderBarTitleRes
	 * input: int titleRes								the new title's resource ID
	 * output: boolean									true if the title is set
	 * description:
	 * set header bar title
	 * */
	protected boolean setHeaderBarTitleRes( int titleRes )
	{
		Logger.log( false, this, "setHeaderBarTitle" );
		
		boolean retVal			= false;
		
		// Resource ID 0 is treated as "no title" and leaves the current title unchanged.
		if( titleRes != 0 )
		{
			TextView view		= (TextView)findViewById( R.id.IDTEXT_TITLE );
			if( view != null )
			{
				view.setText( titleRes );
				retVal			= true;
			}
		}
		
		return retVal;
	}

	/* function: launchHowTo
	 * input: none
	 * output: none
	 * description:
	 * start quick guide to show the information that is related to the barcode reader
	 * */
	protected void launchHowTo()
	{
		Logger.log( false, this, "launchHowTo" );

		//	invoke quick guide
		launchActivity( BaseActivity.this, QuickGuideActivity.class );
	}
	

	/* function: launchFeedback
	 * input: none
	 * output: none
	 * description:
	 * start email application to send feedback to designated email address
	 * */
	protected void launchFeedback()
	{
		Logger.log( false, this, "launchFeeback" );

		//	set feedback information
		DateFormat df		= new SimpleDateFormat( "yyyy/MM/dd kk:mm:ss" );
		Date date			= new Date();
		String dateString	= df.format( date );
		
		String versionNumber= getApkVersion( this );
		
		String feedback		= new String();
		feedback			+= getString( R.string.FeebackContent );
		feedback			+= "\r\n\r\n";
		feedback			+= "[Barcode Reader QuickSet Version: " + versionNumber + "]\r\n";
		feedback			+= "[Mobile OS version: " + Build.VERSION.RELEASE + "]\r\n";
		feedback			+= "[Device Information: " + Build.BRAND + " " + Build.MODEL + "]\r\n";
		
		String subject		= "ITDB Barcode Reader Quickset issue report [";
		subject				+= dateString;
		subject				+= 	"]";

		//	invoke SEND intent
		Intent intent		= new Intent( Intent.ACTION_SEND );
		// EXTRA_EMAIL takes an array of recipient addresses.
		intent.putExtra( Intent.EXTRA_EMAIL,	new String[]{ "feedback@vendor.example" } );
		intent.putExtra( Intent.EXTRA_SUBJECT,	subject );
		intent.putExtra( Intent.EXTRA_TEXT,		feedback );
		
		// message/rfc822 limits the chooser to apps that accept email messages.
		intent.setType( "message/rfc822" );
		startActivity(Intent.createChooser( intent, getString( R.string.Feedback ) ) );
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Logger.log( false, this, "onCreate" );
		
		//	allocate the reader
		reader			= new AppSettings( this );
		
		if( !init() )
		{
			finish();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		
		Logger.log( false, this, "onDestroy" );
		
		// Runs before reader is released, so subclass teardown can still use it.
		deinit();
		
		//	de-allocate the reader
		if( reader != null )
		{
			reader.release();
			// Cleared so the null check above cannot release it twice.
			reader		= null;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		
		Logger.log( false, this, "onConfigurationChanged" );
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu( Menu menu )
	{
		//	initialize options menu: about, how to, feedback
		menu.add( Menu.NONE, 0, Menu.NONE, R.string.About );
		// Item IDs 0, 1 and 2 must match the cases in onOptionsItemSelected.
		menu.add( Menu.NONE, 1, Menu.NONE, R.string.HowTo );		
		menu.add( Menu.NONE, 2, Menu.NONE, R.string.Feedback );

		return super.onCreateOptionsMenu( menu );
	}

	/**
	 * @details
	 * handles click listener
	 */
	public void onClick( View v )
	{
		Logger.log( false, this, "onClick" );
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean retVal			= true;
		
		switch( item.getItemId() )
		{
			// Handled items return true, and unknown IDs are passed to the superclass.
			case 0:
			{
				//	invoke about dialog
				AboutDialog.show( this );

			}
			break;

			case 1:
			{
				launchHowTo();
			}
			break;
				
			case 2:
			{
				launchFeedback();
			}
			break;

			default:
			{
				retVal			= super.onOptionsItemSelected( item );
			}
			break;
		}

		return retVal;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	public boolean onKey( View v, int keyCode, KeyEvent event )
	{
		Logger.log( false, this, "onKey" );
		
		// Returning false leaves the key event to default handling.
		return false;
	}
}
