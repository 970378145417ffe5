/*
 * Screen for the game whose code is in CommanVar.activegame, with three buttons (game info,
 * prizes, results), each of which swaps a fragment into frameContainer. onCreate sorts the game's
 * draw-time list in place with SortDraw and takes the first entry as the current draw. It
 * publishes that draw's lot code through SaleHelper.currentLotcode, which the prize request later
 * sends. For game 30 it also reads the lot's sets, series bounds and ticket-number bounds from the
 * master game map into public fields. setGameView then records the game as played, opens the
 * results view and applies the game's logo and background.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.GameInfoFragment;
import com.welveza.skill.snd.Fragment.ResultWebViewFragment;
import com.welveza.skill.snd.Fragment.VolleyJwtWebViewFragment;
import com.welveza.skill.snd.util.DrawTimePojo;
import com.welveza.skill.snd.util.PreferencesHelper;
import com.welveza.skill.snd.util.SaleHelper;
import com.welveza.skill.snd.util.SortDraw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DigitGameActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "GAME_ACTIVITY";
    private ImageView imgGameLogo,imageGameBackground,imgHome;
    private Button btnGameInfo, btnResults, btnPzes;
    private FragmentManager fragmentManager;
    /**
     * Static and overwritten on every onCreate with the first draw after sorting, so other classes
     * reading it see the most recently opened game.
     */
    public static DrawTimePojo drawTimePojo;
    /**
     * These three are filled only for game 30. For every other game they stay an empty list and
     * empty strings.
     */
    public ArrayList<String> seriesList = new ArrayList<>();
    public String seriesRange = "";
    public String numberRange = "";
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digit_game);
        activity = this;
        SaleHelper.currentLotcode = "";
        initializeViews();
        setListeners();

