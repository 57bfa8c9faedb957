/*
 * Main screen of the app: it loads the layout, applies one bundled font to its text, and gets the
 * map from the map fragment. Buttons open an info page in the browser, open QrcodeActivity, or
 * open a settings dialog. The settings dialog asks for an admin code first; a correct code leads
 * to a second dialog that edits the stored "user" and "pass" values. In that second dialog, a scan
 * button starts CaptureActivity, and onActivityResult fills the two fields from the scanned
 * "user/pass" text. On every resume the activity reads check values that other screens stored in
 * the shared preferences, then shows or hides a detail panel with a map marker.
 */
package ccm.sys.workplace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.client.android.CaptureActivity;

public class HomeActivity extends FragmentActivity {

	/**
	 * Same preferences file name that CheckLocation uses.
	 */
	private static final String PREFRENCES_NAME = "myprefrences";
	int count = 0;
	Typeface Font;
	GoogleMap mMap;
	/**
	 * username and password are assigned only when the second settings dialog is built; the save
	 * handler and onActivityResult both use these two fields.
	 */
	EditText username;
	EditText password;
	LinearLayout btnSetting;
	LinearLayout btnQr;
	LinearLayout lMap;
	SharedPreferences settings;
	LocationManager lm;
	Marker mMarker;
	TextView txt4;
	FontAwesomeText btninfo;
	String c;
	double lat;
	double lng;
	/**
	 * Request code that onActivityResult matches to recognise the scanner's result.
	 */
	public static final int REQUEST_QR_SCAN = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		TextView txt3 = (TextView) findViewById(R.id.textView3);
		txt4 = (TextView) findViewById(R.id.textView4);
		TextView txt5 = (TextView) findViewById(R.id.textView5);
		TextView txt6 = (TextView) findViewById(R.id.textView6);
		btninfo = (FontAwesomeText) findViewById(R.id.info);

		lMap = (LinearLayout) findViewById(R.id.linearLayout1);

		// One builder serves both dialogs. Each tap on the settings button sets the admin view and
		// buttons again, and the second dialog then overwrites them, so every show uses whatever
		// was set last.
		final AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Shared by the views below and by the restyled toasts.
		Font = Typeface.createFromAsset(getAssets(), "RSU_BOLD.ttf");
		settings = getSharedPreferences(PREFRENCES_NAME, MODE_PRIVATE);

		txt3.setTypeface(Font);
		txt4.setTypeface(Font);
		txt5.setTypeface(Font);
		txt6.setTypeface(Font);

