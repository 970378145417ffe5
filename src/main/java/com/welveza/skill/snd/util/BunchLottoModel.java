/*
 * Holds two JSON arrays, a text value and a flag, exposed through plain getters and setters that
 * do no checking. The arrays start as null and the text starts as "", so readers must handle a
 * null array until a setter has run.
 */
package com.welveza.skill.snd.util;

import org.json.JSONArray;

public class BunchLottoModel {
    private JSONArray bunchArray;
    private JSONArray bunchGameArray;
    private String bunchPze = "";
    private boolean isCalculatePze = false;

    public JSONArray getBunchArray() {
        return bunchArray;
    }

    public void setBunchArray(JSONArray bunchArray) {
        this.bunchArray = bunchArray;
    }

    public JSONArray getBunchGameArray() {
        return bunchGameArray;
    }

    public void setBunchGameArray(JSONArray bunchGameArray) {
        this.bunchGameArray = bunchGameArray;
    }

    public String getBunchPze() {
        return bunchPze;
    }

    public void setBunchPze(String bunchPze) {
        this.bunchPze = bunchPze;
    }

    public boolean isCalculatePze() {
        return isCalculatePze;
    }

    public void setCalculatePze(boolean calculatePze) {
        isCalculatePze = calculatePze;
    }
}
