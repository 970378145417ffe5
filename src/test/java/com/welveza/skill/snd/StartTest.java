package com.welveza.skill.snd;

import com.welveza.skill.snd.luckylitepreview.NavigationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher's splash loads the games and opens the home screen. */
public class StartTest extends AppTestBase {

    @Test
    public void splashLoadsGamesAndOpensHome() throws Exception {
        NavigationActivity home = launchToHome();
        assertEquals(1, requests("GET_GAME_DETAILS").size());
        assertEquals(6, requests("GAME_LOAD").size());
        assertTrue(texts(home).contains("Power Ball"));
    }
}
