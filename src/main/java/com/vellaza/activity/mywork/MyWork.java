/*
 * Hosts three child pages in a ViewPager, with a row of three text tabs and an underline image
 * above them. onActivityCreated first looks up the tab views through the activity, then builds the
 * pages and adapter, then sizes the underline to a third of the screen width. While the pager
 * scrolls, the underline's left margin follows the swipe offset. When a page settles, its tab
 * turns orange, the other tabs turn black, and currentIndex records that page for the next scroll
 * calculation. When the fragment is shown again, the middle page reloads its list.
 */
package com.vellaza.activity.mywork;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.common.FragmentAdapter;
import com.vellaza.activity.mywork.tab.MyWorkFragment;
import com.vellaza.activity.mywork.tab.RankingFragment;
import com.vellaza.activity.mywork.tab.WorkCenterFragment;

import java.util.ArrayList;
import java.util.List;

public class MyWork extends Fragment {
    
    private TextView workCenterTab; //作业中心
    private TextView myWorkTab;     //我的作业
    private TextView rankingTab;    //排行榜
    private ImageView tabLine;      //tab标识线
    /**
     * Pixel width of the default display, set in initTabLineWidth; it is split into three equal
     * tab slots.
     */
    private int screenWidth;        //屏幕宽度
    /**
     * Page selected last, starting at 0; onPageScrolled compares it with position to tell which
     * way a swipe is moving.
     */
    private int currentIndex;       //当前页的索引
    private ViewPager viewPager;
    
    private WorkCenterFragment workCenterFg;   //作业中心
    private MyWorkFragment mWorkFg;             //我的作业
    private RankingFragment rankingFg;          //排行榜
    private FragmentAdapter mFragmentAdapter;
    /**
     * List order fixes the page index: 0 work center, 1 my works, 2 ranking, matching the tabs
     * recoloured in onPageSelected.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Not attached to the container here, because the fragment manager adds the returned view
       // itself.
       View view = inflater.inflate(R.layout.my_work, container, false);
       return view;
    }   

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: init needs viewPager from findById, and initTabLineWidth needs tabLine
        // from it; lookups go through the activity, whose layout holds this fragment's view by
        // now.
        findById();
        init();
        initTabLineWidth();
    }
    
    /**
     * Shown again from the bottom tabs: my works are reloaded, as works made, published or deleted
     * elsewhere meanwhile change them. Until the pager has laid out the page, it loads itself.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mWorkFg.getView() != null) {
            mWorkFg.loadMyWork();
        }
    }

    private void findById() {
        workCenterTab = (TextView) getActivity().findViewById(R.id.my_work_top_tab_workcenter_title);
        myWorkTab = (TextView) getActivity().findViewById(R.id.my_work_top_tab_my_title);
        rankingTab = (TextView) getActivity().findViewById(R.id.my_work_top_tab_ranking_title);
        tabLine = (ImageView) getActivity().findViewById(R.id.my_work_top_tab_line);
        viewPager = (ViewPager) getActivity().findViewById(R.id.my_work_tab_viewpager);
    }

    private void init() {
        workCenterFg = new WorkCenterFragment();
        mWorkFg = new MyWorkFragment();
        rankingFg = new RankingFragment();
        mFragmentList.add(workCenterFg);
        mFragmentList.add(mWorkFg);
        mFragmentList.add(rankingFg);
        // The child fragment manager makes the three pages belong to this fragment rather than to
        // the activity.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With a 1080 px width each slot is 360. From page 0 (position 0), offset 0.5
                // gives 0.5*360 = 180. Going back from page 1, position is 0 and the offset falls
                // from 1 to 0, so at 0.25 the margin is -(0.75*360) + 360 = 90. Any other pair
                // leaves the margin as it was.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // 根据滑动偏移移动标识线
                if (currentIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth/3));
                } else if (currentIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth/3));
                } else if (currentIndex == 1 && position == 1) {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth/3));
                } else if (currentIndex == 2 && position == 1) {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth/3));
                }
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                resetTextView();
                switch (position) {
                case 0:
                    workCenterTab.setTextColor(getActivity().getResources().getColor(R.color.orange));
                    break;
                case 1:
                    myWorkTab.setTextColor(getActivity().getResources().getColor(R.color.orange));
                    break;
                case 2:
                    rankingTab.setTextColor(getActivity().getResources().getColor(R.color.orange));
                    break;
                }
                // Stored after recolouring, so the next onPageScrolled measures from the page that
                // has just settled.
                currentIndex = position;
            }
        });
        
    }

    private void resetTextView() {
        workCenterTab.setTextColor(Color.BLACK);
        myWorkTab.setTextColor(Color.BLACK);
        rankingTab.setTextColor(Color.BLACK);
    }
    
    /**
     * 设置滑动条的宽度为屏幕的1/3
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // Integer division: with a 1080 px screen the underline is 360 px wide, one tab slot.
        lp.width = screenWidth / 3;
        tabLine.setLayoutParams(lp);
    }
 }
