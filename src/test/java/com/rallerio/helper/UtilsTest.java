/*
 * Checks Utils' file, share and device info helpers against the activity from Host.startGame(),
 * reading started intents back through the shadow activity. The share checks unwrap the chooser
 * intent to reach the send intent inside it; the device info and Validate checks are static calls.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

import unitytest.Host;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Activity game;

    @Before
    public void setUp() {
        game = Host.startGame();
    }

    @Test
    public void savesLoadsAndDeletesSmallFiles() {
        assertEquals("", Utils.LoadFile(game, "progress"));
        Utils.SaveFile(game, "progress", "level 3\nstars 9");
        // The newline is gone on load, so LoadFile joins lines with no separator: level 3\nstars 9
        // comes back as level 3stars 9.
        assertEquals("level 3stars 9", Utils.LoadFile(game, "progress"));
        Utils.DeleteFile(game, "progress");
        assertEquals("", Utils.LoadFile(game, "progress"));
    }

    @Test
    public void shareFileSendsTheProviderUriInAChooser() throws Exception {
        // The file sits under getFilesDir(), and the expected uri names it under files/ on the
        // provider authority.
        File shot = new File(game.getFilesDir(), "shot.png");
        shot.createNewFile();
        Utils.ShareFile(game, "Share", "My score", "Beat it", shot.getPath(), "image/png");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.welvolia.inhouseads.provider/files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Beat it", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        // A file under the cache folder is expected to start no activity at all, so sharing a path
        // outside the files folder does nothing and throws nothing.
        Utils.ShareFile(game, "Share", "", "", new File(game.getCacheDir(), "outside.png").getPath(), "image/png");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void shareTextSendsPlainText() {
        Utils.ShareText(game, "Share", "Invite", "Play with me");
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceInfoAndValidate() {
        // The manufacturer is set in lower case and expected back capitalised, as Samsung, in the
        // MODEL line.
        ShadowBuild.setManufacturer("samsung");
        assertTrue(Utils.GetDeviceInfo().startsWith("MODEL: Samsung\nCPU ID: "));
        assertEquals("Hi! I'm Utils!", Utils.Validate());
        assertEquals("Hi! I'm Notifer!", Notifer.Validate());
        assertEquals("Hi! I'm FilePicker!", Picker.Validate());
        assertEquals("Hi! I'm Referrer!", Referrer.Validate());
    }
}
