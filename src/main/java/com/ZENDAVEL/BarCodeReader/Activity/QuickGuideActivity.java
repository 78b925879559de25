/*
 * Shows a pager of guide images with a row of page indicator buttons and hides the shared header
 * and footer. Each indicator gets view id 16 plus its index. onClick turns a button id back into a
 * page number, and onPageSelected finds the buttons again by id to switch their icons. The
 * backward button finishes the activity.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

public class QuickGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Its length fixes the page count, the number of indicator buttons and the button id range,
	 * which is 16 to 21 for these six images.
	 */
	static final int[] pageImages =
	{ R.drawable.quick_guide_0, R.drawable.quick_guide_1, R.drawable.quick_guide_2, R.drawable.quick_guide_3, R.drawable.quick_guide_4, R.drawable.quick_guide_5 };
	
	private static final int[] backwardButtonIds = { R.id.IDIV_BACKWARD };
	
	final int pageCount = pageImages.length;
	
	private boolean guideStarted = false;
	private ViewPager viewPager = null;
	private QuickGuidePagerAdapter pagerAdapter = null;
	
	private void initQuickGuide()
	{
		Logger.log(false, this, "initQuickGuide");
		
		pagerAdapter = new QuickGuidePagerAdapter(this, this);
		viewPager = (ViewPager) findViewById(R.id.IDVP_QUICK_GUIDE_CONTAINER);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.IDLINEAR_QUICK_GUIDE_BUTTONS_CONTAINER);
		for (int i = 0; i < pageCount; ++i)
		{
			// Inflated with no parent, so each button is attached by addView below. A null result
			// is skipped, and that page then has no indicator.
			ImageButton imageButton = (ImageButton) inflater.inflate(R.layout.item_page_button, null);
			if (imageButton != null)
			{
				// page buttons get view ids starting at 16
				imageButton.setId(i + 16);
				imageButton.setOnClickListener(this);
				// Only the first button starts active, matching setCurrentItem(0). The others keep
				// the icon from item_page_button until a page is selected.
				if (i == 0)
				{
					imageButton.setImageResource(R.drawable.page_active);
				}
				buttonContainer.addView(imageButton);
			}
		}
		
		viewPager.setCurrentItem(0);
	}
	
	private void onBtnClickedBackward()
	{
		Logger.log(false, this, "onBtnClickedBackward");
		
		finish();
	}
	
	@Override
	public void onPageSelected(int position)
	{
		// Every indicator is refreshed, one active and the rest inactive, so the previous page
		// never needs to be remembered.
		if (position >= 0 && position < pageImages.length)
		{
			for (int i = 0; i < pageCount; ++i)
			{
				ImageButton imageButton = (ImageButton) findViewById(i + 16);
				if (imageButton != null)
				{
					imageButton.setImageResource(i == position ? R.drawable.page_active : R.drawable.page_deactive);
				}
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	@Override
	protected boolean init()
	{
		super.init();
		
		addMainClient(R.layout.content_quick_guide);
		
		View footerView = findViewById(R.id.IDRELATIVE_FOOTER_CONTAINER);
		if (footerView != null)
		{
			footerView.setVisibility(View.GONE);
		}
		
		View headerView = findViewById(R.id.IDRELATIVE_HEADER_CONTAINER);
		if (headerView != null)
		{
			headerView.setVisibility(View.GONE);
		}
		
		findViewById(R.id.IDIV_BACKWARD).setOnClickListener(this);
		setHeaderBarTitleRes(R.string.HowTo);
		
		initQuickGuide();
		
		setClickListeners(backwardButtonIds);
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		int viewId = v.getId();
		
		switch (viewId)
		{
			case R.id.IDIV_BACKWARD:
				onBtnClickedBackward();
				break;
			default:
				// Example: id 18 selects page 2, and ids outside 16 to pageCount + 15 are ignored.
				// These ids must not equal IDIV_BACKWARD, whose case is tested first.
				if (viewId >= 16 && viewId < pageCount + 16)
				{
					viewPager.setCurrentItem(viewId - 16);
				}
				break;
		}
	}
}
