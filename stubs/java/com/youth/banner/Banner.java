// Stands in for com.youth.banner.Banner of Banner 1.x (not served by any registry): an image carousel for XML on an
// androidx ViewPager. Each image path becomes a page loaded by the ImageLoader; a tap calls the OnBannerListener;
// auto play turns the pages every delay time; banner style 1 shows a row of dots for the current page.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each image of the list as one ViewPager page. start() builds the pages, and showImages
 * redraws them all whenever it runs. A Handler on the main looper turns the pages while auto play
 * is on. Unlike Banner 1.x, touching the pager does not pause auto play.
 */
public class Banner extends FrameLayout {
    private static final int STYLE_CIRCLE_INDICATOR = 1;
    private static final int GRAVITY_LEFT = 5, GRAVITY_RIGHT = 7;

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mShown = new ArrayList<>();

    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mBannerStyle = STYLE_CIRCLE_INDICATOR;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private boolean mStarted;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mShown.size() > 1) {
                // Goes from the last page back to the first with a scroll across all pages, where
                // Banner 1.x loops through added edge pages; for example, with 3 images, page 2
                // goes to (2 + 1) % 3 = 0.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mShown.size(), true);
            }
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        int margin = dp(8);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        addView(mIndicator, lp);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mShown.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = mImageLoader.createImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageLoader.displayImage(getContext(), mShown.get(position), image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.OnBannerClick(position);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /** 1 shows the dot indicator, 0 none. */
    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        mIndicator.setVisibility(bannerStyle == STYLE_CIRCLE_INDICATOR ? VISIBLE : GONE);
        return this;
    }

    /** 5 left, 6 centre, 7 right, along the bottom edge. */
    public Banner setIndicatorGravity(int type) {
        int horizontal = type == GRAVITY_LEFT ? Gravity.LEFT : type == GRAVITY_RIGHT ? Gravity.RIGHT
                : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        mIndicator.requestLayout();
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** Keeps the list; once started, the pages show its current content. */
    public Banner setImages(List<?> imageUrls) {
        mImages = imageUrls;
        if (mStarted) {
            showImages();
        }
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mPager.setPageTransformer(true, transformer.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(transformer.getName(), e);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds the pages from the images and starts auto play if it is on. */
    public Banner start() {
        mStarted = true;
        showImages();
        if (mAutoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        mHandler.removeCallbacks(mNextPage);
        if (mAutoPlay) {
            mHandler.postDelayed(mNextPage, mDelayTime);
        }
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mNextPage);
    }

    private void showImages() {
        mShown.clear();
        mShown.addAll(mImages);
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        mIndicator.removeAllViews();
        for (int i = 0; i < mShown.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.setMargins(dp(3), 0, dp(3), 0);
            mIndicator.addView(dot, lp);
        }
        // Only style 1 shows dots. Banner 1.x's number and title styles give no indicator here,
        // and a single image hides the dots as well.
        mIndicator.setVisibility(mBannerStyle == STYLE_CIRCLE_INDICATOR && mShown.size() > 1 ? VISIBLE : GONE);
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
