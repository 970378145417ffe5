/*
 * Unit-checks two helpers without a screen. FileIOUtilities' page cache stores each file with the
 * device date appended to its name, so only today's copy is read back. LottoBunchHelper parses
 * prize text with units and formats amounts in crores and lakhs.
 */
package com.welveza.skill.snd;

import com.welveza.skill.snd.Common.DateTimeFormat;
import com.welveza.skill.snd.Common.FileIOUtilities;
import com.welveza.skill.snd.util.LottoBunchHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules under the game screens: the dated page cache and the bunch prize text. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * A fresh folder for each test, so cache files from one test never show up in another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void cacheUsesOnlyTodaysFile() throws Exception {
        FileIOUtilities cache = FileIOUtilities.getObject();
        File dir = temp.getRoot(), game = new File(dir, "Local/Lucky Digit");
        game.mkdirs();
        // A file with the right name but an older date suffix is ignored, and the read returns "".
        Files.write(new File(game, "GAME_INFO_58A.txt_01-01-2020").toPath(), "old".getBytes());
        assertEquals("", cache.readFileFromCache("GAME_INFO_58A.txt", "Lucky Digit", dir, true));

        // After the write, the listing holds only today's file, so the older copy is gone, and the
        // read gives "page", with the spaces and newline of " page\n" trimmed.
        assertTrue(cache.writeFileToCache(" page\n", "GAME_INFO_58A.txt", "Lucky Digit", dir, true));
        assertEquals(Collections.singletonList("GAME_INFO_58A.txt_" + DateTimeFormat.getDeviceDate()), Arrays.asList(game.list()));
        assertEquals("page", cache.readFileFromCache("GAME_INFO_58A.txt", "Lucky Digit", dir, true));

        cache.deleteFile("GAME_INFO_58A.txt", "Lucky Digit", dir);
        // After the delete, today's copy is gone as well and the read is empty again.
        assertEquals("", cache.readFileFromCache("GAME_INFO_58A.txt", "Lucky Digit", dir, true));
    }

    @Test
    public void bunchPrizeParsesUnitsAndFormatsCroresAndLakhs() {
        // Units scale the number: 2 Crores is 2 × 10,000,000, 1.5 Lakh is 1.5 × 100,000 = 150,000
        // and 5 Thousand is 5,000. A plain number passes through, and text with no number gives 0.
        assertEquals(20000000, LottoBunchHelper.getPzeVal("2 Crores"), 0);
        assertEquals(150000, LottoBunchHelper.getPzeVal("1.5 Lakh"), 0);
        assertEquals(5000, LottoBunchHelper.getPzeVal("5 Thousand"), 0);
        assertEquals(50000, LottoBunchHelper.getPzeVal("50000"), 0);
        assertEquals(0, LottoBunchHelper.getPzeVal("Jackpot"), 0);
        LottoBunchHelper helper = new LottoBunchHelper(null);
        // The flag puts a star after the number. 55,000,000 becomes 5.5 Crores and 250,000 becomes
        // 2.5 Lakhs, while 50,000 stays a plain figure.
        assertEquals("5.5* Crores", helper.formatPze(55000000.0, true));
        assertEquals("2.5 Lakhs", helper.formatPze(250000.0, false));
        assertEquals("50000*", helper.formatPze(50000.0, true));
    }
}
