/*
 * Wraps a remote login portal and bundled help pages in one full-screen WebView. onCreate
 * configures the view and, depending on a connectivity check, loads either the portal or the local
 * error page. After that, the options menu and the Back key steer navigation through the shared
 * WebView and the currentUrl field. Leaving from the portal entry page or through the Exit item
 * goes through a confirmation dialog before the activity finishes.
 */
package BelvoTor.MOL55;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {
	private WebView webView;
	private static final String TAG = null;

	/**
	 * The home, login, default and organisation URLs hold the same string, so a check against any
	 * one of them matches the portal entry page.
	 */
	private String urlHome = "https://portal.example/app/mobile_login.php";			//หน้าแรกของ Application
	private String urlLogIn = "https://portal.example/app/mobile_login.php";		//หน้า Login - ให้ Log Out แล้วเคลียร์เว็บเพจไว้เลย
	private String urlDefault = "https://portal.example/app/mobile_login.php";	//หน้า Default ที่ให้กลับไปหา
	private String urlAbout = "file:///android_asset/AboutPage.html";				//หน้า About
	private String urlManual = "file:///android_asset/ManualPage.html";				//หน้าคู่มือ
	private String urlError = "file:///android_asset/ErrorPage.html";				//หน้า Error
	private String urlMOL55 = "https://portal.example/app/mobile_login.php";		//หน้าองค์การฯ
	/**
	 * Holds the last URL read from the WebView; Refresh keeps the previous value when getUrl
	 * returns null.
	 */
	private String currentUrl = "";															//url ปัจจุบัน
	
    /** Called when the activity is first created. */
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

		webView = findViewById(R.id.webView);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
				
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
			}
		});
	   
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every link navigation inside this
			// WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			// ในกรณีที่ไม่สามารถ Link เน็ตได้ ให้ใช้ค่า Default เป็นหน้า Error
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				// The error asset replaces the failed page and becomes a new history entry, which
				// is why Refresh steps back from the error page instead of reloading it.
				view.loadUrl(urlError);
		    }	        			
		});
        
		// ตรวจสอบการเชื่อมต่ออินเตอร์เน็ต
       if (CheckInternetConnection()) {
    	   webView.loadUrl(urlHome);
       } else {
    	   webView.loadUrl(urlError);  	   
    	   // The error page is loaded first so it sits behind the dialog, whose OK button finishes
    	   // the activity.
    	   DoNotConnect();
       }

    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no history, the key falls through to the default handling, so Back then closes the
		// activity without the exit dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			
			currentUrl = webView.getUrl();
			
			// Example: home, then another page, then LogOut loads the login URL; pressing Back
			// there finds history, matches the login URL and shows the exit dialog instead of
			// returning to the earlier page.
			if (currentUrl.equals(urlLogIn) || currentUrl.equals(urlDefault) || currentUrl.equals(urlHome)) {
				DoExit();
			} else if (currentUrl.equals(urlAbout) || currentUrl.equals(urlManual)) {
			// ถ้าอยู่หน้าความช่วยเหลือ หรือเกี่ยวกับ
				if (webView.canGoBack()){
					webView.goBack();
				} else {
					webView.loadUrl(urlDefault);
				}
			} else {
			// ถ้าอยู่หน้าอื่น ให้ย้อนกลับไปหน้าก่อนหน้า
				webView.goBack();
			}	
			// Consuming the event stops the default Back handling from also finishing the activity
			// on the same press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Ids not listed here are ignored but still reported as handled by the return below.
        case R.id.menu_1:				// Refresh
        	Refresh();
        	break;
        case R.id.menu_2:				// Log Out
        	LogOut();
        	break;
        case R.id.menu_3:				// Help
        	Help();
        	break;
        case R.id.menu_4:				// About
        	DoAbout();
        	break;
        case R.id.menu_5:				// Exit
        	DoExit();
        	break;
        }
        return true;
    }
	
	// เมนู Refresh
	public void Refresh(){
	
		String url = webView.getUrl();
		if (url != null) {
			currentUrl = url;
		}

		// From the error page or home, the view steps back in history, or loads the default URL
		// when there is none.
		if (currentUrl.equals(urlError) || currentUrl.equals(urlHome)) {
			if (webView.canGoBack()){
				webView.goBack();
			} else {
				webView.loadUrl(urlDefault);
			}
			
		} else {
			webView.reload();  
		}
		
	}

	// เมนู Log Out
	public void LogOut(){
		// Only navigates to the login URL; nothing here clears cookies or history.
		webView.loadUrl(urlLogIn);
	}
	
	// เมนู ความช่วยเหลือ
	public void Help(){
	    webView.loadUrl(urlManual); 		
	}	
	
	// เมนู About
	public void DoAbout(){
	    webView.loadUrl(urlAbout); 		
	}

	// เมนู Exit
	public void DoExit() { 
		AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this); 
		exitBuilder.setMessage("คุณต้องการออกจากโปรแกรมนี้  ใช่หรือไม่?") 
		.setTitle("เรียน") 
		.setIcon(R.drawable.about)
		.setCancelable(true) 
		.setPositiveButton("ใช่", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				MainActivity.this.finish(); 
			   }
		}) //PositiveButton
		.setNegativeButton("ไม่ใช่", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			}
		}); 
	
		exitBuilder.show(); 
		
	}  

	/*
	 * Check Internet connection start
	 * @return true if connection available false otherwise
	 */
	private boolean CheckInternetConnection() {
		boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, so both the null case and the not-connected case
		// give false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			if (ni.isConnected()) {
				isConnected = true;
			} else {
				isConnected = false;
				Log.v(TAG, "Internet Connection Not Present");
			}
		} else {
			isConnected = false;
			Log.v(TAG, "Internet Connection Not Present");
		}
		return isConnected;
	}
	// End of CheckInternetConnection()
	
	private void DoNotConnect() { 
		AlertDialog.Builder notConnDialog = new AlertDialog.Builder(this); 
		notConnDialog.setMessage("ออกจากโปรแกรม  เพื่อตรวจสอบการเชื่อมต่อเครือข่ายไร้สาย") 
		.setIcon(R.drawable.about)
		.setTitle("เรียน") 
		.setCancelable(true) 
		.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				MainActivity.this.finish(); 
			} 
		}); 
	
		notConnDialog.show(); 
		
	}  	
	
}
