/*
 * Builds the home screen: a promo banner that scrolls itself, one flip card per game with a
 * countdown to its next draw, a latest-winners list and a pending-tickets badge. Cards follow a
 * GameOrderHelper's day order, then any allowed game with no schedule; a card's front starts play
 * through GamePlayClick, and its back fetches the latest winning numbers when the prize button is
 * tapped. Server replies arrive as JWT strings in VolleyJwtRequestHandler callbacks and are
 * decoded into JSON before they are drawn. The promo Timer and the cardTimers list are shared
 * between building and teardown, and onDestroyView and each rebuild cancel them. onActivityCreated
 * builds the whole screen once; each later onResume rebuilds only the cards, and every onResume
 * refreshes the ticket badge for registered users.
 */
package com.welveza.skill.snd.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.DownLoadGamesData;
import com.welveza.skill.snd.Common.ErrorHandler;
import com.welveza.skill.snd.Common.JWT;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.luckylitepreview.DigitGameActivity;
import com.welveza.skill.snd.luckylitepreview.GameActivity;
import com.welveza.skill.snd.luckylitepreview.NavigationActivity;
import com.welveza.skill.snd.luckylitepreview.OtpRegistrationActivity;
import com.welveza.skill.snd.luckylitepreview.R;
import com.welveza.skill.snd.luckylitepreview.ResultsActivity;
import com.welveza.skill.snd.util.BunchLottoModel;
import com.welveza.skill.snd.util.FlipAnimation;
import com.welveza.skill.snd.util.GameOrderHelper;
import com.welveza.skill.snd.util.LottoBunchHelper;
import com.welveza.skill.snd.util.PromoImagesAdapter;
import com.welveza.skill.snd.util.UserProfileModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown in the navigation activity's content area. It also listens for clicks on the
 * view-all-winners button and the download panel.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    public HomeFragment()
    {

    }
    private LinearLayout linearWnrs, linearMain, relativeWnrListOuter;
    private Activity activity;
    private TextView tvWnrLabel, imgTicketsCounter;
    private Button btnViewAllWnrs;
    /**
     * Request code passed to startActivityForResult when the OTP registration screen is opened for
     * the profile; onActivityResult checks it against the registration success code.
     */
    public static final int INTENT_LOGIN_FOR_PROFILE = 1202;
    /**
     * Request code used when a digit game's results screen is opened; onActivityResult matches it
     * against the results and chart success codes.
     */
    public static final int  INTENT_RESULT = 1203;
    private RelativeLayout ln_download;
    private AVLoadingIndicatorView gameLoadingIndicater;
    /**
     * Root view inflated in onCreateView. Every findViewById in this class runs against it, so it
     * must be set before initializeView runs.
     */
    private View mainView;
    /**
     * Runs the promo auto-scroll on its own thread. It stays null when there are fewer than two
     * promo images, which is why onDestroyView checks it before cancelling.
     */
    private Timer timer;
    /**
     * Every running card countdown, including the ones DrawCountDownTimer.onFinish starts again,
     * so that cancelCardTimers can stop them all before cards are rebuilt or the view goes away.
     */
    private ArrayList<CountDownTimer> cardTimers = new ArrayList<>();
    /**
     * Static list of promo image entries read by setPromo. When it is empty or null the banner
     * area is hidden.
     */
    public static JSONArray promoURLListJson = new JSONArray();
    /**
     * Created on the first setGameOrderWise call and kept for the life of the fragment, so later
     * rebuilds reuse the same day order and game data.
     */
    private GameOrderHelper gameOrderHelperObj = null;
    /**
     * True until the first onResume. It stops that first onResume from rebuilding the cards
     * onActivityCreated has just made.
     */
    private boolean firstTimeGameCreate = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_home, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is cached first because initializeView, setPromo and the card builders all
        // inflate layouts and read resources through it.
        activity = getActivity();
        // The views have to be bound before the next calls run, since setPromo and
        // setGameOrderWise write straight into linearMain and the promo pager.
        initializeView();
        setPromo();
        setGameOrderWise();

        // Set winners result
        if (UserProfileModel.getUserProfileModelObj().getWnrsJsonArr() != null &&
                UserProfileModel.getUserProfileModelObj().getWnrsJsonArr().length() >= 1) {
            try {
                setWnrsData(UserProfileModel.getUserProfileModelObj().getWnrsJsonArr());
            } catch (JSONException e) {
                if (CommanVar.debugFlag) e.printStackTrace();
            }
        } else {
            getWnrsData();
        }

        btnViewAllWnrs.setOnClickListener(this);
        ln_download.setOnClickListener(this);
    }


    private void initializeView() {
        ln_download = mainView.findViewById(R.id.ln_download);
        linearMain = mainView.findViewById(R.id.linearMain);
        relativeWnrListOuter = mainView.findViewById(R.id.relativeWnrListOuter);
        linearWnrs = mainView.findViewById(R.id.linearWnrs);
        tvWnrLabel = mainView.findViewById(R.id.tvWnrLabel);
        btnViewAllWnrs = mainView.findViewById(R.id.btnViewAllWnrs);
        imgTicketsCounter = mainView.findViewById(R.id.imgTicketsCounter);
        gameLoadingIndicater = mainView.findViewById(R.id.gameLoadingIndicater);
    }



    // Set Pending request's counter on tickets button
    private void setPendingRequestCounter( )
    {
        // Rebuilds the ticket badge from the server's pending-result list for this mobile number.
        // The callbacks below handle the reply.
        String tag = "JWT_REQUEST";
        String url = CommanVar.connectionIP + CommanVar.phpMainPath +  "PendingResult.php";
        final HashMap<String, String> params = new HashMap<>();
        params.put("action","PENDING_RESULT");
        params.put("mobileno", UserProfileModel.getUserProfileModelObj().getMobileNumber() );

        // Initializing Request handler to call JWT_Request
        VolleyJwtRequestHandler requestHandler = new VolleyJwtRequestHandler( activity , params, url ,null)
        {

            @Override
            public void onResponse(final String string_jwt_response) {

                if (CommanVar.debugFlag) System.out.println(tag + " RESPONSE PENDING COUNTER " + string_jwt_response);

                if (ErrorHandler.checkResponseError(string_jwt_response, activity, "JSON_ERROR_NO_DIALOG")) {
                    return;
                }

                try
                {
                    // The reply is a JWT whose payload is decoded into a JSON string. An empty
                    // payload is ignored quietly, since the badge is optional.
                    final String string_response = JWT.toJSON(JWT.JWTDecode(string_jwt_response)).toString();

                    if (string_response == null || string_response.isEmpty()) {
                        return;
                    }

                    JSONObject response = new JSONObject(string_response);

                    // Tickets is an object keyed by game code, and each value is an array of
                    // tickets. For example {"5":[a,b],"18":[c]} counts as 3.
                    if (!response.isNull("status") && response.getString("status").equalsIgnoreCase("SUCCESS"))
                    {
                        JSONObject object = response.getJSONObject("Tickets");

                        int ticket_counter = 0;
                        Iterator<String> gamecode_keys    = object.keys();
                        for (;gamecode_keys.hasNext();)
                        {
                            String gmcode        = gamecode_keys.next();
                            JSONArray ticketArr  = object.getJSONArray(gmcode);
                            ticket_counter += ticketArr.length();
                        }

                        // A status other than SUCCESS leaves the badge as it was, because
                        // setTicketsCounter is only reached here.
                        setTicketsCounter(ticket_counter);
                    }

                } catch (JSONException e) {
                    Log.d(tag, "JSONException : " + e.getMessage());
                    if (CommanVar.debugFlag) e.printStackTrace();
                } catch  (NullPointerException npe) {
                    Log.d(tag, "NullPointerException : " + npe.getMessage());
                    if (CommanVar.debugFlag) npe.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommanVar.debugFlag) System.out.println(tag + " VOLLEY ERROR : " + error.getMessage());

            }
        };

    }

    // Set Counter for Ticket button
    private void setTicketsCounter(final int counter) {
        // The reply can arrive after the activity has started finishing, so the view is only
        // touched while the activity is still live.
        if ( activity == null || activity.isFinishing() || imgTicketsCounter == null) {return;}

        String counterText = String.valueOf(counter);

        // Zero hides the badge with INVISIBLE, which keeps its space. Counts above nine are
        // capped, so 5 shows "5" and 12 shows "9+".
        if(counter  == 0)
        {
            imgTicketsCounter.setVisibility(View.INVISIBLE);
            return;

        } else if (counter > 9) {

            counterText = "9+";
        }

        imgTicketsCounter.setVisibility(View.VISIBLE);
        imgTicketsCounter.setText(counterText);
    }

    // Set banner (Promo images)
    private void setPromo()
    {
        // The banner container is fetched here and not in initializeView because it is needed only
        // to hide it when there are no images.
        RelativeLayout relativePromo = mainView.findViewById(R.id.relativePromo);

        if (promoURLListJson != null && promoURLListJson.length() > 0) {

            final int dimenMargin    = (int)activity.getResources().getDimension(R.dimen.dimen_10dp);
            final ViewPager viewPager  = mainView.findViewById(R.id.viewPager);
            final TabLayout tabDots      = mainView.findViewById(R.id.tabDots);


            viewPager.setClipToPadding(false);
            // With two or more images the side padding and page margin let the next page peek in.
            // A single image fills the pager.
            if (promoURLListJson.length() > 1) {
                viewPager.setPageMargin(dimenMargin);
                viewPager.setPadding(dimenMargin * 2, 0, dimenMargin * 2, 0);
            }

            // The dot indicator follows the pager's adapter, so the dots match the number of promo
            // pages.
            tabDots.setupWithViewPager(viewPager, true);

            final PagerAdapter adapter = new PromoImagesAdapter(activity, promoURLListJson, this);

            viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe records the shown page so the auto-scroll carries on from there and
                    // does not jump back.
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View view, float position) {

                    // The first page is shifted left and the last page right by twice the margin,
                    // so the edge pages line up with the peeking layout. Middle pages get no
                    // shift, and a single page is never moved.
                    if (adapter.getCount() > 1)
                    {
                        float MARGIN_PX = (dimenMargin * 2) ;

                        if (viewPager.getCurrentItem() == 0) {
                            view.setTranslationX(-(MARGIN_PX));
                        } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                            view.setTranslationX(MARGIN_PX);
                        } else view.setTranslationX(0);
                    }

                }
            });


            // Auto scroll promo image after DELAY_MS Interval
            if (promoURLListJson!= null && promoURLListJson.length() > 1)
            {
                // The Handler is created here on the UI thread. The Timer's own thread only posts
                // update to it, so setCurrentItem always runs on the thread that owns the
                // ViewPager.
                final Handler handler = new Handler();
                final Runnable update = new Runnable() {
                    public void run() {
                        try {
                            // Wraps back to the first image once the index reaches the image
                            // count. The index is raised after setCurrentItem, whose
                            // onPageSelected also writes it, so swipes and auto-scroll share one
                            // position and each tick moves one page on.
                            if (currentPage == promoURLListJson.length()) {
                                currentPage = 0;
                            }
                            viewPager.setCurrentItem(currentPage, true);
                            currentPage++;
                        }
                        catch (Exception e)
                        {
                            if (CommanVar.debugFlag) e.printStackTrace();
                        }
                    }
                };
                timer = new Timer(); // This will create a new Thread

                // The first tick comes after DELAY_MS (1000 ms) and later ticks every PERIOD_MS
                // (3000 ms). It runs until onDestroyView cancels timer.
                timer.schedule(new TimerTask() { // task to be scheduled
                    @Override
                    public void run() {
                        handler.post(update);
                    }
                }, DELAY_MS, PERIOD_MS);
            }
        }
        else
        {
            // GONE removes the banner's space completely, so the cards move up to the top of the
            // screen.
            relativePromo.setVisibility(View.GONE);
        }
    }

    private final long DELAY_MS = 1000;  //delay in milliseconds before task is to be executed
    private final long PERIOD_MS = 3000; // time in milliseconds between successive task executions.
    private int currentPage = 0;

    /**
     * Lays out one card per game entry, day by day, then adds cards for allowed games with no
     * schedule. layoutIndex counts cards across all days, so only the very first card gets the
     * latest-game styling in createGameLayout.
     */
    private void setGameOrderWise() {

        // Clears existing cards and stops their countdowns because onResume rebuilds them. The
        // GameOrderHelper is built once per fragment instance, and later calls reuse its order.
        cancelCardTimers();
        linearMain.removeAllViews();
        // The indicator is shown and hidden within this one synchronous call, while
        // GameOrderHelper builds the order on the first run.
        gameLoadingIndicater.show();

        if(gameOrderHelperObj == null) {
            gameOrderHelperObj = new GameOrderHelper(activity);
            gameOrderHelperObj.createGameOrder();
        }

        gameLoadingIndicater.hide();

        // Records every game code that got a scheduled card, so the fallback pass below adds each
        // allowed game that is still missing.
        ArrayList<Integer> arrayOfAddedGameCode = new ArrayList<>(); //List Contains Code of added gameLayout
        TreeMap<Integer, ArrayList<HashMap<Integer, Map<String, HashMap<String, String>>>>> dayWiseData = gameOrderHelperObj.getDayWiseLtryDataMap();
        ArrayList<Integer> dayOrderList  = gameOrderHelperObj.getDayOrderList();


        int layoutIndex = 0;
        for (Integer day : dayOrderList) {

            try {

                ArrayList<HashMap<Integer, Map<String, HashMap<String, String>>>> gamesList = dayWiseData.get(day);

                // A day with no games is skipped without using a layout index.
                if (gamesList == null || gamesList.size() < 1)
                    continue;

                for (HashMap<Integer, Map<String, HashMap<String, String>>> game_map : gamesList)
                {
                    // A null inside one game map skips only that map. The outer catch skips only
                    // the rest of that day, so one bad entry does not stop the other cards.
                    try{
                        for (Map.Entry<Integer, Map<String, HashMap<String, String>>> entry : game_map.entrySet())
                        {
                            int gamecode = entry.getKey();

                            Map<String, HashMap<String, String>> ltryData = entry.getValue();

                            Log.d("GAME_VIEW", "GameCode : " + gamecode);
                            arrayOfAddedGameCode.add(gamecode);
                            // A game entry can appear on more than one day, and each appearance
                            // gets its own card, made with that day's lot data.
                            createGameLayout(day, gamecode, layoutIndex, ltryData);
                            layoutIndex++;
                        }
                    }
                    catch (NullPointerException npe)
                    {
                        if (CommanVar.debugFlag) npe.printStackTrace();
                    }
                }
            }
            catch (NullPointerException npe)
            {
                if (CommanVar.debugFlag) npe.printStackTrace();
            }
        }


        //Add Not scheduled game
        ArrayList<Integer> arrayOfNotSchedulledGames = new ArrayList<>(UserProfileModel.getUserProfileModelObj().getAllowedGamesList());

        // removeAll drops every occurrence of each added code, so a game scheduled on several days
        // is still left out of the fallback cards.
        arrayOfNotSchedulledGames.removeAll(arrayOfAddedGameCode);

        for (Integer gamecode : arrayOfNotSchedulledGames) {
            // Unscheduled games are passed day 0 and the full lot data from the master game map,
            // so the day-based background switch in createGameLayout does not pick one for them.
            createGameLayout(0, gamecode, layoutIndex, CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryData);
            layoutIndex++;
        }
    }


    /**
     * Inflates one front/back card, fills in its prize, countdown, background, logo and name, then
     * wires the flip and results actions. The card is added to linearMain before the back-side
     * views are wired, and those listeners capture day and gamecode for later requests.
     */
    private void createGameLayout(final int day, final int gamecode, final int layoutIndex, final Map<String, HashMap<String, String>> ltryData)
    {
        final View gameView = activity.getLayoutInflater().inflate(R.layout.layout_game_front_back, linearMain, false);
        final RelativeLayout outerLayout = gameView.findViewById(R.id.outerLayout);

        TextView btnPlay = gameView.findViewById(R.id.btnPlay);
        // Both play buttons, on the front and on the back, share the same game code and lot data,
        // so either one starts the same game.
        btnPlay.setOnClickListener(new GamePlayClick(gamecode, ltryData));

        TextView btnPlayBack = gameView.findViewById(R.id.btnPlayBack);
        btnPlayBack.setOnClickListener(new GamePlayClick(gamecode, ltryData));


        //Set game pze & Open game  Button
        String pze = "0";

        // For games 19 and 6 the prize comes from the first lot code in ltryData's key order. The
        // loop exists only to take one key and breaks at once.
        if(gamecode == 19 || gamecode == 6)
        {
            for (String LotCode : ltryData.keySet())
            {
                pze = CommanFunctions.getStringFromLotData(gamecode, LotCode, "firstPrize","");

                break;
            }
        }
        else if(gamecode == 101)
        {
            try
            {
                BunchLottoModel bunchLottoModel = CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).bunchLottoModel;
                if(bunchLottoModel != null)
                {
                    // For game 101 the bunch prize is worked out again only when the model asks
                    // for it. An empty result keeps the previously stored prize, and any failure
                    // clears the prize so setGamePzeLayout shows nothing.
                    if(bunchLottoModel.isCalculatePze())
                    {
                        String  pzeStr = new LottoBunchHelper(activity).calculateLottoBunchPze(bunchLottoModel);
                        if(!pzeStr.isEmpty())
                            bunchLottoModel.setBunchPze(pzeStr);
                    }

                    pze = bunchLottoModel.getBunchPze();
                }
                else
                    pze = "";
            }
            catch (Exception e)
            {
                if (CommanVar.debugFlag) e.printStackTrace();
                pze = "";
            }
        }
        else
            pze = CommanFunctions.getStringFromGameData(gamecode, "firstPrize","");

        setGamePzeLayout(gameView,gamecode,pze);

        // Set Timer
        createTimerView(gameView, gamecode, ltryData);

        linearMain.addView(gameView);

        // Set views of the card's back side
        final RelativeLayout root = gameView.findViewById(R.id.root);
        final Button btnCross = gameView.findViewById(R.id.btnCross);
        final Button btnPze = gameView.findViewById(R.id.btnPze);
        final CardView backView = gameView.findViewById(R.id.cardViewBack);
        final ImageView ltryImage = gameView.findViewById(R.id.ltryImage);
        int backgroundId = 0;
        int logoId = 0;
        String gameName = CommanVar.retGamecodes.get(gamecode);

        // Set background and logo in single/dayWise
        if(gamecode == 19 || gamecode == 6) {

           // For games 19 and 6 the background depends on the draw day: codes 4 to 7 each have
           // their own drawable. Any other day leaves backgroundId at 0, which the check further
           // down uses to keep the layout's own background.
           if (layoutIndex == 0)  backgroundId = R.drawable.bg_latest_game;
           else {

               switch (day) {
                   case 4:
                       backgroundId = R.drawable.bg_mega5;
                       break;

                   case 5:
                       backgroundId = R.drawable.bg_thursday_lotto;
                       break;

                   case 6:
                       backgroundId = R.drawable.bg_dream5;
                       break;

                   case 7:
                       backgroundId = R.drawable.bg_saturday_lotto;
                       break;

                   default:
                       break;
               }
           }

           if (layoutIndex == 0) {
               logoId = CommanFunctions.getDayWiseLogoIdFullWhite(day);
           } else
               logoId = CommanFunctions.getGameLogoIdDayWise(day, false);


            // Day-based games show a name chosen for the draw day instead of the plain name for
            // the game code.
            gameName = CommanFunctions.getGameNameDayWise(gamecode,day);
        }
        else
        {
            // Single-schedule games pick a background by game code. Game 101 also hides the prize
            // button, so its card cannot be flipped to the winning numbers.
            if(layoutIndex == 0)
                backgroundId = R.drawable.bg_latest_game;
            else {
                switch (gamecode) {
                    case 5:
                        backgroundId = R.drawable.bg_magiclotto;
                        break;

                    case 18:
                        backgroundId = R.drawable.bg_powerball;
                        break;

                    case 9:
                        backgroundId = R.drawable.bg_keno;
                        break;

                    case 12:
                    case 29:
                        backgroundId = R.drawable.bg_fortune_four;
                        break;

                    case 28:
                        backgroundId = R.drawable.bg_bonusball;
                        break;

                    case 30:
                    case 58:
                        backgroundId = R.drawable.bg_digit;
                        break;

                    case 101:
                        backgroundId = R.drawable.bg_lotto_bunch;
                        btnPze.setVisibility(View.GONE);
                        break;
                }
            }

            if(layoutIndex == 0) {
                logoId =  CommanFunctions.getGameLogoIdFullWhite(gamecode);
            }
            else
            {
                logoId =  CommanFunctions.getGameLogoId(gamecode, false);
            }
        }

        if (backgroundId != 0) {
            outerLayout.setBackgroundResource(backgroundId);
        }

        if (logoId != 0) {
            ltryImage.setImageResource(logoId);
        }



        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled while the flip starts and enabled again right after. The
                // flip back needs no server request.
                if (!view.isEnabled()){
                    return;
                }

                view.setEnabled(false);
                flipCard(root, outerLayout, backView, true);
                view.setEnabled(true);
            }
        });

        // Flip card on click event for 1st Prize
        btnPze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!view.isEnabled()){
                    return;
                }

                // This button is re-enabled by the request's success or error callback, or at once
                // when offline, which stops repeated taps from sending repeated requests.
                view.setEnabled(false);
                flipCard(root, outerLayout, backView, false);
                generateWngNumberBalls(gamecode, backView, String.valueOf(day), view );
            }
        });

        //Set game Text
        final TextView tvGameName = gameView.findViewById(R.id.tvGameName);
        final TextView tvWngNumbers = gameView.findViewById(R.id.tvWngNumbers);
        tvGameName.setText(gameName);

        // Set text specially for 1st Prize winning numbers & for numeric game
        if(gamecode== 58 || gamecode == 30) {
            tvWngNumbers.setText(activity.getResources().getString(R.string.txt_1st_pze_wng_numbers));
        }

        // Open results here
        TextView tvAllResults = backView.findViewById(R.id.tvAllResults);
        tvAllResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Digit games open ResultsActivity with a result code. Every other game replaces
                // the main content with ResultFragment, passing the game code and the card's day.
                if ((gamecode == 58 || gamecode == 30))
                {
                    String title = CommanVar.retGamecodes.get(gamecode) + " Results";

                    Intent intent = new Intent(activity, ResultsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("gamecode", gamecode);
                    activity.startActivityForResult(intent, INTENT_RESULT);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                else
                {
                    if (activity instanceof NavigationActivity) {
                        FragmentManager fragmentManager = ((NavigationActivity) activity).getSupportFragmentManager();

                        ((NavigationActivity) activity).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hamburger_grey);
                        Fragment fragment = new ResultFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "All Results");
                        bundle.putInt("gamecode", gamecode);
                        bundle.putInt("day", day);
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
                    }
                }
            }
        });
    }

    // Set result in card view
    private void generateWngNumberBalls(final int gamecode, final View cardView, String day, final View view_pze)
    {
        // When offline the prize button is enabled again at once, because no callback may come
        // back to do it.
        if(!ConnectivityReceiver.isConnected())
            view_pze.setEnabled(true);

        String tag = "JWT_REQUEST";
        String url = CommanVar.connectionIP + CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).phpGamepath + "/GameHandler.php";
        final TextView tvDateTime = cardView.findViewById(R.id.tvDateTime);
        final GridLayout resultBtnsView = cardView.findViewById(R.id.wngNumsGridView);
        resultBtnsView.removeAllViews();

        final HashMap<String, String> params = new HashMap<>(CommanVar.commonParameters);
        params.put("action","GETWINNERDETAILS");
        params.put("gamecode",String.valueOf(gamecode));

        // The day is sent in upper case. For games 6 and 19 the next block overwrites it with the
        // plain day value.
        if(!day.isEmpty())
            params.put("day", day.toUpperCase());

        //for Lottery we need to pass the lot code to get result
        if(gamecode == 6 ||  gamecode == 19) {

            params.put("day", day);

            Map<String, HashMap<String, String>> selected_game_map = CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryData;

            // Picks the first lot whose draw date falls on the requested weekday number. If no lot
            // matches, the request goes out without a lotcode.
            for (String lotCode : selected_game_map.keySet()) {
                String drawDateStr = CommanFunctions.getStringFromLotData(gamecode, lotCode, "drawdate", "");

                Date date = DateTimeFormat.getDateFromddmmyyyyStr(drawDateStr);
                int dayOfWeek = DateTimeFormat.getDayOfWeek(date);
                // The day string comes from String.valueOf on an int in createGameLayout, so
                // Integer.valueOf can parse it.
                if (dayOfWeek == Integer.valueOf(day)) {
                    params.put("lotcode", lotCode);
                    break;
                }
            }
        }

        // Initializing Request handler to call JWT_Request
        VolleyJwtRequestHandler requestHandler = new VolleyJwtRequestHandler(activity, params, url ,null)
        {

            @Override
            public void onResponse(final String string_jwt_response)
            {
                // Enabled before any checks, so every response, even an error or a bad payload,
                // frees the prize button.
                view_pze.setEnabled(true);

                if (CommanVar.debugFlag) System.out.println(tag + " RESPONSE_WNG_NUMBER : " + string_jwt_response);

                if (ErrorHandler.checkResponseError(string_jwt_response, activity, "JSON_ERROR")) {
                    return;
                }

                try
                {
                    final String string_response = JWT.toJSON(JWT.JWTDecode(string_jwt_response)).toString();

                    if (string_response == null || string_response.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    final JSONObject response = new JSONObject(string_response);

                    if (CommanVar.debugFlag) System.out.println(tag + " RESPONSE : " + response);

                    if (!response.isNull("status") && response.getString("status").equalsIgnoreCase("SUCCESS"))
                    {
                        String date_time = response.getString("drawDate") + " - " + response.getString("drawTime");
                        tvDateTime.setText(date_time);

                        // winning_number must hold both a numbers array and a thunder array. If
                        // either is missing, a JSONException is thrown and the generic error
                        // dialog is shown.
                        if(!response.isNull("winning_number"))
                        {
                            JSONObject winningNumber = response.getJSONObject("winning_number");
                            JSONArray  numbers = winningNumber.getJSONArray("numbers");
                            JSONArray  thunder = winningNumber.getJSONArray("thunder");
                            Log.d("numArray: ", ""+numbers);
                            Log.d("thunderArray: ", ""+thunder);


                            int ballWidth  = (int) activity.getResources().getDimension(R.dimen.width_ball_result_screen);
                            int ballHeight = (int) activity.getResources().getDimension(R.dimen.height_ball_result_screen);


                            // An empty numbers array leaves the grid cleared and draws no thunder
                            // balls, although the date label is already set.
                            if (numbers.length() == 0)
                            {
                                return;
                            }

                            //add list of winning numbers
                            for (int i = 0; i < numbers.length(); i++) {
                                final Button ballBtn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_button, resultBtnsView, false);

                                GridLayout.LayoutParams lineBtnParams = (GridLayout.LayoutParams) ballBtn.getLayoutParams();
                                lineBtnParams.height = ballHeight;
                                lineBtnParams.width = ballWidth;
                                ballBtn.setLayoutParams(lineBtnParams);
                                ballBtn.setBackgroundResource(R.drawable.rounded_yellow_filled);
                                ballBtn.setTextColor(getResources().getColor(R.color.colorGreyDark));
                                ballBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                // Each element must already be a JSON string. A numeric element
                                // fails the cast and ends up in the final generic catch, which
                                // only logs it.
                                ballBtn.setText((CharSequence) numbers.get(i));
                                resultBtnsView.addView(ballBtn);
                            }

                            //add list of thunder number
                            if (thunder.length() > 0) {

                                // Thunder balls follow the main numbers in the same grid and are
                                // styled red with white text, to set them apart from the yellow
                                // main balls.
                                for (int i = 0; i < thunder.length(); i++) {
                                    final Button ballBtn = (Button) activity.getLayoutInflater().inflate(R.layout.layout_button, resultBtnsView, false);

                                    GridLayout.LayoutParams lineBtnParams = (GridLayout.LayoutParams) ballBtn.getLayoutParams();
                                    lineBtnParams.height = ballHeight;
                                    lineBtnParams.width = ballWidth;
                                    ballBtn.setLayoutParams(lineBtnParams);
                                    ballBtn.setBackgroundResource(R.drawable.rounded_red_filled);
                                    ballBtn.setText((CharSequence) thunder.get(i));
                                    ballBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                    ballBtn.setTextColor(getResources().getColor(R.color.colorWhite));

                                    resultBtnsView.addView(ballBtn);

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d(tag, "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException npe) {
                    Log.d(tag, "NullPointerException : " + npe.getMessage());
                    npe.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                }
                catch (Exception e)
                {
                    Log.d(tag, "NullPointerException : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                view_pze.setEnabled(true);

                if (CommanVar.debugFlag) System.out.println(tag + " VOLLEY ERROR : " + error.getMessage());
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }


    /**
     * Stores the chosen game in the shared CommanVar.activegame before launching, because the game
     * screens read it from there. Digit games 58 and 30 go to DigitGameActivity and every other
     * code goes to GameActivity.
     */
    public void startGame(final int activeGame)
    {
        CommanVar.activegame = activeGame;

        if(activeGame == 58 || activeGame == 30) {
            startActivity(new Intent(activity, DigitGameActivity.class));
        }
        else
            startActivity(new Intent(activity, GameActivity.class));
    }

    /**
     * Splits the prize text on spaces. A single number below 100000 is shown comma-formatted, so
     * "50000" is formatted. A larger single number such as "250000" is shown as it is. "5 Crore"
     * puts "5" in the amount and "Crore" in the unit text.
     */
    private void setGamePzeLayout(View gameView, int gamecode, String pze)
    {
            // An empty prize returns before any view changes, so the rupee symbol stays as the
            // layout sets it.
            if(pze.isEmpty())
                return;

            TextView tvAmount = gameView.findViewById(R.id.tvAmount);
            TextView tvAmountText = gameView.findViewById(R.id.tvAmountText);
            TextView tvRsSymbol = gameView.findViewById(R.id.tvRsSymbol);
            if (pze != null && !pze.isEmpty()) {

                String[] arrPze = pze.split(" ");

                tvRsSymbol.setVisibility(View.VISIBLE);
                try {

                    Double pzeCurrency = 0.0;

                    try {
                        pzeCurrency = Double.parseDouble(arrPze[0]);
                    } catch (NumberFormatException e) {

                        pzeCurrency = 0.0;
                    }

                    if (pzeCurrency < 100000 && arrPze.length == 1)
                        tvAmount.setText(CommanFunctions.formatAmountCommaSeprated(pzeCurrency));
                    else
                        tvAmount.setText(arrPze[0]);


                    if (arrPze.length > 1)
                        tvAmountText.setText(arrPze[1]);


                } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                    // If the label views are missing, or the split gives no parts, the whole prize
                    // string is written as it is.
                    tvAmount.setText(pze);
                }
            }
    }




    /**
     * Shows the draw day and time label and starts a countdown to the first upcoming draw. A game
     * with no showDayTime value, or any failure while working out the dates, hides the row but
     * keeps its space.
     */
    public void createTimerView(View gameView, int gameCode,Map<String,HashMap<String,String>> lotCodesMap)
    {
        final RelativeLayout linearDayTime = gameView.findViewById(R.id.linearDayTime);

        try
        {
            String showTime = CommanFunctions.getStringFromGameData(gameCode,"showDayTime","");
            if(showTime != null && !showTime.isEmpty()){

                final TextView tvDate = gameView.findViewById(R.id.tvDate);
                final TextView tvTimer = gameView.findViewById(R.id.tvTimer);

                // The countdown length is the time from the device clock to the first draw date in
                // the game's sorted lot-time map.
                long millisToDraw = getTimeDiff( DateTimeFormat.getDeviceDateTime() , getFirstDrawDate( gameCode ,lotCodesMap) );

                tvDate.setText(getCurrentDayTime(gameCode,lotCodesMap));
                cardTimers.add(new DrawCountDownTimer(millisToDraw, 1000, tvTimer,gameCode,lotCodesMap).start());
            }
            else
            {
                linearDayTime.setVisibility(View.INVISIBLE);
            }

        }
        catch (Exception e)
        {
            linearDayTime.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }

    }

    /**
     * Returns the draw time minus the device time in milliseconds. For example, a device time of
     * 10:00:00 and a draw at 11:30:00 the same day give 5,400,000. An unparsable device time
     * returns 0.
     */
    public long getTimeDiff(String deviceDateTime,Date mDate)
    {
        long diff  = 0;
        // The pattern has to match the string format DateTimeFormat.getDeviceDateTime produces, or
        // parse throws and the difference falls back to 0.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",java.util.Locale.US);
        try {
            Date currDate =  df.parse(deviceDateTime);
            diff = mDate.getTime() - currDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    private Date getFirstDrawDate(int gamecode, Map<String,HashMap<String,String>> lotCodeMap) {
        // Rebuilds the game's lot-by-draw-time map on the shared master entry on every call, so
        // the first key reflects the current lot data and not a stale ordering.
        CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap = CommanFunctions.getLotcodesByDrawTime(lotCodeMap);

        return CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap.firstKey();
    }


    /**
     * Builds labels like "Daily, 3 draws": weekly lots show the weekday text of their draw date,
     * other lots show Daily, and a game with a single lot shows its draw time in AM/PM form.
     */
    private String getCurrentDayTime(int gamecode, Map<String,HashMap<String,String>> lotCodeMap) {
        CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap = CommanFunctions.getLotcodesByDrawTime(lotCodeMap);

        Date mDrawDate = CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap.firstKey();
        String lotCode = CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryTimeTmap.get(mDrawDate);

        // Only the lot with the first draw in the sorted map decides the day part. The time part
        // switches to a draw count as soon as the game has more than one lot.
        String day = (lotCodeMap.get(lotCode).get("freq")).equalsIgnoreCase("Weekly") ? DateTimeFormat.getDayText(lotCodeMap.get(lotCode).get("drawdate")) : "Daily";
        String time = (lotCodeMap.size()>1) ?lotCodeMap.size()+" draws": DateTimeFormat.timeAmPm(lotCodeMap.get(lotCode).get("drawtime"));
        return day + ", "+time;
    }

    // Get winners gmes result
    private void getWnrsData ()
    {
        String tag = "JWT_REQUEST";

        // The winners list comes from the common API handler and not from a game-specific path.
        String url = CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/API/APIHandler.php";

        // JWT request method
        final HashMap<String, String> params = new HashMap<>(CommanVar.commonParameters);
        params.put("action","LATEST_WINNER_LIST");

        // Initializing Request handler to call JWT_Request
        VolleyJwtRequestHandler requestHandler = new VolleyJwtRequestHandler(activity, params, url ,null)
        {

            @Override
            public void onResponse(final String string_jwt_response) {

                if (CommanVar.debugFlag) System.out.println(tag + " RESPONSE : " + string_jwt_response);

                if (ErrorHandler.checkResponseError(string_jwt_response, activity, "JSON_ERROR")) {
                    return;
                }

                try
                {
                    final String string_response = JWT.toJSON(JWT.JWTDecode(string_jwt_response)).toString();
                    if (string_response == null || string_response.isEmpty()) {
                        CommanFunctions.showDialog("Invalid response data from server.", activity, activity.getResources().getString(R.string.app_name), false);
                        return;
                    }

                    final JSONObject response = new JSONObject(string_response);

                    if (CommanVar.debugFlag) System.out.println(tag + " RESPONSE 1 : " + string_response);

                    // A status other than SUCCESS, or a missing winnerlist, returns without a
                    // dialog, so the winners section stays hidden.
                    if (response.isNull("status") || !response.getString("status").equalsIgnoreCase("SUCCESS"))
                        return;

                    if (response.isNull("winnerlist"))
                        return;


                    final JSONArray winnerList = response.getJSONArray("winnerlist");
                    // The list is cached before it is drawn, so onActivityCreated uses the cache
                    // next time and skips this request.
                    UserProfileModel.getUserProfileModelObj().setWnrsJsonArr(winnerList);
                    setWnrsData(winnerList);

                } catch (JSONException e) {
                    Log.d(tag, "JSONException : " + e.getMessage());
                    e.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                } catch (NullPointerException npe) {
                    Log.d(tag, "NullPointerException : " + npe.getMessage());
                    npe.printStackTrace();
                    CommanFunctions.showDialog("Unexpected response data.", activity, activity.getResources().getString(R.string.app_name), false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                if (CommanVar.debugFlag) System.out.println(tag + " VOLLEY ERROR : " + error.getMessage());
                ErrorHandler.checkVolleyError(error, activity);
            }
        };
    }

    /**
     * Makes the winners label and list visible, then adds one row per entry to linearWnrs. Rows
     * are added to what is already there, not swapped in.
     */
    private void setWnrsData(JSONArray jArr) throws JSONException {
        tvWnrLabel.setVisibility(View.VISIBLE);
        relativeWnrListOuter.setVisibility(View.VISIBLE);
        LayoutInflater inflater = activity.getLayoutInflater();

        for (int i = 0; i < jArr.length(); i++)
        {
            View wnrsView = inflater.inflate(R.layout.wnrs_list, linearWnrs, false);
            final TextView tvName = wnrsView.findViewById(R.id.tvName);
            final TextView tvGame = wnrsView.findViewById(R.id.tvGame);
            final TextView tvAmount = wnrsView.findViewById(R.id.tvAmount);
            JSONObject wnrsObj = jArr.getJSONObject(i);

            // A missing gamecode becomes 0, which has no entry in retGamecodes, so the row shows
            // an empty game name.
            int gamecode = Integer.parseInt(wnrsObj.optString("gamecode", "0"));

            String gameName = "";
            if(CommanVar.retGamecodes.containsKey(gamecode))
                gameName = CommanVar.retGamecodes.get(gamecode);

            // For games 6 and 19 the name comes from the weekday of the yyyy-MM-dd draw date
            // instead of the code lookup.
            if(wnrsObj.optInt("gamecode", 0) == 6 || wnrsObj.optInt("gamecode", 0) == 19 ) {
                int day = DateTimeFormat.getDayOfWeek(DateTimeFormat.getDateFromyyyymmddStr(wnrsObj.optString("drawdate", "")));
                gameName = CommanFunctions.getGameNameDayWise(wnrsObj.optInt("gamecode", 0), day);
            }

            // Turns a yyyy-MM-dd date into a short month-and-day form such as "Mar 05".
            String date = CommanFunctions.getFormattedDate(wnrsObj.optString("date", ""), "yyyy-MM-dd", "MMM dd");

            tvName.setText(wnrsObj.optString("name", ""));
            tvGame.setText(gameName + ", " + date);

            // The winning amount goes through getPzeVal, and a missing value counts as "0" before
            // the comma formatting.
            double winningAmount = LottoBunchHelper.getPzeVal(wnrsObj.optString("winning_amt", "0"));

            tvAmount.setText(CommanFunctions.formatAmountCommaSeprated(winningAmount));

            linearWnrs.addView(wnrsView);
        }
    }

    // Open login activity to register user, signup.
    private void openLoginRegister(int intentCode)
    {
        Intent loginIntent = new Intent(activity, OtpRegistrationActivity.class);
        startActivityForResult(loginIntent, intentCode);
    }

    /**
     * The fragment manager is only looked up when the host is a NavigationActivity. Both cases
     * below hand navigation to that activity or its content area.
     */
    @Override
    public void onClick(View view) {

        Fragment f;
        FragmentManager fragmentManager = null;
        if (activity instanceof NavigationActivity) fragmentManager = ((NavigationActivity) activity).getSupportFragmentManager();

        switch (view.getId()) {

            case R.id.btnViewAllWnrs: {
                f = new WnrLayoutFragment();
                Bundle args = new Bundle();
                args.putString("title", "All Winners");
                f.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.content_main, f).commit();
                break;
            }
            case R.id.ln_download: {

                // While downloads are not allowed for the user, the download page on the app's
                // server is opened. Otherwise the configured download URL is opened, but only if
                // it is set.
                if( !UserProfileModel.getUserProfileModelObj().getDownloadAllow()){
                    String path =  CommanVar.connectionIP + "/androidpos/"+ CommanVar.mainFolder +"/apkdownload/LuckyKhelDownload.php";
                    ((NavigationActivity) activity).openWebPage(path);
                }

                else if (!CommanVar.LUCKY_DOWNLOAD_FTP_URL.isEmpty() ) {
                    if(activity instanceof NavigationActivity) {
                        ((NavigationActivity) activity).openWebPage(CommanVar.LUCKY_DOWNLOAD_FTP_URL);

                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {

        super.onResume();

        // The first resume follows onActivityCreated, which has already built the cards. Later
        // resumes rebuild them so the countdowns and order reflect the current time.
        if(!firstTimeGameCreate)
            setGameOrderWise();

        firstTimeGameCreate =  false;

        // Only registered users have a mobile number to look up, so the pending-tickets request is
        // skipped for everyone else.
        if( UserProfileModel.getUserProfileModelObj().isUserRegistered())
            setPendingRequestCounter();

        if (activity instanceof NavigationActivity) ((NavigationActivity) activity).setUpNavigationView(activity, 0 );
    }

    /** The promo scroll and the cards' countdowns stop with the view they update. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null)
            timer.cancel();
        cancelCardTimers();
    }

    /**
     * Each countdown is cancelled before the list is cleared, so no timer keeps writing into a
     * card that is being removed.
     */
    private void cancelCardTimers() {
        for (CountDownTimer cardTimer : cardTimers)
            cardTimer.cancel();
        cardTimers.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INTENT_LOGIN_FOR_PROFILE && resultCode == OtpRegistrationActivity.INTENT_SUCCESS_RESULT_CODE) {

        }
        else if (requestCode == INTENT_RESULT && resultCode == ResultsActivity.VIEW_RESULT_SUCCESS_CODE){

            // Both result codes open the results fragment through the host activity. They differ
            // only in title and viewType, and a missing gamecode extra becomes 0.
            if(activity instanceof  NavigationActivity)
            {
                int gameCodeResult = (data != null && data.getExtras()!= null) ?  data.getExtras().getInt("gamecode", 0) : 0;

                Bundle bundlePass = new Bundle();
                bundlePass.putString("title", "All Results");
                bundlePass.putInt("gamecode", gameCodeResult);
                bundlePass.putInt("viewType", ResultsActivity.VIEW_RESULT_SUCCESS_CODE);
                ((NavigationActivity) activity).openResultsFragment(bundlePass);
            }


        }else if (requestCode == INTENT_RESULT && resultCode == ResultsActivity.VIEW_CHART_SUCCESS_CODE){
            if(activity instanceof NavigationActivity) {
                int gameCodeResult = (data != null && data.getExtras() != null) ? data.getExtras().getInt("gamecode", 0) : 0;

                Bundle bundlePass = new Bundle();
                bundlePass.putString("title", "View Chart");
                bundlePass.putInt("gamecode", gameCodeResult);
                bundlePass.putInt("viewType", ResultsActivity.VIEW_CHART_SUCCESS_CODE);
                ((NavigationActivity) activity).openResultsFragment(bundlePass);
            }
        }


    }


    /**
     * Animates the container between the card's front and back. reverse runs the flip backwards,
     * which is used to go from back to front.
     */
    private void flipCard(View container, View upView, View downView, boolean reverse) {

        FlipAnimation flipAnimation = new FlipAnimation(upView, downView);

        if (reverse) {

            flipAnimation.reverse();
        }

        container.startAnimation(flipAnimation);
    }

    /**
     * Opens a day-based game for a single weekday. It searches the game's lots for the first one
     * whose draw date falls on dayOfWeek and passes only that lot to setDrawtimeData. If no lot
     * matches, nothing starts.
     */
    public void openGameByWeekDay(int gamecode , int dayOfWeek)
    {

        Map<String, HashMap<String, String>> ltryData = CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryData;

        for (String lotCode : ltryData.keySet()) {

            // A one-entry map is built for each lot, so the game screen receives just the matched
            // lot and not the whole schedule.
            Map<String,HashMap<String,String>> ltryDataLot  = new HashMap<>();
            ltryDataLot.put( lotCode , CommanVar.masterGameHashMap.get(String.valueOf(gamecode)).ltryData.get(lotCode));

            // Get dayofweek from drawDateStr
            String drawDateStr=  CommanFunctions.getStringFromLotData(gamecode, lotCode, "drawdate", "");
            Date date = DateTimeFormat.getDateFromddmmyyyyStr(drawDateStr);
            int dayOfWeekFromCalender = DateTimeFormat.getDayOfWeek(date);

            Log.d("DAY_LTRY", " dayOfWeekFromCalender : "+ dayOfWeekFromCalender
                    + "  dayofweek : " + dayOfWeek + "  Day : " +  CommanFunctions.getStringFromLotData(gamecode, lotCode, "day", ""));

            if(dayOfWeek == dayOfWeekFromCalender){

                CommanVar.activegame = gamecode;
                new DownLoadGamesData(activity).setDrawtimeData(String.valueOf(gamecode), ltryDataLot);
                startGame(gamecode);
                break;
            }
        }
    }

    /**
     * Shows the time to the next draw as hours, minutes and seconds. When it reaches zero it
     * starts a fresh countdown to whichever draw is now first.
     */
    private class DrawCountDownTimer extends CountDownTimer {

        int hour = 0,min = 0,sec = 0;
        TextView mTvTimer;
        int gamecode ;
        Map<String,HashMap<String,String>> LotCodesMap ;
        public DrawCountDownTimer(long millisInFuture, long countDownInterval,TextView tvTimer,int gameCode , Map<String,HashMap<String,String>> lotCodesMap) {
            super(millisInFuture, countDownInterval);
            this.mTvTimer = tvTimer;
            this.gamecode = gameCode;
            this.LotCodesMap = lotCodesMap;
        }
        @Override
        public void onTick(long millisUntilFinished) {

            // Turns the remaining milliseconds into whole units. For example 3,725,000 ms gives
            // 3725 s, which is 62 min, so 1 h; the remainders are then 2 min and 5 s, shown as "1h
            // 2m 5s".
            sec = (int)millisUntilFinished/1000;
            min = sec/60;
            hour = min/60;
            min %= 60;
            sec %= 60;
            mTvTimer.setText(String.valueOf(hour) + "h " + String.valueOf(min) + "m " + String.valueOf(sec) + "s");
        }

        @Override
        public void onFinish() {

            // The sorted lot-time map is rebuilt from the same lot data, so the next countdown
            // targets the draw that is now first in order.
            long millisToDraw = getTimeDiff(DateTimeFormat.getDeviceDateTime(), getFirstDrawDate(gamecode, LotCodesMap));
            // The finished timer is swapped for its replacement in cardTimers, so cancelCardTimers
            // can still stop the card's current countdown.
            cardTimers.remove(this);
            cardTimers.add(new DrawCountDownTimer(millisToDraw, 1000, mTvTimer,gamecode,LotCodesMap).start());
        }
    }

    /**
     * Click listener for a card's play buttons. It keeps the game code and lot data the card was
     * built with.
     */
    class GamePlayClick implements View.OnClickListener {
        private int activegame;
        private Map<String, HashMap<String, String>> ltryData;

        public GamePlayClick(int activegame, Map<String, HashMap<String,String>> ltryData)
        {
            this.activegame = activegame;
            this.ltryData = ltryData;
        }
        @Override
        public void onClick(View view) {
            CommanVar.activegame = activegame;
            // The card's lot data is handed to setDrawtimeData before startGame launches the game
            // screen.
            new DownLoadGamesData(activity).setDrawtimeData(String.valueOf(activegame), ltryData);
            startGame(activegame);
        }
    }
}
