/*
 * Launches the game activity HelloLua under Robolectric, with stubbed engine and SDK classes, and
 * checks what it puts on screen, how it sizes the GL render surface from a screenfixed.bin file,
 * how the back key behaves and which calls reach the SDK delegate and the AppsFlyer wrapper.
 * Results are read back from the first child of the content view and from ShadowLog entries that
 * the stubs write under their TAG constants. Each test builds a new activity with launch(), while
 * the helpers below turn those views and log entries into strings and lists.
 */
package com.privelix.tiantianqiangzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import com.thirdparty.appsflyer.WydAppsFlyerInterface;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import wyd.adapter.LocalSdkDelegate;

/** The game activity under Robolectric; start() is also the README's start command and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class HelloLuaTest {

    @Test
    public void start() {
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0"); // a device with a navigation bar
        // setup() drives the activity through create, start and resume. That leaves
        // activityOnCreate, onStart and onResume in the delegate log, and pause().stop() then adds
        // the onPause and onStop entries that the expected list below needs.
        ActivityController<HelloLua> controller = Robolectric.buildActivity(HelloLua.class).setup();
        HelloLua game = controller.get();
        // The first child of android.R.id.content is the view the activity passed to
        // setContentView.
        View shown = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The flags are read while the activity is still resumed, before pause().stop() runs.
        int systemUi = game.getWindow().getDecorView().getSystemUiVisibility();
        controller.pause().stop();
        System.out.println(game.getTitle() + " shows " + shown.getClass().getName() + ", GL size " + glSize(game)
                + " (0x0: follows the view), system UI flags 0x" + Integer.toHexString(systemUi)
                + "\nSDK delegate got: " + delegateCalls() + "\nAppsFlyer stand-in got: " + appsFlyerLog());

        assertTrue(shown instanceof Cocos2dxGLSurfaceView);
        // Only the hide-navigation bit is masked out, so other system UI flags may also be set
        // without failing the check.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, systemUi & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // delegateCalls() drops repeats, so this list holds each call name once, in the order it
        // was first logged.
        assertEquals(Arrays.asList("activityOnCreate", "onStart", "onResume", "onPause", "onStop"), delegateCalls());
        // appsFlyerLog() compares only the first entry under the wrapper's tag; without one it
        // gives "nothing" and this check fails.
        assertEquals("initSDKInMainActivity {\"AppKey\":\"local\"}", appsFlyerLog());
    }

    @Test
    public void screenFixedScaleAppliesOnlyBelowOneHundredPercent() throws Exception {
        // The four cases share one files directory and run in order: the first launch finds no
        // screenfixed.bin, and each later launch follows a writeScreenFixed call.
        assertEquals("missing file", "0x0", glSize(launch()));
        writeScreenFixed("{}");
        assertEquals("missing key", "0x0", glSize(launch()));
        writeScreenFixed("{\"fixedScale\":\"100\"}");
        // "100" is a scale of exactly 1, which the message files with the cases that leave the
        // size at 0x0.
        assertEquals("scale >= 1", "0x0", glSize(launch()));
        writeScreenFixed("{\"fixedScale\":\"75\"}");
        // 320 * 0.75 = 240 and 470 * 0.75 = 352.5, and the expected 352 shows that the fraction is
        // dropped rather than rounded.
        assertEquals("75% of the default 320x470 screen", "240x352", glSize(launch()));
    }

    @Test
    public void backKeyExitDialogOkFinishes() {
        HelloLua game = launch();
        AlertDialog dialog = pressBack(game);
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued tasks lets the click's effects take place before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void backKeyExitDialogCancelStays() {
        HelloLua game = launch();
        AlertDialog dialog = pressBack(game);
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void backKeyGoesToOnExitDelegatesWhenAnEntryListsOnExit() throws Exception {
        HelloLua game = launch();
        // The shipped SDK.conf lists no onExit; the flag is what such an entry sets, for the whole process.
        Field onExitListed = HelloLua.class.getDeclaredField("m_bHasOnExitDelegate");
        // The field is private, and because it is static, set(null, ...) needs no instance.
        onExitListed.setAccessible(true);
        onExitListed.set(null, true);
        try {
            // A null here means no dialog was created during this test, so the back key went on to
            // the delegates instead of the exit dialog.
            assertNull(pressBack(game));
            assertTrue(delegateCalls().contains("onExit"));
            assertFalse(game.isFinishing());
        } finally {
            // Resetting the static flag keeps later tests that share the class's static state on
            // the exit-dialog path.
            onExitListed.set(null, false);
        }
    }

    private static HelloLua launch() {
        return Robolectric.buildActivity(HelloLua.class).setup().get();
    }

    private static AlertDialog pressBack(HelloLua game) {
        // dispatchKeyEvent has to answer true, meaning the activity consumed the back key.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A null dialog passes through the cast; a dialog of another type throws
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String glSize(HelloLua game) {
        Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return view.getGLWidth() + "x" + view.getGLHeight();
    }

    private static void writeScreenFixed(String json) throws Exception {
        // The file goes under the app's files directory at gunSoul/screenfixed.bin, and mkdirs
        // creates the gunSoul folder if it is missing.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gunSoul/screenfixed.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String appsFlyerLog() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(WydAppsFlyerInterface.TAG);
        return items.isEmpty() ? "nothing" : items.get(0).msg;
    }

    /** Names of the calls the SDK.conf delegate logged, in first-seen order. */
    private static List<String> delegateCalls() {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LocalSdkDelegate.TAG)) {
            // LocalSdkDelegate logs "name args", so the first space-separated word is the call
            // name; the LinkedHashSet keeps the first-seen order and drops repeats.
            names.add(item.msg.split(" ")[0]);
        }
        return new ArrayList<String>(names);
    }
}
