/*
 * Makes each subclass run with the language held by CustomLanguage. attachBaseContext wraps the
 * base context with that language before the activity uses it, and onCreate then sets the title
 * again from the activity's manifest label.
 */
package com.taltaro.cityss.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.language.CustomLanguage;

@SuppressLint("Registered")
public class BaseLocaleActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if ( DebugFlags.logEnabled ) Log.d("cityss", "attachBaseContext - " + CustomLanguage.getLanguage());
        // The wrapping must happen here, before super.attachBaseContext, because the activity
        // reads its resources through the context it receives.
        super.attachBaseContext(CustomLanguage.wrapContext( newBase, CustomLanguage.getLanguage() ));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        applyManifestLabel();
    }

    // Re-applies the activity's manifest label so it is resolved with the wrapped locale
    private void applyManifestLabel(){
        try{
            ActivityInfo ai = getPackageManager().getActivityInfo( getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = ai.labelRes;
            // A labelRes of 0 means the manifest gives no label resource, so the current title is
            // kept; a missing component is ignored in the same way.
            if(labelRes != 0) setTitle(labelRes);
        } catch(PackageManager.NameNotFoundException ignored){}

    }

}
