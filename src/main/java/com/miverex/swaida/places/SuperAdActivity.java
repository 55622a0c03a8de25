/*
 * Shows the splash layout without a title bar, requesting that feature before the content is set
 * as the platform requires.
 */
package com.miverex.swaida.places;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class SuperAdActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_layout);
    }
}
