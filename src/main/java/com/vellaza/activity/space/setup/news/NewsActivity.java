/*
 * Shows the user's news in two swipeable tabs in a ViewPager, with an underline bar that follows
 * the swipe and an orange label on the selected tab. onCreate order matters: initViews reads the
 * stored user name and creates the NewsService. findById must run before initTabLineWidth and
 * initFragment, which use tabLine and viewPager. Both tab fragments are built from listUserNews
 * for the same user ID.
 */
package com.vellaza.activity.space.setup.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.common.FragmentAdapter;
import com.vellaza.activity.space.setup.news.tab.MyNewsFragment;
import com.vellaza.activity.space.setup.news.tab.SystemNewsFragment;
import com.vellaza.db.service.bean.log.News;
import com.vellaza.db.service.news.NewsService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewsActivity extends BaseActivity {

	private ImageView tabLine;
	private TextView systemTab, myTab;
	private ViewPager viewPager;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;
	/** 定义两个Fragment对象 */
	private SystemNewsFragment systemFg;
	private MyNewsFragment myFg;
	/** Tab页面索引 */
	private int currentIndex;
	/** 屏幕宽度 */
	private int screenWidth;
	private SharedPreferences sp;
	private String userID = null;
	
	NewsService newsService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_news);
		initViews();
		initEvents();
		findById();
		initTabLineWidth();
		initFragment();
	}

	@Override
	protected void initViews() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The news owner is the stored "USER_NAME"; if none is stored, the query uses an empty
		// string.
		userID = sp.getString("USER_NAME","");
		newsService = new NewsService(this);
	}

	@Override
	protected void initEvents() {
		Button backButton = (Button) findViewById(R.id.setup_news_navigation_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_to_left_in,R.anim.back_to_right_out);
			}
		});
	}
	
	private void findById() {
		systemTab = (TextView) findViewById(R.id.setup_news_top_tab_system_title);
		myTab = (TextView) findViewById(R.id.setup_news_top_tab_my_title);
		tabLine = (ImageView) findViewById(R.id.setup_news_top_tab_line);
		viewPager = (ViewPager) findViewById(R.id.setup_news_tab_viewpager);
	}
	
	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		
		List<News> sysNews = newsService.listUserNews(userID);
		systemFg = new SystemNewsFragment(sysNews);
		List<News> myNews = newsService.listUserNews(userID);
		myFg = new MyNewsFragment(myNews);
		
		mFragmentList.add(systemFg);
		mFragmentList.add(myFg);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		// Tab 0 starts selected, which matches currentIndex's default of 0.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
				if (currentIndex == 0 && position == 0) {// 0-->1
					lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
				} else if (currentIndex == 1 && position == 0) {// 1-->0
					lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
				}
				tabLine.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				// Both labels go grey first, then only the selected one turns orange.
				resetTextView();
				switch (position) {
				case 0:
					systemTab.setTextColor(getResources().getColor(R.color.orange));
					break;
				case 1:
					myTab.setTextColor(getResources().getColor(R.color.orange));
					break;
				}
				// Updated after the colour change, so the next onPageScrolled measures from the
				// new tab.
				currentIndex = position;
			}
		});
	}
	
	/**
	 * 重置颜色
	 */
	private void resetTextView() {
		systemTab.setTextColor(getResources().getColor(R.color.color2));
		myTab.setTextColor(getResources().getColor(R.color.color2));
	}
	
	/**
	 * 设置滑动条的宽度为屏幕的1/2(根据Tab的个数而定)
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		// Uses the display's pixel width, so the bar is exactly half the screen. An odd width
		// loses one pixel through integer division.
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
		lp.width = screenWidth / 2;
		tabLine.setLayoutParams(lp);
	}
}
