/*
 * Hosts the three billboard ranking pages (stock, department, institution) in a ViewPager, under
 * three text tabs and a sliding cursor. initViewPager builds the pages in that order and sizes the
 * cursor to one tab's width. Only after that does it create the page-change listener, whose step
 * distance depends on that size. Tab clicks and an event from AppSingleton move the pager, and
 * each page change recolours the tabs and animates the cursor.
 */
package com.zalterix.recommendstock.BillBoard;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zalterix.recommendstock.BaseClass.AppSingleton;
import com.zalterix.recommendstock.BaseClass.BaseViewPagerFragment;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.model.ValueHolder;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class BillBoardRankFragment extends BaseViewPagerFragment {
	private View rootView;
	private TextView tab1Text;
	private TextView tab2Text;
	private TextView tab3Text;

	private ImageView cursor;
	private ViewPager viewPager;
	private String date = null;


	/**
	 * Half of one tab's width in pixels, set by initCursor.
	 */
	private int cursorOffset = 0;
	/**
	 * Page the cursor was last moved to; it is the start point of the next animation.
	 */
	private int currentPosition = 0;
	private int cursorPadding = 0;

	private ArrayList<Fragment> fragments;

	private boolean viewCreated;

	/**
	 * Registers with AppSingleton so onSelectPagerEvent can be delivered; onDestroy() unregisters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister call in onDestroy.
		AppSingleton.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (rootView == null) {
            preferences = getActivity().getSharedPreferences(AppConfig.getInstance().prefsName,
                    android.app.Activity.MODE_PRIVATE);
            rootView = inflater.inflate(R.layout.fragment_billboard, container, false);
			tab1Text = (TextView) rootView.findViewById(R.id.tv_tab1);
			tab2Text = (TextView) rootView.findViewById(R.id.tv_tab2);
			tab3Text = (TextView) rootView.findViewById(R.id.tv_tab3);
			cursor = (ImageView) rootView.findViewById(R.id.cursor);
			viewPager = (ViewPager) rootView.findViewById(R.id.billboard_rank_viewpager);
			initViewPager();
			tab1Text.setOnClickListener(new TabClickListener(0));
			tab2Text.setOnClickListener(new TabClickListener(1));
			tab3Text.setOnClickListener(new TabClickListener(2));
			viewCreated=true;
		}
		// the cached view may still be attached to a previous parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

    @Subscribe
    public void onSelectPagerEvent(ValueHolder value) {
        // Any non-null event selects page 2, the institution ranking.
        if (value != null) {
            viewPager.setCurrentItem(2);
        }
    }

	@Override
	protected void loadData() {
		// Only checks readiness; each page loads its own data.
		if (!viewCreated || !visible) {
			return;
		}
	}

	/**
	 * The tab index equals the page index: 0 stock, 1 department, 2 institution.
	 */
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments = null;

		public MyPagerAdapter(FragmentManager supportFragmentManager,
				ArrayList<Fragment> fragments) {
			super(supportFragmentManager);
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Field initializers run when the listener is created, so cursorOffset must already be set
		 * by initCursor; for example, a 1080-pixel screen with three tabs gives an offset of 180
		 * and a step of 360 pixels.
		 */
		int one = cursorOffset * 2 + cursorPadding;
		int two = one * 2;

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				tab1Text.setTextColor(getResources().getColor(R.color.color_red));
				tab2Text.setTextColor(getResources().getColor(R.color.color_gray_hight));
				tab3Text.setTextColor(getResources().getColor(R.color.color_gray_hight));

			} else if (1 == arg0) {
				tab1Text.setTextColor(getResources().getColor(R.color.color_gray_hight));
				tab2Text.setTextColor(getResources().getColor(R.color.color_red));
				tab3Text.setTextColor(getResources().getColor(R.color.color_gray_hight));
			} else if (2 == arg0) {
				tab1Text.setTextColor(getResources().getColor(R.color.color_gray_hight));
				tab2Text.setTextColor(getResources().getColor(R.color.color_gray_hight));
				tab3Text.setTextColor(getResources().getColor(R.color.color_red));
			}

			// slide the cursor from the previous tab to the selected one
			TranslateAnimation animation = new TranslateAnimation(one
					* currentPosition, one * arg0, 0, 0);
			currentPosition = arg0;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private void initCursor(int len) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// 初始化ImageView控件
		ViewGroup.LayoutParams params = cursor.getLayoutParams();
		// The cursor is as wide as one tab's share of the screen, for example 1080 / 3 = 360.
		int offset = screenWidth / len;
		params.width = offset;
		cursor.setLayoutParams(params);
		this.cursorOffset = offset / 2;
		// 定义初始动画位置
		Matrix matrix = new Matrix();
		// Shifts the cursor image by half a tab inside its view before any animation.
		matrix.postTranslate(this.cursorOffset, 0);
		cursor.setImageMatrix(matrix);
	}

	public void initViewPager() {
		fragments = new ArrayList<Fragment>();
		BillBoardRankStockFragment stockFragment = new BillBoardRankStockFragment();
		BillBoardRankDepartmentFragment departmentFragment = new BillBoardRankDepartmentFragment();
		BillBoardRankInstitutionFragment instituntionFragment = new BillBoardRankInstitutionFragment();

		fragments.add(stockFragment);
		fragments.add(departmentFragment);
        fragments.add(instituntionFragment);
		initCursor(fragments.size());
		// A limit equal to the page count keeps every page alive while switching.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		// The listener is created after initCursor so that its step distance uses the computed
		// offset.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

    @Override
    public void onDestroy() {
        AppSingleton.getInstance().unregister(this);
        super.onDestroy();
    }
}
