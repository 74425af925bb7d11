/*
 * Shows a full-screen, swipeable sequence of guide images and lets the user leave through a start
 * button. The button appears only on the last page. initGuideView turns each entry of imgResArr
 * into a centre-cropped ImageView and gives the finished list to GuidePageAdapter. The adapter
 * adds and removes those same view objects as pages come and go. The page listener shows or hides
 * the start button from the selected position, so the length of imgResArr decides which page
 * counts as last.
 */
package com.draterio.android.insurance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterio.android.insurance.R;
import com.minofen.appbasemodule.appcore.AppConfig;
import com.minofen.appbasemodule.ui.ActivityBase;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends ActivityBase{

    private ViewPager vp_guide;
    /**
     * Array order is page order, and the last entry is the page that reveals the start button.
     */
    private int[] imgResArr = {R.mipmap.img_guide_one, R.mipmap.img_guide_two, R.mipmap.img_guide_three};

    /**
     * Preference key written as true once the user taps the start button.
     */
    public static final String CACHE_KEY="isFirst";

    Activity mActivity;
    TextView tv_start; //开始按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActivityFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mActivity=this;
        setStatusBarColor();
        showActionBar(false);
        initView();
        initListener();
    }

    private void initView() {
        vp_guide = findViewById(R.id.vp_guide);
        tv_start=findViewById(R.id.tv_start);
        initGuideView();
    }


    private void initListener() {
        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int olePagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                olePagerPos = position;
                //如果 滚动到最后一个页面的话
                if (position == imgResArr.length - 1) {
                    // With the three images here, only position 2 makes the button visible, and
                    // swiping back to 0 or 1 hides it again.
                    tv_start.setVisibility(View.VISIBLE);
                } else
                    tv_start.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before MainActivity opens, and finish removes the guide so
                // Back does not return to it.
                AppConfig.instance.putBoolean(CACHE_KEY,true);
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                GuideActivity.this.finish();
            }
        });
    }

    //布局生成引导页面View
    private void initGuideView() {
        List<View> viewList = new ArrayList<>();
        // One view is built per image up front, so the adapter never inflates anything itself.
        for (int i = 0; i < imgResArr.length; i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(imgResArr[i]);
            viewList.add(imageView);
        }
        vp_guide.setAdapter(new GuidePageAdapter(viewList));
    }

    //引导页的Adapter
    public class GuidePageAdapter extends PagerAdapter {

        private List<View> viewList;

        public GuidePageAdapter(List<View> viewList){
            this.viewList=viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is returned as the page key, which isViewFromObject then matches
            // by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the list still holds it, so the same instance
            // is added back when the page returns.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }



}
