/*
 * Reads the extras appName and authoritiesFileProvider from its launching intent, starts the
 * intent that Util.intentInstallApk builds from them, and then finishes at once, whether or not an
 * intent was present.
 */
package com.dalleria.touchen_mguard_4_0;

import android.app.Activity;
import android.os.Bundle;

import com.dalleria.touchen_mguard_4_0.utils.Util;

public class OneGuardInstaller extends Activity {
    private static final String TAG = OneGuardInstaller.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(getIntent() != null) 
        {
        	String appName = getIntent().getStringExtra("appName");
        	String authorities = getIntent().getStringExtra("authoritiesFileProvider");
            
        	startActivity(Util.intentInstallApk(getApplicationContext(), appName, authorities));
        }
        
        finish();
    }
}
