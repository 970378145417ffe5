/*
 * Shows the activity_short_cut layout and nothing else; no extras are read and no listeners are
 * set.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ShortCutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut);
    }
}
