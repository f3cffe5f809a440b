package com.belmetix.mobile.sdk.activities;

import android.app.Activity;
import android.os.Bundle;

import com.alvizo.android.motoxtreme.R;
import com.belmetix.mobile.sdk.AdManagerFactory;
import com.belmetix.mobile.sdk.AdView;
import com.belmetix.mobile.sdk.IAdManager;

/**
 * Activity that holds the Belmetix ad manager and ad view.
 */
public class BelmetixSDKActivity
                extends Activity {
        
        private AdView adView;
        private IAdManager iadManager;
        
        /**
         * Called when the activity is first created.
         */
        @Override
        public void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

            //  Create the Belmetix ad manager
            iadManager = AdManagerFactory.createInstance(getApplication());
            //  Initial view
            setContentView(R.layout.level_view);


                
            // This must follow setContentView, because findViewById only finds views in the
            // inflated layout.
            setupViews();
        }
        
        /**
         * Returns null until onCreate has run.
         */
        public IAdManager getAdManager()
        {
            return iadManager;
        }
        
        /**
         * setupViews
         * Initialize all views needed.
         */
        private void setupViews() {
            /**
             * Set up the ad view here.
             */
            adView = (AdView)findViewById(R.id.adview);
            

        }

}
