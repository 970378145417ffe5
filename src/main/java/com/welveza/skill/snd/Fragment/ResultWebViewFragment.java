/*
 * Shows the results or result chart of one lottery game in a WebView for a chosen draw date and
 * draw-time range. onCreate reads the game code, title, view type and header flag from the
 * arguments, and onCreateView builds the views, selects today and sends a LOTTERY_LIST request. A
 * successful list fills the draw-time grid, writes a "from-to" range into tvSelectDrawTime and
 * then asks GameHandler.php for the result, whose HTML response is shown in the WebView. Picking a
 * date reloads the list. Closing the draw-time grid, pressing OK or choosing a favourite-number
 * range sends a new result request built from the current date and range text.
 */
package com.welveza.skill.snd.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.luckylitepreview.ResultsActivity;
import com.welveza.skill.snd.util.LtrylistAdapter;
import com.welveza.skill.snd.util.LtrylistModel;
import com.welveza.skill.snd.util.UserProfileModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * A simple {@link Fragment} subclass.
 */
public class ResultWebViewFragment extends Fragment {

    /**
     * Captured in onCreate and used as the context for dialogs, toasts, adapters and every
     * request.
     */
    private Activity activity;
    private View mainView;
    /**
     * Passed to CommanFunctions.showToast and replaced by what it returns.
     */
    private Toast toast;
    /**
     * Only loadWebViewWithData and the WebViewClient callbacks use this field; both request
     * methods create their own local dialog of the same name.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout rlTitle;
    /**
     * tvSelectDrawTime holds the "from-to" range that sendRequestForResult splits on "-".
     */
    private TextView tvSelectDrawdate,tvSelectDrawTime, tvTitle, btnOkResult;
    private WebView wvResult;
    private LinearLayout llHeader,llDrawdate,llDrawtime, llFavNumber;
    private LinearLayout llDrawtimeList;
    private Spinner spnFavNumber;
    private RecyclerView recycleDrawtime;
    /**
     * Created in initializeViews, then cleared and refilled by each successful LOTTERY_LIST
     * response and handed to LtrylistAdapter.
     */
    private ArrayList<LtrylistModel> ltrylistModelArrayList;
    private RecyclerView.Adapter ltrylistadapter = null;

    /**
     * Used as a string key into CommanVar.masterGameHashMap and sent as the gamecode parameter.
     */
    private int gamecode = 0;
    private String title = "";
    /**
     * Compared with ResultsActivity.VIEW_RESULT_SUCCESS_CODE; stays 0 when the fragment has no
     * arguments at all.
     */
    private int viewType;
    /**
     * Sent as the action of the result request, either "RESULT" or "RESULT_CHART".
     */
    private String resultType = "";
    /**
     * False hides rlTitle in onCreateView.
     */
    private Boolean isShowSpinner = true;

    private Calendar calendar;
    /**
     * month is zero-based, as Calendar and DatePicker give it, so the displayed date adds 1 to it.
     */
    private int yr, month, day;
    /**
     * Kept as day/month/year without leading zeros (day 5 with month index 2 gives "5/3/" followed
     * by the year) and converted to yyyy-MM-dd before each request.
     */
    private String SelectDrawDate;
    /**
     * These are static, so they are shared by every instance and LtrylistAdapter. Each lottery
     * list load clears them before it picks the range of its own draws.
     */
    public static String fromTime = "", toTime = "";

    /**
     * The framework recreates fragments through this no-argument constructor, so every input comes
     * through the arguments Bundle.
     */
    public ResultWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        Bundle bundle = getArguments();

