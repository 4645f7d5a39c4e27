/*
 * Runs an ad and install-tracking client whose state lives in static fields shared by an Activity
 * subclass and two inner AsyncTasks. Init hands the product ID to a runnable on the host's UI
 * thread. The VisualTAPInit2 task re-executes itself from onPostExecute until it succeeds or the
 * product is rejected: it resolves the server base URL, reports the install once, then logs a
 * boot-up. Once init_done is set, prepareAd starts prepareAds2, which posts device and screen
 * data, splits the reply into landscape and portrait HTML, fills placeholders, and hands the
 * result to prepareAd2 to load into a fresh WebView. Progress flags are mirrored into the host
 * app's SharedPreferences, stored under its package name.
 */
package com.GALRIRO.VisualTAPSDK;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Every piece of state is static, so the static entry points, the polling loops and the inner
 * tasks all share one copy; the Activity base supplies lifecycle callbacks and an enclosing
 * instance for the inner tasks.
 */
public class VisualTAPActivity extends Activity {
	 
	/**
	 * prepareAd creates this with new when it is null, so that the non-static inner class
	 * prepareAds2 has an enclosing instance.
	 */
	public static VisualTAPActivity activity;
	
	static boolean is_debug = false;
		    
	/**
	 * Set while a VisualTAPInit2 run is in flight; it blocks new init calls and makes a
	 * concurrently started task return stop.
	 */
	private static boolean isLogging = false;		
    
	/**
	 * 0 or 1 copies of preference flags; they are set after a successful boot-up log and a
	 * recorded install, and read by isLogged and isInstalled.
	 */
	private static int isLogged = 0;
    private static int isInstalled = 0;
    /**
     * True once the server has echoed back the current base URL, or once the fallback to the
     * previous URL has been taken.
     */
    private static boolean urlFound = false;
    
    /**
     * Sent as versionNo with the install, boot-up and campaign requests.
     */
    private static String versionNo = "1.5";
       
    /**
     * Replaced by the product ID passed to init when VisualTAPInit2 runs; retries and campaign
     * requests reuse the stored value.
     */
    private static String myProductID = "123456";
    
    /**
     * Base URL ending in a slash; script names are appended to it directly, and readURL may
     * replace it with the line the server returns.
     */
    static String myServerURL = "https://dashboard.adbackend.example/sdk_backend/";
        
    /**
     * Holds the old base URL after readURL switches servers; it is used as a fallback when the new
     * server does not answer getServerURL.php with HTTP 200.
     */
    private static String myPreviousServerURL;
    
    /**
     * Init replaces this with the hex SHA-512 of the advertising ID; the initial value remains
     * only if init never reaches that step.
     */
    private static String myUserID = "NULL";
    
    /**
     * Advertising ID fetched during init; it is hashed into myUserID and also stored unhashed in
     * preferences.
     */
    private static String google_ad_id = "NULL";
    
    private static MyWebViewClient myWebViewClient;
    public static Activity myMainActivity;
    public static WebView webView;
           
    /**
     * ad_loaded is cleared each time a campaign request starts, ad_shown records that a display
     * was requested, and prepareAd tells a successful init to schedule prepareAd.
     */
    public static boolean ad_loaded = false;
    public static boolean ad_shown = false;
    static boolean prepareAd = false;
    
    /**
     * Set when the boot-up log answers SUCCESS_IS_PRODUCT_REJECTED. After that, init stops
     * retrying, prepareAds2 returns an empty result and showFullscreenAd does nothing.
     */
    private static boolean rejected = false;
    /**
     * Delay in milliseconds before a failed init attempt is retried; doInBackground resets it to
     * 100 on each run.
     */
    private static int init_wait_duration = 100;
    /**
     * Marks a network call in progress across the init steps. While it is set, a step returns
     * false instead of opening a second connection; the paths shown clear it again on success and
     * on caught exceptions.
     */
    private static boolean conn_used = false;
    private static prepareAds2 ads;
    private static String myResponse;
    
    /**
     * Landscape and portrait HTML after placeholder filling; the literal string null means nothing
     * has been received yet, and prepareAd2 ignores it.
     */
    private static String native_ad_response_landscape = "null";
    private static String native_ad_response_portrait = "null";
    /**
     * The HTML last loaded into webView; prepareAd2 compares against it to avoid rebuilding an ad
     * that is already loaded.
     */
    private static String ad_loaded_url = "null";
    
    /**
     * Display metrics are refreshed before each campaign request and whenever checkOrientation
     * sees the display flip.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;    
    static boolean isLandscape = false;
    /**
     * Computed with integer division and then scaled: for 1920x1080, 100*1920/1080 is 177, which
     * gives 1.77.
     */
    static float aspectRatio = 1.0f;
    
    /**
     * True from the start of a campaign request until its reply is handled; prepareAd, prepareAd2
     * and the display path back off while it is set.
     */
    private static boolean ads_loading = false;
    
    /**
     * Campaign metadata is parsed from the landscape reply only; the id is reset to -1 and the
     * duration to 0 before each parse.
     */
    static String my_campaign_id = "";
    static String my_campaign_type = "";
    static String my_campaign_rule = "";
    static int my_campaign_duration = 0;
    
    /**
     * Set only by a successful init; prepareAd, checkOrientation and repeat init calls all branch
     * on it.
     */
    private static boolean init_done = false;
    
