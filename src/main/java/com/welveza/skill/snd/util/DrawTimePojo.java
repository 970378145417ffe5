package com.welveza.skill.snd.util;

/**
 * One draw of a game: its lottery, draw time (HH:mm:ss), draw date (dd-MM-yyyy) and ticket price.
 */
public class DrawTimePojo implements Cloneable {
    private String lotcode;
    private String drawTime;
    private String drawDate;
    private double mrp;

    public DrawTimePojo(String lotcode, String drawTime, String drawDate, double mrp) {
        this.lotcode = lotcode;
        this.drawTime = drawTime;
        this.drawDate = drawDate;
        this.mrp = mrp;
    }

    public String getLotcode() {
        return lotcode;
    }

    public String getDrawTime() {
        return drawTime;
    }

    public String getDrawDate() {
        return drawDate;
    }

    public void setDrawDate(String drawDate) {
        this.drawDate = drawDate;
    }

    /**
     * A field by field copy; the fields are strings and a double, so changing the copy leaves the
     * original as it is.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
