package com.welveza.skill.snd.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.HomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages of the home screen's promo carousel, one per entry of the server's promoImageName. An
 * entry is an image name, or an object with "imageName" and, for the promo of a game, its
 * "gamecode" and draw "day" (Calendar weekday). A tap opens that game for that day, or shows the
 * image in the zoom dialog when the promo names no game.
 */
public class PromoImagesAdapter extends PagerAdapter {

    private Activity activity;
    private JSONArray promoList;
    private HomeFragment homeFragment;

    public PromoImagesAdapter(Activity activity, JSONArray promoList, HomeFragment homeFragment) {
        this.activity = activity;
        this.promoList = promoList;
        this.homeFragment = homeFragment;
    }

    @Override
    public int getCount() {
        return promoList.length();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {
        final JSONObject promo = promoList.optJSONObject(position);
        String imageName = promo == null ? promoList.optString(position) : promo.optString("imageName");

        final ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The server keeps the promo images in the promoImages folder of the app's main folder.
        Glide.with(activity)
                .asBitmap()
                .load(CommanVar.connectionIP + "/androidpos/" + CommanVar.mainFolder + "/promoImages/" + imageName)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (promo != null && promo.optInt("gamecode", 0) != 0) {
                    homeFragment.openGameByWeekDay(promo.optInt("gamecode"), promo.optInt("day"));
                } else if (imageView.getDrawable() instanceof BitmapDrawable) {
                    // Nothing is zoomed before the image has loaded.
                    new ZoomableDialogHelper().showZoomableImage(activity, view,
                            ((BitmapDrawable) imageView.getDrawable()).getBitmap());
                }
            }
        });

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
