package com.welveza.skill.snd.luckylitepreview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class CircularBitmap {

    /**
     * Keeps the centred square whose side is the shorter edge and masks it to a circle. For
     * example, a 200x300 input gives w = h = 200 and is drawn at y = -50, keeping its middle 200
     * rows. The input is recycled, so callers must not use it afterwards.
     */
    public Bitmap getCircularBitmap(Bitmap bitmap) {

        int h=0,w=0;
        if(bitmap.getWidth() <= bitmap.getHeight()){
            w=bitmap.getWidth();
            h=bitmap.getWidth();
        }
        else
        {
            w=bitmap.getHeight();
            h=bitmap.getHeight();
        }
        Bitmap output = Bitmap.createBitmap(w,
                h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);


        paint.setAntiAlias(true);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps bitmap pixels only where the oval was drawn. The oval therefore has to be
        // drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (w-bitmap.getWidth())/2, (h-bitmap.getHeight())/2, paint);
        bitmap.recycle();

        return output;
    }


    /**
     * Both sides are derived from the width, so the input must be square, as produced by
     * getCircularBitmap. The stroke is centred on the radius, and subtracting borderWidth/2 keeps it inside
     * the canvas. For example, 100 px with borderWidth = 10 gives a 120 px canvas and a radius of 55, so the
     * stroke spans 50 to 60 from the centre. srcBitmap is recycled.
     */
    public Bitmap addBorderToCircularBitmap(Bitmap srcBitmap, int borderWidth,int borderColor) {
        // Calculate the total width/height needed to hold the entire bitmap + border.
        int actualImageWidth = srcBitmap.getWidth()+2*borderWidth; //getWidth() will give you the diameter/width of Bitmap
        int actualImageHeight = srcBitmap.getWidth()+2*borderWidth;


        Bitmap dstBitmap = Bitmap.createBitmap (
                actualImageWidth, // Width
                actualImageHeight, // Height
                Bitmap.Config.ARGB_8888 // Config
        );

        Canvas canvas = new Canvas(dstBitmap);

        // Draw source bitmap to canvas
        canvas.drawBitmap(srcBitmap, borderWidth, borderWidth, null);

        // create stroke paint to draw the border
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        // draw a round border around the circle
        canvas.drawCircle(canvas.getWidth()/2,canvas.getWidth()/2,canvas.getWidth()/2 - borderWidth/2 ,paint);


        srcBitmap.recycle();
        return dstBitmap;
    }

    /**
     * Draws exactly what addBorderToCircularBitmap draws, taking the centre from the computed size
     * instead of the canvas. It also recycles srcBitmap.
     */
    public Bitmap addShadowToCircularBitmap(Bitmap srcBitmap, int borderWidth,int borderColor) {
        // Calculate the total width/height needed to hold the entire bitmap + border.
        int actualImageWidth = srcBitmap.getWidth()+2*borderWidth; //getWidth() will give you the diameter/width of Bitmap
        int actualImageHeight = srcBitmap.getWidth()+2*borderWidth;


        Bitmap dstBitmap = Bitmap.createBitmap (
                actualImageWidth, // Width
                actualImageHeight, // Height
                Bitmap.Config.ARGB_8888 // Config
        );

        Canvas canvas = new Canvas(dstBitmap);

        // Draw source bitmap to canvas
        canvas.drawBitmap(srcBitmap, borderWidth, borderWidth, null);

        // create stroke paint to draw the border
        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        // draw a round border around the circle
        canvas.drawCircle((actualImageWidth)/2,(actualImageHeight)/2,(actualImageWidth)/2 - borderWidth/2 ,paint);


        srcBitmap.recycle();
        return dstBitmap;
    }

}
