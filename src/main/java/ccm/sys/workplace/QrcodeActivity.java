/*
 * Runs a QR-code check screen. The user picks one of two status boxes, and the second one needs a
 * typed reason. The scan button then walks through location, status, reason, automatic-time and
 * saved-flag checks before opening the ZXing CaptureActivity. The scanned text comes back through
 * onActivityResult and is shown in a confirm dialog; qrcodeTask then sends it, with the stored
 * position, reason and credentials, to a tracking server and hands the reply to showSuscess.
 * Fields and the "myprefrences" SharedPreferences file carry the state between these steps, while
 * the CheckLocation service and MyReceiver keep a map marker and status label current while the
 * screen is in front.
 */
package ccm.sys.workplace;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.theengine.android.bestlocation.BestLocationListener;
import at.theengine.android.bestlocation.BestLocationProvider;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.client.android.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds widgets, the scan result and location values as fields so the click listeners,
 * onActivityResult, qrcodeTask and MyReceiver can all reach them.
 */
@SuppressLint("SimpleDateFormat")
public class QrcodeActivity extends FragmentActivity{

	LinearLayout btnQr;
	TextView txtOut;
	EditText username , password,edt1,edtsick;
	TextView txtStatus;
	SharedPreferences settings;
	/**
	 * Name of the private preferences file holding credentials under "user" and "pass", the stored
	 * location values and the "checkqr", "strde" and "qr" entries read and written throughout this
	 * class.
	 */
	private static final String PREFRENCES_NAME = "myprefrences";
	Typeface Font;
	AlertDialog.Builder popDialog;
	LayoutInflater inflater;
	/**
	 * content holds the text of the last scan; qrcodeTask reads it after the confirm dialog, so
	 * onActivityResult must set it before the task runs. strReason follows the reason box on every
	 * edit.
	 */
	String content,format,type,content1,data1,alt="Unknown",workNow,strReason,strDetail;
	/**
	 * Request code given to startActivityForResult; onActivityResult ignores results carrying any
	 * other code.
	 */
	public static final int REQUEST_QR_SCAN = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * latitude and longitude are filled by qrcodeTask from stored values and saved by showSuscess
	 * after an OK reply.
	 */
	String latitude,longitude,dateUTC,timeUTC,gpsCheck,strCheck1,strCheck2;
	FontAwesomeText imgGps,imgNetwork,btnhome,btninfo;
	float spe,bea;
	CheckBox check1;
	LocationManager locationManager;
	TextView txtHead;
	MyReceiver myReceiver;
	GoogleMap mMap;
	/**
	 * Current position marker; MyReceiver removes it before adding a new one, so at most one
	 * marker is on the map.
	 */
	Marker mMarker;
	String lat , log;
	BestLocationProvider mBestLocationProvider;
	BestLocationListener mBestLocationListener;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_qrcode);

		// On versions above Gingerbread the thread policy permits everything, so StrictMode does
		// not flag disk or network access on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new
					StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// If the map fragment or its map cannot be obtained, the exception is swallowed and mMap
		// stays null, which MyReceiver checks for.
		try {
			mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mMapView)).getMap();
			mMap.getUiSettings().setZoomControlsEnabled(false);
		}
		catch (Exception e) {}

		popDialog = new AlertDialog.Builder(this);
		inflater =(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		btnQr = (LinearLayout)findViewById(R.id.btn3);

		txtOut = (TextView) findViewById(R.id.textView3);
		txtStatus = (TextView) findViewById(R.id.txtStatus);
		imgGps = (FontAwesomeText) findViewById(R.id.gps);
		imgNetwork = (FontAwesomeText) findViewById(R.id.network);		
		btnhome = (FontAwesomeText) findViewById(R.id.btnHome);
		edt1 = (EditText)findViewById(R.id.editText1);
		txtHead = (TextView)findViewById(R.id.textView1);
		check1 = (CheckBox)findViewById(R.id.checkBox1);	
		final CheckBox check2= (CheckBox)findViewById(R.id.checkBox2);	

		// Copies every edit of the reason box into strReason, which the second status path stores
		// under "strde" before scanning.
		edt1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				strReason = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Checking the first box clears the second and hides the reason box; unchecking it changes
		// nothing else. The checked state becomes the string "true" or "false" through a
		// StringBuffer before the comparison.
		check1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				StringBuffer responseText = new StringBuffer();
				responseText.append(check1.isChecked());
				strCheck1 = ""+responseText;
				if(strCheck1.equals("true")){
					check2.setChecked(false);
					edt1.setVisibility(EditText.INVISIBLE);
				}
			}
		});


		// Mirrors the first box: checking clears the first box and shows the reason box,
		// unchecking hides it again, so after any click at most one status is checked.
		check2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				StringBuffer responseText = new StringBuffer();
				responseText.append(check2.isChecked());
				strCheck2 = ""+responseText;
				if(strCheck2.equals("true")){
					check1.setChecked(false);
					edt1.setVisibility(EditText.VISIBLE);
				}
				if (!check2.isChecked()) {
					edt1.setVisibility(EditText.INVISIBLE);
				}

			}
		});

		Font = Typeface.createFromAsset(getAssets(),"RSU_BOLD.ttf");
		txtOut.setTypeface(Font);
		txtStatus.setTypeface(Font);
		check1.setTypeface(Font);
		check2.setTypeface(Font);
		edt1.setTypeface(Font);
		txtHead.setTypeface(Font);

		// Assigned in onCreate before any click can fire, so the scan button handler always finds
		// settings set.
		settings = getSharedPreferences(PREFRENCES_NAME, MODE_PRIVATE);  

		btnhome.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish(); 
			}
		});   

		// Runs the checks in a fixed order and reports only the first failure: network location
		// provider, GPS provider, a chosen status, a non-empty reason when the second status is
		// chosen, automatic time, then the stored "checkqr" flag. Only when all pass is the scan
		// confirm dialog shown.
		btnQr.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0){

				//Check time
				int autoTime = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME,0); 

				//Check network avaliable
				if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					// The network provider is tested before GPS, so when both are off only this
					// alert appears.
					showNetworkDisabledAlertToUser();
				}

				else if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					showGPSDisabledAlertToUser();
				}

				else if(check1.isChecked() == false && check2.isChecked() == false ){
					// The toast view is taken to be a LinearLayout whose first child is the
					// message TextView, which lets the font, size and color be changed.
					Toast toast=Toast.makeText(getApplicationContext(),"กรุณาเลือกสถานะ",Toast.LENGTH_LONG);
					TextView toastTV=(TextView)((LinearLayout)toast.getView()).getChildAt(0);
					toastTV.setTypeface(Font);
					toastTV.setTextSize(20);
					toastTV.setTextColor(Color.RED);
					toast.show();
				}

				else if (    check2.isChecked() ==  true && edt1.length()== 0 ){
					Toast toast=Toast.makeText(getApplicationContext(),"กรุณาระบุเหตุผลอื่น ๆ",Toast.LENGTH_LONG);
					TextView toastTV=(TextView)((LinearLayout)toast.getView()).getChildAt(0);
					toastTV.setTypeface(Font);
					toastTV.setTextSize(20);
					toastTV.setTextColor(Color.RED);
					toast.show();
				}

				//Automatic date and time must be enabled
				else if(autoTime != 1 ) {
					// AUTO_TIME is read with a default of 0, so a missing setting counts as off
					// and leads to the date settings alert.
					showDateTime();
				}


				else if(settings.getString("checkqr", "").equals("5")){

					// A stored "checkqr" of "5" blocks scanning; showSuscess writes "4" and the
					// credential check below writes "0", and neither of those values blocks.
					AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(QrcodeActivity.this);
					alertDialog2.setTitle(Html.fromHtml("<font color='#FF0000'>"+"แจ้งเตือน"+"</font>"));
					alertDialog2.setIcon(R.drawable.ic_action_send_now);
					alertDialog2.setMessage("คุณไม่สามารถเลือก 'เข้างาน' ได้");
					alertDialog2.setPositiveButton("ตกลง", null);

					AlertDialog dialog2 = alertDialog2.show();
					TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
					messageText2.setGravity(Gravity.CENTER);
					messageText2.setTypeface(Font);
					dialog2.show();

				}

				else{

					// The camera opens only after the user confirms this dialog; the negative
					// button just closes it.
					AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(QrcodeActivity.this);
					alertDialog2.setTitle("อ่านข้อมูล QR-Code");
					alertDialog2.setMessage("เปิดกล้องอ่านข้อมูล");
					alertDialog2.setIcon(R.drawable.ic_action_send_now);
					alertDialog2.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							String name = settings.getString("user", "");
							String password = settings.getString("pass", "");

							// Empty or blank stored credentials reset "checkqr" to "0" and show an
							// alert instead of opening the camera.
							if(name .trim().length() == 0 || password .trim().length() == 0){

								settings.edit().putString("checkqr", "0").commit();

								AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(QrcodeActivity.this);
								alertDialog2.setTitle(Html.fromHtml("<font color='#FF0000'>"+"แจ้งเตือน"+"</font>"));
								alertDialog2.setIcon(R.drawable.ic_action_person);
								alertDialog2.setMessage("กรุณาระบุ Username และ Password");
								alertDialog2.setPositiveButton("OK", null);

								AlertDialog dialog2 = alertDialog2.show();
								TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
								messageText2.setGravity(Gravity.CENTER);
								messageText2.setTypeface(Font);
								dialog2.show();
							}

							else{

								// isConnectInternet returns "2" when no network is connected, and
								// the scan is refused in that case.
								if(isConnectInternet().equals("2")){

									Toast toast=Toast.makeText(getApplicationContext(),"ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้",Toast.LENGTH_LONG);
									TextView toastTV=(TextView)((LinearLayout)toast.getView()).getChildAt(0);
									toastTV.setTypeface(Font);
									toastTV.setTextSize(20);
									toastTV.setTextColor(Color.RED);
									toast.show();
								}							
								//=0 เข้างาน
								else if (check1.isChecked()== true){
									// The first status stores a fixed reason under "strde", while
									// the else branch stores the typed strReason; onActivityResult
									// and qrcodeTask both read "strde" later.
									settings.edit().putString("strde", "ปกติ").commit();

									Intent intent = new Intent(getApplicationContext(),CaptureActivity.class);
									startActivityForResult(intent, REQUEST_QR_SCAN);

								}

								//=1 เข้างาน
								else {
									settings.edit().putString("strde", strReason).commit();
									Intent intent = new Intent(getApplicationContext(),CaptureActivity.class);
									startActivityForResult(intent, REQUEST_QR_SCAN);
								}
							}
						}
					});
					alertDialog2.setNegativeButton("ยกเลิก", null);

					AlertDialog dialog2 = alertDialog2.show();
					TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
					messageText2.setGravity(Gravity.CENTER);
					messageText2.setTypeface(Font);
					dialog2.show();
				}				
			}	
		});  
	}

	/**
	 * Starts CheckLocation and registers a fresh MyReceiver for "MY_ACTION" each time the screen
	 * returns; onPause unregisters it, keeping registrations paired.
	 */
	@Override
	public void onResume(){
		super.onResume();

		//Fire check location service
		Intent i = new Intent(this,CheckLocation.class);
		startService(i);
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MY_ACTION");
		registerReceiver(myReceiver, intentFilter);

	}

	/**
	 * Stops the location service again; onPause has already asked for the same stop, and stopping
	 * a service that is not running has no effect.
	 */
	@Override
	public void onStop() {
		super.onStop();

		//Stop location updates when Activity is no longer active 
		Intent i = new Intent(this,CheckLocation.class);
		stopService(i);

	}


	@Override
	public void onPause() {
		super.onPause();

		Intent i = new Intent(QrcodeActivity.this,CheckLocation.class);
		stopService(i);

		// onResume registers a new receiver each time
		unregisterReceiver(myReceiver);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

		Intent i = new Intent(QrcodeActivity.this,CheckLocation.class);
		stopService(i);
	}

	// Reverses the string and mirrors digits and letters (swapping case); other characters are dropped
	private String m_InvertString (String strToInvert)
	{
		// Example: "a1Z" is read from the end, so 'Z' becomes 'a', '1' becomes '8' (9 - 1), and
		// 'a' becomes 'Z', giving "a8Z". A null input returns null and an empty input returns an
		// empty string.
		StringBuilder sbReturn = null;

		if (strToInvert != null)
		{
			int iLength;
			int iIndex;
			char cEncrypted;
			sbReturn = new StringBuilder ();
			iLength = strToInvert.length ();

			for (iIndex = iLength - 1; iIndex >= 0; iIndex--)
			{
				cEncrypted = strToInvert.charAt(iIndex);
				// Number
				if (cEncrypted >= '0' && cEncrypted <= '9')
				{
					// Digit d maps to 9 - d, so '0' and '9' swap and '4' becomes '5'.
					sbReturn.append ((char) ((9 - (cEncrypted - 48)) + 48));
				}
				// Lower case
				else if (cEncrypted >= 'a' && cEncrypted <= 'z')
				{
					// A lower-case letter at alphabet position p maps to the upper-case letter at
					// 25 - p, so 'a' becomes 'Z' and 'c' becomes 'X'; the upper-case branch does
					// the reverse.
					sbReturn.append ((char) (25 - (cEncrypted - 97) + 65));
				}
				// Upper case
				else if (cEncrypted >= 'A' && cEncrypted <= 'Z')
				{
					sbReturn.append ((char) (25 - (cEncrypted - 65) + 97));
				}
			}
		}
		return (sbReturn != null ? sbReturn.toString () : null);
	}

	/**
	 * Walks every NetworkInfo and returns "1" at the first CONNECTED one; a missing
	 * ConnectivityManager, a null array or no connected network all give "2".
	 */
	public String isConnectInternet() {
		ConnectivityManager connect = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			NetworkInfo[] info = connect.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return "1";
					}
				}
			}
		}
		return "2";
	}

	/**
	 * Non-cancelable alert whose only button opens the location source settings. The message view
	 * exists only after show(), so it is looked up then to center it and apply the font.
	 */
	private void showGPSDisabledAlertToUser() {

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(Html.fromHtml("<font color='#FF0000'>"+"ระบบบอกตำแหน่งปิดอยู่"+"</font>"))
		.setIcon(R.drawable.ic_action_settings)
		.setMessage("โปรดตั้งค่าเปิดระบบบอกตำแหน่ง GPS")
		.setCancelable(false)
		.setPositiveButton("ตั้งค่า",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();
				Intent callGPSSettingIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
			}
		});

		AlertDialog dialog2 = alertDialogBuilder.show();
		TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
		messageText2.setGravity(Gravity.CENTER);

		messageText2.setTypeface(Font);
		dialog2.show();

	}

	/**
	 * Same alert as the GPS one, shown when the network location provider is off, and it also
	 * opens the location source settings.
	 */
	private void showNetworkDisabledAlertToUser(){

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(Html.fromHtml("<font color='#FF0000'>"+"ระบบบอกตำแหน่งปิดอยู่"+"</font>"));
		alertDialogBuilder.setIcon(R.drawable.ic_action_settings);
		alertDialogBuilder
		.setMessage("โปรดตั้งค่าเปิดระบบบอกตำแหน่ง")
		.setCancelable(false)
		.setPositiveButton("ตั้งค่า",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();
				Intent callGPSSettingIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
			}
		});

		AlertDialog dialog2 = alertDialogBuilder.show();
		TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
		messageText2.setGravity(Gravity.CENTER);

		messageText2.setTypeface(Font);
		dialog2.show();		

	}


	/**
	 * Acts only on a successful REQUEST_QR_SCAN result. The content is stored under "qr" before
	 * its type is checked. Only a TEXT result with non-empty content leads to the confirm dialog;
	 * other types show a toast, and empty content does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_QR_SCAN) {
			if (resultCode == RESULT_OK) {
				content = intent.getStringExtra("CONTENT");
				format = intent.getStringExtra("FORMAT");
				type = intent.getStringExtra("TYPE");

				settings.edit().putString("qr", content).commit();

				//if select 'TEXT' TYPE
				if(type.equals("TEXT")){

					//check string scaned isn't empty 
					//if string is empty , dont scan QR-Code continue.(back to Main activity)
					if (!content.equals("")) {

						// The confirm layout shows the scanned content together with the reason
						// stored under "strde" when the scan started.
						String d = settings.getString("strde", "");

						View Viewlayout1 = inflater.inflate(R.layout.confirm,(ViewGroup) findViewById(R.id.layout_dialog2));

						TextView txt1 = (TextView)Viewlayout1.findViewById(R.id.textView1);
						TextView txt2 = (TextView)Viewlayout1.findViewById(R.id.textView2);
						TextView txt3 = (TextView)Viewlayout1.findViewById(R.id.textView3);
						TextView txt4 = (TextView)Viewlayout1.findViewById(R.id.textView4);

						txt1.setTypeface(Font);
						txt2.setTypeface(Font);
						txt3.setTypeface(Font);
						txt4.setTypeface(Font);

						txt2.setText(content);
						txt4.setText(d);

						// popDialog is one builder reused across scans; its view and buttons are
						// replaced on each call before show().
						popDialog.setView(Viewlayout1);
						popDialog.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									// The location service is stopped before sending. showSuscess
									// restarts it for the OK and the two error replies, and the
									// catch branch in onPostExecute restarts it on an exception.
									Intent i = new Intent(QrcodeActivity.this,CheckLocation.class);
									stopService(i);
									new qrcodeTask().execute();

							}
						}).setNegativeButton(
								"ยกเลิก",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								});

						popDialog.show();
					}

				} 

				else {
					Toast toast=Toast.makeText(getApplicationContext(),"Can't Scan a QR-Code.",Toast.LENGTH_LONG);
					TextView toastTV=(TextView)((LinearLayout)toast.getView()).getChildAt(0);
					toastTV.setTypeface(Font);
					toastTV.setTextSize(20);
					toastTV.setTextColor(Color.RED);
					toast.show();
				}
			}
		}
	}


	/**
	 * Acts only on three exact replies. "OK" records the time as "yyyy-MM-dd HH:mm:ss", sets
	 * "checkqr" to "4", saves the position, and starts ClearQR and CheckLocation. The two error
	 * texts show DialogPass and restart CheckLocation. Any other text, including an empty reply,
	 * shows nothing; a null reply throws, and onPostExecute catches that.
	 */
	public void showSuscess(String resServer){

		if(resServer.equals("OK")){
			AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(QrcodeActivity.this);
			alertDialog2.setTitle("คุณได้ทำการแจ้ง");
			alertDialog2.setIcon(R.drawable.ic_action_send_now);
			alertDialog2.setMessage("Qr-Code");
			alertDialog2.setPositiveButton("ตกลง", null);

			AlertDialog dialog2 = alertDialog2.show();
			TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
			messageText2.setGravity(Gravity.CENTER);
			messageText2.setTypeface(Font);
			dialog2.show();

			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = df.format(c.getTime());

			// Each value goes through its own edit and commit, so the preferences file is written
			// four times in a row.
			settings.edit().putString("checkqr", "4").commit();
			settings.edit().putString("timeqr", formattedDate).commit();
			settings.edit().putString("latitude", latitude).commit();
			settings.edit().putString("longitude", longitude).commit();

			//Fire clear QR service
			Intent ii = new Intent(this,ClearQR.class);
			startService(ii);

			//Fire check location service
			Intent i = new Intent(this,CheckLocation.class);
			startService(i);


		}
		if(resServer.equals("ERROR Server disconnected") || resServer.equals("ERROR Wrong username or password")){

			DialogPass();

			//Fire check location service
			Intent i = new Intent(this,CheckLocation.class);
			startService(i);

		}
	}

	/**
	 * Styled alert reporting wrong credentials; showSuscess shows it for both error replies, the
	 * disconnected one included.
	 */
	public void DialogPass(){
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(QrcodeActivity.this);
		alertDialog2.setTitle("แจ้งเตือน");
		alertDialog2.setIcon(R.drawable.ic_action_person);
		alertDialog2.setMessage("Username หรือ Password ไม่ถูกต้อง");
		alertDialog2.setPositiveButton("ตกลง", null);


		AlertDialog dialog2 = alertDialog2.show();
		TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
		messageText2.setGravity(Gravity.CENTER);
		messageText2.setTypeface(Font);
		dialog2.show();
	}

	/**
	 * Same styled alert as DialogPass, asking for a username and password instead.
	 */
	public void DialogMiss(){
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(QrcodeActivity.this);
		alertDialog2.setTitle("แจ้งเตือน");
		alertDialog2.setIcon(R.drawable.ic_action_person);
		alertDialog2.setMessage("กรุณาระบุ Username และ Password");
		alertDialog2.setPositiveButton("ตกลง", null);


		AlertDialog dialog2 = alertDialog2.show();
		TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
		messageText2.setGravity(Gravity.CENTER);
		messageText2.setTypeface(Font);
		dialog2.show();
	}

	/**
	 * Shown by onPostExecute when showSuscess throws, for example on a null reply after the
	 * request failed.
	 */
	public void DialogError(){
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(QrcodeActivity.this);
		alertDialog2.setTitle("แจ้งเตือน");
		alertDialog2.setIcon(R.drawable.ic_action_send_now);
		alertDialog2.setMessage("Error Server Disconnected.");
		alertDialog2.setPositiveButton("ตกลง", null);

		AlertDialog dialog2 = alertDialog2.show();
		TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
		messageText2.setGravity(Gravity.CENTER);
		messageText2.setTypeface(Font);
		dialog2.show();
	}


	/**
	 * Builds the non-cancelable spinner for DIALOG_UPLOAD_PROGRESS. showDialog creates it on first
	 * use, and removeDialog discards it so the next upload builds a new one; any other id gives
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		
		case DIALOG_UPLOAD_PROGRESS :
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Please Wait...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
			
		default:
			return null;

		}
	}

	/**
	 * Id 0 of the progress dialog; showDialog, dismissDialog and removeDialog must all pass this
	 * same value.
	 */
	public static final int DIALOG_UPLOAD_PROGRESS = 0;


	/**
	 * Runs one upload. onPreExecute shows the progress dialog, doInBackground builds the request
	 * from stored values and reads the reply into resServer, and onPostExecute passes that reply
	 * to showSuscess on the main thread.
	 */
	private class qrcodeTask extends AsyncTask<Void,Integer,Void>{

		/**
		 * Stays null if the request throws before assignment, and is empty when the server answers
		 * with a status other than 200.
		 */
		String resServer;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			showDialog(DIALOG_UPLOAD_PROGRESS);
		}

		@Override
		protected Void doInBackground(Void... params) {

			String resMessage = "";
			String name = settings.getString("user", "");
			String password = settings.getString("pass", "");
			// Reads position, altitude, heading, speed and the UTC date and time from preferences;
			// keys not present become empty strings in the request.
			latitude = settings.getString("nlat", "");
			longitude = settings.getString("nlon", "");
			String altitude = settings.getString("nalt", "");
			String heading = settings.getString("nbear", "");
			String speed = settings.getString("nspeed", "");
			String date = settings.getString("dateUTC", "");
			String time = settings.getString("timeUTC", "");
			String d = settings.getString("strde", "");

			try {

				// Only the scanned text, the reason and the username are URL-encoded; the password
				// passes through m_InvertString, and the position values are inserted as stored.
				String content1 = URLEncoder.encode(content, "UTF-8");
				String strde1 = URLEncoder.encode(d, "UTF-8");

				// The encoded reason and scan text are also kept in preferences under "strdeutf"
				// and "qrutf".
				settings.edit().putString("strdeutf", strde1).commit();
				settings.edit().putString("qrutf", content1).commit();

				// Example: a scan of "A 1" encodes to "A+1" and is sent as Text1=QR-A+1, with the
				// reason carried in Text2.
				String URL1 = "http://tracker.example/gg3my/gpsgate.aspx?longitude="+longitude+"&latitude="+latitude+"&altitude="+altitude+"&speed="+speed+"&heading="+heading+"&date="+date+"&time="+time+"&username="+URLEncoder.encode(name, "UTF-8")+"&pw="+m_InvertString(password)+"&Button1=0&Button2=0&Button3=0&Analog1=400&Text1=QR-"+content1+"&Text2="+strde1;

				URL url = new URL(URL1);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true); 
				conn.setDoOutput(true); 
				conn.setUseCaches(false); 
				// All data travels in the query string. The request is a POST with no body, a 15
				// second connect limit and a 10 second read limit.
				conn.setRequestMethod("POST");
				conn.setReadTimeout(10000);  
				conn.setConnectTimeout(15000);


				settings.edit().putString("url", URL1).commit();

				int resultServer = conn.getResponseCode();

				// Only a 200 reply is read, byte by byte, into a buffer and decoded with the
				// platform default charset; any other code leaves resMessage empty.
				if(resultServer == HttpURLConnection.HTTP_OK){

					InputStream is = conn.getInputStream(); 
					ByteArrayOutputStream bos = new ByteArrayOutputStream(); 

					for (int ch=0; (ch=is.read())!=-1;) { 
						bos.write(ch); 
					} 

					byte [] data = bos.toByteArray(); 
					bos.close(); 
					resMessage = new String(data); 
				}

				resServer = resMessage;
				conn.disconnect();



			} catch (Exception e) {	}



			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {


		}

		@Override
		protected void onPostExecute(Void unused) {

			// showSuscess runs before the progress dialog is dismissed; if it throws, the catch
			// branch dismisses and removes the dialog and shows DialogError instead.
			try {
				showSuscess(resServer);
				dismissDialog(DIALOG_UPLOAD_PROGRESS);
				removeDialog(DIALOG_UPLOAD_PROGRESS);

			}

			catch (Exception e) {
				dismissDialog(DIALOG_UPLOAD_PROGRESS);
				removeDialog(DIALOG_UPLOAD_PROGRESS);
				DialogError();

				// The check stopped the location service: start it again, as showSuscess does
				startService(new Intent(QrcodeActivity.this,CheckLocation.class));
			}

		}
	}	


	/**
	 * Cancelable alert that opens the date settings; the scan button shows it when automatic time
	 * is off.
	 */
	private void showDateTime() {

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("เปิดการใช้วันที่และเวลาอัตโนมัติ")
		.setIcon(R.drawable.ic_action_settings)
		.setMessage("ใช้เวลาที่เครือข่ายให้มา")
		.setCancelable(true)
		.setPositiveButton("ตั้งค่า",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();

				startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			}
		});

		AlertDialog dialog2 = alertDialogBuilder.show();
		TextView messageText2 = (TextView)dialog2.findViewById(android.R.id.message);
		messageText2.setGravity(Gravity.CENTER);

		messageText2.setTypeface(Font);
		dialog2.show();
	}

	/**
	 * Receives the "MY_ACTION" broadcasts registered in onResume. Each one carries its source in
	 * DATAPASSED and the position as strings in datalat and datalon.
	 */
	private class MyReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {

			String datapassed = intent.getStringExtra("DATAPASSED");
			
			// The coordinates are parsed before the source is checked, so a broadcast with missing
			// or non-numeric values throws here and changes nothing on screen.
			Double lat = Double.parseDouble(intent.getStringExtra("datalat"));
			Double lng = Double.parseDouble(intent.getStringExtra("datalon"));

			// Only the exact value "network" selects the red Cell ID label and the network icon;
			// any other value shows GPS in green with the GPS icon, and the other icon is hidden.
			if(datapassed.equals("network"))
			{
				txtStatus.setText("Location : Cell ID");
				txtStatus.setTextColor(Color.parseColor("#E74D43"));
				imgNetwork.setVisibility(FontAwesomeText.VISIBLE);
				imgGps.setVisibility(FontAwesomeText.INVISIBLE);
			}
			else{
				txtStatus.setText("Location : GPS");
				txtStatus.setTextColor(Color.parseColor("#3CBB53"));
				imgGps.setVisibility(FontAwesomeText.VISIBLE);
				imgNetwork.setVisibility(FontAwesomeText.INVISIBLE);
			}
			
			// Without a map (see onCreate) there is no marker to move.
			if (mMap == null) {
				return;
			}
			LatLng coordinate = new LatLng(lat,lng);

			if (mMarker != null) {
				mMarker.remove();
			}

			mMarker = mMap.addMarker(new MarkerOptions()
			.position(new LatLng(lat,lng))
			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

			// Centers the camera on the new position at zoom level 16 with an animated move, so
			// the view follows every update.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16));
		}	

	}


}