    /**
     * Ids of abandoned campaigns, sent with each campaign request. Expired entries are pruned at
     * that point, and a null list sends none.
     */
    static ArrayList<abandoned_campaign_meta> abandoned_campaign_metas;
        	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
	}
		
    /**
     * Public entry that initialises tracking only: it passes false for ad preparation and turns
     * debug logging off.
     */
    public static void VisualTAPInit(Activity newActivity, String newProductID) 
    {
    	VisualTAPInit_h(newActivity, newProductID, false, false);    	
    }
    
    /**
     * Same as VisualTAPInit, except it passes true for ad preparation through to the init path and
     * lets the caller enable debug logs.
     */
    public static void VisualTAPInit_ads(Activity newActivity, String newProductID, boolean show_debug)
    {
    	VisualTAPInit_h(newActivity, newProductID, true, show_debug);
    }
    
    private static void VisualTAPInit_h(Activity newActivity, final String newProductID, final boolean prepareAds, boolean show_debug) {
    	
    	is_debug = show_debug;
    	
    	// While VisualTAPInit2 is running, a call only updates is_debug and is otherwise ignored.
    	if (!isLogging) {
    		if (init_done) {
    			
    			// After init, only the host activity is swapped, so later UI work and preference
    			// access use the current one.
    			myMainActivity = newActivity;
    			
    			// Shows an ad again if one was requested before, for example after the host was
    			// recreated, unless a campaign request is still running.
    			if (ad_shown && !ads_loading) {
    				displayFullScreenAd();
    			}
    			
    		} else {
    		
    			if (is_debug) {
    				Log.d("AdSdk", "start VisualTAP init...");
    			}
    			myMainActivity = newActivity;
    			// The init runnable runs on the host's UI thread and receives the ad-preparation
    			// choice and the product ID.
    			myMainActivity.runOnUiThread(new VisualTAPInitRunnable(prepareAds, newProductID));
    		}
    	}
    }
    
    /**
     * Each Handler binds to the calling thread's looper, so this must first run on a looper
     * thread; it then reposts itself every 100 ms. An exception thrown before the repost is
     * swallowed and ends the polling.
     */
    static void checkOrientation() {
    	try {
	    	if (init_done) {
	    		if (myMainActivity != null) {
	    			// Compares the stored orientation with the current display; only a flip
	    			// triggers a rebuild.
	    			if (isLandscape) {
	    				// we are currently in landscape view
	    				if (myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth() > myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight()) {
	    					// orientation didn't change
	    				} else {
	    					// orientation did change
	    					screenWidth = myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	    					screenHeight = myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	    					isLandscape = screenWidth > screenHeight;   
	    					aspectRatio = Math.round(100 * screenWidth / screenHeight) * 0.01f;
	    					// The rebuild is posted rather than run inline. It detaches the old
	    					// WebView from every parent, then lets prepareAd2 build a new one from
	    					// the HTML for the new orientation.
	    					Handler handler = new Handler();
	    					handler.postDelayed(new Runnable() {
	    						
	    				    	 public void run() {   				    		 
	    				    		if (webView != null) {									
	    								while(webView.getParent() != null) { 
	    									((ViewGroup)webView.getParent()).removeView(webView);
	    								}
	    							}
	    				    		
	    				    		if (isLandscape) {
	    				    			prepareAd2(native_ad_response_landscape);
	    				    		} else {
	    				    			prepareAd2(native_ad_response_portrait);
	    				    		}
	    				    	 }
	    					}, 1);
	    				}
	    			} else {
	    				// we are currently in portrait mode
	    				if (myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth() <= myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight()) {
	    					// orientation didn't change
	    				} else {
	    					// orientation did change
	    					screenWidth = myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	    					screenHeight = myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	    					isLandscape = screenWidth > screenHeight;
	    					aspectRatio = Math.round(100 * screenWidth / screenHeight) * 0.01f;
	    					Handler handler = new Handler();
	    					handler.postDelayed(new Runnable() {
	    						
	    				    	 public void run() {
	    				    		 if (webView != null) {									
	    				    			while(webView.getParent() != null) { 
	    									((ViewGroup)webView.getParent()).removeView(webView);
	    								}
	    				    		}
	    				    		 
	    				    		if (isLandscape) {
	    				    			prepareAd2(native_ad_response_landscape);
	    				    		} else {
	    				    			prepareAd2(native_ad_response_portrait);
	    				    		}
	    				    	 }
	    					}, 1);
	    				}
	    			}
	    			
	    			// Writes the Android ID only when the stored value is request; init stores
	    			// none in that key, so nothing is written until something else sets request.
	    			if (myMainActivity != null) {
	    				SharedPreferences VisualTAPSP = myMainActivity.getSharedPreferences(myMainActivity.getPackageName(), MODE_PRIVATE);
	    				if (VisualTAPSP.contains("GALRIRO_android_id")) {
	    					if (VisualTAPSP.getString("GALRIRO_android_id", "none").equalsIgnoreCase("request")) {
	    						if (is_debug) {
		    						Log.d("AdSdk","android_id was requested - will write now");
		    					}
	    						SharedPreferences.Editor Ed = VisualTAPSP.edit();
	    						Ed.putString("GALRIRO_android_id", Settings.Secure.getString(myMainActivity.getContentResolver(),Settings.Secure.ANDROID_ID));
	    						Ed.commit();
	    					}
	    				}    			
	    			}
	    		}
	    	}
	    	
    		// The repost runs after every pass, whether or not init_done is set, so polling can
    		// begin before init finishes.
    		Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
		    	 public void run() {
		    		 checkOrientation();
		    	 }
			}, 100);
    	} catch(Exception e) {
    	}
	}
    
    /**
     * Waits for init by reposting itself every 100 ms. Once init_done is set, it starts one
     * campaign request unless one is already loading.
     */
    static void prepareAd() {
    	if (!init_done) {
	    	Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
		    	 public void run() {		    		
		    		 prepareAd();
		    	 }
			}, 100);
    	} else {
			
    		if (!ads_loading) {
	    		
	    		if (activity == null) {
					activity = new VisualTAPActivity();
				}
	    		
				// A new task object is created on each call because an AsyncTask can execute only
				// once.
				ads = activity. new prepareAds2();
				ads.execute();
    		}
    	}
    }
    
    /**
     * Builds a new WebView around the given HTML. The string null counts as nothing to load, and
     * calls made during a campaign request are dropped.
     */
    private static void prepareAd2(String response) {
    	if (!response.equalsIgnoreCase("null")) {
    		
    		if (ads_loading) {
    			return;
    		}
    		
    		// If this exact HTML is already loaded, a display was requested and the ad has loaded,
    		// the ad is only shown again, not reloaded.
    		if (ad_loaded_url.equalsIgnoreCase(response)) {
    			if ((ad_shown && !ads_loading && ad_loaded)) {
    				Handler handler = new Handler();
    	    		handler.postDelayed(new Runnable() {
    	    			
    	    	    	 public void run() {
    	    	    		 displayFullScreenAd();
    	    	    	 }
    	    		}, 1);
    	    		return;
    			}
    		}
    		
    		// Each call replaces the static reference. Callers that replace a visible ad, such as
    		// checkOrientation, detach the old view before calling.
    		webView = new WebView(myMainActivity);
					
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			WebSettings webSettings = webView.getSettings();
			webSettings.setLoadsImagesAutomatically(true);						

			// Pages are cached in the app's cache directory, and cached copies are preferred over
			// the network.
			webSettings.setAppCacheEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			String cacheDirPath = webView.getContext().getCacheDir().getAbsolutePath();
			webSettings.setAppCachePath(cacheDirPath);
			myWebViewClient = new MyWebViewClient();
			webView.setWebViewClient( myWebViewClient );
			webView.setHorizontalScrollBarEnabled(false);
	 		webView.setVerticalScrollBarEnabled(false);
			
			// Recorded before loading so that a repeated call with the same HTML is recognised.
			ad_loaded_url = response;
			
			// A null base URL loads the HTML under about:blank, so relative links in it have no
			// origin to resolve against.
			webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
	        
			webView.setOnTouchListener(new AdTouchListener());
    	}
    }
    
    /**
     * Returns false until a WebView exists; after that it reports the loadingFinished flag of the
     * client attached in prepareAd2.
     */
    public static boolean adsPrepared() {
    	if(webView == null) {	
    		return false;    		
    	} else {
    		return myWebViewClient.loadingFinished; 
    	}
    }
    
    /**
     * Does nothing for a rejected product. With no WebView yet, it records the display request and
     * starts a campaign request.
     */
    private static void showFullscreenAd() {
    	
    	if (rejected) {
    		return;
    	}
	        
    	if(webView == null) {
        	
    		ad_shown = true;
    		prepareAd();
        } else {  	        
	        	
        	// View changes must run on the UI thread, so attaching the view is posted to the host
        	// activity.
        	myMainActivity.runOnUiThread(new Runnable() {
                
        		public void run() {                    	
                		
            		try {									
            			// A view can have only one parent, and addContentView throws if one is
            			// still set, so every existing parent is cleared first.
            			while(webView.getParent() != null) { 
        					((ViewGroup)webView.getParent()).removeView(webView);
            			}
            		} catch (Exception e) {}
            		
            		ad_shown = true;
            		// The view is attached only when no campaign request is running; ad_shown is
            		// set regardless, so a later call can show it.
            		if (!ads_loading)
            			myMainActivity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            	}  
            });
		}  
    }
    
    /**
     * Ignored until init has stored a host activity.
     */
    public static void displayFullScreenAd() {
    	if (is_debug) {
    		Log.d("AdSdk", "displayfullscreenad called... ");
    	}
    	if (myMainActivity != null) {
    		showFullscreenAd();
    	}
    }
        
    /**
     * These flags start false in each new process and are set only as init steps succeed.
     */
    public static boolean isInstalled() {
    	return isInstalled == 1;
    }
    
    public static boolean isLogged() {
    	return isLogged == 1;
    }
    
    public static boolean isLogging() {
    	return isLogging;
    }
    
    public static boolean urlFound() {
    	return urlFound;
    }
    
    /**
     * Makes one init attempt per execution; onPostExecute then retries with a fresh task, marks
     * init done, or does nothing.
     */
    class VisualTAPInit2 extends AsyncTask <String, Integer, String>{
    	 
    	@Override
    	protected String doInBackground(String... params) {
			// Returned when fetching the advertising ID throws, which leads to a retry.
			String return_parameter = "vt_init2";
					
			init_wait_duration = 100;
			
    		// Re-entry guard: a task started while another runs returns stop and leaves the retry
    		// to the first.
    		if (isLogging)
    		{    			
    			return "stop";
    		} else {
    			isLogging = true;
    		}
    		    		    		
    		int connection_timeout = 4000;
    		int reading_timeout = 5000;    		

    		myProductID = params[0];
    		
    		try {
    			// Fetching the advertising ID blocks, which is why it runs in doInBackground; if
    			// it fails, control goes to the outer catch.
    			AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(myMainActivity);
    		    google_ad_id = adInfo.getId();
    		    
	    		try {
	    			// A finished init short-circuits to success, and a busy connection flag makes
	    			// this attempt retry later.
	    			if (init_done) {
	    				return "success";
	    			}
	    			if (conn_used) {
	    				return "vt_init2";
					} else {
						conn_used = true;
						myUserID = google_ad_id;
												
						// The user ID sent to the server is the SHA-512 digest of the advertising
						// ID in lowercase hex. BigInteger drops leading zeros, so the ID can be
						// shorter than 128 digits.
						byte[] bytes = myUserID.getBytes("utf8");
						MessageDigest cript = MessageDigest.getInstance("SHA-512");
				        cript.reset();
				        cript.update(bytes);
				       
				        myUserID = new BigInteger(1, cript.digest()).toString(16);
						
						// Resets the stored progress flags for this attempt and marks logging as
						// in progress; the later steps update them.
						SharedPreferences VisualTAPSP = myMainActivity.getSharedPreferences(myMainActivity.getPackageName(), MODE_PRIVATE);					
						SharedPreferences.Editor Ed = VisualTAPSP.edit();
				        Ed.putString("GALRIRO_userID", myUserID);
				        Ed.putString("GALRIRO_android_id", "none");
				        Ed.putString("GALRIRO_gifa", google_ad_id);
				        Ed.putInt("GALRIRO_logging", 1);
				        Ed.putInt("GALRIRO_logged", 0);
				        Ed.putInt("GALRIRO_urlfound", 0);
				        Ed.commit();
				        	
						// get currently used server				       					        
				        URL url = new URL(myServerURL + "getServerURL.php");
				        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				       
				        // Cleared right after the connection is opened so that trackInstall and
				        // logOntoNetwork can claim the flag.
				        conn_used = false;
				        
				        con.setConnectTimeout(connection_timeout);
				        con.setReadTimeout(reading_timeout);
				        
				        // getResponseCode sends the request. On 200 the server must echo this base
				        // URL, and both the install report and the boot-up log must succeed; any
				        // false return retries the whole attempt.
				        if (con.getResponseCode() == 200) {				        	
				        	if (readURL(con.getInputStream())) {
				        		
				        		if (trackInstall()) {
					        		
					        		if (logOntoNetwork()) {
					        			con.disconnect();
					        			return "success";
					    			} else {
					    				con.disconnect();
					        			return "vt_init2";
					    			}
				        		} else {
				        			con.disconnect();
				        			return "vt_init2";
				        		}
				        	} else {
				        		con.disconnect();
				        		return "vt_init2";
				        	}				        	
				        } else {	
				        	con.disconnect();
				        	// A non-200 answer after a server switch falls back to the previous
				        	// base URL, stores it, and continues from there with the install
				        	// report and boot-up log.
				        	if (myPreviousServerURL != null) {
				        		
				        		myServerURL = myPreviousServerURL;
				        		urlFound = true;
				        		Ed.putString("GALRIRO_serverURL", myServerURL);
				        		Ed.putInt("GALRIRO_urlfound", 1);
						        Ed.commit();
						        
						        if (trackInstall()) {
					        		
					        		if (logOntoNetwork()) {
					        			return "success";
					    			} else {					    				
					        			return "vt_init2";
					    			}
				        		} else {					        			
				        			return "vt_init2";
				        		}				        		
				        	} else {
				        		return "vt_init2";
				        	}
				        }				    		
					}
	    		} catch (Exception e) {
	    			// Any exception in these steps releases the connection flag, clears the stored
	    			// logging flag and retries.
	    			conn_used = false;
	    			SharedPreferences VisualTAPSP = myMainActivity.getSharedPreferences(myMainActivity.getPackageName(), MODE_PRIVATE);	
	    			SharedPreferences.Editor Ed = VisualTAPSP.edit();
					Ed.putInt("GALRIRO_logging", 0);				
					Ed.commit();
	    			return "vt_init2";
	    		}	    					        
    		} catch(Exception e) {
    			
    		}		
    		return return_parameter;
    	}
    	 
    	@Override
    	protected void onProgressUpdate(Integer... progress) {
    		
    	}
    	 
    	@Override
    	protected void onPostExecute(String result) {
    		
    		// Retries unless the product was rejected. isLogging is cleared just before the new
    		// task executes, so its guard lets it through.
    		if (result.equalsIgnoreCase("vt_init2")) {
    			if (rejected) {
    				isLogging = false;
    				return;
    			}
    			Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
                	
            		public void run() {
            			isLogging = false;
            			VisualTAPInit2 visualTAPInit2 = new VisualTAPInit2();
            			visualTAPInit2.execute(myProductID);
            		}
            	}, init_wait_duration);
				return;
    		}
    		
    		if (result.equalsIgnoreCase("success")) {
    			// Init is marked done only here, which releases prepareAd's polling,
    			// checkOrientation's work and the repeat-init display path.
    			init_done = true;
    			isLogging = false;
    			if (prepareAd) {
    				Handler handler = new Handler();
    				handler.postDelayed(new Runnable() {
    					
    			    	 public void run() {
    			    		 prepareAd();
    			    	 }
    				}, 1);
    			}
    			return;
    		}
    		
    		// stop comes from a task that ran concurrently and needs no action, because the
    		// running task owns the retry.
    		if (result.equalsIgnoreCase("stop")) {
    			return;
    		}   
    	}
    }
    
	/**
	 * Reads only the first line of the reply. If it equals the current base URL, the URL is
	 * confirmed and stored. Any other line becomes the new base URL, the old one moves to
	 * myPreviousServerURL, and false makes the next attempt query the new server. For example,
	 * with base A and reply B, the next attempt asks B, and if B then answers non-200, init falls
	 * back to A.
	 */
	private boolean readURL(InputStream inputStream) {
		String line = null;		
		BufferedReader reader = null;
		
		SharedPreferences VisualTAPSP = myMainActivity.getSharedPreferences(myMainActivity.getPackageName(), MODE_PRIVATE);					
		SharedPreferences.Editor Ed = VisualTAPSP.edit();
        
        try
        {      
			reader = new BufferedReader(new InputStreamReader(inputStream));
						
			// An empty reply returns false and keeps the current base URL.
			if ((line=reader.readLine()) != null) {
				if (myServerURL.compareTo(line) == 0) {
					myServerURL = line;					
					urlFound = true;
	        		Ed.putString("GALRIRO_serverURL", myServerURL);
	        		Ed.putInt("GALRIRO_urlfound", 1);
			        Ed.commit();
			        return true;
				} else {
		        	Ed.putInt("GALRIRO_logging", 0);		
			        Ed.commit();
		    		
					myPreviousServerURL = myServerURL;
					myServerURL = line;
		    		return false;
				}				
			} else {
		        return false;
			}
		
	    } 
        catch(IOException e)
	    {
	    	Ed.putInt("GALRIRO_logging", 0);
	        Ed.commit();
	        return false;
		}
	    finally 
		{
		   // If closing the reader fails, the return in finally replaces any earlier result with
		   // false.
		   if (reader != null)
		   {
			   try {				
				   reader.close();
			   } catch (IOException e) {
				   Ed.putInt("GALRIRO_logging", 0);
			       Ed.commit();
			       return false;
			   }
		   }
		}
	}
    
    /**
     * Reports the install at most once per app data. If the stored install flag is already set, it
     * returns true without a network call; otherwise it posts trackInstall and stores the flag
     * only on SUCCESS_IS_YES.
     */
    private boolean trackInstall () {
    	SharedPreferences VisualTAPSP = myMainActivity.getSharedPreferences(myMainActivity.getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor Ed = VisualTAPSP.edit();
		
		Ed.putInt("GALRIRO_logging", 1);
    	Ed.commit();
		
		isInstalled = VisualTAPSP.getInt("GALRIRO_isInstalled", 0);
		if (isInstalled == 0) {
			// Returns false, and so retries, if another step holds the connection.
			if (conn_used) {
				return false;
			} else {
				conn_used = true;
			}
			try {
				URL url = new URL(myServerURL+URLEncoder.encode("adTracking.php", "UTF-8"));
				     
				String urlParameters = "myCommand="+URLEncoder.encode("trackInstall", "UTF-8")+"&userID="+URLEncoder.encode(myUserID, "UTF-8")+"&versionNo="+URLEncoder.encode(versionNo, "UTF-8")+"&appID="+URLEncoder.encode(myProductID, "UTF-8")+"&sdk_platform="+URLEncoder.encode("android", "UTF-8");
				     
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				conn.setConnectTimeout(4000);
				conn.setReadTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// Fixed-length streaming needs the exact byte count of the body; after URL
				// encoding the body is plain ASCII, so this count matches what PrintWriter writes.
				conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParameters);
				out.close();
				
				String returnString = "";
				Scanner inStream = new Scanner(conn.getInputStream());
				 
				// process the results from webservice
				while(inStream.hasNextLine()) 
				{
					// Lines are joined without separators, so the reply counts as success only if
					// it joins to exactly SUCCESS_IS_YES.
					returnString += (inStream.nextLine());
				}
				
				conn_used = false;
				conn.disconnect();
				
				if (returnString.compareTo("SUCCESS_IS_YES") == 0) {
					Ed.putInt("GALRIRO_isInstalled", 1);
			    	Ed.putInt("GALRIRO_logging", 0);
			    	Ed.commit();
					// Re-reads the flag just committed, so the static mirror becomes 1.
					isInstalled = VisualTAPSP.getInt("GALRIRO_isInstalled", 0);
				} else {
					Ed.putInt("GALRIRO_logging", 0);
			    	Ed.commit();
					return false;
				}
				
			} catch (MalformedURLException e)
			{
				conn_used = false;
				Ed.putInt("GALRIRO_logging", 0);
		    	Ed.commit();
				return false;
			} catch (IOException e){
				conn_used = false;
				Ed.putInt("GALRIRO_logging", 0);
		    	Ed.commit();
				return false;
			}
		} else {
			Ed.putInt("GALRIRO_logging", 0);
	    	Ed.commit();
			return true;
		}
    	// Reached only after the install was recorded successfully.
    	return true;
    }
    
    /**
     * Posts logBootUp and maps the reply. SUCCESS_IS_YES stores the logged flag and returns true.
     * SUCCESS_IS_PRODUCT_REJECTED sets rejected, which stops all retries. Any other reply returns
     * false, so another attempt follows.
     */
    private boolean logOntoNetwork() {    	
    	SharedPreferences VisualTAPSP = myMainActivity.getSharedPreferences(myMainActivity.getPackageName(), MODE_PRIVATE);					
		SharedPreferences.Editor Ed = VisualTAPSP.edit();
		
		Ed.putInt("GALRIRO_logging", 1);
    	Ed.commit();
    	
    	if (conn_used) {
			return false;
		} else {
			conn_used = true;
		}
    	
		try{
			URL url = new URL(myServerURL+"adTracking.php");				
			     
			String urlParameters = "myCommand="+URLEncoder.encode("logBootUp", "UTF-8")+"&productID="+URLEncoder.encode(myProductID, "UTF-8")+"&versionNo="+URLEncoder.encode(versionNo, "UTF-8")+"&sdk_platform="+URLEncoder.encode("android", "UTF-8")+"&user_ID="+URLEncoder.encode(myUserID, "UTF-8");
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(urlParameters);
			out.close();
			
			String returnString = "";
			
			// Waits until the response stream reports readable bytes before scanning it.
			while (conn.getInputStream().available() <= 0) {
			
			}
			
			Scanner inStream = new Scanner(conn.getInputStream());
			
			// process the results from webservice
			while(inStream.hasNextLine()) 
			{
				returnString += (inStream.nextLine());
			}
						
			conn.disconnect();
			conn_used = false;
						 
			if (returnString.compareTo("SUCCESS_IS_YES") == 0) {				
				Ed.putInt("GALRIRO_logging", 0);
				Ed.putInt("GALRIRO_logged", 1);
		        Ed.commit();		
				isLogged = VisualTAPSP.getInt("GALRIRO_logged", 0);
				if (is_debug) {
					Log.d("AdSdk", "logging successful");
				}
				return true;
			} else if (returnString.compareTo("SUCCESS_IS_PRODUCT_REJECTED") == 0) {
				if (is_debug) {
					Log.d("AdSdk", "product was rejected - will stop logging");
				}
				rejected = true;
				Ed.putInt("GALRIRO_logging", 0);
				Ed.commit();
				return false;
			} else {					
				Ed.putInt("GALRIRO_logging", 0);
				Ed.commit();					
				return false;
			}			
		} catch (MalformedURLException e)
		{
			conn_used = false;
			Ed.putInt("GALRIRO_logging", 0);
			Ed.commit();
			return false;
		} catch (IOException e)
		{
			conn_used = false;
			Ed.putInt("GALRIRO_logging", 0);
			Ed.commit();
			return false;
		} catch (Exception e)
		{
			conn_used = false;
			Ed.putInt("GALRIRO_logging", 0);
			Ed.commit();
			return false;
		}		
    }
    
    /**
     * Runs one campaign request: doInBackground posts device, screen and abandoned-campaign data
     * and returns the raw reply, and onPostExecute parses it on the UI thread.
     */
    class prepareAds2 extends AsyncTask <Void, Integer, String>{
   	 
    	@Override
    	protected String doInBackground(Void... params) {
    		// end tells onPostExecute that another request is already running.
    		if (ads_loading) {
    			return "end";
    		} else {
    			ads_loading = true;
    		}
    		
    		ad_loaded = false;
    		
    		// A rejected product returns an empty result, which onPostExecute treats as a failure
    		// and answers with prepareAd after 100 ms.
    		if (rejected) {
    			return "";
    		}    		    	
    		
    		// Permits every operation StrictMode checks, for this worker thread only.
    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    		StrictMode.setThreadPolicy(policy);
    		
			try{
				// make network call with getCampaign
				URL url = new URL(myServerURL+URLEncoder.encode("returnHandler_android.php", "UTF-8"));
				
				String deviceVersion = Build.VERSION.RELEASE;
		        deviceVersion = deviceVersion.replaceAll("![0-9.]", "");
		        
		        String deviceVersionCopy = "";
		       
		        boolean comma_used = false;
		        
		        // Keeps only the first dot of the release string; for example, 8.1.0 becomes 8.10.
		        for (int h = 0; h < deviceVersion.length(); h++) {		        			        	
			        if (deviceVersion.charAt(h) == '.') {
			        	if (!comma_used) {
			        		deviceVersionCopy += deviceVersion.charAt(h);
			        		comma_used = true;
			        	}			        	
			        } else {
			        	deviceVersionCopy += deviceVersion.charAt(h);
			        }
			    }	
		        
		        deviceVersion = deviceVersionCopy;	       
		        
			    // Screen metrics are read from the host window at request time and sent as
			    // parameters.
			    screenWidth = myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			    screenHeight = myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
			    isLandscape = screenWidth > screenHeight;   
			    aspectRatio = Math.round(100 * screenWidth / screenHeight) * 0.01f;
		        
			    String aband_string = "";
			    
			    if (abandoned_campaign_metas != null) {	  
			    	// The index advances only when an entry is kept, because remove shifts the
			    	// next entry into the same slot; kept ids are joined with underscores, as in
			    	// 5_9.
			    	for (int xx = 0; xx < abandoned_campaign_metas.size(); ) {
			    		abandoned_campaign_meta meta = abandoned_campaign_metas.get(xx);
			    		
			    		if (is_debug) {
			    			Log.d("AdSdk", "camp "+meta.get_camp_id()+" expired: "+ meta.isExpired());
			    		}
			    		
			    		if (meta.isExpired()) {
			    			abandoned_campaign_metas.remove(xx);
			    		} else {
			    			if (aband_string.length() > 0) {
			    				aband_string += "_" + meta.get_camp_id();
			    			} else {
			    				aband_string += meta.get_camp_id();
			    			}
			    			xx++;
			    		}			    		
			    	}
			    }
			    
				String urlParameters = "myCommand="+URLEncoder.encode("getCampaign", "UTF-8")+"&productID="+URLEncoder.encode(myProductID, "UTF-8")+"&productOS="+URLEncoder.encode("android", "UTF-8")+"&OSVersion="+URLEncoder.encode(deviceVersion, "UTF-8")+"&deviceType="+URLEncoder.encode("android", "UTF-8")+"&screenresX="+URLEncoder.encode(Integer.toString(screenWidth), "UTF-8")+"&screenresY="+URLEncoder.encode(Integer.toString(screenHeight), "UTF-8")+"&aspectRatio="+URLEncoder.encode(Float.toString(aspectRatio), "UTF-8")+"&userID="+URLEncoder.encode(myUserID, "UTF-8");
												
			    // The parameter is sent only when at least one unexpired campaign remains.
			    if (aband_string.length() > 0) {
			    	urlParameters += "&abandoned_campaigns="+URLEncoder.encode(aband_string, "UTF-8");
			    }
			    			  
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				conn.setConnectTimeout(4000);
				conn.setReadTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(urlParameters);
				out.close();
				
				String returnString = "";
				
				while (conn.getInputStream().available() <= 0) {
				
				}
				
				Scanner inStream = new Scanner(conn.getInputStream());
				
				// process the results from webservice
				while(inStream.hasNextLine()) 
				{
					returnString += (inStream.nextLine());
				}				
				
				// ads_loading stays true on this path; onPostExecute clears it once the reply has
				// been handled.
				conn.disconnect();
				
				return returnString;
				
			} catch (Exception e)
			{
				// On any failure the flag is cleared here, and the empty result makes
				// onPostExecute retry.
				ads_loading = false;
				return "";
			}
    	}
    	 
    	@Override
    	protected void onProgressUpdate(Integer... progress) {
    		
    	}
    	 
    	@Override
    	protected void onPostExecute(String result) {
    		// An empty result means failure and schedules prepareAd again after 100 ms.
    		if (result.length() > 0) {
    			    			
    			if (result.equalsIgnoreCase("end")) {
    				return;
    			}
    			
    			if (result.equalsIgnoreCase("opt_out")) {
    				return;
    			}
    			    			
    			// A successful reply must hold LANDSCAPE_ before PORTRAIT_. The text between them
    			// is the landscape HTML and the rest is the portrait HTML: a reply ending
    			// LANDSCAPE_<a>PORTRAIT_<b> gives <a> and <b>. If either marker is missing,
    			// substring throws.
    			if (result.indexOf("SUCCESS_IS_YES") >= 0) {
    				
    				myResponse = result;
    				
    				native_ad_response_landscape = myResponse.substring(myResponse.indexOf("LANDSCAPE_")+10, myResponse.indexOf("PORTRAIT_"));
    				native_ad_response_portrait = myResponse.substring(myResponse.indexOf("PORTRAIT_")+9, myResponse.length());
    				
    				// Each HTML is split on _AND_ and rebuilt segment by segment while
    				// placeholders are replaced.
    				String[] dummy_lines = native_ad_response_landscape.split("_AND_");
    				native_ad_response_landscape = "";
    				
    				my_campaign_duration = 0;
    				my_campaign_id = "-1";
    				
    				boolean var_used = false;
    				
    				// replace the {vt_...} placeholders in every segment of the landscape ad
    				for (int x = 0; x < dummy_lines.length; x++) {
    					
    					var_used = false;
    					
    					// Replaces the placeholder with the device Android ID; the offset after
    					// indexOf skips the placeholder's 15 characters. This and the other inline
    					// substitutions prefix _AND_ to the rebuilt segment.
    					if (dummy_lines[x].indexOf("{vt_android_id}") != -1) {
    						native_ad_response_landscape += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_android_id}"))+Settings.Secure.getString(myMainActivity.getContentResolver(),Settings.Secure.ANDROID_ID)+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_android_id}")+15,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					
    					// Metadata segments look like
    					// {vt_campaign_id}_IS_value{vt_end_campaign_id}rest: the value is stored,
    					// and only rest is appended, with no _AND_. For example,
    					// {vt_campaign_id}_IS_42{vt_end_campaign_id}<p> sets the id to 42 and
    					// appends <p>.
    					if (dummy_lines[x].indexOf("{vt_campaign_id}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_id}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_landscape += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_id}")+20,dummy_lines[x].length());
    						my_campaign_id = dummy_lines[x].substring(dummy_lines[x].indexOf("_IS_")+4,dummy_lines[x].indexOf("{vt_end_campaign_id}"));
    						var_used = true;						
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_campaign_duration}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_duration}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_landscape += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_duration}")+26,dummy_lines[x].length());				
    						// The duration value must be a decimal integer, or parseInt throws.
    						my_campaign_duration = Integer.parseInt(dummy_lines[x].substring(dummy_lines[x].indexOf("_IS_")+4,dummy_lines[x].indexOf("{vt_end_campaign_duration}")));
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_campaign_type}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_type}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_landscape += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_type}")+22,dummy_lines[x].length());						
    						my_campaign_type = dummy_lines[x].substring(dummy_lines[x].indexOf("_IS_")+4,dummy_lines[x].indexOf("{vt_end_campaign_type}"));
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_campaign_rule}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_rule}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_landscape += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_rule}")+22,dummy_lines[x].length());						
    						my_campaign_rule = dummy_lines[x].substring(dummy_lines[x].indexOf("_IS_")+4,dummy_lines[x].indexOf("{vt_end_campaign_rule}"));
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_user_id}") != -1) {
    						native_ad_response_landscape += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_user_id}"))+myUserID+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_user_id}")+12,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_product_id_self}") != -1) {
    						native_ad_response_landscape += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_product_id_self}"))+myProductID+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_product_id_self}")+20,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_os_type}") != -1) {
    						native_ad_response_landscape += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_os_type}"))+"android"+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_os_type}")+12,dummy_lines[x].length());
    						var_used = true;
    					}
    					    					
    					// For the ifa and mac placeholders, only the text after the placeholder is
    					// kept and the text before it is dropped.
    					if (dummy_lines[x].indexOf("{vt_ifa}") != -1) {
    						native_ad_response_landscape += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_ifa}")+8,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_mac}") != -1) {
    						native_ad_response_landscape += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_mac}")+8,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					// A segment with no placeholder is rejoined with _AND_ unless nothing has
    					// been built yet.
    					if (!var_used) {
    						if (native_ad_response_landscape.length() > 0) {
    							native_ad_response_landscape += "_AND_"+dummy_lines[x];
    						} else {
    							native_ad_response_landscape += dummy_lines[x];
    						}
    					}
    				}				
    				
    				// Portrait HTML goes through the same substitutions, but campaign metadata is
    				// taken from landscape only, so these branches only strip the markers.
    				dummy_lines = native_ad_response_portrait.split("_AND_");
    				native_ad_response_portrait = "";
    				
    				for (int x = 0; x < dummy_lines.length; x++) {		
    					
    					var_used = false;
    					
    					if (dummy_lines[x].indexOf("{vt_android_id}") != -1) {
    						native_ad_response_portrait += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_android_id}"))+Settings.Secure.getString(myMainActivity.getContentResolver(),Settings.Secure.ANDROID_ID)+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_android_id}")+15,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_campaign_id}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_id}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_portrait += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_id}")+20,dummy_lines[x].length());
    						var_used = true;						
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_campaign_duration}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_duration}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_portrait += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_duration}")+26,dummy_lines[x].length());				
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_campaign_type}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_type}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_portrait += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_type}")+22,dummy_lines[x].length());						
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_campaign_rule}") != -1 && dummy_lines[x].indexOf("{vt_end_campaign_rule}") != -1 && dummy_lines[x].indexOf("_IS_") != -1) {
    						native_ad_response_portrait += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_end_campaign_rule}")+22,dummy_lines[x].length());						
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_user_id}") != -1) {
    						native_ad_response_portrait += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_user_id}"))+myUserID+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_user_id}")+12,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_product_id_self}") != -1) {
    						native_ad_response_portrait += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_product_id_self}"))+myProductID+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_product_id_self}")+20,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_os_type}") != -1) {
    						native_ad_response_portrait += "_AND_"+dummy_lines[x].substring(0, dummy_lines[x].indexOf("{vt_os_type}"))+"android"+dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_os_type}")+12,dummy_lines[x].length());
    						var_used = true;
    					}
    					    					
    					if (dummy_lines[x].indexOf("{vt_ifa}") != -1) {
    						native_ad_response_portrait += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_ifa}")+8,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (dummy_lines[x].indexOf("{vt_mac}") != -1) {
    						native_ad_response_portrait += dummy_lines[x].substring(dummy_lines[x].indexOf("{vt_mac}")+8,dummy_lines[x].length());
    						var_used = true;
    					}
    					
    					if (!var_used) {
    						if (native_ad_response_portrait.length() > 0) {
    							native_ad_response_portrait += "_AND_"+dummy_lines[x];
    						} else {
    							native_ad_response_portrait += dummy_lines[x];
    						}
    					}
    				}				
    				
					// ads_loading is cleared inside the posted runnable just before prepareAd2,
					// which would otherwise return early; then the HTML for the current
					// orientation is loaded.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
				    	 public void run() {
				    		 ads_loading = false;
				    		 if (isLandscape) {
				    			 prepareAd2(native_ad_response_landscape);
				    		 } else {				    			 
				    			 prepareAd2(native_ad_response_portrait);
				    		 }
				    	 }
					}, 1);
    				return;
    			}
    			
    			// Any other reply ends the request without an ad; it is logged when debugging is
    			// on.
    			ads_loading = false;
    			if (is_debug) {
    				Log.d("AdSdk", "VisualTAP: Ads could not be prepared due to this response from server: " + result);
    			}
    		} else {
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable() {
    				
    		    	 public void run() {
    		    		 prepareAd();
    		    	 }
    			}, 100);
    		}
    	}
    	
    }
    
    /**
     * Passes a configuration change to the stored host activity; it does nothing before init has
     * stored one.
     */
    public static void setOnConfigurationChanged(Configuration newConfig) {
    	if (myMainActivity != null) {
    		myMainActivity.onConfigurationChanged(newConfig);
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }
        
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared static WebView's state into this activity's bundle; webView must
        // already be set.
        webView.saveState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the shared WebView from the bundle; webView must exist before this callback
        // runs.
        webView.restoreState(savedInstanceState);
    }
}
