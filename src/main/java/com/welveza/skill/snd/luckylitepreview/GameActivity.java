/*
 * Shows one lottery game's screen: the next upcoming draw with a live countdown, and a single
 * fragment container that switches between results, game information and a prize-scheme web view.
 * On the first resume it prunes the active game's draw list in the shared CommanVar map and sorts
 * it with SortDraw. It then takes the first entry as the current draw and publishes its lotcode
 * through SaleHelper.currentLotcode, which the logo, background, results and prize requests then
 * read. A CountDownTimer counts down to that draw and, when it finishes, removes the draw from the
 * shared list and moves to the next. Game code 101 skips the draw schedule and hides the draw
 * panel.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Fragment.GameInfoFragment;
import com.welveza.skill.snd.Fragment.ResultFragment;
import com.welveza.skill.snd.Fragment.VolleyJwtWebViewFragment;
import com.welveza.skill.snd.util.DrawTimePojo;
import com.welveza.skill.snd.util.PreferencesHelper;
import com.welveza.skill.snd.util.SaleHelper;
import com.welveza.skill.snd.util.SortDraw;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class GameActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "GAME_ACTIVITY";
    private ImageView imgHome;
    private Toast toast;
    private TextView tvDrawMsg;
    private TextView tvCountDown;
    /**
     * Makes onResume run loadData once, on the first resume only, so views, listeners, the
     * schedule and the fragment are not set up again when the screen comes back.
     */
    private boolean isFirstTime = true;
    /**
     * Kept so the running timer can be cancelled before a replacement starts and when the activity
     * is destroyed.
     */
    private CountDownTimer drawCountDown = null;
    /**
     * The current draw; onFinish removes this exact object from the shared list, so it must be the
     * instance taken from that list.
     */
    private DrawTimePojo drawTimePojo;
    private Button btnGameInfo;
    private Button btnResults;
    private Button btnPzes;
    private ImageView imgGameLogo;
    private ImageView imageGameBackground;
    private FragmentManager fragmentManager;
    /**
     * Passed to CommanFunctions.setImageByNameView when the logo is set by file name.
     */
    private Activity activity;
    private RelativeLayout relativeDrawInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        activity = this;
        // Clears any lotcode left from earlier so nothing reads it before loadData sets it; for
        // game 101 it stays empty.
        SaleHelper.currentLotcode = "";
    }

    /**
     * Views must be found before listeners are set and before setDrawTimeData or setGameView touch
     * them. fragmentManager must be assigned before setGameView, because setGameView calls
     * enableResults, which commits a fragment through it.
     */
    private void loadData() {
        initializeViews();
        setListeners();
        if (CommanVar.activegame != 101) {
            // drop draws whose time has already passed
            Iterator<DrawTimePojo> drawIterator = CommanVar.hsGameDrawtimeMap.get(String.valueOf(CommanVar.activegame)).iterator();
            // Removing through the iterator avoids a ConcurrentModificationException and edits the
            // shared list in place, so every later reader of hsGameDrawtimeMap sees the pruned
            // list. A draw whose remaining time is exactly 0 is dropped as well.
            while (drawIterator.hasNext()) {
                DrawTimePojo drawTimeTemp = drawIterator.next();
                if (getTimeDiff(drawTimeTemp.getDrawTime(), drawTimeTemp.getDrawDate()) <= 0) {
                    drawIterator.remove();
                }
            }
            // Sorting after pruning makes index 0 the first remaining draw in SortDraw's order,
            // which both this method and onFinish rely on.
            Collections.sort(CommanVar.hsGameDrawtimeMap.get(String.valueOf(CommanVar.activegame)), new SortDraw());
            // Needs the map to hold an entry keyed by the game code as a string, and at least one
            // future draw in it; an empty list makes get(0) throw.
            drawTimePojo = CommanVar.hsGameDrawtimeMap.get(String.valueOf(CommanVar.activegame)).get(0);
            SaleHelper.currentLotcode = drawTimePojo.getLotcode();
            setDrawTimeData();
        } else {
            relativeDrawInfo.setVisibility(View.GONE);

        }
        fragmentManager = getSupportFragmentManager();
        setGameView();
    }

    /**
     * Records that the game was played, opens the results tab first, then picks the logo and
     * background.
     */
    private void setGameView() {
        PreferencesHelper.setGamePlayedOnce(getBaseContext(), CommanVar.activegame);
        enableResults();
        // Games 6 and 19 take logo and background from the lot data of the current lotcode. Other
        // games use a fixed per-game lookup where 0 means no resource, leaving the layout's
        // default.
        if (CommanVar.activegame != 6 && CommanVar.activegame != 19) {
            int imageLogoId = CommanFunctions.getGameLogoId(CommanVar.activegame, true);
            if (imageLogoId != 0) {
                imgGameLogo.setBackgroundResource(imageLogoId);
            }
            int imageArcId = CommanFunctions.getGameBackgroundArcId(CommanVar.activegame);
            if (imageArcId != 0) {
                imageGameBackground.setBackgroundResource(imageArcId);
            }
        } else {
            setGameLogoLtryWise(CommanVar.activegame, SaleHelper.currentLotcode);
            setGameArcLtryWise(CommanVar.activegame, SaleHelper.currentLotcode);
        }
    }

    private void initializeViews() {
        tvDrawMsg = (TextView) findViewById(R.id.tvDrawMsg);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        imgGameLogo = (ImageView) findViewById(R.id.imgGameLogo);
        imageGameBackground = (ImageView) findViewById(R.id.imageGameBackground);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        btnGameInfo = (Button) findViewById(R.id.btnGameInfo);
        btnResults = (Button) findViewById(R.id.btnResults);
        btnPzes = (Button) findViewById(R.id.btnPzes);
        relativeDrawInfo = (RelativeLayout) findViewById(R.id.relativeDrawInfo);
    }

    private void setListeners() {
        imgHome.setOnClickListener(this);
        btnGameInfo.setOnClickListener(this);
        btnPzes.setOnClickListener(this);
        btnResults.setOnClickListener(this);
    }

    /**
     * getTimeDiff is recomputed here so the countdown starts from the real remaining time. A draw
     * on the current date is labelled "Today " instead of its date string.
     */
    private void setDrawTimeData() {
        String drawDateString = drawTimePojo.getDrawDate();
        String drawTime = DateTimeFormat.timeAmPm(drawTimePojo.getDrawTime());
        long timeDiff = getTimeDiff(drawTimePojo.getDrawTime(), drawTimePojo.getDrawDate());
        String drawDate = DateTimeFormat.isSameDate(drawDateString) ? "Today " : drawDateString;
        tvDrawMsg.setText(getString(R.string.str_draw_opens, drawDate, drawTime));
        setCountDownTimer(timeDiff);
    }

    private void setCountDownTimer(long millisUntilDraw) {
        // Without this, two timers would tick into the same TextView and each onFinish would
        // remove a draw, skipping one.
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
        drawCountDown = new DrawCountDownTimer(millisUntilDraw, 1000);
        drawCountDown.start();
    }

    /**
     * Inner, non-static class, so it reads and updates the activity's drawTimePojo and tvCountDown
     * directly.
     */
    private class DrawCountDownTimer extends CountDownTimer {

        public DrawCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Reused on every tick rather than allocated each time.
         */
        int hour = 0, min = 0, sec = 0;
        String minStr = null, secStr = null, houStr = null;

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3725000 ms gives sec 3725, min 62, hour 1, then min 2 and sec 5, shown as
            // 01:02:05. Hours do not wrap at 24, so a draw two days away shows around 48 hours.
            sec = (int) millisUntilFinished / 1000;

            min = sec / 60;
            hour = min / 60;
            min = min % 60;
            sec = sec % 60;

            // Pads single digits with a zero so each field shows at least two characters.
            if (hour < 10)
                houStr = "0" + hour;
            else
                houStr = String.valueOf(hour);

            if (min < 10)
                minStr = "0" + min;
            else
                minStr = String.valueOf(min);

            if (sec < 10)
                secStr = "0" + sec;
            else
                secStr = String.valueOf(sec);

            tvCountDown.setText(getString(R.string.str_drawtime_in, houStr + ":" + minStr + ":" + secStr));
        }

        @Override
        public void onFinish() {
            // Drops the draw that just ended and moves to the next one in the sorted list. After
            // the last draw the countdown stops.
            CommanVar.hsGameDrawtimeMap.get(String.valueOf(CommanVar.activegame)).remove(drawTimePojo);
            if (CommanVar.hsGameDrawtimeMap.get(String.valueOf(CommanVar.activegame)).isEmpty())
                return;
            // The next draw is index 0 because the list was sorted in loadData and removing an
            // element keeps the order of the rest.
            drawTimePojo = CommanVar.hsGameDrawtimeMap.get(String.valueOf(CommanVar.activegame)).get(0);
            SaleHelper.currentLotcode = drawTimePojo.getLotcode();
            setDrawTimeData();
        }

    }

    /**
     * Turns the lot data's logo file name into its white variant by inserting "_white" before the
     * dot. For example, "logo.png" becomes "logo_white.png". A name with no dot is used unchanged,
     * and an empty name leaves the logo untouched.
     */
    private void setGameLogoLtryWise(int gamecode, String lotcode) {
        String imgName = CommanFunctions.getStringFromLotData(gamecode, lotcode, "lotteryLogo", "");
        try {
            if (!imgName.isEmpty()) {
                String[] nameArray = imgName.split("\\.");
                if (nameArray.length > 1) {
                    imgName = nameArray[0] + "_white." + nameArray[1];
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(TAG, "ArrayIndexOutOfBoundsException : " + e.getMessage());
            if (CommanVar.debugFlag)
                e.printStackTrace();
        }
        if (!imgName.isEmpty()) {
            CommanFunctions.setImageByNameView(imgGameLogo, imgName, activity);
        }
    }

    private void setGameArcLtryWise(int gamecode, String lotcode) {
        // The background comes from the lot data's "day" value; an id of 0 means no match, so the
        // current background stays.
        int imageArcId = CommanFunctions.getGameBackgroundArcIdByDay(CommanFunctions.getStringFromLotData(gamecode, lotcode, "day", ""));
        if (imageArcId != 0) {
            imageGameBackground.setBackgroundResource(imageArcId);
        }
    }

    @Override
    public void onClick(View v) {
        // Home closes the screen; each tab button swaps the container content and restyles the
        // three buttons.
        switch (v.getId()) {
            case R.id.imgHome:
                finish();
                break;
            case R.id.btnGameInfo:
                enableGameInfo();
                break;
            case R.id.btnResults:
                enableResults();
                break;
            case R.id.btnPzes:
                enablePzes();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes keep the current fragment and the running timer as they are.
        if (isFirstTime) {
            isFirstTime = false;
            loadData();
        }
    }

    /**
     * Reads the current lotcode's draw date from lot data as a dd-mm-yyyy string and passes its
     * weekday to ResultFragment, together with the game code.
     */
    private void enableResults() {
        Date drawDate = DateTimeFormat.getDateFromddmmyyyyStr(
                CommanFunctions.getStringFromLotData(CommanVar.activegame, SaleHelper.currentLotcode, "drawdate", ""));
        int dayOfweek = DateTimeFormat.getDayOfWeek(drawDate);

        // Each tab method resets the other buttons to the black icon and text and highlights its
        // own in dark blue, so one tab looks selected.
        btnGameInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_game_info, 0, 0);
        btnGameInfo.setTextColor(getResources().getColor(R.color.colorBlack));

        btnPzes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pze, 0, 0);
        btnPzes.setTextColor(getResources().getColor(R.color.colorBlack));

        btnResults.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_trophy_blue, 0, 0);
        btnResults.setTextColor(getResources().getColor(R.color.colorDarkBlue));

        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gamecode", CommanVar.activegame);
        bundle.putInt("day", dayOfweek);
        bundle.putBoolean("isShowSpinner", false);
        fragment.setArguments(bundle);
        // replace, not add, keeps exactly one fragment in the container.
        fragmentManager.beginTransaction()
                .replace(R.id.frameContainer, fragment)
                .commit();
        // Every tab hides the draw panel; only enableAddTicket shows it again.
        relativeDrawInfo.setVisibility(View.GONE);
    }

    private void enableGameInfo() {
        btnGameInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.about_game, 0, 0);
        btnGameInfo.setTextColor(getResources().getColor(R.color.colorDarkBlue));

        btnPzes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pze, 0, 0);
        btnPzes.setTextColor(getResources().getColor(R.color.colorBlack));

        btnResults.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_trophy_black, 0, 0);
        btnResults.setTextColor(getResources().getColor(R.color.colorBlack));
        fragmentManager.beginTransaction()
                .replace(R.id.frameContainer, new GameInfoFragment())
                .commit();
        relativeDrawInfo.setVisibility(View.GONE);
    }


    private void enablePzes() {
        btnGameInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_game_info, 0, 0);
        btnGameInfo.setTextColor(getResources().getColor(R.color.colorBlack));

        btnPzes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pze_icon, 0, 0);
        btnPzes.setTextColor(getResources().getColor(R.color.colorDarkBlue));

        btnResults.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_trophy_black, 0, 0);
        btnResults.setTextColor(getResources().getColor(R.color.colorBlack));

        // URL is the server address, then the game's PHP path from masterGameHashMap, then
        // "/GameHandler.php"; the game must have an entry in that map.
        String url = CommanVar.connectionIP +
                CommanVar.masterGameHashMap.get(String.valueOf(CommanVar.activegame)).phpGamepath + "/GameHandler.php";

        // Copies the common parameters into a new map so the per-request keys below do not land in
        // the shared CommanVar.commonParameters. A HashMap is Serializable, so it can travel in
        // the Bundle.
        HashMap paramMap = new HashMap<>(CommanVar.commonParameters);
        paramMap.put("action", "PRIZE_SCHEME");
        paramMap.put("lotcode", SaleHelper.currentLotcode);
        paramMap.put("gamecode", String.valueOf(CommanVar.activegame));

        Bundle bundle = new Bundle();
        bundle.putString("title", "PRIZE_SCHEME");
        bundle.putInt("showTitle", 0);
        bundle.putString("url", url);
        bundle.putSerializable("paramsMap", paramMap);

        VolleyJwtWebViewFragment fragment = new VolleyJwtWebViewFragment();
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .replace(R.id.frameContainer, fragment)
                .commit();
        relativeDrawInfo.setVisibility(View.GONE);
    }

    /**
     * Resets the game info and prize buttons but leaves the results button as it is. It shows the
     * draw panel for every game except 101, which has no draw loaded.
     */
    private void enableAddTicket(boolean isTicketAdded) {
        btnGameInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_game_info, 0, 0);
        btnGameInfo.setTextColor(getResources().getColor(R.color.colorBlack));

        btnPzes.setTextColor(getResources().getColor(R.color.colorBlack));

        btnPzes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pze, 0, 0);

        if (CommanVar.activegame != 101) {
            relativeDrawInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on removing draws from the shared schedule.
        if (drawCountDown != null) {
            drawCountDown.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Loads the bounce animation resource and replaces its interpolator before starting it on the
     * given view.
     */
    private void showBounceAnimationOnView(ImageView imageView) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // Use bounce interpolator with amplitude 0.1 and frequency 20
        MyBounceInterpolator interpolator = new MyBounceInterpolator();
        myAnim.setInterpolator(interpolator);
        imageView.startAnimation(myAnim);
    }

    class MyBounceInterpolator implements Interpolator {
        private final double mAmplitude;
        private final double mFrequency;

        MyBounceInterpolator() {
            mAmplitude = 0.1;
            mFrequency = 20;
        }

        @Override
        public float getInterpolation(float time) {
            // Computes 1 - e^(-t/0.1)·cos(20t). At t=0 this gives 0. At t=0.1 it gives 1 +
            // 0.368·0.416 ≈ 1.153, an overshoot. By t=1 the exponential is about 4.5e-5, so the
            // value has settled at 1.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    // Milliseconds from now (GMT+5:30) until the given draw time ("HH:mm:ss") on the given draw date ("dd-MM-yyyy")
    private long getTimeDiff(String drawTime, String drawDate) {
        // drawTime must have three numeric parts split by colons; anything else throws here, since
        // only the date parsing below is guarded.
        String[] drawTimeArray = drawTime.split(":");
        int hour = Integer.parseInt(drawTimeArray[0]);
        int min = Integer.parseInt(drawTimeArray[1]);
        int sec = Integer.parseInt(drawTimeArray[2]);

        //get current time
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        Date currentDate = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

        // Today's date in that zone is the default, used when drawDate is empty or cannot be
        // parsed.
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        if (!drawDate.isEmpty()) {
            Log.d("TIMEDIFF", "drawdate :" + drawDate);
            String[] dateArray = drawDate.split("-");
            try {
                day = Integer.parseInt(dateArray[0]);
                // Calendar months start at 0, so a month field of 08 becomes 7.
                month = Integer.parseInt(dateArray[1]) - 1;
                year = Integer.parseInt(dateArray[2]);
            } catch (NumberFormatException e) {
                Log.d("TIMEDIFF", "NumberFormatException :" + e.getMessage());
                day = calendar.get(Calendar.DATE);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.d("TIMEDIFF", "ArrayIndexOutOfBoundsException :" + e.getMessage());
                day = calendar.get(Calendar.DATE);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
            }

            Log.d("TIMEDIFF", "Day :" + day + " month :" + month + " year :" + year +
                    " Calendar.DAY  :" + calendar.get(Calendar.DATE) +
                    " Calendar.MONTH :" + calendar.get(Calendar.MONTH) +
                    " Calendar.year :" + calendar.get(Calendar.YEAR));
        }
        // set() leaves MILLISECOND unchanged, so drawDateTime keeps the current millisecond fraction
        // and the difference comes out in whole seconds. Example: now 10:00:00 and a draw at
        // 10:05:30 on the same date gives 330000.
        calendar.set(year, month, day, hour, min, sec);
        // currentDate was read before set() changed the calendar, so it still holds the current
        // moment.
        Date drawDateTime = calendar.getTime();

        //GET TIME DIFF
        long timeDiff = 0;
        try {
            // A value of 0 or below means the draw has passed; loadData drops such draws.
            timeDiff = drawDateTime.getTime() - currentDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeDiff;
    }

}
