/*
 * Shows a web page in a WebView, taking the page address and a window title from the launching
 * intent's extras ("url" and "title"). The title string picks the behaviour: JavaScript stays on
 * only when it matches either of two string resources, and only the claim-process title gets a
 * download listener that sends files to the system DownloadManager. Every link is loaded inside
 * the same WebView, a failed page is replaced by the bundled error.html, and the back key walks
 * the WebView's history before the activity closes.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

public class ActivityWebview extends Activity {

	private WebView webView;
	private ProgressDialog dialog;
	/**
	 * Both are read once in onCreate and then used by the WebViewClient callbacks and
	 * onBackPressed; windowtitle is compared case-insensitively against string resources, so its
	 * exact text decides JavaScript and download handling.
	 */
	private String wvUrl,windowtitle;
	private TextView tv_title;
	private ImageView 			img_back;
	/**
	 * Passed into each CommanFunctions.showToast call and replaced by what that call returns.
	 */
	private Toast toast;
	private final String LOG_TAG="WEB_VIEW";
	private String htmlData = "";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview_notifyresult);

		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back = (ImageView) findViewById(R.id.img_backbtn);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialog = CommanFunctions.getProgressDialog(ActivityWebview.this, R.layout.custom_dialog);

		Bundle bundle= getIntent().getExtras();
		// Both extras are required, because windowtitle is dereferenced by equalsIgnoreCase and
		// wvUrl by isEmpty without any null check.
		windowtitle = bundle.getString("title");
		wvUrl = bundle.getString("url");

		if(CommanVar.debugFlag)
			System.out.println("WEB_VIEW URL :" + wvUrl);

		tv_title.setText(windowtitle);
		webView = (WebView) findViewById(R.id.webView);

		// JavaScript is enabled only for the app-info page and the claim-process page; every other
		// title loads with it off.
		if(windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) || windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process)))
			webView.getSettings().setJavaScriptEnabled(true);
		else
			webView.getSettings().setJavaScriptEnabled(false);

		webView.getSettings().setBuiltInZoomControls(true);

		// for download if exist pdf
		if(windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process)))
			webView.setDownloadListener(WebViewDownloadListener);

		// Keeps every navigation inside this WebView and dismisses the progress dialog when a page
		// finishes loading.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.d(LOG_TAG, "Internal Link URL1 :" + url);

				// For titles other than the two named ones, JavaScript is set off again both
				// before and after each link is loaded.
				if(!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) && !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process)))
					view.getSettings().setJavaScriptEnabled(false);

				// The claim-process page registers the download listener again each time it
				// follows a link.
				if(windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
					view.loadUrl(url);
					view.setDownloadListener(WebViewDownloadListener);
				}
				else
					view.loadUrl(url);

				if(!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) && !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process)))
					view.getSettings().setJavaScriptEnabled(false);

				// Returning true tells WebView that the app has handled the URL, since loadUrl was
				// already called above.
				return true;
			}

			// This overload receives a request object on API 24 and later, pulls the URL string
			// out of it and applies the same steps as the overload above.
			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				String url = request.getUrl().toString();
				Log.d(LOG_TAG,"Internal Link URL2 :" + url);

				if(!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) && !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process)))
					view.getSettings().setJavaScriptEnabled(false);

				if(windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process))) {
					view.loadUrl(url);
					view.setDownloadListener(WebViewDownloadListener);
				}
				else
					view.loadUrl(url);

				if(!windowtitle.equalsIgnoreCase(getResources().getString(R.string.option_game_appinfo_btn_txt)) && !windowtitle.equalsIgnoreCase(getResources().getString(R.string.txt_claim_process)))
					view.getSettings().setJavaScriptEnabled(false);

				return true;
			}

			// This older overload replaces the view's content with the bundled error.html for any
			// error it reports.
			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

				webView.loadUrl("file:///android_asset/error.html");
			}

			// Ends on error.html as the older overload does, but only when the page itself fails,
			// not one of its images or scripts.
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

				if (!request.isForMainFrame())
					return;

				view.loadUrl("file:///android_asset/error.html");
			}
		});

		// An empty URL loads nothing, shows a "contact branch office" toast and dismisses the
		// dialog if it is showing.
		if(!wvUrl.isEmpty())
			webView.loadUrl(wvUrl);
		else {
			toast = CommanFunctions.showToast(ActivityWebview.this, toast, getResources().getString(R.string.txt_contact_to_branch_office), Toast.LENGTH_SHORT, Gravity.CENTER);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
        }

		if(CommanVar.debugFlag)
			Log.i("debugging-AwebView", wvUrl);

	}
	/**
	 * Registered only for the claim-process page and hands each download over to the system
	 * DownloadManager.
	 */
	private DownloadListener WebViewDownloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

			Log.d(LOG_TAG,"Downloading started");

			// guessFileName builds a name from the URL, the Content-Disposition header and the
			// MIME type. Any name without ".pdf" in it is replaced, so "file.bin" is saved as
			// "downloadfile.pdf".
			String pdfName = URLUtil.guessFileName(url, contentDisposition, mimetype);

			if(!pdfName.contains(".pdf"))
				pdfName = "downloadfile.pdf";

			// The file goes into the public Downloads directory, the notification stays after
			// completion, and enqueue returns at once while the download runs in the background.
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pdfName);

			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			dm.enqueue(request);
			toast = CommanFunctions.showToast(getApplicationContext(),toast,"Downloading File", Toast.LENGTH_SHORT,Gravity.CENTER);

		}};

	@Override
	  public void onBackPressed() {
		  // Back moves through WebView history only when the WebView has focus and has pages
		  // behind it. Otherwise the activity closes.
		  if (webView.isFocused() && webView.canGoBack()) {

			  if(wvUrl.isEmpty()) {
				  // With no URL there is no remote history to return to, so htmlData is reloaded
				  // against the server base path instead.
				  webView.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, htmlData,"text/html", "UTF-8", null);

			  } else {
				  webView.goBack();       // go back in webview history
			  }
		  } else {
			  super.onBackPressed();
			  finish();
		  }
	  }
}
