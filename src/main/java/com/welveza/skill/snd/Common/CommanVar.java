/*
 * Holds app-wide settings and shared lookup tables as public static fields, so every class reads
 * and writes the same values with no synchronization. Other code fills most of these at runtime,
 * because many start empty, zero or false. DateTimeFormat reads debugFlag to decide whether to
 * print extra output.
 */
package com.welveza.skill.snd.Common;

import com.welveza.skill.snd.util.DrawTimePojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class CommanVar {

    public static final String appType = "LuckyKhelLite",
            appFlag = "LIVE",
            apiVersion = "1";

    /**
     * isEmulator is not initialized, so it starts as false like any static boolean.
     */
    public static boolean debugFlag = false, isEmulator;
    public static String brandcode = "T3", connectionIP, deviceID;

    public static int activegame = 58;
    public static String PREFS_NAME = "resultpanel_mumbai";
    public static String brandState = "MUMBAI";
    public static boolean isFirstTime = false;
    public static String phpMainPath = "", phpWalletPath = "";

    /**
     * A TreeMap iterates its entries in ascending integer key order, not in the order they were
     * inserted.
     */
    public static TreeMap<Integer, String> retGamecodes = new TreeMap<Integer, String>();
    public static HashMap<String, String> commonParameters = new HashMap<String, String>();

    public static HashMap<String, MasterGame> masterGameHashMap = new HashMap<String, MasterGame>();
    public static int deviceHeight = 0;
    public static int deviceWidth = 0;

    public static String appVersionCode = "", appVersionName = "";
    public static String mainFolder = "";

    public static String casheFromDate = "", casheToDate = "";
    public static boolean logTrace = false, isValidState = false;

    public static String currentLocation = "";

    public static String LUCKY_DOWNLOAD_FTP_URL = "";

    /**
     * Each string key maps to a list of DrawTimePojo entries, and the map starts empty.
     */
    public static HashMap<String, ArrayList<DrawTimePojo>> hsGameDrawtimeMap = new HashMap<String, ArrayList<DrawTimePojo>>();

    /**
     * downloadFileFromFTP starts false, and newAppVersionCode below starts at 0.
     */
    public static boolean downloadFileFromFTP = false;

    public static int newAppVersionCode = 0;
}
