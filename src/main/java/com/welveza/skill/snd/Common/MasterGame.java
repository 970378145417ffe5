/*
 * Holds the settings and loaded data for one game: its code, name and paths, status flags, draw
 * times, lottery data, number ranges and two caching flags. Callers read and write the public
 * fields directly, while the caching flags go through getters and setters.
 */
package com.welveza.skill.snd.Common;

import com.welveza.skill.snd.util.BunchLottoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MasterGame {
    public String gameCode;
    public String gameName;
    public String phpGamepath;
    public String phpMainPath;
    public String lastSaleAmt = "0";
    public boolean isGameEnable=false;
    public boolean trDetailFlag=false;
    public String localGamePath = "";
    public boolean isGameDownloading=false;
    public List<String> permDrawTimeList = new ArrayList<String>();
    /**
     * TreeMap keeps the entries ordered by their Date keys.
     */
    public TreeMap<Date, String> ltryTimeTmap = new TreeMap<Date, String>();
    public Map<String, HashMap<String, String>> ltryData = new HashMap<String, HashMap<String, String>>();
    public HashMap<String, String> gameData = new HashMap<String, String>();
    public BunchLottoModel bunchLottoModel;
    /**
     * startNo and endNo are set to 0 here, and the two box counts take the int default of 0.
     */
    public int startNo = 0,endNo = 0,numberBoxCount,numberBoxCount1;
    public int advanceDrawDate=0;

    /*Parameter for caching*/
    private String downloadGameData="1";
    private String downloadScheme="1";

    public MasterGame(String gameCode, String gameName, String phpGamepath, String phpMainPath, String localGamePath) {
        this.gameCode = gameCode;
        this.gameName = gameName;
        this.phpGamepath = phpGamepath;
        this.phpMainPath = phpMainPath;
        this.localGamePath = localGamePath;
    }

    /**
     * Replaces only the three paths; the code, name and all loaded data stay unchanged.
     */
    public void resetGamePath(String phpGamepath, String phpMainPath, String localGamePath) {
        this.phpGamepath = phpGamepath;
        this.phpMainPath = phpMainPath;
        this.localGamePath = localGamePath;
    }

    @Override
    public String toString() {
        return gameCode + "-" + gameName + "-" + phpGamepath + "-" + phpMainPath + "-" + localGamePath;
    }

    public String getDownloadGameData() {
        return downloadGameData;
    }
    public void setDownloadGameData(String downloadGameData) {
        this.downloadGameData = downloadGameData;
    }
    public String getDownloadScheme() {
        return downloadScheme;
    }
    public void setDownloadScheme(String downloadScheme) {
        this.downloadScheme = downloadScheme;
    }
}
