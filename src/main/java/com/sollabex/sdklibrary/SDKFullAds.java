/*
 * Shows a full-screen interstitial ad from an HTML payload, either passed in by the launching
 * Intent or fetched over a SOAP POST. onCreate reads the request values from the Intent extras. If
 * the "html" extra is not "NA", it renders that markup at once; otherwise it shows a progress
 * dialog and runs bgTask, which calls getFullAdsResponse. Both paths end in onFetchCompletion,
 * which splits the payload, builds the ad view through the shared ads singleton and reveals the
 * skip button. A one-second Timer closes the screen if no ad is ready within FETCH_DURATION ticks.
 * The static dialog, isDownloadComplete, userDay and FETCH_DURATION fields are shared by every
 * instance and by the static request methods.
 */
package com.sollabex.sdklibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SDKFullAds extends Activity {
	/**
	 * Points at the live instance from onCreate until onDestroy clears it.
	 */
	public static Activity activity = null;
	RelativeLayout parentLayout;
	SollabexAdsClass sollabexAds;
	Button skipBtn;
	TextView adsIdText;
	int counter;
	Timer timer;
	static String userDay;
	public static ProgressDialog dialog;
	/**
	 * Decides whether stopProgress and the dialog's cancel listener close the screen; it must be
	 * true before they run on success.
	 */
	static boolean isDownloadComplete = false;
	boolean shouldShowIds = false;
	public static String SOAP_ACTION = "http://tempuri.org/IAndroid/";
	public static String URL = "http://maps1.adserver.example/V5/Services/unity_android.php?wsdl";
	public static String METHOD_FOR_FULL_ADS = "getFullIntAds";
	/**
	 * Timeout in one-second timer ticks; getFullAdsResponse overwrites it from each request's
	 * "inttimeout" value.
	 */
	static int FETCH_DURATION = 7;

	String duc, PId, adsId, sessionId, IMEI, user_Agent, Appversion, android_id, clickAdsid, IpAdd, NetworkType,
			providerId, htmlResponse, networkName, engver, intTimeOut;
	int w, h, s_height, s_width, html_height, html_Width;
	
	String advId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("==========Unity Inside Full Ads Called===========");
		// Layout and view ids are looked up by name at runtime, so the resource names must stay
		// exactly as written.
		int xmlID = getResources().getIdentifier("engine_full_v5", "layout", getPackageName());
		setContentView(xmlID);
		activity = this;
		int parentLayoutID = getResources().getIdentifier("adsLayout", "id", getPackageName());
		int buttonID = getResources().getIdentifier("btn_full_skip", "id", getPackageName());
		int idtext = getResources().getIdentifier("tv_full_adsId", "id", getPackageName());
		parentLayout = findViewById(parentLayoutID);
		skipBtn = findViewById(buttonID);
		skipBtn.setVisibility(View.GONE);
		adsIdText = findViewById(idtext);
		adsIdText.setVisibility(View.GONE);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		try
		{
			htmlResponse = getIntent().getExtras().getString("html");
			duc = getIntent().getExtras().getString("duc");
			PId = getIntent().getExtras().getString("PId");
			w = getIntent().getExtras().getInt("w");
			h = getIntent().getExtras().getInt("h");
			adsId = getIntent().getExtras().getString("adsId");
			sessionId = getIntent().getExtras().getString("sessionId");
			IMEI = getIntent().getExtras().getString("IMEI");
			user_Agent = getIntent().getExtras().getString("user_Agent");
			Appversion = getIntent().getExtras().getString("Appversion");
			android_id = getIntent().getExtras().getString("android_id");
			// Reads the stored click id for the log; bgTask reads the preference again itself and
			// does not use this field.
			clickAdsid = getFullClickID(getApplicationContext());
			System.out.println(">>>>sending click id full" + clickAdsid);
			s_height = getIntent().getExtras().getInt("s_height");
			s_width = getIntent().getExtras().getInt("s_width");
			IpAdd = getIntent().getExtras().getString("IpAdd");
			NetworkType = getIntent().getExtras().getString("NetworkType");
			providerId = getIntent().getExtras().getString("providerId");
			userDay = getIntent().getExtras().getString("userDay");
			networkName = getIntent().getExtras().getString("networkName");
			shouldShowIds = getIntent().getExtras().getBoolean("shouldShowIds");
			engver = getIntent().getExtras().getString("engver");

			intTimeOut = getIntent().getExtras().getString("inttimeout");
			advId = getIntent().getExtras().getString("advId");
			// Falls back to the screen size in dp when either HTML dimension extra is missing or
			// not a number.
			try {
				html_height = Integer.parseInt(getIntent().getExtras().getString("h_height"));
				html_Width = Integer.parseInt(getIntent().getExtras().getString("h_width"));
			} catch (Exception ex) {
				html_height = (int) convertPixelsToDp(s_height);
				html_Width = (int) convertPixelsToDp(s_width);
			}
			// With no provider id nothing is rendered or fetched, so the screen stays open showing
			// only its empty layout.
			if (providerId != null) {
				sollabexAds = SollabexAdsClass.getInstance();
				// A null "html" extra throws here and lands in the outer catch, leaving the screen
				// without an ad.
				if (!htmlResponse.equalsIgnoreCase("NA")) {
					onFetchCompletion(htmlResponse, "Old");
				} else {
					startProgress();
					new bgTask().execute();
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("Html response is Full====" + ex.getMessage());
		}
	}

	/**
	 * Divides by the density scale, e.g. 1080 px at 480 dpi gives 1080 / (480 / 160) = 360 dp.
	 */
	public float convertPixelsToDp(float px) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Cancels any earlier timer and reuses a dialog that is already showing, then starts a fresh
	 * countdown.
	 */
	private void startProgress() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dialog != null && dialog.isShowing()) {

		} else {

			dialog = new ProgressDialog(SDKFullAds.this);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (timer != null) {

						timer.cancel();
					}

					// Cancelling the dialog before an ad is ready abandons the screen; after
					// success it only dismisses.
					if (!isDownloadComplete) {
						finish();
					}

				}
			});
			dialog.show();
		}
		timer = new Timer();
		// The first tick runs at once and then every second, so with FETCH_DURATION 7 the counter
		// reaches 8 about seven seconds in and the screen closes if no ad has arrived.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				counter++;

				if (counter > FETCH_DURATION && !isDownloadComplete) {
					stopProgress();
					timer.cancel();
				}
			}

		}, 0, 1000);
	}

	/**
	 * Dismisses the shared dialog and, unless an ad was marked complete, also finishes the
	 * activity, so callers set isDownloadComplete before calling it on success.
	 */
	private void stopProgress() {
		try {
			if (dialog != null && dialog.isShowing()) {

				dialog.dismiss();
				dialog = null;
			}
			if (!isDownloadComplete) {
				finish();
			}
		} catch (Exception ex) {
			System.out.println("Dialog Full Error: " + ex.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sollabexAds != null) {
			sollabexAds.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		if (sollabexAds != null) {
			sollabexAds.destroyFull_RectView();
			sollabexAds = null;
		}
		if (parentLayout != null) {
			parentLayout.removeAllViews();
			parentLayout = null;
		}
		// Clearing the singleton's static field makes the next getInstance call start from a fresh
		// object.
		if (SollabexAdsClass.sollabexAdsClass != null) {
			SollabexAdsClass.sollabexAdsClass = null;
		}
		activity = null;
		System.gc();
	}

	/**
	 * Expects "id~#~encodedHtml": part 0 is the ad id and part 1 the URL-encoded body. For
	 * example, "123~#~%3Cp%3Ehi%3C%2Fp%3E" shows id "123" and the body "<p>hi</p>".
	 */
	private void onFetchCompletion(String response, String from) {
		String[] parts = null;
		// Reset first so that any failure path below makes stopProgress finish the screen.
		isDownloadComplete = false;
		System.out.println("Htm Response====" + from + "===" + response);
		if (response != null && response.contains("~#~")) {
			parts = response.split("~#~");
		}
		if (parts != null && parts.length > 1) {
			// Wraps the markup in a transparent, zero-margin body; the closing tag is appended
			// before decoding but has no '+' or '%', so it passes through unchanged.
			parts[1] = "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + decode(parts[1] + "</body>");
			View view = null;
			if (sollabexAds != null) {
				view = sollabexAds.getSollabexFull_RectAds(SDKFullAds.this, parts[1], parts[0], SDKFullAds.this, true, true,from);
			}
			System.out.println("Full View is===" + view);
			if (view != null) {
				// Set before stopProgress so that the call only dismisses the dialog and keeps the
				// ad on screen.
				isDownloadComplete = true;
				// Add view to parent view
				parentLayout.addView(view);
				skipBtn.setVisibility(View.VISIBLE);
				if (shouldShowIds) {
					adsIdText.setVisibility(View.VISIBLE);
					adsIdText.setText(parts[0]);
				}
				stopProgress();
			} else {
				stopProgress();
			}
		} else {
			stopProgress();
		}
	}

	/**
	 * Form-style URL decoding: '+' becomes a space and each %XX becomes one byte, e.g. "a%20b+c"
	 * gives "a b c". The bytes are turned back into text with the platform default charset.
	 */
	public static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%') {
				int c1 = Character.digit(s.charAt(++i), 16);
				int c2 = Character.digit(s.charAt(++i), 16);
				out.write((char) (c1 * 16 + c2));
			} else {
				out.write(c);
			}
		}
		return out.toString();
	}

	/**
	 * Synchronized on the class, so only one ad request runs at a time; it reads the static
	 * userDay set by onCreate.
	 */
	public static synchronized String getFullAdsResponse(String duc, String PId, int w, int h, String adsId, String sessionId, String IMEI,
														 String user_Agent, String Appversion, String android_id, String clickAdsid, int s_height, int s_width, String IpAdd,
														 String NetworkType, int htmlH, int htmlW, String networkName, String engver, String inttimeout, String advid) {
		String result;
		// The timeout is parsed before the try block, so a non-numeric value is not turned into a
		// null result.
		FETCH_DURATION = Integer.parseInt(inttimeout);
		System.out.println("<<<<<<<<<getfetchfull" + FETCH_DURATION);
		/**
		 * Performing connctivity from here
		 */
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts of 5 seconds each bound the blocking call, since the
			// caller runs it off the UI thread.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			String soapXmlString = getFullSoapString(duc, PId, w, h, adsId, sessionId, IMEI, user_Agent, Appversion, android_id, clickAdsid, s_height, s_width, IpAdd, NetworkType, userDay, htmlH, htmlW, networkName, engver, advid);
			System.out.println("Unity Full Ads response 111=" + soapXmlString);
			HttpEntity entity = new StringEntity(soapXmlString, "UTF-8");
			System.out.println("Unity Full Ads response 2=" + URL);
			HttpPost httppost = new HttpPost(URL);
			System.out.println("Unity Full Ads response httppost=" + httppost);
			httppost.setHeader("soapaction", SOAP_ACTION + METHOD_FOR_FULL_ADS);
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			System.out.println("Unity Full Ads response entity=" + entity);
			httppost.setEntity(entity);
			System.out.println("Unity Full Ads response httpclient=" + httpclient);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("Unity Full Ads response response=" + response);
			result = EntityUtils.toString(response.getEntity());

			System.out.println("Unity Full Ads response 3333 Before=" + result);
			// 21 is the length of "<getFullIntAdsResult>". If either tag is missing, indexOf
			// returns -1, substring throws, and the catch returns null.
			result = result.substring(result.indexOf("<getFullIntAdsResult>") + 21, result.indexOf("</getFullIntAdsResult>"));
			System.out.println("Unity Full Ads response 4444 after=" + result);

		} catch (Exception e1) {
			System.out.println("Error 3434==" + e1);
			result = null;
		}
		return result;
	}

	/**
	 * Values are concatenated without XML escaping, so they must not contain markup characters.
	 */
	public static String getFullSoapString(String duc, String PId, int w, int h, String adsId, String sessionId, String IMEI,
										   String user_Agent, String Appversion, String android_id, String clickAdsid, int s_height, int s_width, String IpAdd,
										   String NetworkType, String userDay, int html_h, int html_w, String networkName, String engver, String advid) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getFullIntAds xmlns=\"http://tempuri.org/\"><Duc>"
				+ duc
				+ "</Duc><PId>"
				+ PId
				+ "</PId><W>"
				+ w
				+ "</W><H>"
				+ h
				+ "</H><AdsId>"
				+ adsId
				+ "</AdsId><sessionId>"
				+ sessionId
				+ "</sessionId><IMEI>"
				+ IMEI
				+ "</IMEI><User_Agent>"
				+ user_Agent
				+ "</User_Agent><version>"
				+ Appversion
				+ "</version><AndroidId>"
				+ android_id
				+ "</AndroidId><ClickAdsIds>"
				+ clickAdsid
				+ "</ClickAdsIds><p_height>"
				+ s_height
				+ "</p_height><p_width>"
				+ s_width
				+ "</p_width><Ip_address>"
				+ IpAdd
				+ "</Ip_address><Network_Type>"
				+ NetworkType
				+ "</Network_Type><user_day_info>"
				+ userDay
				+ "</user_day_info><html_w>"
				+ html_w
				+ "</html_w><html_h>"
				+ html_h
				+ "</html_h><Network_Name>"
				+ networkName
				+ "</Network_Name><engver>"
				+ engver
				+ "</engver><advId>"
				+ advid
				+ "</advId></getFullIntAds></soap:Body></soap:Envelope>";
	}

	private String getFullClickID(Context ctx) {
		// "NANew" is returned when the preference read throws.
		String clickId = "NANew";
		try {
			SharedPreference sp = new SharedPreference(ctx);
			System.out.println("<<<<<<fullclickids" + sp.getFullClickAdsId());
			clickId = sp.getFullClickAdsId();
		} catch (Exception e) {

		}
		return clickId;
	}

	/**
	 * Returns everything after the result tag up to the end of the text, or "NaNew" if the
	 * substring throws.
	 */
	public String getvalue(String result) {
		String finalad = "";
		try {
			finalad = result.substring(result.indexOf("<getFullIntAdsResult>") + 21, result.length());
			System.out.println(">>> Final to send  " + finalad);
		} catch (Exception exe) {
			finalad = "NaNew";
		}
		return finalad;
	}

	class bgTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDownloadComplete = false;
		}

		@Override
		protected String doInBackground(Void... params) {
			SharedPreference sp = new SharedPreference(getApplicationContext());
			// The stored click id is sent with the request and reset to "NA" only after a non-null
			// response, so a failed request leaves it in place for the next attempt.
			String clickId = sp.getFullClickAdsId();
			String htm = getFullAdsResponse(duc, PId, w, h, adsId, sessionId, IMEI, user_Agent, Appversion, android_id,
					clickId, s_height, s_width, IpAdd, NetworkType, html_height, html_Width, networkName, engver, intTimeOut, advId);
			if (htm != null) {
				sp.setFullClickAdsId("NA");
			}
			return htm;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank result does nothing here; the timer later finishes the screen.
			if (result != null && !result.trim().equalsIgnoreCase("")) {
				// Marked complete so stopProgress only dismisses the dialog; onFetchCompletion
				// then resets the flag and finishes the screen if no view can be built.
				isDownloadComplete = true;
				stopProgress();
				onFetchCompletion(result, "New");
			}
		}

	}

}
