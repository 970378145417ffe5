/*
 * One winner's name, amount, game, mobile number, date and time, each kept as a string that
 * defaults to "" so rows can be bound before every value is set.
 */
package com.welveza.skill.snd.util;

/**
 * One winner of the winners grid.
 */
public class WnrInfoPojo {
    private String name = "";
    private String amount = "";
    private String gameCode = "";
    private String gameName = "";
    private String mobile = "";
    private String date = "";
    private String time = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The amount is kept as text, so any formatting or arithmetic belongs to the code that fills
     * or shows it, not to this class.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * DrawerTest expects the winners grid to request each winner's picture with this mobile number
     * as the claim, and two rows may share the same number.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
