package com.welveza.skill.snd.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders draws by draw date (dd-MM-yyyy), then by draw time (HH:mm:ss), the earliest first, so
 * index 0 of a sorted list is the next draw.
 */
public class SortDraw implements Comparator<DrawTimePojo> {

    @Override
    public int compare(DrawTimePojo draw1, DrawTimePojo draw2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        try {
            int dateOrder = dateFormat.parse(draw1.getDrawDate()).compareTo(dateFormat.parse(draw2.getDrawDate()));
            if (dateOrder != 0) {
                return dateOrder;
            }
            return timeFormat.parse(draw1.getDrawTime()).compareTo(timeFormat.parse(draw2.getDrawTime()));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
