/*
 * Shows a pushed message as HTML text on a one-button screen and, when the raw push payload
 * carries the new-version marker, sends the user to the app's store listing on tap. onCreate reads
 * the "message" and "userMessage" extras, prefers the user text for display, and sets googleLink
 * from the raw message. The button listener reads that flag, then finishes the activity in both
 * cases.
 */
package com.welveza.skill.snd.luckylitepreview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NotificationDialogAct extends AppCompatActivity {

    TextView tv;
    Button btn_ok;
    /**
     * Set only in onCreate and read by the OK button listener to decide whether to open the store
     * before closing.
     */
    boolean googleLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_alert_message);
        tv = (TextView) findViewById(R.id.txt_message);
        btn_ok = (Button) findViewById(R.id.btn_alert_ok);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // extras is not null-checked, so the launching intent must carry extras; a missing key
        // yields "".
        String remoteMessage = extras.getString("message", "");
        String userMessage = extras.getString("userMessage", "");
        Log.d("NotificationDialogAct", "push message: " + remoteMessage);
        // An empty user text falls back to the raw push text, e.g. userMessage "" and message "Hi"
        // displays "Hi".
        if (userMessage.isEmpty()) {
            userMessage = remoteMessage;
        }
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24; older
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(userMessage, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv.setText(Html.fromHtml(userMessage));
        }
        // The marker is tested on the raw push message, not on the displayed user text.
        if (remoteMessage.contains(":NEW-VERSION:")) {
            googleLink = true;
        } else {
            googleLink = false;
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleLink) {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
                finish();
            }
        });
    }
}
