/*
 * Covers MobilePayer's CMCC helpers that work through GameInterface (the exit dialog, the music
 * flag and the more-games page) plus catalog and goods lookups before and after init. Dialog
 * buttons are clicked on ShadowAlertDialog's latest dialog, and the main looper is idled so that
 * posted callbacks run before the asserts.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;
import cn.com.qualatec.crazymagic.cm.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CmccAndCatalogTest {

    @Test
    public void exitConfirmationAndCancelReachTheCallback() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> answers = new ArrayList<String>();
        IExitCallback callback = new IExitCallback() {
            public void onConfirmExit() {
                answers.add("confirm");
            }

            public void onCancelExit() {
                answers.add("cancel");
            }
        };
        // With a callback, each button only reports to it; the activity must not be finishing
        // afterwards.
        MobilePayer.cmccExit(activity, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MobilePayer.cmccExit(activity, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm, cancel]", answers.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitRunsWithTheActivity() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Without a callback, the activity is handed to GameInterface, and confirming the dialog
        // finishes it.
        MobilePayer.cmccExit(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity, GameInterface.activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicSettingComesBack() {
        // GameInterface.musicEnabled is static, so it is restored in finally for the tests that
        // follow.
        GameInterface.musicEnabled = false;
        try {
            assertFalse(MobilePayer.isCmccMusicEnabled());
        } finally {
            GameInterface.musicEnabled = true;
        }
        assertTrue(MobilePayer.isCmccMusicEnabled());
    }

    @Test
    public void moreGamesPageIsAskedForWithTheContext() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MobilePayer.cmccViewMoreGames(activity);
        // The page is opened as a started activity whose data string is
        // GameInterface.MORE_GAMES_URL.
        assertEquals(GameInterface.MORE_GAMES_URL, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void catalogAndGoodsAreNullBeforeInitAndForAnUnknownId() {
        // Clearing initialized makes both lookups return null even if an earlier test loaded a
        // config; startApp then initialises again.
        PayConfig.getInstance().initialized = false;
        assertNull(MobilePayer.loadCatalog());
        assertNull(MobilePayer.getGoodsFromGoodsId("1001"));
        TestDevice.startApp();
        assertEquals("{\"goodsId\":\"1002\",\"goodsName\":\"解锁全部关卡\",\"price\":\"6.00\"}", MobilePayer.getGoodsFromGoodsId("1002"));
        // An id missing from the catalog also gives null.
        assertNull(MobilePayer.getGoodsFromGoodsId("9999"));
    }
}
