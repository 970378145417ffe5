/*
 * Shows a two-column grid in which each row binds name, amount, game and date text from a
 * WnrInfoPojo and loads an image requested by that row's mobile number. Each position has its own
 * view type and a position-based stable id, so RecyclerView reuses a holder only for the position
 * it was created for. processedWnrMap then lets a rebind skip the image load when the holder
 * already loads that same number.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.luckylitepreview.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WnrInfoAdapter extends RecyclerView.Adapter<WnrInfoAdapter.ViewHolder> {

    /**
     * Read directly by binding and counting; getItemCount follows its current size.
     */
    public ArrayList<WnrInfoPojo> data;

    private Activity activity;
    /**
     * Keyed by row holder. The value is the mobile number whose image load was already started
     * into that holder.
     */
    private HashMap<ViewHolder,String> processedWnrMap = new HashMap<>();

    public WnrInfoAdapter(Activity activity, ArrayList<WnrInfoPojo> data) {
        this.data = data;
        this.activity = activity;
        setHasStableIds(true);
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wnr_layout, parent, false);

        // The cast requires the list to use a GridLayoutManager. The width is half the screen
        // minus four side margins: 1080 px with a 20 px margin gives (1080 - 80) / 2 = 500. The
        // right margin is zero, so only the left margin separates the two columns.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) listItem.getLayoutParams();
        int marginSide = (int) activity.getResources().getDimension(R.dimen.card_margin_side);
        layoutParams.width = (CommanVar.deviceWidth - (marginSide * 4)) / 2;
        layoutParams.setMargins(marginSide, marginSide, 0, marginSide);
        listItem.setLayoutParams(layoutParams);

        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Any exception while binding, including a null mobile number failing the equals call, is
        // only logged and leaves the row partly bound.
        try {
            WnrInfoPojo wnrInfoPojo = data.get(position);

            holder.txtName.setText(wnrInfoPojo.getName());
            holder.txtAmount.setText(wnrInfoPojo.getAmount());
            holder.txtGame.setText(wnrInfoPojo.getGameName());
            holder.txtDate.setText(wnrInfoPojo.getDate());

            Log.d("WR_ADAPTER", "wnrInfoPojo.getMobile() : " + wnrInfoPojo.getMobile());
            // Starts a load unless this holder already loads this number's image.
            if (!wnrInfoPojo.getMobile().equals(processedWnrMap.get(holder))) {
                // The default profile drawable is shown both while loading and when the load
                // fails.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_default_profile)
                        .error(R.drawable.ic_default_profile)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.NORMAL);

                Glide.with(activity)
                        .load(CommanVar.connectionIP + CommanVar.phpMainPath + "ViewWinnerImage.php?action=GET_WINNER_IMAGE&brand=" + CommanVar.brandcode + "&state=" + CommanVar.brandState + "&apiversion=1&app=LuckyKhelLite&appversioncode=" + CommanVar.appVersionCode + "&phpnetwork=LIVE&devicetime=" + DateTimeFormat.getDeviceTime() + "&mobileno=" + wnrInfoPojo.getMobile())
                        .apply(options).into(holder.imgWnr);
                // The number is recorded once the load is started, so a load that later fails
                // still counts as processed for this holder.
                processedWnrMap.put(holder, wnrInfoPojo.getMobile());
            }
        } catch (Exception e) {
            Log.d("WR_ADAPTER", "Exception : " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position){
        // Ids equal positions, matching setHasStableIds(true) in the constructor.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type means no two positions share holders.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtAmount;
        public TextView txtGame;
        public TextView txtDate;
        public ImageView imgWnr;

        public ViewHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtAmount = (TextView) itemView.findViewById(R.id.txt_amount);
            txtGame = (TextView) itemView.findViewById(R.id.txt_game_name);
            txtDate = (TextView) itemView.findViewById(R.id.txt_date);
            imgWnr = (ImageView) itemView.findViewById(R.id.img_wnr);
        }
    }
}
