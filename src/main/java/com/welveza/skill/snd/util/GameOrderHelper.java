/*
 * Groups lottery games that have results by the weekday of their draw date, and builds the order
 * of weekdays starting from today. The constructor fills dayOrderList. createGameOrder then walks
 * the user's allowed games that are in CommanVar.retGamecodes, skips game 101 and games with no
 * lottery data, and files entries under their weekday in dayWiseLtryDataMap through addToDayList.
 * Games 6 and 19 add one entry per lottery, the other games only one, and lotteries drawn every
 * day are left out. The map is never cleared, so calling createGameOrder twice adds each entry
 * twice.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.util.Log;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameOrderHelper {

    /**
     * Keyed by the weekday number from DateTimeFormat.getDayOfWeek, and TreeMap keeps keys
     * ascending, so iteration does not follow dayOrderList. Each list element maps one game code
     * to a map of lottery name to its data.
     */
    private TreeMap<Integer, ArrayList<HashMap<Integer, Map<String, HashMap<String, String>>>>> dayWiseLtryDataMap;
    private ArrayList<Integer> dayOrderList;
    private Activity activity;

    private final int dayStart = Calendar.SUNDAY;
    private final int dayEnd = Calendar.SATURDAY;

    public GameOrderHelper(Activity callingActivity) {
        dayOrderList = new ArrayList<>();
        dayWiseLtryDataMap = new TreeMap<>();
        activity = callingActivity;
        createDayListFromCurrentDay();
    }

    private void createDayListFromCurrentDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int todayDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);   //this will go from 1 to 7
        int dayOfWeek = todayDayOfWeek;
        // E.g. today Wednesday (4) gives 4, 5, 6, 7 from this loop and then 1, 2, 3 from the next,
        // so all seven days are listed starting with today.
        while (dayOfWeek <= dayEnd) {
            dayOrderList.add(dayOfWeek);
            dayOfWeek++;
        }
        dayOfWeek = dayStart;
        while (dayOfWeek < todayDayOfWeek) {
            dayOrderList.add(dayOfWeek);
            dayOfWeek++;
        }
    }

    public void createGameOrder() {
        List<Integer> allowedGameList = UserProfileModel.getUserProfileModelObj().getAllowedGamesList();
        for (int gameCode : allowedGameList) {
            if (CommanVar.retGamecodes.containsKey(gameCode)) {
                // Game 101 is excluded even when it is allowed and present in retGamecodes.
                if (gameCode == 101) continue;
                Map<String, HashMap<String, String>> ltryData = CommanVar.masterGameHashMap.get(gameCode + "").ltryData;
                if (ltryData.size() < 1) continue;//don't add if ltry result not available.
                // these games are ordered per lottery, the others by their first lottery only
                if (gameCode == 6 || gameCode == 19) {
                    createGameOrderLtryWise(gameCode);
                } else {
                    // The break files only the first lottery in the map's iteration order, and it
                    // attaches the whole ltryData map rather than that lottery alone.
                    for (String ltryName : ltryData.keySet()) {
                        addToDayList(gameCode, ltryName, ltryData);
                        break;
                    }
                }
            }
        }
    }

    private void createGameOrderLtryWise(int gameCode) {
        for (String ltryName : CommanVar.masterGameHashMap.get(gameCode + "").ltryData.keySet()) {
            // Builds a one-entry map per lottery so that each day entry carries only that
            // lottery's data.
            Map<String, HashMap<String, String>> ltryMap = new HashMap<>();
            ltryMap.put(ltryName, CommanVar.masterGameHashMap.get(gameCode + "").ltryData.get(ltryName));
            addToDayList(gameCode, ltryName, ltryMap);
        }
    }

    private void addToDayList(int gameCode, String ltryName, Map<String, HashMap<String, String>> ltryMap) {

        // A daily draw is detected only by this exact frequency text (case ignored); any other
        // wording is filed by weekday.
        if (CommanFunctions.getStringFromLotData(
                gameCode, ltryName, "freq", "").equalsIgnoreCase("7 days a Week")) {
            return;//daily games are not ordered by day
        }

        // The weekday is taken from the lottery's "drawdate" field.
        int day = DateTimeFormat.getDayOfWeek(
                DateTimeFormat.getDateFromddmmyyyyStr(CommanFunctions.getStringFromLotData(gameCode,
                        ltryName, "drawdate", "")));
        HashMap<Integer, Map<String, HashMap<String, String>>> gameEntry = new HashMap<>();
        gameEntry.put(gameCode, ltryMap);
        Log.d("GAME_ORDER", "GameCode : " + gameCode + " dayOfWeekFromCalender : " + day);
        // The null check covers a day key stored with a null list, e.g. through
        // setDayWiseLtryDataMap; otherwise a new list is created for the first entry of a day.
        if (dayWiseLtryDataMap.containsKey(day)) {
            if (dayWiseLtryDataMap.get(day) == null) {
                ArrayList<HashMap<Integer, Map<String, HashMap<String, String>>>> arrLtrylst = new ArrayList<>();
                dayWiseLtryDataMap.put(day, arrLtrylst);
            }
            dayWiseLtryDataMap.get(day).add(gameEntry);
        } else {
            ArrayList<HashMap<Integer, Map<String, HashMap<String, String>>>> arrLtrylst = new ArrayList<>();
            dayWiseLtryDataMap.put(day, arrLtrylst);
            dayWiseLtryDataMap.get(day).add(gameEntry);
        }


    }

    /**
     * Returns the live map, so changes the caller makes are seen by this helper.
     */
    public TreeMap<Integer, ArrayList<HashMap<Integer, Map<String, HashMap<String, String>>>>> getDayWiseLtryDataMap() {
        return dayWiseLtryDataMap;
    }

    public void setDayWiseLtryDataMap(TreeMap<Integer, ArrayList<HashMap<Integer, Map<String, HashMap<String, String>>>>> dayWiseLtryDataMap) {
        this.dayWiseLtryDataMap = dayWiseLtryDataMap;
    }

    public ArrayList<Integer> getDayOrderList() {
        return dayOrderList;
    }

    public void setDayOrderList(ArrayList<Integer> dayOrderList) {
        this.dayOrderList = dayOrderList;
    }
}
