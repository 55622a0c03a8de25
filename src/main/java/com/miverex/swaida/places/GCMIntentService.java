/*
 * Handles push callbacks from GCMBaseIntentService. Registration and unregistration are passed to
 * the SwaidaPlaces application object, which each callback fetches lazily. onMessage parses the
 * "data" extra as a JSON array and copies each entry's fields into instance fields. It then builds
 * a big-picture notification and branches on notification_type: it opens an ad screen, sets badge
 * flags in SharedData, posts the notification, or for TEXTAD applies an action chosen by
 * app_action. A deleted-messages callback posts a plain notification through generateNotification.
 */
package com.miverex.swaida.places;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.SharedData;
import com.google.android.gcm.GCMBaseIntentService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Filled on first use by whichever callback runs, from the application context cast to
	 * SwaidaPlaces.
	 */
	private SwaidaPlaces aController = null;

	

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	/** The sender id of the app's pushes, with which MainActivity registers the device. */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		// Hands the sender id to GCMBaseIntentService, which handles the registration and message
		// intents for it.
		super(SENDER_ID);		
       
		   
	}
	
	/**
	 * Notification id passed to notify(), so a later push with the same id replaces the earlier
	 * notification instead of adding one.
	 */
	private int NOTIFICATION_ID;
    private String lCode;
	private String title;
	private String sound;
	private String aynaAdImageUrl;
	private String aynaAdLink;
	private String notification_type;
	private String bigPicture;	
	/**
	 * Used as the PendingIntent request code; pushes with different msgId get separate pending
	 * intents, while a repeat msgId overwrites the extras because of FLAG_UPDATE_CURRENT.
	 */
	private int msgId;
	private int numberOfMessages;
	Map<String, String> requestParams;
	
	

	 /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String regId) {

    	// The three SwaidaPlaces helpers gather device details that go to the server together with
    	// the registration id.
    	if (aController == null) aController  = (SwaidaPlaces) getApplicationContext();
        Log.i(TAG, "Device registered: regId = " + regId);
        String deviceName = SwaidaPlaces.getDeviceName(context);
        String countryCode = SwaidaPlaces.getCountryCode(context);
        String imei = SwaidaPlaces.getImei(context);
        PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        String version = pInfo.versionName;
        // The IMEI is sent twice, once as the UID and once as the IMEI argument.
        String aynaUID= imei;
        
         aController.register(context, aynaUID,
                deviceName, imei, countryCode, regId,null,version);
    }
    
    

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String regId) {
    	
    	if (aController == null) aController  = (SwaidaPlaces) getApplicationContext();
        Log.i(TAG, "Device unregistered");
        aController.unregister(context, regId);
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	if (aController == null) aController  = (SwaidaPlaces) getApplicationContext();
        Log.i(TAG, "Received message");
        // The payload is a JSON array string under the "data" extra; when that extra is absent,
        // the method does nothing at all.
        String data= intent.getExtras().getString("data");
        if(data!=null){
        
        String msg="";
        int app_action=0;
        // Only the c2dm RECEIVE action gets the full field parse; for other actions msg stays the
        // entry's title and the other fields keep earlier values.
        String intentAction=intent.getAction();
        
        try {
			// Every entry overwrites the same fields, so with two entries only the second one's
			// values reach the notification below.
			JSONArray jsonArray = new JSONArray(data);
			for(int i=0; i<jsonArray.length(); i++)
			{
			JSONObject json = jsonArray.getJSONObject(i);
			 msg = json.getString("title");    		          
			 // Reset per entry so an entry without the RECEIVE action does not inherit the
			 // previous entry's action.
			 app_action=0;
			 if (intentAction.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {

			 try {
			msg = json.getString("msg");		
			app_action	= json.getInt("app_action");
			 lCode = json.getString("lCode");
			 // Set as soon as lCode parses, so MainActivity keeps this code even when a later key
			 // is missing and the method returns.
			 MainActivity.PUSH_LISTING_CODE = lCode;
			 title = json.getString("title");
			aynaAdImageUrl = json.getString("aynaAdImageUrl");
			aynaAdLink = json.getString("aynaAdLink");
			sound = json.getString("sound");
			 msgId = json.getInt("msgId");
			NOTIFICATION_ID = json.getInt("NOTIFICATION_ID");
			notification_type = json.getString("notification_type");
			bigPicture = json.getString("bigPicture");
			
			} catch (Exception e) {
				// an incomplete entry aborts handling of the whole message
				return;
			}
			 }
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
        
        // Defaults: the launcher icon as the large icon and the splash image as the big picture,
        // used when nothing is downloaded.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
			       R.drawable.ic_launcher);
        
        Bitmap big_picture_bmp = BitmapFactory.decodeResource(context.getResources(),
			       R.drawable.splash_intro_landscape);
                
        // bigPicture is downloaded only for non-TEXTAD types with a non-empty URL. Picasso's get()
        // loads synchronously, and on IOException the splash image stays.
        if (!notification_type.equals("TEXTAD") && !bigPicture.equals("")) {
        try { 
        big_picture_bmp = Picasso.with(context).load(bigPicture).get();
        } catch (IOException e) {
        e.printStackTrace();
        }	
        }

        // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and hands it these extras
        // instead of stacking a new copy.
        Intent pushintent = new Intent(context, MainActivity.class);
        
        pushintent.putExtra("msgId", msgId);
        pushintent.putExtra("notification_type",notification_type);
		pushintent.putExtra("lCode", lCode);
        pushintent.putExtra("sound", sound);
        pushintent.putExtra("aynaAdImageUrl", aynaAdImageUrl);
        pushintent.putExtra("aynaAdLink", aynaAdLink);
        pushintent.putExtra("big_picture", bigPicture);        
        pushintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);        
       
		 PendingIntent contentIntent = PendingIntent.getActivity(context, msgId,
				 pushintent,PendingIntent.FLAG_UPDATE_CURRENT);
       
        	String noti_sound;

    		// Sound chosen by name: "notify" gives ding, "update" gives update, anything else
    		// gives alert_peculiar. If the stored notification-sound setting is off,
    		// alert_peculiar is used anyway; for example, "notify" with the setting off plays
    		// alert_peculiar.
    		if (sound.equals("notify")) 
    		{
    			noti_sound = "android.resource://" + context.getPackageName() + "/" + R.raw.ding;
    		} else
    		if (sound.equals("update")) 
    		{
    			noti_sound = "android.resource://" + context.getPackageName() + "/" + R.raw.update;
    		}else{
    			noti_sound = "android.resource://" + context.getPackageName() + "/" + R.raw.alert_peculiar;
    		}
    		final SharedData shd = new SharedData(getApplicationContext());
    		if (!shd.getNotification_sound()) {
    		noti_sound = "android.resource://" + context.getPackageName() + "/" + R.raw.alert_peculiar;
    		}
    		
    		
        	// setAutoCancel(false) keeps the notification in the shade after it is tapped.
        	Notification noti = new Notification.Builder(context)
        	 .setContentTitle(title).setContentText(msg).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.white32)			
			 .setLargeIcon(icon)
			 .setContentIntent(contentIntent).setSound(Uri.parse(noti_sound)).setAutoCancel(false)			 
			.setStyle(new Notification.BigPictureStyle()
			.bigPicture(big_picture_bmp))			
			.build(); 
        	numberOfMessages=0;
        	NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
			LogUtils.LOGD("msgId", String.valueOf(msgId));
			// AYNAAD posts no notification; it flags NEWAD and opens AdActivity at once. NEW_TASK
			// is needed because the start comes from a service context.
			if (notification_type.equals("AYNAAD")) 
			{ //setting value for auto showing of the Ad
				
				shd.setSetting("NEWAD", "1"); 				
				
				final Intent adIntent= new Intent(context, AdActivity.class);
	            adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            adIntent.putExtra("aynaAdImageUrl", aynaAdImageUrl);
	            adIntent.putExtra("aynaAdLink", aynaAdLink);
	            adIntent.putExtra("msgId", msgId);
	            adIntent.putExtra("msgText", msg);
	              
	            context.startActivity(adIntent);
				        

				} else
			if (notification_type.equals("AD")) 
			{//setting value for Ads badge
				
				// AD and MSG both set a badge flag and post the notification, and differ only in
				// the flag key.
				shd.setSetting("NEWAD", "1");           	
				notificationManager.notify(NOTIFICATION_ID, noti);
				} else
			if (notification_type.equals("MSG")) 
			{//setting value for Messages badge
				
				shd.setSetting("NEWNOTE", "1");           	
				notificationManager.notify(NOTIFICATION_ID, noti);
				} else
			if (notification_type.equals("TEXTAD")) 
			{	
				

				
				  // TEXTAD never posts the notification. Case 0 opens TextAdActivity, 1 calls
				  // setFirstLoad(true), and 2 stores msg under the key given by title. Case 3
				  // turns the global server on only when msg is exactly "1", 4 stores msg under
				  // "stop_app", and any other value does nothing.
				  switch(app_action) {
				  case 0: 
					  final Intent textAdIntent= new Intent(context, TextAdActivity.class);
			            textAdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            textAdIntent.putExtra("aynaAdImageUrl", aynaAdImageUrl);
			            textAdIntent.putExtra("aynaAdLink", aynaAdLink);
			            textAdIntent.putExtra("msgId", msgId);
			            textAdIntent.putExtra("msgText", msg);
			            textAdIntent.putExtra("msgTitle", title);
			            context.startActivity(textAdIntent);
			     
				      break;
				  case 1:  
				    shd.setFirstLoad(true);
				    break;
				  case 2:  
					  shd.setSetting(title, msg);	
				      break;
				  case 3:  
					    
						if(msg.equals("1")){
							shd.setGlobalServer(true);
						}else{
							shd.setGlobalServer(false);
						}
				      break;
				  case 4:  
						shd.setSetting("stop_app", msg);
				      break;
				  default: 
				      break;
				}
			
				} 
			else
			if (notification_type.equals("UPDATESETTINGS")) 
			{ 	    
			    //setting value for Messages badge
					
					shd.setSetting("NEWNOTE", "1");           	
					// UPDATESETTINGS both posts the notification and calls setFirstLoad(true), the
					// same call TEXTAD makes for app_action 1.
					notificationManager.notify(NOTIFICATION_ID, noti);

					Toast.makeText(context, "Updateing Settings (Auto) ", Toast.LENGTH_SHORT).show();
									
					shd.setFirstLoad(true);
					} else
				{
					// Any unrecognised notification_type still gets the notification posted.
					notificationManager.notify(NOTIFICATION_ID, noti);
				}

			
        }
        }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    	if (aController == null) aController  = (SwaidaPlaces) getApplicationContext();
        Log.i(TAG, "Received deleted messages notification");
        // total is formatted into the gcm_deleted string resource.
        String message = getString(R.string.gcm_deleted, total);
        generateNotification(context, message);
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
    	if (aController == null) aController  = (SwaidaPlaces) getApplicationContext();
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	if (aController == null) aController  = (SwaidaPlaces) getApplicationContext();
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class's return value decides whether the operation is retried.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
        // Id 0 is fixed, so each new deleted-messages notice replaces the previous one.
        // FLAG_AUTO_CANCEL removes it once tapped, and it uses the default sound and vibration.
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        
        String title = context.getString(R.string.app_name);
        
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // Play default notification sound
        notification.defaults |= Notification.DEFAULT_SOUND;
        
        // Vibrate if vibrate is enabled
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, notification);      

    }

}
