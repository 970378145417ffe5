/*
 * Lets the user choose between a game's results and its chart, then hands that choice back to the
 * calling screen. onCreate reads the optional "title" and "gamecode" extras, looks up the views
 * and routes all three clickable views to this activity's onClick. onClick finishes with result
 * code 1350 or 1351 plus the game code, or finishes with no result on back.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ResultsActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;

    private TextView tvViewResult, tvViewChart, tvActivityTitle;
    private ImageView img_back;

    private String title = "";
    private int gamecode = 0;
    /**
     * Used as the result code itself in place of RESULT_OK, so the caller's onActivityResult must
     * branch on these two values.
     */
    public static final int VIEW_RESULT_SUCCESS_CODE = 1350;
    public static final int VIEW_CHART_SUCCESS_CODE = 1351;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        activity = this;
        Bundle extras = getIntent().getExtras();
        // Without extras the title stays "" and gamecode stays 0, and that 0 is what gets passed
        // back.
        if (extras != null) {
            title = extras.getString("title", "");
            gamecode = extras.getInt("gamecode", 0);
        }

        // Views must be looked up before the title is set and listeners are attached, or those
        // calls would hit null fields.
        initializeViews();

        tvActivityTitle.setText(title);
        setListeners();

    }

    private void initializeViews() {
        tvViewResult = (TextView) findViewById(R.id.tv_view_result);
        tvViewChart = (TextView) findViewById(R.id.tv_view_chart);
        tvActivityTitle = (TextView) findViewById(R.id.tv_activity_title);
        img_back = (ImageView) findViewById(R.id.img_back);
    }

    private void setListeners() {
        tvViewResult.setOnClickListener(this);
        tvViewChart.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent i;

        switch (view.getId()) {
            case R.id.tv_view_result:
                i = new Intent();
                i.putExtra("gamecode", gamecode);
                setResult(VIEW_RESULT_SUCCESS_CODE, i);
                finish();
                break;

            case R.id.tv_view_chart:
                i = new Intent();
                i.putExtra("gamecode", gamecode);
                setResult(VIEW_CHART_SUCCESS_CODE, i);
                finish();
                break;

            // Back finishes without setResult, so the caller receives RESULT_CANCELED with no
            // data.
            case R.id.img_back:
                finish();
                break;
        }
    }

}
