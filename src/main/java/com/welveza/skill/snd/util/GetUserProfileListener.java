/*
 * Callback for screens to refresh once the user profile has been fetched, receiving a string that
 * names the calling action.
 */
package com.welveza.skill.snd.util;

public interface GetUserProfileListener {
    void refreshScreenOnProfileGet(String callingAction);
}
