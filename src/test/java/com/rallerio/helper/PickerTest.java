/*
 * Tests the file picker against a documents provider defined here: Show starts an
 * ACTION_OPEN_DOCUMENT chooser. The result either copies the picked content into the game's files
 * directory under a derived name or resolves it to a file path, and success or a failure message
 * goes to Unity. The pick helper answers the chooser by registering a three-byte stream for the
 * chosen URI and delivering the result to the activity.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import unitytest.Host;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Authority registered in setUp; documents below it are answered by Documents.
     */
    private static final String DOCUMENTS = "content://docs.test/";
    private Activity game;

    /**
     * The documents app: each document's display name is its last path segment, typed image/png;
     * "unnamed" has no display name and "notes" no type.
     */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // One row with one column; "unnamed" yields a null name, and the picker then reports
            // that it failed to copy.
            cursor.addRow(new Object[]{uri.getLastPathSegment().equals("unnamed") ? null : uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Null for "notes", so its copy gets no extension.
            return uri.getLastPathSegment().equals("notes") ? null : "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        game = Host.startGame();
        Robolectric.setupContentProvider(Documents.class, "docs.test");
        // Robolectric's MimeTypeMap starts empty, so png must be mapped before an image/png type
        // can give a .png extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
    }

    /** Shows the picker, then answers its chooser as Android would. */
    private Intent pick(boolean copyToLocal, int resultCode, String picked) {
        Picker.Show(game, "Pick a photo", "image/*", copyToLocal, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The stream is registered before the result is delivered, which is when the copy reads
        // it.
        shadowOf(game.getContentResolver()).registerInputStream(Uri.parse(picked), new ByteArrayInputStream(new byte[]{1, 2, 3}));
        ShadowActivity shadow = shadowOf(game);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The recorded chooser intent is passed back because Robolectric matches a result to its
        // startActivityForResult call by that intent.
        shadow.receiveResult(chooser, resultCode, new Intent().setData(Uri.parse(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    @Test
    public void pickedDocumentIsCopiedUnderItsNameAndType() throws Exception {
        Intent chooser = pick(true, Activity.RESULT_OK, DOCUMENTS + "photo");
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("image/*", open.getType());
        // The name "photo" plus type image/png gives photo.png, and all three registered bytes are
        // copied.
        File copy = game.getFileStreamPath("photo.png");
        assertEquals(3, Files.readAllBytes(copy.toPath()).length);
        assertTrue(Host.unity().contains("Picker.OnPickerComplete: " + copy.getPath()));
    }

    @Test
    public void namesPathsAndFailuresOfAPick() {
        pick(true, Activity.RESULT_OK, DOCUMENTS + "shot.png");
        // A name that already ends in .png is kept as is, not given a second extension.
        assertTrue(game.getFileStreamPath("shot.png").exists());
        // Without copying, an external-storage document id on the primary: volume resolves to a
        // path under the emulated storage root.
        pick(false, Activity.RESULT_OK, "content://com.android.externalstorage.documents/document/primary:DCIM/a.png");
        assertTrue(Host.unity().contains("Picker.OnPickerComplete: /storage/emulated/0/DCIM/a.png"));
        // A cancelled result and a null activity each report their own failure text.
        pick(true, Activity.RESULT_CANCELED, DOCUMENTS + "photo");
        assertTrue(Host.unity().contains("Picker.OnPickerFailure: Failed to pick the file"));
        Picker.Show(null, "Pick a photo", "image/*", true, "");
        assertTrue(Host.unity().contains("Picker.OnPickerFailure: Failed to open the picker"));
    }

    @Test
    public void pickWithoutNameTypeOrFilePathStillAnswers() {
        // With no type, the copy keeps the bare name notes.
        pick(true, Activity.RESULT_OK, DOCUMENTS + "notes");
        assertTrue(Host.unity().contains("Picker.OnPickerComplete: " + game.getFileStreamPath("notes").getPath()));
        pick(true, Activity.RESULT_OK, DOCUMENTS + "unnamed");
        assertTrue(Host.unity().contains("Picker.OnPickerFailure: Failed to copy the file"));
        // A media URI without copying yields no path here, so the pick reports failure.
        pick(false, Activity.RESULT_OK, "content://media/external/images/media/42");
        assertTrue(Host.unity().contains("Picker.OnPickerFailure: Failed to get the file path"));
    }

    @Test
    public void pickSurvivesTheGameBeingRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The last argument, kept.png, replaces the name the copy would otherwise get.
        Picker.Show(controller.get(), "Pick a photo", "image/*", true, "kept.png");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Recreation does not start the chooser again, and the result delivered to the new
        // instance still completes the pick.
        Activity recreated = controller.recreate().get();
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        shadowOf(game.getContentResolver()).registerInputStream(Uri.parse(DOCUMENTS + "photo"), new ByteArrayInputStream(new byte[]{1}));
        shadowOf(recreated).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(DOCUMENTS + "photo")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.unity().contains("Picker.OnPickerComplete: " + game.getFileStreamPath("kept.png").getPath()));
    }
}
