/*
 * Hosts a five-tab ViewPager of overlay categories (magic, shiny, color, season, out), each page a
 * grid fragment that hands the tapped overlay to AdjustEffectsActivity. onCreate loads a banner
 * ad, restyles the tab strip and reads the tab titles before attaching OverlayPagerAdapter. The
 * static shouldClose flag makes this screen close itself on its next resume.
 */
package com.beltaTra.motionblur.photoglamour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.beltaTra.motionblur.R;
import com.beltaTra.motionblur.motionblur.OptionActivity;
import com.beltaTra.motionblur.motionblur.bitmaps.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SelectOverlaysActivity extends FragmentActivity {

    /**
     * Boxed Boolean. onResume compares it with == true, which unboxes it, so it must not be set to
     * null.
     */
    static Boolean shouldClose=false;
    PagerTabStrip pagerHeader;
    Bitmap overlayBitmap;
    OverlayPagerAdapter pagerAdapter;
    static String[] tabTitles;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_overlays);

        adView= (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if(!isNetworkConnected()){
            adView.setVisibility(View.GONE);
        }

        // Holds OptionActivity.sharedBitmap, not the cropped CropGlamaourActivity.bitmap.
        overlayBitmap=OptionActivity.sharedBitmap;
        getActionBar().hide();



        pagerHeader=(PagerTabStrip)findViewById(R.id.pager_header);
        pagerHeader.setTabIndicatorColor(Color.parseColor("#ffffff"));
        // Styles only the TextViews the strip holds at this moment. The typeface is reloaded
        // through ImageUtils.loadTypeface on each matching child.
        for(int i = 0; i < pagerHeader.getChildCount(); ++i) {
            if (pagerHeader.getChildAt(i) instanceof TextView) {
                TextView textViewToConvert = (TextView) pagerHeader.getChildAt(i);
                Typeface font = ImageUtils.loadTypeface(SelectOverlaysActivity.this, "Daiichi.ttf");
                textViewToConvert.setTypeface(font, Typeface.BOLD);
                textViewToConvert.setTextSize(20f);
            }
        }


        // Must be set before the adapter is attached. getPageTitle reads this static array at indexes 0
        // to 4, so the array resource needs at least five entries.
        tabTitles=getResources().getStringArray(R.array.allfragments);


        ViewPager vpPager = (ViewPager) findViewById(R.id.vpPager);
        // FragmentPagerAdapter keeps each page fragment it creates in this activity's support
        // fragment manager, so getItem runs only for a page that has no fragment yet.
        pagerAdapter = new OverlayPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(pagerAdapter);
        
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Finishes first, then resets the flag, so a later instance of this screen is not closed
        // on its own resume.
        if(shouldClose==true){
            finish();
            shouldClose=false;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than relying on the default back handling.
        finish();
    }
    /**
     * Supplies five pages. The count, the cases in getItem and the title cases must stay in step.
     */
    public static class OverlayPagerAdapter extends FragmentPagerAdapter {

        public OverlayPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }


        /**
         * Position order here must match the order of tabTitles. A position outside 0 to 4 returns
         * null, which a count of 5 keeps the pager from requesting.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MagicOverlayFragment();
                    break;
                case 1:
                    fragment = new ShinyOverlayFragment();
                    break;
                case 2:
                    fragment = new ColorOverlayFragment();
                    break;
                case 3:
                    fragment = new SeasonOverlayFragment();
                    break;
                case 4:
                    fragment = new OutOverlayFragment();
                    break;
                default:
                    break;

            }
            return fragment;
        }


        /**
         * Must equal the number of cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            return 5;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            String pagetitle = null;
            // Logs every title request at error level.
            Log.e("position", ""+position);
            
            // Each case returns tabTitles at the same index; any other position gives null.
            switch (position){
                case 0:
                    pagetitle= tabTitles[0];
                    break;
                case 1:
                    pagetitle= tabTitles[1];
                    break;
                case 2:
                    pagetitle= tabTitles[2];
                    break;
                case 3:
                    pagetitle= tabTitles[3];
                    break;
                case 4:

                    pagetitle= tabTitles[4];
                    break;
                default:
                    break;
            }
            return pagetitle;
        }



    }
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as not connected.
        if (ni == null) {
            return false;
        } else{
            return ni.isConnected();
        }
    }
  }