		// If the map fragment or map is missing, mMap stays null and the showMap calls show no marker.
		try {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mMapView)).getMap();
			mMap.getUiSettings().setZoomControlsEnabled(false);
		} catch (Exception e) {
		}

		btninfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				Uri uriUrl = Uri.parse("http://www.workplace-vendor.example/apps/workplace.html");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});

		btnQr = (LinearLayout) findViewById(R.id.btnQr);
		btnQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(HomeActivity.this, QrcodeActivity.class);
				startActivity(intent);
			}
		});

		btnSetting = (LinearLayout) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				View Viewlayout1 = inflater.inflate(R.layout.admin, (ViewGroup) findViewById(R.id.layout_dialog2));
				final EditText edtAdmin = (EditText) Viewlayout1.findViewById(R.id.et_admin);
				TextView txt = (TextView) Viewlayout1.findViewById(R.id.textView1);

				edtAdmin.setTypeface(Font);
				txt.setTypeface(Font);

				popDialog.setView(Viewlayout1);
				popDialog.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						// Only a trimmed exact match opens the settings dialog; any other input
						// shows the red toast instead.
						if (edtAdmin.getText().toString().trim().equals("ccmccm")) {

							View Viewlayout = inflater.inflate(R.layout.setting,
									(ViewGroup) findViewById(R.id.layout_dialog));

							// username is bound to et_password and password to et_phone; the save
							// handler and the QR result go through these same views.
							username = (EditText) Viewlayout.findViewById(R.id.et_password);
							password = (EditText) Viewlayout.findViewById(R.id.et_phone);

							TextView txt1 = (TextView) Viewlayout.findViewById(R.id.textView1);
							TextView txt2 = (TextView) Viewlayout.findViewById(R.id.txt);
							TextView txt3 = (TextView) Viewlayout.findViewById(R.id.txt1);
							FontAwesomeText button1 = (FontAwesomeText) Viewlayout.findViewById(R.id.btnScan);
							button1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {
									Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
									startActivityForResult(intent, REQUEST_QR_SCAN);

								}
							});

							username.setTypeface(Font);
							password.setTypeface(Font);
							txt1.setTypeface(Font);
							txt2.setTypeface(Font);
							txt3.setTypeface(Font);

							// Prefills from the stored values; on first run both fields start
							// empty.
							String name1 = settings.getString("user", "");
							String password1 = settings.getString("pass", "");

							username.setText(name1);
							password.setText(password1);

							popDialog.setView(Viewlayout);
							popDialog.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {

									dialog.dismiss();
									String strUser = username.getText().toString();
									String strPass = password.getText().toString();
									// Both keys go in one synchronous commit.
									settings.edit().putString("user", strUser).putString("pass", strPass).commit();
								}

							}).setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
								}
							});
							popDialog.show();
						} else {
							Toast toast = Toast.makeText(getApplicationContext(), "Password ไม่ถูกต้อง",
									Toast.LENGTH_LONG);
							// Restyles the default toast by taking the first child of its layout
							// as the text view.
							TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
							toastTV.setTypeface(Font);
							toastTV.setTextSize(20);
							toastTV.setTextColor(Color.RED);
							toast.show();
						}
					}
				}).setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

				popDialog.show();

			}
		});

		// A ViewStub is replaced by its layout when inflated, so a second setHeader call would
		// find no stub.
		setHeader("ระบบเข้างาน - ออกงาน");
	}

	public void setHeader(final String title) {
		ViewStub stub = (ViewStub) findViewById(R.id.vsHeader);
		View inflated = stub.inflate();
		TextView txtTitle = (TextView) inflated.findViewById(R.id.txtHeading12);
		txtTitle.setText(title);
		txtTitle.setTypeface(Font);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every key defaults to "" when another screen has not stored it yet.
		c = settings.getString("check", "");
		String cq = settings.getString("checkqr", "");
		String tq = settings.getString("timeqr", "");
		String q = settings.getString("qr", "");
		String d = settings.getString("strde", "");

		// For "4" the panel shows the check. A check sent before the phone's first location fix
		// stored no latitude and longitude, and then gets no marker.
		if (cq.equals("4")) {
			lMap.setVisibility(View.VISIBLE);
			txt4.setText("QR - " + q + "\nรายละเอียด - " + d + "\n" + tq);
			txt4.setTextColor(Color.parseColor("#E74D43"));
			String latitude = settings.getString("latitude", "");
			if (!latitude.equals("")) {
				// Assumes a longitude is stored whenever a latitude is; parseDouble of "" would
				// throw here.
				Double lat = Double.parseDouble(latitude);
				Double lng = Double.parseDouble(settings.getString("longitude", ""));
				showMapOt(lat, lng);
			}
		}
		// Only "0" clears and hides the panel; any value other than "4" or "0" leaves it as it
		// was.
		if (cq.equals("0")) {
			txt4.setText("");
			lMap.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Removes the previous marker before adding one, so the map holds at most one marker, then
	 * zooms to level 16 on the point; the other showMap methods do the same with another hue.
	 */
	public void showMapIn(final Double lat, final Double lng) {
		if (mMap == null) {
			return;
		}
		LatLng coordinate = new LatLng(lat, lng);
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0f));

	}

	/**
	 * Same steps as showMapIn, with an orange marker.
	 */
	public void showMapOut(final Double lat, final Double lng) {
		if (mMap == null) {
			return;
		}
		LatLng coordinate = new LatLng(lat, lng);
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0f));

	}

	/**
	 * Same steps as showMapIn, with a red marker.
	 */
	public void showMapSick(final Double lat, final Double lng) {
		if (mMap == null) {
			return;
		}
		LatLng coordinate = new LatLng(lat, lng);
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0f));

	}

	/**
	 * Same steps as showMapIn, with an azure marker.
	 */
	public void showMapQr(final Double lat, final Double lng) {
		if (mMap == null) {
			return;
		}
		LatLng coordinate = new LatLng(lat, lng);
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0f));

	}

	/**
	 * Same steps as showMapIn, with a cyan marker; onResume uses it for the "4" case.
	 */
	public void showMapOt(final Double lat, final Double lng) {
		if (mMap == null) {
			return;
		}
		LatLng coordinate = new LatLng(lat, lng);
		if (mMarker != null) {
			mMarker.remove();
		}
		mMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN)));
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 16.0f));

	}

	public void btnDrop(final View v) {

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		if (requestCode == REQUEST_QR_SCAN) {
			if (resultCode == RESULT_OK) {
				// The scanner returns its result in these three string extras.
				String content = intent.getStringExtra("CONTENT");
				String format = intent.getStringExtra("FORMAT");
				String type = intent.getStringExtra("TYPE");

				try {
					// For "abc/123", indexOf gives 3 and split gives "abc" and "123". For "a/b/c",
					// "c" is ignored. For "abc/", split drops the trailing empty string and ar[1]
					// throws. That exception, a null extra, and unset username or password views
					// all land in the catch below and show the same toast.
					int sumT = content.indexOf("/");
					// expects "user/pass" encoded as QR text
					if (format.equals("QR_CODE") && type.equals("TEXT") && (sumT != -1)) {

						String[] ar = content.split("/");
						String user = ar[0];
						String pass = ar[1];

						username.setText(user);
						password.setText(pass);

					} else {

						Toast toast = Toast.makeText(getApplicationContext(), "Can't Scan a QR-Code.",
								Toast.LENGTH_LONG);
						TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
						toastTV.setTypeface(Font);
						toastTV.setTextSize(18);
						toastTV.setTextColor(Color.RED);
						toast.show();
					}
				} catch (Exception e) {

					Toast toast = Toast.makeText(getApplicationContext(), "Can't Scan a QR-Code.", Toast.LENGTH_LONG);
					TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
					toastTV.setTypeface(Font);
					toastTV.setTextSize(18);
					toastTV.setTextColor(Color.RED);
					toast.show();
				}

			}
		}

	}

	@Override
	public void onPause() {
		// Only delegates; nothing is saved when the screen leaves.
		super.onPause();
	}

}
