/*
 * Turns a push broadcast into notifications, and fetches app settings and the city list from the
 * server. onReceive reads the JSON array in the "data" extra and copies known keys of each element
 * into instance fields. It then posts a big-text notification under a fixed id and, depending on
 * notification_type, either posts a second notification that reopens MainActivity with those
 * fields or starts AdActivity. Statistics and downloadCityList each send one GET through their own
 * Volley queue and store the answer's fields through SharedData. getStats and getCityList run
 * those two methods on a new thread, and both methods reassign the shared requestParams field.
 */
package com.miverex.swaida.places;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.miverex.swaida.places.app.LogUtils;
import com.miverex.swaida.places.app.SwaidaPlaces;
import com.miverex.swaida.places.model.SharedData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotifyReceiver extends WakefulBroadcastReceiver {
	
	private final String TAG = "Parse Notification";
	
	/**
	 * Filled by onReceive from the pushed JSON and kept across the elements of one array, so a key
	 * missing from a later element keeps the value an earlier element set.
	 */
	private String aynaAdImageUrl;
	private String aynaAdLink;
		private String bigPicture;
		  String msg;
		  private String title;
		  private String lCode;
		  private String sound; 
		  private String notification_type;
		  /**
		   * msgId is the request code of the MainActivity PendingIntent, and NOTIFICATION_ID is
		   * the id the second notification is posted under; both stay 0 on a new instance when the
		   * push omits them.
		   */
		  private int msgId;
		  private int NOTIFICATION_ID;
		  private int numberOfMessages;
		  
		  /**
		   * Reassigned by both Statistics and downloadCityList, and each request's getParams
		   * copies whatever map the field holds when Volley calls it, so a call started in between
		   * swaps in its own map and token.
		   */
		  Map<String,String> requestParams ;
		  
		  
		  @SuppressWarnings("deprecation")
		@Override
		  public void onReceive(Context ctx, Intent intent) {
		    Log.i("Parse Notification", "PUSH RECEIVED!!!");
		    String action = intent.getAction();
		    Bundle extras = intent.getExtras();
		    // The extra must hold JSON array text; if it does not parse, the outer catch prints
		    // the stack trace and nothing is posted.
		    String data = extras.getString("data");
		    try {
				JSONArray jsonArray = new JSONArray(data);
			    for (int i = 0; i < jsonArray.length(); i++){
			    	JSONObject json = jsonArray.getJSONObject(i);
			    	// The title is copied into msg before the action check, so msg shows the title
			    	// unless this element also has a "msg" key.
			    	msg = json.getString("title");
			    	
			    try {
				     Iterator<String> itr = json.keys();
				    // The return leaves onReceive itself, not just the loop, so a DISPLAY_MESSAGE
				    // broadcast posts nothing; an action other than these two skips key copying
				    // but still posts, with the title as text.
				    if(action.equalsIgnoreCase("com.miverex.swaida.places.DISPLAY_MESSAGE")){
				    	return;
				   } else if(action.equalsIgnoreCase("com.miverex.swaida.places.RECEIVE")){
				     while(itr.hasNext()){
				        String key = itr.next();
				        Log.d(TAG, "..." + key + " => " + json.getString(key));
				        if (key.equals("msg")){
				        	msg = json.getString(key);
				        }
				        if (key.equals("lCode")){
				        	lCode = json.getString(key);
				        	// Also written to the static MainActivity.PUSH_LISTING_CODE, which
				        	// outlives this receiver's fields.
				        	MainActivity.PUSH_LISTING_CODE =lCode;
				         }
				        if (key.equals("header")){
				        	title = json.getString(key);
				        }
				        if (key.equals("aynaAdImageUrl")){
				        	aynaAdImageUrl = json.getString(key);
				        }
				        if (key.equals("aynaAdLink")){
				        	aynaAdLink = json.getString(key);
				         }
				        
				        if (key.equals("sound")){
				        	sound = json.getString(key);
				         }
				        
				        if (key.equals("msgId")){
				        	// getInt accepts a number or a numeric string; anything else throws,
				        	// and the inner catch then skips the remaining keys of this element.
				        	msgId = json.getInt(key);
				         }
				        
				        if (key.equals("NOTIFICATION_ID")){
				        	NOTIFICATION_ID = json.getInt(key);
				         }
				        
				        
				        if (key.equals("notification_type")){
				        	notification_type = json.getString(key);
				        }
				        
				        if (key.equals("big_picture")){
				        	bigPicture = json.getString(key);
				        }
				        
				     }
				    }
				     
				     
				  } catch (JSONException e) {
				     // A bad value only ends this element; the loop goes on with the next one.
				     Log.d(TAG, "JSONException: " + e.getMessage());
				     
				  }

			    }
		      
		      
			  // Both bitmaps come from bundled drawables; the pushed big_picture URL is only
			  // passed on as an intent extra.
			  Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(),
				        R.drawable.white32);
				    
			  Bitmap big_picture = BitmapFactory.decodeResource(ctx.getResources(),
					        R.drawable.splash_intro_landscape);
  		      
				// Carries the pushed fields to MainActivity; CLEAR_TOP with SINGLE_TOP hands the
				// intent to an existing MainActivity in the task through onNewIntent instead of
				// creating another instance.
				Intent launchActivity = new Intent(ctx, MainActivity.class);
				launchActivity.putExtra("msgId", msgId);
				launchActivity.putExtra("notification_type", notification_type);
				launchActivity.putExtra("lCode", lCode);
				launchActivity.putExtra("sound", sound);
				launchActivity.putExtra("aynaAdImageUrl", aynaAdImageUrl);
				launchActivity.putExtra("aynaAdLink", aynaAdLink);
				launchActivity.putExtra("big_picture", bigPicture);
				launchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// With msgId as request code and FLAG_UPDATE_CURRENT, pushes with different ids
				// keep separate PendingIntents, while two pushes with msgId 7 share one and both
				// open MainActivity with the later push's extras.
				PendingIntent pi = PendingIntent.getActivity(ctx, msgId,
						launchActivity, PendingIntent.FLAG_UPDATE_CURRENT);
				
				String noti_sound;
				
				// Pick the raw sound resource by the pushed sound name
				if ("notify".equals(sound)) {
					noti_sound = "android.resource://"+ctx.getPackageName()+"/"+R.raw.ding;
					
				} else if ("update".equals(sound)) {
					noti_sound = "android.resource://"+ctx.getPackageName()+"/"+R.raw.update;

				}else {
					noti_sound = "android.resource://"+ctx.getPackageName()+"/"+R.raw.alert_peculiar;

				}
				
				SharedData shd = new SharedData(ctx);
				
				// When getNotification_sound returns false, the pushed name is ignored and
				// alert_peculiar plays, the same as for an unknown name.
				if (!shd.getNotification_sound())
				{
					noti_sound = "android.resource://"+ctx.getPackageName()+"/"+R.raw.alert_peculiar;
				}
				
			
			     Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(),
					        R.drawable.splash_intro_landscape);
				    
			 // Title and content text are fixed strings; only the expanded big-text body carries
			 // msg.
			 NotificationCompat.Builder mBuilder =
			            new NotificationCompat.Builder(ctx)
			            .setAutoCancel(true)
			            .setContentTitle("Example 1")
			            .setSmallIcon(R.drawable.white32)
			            .setLargeIcon(largeIcon)
			            
			            .setContentText("Hello World!");
			            
			            // Set Big Text Notification Handler.
			            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			            bigText.bigText(msg);
			            bigText.setBigContentTitle("CityGuide");
			            bigText.setSummaryText("A service from Sample Corporation");
			            mBuilder.setStyle(bigText);
			            
			            // Set notification priority.
			            mBuilder.setPriority(Notification.PRIORITY_MAX);
			            
			            
			            Intent resultIntent = new Intent(ctx, MainActivity.class);

			            // Create the TaskStackBuilder.
			            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

			            // addParentStack puts MainActivity's declared parent activities
			            // underneath, and addNextIntent puts MainActivity on top, so Back goes
			            // through that parent chain.
			            stackBuilder.addParentStack(MainActivity.class);
			            stackBuilder.addNextIntent(resultIntent);

			            // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses this one
			            // PendingIntent.
			            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			            mBuilder.setContentIntent(resultPendingIntent);
			           

			  // Gets an instance of the NotificationManager service
			  NotificationManager mNotificationManager =(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			  
			  // Posted for every push that passes the action check, AYNAAD included, under fixed
			  // id 100, so each push replaces the previous one of these.
			  mNotificationManager.notify(100, mBuilder.build());

				// Uses the pushed title and msg, the chosen sound and pi; setAutoCancel(false)
				// keeps it in the shade after a tap, and it is posted only in the branches that
				// are not AYNAAD.
				Notification noti = new Notification.Builder(ctx)
						.setContentTitle(title)
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.white32)
						.setLargeIcon(icon)
						.setContentIntent(pi).setSound(Uri.parse(noti_sound))
						.setAutoCancel(false)
						.setStyle(new Notification.BigPictureStyle().bigPicture(big_picture))
						.build();

			 
			 numberOfMessages = 0;
				
				// Get access to the NotificationManager
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			LogUtils.LOGD("msgId", String.valueOf(msgId));
				
				// Without a notification_type the notification is posted as any other type.
				// AYNAAD opens AdActivity instead of posting this notification.
				if ("AYNAAD".equals(notification_type)) {
					
					// Sets the same NEWAD flag as the AD branch; Statistics writes it back to "0".
					shd.setSetting("NEWAD","1");
					Intent adIntent = new Intent(ctx, AdActivity.class);
					// NEW_TASK is required to start an activity from a receiver's context, which
					// has no task of its own.
					adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adIntent.putExtra("aynaAdImageUrl", aynaAdImageUrl);
					adIntent.putExtra("aynaAdLink", aynaAdLink);
					adIntent.putExtra("msgId", msgId);
					ctx.startActivity(adIntent);
					
					
				}
				else if ("AD".equals(notification_type)) {
					
					shd.setSetting("NEWAD","1");
					// Posting under an id already in the shade replaces that notification.
					nm.notify(NOTIFICATION_ID, noti);
				}
				else if ("MSG".equals(notification_type)) {
					// Marks a new note; Statistics resets NEWNOTE to "0".
					shd.setSetting("NEWNOTE","1");
					nm.notify(NOTIFICATION_ID, noti);
				}
				
				else {
					nm.notify(NOTIFICATION_ID, noti);
				}
			    
			 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    
		  }

		
	
	/**
	 * Opens a new SharedData on every call and stores one key/value pair.
	 */
	public void addNewSetting(Context ctx,String SettingKey,String SettingValue)
	{
		SharedData shdg = new SharedData(ctx);
		shdg.setSetting(SettingKey, SettingValue );
	}
	
	
	
	/**
	 * Fetches the statistics array and stores each object's fields as settings; it only enqueues
	 * the request, and the work happens in the listeners.
	 */
	public void Statistics(final Context ctx)
	{
		final String furl = SwaidaPlaces.API_STATISTICS_URL;
		final Random r = new Random();
		// A new random integer each call, sent as the cacheToken parameter.
		final int cacheToken = r.nextInt();
		requestParams = new HashMap<String, String>();
		
		// a queue for this one request, stopped once it is answered
		final RequestQueue mRequestQueue = Volley.newRequestQueue(ctx);
		
		requestParams.put("cacheToken", String.valueOf(cacheToken));
		
		        
		StringRequest postRequest = new StringRequest(Request.Method.GET, furl,
		    new Response.Listener<String>() 
		    {
				@Override
		        public void onResponse(String resStr) {
		        	// Stopping first ends this private queue whether or not the body parses.
		        	mRequestQueue.stop();
		        	try 
		        	{
		        		JSONArray response = new JSONArray(resStr);
		        		
		        		for(int i=0;i<response.length();i++)
		        		{
		        				
		        			
		                    try {
		                        // Keys are read in this order and a missing one throws, so the
		                        // writes before it stay and the later ones, including the NEWAD
		                        // and NEWNOTE reset, are skipped; for example, without "stop_app"
		                        // only the first four writes happen.
		                        JSONObject obj= response.getJSONObject(i);
		                        addNewSetting(ctx,"category_count",obj.getString("category_count") );
		                        addNewSetting(ctx,"hotDeals_count",obj.getString("hotDeals_count") );
		                        addNewSetting(ctx,"current_version",obj.getString("current_version") );
		                        addNewSetting(ctx,"hotDeals_count",obj.getString("hotDeals_count") );
		                        addNewSetting(ctx,"stop_app",obj.getString("stop_app") );
		                        addNewSetting(ctx,"message",obj.getString("message") );
		                        addNewSetting(ctx,"about_app",obj.getString("about_app") );
		                        addNewSetting(ctx,"max_total_items_for_search_results",obj.getString("max_total_items_for_search_results") );
		                        addNewSetting(ctx,"items_in_page_for_search_results",obj.getString("items_in_page_for_search_results") );
		                        // Clears the flags onReceive sets to "1".
		                        addNewSetting(ctx,"NEWAD","0");
		                        addNewSetting(ctx,"NEWNOTE","0");
		                        addNewSetting(ctx,"radio_url",obj.getString("radio_url"));



		                    } 
		                    catch (JSONException e) 
		                    {
		                        e.printStackTrace();
		                    }
		                }
		        	} 
		        	catch (JSONException e) 
		        	{
		        		e.printStackTrace();
		        	}
		        	// Logs the raw body after parsing, including when parsing failed.
		        	Log.d("accessToken:", resStr);
		
		        }
		  }, 
		    new Response.ErrorListener() 
		    {
		    	 @Override
		         public void onErrorResponse(VolleyError volleyError) 
		    	 {
		    		 // The queue is stopped on failure as well, so it never outlives its one
		    		 // request.
		    		 mRequestQueue.stop();
		             // handle error response
		    		 Log.d("error:", volleyError.toString());
		         }
		 }
		 ) 
		{
		     @Override
		     protected Map<String, String> getParams() throws AuthFailureError 
		     {
		         // Copies the requestParams the field holds at send time.
		         Map<String, String> params = new HashMap<String, String>();
		         params.putAll(requestParams);
		         return params;
		     }
		     
		     @Override
		     public Map<String, String> getHeaders() throws AuthFailureError {
		         Map<String, String> headers = new HashMap<String, String>();
		         headers.put("Accept", "application/json");
		         headers.put("Accept-Charset", "UTF-8");
		         headers.put("Content-Type","application/x-www-form-urlencoded");
		         
		         return headers;
		     }
			
		};
		  int socketTimeout = 5000;// 5 seconds
		  // The first attempt times out after 5000 ms; the one retry gets 5000 + 5000 × 1.0 =
		  // 10000 ms before the error listener runs.
		  RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
		  postRequest.setRetryPolicy(policy);
		  mRequestQueue.add(postRequest);
	  // Runs right after enqueueing, before the response is handled, so it logs the radio_url
	  // stored earlier.
	  SharedData shd = new SharedData(ctx);
	  Log.d("accessToken:", String.valueOf(shd.getSetting("radio_url")));
	}
	
	public void getStats(final Context ctx)
	{
		Runnable runnable = new Runnable() {
		    public void run() {
		        //perform the async operation
		    	Statistics(ctx);
		    }
		};
		// The thread only builds and enqueues the request and then ends; Volley calls the
		// listeners on the main thread.
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	public void downloadCityList(final Context ctx)
	{
		// Same request pattern as Statistics, against the cities URL.
		final String furl = SwaidaPlaces.API_CITIES_URL;
		final Random r = new Random();
		final int cacheToken = r.nextInt();
		requestParams = new HashMap<String, String>();
		
		
		// a queue for this one request, stopped once it is answered
		final RequestQueue mRequestQueue = Volley.newRequestQueue(ctx);
		
		requestParams.put("cacheToken", String.valueOf(cacheToken));
		
		        
		StringRequest postRequest = new StringRequest(Request.Method.GET, furl,
		    new Response.Listener<String>() 
		    {
		        @Override
		        public void onResponse(String resStr) {
		        	// Stops the private queue before parsing, as in Statistics.
		        	mRequestQueue.stop();
		        	try 
		        	{
		        		JSONArray response = new JSONArray(resStr);
		        		for(int i=0;i<response.length();i++)
		        		{
		                    try 
		                    {
		                        JSONObject obj= response.getJSONObject(i);
		                        // Every element writes the same three keys in array order, and a
		                        // missing key skips the rest of that element.
		                        addNewSetting(ctx,"city_code",obj.getString("city_code") );
		                        addNewSetting(ctx,"city_name_ar",obj.getString("city_name_ar") );
		                        addNewSetting(ctx,"city_name_en",obj.getString("city_name_en") );


		                    } 
		                    catch (JSONException e) 
		                    {
		                        e.printStackTrace();
		                    }
		                }
		        		
		        	} 
		        	catch (JSONException e) 
		        	{
		        		e.printStackTrace();
		        	}
		        	Log.d("accessToken:", resStr);
		
		        }
		  }, 
		    new Response.ErrorListener() 
		    {
		    	 @Override
		         public void onErrorResponse(VolleyError volleyError) 
		    	 {
		    		 // Stopping the queue on error as well ends its threads.
		    		 mRequestQueue.stop();
		             // handle error response
		    		 Log.d("error:", volleyError.toString());
		         }
		 }
		 ) 
		{
		     @Override
		     protected Map<String, String> getParams() throws AuthFailureError 
		     {
		         Map<String, String> params = new HashMap<String, String>();
		         params.putAll(requestParams);
		         return params;
		     }
		     
		     @Override
		     public Map<String, String> getHeaders() throws AuthFailureError {
		         Map<String, String> headers = new HashMap<String, String>();
		         headers.put("Accept", "application/json");
		         headers.put("Accept-Charset", "UTF-8");
		         headers.put("Content-Type","application/x-www-form-urlencoded");
		         
		         return headers;
		     }
			
		};
		  int socketTimeout = 5000;// 5 seconds
		  // Same timing as Statistics: 5000 ms, then one retry at 10000 ms.
		  RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
		  postRequest.setRetryPolicy(policy);
		  mRequestQueue.add(postRequest);
	  
	}
	
	/**
	 * Runs downloadCityList on a new thread, which only enqueues the request.
	 */
	public void getCityList(final Context ctx)
	{
		Runnable runnable = new Runnable() {
		    public void run() {
		        //perform the async operation
		    	downloadCityList(ctx);
		    }
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

}
