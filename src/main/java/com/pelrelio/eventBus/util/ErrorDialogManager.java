/*
 * Keeps a fragment registered on an EventBus only while it is in the foreground, so its events
 * arrive only then. Both fragments get the bus from sFactory.config, so sFactory must be set
 * before either one is created or resumed. HoneycombManagerFragment registers in onResume and
 * unregisters in onPause. SupportManagerFragment registers as early as onCreate and skips the
 * first onResume after that, so it is not registered twice.
 */
package com.pelrelio.eventBus.util;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Bundle;

import com.pelrelio.eventBus.EventBus;

public class ErrorDialogManager {

    public static ErrorDialogFragmentFactory<?> sFactory;
    
    public ErrorDialogManager() {
	}
    
    @TargetApi(11)
    public static class HoneycombManagerFragment extends Fragment {

        private EventBus registrar;
        
        public HoneycombManagerFragment() {
		}
        
        @Override
        public void onResume() {
        	super.onResume();
        	registrar = sFactory.config.getEventBus();
			registrar.register(this);
        }
        
        @Override
        public void onPause() {
        	registrar.unregister(this);
        	super.onPause();
        }
    }

    public static class SupportManagerFragment extends androidx.fragment.app.Fragment {
      
        private EventBus registrar;
        /**
         * Set in onCreate so that the onResume that follows creation does not register a second
         * time; each later resume registers again after onPause unregistered.
         */
        private boolean skipNextResume;
        
    	public SupportManagerFragment() {
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		registrar = sFactory.config.getEventBus();
			registrar.register(this);
			skipNextResume = true;
    	}
    	
    	@Override
    	public void onResume() {
    		super.onResume();
    		if (skipNextResume) {
    			skipNextResume = false;
    		} else {
    			// The bus is looked up again in case sFactory.config now returns a different one
    			// than at creation.
    			registrar = sFactory.config.getEventBus();
    			registrar.register(this);
    		}
    	}
    	
    	@Override
    	public void onPause() {
    		registrar.unregister(this);
    		super.onPause();
    	}
    }
}
