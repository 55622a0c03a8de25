/*
 * Shows a title-less screen for a text ad delivered through intent extras: a title, an
 * HTML-formatted message, a close button and an open button. onCreate binds the views and then
 * passes its launch intent to onNewIntent. This way a first launch and a relaunch with a new
 * intent fill the screen in the same way. open_ad starts MainActivity with the ad's link code, an
 * AD notification type and the message id, then closes this screen.
 */
package com.miverex.swaida.places;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class TextAdActivity extends Activity {
    
    private static final String TAG = "AYNA Text ADs";
    static Context context;
    TextView adTitle;

    boolean isPlaying;
    Intent streamService;
    SharedPreferences prefs;
    String url;
    String link;
    String msgId;
    ImageView infoButton;
    private String msgText;
    private String msgTitle;

    TextView adButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_ad_activity);
        context = this;
        
        adTitle = (TextView) findViewById(R.id.ad_title);
        adButton = (TextView) findViewById(R.id.ad_full_page);
        
        ImageView closeButton = (ImageView) findViewById(R.id.close_ad);
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        infoButton = (ImageView) findViewById(R.id.open_ad);
        
        infoButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                open_ad();
            }
        });

        // Must run after the views are bound, because onNewIntent writes to adTitle, adButton and
        // infoButton.
        onNewIntent(getIntent());
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "App stopped");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "App destoryed");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    // new intent invoked when app is already running
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Retrieve data from bundle in notification
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        
        // A missing extras bundle becomes an empty one, so each getString here returns null
        // instead of failing.
        url = extras.getString("aynaAdImageUrl");
        
        // Relative lCode
        link = extras.getString("aynaAdLink");
        msgId = extras.getString("msgId");
        msgText = extras.getString("msgText");
        msgTitle = extras.getString("msgTitle");
        // The open button is hidden every time an intent is shown.
        infoButton.setVisibility(View.GONE);
        
        adTitle.setText(msgTitle);
        
        // Only a non-empty message, parsed as HTML, replaces the button text. Otherwise the
        // layout's own text stays.
        if (msgText != null && !msgText.equals(""))
            adButton.setText(Html.fromHtml(msgText));
        
    }
    
    public void open_ad() {
        // Launches the main activity with the linked listing
        Intent i = new Intent(TextAdActivity.this, MainActivity.class);
        // The link and msgId are passed on as they came, which is null when the extras lacked
        // them.
        i.putExtra("lCode", link);
        i.putExtra("notification_type", "AD");
        
        // appending the message number selected
        i.putExtra("msgId", msgId);
        startActivity(i);
        
        // Finishing removes this screen, so pressing back from MainActivity does not return to the
        // ad.
        finish();

        
    }
}