//        Init sort class for get first value
        Collections.sort(
                CommanVar.hsGameDrawtimeMap.get(String.valueOf(CommanVar.activegame)),
                new SortDraw());

        // The active game's code, as a string, must map to a non-empty list, otherwise get(0)
        // throws. Sorting must come first because index 0 is taken as the draw to use.
        drawTimePojo = CommanVar.hsGameDrawtimeMap
                .get(String.valueOf(CommanVar.activegame)).get(0);
        SaleHelper.currentLotcode = drawTimePojo.getLotcode();

        if(CommanVar.activegame == 30) {
            // "sets" is colon-separated. "A:B" gives two entries, and empty pieces such as the
            // middle of "A::B" are skipped. A value without a colon has length 1 and adds nothing,
            // so seriesList stays empty.
            String[] sets = (CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(drawTimePojo.getLotcode()).get("sets")).split(":");


            if (sets.length > 1) {

                for(int i = 0 ; i< sets.length ; i++) {
                    if(sets[i]!=null && !sets[i].isEmpty()) {
                        seriesList.add(sets[i]);
                    }
                }

            }
            // Joins two lot fields with a hyphen, so "1" and "20" give "1-20". A missing key is
            // concatenated as the text "null".
            seriesRange = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(drawTimePojo.getLotcode()).get("seriesfrom") + "-" +
                    CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(drawTimePojo.getLotcode()).get("seriesupto");
            numberRange = CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(drawTimePojo.getLotcode()).get("tktnofrom") + "-" +
                    CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).ltryData.get(drawTimePojo.getLotcode()).get("tktnoupto");
        }
        // Must be assigned before setGameView, because enableResults commits a transaction through
        // it.
        fragmentManager = getSupportFragmentManager();

        setGameView();
    }


    private void initializeViews() {

        imgGameLogo = (ImageView) findViewById(R.id.imgGameLogo);
        imageGameBackground = (ImageView) findViewById(R.id.imageGameBackground);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        btnGameInfo = (Button) findViewById(R.id.btnGameInfo);
        btnPzes = (Button) findViewById(R.id.btnPzes);
        btnResults = (Button) findViewById(R.id.btnResults);
    }

    private void setListeners() {

        imgHome .setOnClickListener(this);
        btnGameInfo.setOnClickListener(this);
        btnPzes.setOnClickListener(this);
        btnResults.setOnClickListener(this);
    }

    private void setGameView() {


        PreferencesHelper.setGamePlayedOnce(getBaseContext(), CommanVar.activegame);

        // Results is the opening view. For games other than 58 and 30, enableResults does nothing,
        // so the container stays empty until another button is pressed.
        enableResults();

        // A zero id means there is no resource for this game, and the layout's own background is
        // kept.
        int logoId = CommanFunctions.getGameLogoId(CommanVar.activegame, true);
        if (logoId != 0)
            imgGameLogo.setBackgroundResource(logoId);

        int bgArcId = CommanFunctions.getGameBackgroundArcId(CommanVar.activegame);
        if (bgArcId != 0)
            imageGameBackground.setBackgroundResource(bgArcId);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imgHome:
                finish();
                break;
            case R.id.btnGameInfo:
                enableGameInfo();
                break;
            case R.id.btnPzes:
                enablePzes();
                break;
            case R.id.btnResults:
                enableResults();
                break;

            default:
                break;

        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void enableResults() {
        // Only games 58 and 30 get the results fragment. For other games, pressing Results changes
        // neither the fragment nor the icons.
        if(CommanVar.activegame == 58||CommanVar.activegame == 30) {

            Bundle bundle = new Bundle();
            bundle.putInt("gamecode", CommanVar.activegame);
            bundle.putInt("viewType", ResultsActivity.VIEW_RESULT_SUCCESS_CODE);
            bundle.putBoolean("isShowSpinner", false);
            ResultWebViewFragment  fragment = new ResultWebViewFragment();
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.frameContainer, fragment).commit();
            // The blue trophy marks Results as selected, and the other two buttons are reset to
            // their plain icons.
            btnGameInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_game_info, 0, 0);
            btnPzes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pze, 0, 0);
            btnResults.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_trophy_blue, 0, 0);

        }
    }

    private void enableGameInfo() {
        // Each tab method sets all three icons, so exactly one button shows its selected image
        // after any click.
        btnGameInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.about_game, 0, 0);
        btnPzes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pze, 0, 0);
        btnResults.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_trophy_black, 0, 0);

        GameInfoFragment gameInfoFragment = new GameInfoFragment();
        fragmentManager.beginTransaction().replace(R.id.frameContainer,gameInfoFragment).commit();
    }

    private void enablePzes() {

        btnGameInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_game_info, 0, 0);
        btnPzes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pze_icon, 0, 0);
        btnResults.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_trophy_black, 0, 0);

        // The prize scheme is fetched from the active game's PHP path on the configured server, by
        // appending "/GameHandler.php".
        String gamePzesUrl = CommanVar.connectionIP
                + CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath
                + "/GameHandler.php";
        // Copying commonParameters into a new HashMap keeps the added action, lotcode and gamecode
        // out of the shared map.
        HashMap params = new HashMap<>(CommanVar.commonParameters);
        params.put("action", "PRIZE_SCHEME");
        // Uses the lot code set in onCreate from the first sorted draw.
        params.put("lotcode", SaleHelper.currentLotcode);
        params.put("gamecode", String.valueOf(CommanVar.activegame));

        Bundle bundle = new Bundle();
        bundle.putString("title", "PRIZE_SCHEME");
        bundle.putInt("showTitle", 0);
        bundle.putString("url", gamePzesUrl);
        bundle.putSerializable("paramsMap", params);
        VolleyJwtWebViewFragment fragment = new VolleyJwtWebViewFragment();
        fragment.setArguments(bundle);
        // replace removes whatever fragment the container held, so only one view is shown at a
        // time.
        fragmentManager.beginTransaction().replace(R.id.frameContainer, fragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
