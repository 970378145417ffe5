package com.welveza.skill.snd.util;

/**
 * Holds the lottery of the game screen that is open.
 */
public class SaleHelper {

    /**
     * Lotcode of the draw shown by GameActivity or DigitGameActivity; "" until a draw is picked.
     */
    public static String currentLotcode = "";
}
