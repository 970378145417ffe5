/*
 * Displays a single text message taken from the fragment arguments under the key "message". All
 * the work happens in onCreateView, where the layout is inflated and the text set. The other
 * callbacks only call super, and the click handler takes no action for the back menu id.
 */
package com.welveza.skill.snd.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.luckylitepreview.R;

public class MessageFragment extends Fragment implements View.OnClickListener {

    private View mainVIew;

    private TextView tv_message;
    private String successMessage = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainVIew = inflater.inflate(R.layout.fragment_message, container, false);
        // The fragment must be created with an arguments bundle; if getArguments() returns null,
        // this line throws NullPointerException.
        successMessage = getArguments().getString("message");
        tv_message = mainVIew.findViewById(R.id.tv_message);
        tv_message.setText(successMessage);
        return mainVIew;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_back:
                break;
        }
    }
}
