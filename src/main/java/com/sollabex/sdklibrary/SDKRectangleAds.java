/*
 * Shows one rectangle ad in its own Activity, using ad HTML passed in the launching Intent or,
 * when that is "NA", fetching it with a SOAP POST from a background task. onCreate reads every
 * request value from the extras, and onFetchCompletion splits the "<adId>~#~<html>" reply and
 * hands the HTML to SollabexAdsClass, whose view goes into the layout. While a fetch runs, a
 * shared static ProgressDialog and a one-second Timer are active, with isDownloadComplete as the
 * flag between them. If the ad is not complete when the dialog is cancelled, the timer runs out or
 * a parse fails, stopProgress closes the Activity.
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

public class SDKRectangleAds extends Activity {

	/**
	 * Points at the live instance from onCreate until onDestroy clears it.
	 */
	public static Activity activity = null;
	public static String SOAP_ACTION = "http://tempuri.org/IAndroid/";
    public static String URL = "http://adserver.example/V5/Services/unity_android.php?wsdl";
    public static String METHOD_FOR_FULL_ADS = "getFullRecAds";
	TextView adsIdText, txtView;

	String htmlResponse;
	String duc;
	String PId;
	int w;
	int h;
	String adsId;
	String sessionId;
	String IMEI;
	String user_Agent;
	String Appversion;
	String android_id;
	String clickAdsid;
	int s_height;
	int s_width;
	String IpAdd;
	String NetworkType;
	String providerId;
	/**
	 * Timeout in one-second ticks for startProgress; getRectAdsResponse overwrites it with the
	 * server-supplied "recttimeout" value.
	 */
	static int FETCH_DURATION = 7;
	public static ProgressDialog dialog;
	/**
	 * Static and shared by the timer, the cancel listener, stopProgress and bgTask; while false,
	 * stopProgress finishes the Activity.
	 */
	public static boolean isDownloadComplete = false;
	Timer timer;
	int counter = 0;
	RelativeLayout parentLayout;
	Button skipBtn;
	SollabexAdsClass sollabexAds;
	String userDay;
	public boolean shouldShowIds = false;
	String networkName;
	int html_h;
	int html_w;
	String engver;
	String rectTimeOut, advId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at run time, so these resource names must
		// exist in the host app's package.
		int xmlID = getResources().getIdentifier("engine_rect_v5", "layout",
				getPackageName());
		setContentView(xmlID);
		System.out.println("==========Unity Inside Rectangle Ads Called===========");
		activity = SDKRectangleAds.this;
		int parentLayoutID = getResources().getIdentifier("adsLayout", "id",
				getPackageName());

		int buttonID = getResources().getIdentifier("btn_full_skip", "id",
				getPackageName());
		int rectId = getResources().getIdentifier("tv_rect_adsId", "id",
				getPackageName());

		parentLayout = findViewById(parentLayoutID);
		skipBtn = findViewById(buttonID);
		skipBtn.setVisibility(View.GONE);

		adsIdText = findViewById(rectId);
		adsIdText.setVisibility(View.GONE);

		skipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		try {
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
			// Taken from preferences, not the Intent; bgTask reads preferences again at send time.
			clickAdsid = getRectClickID(getApplicationContext());
			System.out.println(">>>>sending click id rect " + clickAdsid);
			s_height = getIntent().getExtras().getInt("s_height");
			s_width = getIntent().getExtras().getInt("s_width");
			IpAdd = getIntent().getExtras().getString("IpAdd");
			NetworkType = getIntent().getExtras().getString("NetworkType");
			providerId = getIntent().getExtras().getString("providerId");
			userDay = getIntent().getExtras().getString("userDay");
			shouldShowIds = getIntent().getExtras().getBoolean("shouldShowIds");

			networkName = getIntent().getExtras().getString("networkName");
			engver = getIntent().getExtras().getString("engver");
			rectTimeOut = getIntent().getExtras().getString("recttimeout");
			advId = getIntent().getExtras().getString("advId");

			try {

				// Both extras are strings; if either is missing or not an int, the catch falls
				// back to sizes in dp.
				html_h = Integer.parseInt(getIntent().getExtras().getString("h_height"));
				html_w = Integer.parseInt(getIntent().getExtras().getString("h_width"));

			} catch (Exception e) {
				// Uses 60% of the screen height; e.g. s_height 1920 at densityDpi 480 gives 1152 /
				// 3 = 384.
				html_h = (int) convertPixelsToDp(s_height * .6f);
				html_w = (int) convertPixelsToDp(s_width);

			}

			// With a null providerId no ad is loaded and nothing else happens.
			if (providerId != null) {

				sollabexAds = SollabexAdsClass.getInstance();

				// A null "html" extra throws here and ends up in the outer catch, so no ad is
				// shown.
				if (!htmlResponse.equalsIgnoreCase("NA")) {

					onFetchCompletion(htmlResponse, "Old");

				} else {
					// no cached ad html: fetch it from the server
					startProgress();
					new bgTask().execute();

				}

			}

		} catch (Exception ex) {
			System.out.println("Error on Rectangle Ads==" + ex.getMessage());
		}

	}

	/**
	 * Divides by densityDpi / 160; e.g. 300 px at 480 dpi gives 300 / 3 = 100 dp.
	 */
	public float convertPixelsToDp(float px)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * The reply is split on "~#~": parts[0] is the ad id and parts[1] is the URL-encoded body. For
	 * example "12~#~%3Cp%3EHi" renders "<p>Hi" inside a transparent body with no margin. Any path
	 * that yields no view calls stopProgress with the flag false, which finishes the Activity.
	 */
	private void onFetchCompletion(String response, String from) {
		String[] parts = null;
		// Reset even when bgTask has just set it true, so a failed render still closes the screen.
		isDownloadComplete = false;
		System.out.println("Htm Response Rect====" + from + "===" + response);

		// response format: <adId>~#~<url-encoded html>
		if (response != null && response.contains("~#~"))
			parts = response.split("~#~");
		if (parts != null && parts.length > 1) {
			// "</body>" is appended before decoding; it has no '%' or '+', so it passes through
			// unchanged.
			String htmlString = "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">"+SDKRectangleAds.decode(parts[1] + "</body>");
			View view = null;
			if (sollabexAds != null) {
				view = sollabexAds.getSollabexFull_RectAds(this, htmlString, parts[0],
						SDKRectangleAds.this, false, true, from);
			}
			System.out.println("Rect View is===" + view);
			if (view != null) {

				isDownloadComplete = true;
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
	 * Form-decodes: '+' becomes a space and "%XY" becomes the byte with hex value XY; e.g.
	 * "a%20b+c" gives "a b c". Every other char is written as its low byte. The bytes are turned
	 * back into text with the platform default charset. Each '%' needs two following chars, or
	 * charAt throws.
	 */
	public static String decode(String s) {
		ByteArrayOutputStream out=new ByteArrayOutputStream(s.length());
		for(int i=0;i<s.length();i++) {
			int c=s.charAt(i);
			if(c=='+'){
				out.write(' ');
			} else if(c=='%'){
				int c1=Character.digit(s.charAt(++i),16);
				int c2=Character.digit(s.charAt(++i),16);
				out.write((char)(c1*16+c2));
			} else {
				out.write(c);
			}
		}
		return out.toString();
	}
	private void startProgress() {

		// Drops any earlier timer so only one countdown runs.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// The dialog is static, so a dialog already showing is reused rather than stacked.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(SDKRectangleAds.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (timer != null) {
						timer.cancel();
					}
					if (!isDownloadComplete)
						SDKRectangleAds.this.finish();
				}
			});
			dialog.show();
		}

		// give up after FETCH_DURATION seconds without a downloaded ad
		timer = new Timer();
		// The first tick runs at once and later ticks run every second; with FETCH_DURATION 7, the
		// eighth tick (about 7 s) is the first where counter > 7. counter is never reset here.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				counter++;
				if (counter > FETCH_DURATION) {
					if (!isDownloadComplete) {
						stopProgress();
						timer.cancel();
					}
				}
			}

		}, 0, 1000);

	}

	/**
	 * Called from the UI thread and from the Timer thread; any exception is printed and swallowed.
	 */
	private void stopProgress() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Nulled so startProgress builds a new dialog next time.
				dialog = null;
			}

			if (!isDownloadComplete)
				SDKRectangleAds.this.finish();
		} catch (Exception e) {
			System.out.println("Dialog Rect Error:" + e.getMessage());
		}

	}

	class bgTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDownloadComplete = false;

		}

		@Override
		protected String doInBackground(Void... params) {
			// Reads the click ids saved since the last successful fetch, so they go with this
			// request.
			SharedPreference sharedPref = new SharedPreference(
					getApplicationContext());
			String clickId = sharedPref.getRectClickAdsId();
			String html = getRectAdsResponse(duc, PId, w, h, adsId, sessionId,
					IMEI, user_Agent, Appversion, android_id, clickId, s_height,
					s_width, IpAdd, NetworkType, userDay, html_h, html_w,
					networkName, engver, rectTimeOut, advId);
			// Any non-null reply clears the saved rect click ids; passing "NA" stores "".
			if (html != null)
				sharedPref.setRectClickAdsId("NA");

			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null or blank reply does nothing here; the timer then ends the screen.
			if (result != null && !result.trim().equalsIgnoreCase("")) {
				// Set before stopProgress so the Activity is not finished while the reply is still
				// being rendered.
				isDownloadComplete = true;
				stopProgress();
				onFetchCompletion(result, "New");

			}

		}

	}

	/**
	 * Synchronized on the Activity, so concurrent calls run one at a time. Returns the text
	 * between <getFullRecAdsResult> and its closing tag, or null on any network or parse error.
	 */
	public synchronized String getRectAdsResponse(String duc, String PId, int w, int h,
			String adsId, String sessionId, String IMEI, String user_Agent,
			String Appversion, String android_id, String clickAdsid,
			int s_height, int s_width, String IpAdd, String NetworkType,
			String userDay, int html_h, int html_w, String networkName,
			String engver, String recttimeout, String advId) {
		String opString = null;
		// Connection and read timeouts are each 5 seconds.
		int timeoutConnection = 5000;
		int timeoutSocket = 5000;
		// recttimeout must parse as an int; it sets the static timeout that the running timer
		// reads.
		FETCH_DURATION = Integer.parseInt(recttimeout);
		System.out.println("<<<<<<<<<getfetchrect"+FETCH_DURATION);
		try {

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParams);

			String soapString = getRectSoapString(duc, PId, w, h, adsId, sessionId,
					IMEI, user_Agent, Appversion, android_id, clickAdsid,
					s_height, s_width, IpAdd, NetworkType, html_h, html_w,
					networkName, engver, advId);

			System.out.println("Soap String is: " + soapString);

			HttpEntity entity = new StringEntity(soapString, "UTF-8");
			HttpPost httppost = new HttpPost(URL);
			httppost.setHeader("soapaction", SOAP_ACTION
					+ METHOD_FOR_FULL_ADS);
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			opString = EntityUtils.toString(response.getEntity());
			System.out.println("Unity Server Response Before: " + opString);
			// 21 is the length of "<getFullRecAdsResult>"; if either tag is absent, substring
			// throws and the catch returns null.
			opString = opString.substring(opString.indexOf("<getFullRecAdsResult>") + 21, opString.indexOf("</getFullRecAdsResult>"));

		} catch (Exception e) {
			System.out.println("Error 3434==" + e.getMessage());
			opString = null;
		}
		return opString;
	}

	/**
	 * userDay is read from the field, not from a parameter, and the values are joined into the XML
	 * as they are.
	 */
	public String getRectSoapString(String duc, String PId, int w, int h, String adsId,
			String sessionId, String IMEI, String user_Agent, String Appversion,
			String android_id, String clickAdsid, int s_height, int s_width,
			String IpAdd, String NetworkType, int html_h, int html_w,
			String networkName, String engver, String advId) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<getFullRecAds xmlns=\"http://tempuri.org/\">" + "<Duc>"
				+ duc + "</Duc>"
				+ "<PId>"
				+ PId + "</PId>" + "<W>" + w + "</W>" + "<H>"
				+ h + "</H>" + "<AdsId>" + adsId
				+ "</AdsId>" + "<sessionId>" + sessionId
				+ "</sessionId>" + "<IMEI>" + IMEI + "</IMEI>" + "<User_Agent>"
				+ user_Agent + "</User_Agent>" + "<version>" + Appversion
				+ "</version>" + "<AndroidId>" + android_id
				+ "</AndroidId>" + "<ClickAdsIds>" + clickAdsid
				+ "</ClickAdsIds>" + "<p_height>"
				+ s_height + "</p_height>" + "<p_width>" + s_width
				+ "</p_width>" + "<Ip_address>" + IpAdd
				+ "</Ip_address>" + "<Network_Type>" + NetworkType
				+ "</Network_Type>" + "<user_day_info>" + userDay
				+ "</user_day_info>" + "<html_w>" + html_w
				+ "</html_w>" + "<html_h>" + html_h
				+ "</html_h>" + "<Network_Name>" + networkName
				+ "</Network_Name>" + "<engver>" + engver
				+ "</engver>" + "<advId>" + advId
				+ "</advId>" + "</getFullRecAds>"
				+ "</soap:Body>" + "</soap:Envelope>";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards pause to the ad view holder.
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
		// Clears the shared SollabexAdsClass instance, so the next screen gets a new one from
		// getInstance.
		SollabexAdsClass.sollabexAdsClass = null;
		System.gc();
		activity = null;

	}

	/**
	 * Returns "NANew" if reading preferences throws.
	 */
	private String getRectClickID(Context context) {
		String clickId = "NANew";
		try {
			SharedPreference prefs = new SharedPreference(context);
			clickId = prefs.getRectClickAdsId();

		} catch (Exception e) {

		}
		return clickId;
	}

	/**
	 * Keeps everything after the opening result tag up to the end. If the tag is absent, indexOf
	 * gives -1, so the cut starts at index 20. It returns "NaNew" only if that throws, for example
	 * on null or short input.
	 */
	public String getvalue(String data) {
		String result = null;
		try {
			result = data.substring(data.indexOf("<getFullRecAdsResult>") + 21, data.length());

			System.out.println(">>> Final to send  " + result);
		} catch (Exception e) {
			result = "NaNew";
		}

		return result;
	}

}
