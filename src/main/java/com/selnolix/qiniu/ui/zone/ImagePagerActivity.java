/*
 * Pages through an array of image URLs, one ImageDetailFragment per page, with a text indicator
 * showing the current page and the total. The URLs and the starting index come from the intent
 * extras "image_urls" and "image_index". After recreation, the position saved in
 * onSaveInstanceState replaces the extra.
 */
package com.selnolix.qiniu.ui.zone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class ImagePagerActivity extends FragmentActivity {

    private HackyViewPager pager;


    private TextView indicator;

    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        position = getIntent().getIntExtra("image_index", 0);
        String[] urls = getIntent().getStringArrayExtra("image_urls");
        
        pager = (HackyViewPager) findViewById(R.id.pager);
        // FragmentStatePagerAdapter destroys the fragments of pages that move out of range and
        // keeps only their saved state, so many images do not all stay in memory.
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        pager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);

        // Indicator numbers are 1-based: page index 0 of 3 shows as 1 of 3. The first text always
        // shows page 1, and later changes come from onPageSelected.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }
        });
        // The saved position wins over the intent extra, so recreation returns to the page that
        // was showing.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION);
        }
        pager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    // onSaveInstanceState
    private static final String STATE_POSITION = "STATE_POSITION";

    // ViewPagerAdapter
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Null when the intent has no "image_urls" extra. getCount then returns 0, so the pager
         * never asks getItem for a page.
         */
        public String[] imageUrls;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.imageUrls = fileList;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageUrls[position];
            return ImageDetailFragment.newInstance(url);
        }
    }

}
