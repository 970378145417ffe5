/*
 * Shows an HTML page inside a WebView, fetched through a JWT-signed request or, for some actions,
 * read back from a local cache file. onActivityCreated reads the fragment arguments and sets up
 * the WebView, then calls getHtmlDataFromUrl when both a URL and a non-empty parameter map were
 * given. That method checks connectivity, tries readFromLocal, and only goes to the network when
 * no cached copy is used. A successful response is saved with writeToLocal, parsed by
 * pareseResponse and displayed by showWebView. The htmlData, progressDialog and isOfflineData
 * fields are shared state across these steps and the WebViewClient callbacks.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.FileIOUtilities;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.ConnectionDetector;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.ClickableFragment;
import com.welveza.skill.snd.util.UserProfileModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyJwtWebViewFragment extends Fragment implements ClickableFragment {
    
    private WebView webView;
    /**
     * htmlData holds the page that showWebView renders; it is filled from a parsed response, a
     * cached file or the raw token.
     */
    private String title = "", wvUrl = "", htmlData = "";
    /**
     * A value of 0 hides the title bar; any other value, including the default 1, shows it.
     */
    private Integer showTitle = 1;
    private Activity activity;
    
    private TextView tvTitle;
    private RelativeLayout relativeLayoutTitle;
    private View view;
    
    /**
     * Replaced by the "paramsMap" argument, which may be null when that key is absent; callers
     * check for null before use.
     */
    private HashMap<String, String> paramsMap = new HashMap<String, String>();
    private boolean showProgressDialog = true;
    /**
     * Shared by getHtmlDataFromUrl, showWebView and onPageFinished, so the dialog opened before a
     * load is the one dismissed when the page finishes.
     */
    private ProgressDialog progressDialog = null;
    
    public VolleyJwtWebViewFragment() {
        // Required empty public constructor
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in view because onActivityCreated, which runs after this,
        // looks up its child views from it.
        return view = inflater.inflate(R.layout.fragment_volley_jwt_webview, container, false);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        /*Get input data*/
        
        Bundle bundle = getArguments();
        
        if(bundle != null) {
            title = bundle.getString("title", "");
            wvUrl = bundle.getString("url", "");
            showTitle = bundle.getInt("showTitle", 1);
            showProgressDialog = bundle.getBoolean("showProgressDialog", true);
            // Unchecked cast: the caller must put a HashMap<String, String> under "paramsMap", or
            // the later lookups fail.
            paramsMap = (HashMap<String, String>) bundle.getSerializable("paramsMap");
        }
        
        webView = (WebView) view.findViewById(R.id.webview);
        
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        
        relativeLayoutTitle = (RelativeLayout) view.findViewById(R.id.rlTitle);
        
        // Only the exact value 0 hides the bar; for example showTitle 2 still shows it.
        if(showTitle == 0)
            relativeLayoutTitle.setVisibility(View.GONE);
        else
            relativeLayoutTitle.setVisibility(View.VISIBLE);
        
        tvTitle.setText(title);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        
        // onPageFinished ends the loading dialog that showWebView opened, because a page load
        // gives no other completion signal here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                view.loadUrl(url);
                view.getSettings().setJavaScriptEnabled(true);
                // Returning true means the WebView itself does not handle the navigation; the link
                // is loaded into this same view instead of an external browser.
                return true;
            }
        });
        
        // The page is requested only when there is both a URL and at least one parameter;
        // otherwise the view stays blank.
        if(wvUrl != null && !wvUrl.isEmpty() && paramsMap != null && paramsMap.size() > 0) {
            getHtmlDataFromUrl(wvUrl, paramsMap);
        }
    }
    
    /**
     * The order of steps matters: a connectivity check, then the local cache, then the network.
     * When readFromLocal returns true, the page has already been shown from the file and no
     * request or dialog is created.
     */
    private void getHtmlDataFromUrl(String urlStr, HashMap<String, String> jwtParams) {
        ConnectionDetector connectionDetector = new ConnectionDetector(activity);
        
        if(!connectionDetector.isConnectingToInternet()) {
            CommanFunctions.showDialog("Please check internet connectivity", activity, "Message", false);
            return;
        }
        
        if(CommanVar.debugFlag) System.out.println("WebView  Url :" + urlStr);
        
        if(readFromLocal(jwtParams)) {
            return;
        }
        
        if(showProgressDialog) {
            progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        }
        
        // The handler sends the request when it is constructed, so no further call is needed; the
        // anonymous subclass only supplies the callbacks.
        new VolleyJwtRequestHandler(activity, jwtParams, urlStr, null) {
            @Override
            public void onResponse(String jwtToken) {
                try {
                    if(progressDialog != null) {
                        CommanFunctions.closeProgressDialog(progressDialog, activity);
                    }
                    
                    if(CommanVar.debugFlag)
                        System.out.println("JWT_REQUEST RESPONSE :" + jwtToken);
                    
                    // When the response carries an error, the helper reports it and this callback
                    // stops, so nothing is cached or shown.
                    if(ErrorHandler.checkResponseError(jwtToken, activity, "JSON_ERROR_NO_DIALOG")) {
                        return; //exiting when error found
                    }
                    
                    String recordData = JWT.toJSON(JWT.JWTDecode(jwtToken)).toString();  //decoded data string
                    
                    /*write to local file*/
                    writeToLocal(jwtParams, jwtToken); //jwtToken encoded string
                    
                    // An empty decoded result means the response was not a JWT payload, so the raw
                    // response text itself is shown as HTML.
                    if(recordData != null && !recordData.isEmpty()) {
                        pareseResponse(recordData);
                    }else {
                        htmlData = jwtToken;
                        showWebView();
                    }
                    
                } catch(JSONException e) {
                    e.printStackTrace();
                    // Both exception types lead to the same message, so malformed or missing
                    // fields never reach showWebView.
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                } catch(NullPointerException e) {
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                CommanFunctions.closeProgressDialog(progressDialog, activity);
                if(CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY_ERROR :" + error.getMessage());
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
        
    }
    
    /**
     * Expects JSON with a "status" key. On "SUCCESS" the "htmlData" value (or "" if absent) is
     * shown; any other status shows nothing. If parsing fails, including a missing "status", the
     * whole input is treated as HTML and shown as is.
     */
    private void pareseResponse(String responseData) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            
            String status = jsonObject.getString("status");
            
            if(status.equalsIgnoreCase("SUCCESS")) {
                htmlData = jsonObject.optString("htmlData", "");
                
                showWebView();
            }
            
        } catch(JSONException e) {
            htmlData = responseData;
            
            showWebView();
            
            e.printStackTrace();
        }
    }
    
    private void showWebView() {
        
        // Whitespace-only data counts as empty, so an alert is shown and nothing is loaded.
        if(htmlData.trim().isEmpty()) {
            CommanFunctions.showAlertMsgCtx("Message", activity, ("Data not available"));
            return;
        }
        
        if(showProgressDialog) {
            // Any dialog still open from the network request is closed first, so only one dialog
            // is showing at a time.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // No dialog is opened for cached data, so cached pages load without one; for network
            // data the new dialog is closed in onPageFinished.
            if(!isOfflineData)
                progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        }
        // Relative links and resources in the HTML resolve against this server base instead of a
        // blank origin.
        String baseUrl = CommanVar.connectionIP + CommanVar.phpMainPath;
        
        webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "UTF-8", null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if(activity instanceof NavigationActivity) {
            ((NavigationActivity) activity).setUpNavigationView(activity, 0);
        }
    }
    
    @Override
    public void onClick(View v, Activity ctx) {
    
    }
    
    @Override
    public void onPageSelectFragmentlode(Activity activity, String ctgid) {
    
    }
    
    /**
     * Loads new content into an existing instance from a bundle shaped like the fragment
     * arguments. It does not read "showProgressDialog", so the earlier setting stays in effect,
     * and the title fields are updated but not redrawn here.
     */
    public void reloadData(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        
        title = bundle.getString("title", "");
        wvUrl = bundle.getString("url", "");
        showTitle = bundle.getInt("showTitle", 1);
        paramsMap = (HashMap<String, String>) bundle.getSerializable("paramsMap");
        
        if(wvUrl != null && !wvUrl.isEmpty() && paramsMap != null && paramsMap.size() > 0) {
            getHtmlDataFromUrl(wvUrl, paramsMap);
        }
    }
    
    /**
     * Set by readFromLocal when a cached file was found, and read by showWebView to skip the
     * loading dialog.
     */
    private boolean isOfflineData = false;
    /**
     * Folder for the cached terms, FAQ and about-us pages; per-game files use a folder looked up
     * by game code instead.
     */
    private final String commonLocalDir = "CommonDir";
    
    /**
     * Returns true only when a non-empty cached file was found and handed to the display path. Any
     * exception, such as a missing offline-options key or a game code missing from the master map,
     * is caught and gives false, so the caller falls back to the network.
     */
    private boolean readFromLocal(HashMap<String, String> jwtParams) {
        boolean fileDataFound = false;
        
        isOfflineData = false;
        
        if(!jwtParams.containsKey("action")) {
            return false;
        }
        
        try {
            // false when the profile marks this page as available offline
            boolean permitWeb = true;
            // For example, with action "GET_TERMS" and an offline option "terms" of "0", permitWeb
            // becomes false and the cached file is read; a value of "1", or no value, leaves the
            // page web-only.
            if(jwtParams.get("action").equalsIgnoreCase("GET_TERMS") && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().isNull("terms")
                    && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().getString("terms").equals("1"))
                permitWeb = false;

            else if(jwtParams.get("action").equalsIgnoreCase("GET_FAQ") && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().isNull("faqs")
                    && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().getString("faqs").equals("1"))
                permitWeb = false;

            else if(jwtParams.get("action").equalsIgnoreCase("GET_ABOUT_US") && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().isNull("about_us")
                    && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().getString("about_us").equals("1"))
                permitWeb = false;

            switch(jwtParams.get("action")) {
                case "GAME_INFO":
                case "PLAY_INFO":
                case "PRIZE_SCHEME":
                    if(!jwtParams.containsKey("lotcode") || !jwtParams.containsKey("gamecode") || jwtParams.get("gamecode").isEmpty()) {
                        break;
                    }
                    
                    // A download scheme of "1" turns off caching for that game, so the request
                    // always goes to the network; writeToLocal deletes the file in the same case.
                    if(CommanVar.masterGameHashMap.get(jwtParams.get("gamecode")).getDownloadScheme().equals("1")) {
                        break;
                    }
                    
                    String fileServerPath = "";
                    
                    // If the game code has no entry, the path stays "", so the file is stored
                    // without a game-specific folder.
                    if(CommanVar.retGamecodes.containsKey(Integer.parseInt(jwtParams.get("gamecode"))))
                        fileServerPath = CommanVar.retGamecodes.get(Integer.parseInt(jwtParams.get("gamecode")));
                    
                    // For example, action "GAME_INFO" with lotcode "12" gives the file name
                    // "GAME_INFO_12.txt".
                    String fileName = jwtParams.get("action") + "_" + jwtParams.get("lotcode") + ".txt";
                    
                    String fileData = FileIOUtilities.getObject().readFileFromCache(fileName, fileServerPath, activity.getFilesDir(), true);
                    
                    if(!fileData.isEmpty()) {
                        isOfflineData = true;
                        String recordData = JWT.toJSON(JWT.JWTDecode(fileData)).toString();
                        
                        if(recordData != null && !recordData.isEmpty()) {
                            
                            if(!recordData.isEmpty()) {
                                pareseResponse(recordData);
                            }
                        } else {
                            htmlData = fileData;
                            showWebView();
                        }
                        
                        fileDataFound = true;
                    }
                    break;
                case "GET_TERMS":
                case "GET_ABOUT_US":
                case "GET_FAQ":
                    // These pages are read from the cache only when the profile has turned off web
                    // loading for them.
                    if(permitWeb)
                        break;
                    
                    String fName = jwtParams.get("action") + ".txt";
                    
                    String fData = FileIOUtilities.getObject().readFileFromCache(fName, commonLocalDir, activity.getFilesDir(), true);
                    
                    if(!fData.isEmpty()) {
                        isOfflineData = true;
                        
                        String recordData = JWT.toJSON(JWT.JWTDecode(fData)).toString();
                        
                        if(recordData != null && !recordData.isEmpty()) {
                            
                            if(!recordData.isEmpty()) {
                                pareseResponse(recordData);
                            }
                        } else {
                            htmlData = fData;
                            showWebView();
                        }
                        
                        fileDataFound = true;
                    }
                    break;
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return fileDataFound;
    }
    
    /**
     * The counterpart of readFromLocal. It applies the same rules to decide whether to keep the
     * encoded response, so the next call can read it offline, or to delete a stale copy once
     * caching no longer applies. Errors are only logged, so a failed write never interrupts
     * showing the page.
     */
    private void writeToLocal(HashMap<String, String> jwtParams, String data) {
        if(!jwtParams.containsKey("action")) {
            return;
        }
        
        try {
            
            // false when the profile marks this page as available offline
            boolean permitWeb = true;
            if(jwtParams.get("action").equalsIgnoreCase("GET_TERMS") && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().isNull("terms")
                    && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().getString("terms").equals("1"))
                permitWeb = false;

            else if(jwtParams.get("action").equalsIgnoreCase("GET_FAQ") && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().isNull("faqs")
                    && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().getString("faqs").equals("1"))
                permitWeb = false;

            else if(jwtParams.get("action").equalsIgnoreCase("GET_ABOUT_US") && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().isNull("about_us")
                    && !UserProfileModel.getUserProfileModelObj().getOfflineOptions().getString("about_us").equals("1"))
                permitWeb = false;

            switch(jwtParams.get("action")) {
                case "GAME_INFO":
                case "PLAY_INFO":
                case "PRIZE_SCHEME":
                    if(!jwtParams.containsKey("lotcode") || !jwtParams.containsKey("gamecode") || jwtParams.get("gamecode").isEmpty()) {
                        break;
                    }
                    String fileServerPath = "";
                    
                    if(CommanVar.retGamecodes.containsKey(Integer.parseInt(jwtParams.get("gamecode"))))
                        fileServerPath = CommanVar.retGamecodes.get(Integer.parseInt(jwtParams.get("gamecode")));
                    
                    String fileName = jwtParams.get("action") + "_" + jwtParams.get("lotcode") + ".txt";
                    
                    // Writing and deleting both use the same name and folder rules as
                    // readFromLocal, so a stored file is found again under the same key.
                    if(!CommanVar.masterGameHashMap.get(jwtParams.get("gamecode")).getDownloadScheme().equals("1")) {
                        FileIOUtilities.getObject().writeFileToCache(data, fileName, fileServerPath, activity.getFilesDir(), true);
                    } else {
                        FileIOUtilities.getObject().deleteFile(fileName, fileServerPath, activity.getFilesDir());
                    }
                    break;
                case "GET_TERMS":
                case "GET_ABOUT_US":
                case "GET_FAQ":
                    String fName = jwtParams.get("action") + ".txt";
                    
                    // Deleting when web loading is allowed means a page that is later switched
                    // back to online-only no longer leaves an old copy to be read.
                    if(!permitWeb) {
                        FileIOUtilities.getObject().writeFileToCache(data, fName, commonLocalDir, activity.getFilesDir(), true);
                    } else {
                        FileIOUtilities.getObject().deleteFile(fName, commonLocalDir, activity.getFilesDir());
                    }
                    break;
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