        if (bundle == null) {
            title = "";
        } else {
            gamecode = bundle.getInt("gamecode", 0);
            title = bundle.getString("title", "");
            // Defaults to the success view only when a Bundle exists but lacks the key.
            viewType = bundle.getInt("viewType", ResultsActivity.VIEW_RESULT_SUCCESS_CODE);
            isShowSpinner = bundle.getBoolean("isShowSpinner",true);
        }
    }

    /**
     * initializeViews must run first, because setListeners and every later step use the view
     * fields it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_result_webview, container, false);

        initializeViews();
        setListeners();

        if(!isShowSpinner){
            rlTitle.setVisibility(View.GONE);
        }
        // The screen starts on the device's current date.
        calendar = Calendar.getInstance();

        yr = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        SelectDrawDate = day + "/" + (month+1) + "/" + yr;
        tvSelectDrawdate.setText(SelectDrawDate);

        if(title.isEmpty()){
            tvTitle.setVisibility(View.GONE);
        }

        tvTitle.setText(title);

        // set viewType
        resultType = "RESULT_CHART";
        // Defaults to the chart request; only the success view type switches to "RESULT", hides
        // the favourite-number section and widens the date and time columns.
        if(viewType == ResultsActivity.VIEW_RESULT_SUCCESS_CODE){
            llFavNumber.setVisibility(View.GONE);
            adjustHeaderSection();
            resultType = "RESULT";
        }

        // Configured here, before the first list request is sent.
        setWebViewClient();

        // send request for load Ltry list
        sendRequestForLtryList(CommanFunctions.getFormattedDate(SelectDrawDate,"dd/MM/yyyy","yyyy-MM-dd"));

        // Created with 2 spans, then set to 6, so the draw times show six per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,2,GridLayoutManager.VERTICAL,false);
        int numberOfColumns = 6;
        gridLayoutManager.setSpanCount(numberOfColumns);
        recycleDrawtime.setLayoutManager(gridLayoutManager);
        recycleDrawtime.setHasFixedSize(false);

        // Each favourite number becomes a range label, so 12 turns into "12000-12999"; this label
        // is what gets sent as favnumber.
        ArrayList<String> favNumList = new ArrayList<String>();
        for(Integer num : UserProfileModel.getUserProfileModelObj().getFavNumList()){
            favNumList.add(num + "000-"+ num + "999");
        }

        ArrayAdapter<String> favNumberArrayAdapter = new ArrayAdapter<String>(activity, R.layout.favrt_num_spnr, favNumList);
        favNumberArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnFavNumber.setAdapter(favNumberArrayAdapter);

        return  mainView;
    }

    /**
     * Gives the date and time columns an equal weight of 5.5, so they split the header width
     * evenly. It is called only in the success view, where the favourite-number section is gone.
     */
    private void adjustHeaderSection(){
        LinearLayout.LayoutParams drawdateParams = (LinearLayout.LayoutParams) llDrawdate.getLayoutParams();
        LinearLayout.LayoutParams drawtimeParams = (LinearLayout.LayoutParams) llDrawtime.getLayoutParams();

        drawdateParams.weight = 5.5f;
        drawtimeParams.weight= 5.5f;

        llDrawdate.setLayoutParams(drawdateParams);
        llDrawtime.setLayoutParams(drawtimeParams);
    }

    /**
     * Non-empty resultData is loaded as HTML with the server path as its base URL, so relative
     * links in it resolve against the server. Otherwise url is loaded, and if both are empty a
     * toast is shown. In every branch the dialog just created is dismissed at once.
     */
    private void loadWebViewWithData(String url, String resultData){
        progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);

        if(!"".equals(resultData)){
            wvResult.loadDataWithBaseURL(CommanVar.connectionIP + CommanVar.phpMainPath, resultData, "text/html", "UTF-8",null);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }else {
            if(!url.isEmpty()){
                wvResult.loadUrl(url);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }else {
                toast = CommanFunctions.showToast(activity, toast, "Contact to branch office.", Toast.LENGTH_SHORT, Gravity.CENTER);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }

    /**
     * JavaScript is off. Pinch zoom works without on-screen buttons, and the wide viewport with
     * overview mode opens pages zoomed out to fit the width.
     */
    private void setWebViewClient() {
        wvResult.getSettings().setJavaScriptEnabled(false);
        wvResult.getSettings().setBuiltInZoomControls(true);
        wvResult.getSettings().setDisplayZoomControls(false);
        wvResult.getSettings().setUseWideViewPort(true);
        wvResult.getSettings().setLoadWithOverviewMode(true);

        wvResult.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loading finished

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            }

            // The link opens inside this WebView, and returning true keeps the system from opening
            // it in another app. This String overload serves releases before N; the request
            // overload below serves N and later.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                return true;
            }

            // This older overload replaces the failed page with the bundled error.html asset.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Page error handling
                view.loadUrl("file:///android_asset/error.html");

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page shows the error page; a failed image or script of it does not.
                if (!request.isForMainFrame())
                    return;
                view.loadUrl("file:///android_asset/error.html");

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Every view lookup depends on mainView being inflated already. The model list is also created
     * here, so each new view starts with an empty list.
     */
    private void initializeViews(){
        tvSelectDrawdate = (TextView) mainView.findViewById(R.id.tv_select_drawdate);
        tvSelectDrawTime = (TextView) mainView.findViewById(R.id.tv_select_drawtime);
        tvTitle = (TextView) mainView.findViewById(R.id.tv_title);
        wvResult = (WebView) mainView.findViewById(R.id.wv_result);
        llHeader = (LinearLayout) mainView.findViewById(R.id.ll_header);
        llDrawdate = (LinearLayout) mainView.findViewById(R.id.ll_drawdate);
        llDrawtime = (LinearLayout) mainView.findViewById(R.id.ll_drawtime);
        llFavNumber = (LinearLayout) mainView.findViewById(R.id.ll_fav_number);
        recycleDrawtime = (RecyclerView) mainView.findViewById(R.id.recycle_drawtime);
        llDrawtimeList = (LinearLayout) mainView.findViewById(R.id.ll_drawtime_list);
        ltrylistModelArrayList = new ArrayList<>();
        spnFavNumber = (Spinner) mainView.findViewById(R.id.spinner_favNum);
        btnOkResult = (TextView) mainView.findViewById(R.id.btnOkResult);
        rlTitle = (RelativeLayout) mainView.findViewById(R.id.rl_title);
    }

    private void setListeners(){
        tvSelectDrawdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen date, and its maximum date of now keeps
                // future dates from being picked.
                DatePickerDialog datePickerDialogBox = new DatePickerDialog(activity, mDateSetListener, yr, month, day);
                datePickerDialogBox.show();
                DatePicker datePicker = datePickerDialogBox.getDatePicker();
                datePicker.setMaxDate(new Date().getTime());
            }
        });

        // Reuses the draw-time click. When the grid is open, that click closes it and requests the
        // result.
        btnOkResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSelectDrawTime.performClick();
            }
        });

        // The first tap opens the draw-time grid. The next tap, or OK, closes it and requests the
        // result for the range text as it stands at that moment.
        tvSelectDrawTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(llDrawtimeList.getVisibility() == View.VISIBLE){
                    llDrawtimeList.setVisibility(View.GONE);
                    // call for result
                    sendRequestForResult(resultType, CommanFunctions.getFormattedDate(SelectDrawDate,"dd/MM/yyyy", "yyyy-MM-dd"), tvSelectDrawTime.getText().toString());
                }else {
                    llDrawtimeList.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each selection re-requests with the current date and range; the selected label goes out
        // as favnumber only for chart requests.
        spnFavNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // send request
                sendRequestForResult(resultType, CommanFunctions.getFormattedDate(SelectDrawDate,"dd/MM/yyyy", "yyyy-MM-dd"), tvSelectDrawTime.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Stores the picked date so the next picker opens on it, then reloads the lottery list. A
     * successful list in turn triggers the result request.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            yr = year;
            // Qualified because the callback parameter month hides the field.
            ResultWebViewFragment.this.month = month;
            day = dayOfMonth;
            // set selected date into textview
            SelectDrawDate = new StringBuilder().append(dayOfMonth)
                    .append("/")
                    .append(month + 1)
                    .append("/")
                    .append(year)
            .toString();
            tvSelectDrawdate.setText(SelectDrawDate);
            // calling  GameHandler.php lotteryList
            sendRequestForLtryList(CommanFunctions.getFormattedDate(SelectDrawDate,"dd/MM/yyyy","yyyy-MM-dd"));
        }
    };

    // send request for ltry list
    private void sendRequestForLtryList(final String drawdate){
        // The URL is the connection IP, followed by the game's phpGamepath, followed by
        // "/GameHandler.php". commonParameters are copied first, so the action, gamecode and
        // drawdate set below win over any matching keys.
        String GameHandlerPath = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).phpGamepath + "/GameHandler.php";
        HashMap map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        map.put("action", "LOTTERY_LIST");
        map.put("gamecode", String.valueOf(gamecode));
        map.put("drawdate", drawdate);

        // This local dialog goes to the request handler and is dismissed on each exit path below.
        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, map, GameHandlerPath, progressDialog) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST RESPONSE : " + response);

                // Any response that contains "ERROR" in any letter case stops here without a
                // message.
                if(response.toUpperCase().contains("ERROR")){
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    return;
                }
                try {
                    // The response is a JWT that is decoded, and its JSON payload is read.
                    String dataStr = JWT.toJSON(JWT.JWTDecode(response)).toString();

                    if(dataStr == null || dataStr.isEmpty()){
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        return;
                    }

                    JSONObject responseObject = new JSONObject(dataStr);
                    if(!responseObject.isNull("status")){
                        String responseStatus = responseObject.getString("status");

                        // Only a SUCCESS status with a lotterylist updates the screen; any other
                        // status just reaches the dismiss below.
                        if(responseStatus.equalsIgnoreCase("SUCCESS") && !responseObject.isNull("lotterylist")){
                            // success process

                            JSONArray lotteryArry = responseObject.getJSONArray("lotterylist");
                            // The device date is put into the same yyyy-MM-dd form as drawdate, so
                            // the two strings can be compared.
                            String dev_date = CommanFunctions.getFormattedDate(DateTimeFormat.getDeviceDate(),"dd-MM-yyyy","yyyy-MM-dd");
                            Log.d("LTRY_LIST"," drawdate selected : "+ drawdate+ "  currentDateStr : "+ dev_date);

                            // Clears both the list and the shared range, so nothing from an
                            // earlier date stays.
                            ltrylistModelArrayList.clear();
                            fromTime = toTime = "";

                            for(int i=0; i < lotteryArry.length(); i++){
                                JSONObject lotteryObj = lotteryArry.getJSONObject(i);
                                LtrylistModel model = new LtrylistModel();

                                model.setCode(lotteryObj.optString("code",""));
                                model.setLotname(lotteryObj.optString("lotname",""));
                                model.setLotto(lotteryObj.optString("lotto",""));
                                String ltryTime = lotteryObj.optString("drawtime","");

                                Log.d("LTRY_LIST","drawdate : "+ drawdate + " currentDateStr : "+ dev_date + DateTimeFormat.get24hrTime(ltryTime).before(DateTimeFormat.get24hrTime(DateTimeFormat.getDeviceTime())) + " LTRY time : "+ DateTimeFormat.get24hrTime(ltryTime) + "  Current Time : "+ DateTimeFormat.get24hrTime(DateTimeFormat.getDeviceTime()));

                                // On another date, or for a draw not yet before the device time,
                                // only index 0 sets the range. Today, each draw already passed
                                // overwrites it. For draws at 09:00, 10:00 and 11:00 with the
                                // device at 10:30, the range ends on "10:00 AM"; if none has
                                // passed, it stays on the first draw. fromTime always equals
                                // toTime here.
                                if((!drawdate.equalsIgnoreCase(dev_date)) || !DateTimeFormat.get24hrTime(ltryTime).before(DateTimeFormat.get24hrTime(DateTimeFormat.getDeviceTime()))){
                                    if(i==0){
                                        toTime = getTimeInFormat(ltryTime);
                                        fromTime = toTime;
                                    }
                                }else {
                                    toTime= getTimeInFormat(ltryTime);
                                    fromTime = toTime;
                                }

                                // The grid shows each draw in 12-hour form.
                                model.setDrawtime(getTimeInFormat(ltryTime));

                                // add data in list
                                ltrylistModelArrayList.add(model);
                            }

                            // Gives text such as "10:00 AM-10:00 AM". With an empty lotterylist it
                            // is just "-", which does not split into two parts, so no time
                            // parameters are sent.
                            tvSelectDrawTime.setText(fromTime+"-"+toTime);

                            ltrylistadapter = new LtrylistAdapter(activity, ltrylistModelArrayList, tvSelectDrawTime);
                            recycleDrawtime.setAdapter(ltrylistadapter);
                            // A fresh adapter is set for each load. After it, the dialog is closed
                            // and the result is requested with the range text just written.
                            ltrylistadapter.notifyDataSetChanged();

                            // close dialog
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            // call for result
                            sendRequestForResult(resultType, CommanFunctions.getFormattedDate(SelectDrawDate,"dd/MM/yyyy", "yyyy-MM-dd"), tvSelectDrawTime.getText().toString());
                        }
                    }

                    // Covers the non-success paths and any that already dismissed, since the
                    // isShowing check makes a second dismiss harmless.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (JSONException e) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Log.d("JWT_REQUEST", "JSONException : "+ e.getMessage());
                }catch (NullPointerException e){
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Log.d("JWT_REQUEST", "NullPointerException : "+ e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog and passes the Volley error to ErrorHandler.
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());

                CommanFunctions.closeProgressDialog(progressDialog,activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    // send request for result
    private void sendRequestForResult(final String type, String drawdate, String drawtime){
        // A range like "09:00 AM-10:00 AM" splits into two trimmed times. Any other number of
        // parts sends no time parameters.
        String GameHandlerPath = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).phpGamepath + "/GameHandler.php";
        String[] parts = drawtime.split("-");

        HashMap map = new HashMap<>();
        map.putAll(CommanVar.commonParameters);
        map.put("action", type);
        map.put("gamecode", String.valueOf(gamecode));
        map.put("drawdate", drawdate);

        // With an empty favourite list nothing is selected, and no favnumber is sent.
        if(type.equalsIgnoreCase("RESULT_CHART") && spnFavNumber.getSelectedItem() != null){
            map.put("favnumber", spnFavNumber.getSelectedItem().toString());
        }

        if(parts.length == 2){
            map.put("drawfromtime", parts[0].trim());
            map.put("drawtotime", parts[1].trim());
        }

        final ProgressDialog progressDialog = CommanFunctions.getProgressDialog(activity, R.layout.custom_dialog);
        new VolleyJwtRequestHandler(activity, map, GameHandlerPath, progressDialog) {
            @Override
            public void onResponse(String response) {
                // The response body is treated as HTML; an empty body leads to the toast in
                // loadWebViewWithData.
                CommanFunctions.closeProgressDialog(progressDialog,activity);
                loadWebViewWithData("", response);
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST RESPONSE : " + response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());

                CommanFunctions.closeProgressDialog(progressDialog,activity);
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    // get time in 12 hr format
    private String getTimeInFormat(String timeStr){
        // "13:05" becomes "01:05 PM", with the AM/PM marker taken from the default locale.
        // Trailing text such as seconds is ignored by parse. Text that cannot be parsed yields ""
        // and prints a stack trace.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date parsedTime = sdf.parse(timeStr);
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
            return outputFormat.format(parsedTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * On each resume, when the host is a NavigationActivity, its navigation view is set up with 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof NavigationActivity)
            ((NavigationActivity) activity).setUpNavigationView(activity, 0);
    }
}
