/*
 * Plain holder for one draw entry's code, lot name, lotto and draw time strings, each of which
 * defaults to an empty string rather than null.
 */
package com.welveza.skill.snd.util;

public class LtrylistModel {
    public String code= "";
    public String lotname="";
    public String lotto= "";
    /**
     * The adapter shows drawtime as the row label and parses it with get24hrTimefrom12 for range
     * checks.
     */
    public String drawtime= "";
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    public String getLotname() {
        return lotname;
    }

    public void setLotname(String lotname) {
        this.lotname = lotname;
    }

    public String getLotto() {
        return lotto;
    }

    public void setLotto(String lotto) {
        this.lotto = lotto;
    }

    public String getDrawtime() {
        return drawtime;
    }

    public void setDrawtime(String drawtime) {
        this.drawtime = drawtime;
    }
}
