/*
 * Shows a splash screen, then checks a server for a newer app version before moving on. onCreate
 * starts the fade and slide animations, reads the installed version name and, after three seconds,
 * starts CheckVerAsync. That task POSTs to a fixed URL and stores the response body in resServer.
 * On the main thread, showSuscess compares it with version and either opens HomeActivity or shows
 * an update dialog whose buttons lead to a browser download or to home.
 */
package ccm.sys.workplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SpalshScreenActivity extends Activity{

	TextView txtLogo,txt;
	Typeface Font;
	
	public static final int DIALOG_UPLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    
    /**
     * resServer is written on the background thread and read in onPostExecute; version stays null
     * if the package lookup fails.
     */
    String resServer,version;
    Handler myHandler;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalsh);
		
		StartAnimations();
		
		txtLogo = (TextView)findViewById(R.id.logo);
		txt = (TextView)findViewById(R.id.textView2);
		Font = Typeface.createFromAsset(getAssets(),"RSU_BOLD.ttf");
		txt.setTypeface(Font);
		txtLogo.setTypeface(Font);
		
		try {
			// Flags 0 ask for no extra package details; only versionName is used.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			 version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		myHandler = new Handler();
		// The Handler is built on the main thread, so the runnable runs there, where
		// AsyncTask.execute must be called; the delay lets the animations play first.
		myHandler.postDelayed(new Runnable(){
		  public void run(){	
		    new CheckVerAsync().execute();
		  }
		}, 3000); // time in milliseconds
		
		
	}

	// Leaving the splash before its 3 s are up drops the version check that still waits.
	@Override
	protected void onDestroy() {
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	


	/**
	 * Fades the lin_lay layout with the alpha animation and slides the logo with the translate
	 * animation; reset() makes each animation start from its beginning.
	 */
	private void StartAnimations() {
		Typeface Font = Typeface.createFromAsset(getAssets(),"RSU_BOLD.ttf");
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l=(LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);
		
		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		TextView txtLogo = (TextView)findViewById(R.id.logo);
		txtLogo.clearAnimation();
		txtLogo.setTypeface(Font);
		txtLogo.startAnimation(anim);
		
		
		
		
	}
	/**
	 * For DIALOG_UPLOAD_PROGRESS this builds a horizontal progress dialog that cannot be
	 * cancelled; any other id returns null, so no dialog is made.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_UPLOAD_PROGRESS:
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Please Wait...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
	
	
	public class CheckVerAsync extends AsyncTask<String, Void, Void>{
		
		FontAwesomeText txtLo;
		/**
		 * Makes the lblOne icon and the text visible and spins the icon until onPostExecute stops
		 * it.
		 */
		protected void onPreExecute() {
            super.onPreExecute();
            txtLo = (FontAwesomeText) findViewById(R.id.lblOne);
            txtLo.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
            txtLo.startRotate(SpalshScreenActivity.this,false, FontAwesomeText.AnimationSpeed.MEDIUM);
         	}
		@Override
		protected Void doInBackground(String... params) {
			try{
				String resMessage="";
			    String URL1 = "http://www.updates.example/ver/wp/wkt.php";
			
				
		        URL url = new URL(URL1);
		        HttpURLConnection conn =(HttpURLConnection)url.openConnection();
		        conn.setDoInput(true);
		        conn.setDoOutput(true);
		        conn.setUseCaches(false);
		        conn.setRequestMethod("POST");
		        conn.setReadTimeout(10000);
			    conn.setConnectTimeout(10000);         
		                             
		        // Only an HTTP 200 response is read; any other code leaves resMessage empty, and
		        // the user is then sent home.
		        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        	InputStream is = conn.getInputStream();
		            ByteArrayOutputStream bos = new ByteArrayOutputStream();
		            // Copies the body one byte at a time until the end of the stream; new String
		            // then decodes it with the platform default charset.
		            for (int value; (value = is.read()) != -1; ) {
		                    bos.write(value);
		            }
		            byte[] result = bos.toByteArray();
		            bos.close();
		            resMessage = new String(result);
		        }
		        resServer = resMessage;
		        conn.disconnect();    
			}
			catch (Exception exception) {
				 
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
				// If the request threw before resServer was set, the null reaching showSuscess
				// raises an exception, and this catch still sends the user home. A null version
				// takes the same path.
				try {
					txtLo.stopAnimation();
					showSuscess(resServer);
				}
				catch (Exception e) {
					txtLo.stopAnimation();
					goHome();
				}
			}
		}

	// Offer an update only when the server reports a different, non-empty version
	public void showSuscess(String resServer) {
		// With version "1.2": a server reply of "1.3" opens the dialog; a reply of "1.2" or an
		// empty body goes home.
		if(version.equals(resServer)||resServer.equals("")){
			goHome();
		}else{
			DialogUpdate();
		}
		
		
	}
	public void DialogUpdate(){
		AlertDialog.Builder  alertDialog2 = new AlertDialog.Builder(
				SpalshScreenActivity.this);
		  alertDialog2.setTitle("อัพเดทเวอร์ชั่น");
		  alertDialog2.setCancelable(false);
		  alertDialog2.setIcon(R.drawable.ic_action_settings);

		  // The message quotes the server's version string.
		  alertDialog2.setMessage("เวอร์ชั่นซอฟต์แวร์ใหม่ (" +resServer+ ") คุณต้องการดาวน์โหลดเวอร์ชั่นนี้ ตอนนี้หรือไม่");

		 
		  alertDialog2.setPositiveButton("ดาวน์โหลด",
		          new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  // Finishing first keeps the splash out of the back stack, so leaving the browser
		    	  // does not return to it.
		    	  finish();
		    	  Uri uriUrl = Uri
									.parse("http://www.updates.example/download/workplace.apk");
							Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
							startActivity(launchBrowser);
		      }
		  }) ;

		alertDialog2.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  goHome();

		      }
		  });


		// The message TextView exists only after show(), so its gravity and font are set
		// afterwards; the later show() acts on the same dialog.
		Dialog dialog = alertDialog2.show();
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTypeface(Font);

		dialog.show();
	}
	
	public void goHome(){
		// The splash is finished so Back from HomeActivity does not reopen it; the transition must
		// follow startActivity to apply to it.
		finish();
		 Intent goMain = new Intent(getApplicationContext(),
		 HomeActivity.class);
		 startActivity(goMain);
		 overridePendingTransition(R.anim.bottom_in,R.anim.top_out);
	}

}
