/*
 * Shows game results, either for one game and day fixed by the fragment arguments or for whichever
 * entry the user picks in a game spinner. onCreateView reads the arguments. onActivityCreated
 * looks up the views and then either hides the selector and loads the fixed game, or fills
 * gameCodeNameMap through setGameView, attaches the selection listener and finally the adapter. A
 * selected entry's key is parsed into a game code and a day. Code 30 launches ResultsActivity, and
 * any other non-zero code replaces the content container with a VolleyJwtWebViewFragment posting a
 * RESULT request. onResume rebuilds the spinner after that activity returns.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.LinkedHashMapAdapter;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.luckylitepreview.ResultsActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResultFragment extends Fragment implements View.OnClickListener{
    private View mainVIew;
    private String title ="";
    private Spinner spnGame;
    private LinkedHashMap<String, String> gameCodeNameMap;
    private LinkedHashMapAdapter<String, String> adapter_game;
    /**
     * Counts the spinner entries that precede the one matching the argument gamecode and day.
     * isGameIndexEnable becomes true once a match is found, which freezes the count and lets
     * setGameAdapter preselect that entry.
     */
    private int gameIndex = 0;
    private Boolean isGameIndexEnable = false;
    private TextView tvTitle;
    private Activity activity;
    private int gamecode = 0;
    private int day = 0;

    /**
     * Request code for the ResultsActivity launch made when game code 30 is selected.
     */
    public static final int REQUEST_CODE_LUCKY_FOUR = 1550;
    /**
     * Set when ResultsActivity is launched and cleared in onResume after the spinner has been
     * rebuilt.
     */
    private Boolean isLuckyFourSelected = false;
    private LinearLayout linear_game_selection;
    private RelativeLayout rlTitle;
    /**
     * Defaults to true, so a fragment created without arguments shows the spinner.
     */
    private Boolean isShowSpinner = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainVIew = inflater.inflate(R.layout.fragment_result, container, false);
        Bundle bundle = getArguments();
        if(bundle != null){
            title = bundle.getString("title", "");
            gamecode = bundle.getInt("gamecode", 0);
            day = bundle.getInt("day", 0);
            isShowSpinner = bundle.getBoolean("isShowSpinner", true);
        }
        return mainVIew;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before tvTitle is used; it also creates the empty gameCodeNameMap that
        // setGameView fills.
        initializeViews();
        tvTitle.setText(title);

        if(!isShowSpinner){
            linear_game_selection.setVisibility(View.GONE);
            rlTitle.setVisibility(View.GONE);
            // Fixed mode with no selector. masterGameHashMap must hold an entry for the argument
            // gamecode, or showGameResult throws NullPointerException.
            showGameResult(gamecode, day);
        }
        else {
            setGameView();

            // The listener is attached before the adapter, so the selection the spinner makes once
            // setGameAdapter attaches the adapter reaches this handler and loads a result.
            spnGame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(activity, R.color.color_rich_cerulean_blue));
                    ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    // Relies on LinkedHashMapAdapter supplying its items as Map.Entry objects,
                    // with the key as the code and the value as the display name.
                    @SuppressWarnings("unchecked")
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) spnGame.getSelectedItem();
                    // If parsing fails, the game code stays 0 and neither branch below runs, so nothing is
                    // shown.
                    int selectedGameCode = 0, selectedDay = 0;
                    try {
                        // key is "gamecode" or "gamecode-day"
                        String[] gameCodeDay = entry.getKey().trim().split("-");
                        int parsedCode = Integer.parseInt(gameCodeDay[0]);
                        // "6-5" gives game 6 and day 5, while "12" gives game 12 and day 0.
                        selectedDay = (gameCodeDay.length == 2) ? Integer.parseInt(gameCodeDay[1]) : 0;
                        // The game code is assigned only after the day parses, so a bad day part also leaves
                        // it at 0.
                        selectedGameCode = parsedCode;
                    } catch (NumberFormatException e) {
                        Log.d("RESULT", "NumberFormatException : " + e.getMessage());
                        if (CommanVar.debugFlag) {
                            e.printStackTrace();
                        }
                    } catch (ArrayIndexOutOfBoundsException exep) {
                        Log.d("RESULT", "ArrayIndexOutOfBoundsException : " + exep.getMessage());
                        if (CommanVar.debugFlag) {
                            exep.printStackTrace();
                        }
                    }
                    Log.d("SelectedGameCode", selectedGameCode + "");
                    // This code opens a separate activity instead of loading a page into the
                    // container. The title is the retGamecodes name followed by " Results", and
                    // the flag tells onResume to rebuild the spinner on return.
                    if(selectedGameCode==30){
                        String gameNameResult=CommanVar.retGamecodes.get(selectedGameCode)+" Results";
                        Intent intentShowResult = new Intent(activity, ResultsActivity.class);
                        intentShowResult.putExtra("title",gameNameResult);
                        intentShowResult.putExtra("gamecode",selectedGameCode);
                        // Started through the host activity, so the result is delivered to the
                        // activity first.
                        activity.startActivityForResult(intentShowResult, REQUEST_CODE_LUCKY_FOUR);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        isLuckyFourSelected = true;
                    } else if(selectedGameCode != 0)
                        showGameResult(selectedGameCode, selectedDay);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            setGameAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_back:
                break;
        }
    }

    private void initializeViews() {
        activity = getActivity();
        spnGame = mainVIew.findViewById(R.id.spn_game);
        tvTitle = mainVIew.findViewById(R.id.tvTitle);
        linear_game_selection = mainVIew.findViewById(R.id.linear_game_selection);
        rlTitle = mainVIew. findViewById(R.id.rlTitle);

        gameCodeNameMap = new LinkedHashMap<>();
    }

    private void setGameAdapter(){
        adapter_game = new LinkedHashMapAdapter<>(activity, R.layout.spinner_view_right_aligned, gameCodeNameMap);
        adapter_game.setDropDownViewResource(R.layout.simple_list_item_single_ch_small);
        spnGame.setAdapter(adapter_game);
        if (isGameIndexEnable) spnGame.setSelection(gameIndex);
    }

    /**
     * Builds a RESULT request for the game and shows it by replacing the fragment in
     * R.id.contentContainer. For codes 6 and 19 it also sends the day and the first lot, in the
     * key-set iteration order of ltryData, whose draw date falls on that day. If no lot matches,
     * no lotcode parameter is sent.
     */
    private void showGameResult(final int selectedGameCode, final int selectedDay) {

        String url = CommanVar.connectionIP +
                CommanVar.masterGameHashMap.get(String.valueOf(selectedGameCode)).phpGamepath +
                "/GameHandler.php";

        // A copy is made so that the shared commonParameters map is not modified.
        HashMap<String, String> paramsMap = new HashMap<>(CommanVar.commonParameters);
        paramsMap.put("action","RESULT");
        paramsMap.put("gamecode",String.valueOf(selectedGameCode));
        if (selectedGameCode == 6 || selectedGameCode == 19) {
            paramsMap.put("day",String.valueOf(selectedDay));
            // pick the first lot whose draw date falls on the selected day
            for(String lotCode: CommanVar.masterGameHashMap.get(String.valueOf(selectedGameCode)).ltryData.keySet()) {
                // The draw date is read from the lot data as a ddmmyyyy string, with "" as the
                // default when it is missing, and its day of week is compared directly with the
                // day taken from the spinner key.
                int dayOfWeek = DateTimeFormat.getDayOfWeek(DateTimeFormat.getDateFromddmmyyyyStr(CommanFunctions.getStringFromLotData(selectedGameCode, lotCode, "drawdate", "")));
                if(dayOfWeek == selectedDay){
                    paramsMap.put("lotcode",lotCode);
                    break;
                }
            }
        }

        Bundle argsBundle = new Bundle();
        argsBundle.putString("url", url);
        argsBundle.putSerializable("paramsMap", paramsMap);
        argsBundle.putInt("showTitle", 0);

        VolleyJwtWebViewFragment volleyJwtFragment = new VolleyJwtWebViewFragment();
        volleyJwtFragment.setArguments(argsBundle);
        // Each call replaces whatever fragment currently occupies contentContainer, so only the
        // latest result page remains; onActivityResult looks it up by the same id.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentContainer, volleyJwtFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
       // After returning from ResultsActivity, the index search restarts from zero and the adapter
       // is recreated. gameCodeNameMap is not cleared, but reinserting existing keys only replaces
       // their values, so entries are not duplicated while retGamecodes holds the same codes.
       if(isLuckyFourSelected){
            gameIndex = 0;
            isGameIndexEnable = false;
            setGameView();
            setGameAdapter();
            isLuckyFourSelected = false;
        }

        if(activity instanceof NavigationActivity){
            ((NavigationActivity) activity).setUpNavigationView(activity, 0);
        }
    }

    /**
     * Builds the spinner entries from retGamecodes in its iteration order, skipping codes 58 and
     * 101. Code 6 yields the two entries "6-5" and "6-7", and code 19 yields "19-4" and "19-6",
     * named by getGameNameDayWise; every other code yields one entry keyed by the code alone. For
     * example, with keys 3, 6 and 12 and arguments gamecode 6 and day 7, code 3 raises gameIndex
     * to 1, "6-5" raises it to 2, and "6-7" matches, so index 2 is preselected.
     */
    public void setGameView(){
        if (CommanVar.retGamecodes != null && CommanVar.retGamecodes.size() >0)
        {

            String codeKey = null;
            String gameName = null;

            for (Map.Entry<Integer, String> entry : CommanVar.retGamecodes.entrySet())
            {
                int gameCode = entry.getKey();
                if(gameCode!=58 && gameCode!=101) {
                    if (gameCode == 6){
                        // Compares the argument field gamecode with the loop variable gameCode;
                        // the first matching entry stops further counting.
                        if (gamecode == gameCode && day == 5) isGameIndexEnable = true;
                        else if (!isGameIndexEnable) gameIndex++;

                        codeKey = entry.getKey() + "-5";
                        gameName = CommanFunctions.getGameNameDayWise(gameCode, 5);
                        // The first day entry is stored here; the second falls through to the
                        // shared put after the branch.
                        gameCodeNameMap.put(codeKey, gameName);

                        if (gamecode == gameCode && day == 7) isGameIndexEnable = true;
                        else if (!isGameIndexEnable) gameIndex++;

                        codeKey = entry.getKey() + "-7";
                        gameName = CommanFunctions.getGameNameDayWise(gameCode, 7);

                    } else if(gameCode == 19){
                        if (gamecode == gameCode && day == 4) isGameIndexEnable = true;
                        else if (!isGameIndexEnable) gameIndex++;

                        codeKey = entry.getKey() + "-4";
                        gameName = CommanFunctions.getGameNameDayWise(gameCode, 4);
                        gameCodeNameMap.put(codeKey, gameName);

                        if (gamecode == gameCode && day == 6) isGameIndexEnable = true;
                        else if (!isGameIndexEnable) gameIndex++;

                        codeKey = entry.getKey() + "-6";
                        gameName = CommanFunctions.getGameNameDayWise(gameCode, 6);
                    }
                    else{
                        if (gamecode == gameCode) isGameIndexEnable = true;
                        else if (!isGameIndexEnable) gameIndex++;
                        codeKey = String.valueOf(entry.getKey());
                        gameName = entry.getValue();
                    }

                    gameCodeNameMap.put(codeKey, gameName);
                }
            }

        }
    }

    /**
     * Passes results on to the page currently in the content container; nothing is forwarded when
     * no result page has been loaded yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.contentContainer);
        if(fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
