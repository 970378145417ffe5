/*
 * Loads the setup data for each game code in the shared code map while the splash screen runs, and
 * opens navigation once every game has been handled. getGameData counts games that are already
 * enabled and passes the rest to getAllGameData. That method reads a cached file, or sends a JWT
 * request when there is no cache or the download flag is "1". The parsed data goes into the shared
 * master game map, and setDrawtimeData builds a per-game list of draws, including advance copies,
 * in the shared draw-time map. Each finished game raises gameRequestCounter and calls
 * isLoadingcompleted, which opens navigation when the count equals the number of game codes.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.welveza.skill.snd.Connection.VolleyJwtRequestHandler;
import com.welveza.skill.snd.luckylitepreview.ActivitySplashScreen;
import com.welveza.skill.snd.util.BunchLottoModel;
import com.welveza.skill.snd.util.DrawTimePojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadGamesData {

    /**
     * The file name is combined with the game name as the cache key, and the same key is used to
     * read, write and delete.
     */
    private final String GAME_DATA_FILE = "GameData.txt";
    private final Activity activity;
    private boolean promoFlag = false;
    /**
     * Counts games that are finished, whether they were loaded, already enabled or failed.
     * isLoadingcompleted resets it to zero when it reaches the size of retGamecodes.
     */
    private int gameRequestCounter = 0;
    /**
     * Sent as the "action" parameter of every game request.
     */
    private String actionGameData = "GAME_LOAD";

    public DownLoadGamesData(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads can finish asynchronously, so the final isLoadingcompleted call covers the case where
     * nothing was requested. For example, three codes that are all already enabled give a counter
     * of 3 against a size of 3, and navigation opens at once.
     */
    public void getGameData() {
        if (CommanVar.retGamecodes == null || CommanVar.retGamecodes.isEmpty()) {
            CommanFunctions.showDialog("No Game Available", activity, "Message", false);
        }
        for (int gameCodeInt: CommanVar.retGamecodes.keySet()) {
            String gamecode = String.valueOf(gameCodeInt);
            // retGamecodes is keyed by int and masterGameHashMap by String, so the code is
            // converted before the lookup.
            if (CommanVar.masterGameHashMap.containsKey(gamecode) && CommanVar.masterGameHashMap.get(gamecode).isGameEnable) {
                gameRequestCounter++;
            } else {
                getAllGameData(gamecode);
            }
        }
        // if all games are already loaded
        isLoadingcompleted();
    }

    /**
     * Loads game data from the local cache or requests it from the server.
     */
    private void getAllGameData(final String gameCode) {
        Log.d("JWT_REQUEST", " In Get Game Data ");
        //read game data from the local cache unless download gameData status is 1
        if (!CommanVar.masterGameHashMap.get(gameCode).getDownloadGameData().equals("1"))
        {
            // The game name is looked up from retGamecodes. It stays empty if the code is absent,
            // and an empty name skips the cache and forces a server request.
            String gameName = "";
            int gcode = Integer.parseInt(gameCode);
            if (CommanVar.retGamecodes.containsKey(gcode)) {
                gameName = CommanVar.retGamecodes.get(gcode);
            }
            //get game data from local if available
            String fileData = FileIOUtilities.getObject().readFileFromCache(GAME_DATA_FILE, gameName, activity.getFilesDir(), true);
            // A cache hit needs both a non-empty name and non-empty data. Cached data is parsed
            // with saveToFile false because it is already on disk.
            if (!fileData.isEmpty() && !gameName.isEmpty()) {
                if (gameCode.equalsIgnoreCase("101")){
                    setbunchLottoData(gameCode, fileData, false);
                } else {
                    new SetGameDataClass(fileData, gameCode, false).execute();
                }
                // For code 101, setbunchLottoData has already raised the counter synchronously.
                // For other codes, the background task raises it later in onPostExecute.
                isLoadingcompleted();
                return;
            }
        }
        // The URL is built as connectionIP + phpGamepath + "/GameHandler.php".
        String BaseUrl = CommanVar.masterGameHashMap.get(gameCode).phpGamepath;
        String urlServerAppender =  BaseUrl + "/GameHandler.php";
        String serverUrl = CommanVar.connectionIP + urlServerAppender;
        // The shared common parameters are copied into a new map, so adding action and gamecode
        // here leaves CommanVar.commonParameters unchanged.
        HashMap<String,String > commonParams =  new HashMap<>(CommanVar.commonParameters);
        commonParams.put("action", actionGameData);
        commonParams.put("gamecode", gameCode);
        new VolleyJwtRequestHandler(activity, commonParams, serverUrl,null) {
            @Override
            public void onResponse(String response) {
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST RESPONSE " + gameCode + ": " + response);
                }
                // With JSON_ERROR_NO_DIALOG, a JSON reply whose status is ERROR counts the game as
                // finished without a dialog, so the splash can still move on.
                if (ErrorHandler.checkResponseError(response, activity, "JSON_ERROR_NO_DIALOG")) {
                    gameRequestCounter++;
                    isLoadingcompleted();
                } else{
                    try {
                        // The JWT payload is decoded and turned back into a JSON string before
                        // parsing.
                        String result = JWT.toJSON(JWT.JWTDecode(response)).toString();
                        if (CommanVar.debugFlag) {
                            System.out.println("JWT_REQUEST RESPONSE : "+gameCode+"  =    "+result);
                        }
                        if (result != null && !result.isEmpty()) {
                            //put game data
                            if (gameCode.equalsIgnoreCase("101")) {
                                // saveToFile is true unless the download flag is "1". In that case
                                // the cached file is deleted after parsing instead of written.
                                setbunchLottoData(gameCode,result, !CommanVar.masterGameHashMap.get(gameCode).getDownloadGameData().equals("1"));
                            } else {
                                new SetGameDataClass(result,
                                        gameCode, !CommanVar.masterGameHashMap.get(gameCode).getDownloadGameData().equals("1"))
                                        .execute();
                            }
                        } else {
                            gameRequestCounter++;
                            isLoadingcompleted();
                        }
                    } catch (JSONException ex) {
                        Log.d("JWT_REQUEST", "JSONException : " + ex.getMessage());
                        ex.printStackTrace();
                        gameRequestCounter++;
                        isLoadingcompleted();
                    } catch (NullPointerException ex1) {
                        Log.d("JWT_REQUEST", "NullPointerException : " + ex1.getMessage());
                        ex1.printStackTrace();
                        gameRequestCounter++;
                        isLoadingcompleted();
                    }
                }
           }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still counts as finished, so one unreachable game cannot keep
                // the splash screen waiting.
                gameRequestCounter++;
                isLoadingcompleted();
                if (CommanVar.debugFlag) {
                    System.out.println("JWT_REQUEST VOLLEY ERROR : " + error.getMessage());
                }
            }
        };
    }

    /**
     * Runs on the AsyncTask background thread. The game is marked enabled first and disabled again
     * on a JSON or null error. gameData receives "gamecode" plus every top-level key except
     * "lottery", with each value as a string. Each lottery entry becomes a map keyed by its
     * lotcode, with an extra "code" key.
     */
    private void setGameData(String result, String gameCode, boolean saveToFile){
        CommanVar.masterGameHashMap.get(gameCode).isGameEnable = true;
        try {
            JSONObject jsonObject = new JSONObject(result);
            HashMap<String, String> gamehm = new HashMap<>();
            //game remapping of key
            gamehm.put("gamecode", gameCode);
            String key;
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                key = iter.next();
                // "lottery" is left out here because the loop below parses it into ltryData.
                if (!key.equalsIgnoreCase("lottery")) {
                    gamehm.put(key, jsonObject.get(key).toString());
                }
            }
            CommanVar.masterGameHashMap.get(gameCode).gameData = gamehm;

            if (CommanVar.debugFlag) {
                System.out.println("Gamedata" + gameCode + " : " + CommanVar.masterGameHashMap.get(gameCode).gameData);
            }
            JSONArray jsonArray = jsonObject.getJSONArray("lottery");
            String lotcode;
            //game lottery map initialization
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                lotcode = jsonObj.getString("lotcode");
                HashMap<String, String> ltrytmp = new HashMap<>();
                ltrytmp.put("code", lotcode);
                String lotKey;
                for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
                    lotKey = iter.next();
                    ltrytmp.put(lotKey, jsonObj.get(lotKey).toString());
                }
                // put merges into the existing ltryData, so an entry with the same lotcode
                // replaces the earlier one.
                CommanVar.masterGameHashMap.get(gameCode).ltryData.put(lotcode, ltrytmp);
            }
            //setting time map for lotteries
            CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap = CommanFunctions.getLotcodesByDrawTime(CommanVar.masterGameHashMap.get(gameCode).ltryData);
            setDrawtimeData(gameCode, CommanVar.masterGameHashMap.get(gameCode).ltryData);
            if (CommanVar.debugFlag) {
                System.out.println("Ltryydata" + gameCode + " : " + CommanVar.masterGameHashMap.get(gameCode).ltryData);
                System.out.println("ltryTimeTmap" + gameCode + " : " + CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap);
            }
        } catch (JSONException e) {
            if (CommanVar.debugFlag) {
                e.printStackTrace();
            }
            CommanVar.masterGameHashMap.get(gameCode).isGameEnable=false;
        } catch (NullPointerException e) {
            if (CommanVar.debugFlag) {
                e.printStackTrace();
            }
            CommanVar.masterGameHashMap.get(gameCode).isGameEnable=false;
        }
    }
    /**
     * Builds one DrawTimePojo per entry of ltryTimeTmap, which maps a draw date to a lotcode. Each
     * pojo uses that lottery's drawtime, its drawdate and its mrp parsed as a double. This loop
     * sits outside the try block, so a missing or non-numeric mrp throws out of this method.
     */
    public void setDrawtimeData(String gameCode, Map<String, HashMap<String, String>> ltryData) {
        CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap = CommanFunctions.getLotcodesByDrawTime(ltryData);
        ArrayList<DrawTimePojo> drawTimePojoList = new ArrayList<>();
        DrawTimePojo drawTimePojo;
        String lotcode;
        for (Date drawDate : CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap.keySet()) {
            lotcode = CommanVar.masterGameHashMap.get(gameCode).ltryTimeTmap.get(drawDate);
            drawTimePojo = new DrawTimePojo(lotcode, CommanVar.masterGameHashMap.get(gameCode).ltryData.get(lotcode).get("drawtime"),
                    CommanVar.masterGameHashMap.get(gameCode).ltryData.get(lotcode).get("drawdate"), Double.parseDouble(CommanVar.masterGameHashMap.get(gameCode).ltryData.get(lotcode).get("mrp")));
            drawTimePojoList.add(drawTimePojo);
        }
        try {
            int advance_draw_date = 0;
            if (drawTimePojoList.size() > 0) {
                // advanceDrawDate N adds N copies of each draw. Copy i is shifted by i days, or by
                // i*7 days when freq is WEEKLY. For example, N=2 adds copies 1 and 2 days later
                // for a daily draw, and 7 and 14 days later for a weekly one.
                if (CommanVar.masterGameHashMap.get(gameCode).gameData.containsKey("advanceDrawDate") && !CommanVar.masterGameHashMap.get(gameCode).gameData.get("advanceDrawDate").isEmpty()) {
                    advance_draw_date = Integer.parseInt(CommanVar.masterGameHashMap.get(gameCode).gameData.get("advanceDrawDate"));
                    // Draw dates are read and written as dd-MM-yyyy.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    // Copies are collected in a separate list so that drawTimePojoList is not
                    // changed while the loop iterates over it.
                    ArrayList<DrawTimePojo> tempDrawTimePojoList = new ArrayList<>();
                    for (DrawTimePojo baseDraw : drawTimePojoList) {
                        int increment_days = 1;
                        if (CommanVar.masterGameHashMap.get(gameCode).ltryData.get(baseDraw.getLotcode()).get("freq").equalsIgnoreCase("WEEKLY")) {
                            increment_days = 7;
                        }
                        for (int i = 1; i <= advance_draw_date; i++) {
                            DrawTimePojo advanceDraw = (DrawTimePojo) baseDraw.clone();
                            Date drawDate = df.parse(baseDraw.getDrawDate());
                            drawDate = DateTimeFormat.addDays(drawDate, (i * increment_days));
                            advanceDraw.setDrawDate(df.format(drawDate));
                            tempDrawTimePojoList.add(advanceDraw);
                        }
                    }
                    drawTimePojoList.addAll(tempDrawTimePojoList);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Only a non-empty list is stored. An empty result leaves any earlier entry for this game
        // in hsGameDrawtimeMap.
        if (drawTimePojoList.size() > 0) {
            CommanVar.hsGameDrawtimeMap.put(gameCode, drawTimePojoList);
        }
    }

    /******* parses game data in the background and caches it to a file when requested **/
    private class SetGameDataClass  extends AsyncTask<Void, Void, Void> {
        /**
         * When true, the raw result is written to the cache file after parsing.
         */
        boolean saveToFile;
        private String result;
        private String gameCode;
        SetGameDataClass(String result, String gameCode, boolean saveToFile) {
            this.result = result;
            this.gameCode = gameCode;
            this.saveToFile = saveToFile;
        }
        /**
         * Parsing runs off the main thread. The counter is raised in onPostExecute, on the main
         * thread like every other raise, before isLoadingcompleted is called.
         */
        @Override
        protected Void doInBackground(Void... params) {
            setGameData(result, gameCode, saveToFile);
            return null;
        }

        /**
         * Runs on the main thread, so cache writes and the counter raise happen there whether or
         * not parsing succeeded.
         */
        @Override
        protected void onPostExecute(Void unused) {

            //store game data to a file if requested
            String gameName = "";
            int gamecode = Integer.parseInt(gameCode);
            if (CommanVar.retGamecodes.containsKey(gamecode)) {
                gameName = CommanVar.retGamecodes.get(gamecode);
            }
            if (!gameName.isEmpty() && saveToFile) {
                FileIOUtilities.getObject().writeFileToCache(result, GAME_DATA_FILE, gameName, activity.getFilesDir(), true);
            }
            // The saveToFile flag is computed from the same download flag, so a game flagged "1"
            // never writes its cache here, only deletes it. The next start therefore downloads the
            // game again.
            if (CommanVar.masterGameHashMap.get(gameCode).getDownloadGameData().equals("1")) {
                FileIOUtilities.getObject().deleteFile(GAME_DATA_FILE, gameName, activity.getFilesDir());
            }
            gameRequestCounter++;
            isLoadingcompleted();
        }
    }

    /**
     * The activity must be an ActivitySplashScreen, or the cast throws. The counter is reset
     * before navigation opens.
     */
    private void isLoadingcompleted() {
        Log.d("Isloading", "GameRequest Counter :" + gameRequestCounter + " Game Codes Size :" + CommanVar.retGamecodes.size());
        if (gameRequestCounter == CommanVar.retGamecodes.size()) {
            gameRequestCounter = 0;
            Log.d("Isloading FINAL 1321321", "GameRequest Counter :" + gameRequestCounter + " Game Codes Size :" + CommanVar.retGamecodes.size());
            ((ActivitySplashScreen) activity).openNavigationAfterDelay();
        }
    }

    /**
     * Runs synchronously on the caller's thread. The cache is written or deleted before parsing,
     * so a response that later fails to parse is still cached. The game is enabled only when
     * status is SUCCESS and both bunchList and bunchGameList are present; otherwise isGameEnable
     * is left unchanged. The counter is raised after the try block, so every outcome counts once.
     */
    private void setbunchLottoData(String gameCode, String result, boolean saveToFile) {
        try {
            String gameName = "";
            int gamecode = Integer.parseInt(gameCode);
            if (CommanVar.retGamecodes.containsKey(gamecode)) {
                gameName = CommanVar.retGamecodes.get(gamecode);
            }
            //write game data to a file if requested
            if (!gameName.isEmpty() && saveToFile) {
                FileIOUtilities.getObject().writeFileToCache(result, GAME_DATA_FILE, gameName, activity.getFilesDir(), true);
            }
            if (CommanVar.masterGameHashMap.get(gameCode).getDownloadGameData().equals("1")) {
                FileIOUtilities.getObject().deleteFile(GAME_DATA_FILE, gameName, activity.getFilesDir());
            }

            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull("status") && jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (!jsonObject.isNull("bunchList") && !jsonObject.isNull("bunchGameList")) {
                    JSONArray bunchArray = jsonObject.getJSONArray("bunchList");
                    JSONArray bunchGameArray = jsonObject.getJSONArray("bunchGameList");
                    BunchLottoModel bunchLottoModel = new BunchLottoModel();
                    if (!jsonObject.isNull("bunchPrize"))
                        bunchLottoModel.setBunchPze(jsonObject.optString("bunchPrize", ""));

                    if (!jsonObject.isNull("calculatePrize"))
                        if (jsonObject.optInt("calculatePrize", 0) == 1) {
                            bunchLottoModel.setCalculatePze(true);
                        } else {
                            bunchLottoModel.setCalculatePze(false);
                        }
                    bunchLottoModel.setBunchArray(bunchArray);
                    bunchLottoModel.setBunchGameArray(bunchGameArray);
                    CommanVar.masterGameHashMap.get(gameCode).bunchLottoModel = bunchLottoModel;
                    CommanVar.masterGameHashMap.get(gameCode).isGameEnable = true;
                }
            }

        } catch (JSONException ex) {
            Log.d("JWT_REQUEST", "JSONException : " + ex.getMessage());
        } catch (NullPointerException ex1) {
            Log.d("JWT_REQUEST", "NullPointerException : " + ex1.getMessage());
        }
        gameRequestCounter++;
        isLoadingcompleted();
    }

}
