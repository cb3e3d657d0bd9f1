/*
 * Robolectric tests of the launch path. The splash LaunchActivity asks for a permission and, once
 * it is granted, opens AppActivity after a delay; AppActivity starts the SDK and passes its
 * lifecycle to the backend as events. The splash tests call reset and build the activity
 * themselves instead of using startGame.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.lannorio.sdk.base.utils.SystemCache;
import com.zenderia.google.obb.GoogleObbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedPermissionOpensTheGameAfterTheSplash() throws Exception {
        reset();
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        answerPermission(splash, true);
        // At 2400 nothing must have been started yet, since the list is cleared there and must
        // still hold AppActivity later. The next 100 bring the start and the splash's finish, so
        // both happen between 2400 and 2500.
        pass(2400);
        shadowOf(app()).clearNextStartedActivities();
        assertFalse(splash.isFinishing());
        pass(100);
        assertEquals(AppActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedOnceAsksAgainAndRefusedTwiceStays() throws Exception {
        reset();
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The first refusal must bring a second request. After the second refusal nothing may
        // start, even 3000 later, and the splash stays open.
        answerPermission(splash, false);
        answerPermission(splash, false);
        shadowOf(app()).clearNextStartedActivities();
        pass(3000);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void theGameStartsTheSdkAndForwardsItsLifecycle() throws Exception {
        ActivityController<AppActivity> game = startGame();
        assertTrue(SystemCache.ready);
        assertNotNull(SystemCache.gameCallback);
        // The OBB salt that GoogleObbUtil holds must be 20 bytes long.
        assertEquals(20, GoogleObbUtil.getInstance().getSALT().length);
        // before marks where this test's events begin, so events from earlier steps or tests
        // cannot satisfy the checks; each lifecycle step must add its own event with count 1.
        int before = backend().events.size();
        game.pause();
        await(() -> backend().events.subList(before, backend().events.size()).toString().contains(" onPause 1 "));
        game.stop();
        await(() -> backend().events.subList(before, backend().events.size()).toString().contains(" onStop 1 "));
    }
}
