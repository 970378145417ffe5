/*
 * Requests the winner list from the server with a JWT-signed "WINNER_DETAILS" call and shows it in
 * a two-column grid. onCreateView reads the title argument, binds the views, starts the request
 * and sets up the grid and the home button. When the response arrives, setWnrsData turns each JSON
 * entry into a WnrInfoPojo in a shared list, and a new adapter is attached to show it.
 * initializeViews must run before the request, because the response callbacks depend on the
 * activity and the list it sets.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.util.WnrInfoAdapter;
import com.welveza.skill.snd.util.WnrInfoPojo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WnrLayoutFragment extends Fragment {

    private Activity activity;
    private View view;
    private RecyclerView recyleWnrView;
    /**
     * Created empty in initializeViews and filled only by setWnrsData; the adapter is built on
     * this same list.
     */
    private ArrayList<WnrInfoPojo> wnrInfoPojoArrayList;
    private RecyclerView.Adapter wnrInfoAdapter = null;
    private TextView tvTitle;
    private String title = "";
    private ImageView imgHome;

    public WnrLayoutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater
                .inflate(R.layout.fragment_wnr_layout, container, false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("title", "");
        }

        // This must come before getWnrsData, since it sets activity, the view references and the
        // empty list used by the request callbacks.
        initializeViews();
        tvTitle.setText(title);
        getWnrsData();
        // Two spans in a vertical layout, so the winner cards are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanCount(2);
        recyleWnrView.setLayoutManager(gridLayoutManager);
        // Set to false because the grid's size changes with the number of winners returned.
        recyleWnrView.setHasFixedSize(false);

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof NavigationActivity) {
                    ((NavigationActivity) activity).openHomeFragment();
                }
            }
        });

        return view;
    }

    private void getWnrsData() {
        String URL = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/API/APIHandler.php";
        // A copy of the shared common parameters, so adding "action" does not change the global
        // map.
        HashMap<String, String> commonParams = new HashMap<>(CommanVar.commonParameters);
        commonParams.put("action", "WINNER_DETAILS");

        if (CommanVar.debugFlag)
            System.out.println("Download wnrs data URL : " + URL);

        new VolleyJwtRequestHandler(activity, commonParams, URL, null) {
            @Override
            public void onResponse(String jwtToken) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST RESPONSE : " + jwtToken);

                // Errors in the response are reported by the helper and end handling here, before
                // any decoding.
                if (ErrorHandler.checkResponseError(jwtToken, activity, "JSON_ERROR")) {
                    return;
                }
                try {

                    String responseJson = JWT.toJSON(JWT.JWTDecode(jwtToken)).toString();  //decoded data string
                    if (responseJson == null || responseJson.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (CommanVar.debugFlag)
                        System.out.println("JWT_REQUEST RESPONSE 1 : " + responseJson);

                    // Only a "SUCCESS" status with a non-null "winnerlist" fills the grid; any
                    // other response leaves it unchanged without a message.
                    if (!jsonObject.isNull("status") ) {
                        String status = jsonObject.getString("status");
                        if(status.equalsIgnoreCase("SUCCESS") && !jsonObject.isNull("winnerlist")){
                        final JSONArray winnerListJsonArray = jsonObject.getJSONArray("winnerlist");
                        setWnrsData(winnerListJsonArray);
                        // A new adapter is built on each successful response, over the list that
                        // setWnrsData has just filled.
                        wnrInfoAdapter = new WnrInfoAdapter(activity, wnrInfoPojoArrayList);
                        recyleWnrView.setAdapter(wnrInfoAdapter);
                        wnrInfoAdapter.notifyDataSetChanged();

                        }

                    }

                } catch (JSONException e) {
                    Log.d("JWT_REQUEST", "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException e) {
                    Log.d("JWT_REQUEST", "NullPointerException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag)
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Appends one entry per array element to wnrInfoPojoArrayList. A JSONException skips only that
     * element, and the loop goes on with the rest.
     */
    private void setWnrsData(JSONArray winnerList){
        for(int i= 0 ; i<winnerList.length(); i++){
            try {
                WnrInfoPojo pojo = new WnrInfoPojo();
                JSONObject jsonObject = winnerList.getJSONObject(i);
                pojo.setName(jsonObject.optString("name"));
                // A missing amount defaults to 0 before it is formatted with comma separators.
                pojo.setAmount(CommanFunctions.formatAmountCommaSeprated(jsonObject.optDouble("winning_amt",0)));
                pojo.setGameCode(jsonObject.optString("gamecode"));
                Log.d("gamecode " , i + "   " +pojo.getGameCode());
                // The game name comes from the shared game-code map and is null when the code has
                // no entry.
                String gameName = CommanVar.retGamecodes.get(Integer.parseInt(pojo.getGameCode()));
                  // Game codes 6 and 19 take a name that depends on the draw's day of the week,
                  // worked out from the "drawdate" field.
                  if (jsonObject.optInt("gamecode", 0) == 6 || jsonObject.optInt("gamecode", 0) == 19) {
                      String drawDate = jsonObject.optString("drawdate", "");
                      int dayWeek = DateTimeFormat.getDayOfWeek(DateTimeFormat.getDateFromyyyymmddStr(drawDate));
                      gameName = CommanFunctions.getGameNameDayWise(jsonObject.optInt("gamecode", 0), dayWeek);
                  }
                pojo.setGameName(gameName);
                pojo.setMobile(jsonObject.optString("mobile"));
                String dateTime = jsonObject.optString("date");
                // The "date" field is expected to hold a date in yyyy-MM-dd and a time separated
                // by one space; the first part is reformatted to dd-MM-yyyy and the second is kept
                // as the time.
                String dateTimeParts[] = dateTime.split(" ");
                pojo.setDate(CommanFunctions.getFormattedDate(dateTimeParts[0],"yyyy-MM-dd","dd-MM-yyyy"));
                pojo.setTime(dateTimeParts[1]);
                wnrInfoPojoArrayList.add(pojo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }

    private void initializeViews() {
        // The activity is taken here, not in onCreate, so it is set before getWnrsData builds the
        // request with it.
        activity = getActivity();
        recyleWnrView = (RecyclerView) view.findViewById(R.id.recycle_wnr_view);
        wnrInfoPojoArrayList = new ArrayList<>();
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        imgHome = (ImageView) view.findViewById(R.id.imgHome);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each return to this screen, so the navigation view is set up again whenever the
        // fragment becomes visible.
        if (activity instanceof NavigationActivity) {
            ((NavigationActivity) activity).setUpNavigationView(activity, 0);
        }
    }
}
