/*
 * Shows a full-screen, first-run guide as swipeable image pages chosen by the device language.
 * Tapping img_guide or reaching the third page calls gotoLogin. gotoLogin writes SP_KEY_FIRSTLOGIN
 * as false to the same preferences file the splash screen reads, then opens LoginActivity. The
 * splash screen sends users here only while that flag is still missing or true.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class V2GuideActivity extends BaseActivity {

    /**
     * Each locale array has three entries, which gives three pages. The final 0 entry is the third
     * page, the one whose selection triggers gotoLogin.
     */
    private int[] guideImagesZh = new int[]{
            R.drawable.v2_guide1,
            R.drawable.v2_guide2,
            0
    };
    private int[] guideImagesEn = new int[]{
            R.drawable.v2_guide1_en,
            R.drawable.v2_guide2_en,
            0
    };
    private int[] guideImagesJp = new int[]{
            R.drawable.v2_guide1_jp,
            R.drawable.v2_guide2_jp,
            0
    };
    private int[] guideImagesPt = new int[]{
            R.drawable.v2_guide1_pt,
            R.drawable.v2_guide2_pt,
            0
    };

    private SharedPreferences prefs;
    private ImageView guideImage;

    private ViewPager viewPager;
    private GuidePagerAdapter guideAdapter;
    private List<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content, so this
        // order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_v2_guide);
        // Same file name as the splash screen uses, so the first-login flag written here is the
        // one read there.
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
        onLoadCancel();
    }

    private void onLoadCancel() {
        pageViews = new ArrayList<View>();
        guideImage = (ImageView)findViewById(R.id.img_guide);

        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });

        // One LayoutParams instance is shared by every page; each page fills the pager.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int[] guideImages = getGuideImages();
        // Builds one ImageView per array entry, stretched with FIT_XY. The page count therefore
        // equals the array length.
        for(int i = 0; i < guideImages.length; ++i) {
            ImageView v = new ImageView(this);
            v.setLayoutParams(relativeParams);
            v.setImageResource(guideImages[i]);
            v.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(v);
        }

        viewPager = (ViewPager) findViewById(R.id.guide_viewpage);

        guideAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(guideAdapter);

        // Selecting position 2 leaves the guide. With three pages, a swipe onto the last page goes
        // straight to login.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // the third, empty page leads on to login
                if(position == 2) {
                    gotoLogin();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Chooses the array by language code only. "zh" selects the Chinese array and "ja" the
     * Japanese one; any language other than zh, en, ja or pt falls back to English.
     */
    private int[] getGuideImages() {
        Locale locale = getResources().getConfiguration().locale;
        if(locale.getLanguage().equals("zh")) {
            return guideImagesZh;
        }else if(locale.getLanguage().equals("en")) {
            return guideImagesEn;
        }else if(locale.getLanguage().equals("ja")) {
            return guideImagesJp;
        }else if(locale.getLanguage().equals("pt")) {
            return guideImagesPt;
        }
        //默认英文
        return guideImagesEn;
    }

    /**
     * Returns a single guide drawable. Unlike getGuideImages, it tests the country before the
     * language, so "zh" with country "TW" or "HK" gets the zh_ft image rather than v2_guide1.
     * Codes are lower-cased before comparing, and unmatched languages get the English image.
     */
    private int getLocaleGuideRes() {
        Locale locale = getResources().getConfiguration().locale;
        LogUtil.Logger2.d("AAAAA", "locale.getLanguage():" + locale.getLanguage() + ", " + locale.getCountry());
        if(locale.getCountry().toLowerCase().equals("hk") || locale.getCountry().toLowerCase().equals("tw")) {
            return R.drawable.v2_guide1_zh_ft;
        } else if(locale.getLanguage().toLowerCase().equals("zh")) {
            return R.drawable.v2_guide1;
        } else if(locale.getLanguage().toLowerCase().equals("en")) {
            return R.drawable.v2_guide1_en;
        } else if(locale.getLanguage().toLowerCase().equals("ja")) {
            return R.drawable.v2_guide1_jp;
        } else if(locale.getLanguage().toLowerCase().equals("pt")) {
            return R.drawable.v2_guide1_pt;
        } else if(locale.getLanguage().toLowerCase().equals("ar")) {
            return R.drawable.v2_guide1_ar;
        } else if(locale.getLanguage().toLowerCase().equals("de")) {
            return R.drawable.v2_guide1_de;
        } else if(locale.getLanguage().toLowerCase().equals("fr")) {
            return R.drawable.v2_guide1_fr;
        } else if(locale.getLanguage().toLowerCase().equals("id")) {
            return R.drawable.v2_guide1_id;
        } else if(locale.getLanguage().toLowerCase().equals("ko")) {
            return R.drawable.v2_guide1_ko;
        } else if(locale.getLanguage().toLowerCase().equals("ms")) {
            return R.drawable.v2_guide1_ms;
        } else if(locale.getLanguage().toLowerCase().equals("pl")) {
            return R.drawable.v2_guide1_pl;
        } else if(locale.getLanguage().toLowerCase().equals("ru")) {
            return R.drawable.v2_guide1_ru;
        } else if(locale.getLanguage().toLowerCase().equals("th")) {
            return R.drawable.v2_guide1_th;
        } else if(locale.getLanguage().toLowerCase().equals("vi")) {
            return R.drawable.v2_guide1_vi;
        }else
            return R.drawable.v2_guide1_en;
    }

    /**
     * The pages are fixed views kept in the list. The pager adds and removes the same instances as
     * it scrolls instead of creating new ones.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public GuidePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        /**
         * Only removes the view from the pager. The list keeps it, so instantiateItem can add it
         * back later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * commit writes the flag synchronously before LoginActivity starts, so a relaunch after this
     * point skips the guide.
     */
    private void gotoLogin() {
        prefs.edit().putBoolean("SP_KEY_FIRSTLOGIN", false).commit();
        startActivity(new Intent(this, LoginActivity.class));
        overrideEnterAnim();
        finish();
    }
}
