/*
 * Robolectric tests that launch MainActivity through the launcher intent and check its WebView
 * setup, offline handling, link routing, back key, options menu and exit dialog. Every test calls
 * start() first, which fills the shared activity, webView and web fields that the back() and
 * clickOnDialog() helpers rely on. The ShadowWebView records WebView calls instead of rendering,
 * so assertions read the last loaded URL and the goBack and reload counters. After each dialog
 * click the main looper is idled so the click handling has run before anything is checked.
 */
package BelvoTor.MOL55;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The page expected when online, the bundled error asset, and an ordinary page that stands for
	 * "anywhere else" in the app.
	 */
	private static final String LOGIN = "https://portal.example/app/mobile_login.php";
	private static final String ERROR = "file:///android_asset/ErrorPage.html";
	private static final String OTHER = "https://portal.example/app/news.php";
	private MainActivity activity;
	private WebView webView;
	private ShadowWebView web;

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER intent. */
	private void start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher entry does not point at MainActivity; setup()
		// then runs the lifecycle through resume, so onCreate's views and first load already
		// exist.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		webView = activity.findViewById(R.id.webView);
		web = shadowOf(webView);
	}

	/**
	 * Checks that the newest dialog is showing with the expected title and icon, then clicks an
	 * AlertDialog.BUTTON_* button. The dialog is returned so callers can check whether it is still
	 * showing.
	 */
	private AlertDialog clickOnDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("เรียน", shadowOf(dialog).getTitle());
		assertEquals(R.drawable.about, shadowOf(dialog).getIconId());
		dialog.getButton(button).performClick();
		// Without idling, the posted click listener and the dismissal would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Puts the WebView on the given URL with the given history flag and sends a back key-down. It
	 * returns whether goBack was called, found by comparing the shadow's counter before and after.
	 * onKeyDown must consume the key in every case.
	 */
	private boolean back(String url, boolean history) {
		webView.loadUrl(url);
		web.setCanGoBack(history);
		int goBacks = web.getGoBackInvocations();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		return web.getGoBackInvocations() > goBacks;
	}

	@Test
	public void startOnlineLoadsTheLoginPage() {
		start();
		assertSame(activity.findViewById(R.id.page), webView.getParent());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertFalse(webView.isVerticalScrollBarEnabled() || webView.isHorizontalScrollBarEnabled());
		assertEquals(LOGIN, web.getLastLoadedUrl());
		System.out.println("MOL55 started: " + activity.getTitle() + " showing " + webView.getUrl());
	}

	@Test
	public void startOfflineShowsTheErrorPageAndOkCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how offline is staged; it must be set before start() so that
		// onCreate sees it.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertEquals(ERROR, web.getLastLoadedUrl());
		assertEquals("ออกจากโปรแกรม  เพื่อตรวจสอบการเชื่อมต่อเครือข่ายไร้สาย",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickOnDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksStayInTheAppAndFailedLoadsShowTheErrorPage() {
		start();
		// True means the client handled the link itself by loading it in the same WebView, not in
		// another app.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, OTHER));
		assertEquals(OTHER, web.getLastLoadedUrl());
		web.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", OTHER);
		assertEquals(ERROR, web.getLastLoadedUrl());
	}

	@Test
	public void backKeyAsksOnLoginAndGoesBackElsewhere() {
		start();
		// On the login page back never navigates, even with history; it shows the dialog, and the
		// negative button keeps the activity open.
		assertFalse(back(LOGIN, true));
		clickOnDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertTrue(back("file:///android_asset/AboutPage.html", true));
		assertTrue(back("file:///android_asset/ManualPage.html", true));
		assertTrue(back(OTHER, true));
		// With no history, the full down and up dispatch lets the default back handling finish the
		// activity.
		web.setCanGoBack(false);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuHasFiveItemsWithTitlesAndIcons() {
		start();
		// The PopupMenu only supplies a real Menu instance for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, webView).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		String[] titles = {"Refresh", "Log Out", "Help", "About", "Exit"};
		int[] ids = {R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_4, R.id.menu_5};
		int[] icons = {R.drawable.refresh, R.drawable.logout, R.drawable.help, R.drawable.about, R.drawable.close};
		assertEquals(5, menu.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(ids[i], menu.getItem(i).getItemId());
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
			assertEquals(icons[i], shadowOf(menu.getItem(i).getIcon()).getCreatedFromResId());
		}
	}

	@Test
	public void refreshGoesBackFromErrorOrHomeAndReloadsOtherPages() {
		// Trace: the error page with history calls goBack once, and the error page without history
		// loads LOGIN without reloading. Any other page reloads once, so both counters end at 1.
		start();
		webView.loadUrl(ERROR);
		web.setCanGoBack(true);
		shadowOf(activity).clickMenuItem(R.id.menu_1);
		assertEquals(1, web.getGoBackInvocations());
		webView.loadUrl(ERROR);
		web.setCanGoBack(false);
		shadowOf(activity).clickMenuItem(R.id.menu_1);
		assertEquals(LOGIN, web.getLastLoadedUrl());
		assertEquals(0, web.getReloadInvocations());
		webView.loadUrl(OTHER);
		shadowOf(activity).clickMenuItem(R.id.menu_1);
		assertEquals(1, web.getReloadInvocations());
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void menuPagesLoadAndOpenFromTheAppsAssets() throws Exception {
		start();
		webView.loadUrl(OTHER);
		shadowOf(activity).clickMenuItem(R.id.menu_2);
		assertEquals(LOGIN, web.getLastLoadedUrl());
		shadowOf(activity).clickMenuItem(R.id.menu_3);
		assertEquals("file:///android_asset/ManualPage.html", web.getLastLoadedUrl());
		shadowOf(activity).clickMenuItem(R.id.menu_4);
		assertEquals("file:///android_asset/AboutPage.html", web.getLastLoadedUrl());
		assertTrue(asset("ManualPage.html").contains("Log Out"));
		assertTrue(asset("AboutPage.html").contains("MOL55"));
		assertTrue(asset("ErrorPage.html").contains("Refresh"));
	}

	private String asset(String name) throws Exception {
		// The \A delimiter makes next() return the whole stream as one token.
		return new Scanner(activity.getAssets().open(name), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void exitAsksAndYesClosesWhileNoStays() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_5);
		// The negative button dismisses the dialog but leaves the activity running.
		assertFalse(clickOnDialog(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(R.id.menu_5);
		clickOnDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
