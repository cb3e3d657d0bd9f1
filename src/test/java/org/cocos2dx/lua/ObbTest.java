/*
 * Covers the expansion-file check that Lua starts with message type 7, and the download screen it
 * falls back to. Each test starts a fresh game and reads the code sent back to Lua. The check
 * sends 1 when the file is in place and 0 when a download is opened. The screen sends 2 for
 * missing storage, 3 for a failed download and 5 for a back press.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.Helpers;
import com.zenderia.google.obb.GoogleObbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {

    static String checkObb() throws Exception {
        return luaReply("{\"type\":7}");
    }

    static File mainObb() {
        // Helpers derives this name for main expansion version 1 of the package; its directories
        // are created so the test can write the file there.
        File obb = new File(Helpers.generateSaveFileName(app(), "main.1.com.zenderia.mbeen.android.obb"));
        obb.getParentFile().mkdirs();
        return obb;
    }

    @Test
    public void theExpansionFileInPlaceLetsTheGameGo() throws Exception {
        startGame();
        // These exact bytes are content that the check accepts.
        Files.write(mainObb().toPath(), "obb\n".getBytes());
        assertEquals("{\"sdkType\":7,\"code\":1}", checkObb());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aMissingOrAlteredFileOpensTheDownloadThatPlayRefuses() throws Exception {
        startGame();
        assertEquals("{\"sdkType\":7,\"code\":0}", checkObb());
        // The same length but different bytes, so a file that is present but altered is refused
        // too.
        Files.write(mainObb().toPath(), "OBB\n".getBytes());
        assertEquals("{\"sdkType\":7,\"code\":0}", checkObb());
        Intent download = shadowOf(app()).getNextStartedActivity();
        assertEquals(GoogleObbActivity.class.getName(), download.getComponent().getClassName());
        GoogleObbActivity screen = Robolectric.buildActivity(GoogleObbActivity.class, download).setup().get();
        pass(1000);
        assertEquals("[{\"sdkType\":7,\"code\":3}]", lua().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDownloadScreenReportsNoStorageAndABackOut() throws Exception {
        startGame();
        SDKManager.messageByLua(1, "{}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(GoogleObbActivity.class).setup();
        pass(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<GoogleObbActivity> screen = Robolectric.buildActivity(GoogleObbActivity.class).setup();
        screen.get().onBackPressed();
        pass(1000);
        // The first screen reports missing storage, and the second reports the back press. Its
        // reported flag drops any later download state, so only codes 2 and 5 arrive.
        assertEquals("[{\"sdkType\":7,\"code\":2}, {\"sdkType\":7,\"code\":5}]", lua().toString());
        assertTrue(screen.get().isFinishing());
    }
}
