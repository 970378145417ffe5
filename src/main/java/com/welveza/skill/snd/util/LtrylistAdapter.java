/*
 * Lists draw times in a RecyclerView and lets the user pick a from-to range by tapping rows. The
 * range lives in the static fromTime and toTime fields of ResultWebViewFragment, so that fragment
 * reads the same selection. Each tap updates those fields, writes the range into the TextView
 * passed to the constructor and rebinds every row. onBindViewHolder then highlights rows whose
 * time lies in the range, comparing Date values parsed by DateTimeFormat.get24hrTimefrom12.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Fragment.ResultWebViewFragment;
import com.welveza.skill.snd.luckylitepreview.R;

import java.util.ArrayList;
import java.util.Date;

public class LtrylistAdapter extends RecyclerView.Adapter<LtrylistAdapter.ViewHolder> {
    private TextView tvSelectDrawTime;
    private Activity activity;
    /**
     * This public list backs the rows, and getItemCount reads its size directly.
     */
    public ArrayList<LtrylistModel> data;

    public LtrylistAdapter(Activity activity, ArrayList<LtrylistModel> data, TextView tvSelectDrawTime) {
        this.data = data;
        this.tvSelectDrawTime = tvSelectDrawTime;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_ltrylist, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlTimeLayout;
        public TextView tvDrawtime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDrawtime = (TextView) itemView.findViewById(R.id.tvDrawtime);
            rlTimeLayout = (RelativeLayout) itemView.findViewById(R.id.rlDraw);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LtrylistModel ltrymodel = data.get(position);
        // Row colours are set only when both ends of the range are set; otherwise a recycled row
        // keeps whatever colours it last had.
        if (!ResultWebViewFragment.fromTime.isEmpty() && !ResultWebViewFragment.toTime.isEmpty()) {
            Date selectedTime = DateTimeFormat.get24hrTimefrom12(ltrymodel.getDrawtime());
            Date fromTime = DateTimeFormat.get24hrTimefrom12(ResultWebViewFragment.fromTime);
            Date totime = DateTimeFormat.get24hrTimefrom12(ResultWebViewFragment.toTime);

            // highlight draw times inside the selected range, both ends included
            if ((selectedTime.equals(fromTime) || selectedTime.after(fromTime)) && (selectedTime.before(totime) || selectedTime.equals(totime))) {
                holder.rlTimeLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                holder.tvDrawtime.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            } else {
                holder.rlTimeLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                holder.tvDrawtime.setTextColor(activity.getResources().getColor(R.color.colorGreyDark));
            }
        }
        holder.tvDrawtime.setText(ltrymodel.getDrawtime());
        holder.rlTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check finds no start time, both ends are seeded with the tapped time,
                // so the branches below see a one-point range and leave it unchanged.
                if (ResultWebViewFragment.fromTime == "" || ResultWebViewFragment.fromTime == null) {
                    ResultWebViewFragment.toTime = ltrymodel.getDrawtime();
                    ResultWebViewFragment.fromTime = ltrymodel.getDrawtime();
                }
                Date selectedTime = DateTimeFormat.get24hrTimefrom12(ltrymodel.getDrawtime());
                Date fromTime = DateTimeFormat.get24hrTimefrom12(ResultWebViewFragment.fromTime);
                Date totime = DateTimeFormat.get24hrTimefrom12(ResultWebViewFragment.toTime);


                // A tap on a range spanning more than one time resets it to just the tapped time.
                // A tap on a one-point range extends it, moving the start if the tap is earlier or
                // the end if it is later. For example, for times shown as 10:00 AM-10:00 AM,
                // tapping 12:00 PM gives 10:00 AM-12:00 PM, and tapping 11:00 AM after that gives
                // 11:00 AM-11:00 AM.
                if (!fromTime.equals(totime)) {
                    ResultWebViewFragment.fromTime = ltrymodel.getDrawtime();
                    ResultWebViewFragment.toTime  = ltrymodel.getDrawtime();

                } else if (selectedTime.before(fromTime)) {
                    ResultWebViewFragment.fromTime = ltrymodel.getDrawtime();

                } else if (selectedTime.after(totime)) {
                    ResultWebViewFragment.toTime = ltrymodel.getDrawtime();

                } else if (selectedTime.before(totime) && selectedTime.after(fromTime)) {

                    if (selectedTime.getTime() - fromTime.getTime() >= totime.getTime() - selectedTime.getTime()) {
                        ResultWebViewFragment.toTime = ltrymodel.getDrawtime();
                    } else {
                        ResultWebViewFragment.fromTime = ltrymodel.getDrawtime();
                    }
                }
                // The label shows the range as "from-to", for example "10:00 AM-12:00 PM".
                String drawTimeString = ResultWebViewFragment.fromTime + "-" + ResultWebViewFragment.toTime;
                tvSelectDrawTime.setText(drawTimeString);
                // Every row is rebound because the new range can change any row's highlight.
                notifyDataSetChanged();

            }
        });

    }
    @Override
    public int getItemCount() {
        return data.size();
    }

}
