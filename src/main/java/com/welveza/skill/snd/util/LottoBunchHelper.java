/*
 * Turns prize text such as "2.5 Lakhs" into numbers, totals the first prizes of all games in a
 * lottery bunch, and formats totals back into short Crores or Lakhs text. calculateLottoBunchPze
 * walks the bunch's JSON array and looks up each game's first-prize text through CommanFunctions,
 * per lot for games 6 and 19 and per game otherwise. It sums the values from getPzeVal and passes
 * a positive total to formatPze with the asterisk indicator. An error in one entry is logged and
 * skips only that entry.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.util.Log;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.CommanVar;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LottoBunchHelper {
    private static final String TAG = "LOTTO_BUNCH_HELPER";
    private Activity activity;

    public LottoBunchHelper(Activity activity) {
        this.activity = activity;
    }


    /**
     * Parses text like "2.5 Lakhs" into a plain number: the first space-separated token is the
     * amount and the second picks a multiplier. Returns 0.0 for null, empty or unparseable text,
     * since pzeVal is only replaced after a successful parse.
     */
    public static Double getPzeVal(String pze){
        Double pzeVal = 0.0;

        if (pze == null || pze.isEmpty()) {
            return pzeVal;
        }

        String[] pzeArray = pze.split(" ");

        try {
            if(pzeArray.length > 1){
                pzeVal = Double.parseDouble(pzeArray[0]);

                String curType = pzeArray[1];
                // Units match by lowercase substring, checked crore, then lakh, then thousand, so
                // short forms such as "Cr", "Lac" or "Th" also scale. For example, "5 Cr" gives
                // 50,000,000 and "2.5 Lakhs" gives 250,000. An unmatched unit leaves the amount
                // unscaled.
                if(curType.toLowerCase().contains("crores") || curType.toLowerCase().contains("crore") || curType.toLowerCase().contains("cr")){
                    pzeVal = pzeVal * 10000000;
                }else if(curType.toLowerCase().contains("lakhs") || curType.toLowerCase().contains("lakh") || curType.toLowerCase().contains("la")){
                    pzeVal = pzeVal * 100000;
                }else if(curType.toLowerCase().contains("thousands") || curType.toLowerCase().contains("thousand") || curType.toLowerCase().contains("th")){
                    pzeVal = pzeVal * 1000;
                }

            }else{
                // A single token such as "5000" is taken as the full amount.
                pzeVal = Double.parseDouble(pzeArray[0]);
            }

            Log.d(TAG, "pzeVal : "+ pzeVal);

        } catch (NumberFormatException e) {
            if (CommanVar.debugFlag) e.printStackTrace();
            Log.d(TAG, "NumberFormatException : "+ e.getMessage());
        } catch (NullPointerException e) {
            if (CommanVar.debugFlag) e.printStackTrace();
            Log.d(TAG, "NullPointerException : "+ e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            if (CommanVar.debugFlag) e.printStackTrace();
            Log.d(TAG, "ArrayIndexOutOfBoundsException : "+ e.getMessage());
        }

        return pzeVal;
    }


    /**
     * Returns "" when the model is null or when no entry yields a positive total.
     */
    public String calculateLottoBunchPze(BunchLottoModel bunchLottoModel){

        String lottoBunchPze = "";
        Double finalPze = 0.0;

        if(bunchLottoModel == null){
            return lottoBunchPze;
        }


        JSONArray jsonArray = bunchLottoModel.getBunchGameArray();

        for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++) {

            try {
                JSONObject object = jsonArray.getJSONObject(arrayIndex);

                // Entries lacking GameCode or Lotcode are skipped rather than counted as zero.
                if(object.isNull("GameCode") || object.isNull("Lotcode")){
                    continue;
                }

                // GameCode arrives as a string. A non-numeric value throws NumberFormatException,
                // which is caught below so only this entry is dropped.
                int gameCode = Integer.parseInt(object.getString("GameCode"));
                String lotcode = object.getString("Lotcode");
                String firstPrize = "";

                // games 6 and 19 take their first prize from the lot data
                if(gameCode == 6 || gameCode == 19){
                    Log.d(TAG, gameCode+ " lotcode : "+ lotcode);
                    firstPrize = CommanFunctions.getStringFromLotData(gameCode, lotcode, "firstPrize", "");
                }else{
                    firstPrize = CommanFunctions.getStringFromGameData(gameCode, "firstPrize", "");
                }

                Log.d(TAG, gameCode+ " firstPrize : "+ firstPrize);

                // Empty prize text adds nothing, and unparseable text adds 0.0 through getPzeVal.
                if(!firstPrize.isEmpty()){
                    finalPze = finalPze + getPzeVal(firstPrize);
                }

            } catch (JSONException e) {
                if (CommanVar.debugFlag) e.printStackTrace();
                Log.d(TAG, "JSONException : "+ e.getMessage());
            } catch (NumberFormatException e) {
                if (CommanVar.debugFlag) e.printStackTrace();
                Log.d(TAG, "NumberFormatException : "+ e.getMessage());
            } catch (NullPointerException e){
                if (CommanVar.debugFlag) e.printStackTrace();
                Log.d(TAG, "NullPointerException : "+ e.getMessage());
            }
        }

        if(finalPze > 0){
            lottoBunchPze = formatPze(finalPze, true);
        }

        Log.d(TAG, "lottoBunchPze : "+ lottoBunchPze);
        return lottoBunchPze;
    }


    /**
     * Scales to Crores at 10,000,000 or more and to Lakhs at 100,000 or more, with one decimal
     * place; smaller values are rounded to a whole number with no unit. Locale.US keeps the
     * decimal point a dot. For example, 25,000,000 with the indicator gives "2.5* Crores", 250,000
     * without it gives "2.5 Lakhs", and 7,499.6 with it gives "7500*".
     */
    public String formatPze(Double finalPze, Boolean showIndicator){
        String pzeStr = "";

        if(finalPze >= 10000000){
            finalPze = finalPze/10000000;
            if(showIndicator)
                pzeStr = String.format(Locale.US, "%.1f", finalPze) + "* Crores";
            else
                pzeStr = String.format(Locale.US, "%.1f", finalPze) + " Crores";

        }else if(finalPze >= 100000){
            finalPze = finalPze/100000;
            if(showIndicator)
                pzeStr = String.format(Locale.US, "%.1f", finalPze) + "* Lakhs";
            else
                pzeStr = String.format(Locale.US, "%.1f", finalPze) + " Lakhs";
        }else{
            pzeStr = ""+ Math.round(finalPze);
            if(showIndicator)
                pzeStr += "*";

        }

        return pzeStr;
    }
    
}
