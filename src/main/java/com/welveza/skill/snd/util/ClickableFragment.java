/*
 * Callbacks a fragment implements so its holder can forward view clicks and page selections to it.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.view.View;

public interface ClickableFragment {
    void onClick(View view, Activity activity);
    void onPageSelectFragmentlode(Activity activity, String pos);
}
