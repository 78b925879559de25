package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ZENDAVEL.BarCodeReader.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * @details
 * QuickGuidePagerAdapter handles data access of quick guide pager.
 */
class QuickGuidePagerAdapter extends PagerAdapter
{
	/**
	 * Supplies pageCount and pageImages, and pageImages needs at least pageCount entries.
	 */
	final QuickGuideActivity 	guideActivity;
	private ArrayList guideViews	= null;
	
	/**	initialize pager adapter	*/
	public QuickGuidePagerAdapter( QuickGuideActivity activity, Context ctx )
	{
		super();

		guideActivity	= activity;
		
		//	allocate the pager content array
		guideViews		= new ArrayList();
		
		LayoutInflater inflater	= (LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		ImageView pageView		= null;

		for( int i		= 0; i < guideActivity.pageCount; i++ )
		{
			// Every page is inflated and decoded here, so memory grows with the page count. A null
			// inflation drops that page and shifts later ones down one position.
			pageView		= (ImageView)inflater.inflate( R.layout.item_quick_guide, null );
			if( pageView != null )
			{
				pageView.setImageBitmap( loadGuideBitmap( ctx, QuickGuideActivity.pageImages[ i ] ) );
				guideViews.add( pageView );
			}
		}
	}
	
	/**	load guide bitmap	*/
	private Bitmap loadGuideBitmap( Context ctx, int resourceID )
	{
		BitmapFactory.Options options	= new BitmapFactory.Options();
		
		// RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha channel.
		options.inPreferredConfig		= Bitmap.Config.RGB_565;
		options.inPurgeable				= true;
		options.inInputShareable		= true;
		
		InputStream stream				= ctx.getResources().openRawResource( resourceID );
		Bitmap bitmap					= BitmapFactory.decodeStream( stream, null, options );
		try
		{
			stream.close();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * removes the guide view at the given position
	 */
	public void destroyItem( ViewGroup container, int position, Object object )
	{
		if( guideViews == null )
		{
			super.destroyItem( container, position, object );
		}
		else
		{
			container.removeView( (View)guideViews.get( position ) );
		}
	}
	
	/**	returns the number of guide pages	*/
	@Override
	public int getCount()
	{
		return guideViews == null ? 0 : guideViews.size();
	}

	@Override
	public void finishUpdate( ViewGroup container )
	{
	}
	
	/**	add a guide view to position */
	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		Object retVal					= null;
		
		if( guideViews == null )
		{
			retVal			= super.instantiateItem( container, position );
		}
		else
		{
			container.addView( (View)guideViews.get( position ), 0 );
			
			// The page view itself is the key, which isViewFromObject depends on.
			retVal			= guideViews.get( position );
		}
		
		return retVal;
	}
	
	/**
	 * a guide page view will response this call to determine whether to show the view or not
	 */
	public boolean isViewFromObject( View view, Object object )
	{
		// Identity works because instantiateItem returns the view as its key.
		return view == object;
	}
};
