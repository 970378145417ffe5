/*
 * Shows a bitmap, or a referenced view's bitmap background, in a dialog where one finger drags it,
 * two fingers pinch-zoom it around their midpoint, and a quick tap closes it. The image is first
 * scaled to fit the screen width and centred through the image matrix. Touch handling then
 * rebuilds that matrix from savedMatrix, the copy taken when each gesture starts, plus the current
 * drag offset or spacing ratio. The matrices, points and mode are instance fields, so one helper
 * carries them across dialogs and resets the matrices on dismiss.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.R;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welveza.skill.snd.Common.CommanVar;

public class ZoomableDialogHelper {

    /**
     * In milliseconds: an up event within 200 ms of its down event counts as a tap.
     */
    private static int CLICK_ACTION_THRESHHOLD = 200;
    private long lastTouchDown;

    /**
     * matrix is the live transform; savedMatrix holds it as it was when the current drag or pinch
     * began.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Holds NONE, DRAG or ZOOM and decides what a move event does.
     */
    private int mode = NONE;

    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom scale is measured against it.
     */
    private float oldDist;

    public void showZoomableImage(final Activity activity, View referencedView, Bitmap bitmap) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // lp starts as a copy of the window's attributes and is applied only after show() below.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.setContentView(com.welveza.skill.snd.luckylitepreview.R.layout.layout_dialog_zoom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        ImageView imageView = (ImageView) dialog.findViewById(com.welveza.skill.snd.luckylitepreview.R.id.iv_zoomImgView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                matrix.reset();
                savedMatrix.reset();
            }
        });
        int width, height;
        float centerYPos, centerXPos;
        int widthImage;

        DisplayMetrics metrics=new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // The width limit leaves 100 px of screen width free; the default height, half the screen
        // width, is used only when no bitmap is given.
        width = metrics.widthPixels - 100;
        height = metrics.widthPixels / 2;
        widthImage = width;

        // Without a bitmap, the referenced view's background must be a BitmapDrawable; it is
        // stretched to the width limit by half the screen width.
        if (bitmap != null) {

            height = bitmap.getHeight();
            int widthBitmap = bitmap.getWidth();
            // Only bitmaps wider than the limit are scaled, the height with the width, so the
            // aspect ratio stays.
            if (widthBitmap > width) {
                widthImage = width;
                // Multiplied before dividing in integers: on a 1080 px screen the limit is 980, so
                // a 1960 x 1000 bitmap becomes 980 x 500.
                height = height * width / widthBitmap;
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            else{
                widthImage = widthBitmap;
            }
            Log.d("IMAGE_POSITION", " widthImage : " + widthImage);

        } else
            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) referencedView.getBackground()).getBitmap(), width, height, true);

        imageView.setImageBitmap(bitmap);

        int maxX, maxY;
        Point size = new Point();
        display.getSize(size);
        maxX = size.x;
        maxY = size.y;

        Log.d("IMAGE_POSITION", " maxY : " + maxY);
        centerYPos = (maxY / 2);
        Log.d("IMAGE_POSITION", " Mid y Position : " + centerYPos);

        // Centres on the whole display using integer halves: a 1920 px display height and a 500 px
        // image give 960 - 250 = 710.
        float initialYPos = centerYPos - (height/2);
        Log.d("IMAGE_POSITION", " Image InitialYPos : " + initialYPos);


        Log.d("IMAGE_POSITION", " maxX : " + maxX);
        centerXPos = (maxX / 2);
        Log.d("IMAGE_POSITION", " Mid x Position : " + centerXPos + " widthImage : " + widthImage);

        // Likewise for x: a 1080 px display and a 980 px image give 540 - 490 = 50.
        float initialXPos = centerXPos - (widthImage/2);
        Log.d("IMAGE_POSITION", " Image initialXPos : " + initialXPos);

        try {
            // The translate is posted onto matrix, which starts from identity only if an earlier
            // dialog's dismiss reset it.
            matrix.postTranslate(initialXPos, initialYPos);
            imageView.setImageMatrix(matrix);
        } catch (Exception e) {
            Log.d("PROMO_IMAGE", "Exception : " + e.getMessage());
            if (CommanVar.debugFlag) {
                e.printStackTrace();
            }
        }

        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // Each gesture snapshots the matrix and touch point, so a move applies the
                        // total offset since the down event rather than adding up steps.
                        lastTouchDown = System.currentTimeMillis();
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        // Fingers closer than 10 px leave the mode as DRAG, keeping a near-zero
                        // starting spacing out of the scale division.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // a short tap closes the dialog
                        if(System.currentTimeMillis() - lastTouchDown < CLICK_ACTION_THRESHHOLD) {
                            exitDialog();
                        }
                        // falls through
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any pointer ends the gesture; the remaining finger moves nothing
                        // until a fresh down event.
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        }
                        else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            matrix.set(savedMatrix);
                            // The scale is the ratio of current to starting spacing, so 100 px
                            // growing to 150 px zooms by 1.5 around the midpoint.
                            float scale = (newDist / oldDist);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                        break;
                }
                // The matrix is applied on every event, including ones that left it unchanged.
                view.setImageMatrix(matrix);
                // Returning true keeps this listener receiving the rest of the gesture's events.
                return true;
            }

            private void exitDialog() {
                dialog.dismiss();
                matrix.reset();
                savedMatrix.reset();
                // Resets the matrices here as well as in the dismiss listener.
                start.negate(); mid.negate();
            }

        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, com.welveza.skill.snd.luckylitepreview.R.color.color_transparent_black)));
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Average of the first two pointers' coordinates.
        point.set(x / 2, y / 2);
    }

    /**
     * Euclidean distance between the first two pointers, e.g. (0,0) and (30,40) give 50. It needs
     * at least two pointers, which holds at pinch start and in ZOOM mode.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

}
