/*
 * Lets a Unity game pick a document through the system picker and hands back a file path. Show
 * creates a headless fragment, copies its options into fields and adds it to the activity.
 * onCreate then starts an open-document chooser, and onActivityResult removes the fragment and
 * either copies the chosen content into the app's private files directory or turns the returned
 * URI into a storage path. Each outcome reaches Unity as one message to the configured object,
 * naming either the success method with the path or the failure method with an error text.
 */
package com.rallerio.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Invisible Fragment to pick files
 */

public class Picker extends Fragment {
    /**
     * Lets onActivityResult ignore results from requests it did not start.
     */
    private static final int REQUEST_CODE = 1;
    private static final String TAG = "FilePicker";

    private static String CALLBACK_OBJECT = "Picker";
    private static String CALLBACK_METHOD_SUCCESS = "OnPickerComplete";
    private static String CALLBACK_METHOD_FAILURE = "OnPickerFailure";

    /**
     * Set by Show before the transaction commits, and read only later in onCreate and
     * onActivityResult.
     */
    private String mType;
    private String mTitle;
    private String mOutputFileName;
    private Boolean mCopyToLocal;

    /**
     * The transaction is committed rather than run at once, so the picker opens later, when the
     * fragment manager runs it and onCreate fires; Show returns without any result.
     */
    public static void Show(Activity activity, String title, String type, boolean copyToLocal, String outputFileName) {
        if (activity == null) {
            NotifyFailure("Failed to open the picker");
            return;
        }
        Picker picker = new Picker();
        picker.mTitle = title;
        picker.mType = type;
        picker.mOutputFileName = outputFileName;
        picker.mCopyToLocal = copyToLocal;
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(picker, TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept with its fields when the activity is recreated (a rotation, say), so this runs once
        // and the pick comes back to this instance.
        setRetainInstance(true);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType(mType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, mTitle), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE) return;
        // The fragment removes itself before handling the result, so every outcome below, success
        // or failure, ends the picker.
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();

        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri sourceFileUri = data.getData();
            Context context = getActivity().getApplicationContext();

            // With no output name, one is built from the display name plus the MIME extension. For
            // example, "photo" of type image/jpeg becomes "photo.jpg", while "photo.jpg" stays
            // unchanged, and an unknown type adds nothing. A failure here, such as no display name,
            // is only logged and the name stays unset, so the copy below reports failure.
            if (mOutputFileName == null || mOutputFileName.isEmpty()) {
                try {
                    String name = GetFileName(sourceFileUri);
                    String ext = GetFileType(context, sourceFileUri);
                    if (ext != null && !name.contains(ext))
                        mOutputFileName = name + "." + ext;
                    else
                        mOutputFileName = name;
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage() + Arrays.toString(ex.getStackTrace()));
                }
            }
            // There are three outcomes. Copy mode with a name writes a private copy, path mode
            // maps the URI to a storage path, and anything else, such as a null URI, reports
            // failure.
            if (mCopyToLocal && sourceFileUri != null && mOutputFileName != null && !mOutputFileName.isEmpty()) {
                // Write a copy of the selected file to the output file
                try (InputStream inputStream = context.getContentResolver().openInputStream(sourceFileUri)) {
                    if (inputStream == null)
                        throw new FileNotFoundException(sourceFileUri.toString());
                    // MODE_PRIVATE replaces any earlier file of the same name in the app's files
                    // directory. openFileOutput accepts no path separators, which is why
                    // GetFileName turns "/" into "_".
                    try (FileOutputStream outputStream = context.openFileOutput(mOutputFileName, Context.MODE_PRIVATE)) {
                        // Copies in 1 KB chunks, writing only the count read each time, until read
                        // returns -1 at the end of the stream.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = inputStream.read(buffer)) != -1)
                            outputStream.write(buffer, 0, read);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    NotifyFailure("Failed to find the file");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    NotifyFailure("Failed to copy the file");
                    return;
                }

                // Get the output file path // Call managed code
                File outputFile = context.getFileStreamPath(mOutputFileName);
                String outputFilePath = outputFile.getPath();
                NotifySuccess(outputFilePath);
            } else if (!mCopyToLocal && sourceFileUri != null) {
                String realPath = sourceFileUri.getPath();
                if (realPath != null) {
                    // Maps document-provider paths to storage paths:
                    // "/document/primary:Download/a.pdf" becomes
                    // "/storage/emulated/0/Download/a.pdf", and
                    // "/document/raw:/storage/emulated/0/a.pdf" becomes
                    // "/storage/emulated/0/a.pdf"; a file: URI keeps its path as it is.
                    if ((realPath.contains("/document/primary:"))) {
                        realPath = realPath.replace("/document/primary:", "/storage/emulated/0/");
                    } else if ((realPath.contains("/document/raw:"))) {
                        realPath = realPath.replace("/document/raw:", "");
                    } else if (!ContentResolver.SCHEME_FILE.equals(sourceFileUri.getScheme())) {
                        // Any other provider's path names no file on the device.
                        realPath = null;
                    }
                }
                if (realPath != null)
                    NotifySuccess(realPath);
                else
                    NotifyFailure("Failed to get the file path");
            } else {
                NotifyFailure("Failed to copy the file");
            }
        } else {
            NotifyFailure("Failed to pick the file");
        }
    }

    /**
     * Returns the provider's display name with each "/" replaced by "_", so it can serve as a
     * single file name, or null when the query gives no cursor or no row. The cursor is closed in
     * every case.
     */
    public String GetFileName(Uri sourceFileUri) {
        Cursor returnCursor = getActivity().getContentResolver().query(sourceFileUri, null, null, null, null, null);
        String displayName = null;
        if (returnCursor != null) {
            try {
                if (returnCursor.moveToFirst()) {
                    int displayNameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    displayName = returnCursor.getString(displayNameIndex);
                    if (displayName.contains("/"))
                        displayName = displayName.replace("/", "_");
                }
            } finally {
                returnCursor.close();
            }
        }
        return displayName;
    }

    /**
     * Returns the SIZE column as text, "Unknown" when the provider leaves it null, or null when
     * there is no cursor or no row.
     */
    public String GetFileSize(Uri source) {
        Cursor returnCursor = getActivity().getContentResolver().query(source, null, null, null, null, null);
        String size = null;
        if (returnCursor != null) {
            try {
                if (returnCursor.moveToFirst()) {
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    if (!returnCursor.isNull(sizeIndex)) {
                        size = returnCursor.getString(sizeIndex);
                    } else {
                        size = "Unknown";
                    }
                }
            } finally {
                returnCursor.close();
            }
        }
        return size;
    }

    /**
     * For content: URIs the extension comes from the provider's MIME type, so image/png gives
     * "png". For any other scheme it is read from the end of the path, so /sdcard/a.mp3 gives
     * "mp3". The result is null when no extension is known.
     */
    public String GetFileType(Context context, Uri resultUri) {
        String extension;
        if (resultUri.getScheme() != null && resultUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(resultUri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(resultUri.getPath())).toString());
        }
        return extension;
    }

    /**
     * Sends the path to the callback object's success method; unlike NotifyFailure, it writes no
     * log line.
     */
    private static void NotifySuccess(String outputFilePath) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, outputFilePath);
    }

    /**
     * Logs the error and sends the same text to Unity's failure method; Show also uses it before
     * any fragment exists.
     */
    public static void NotifyFailure(String errorMessage) {
        Log.e(TAG, errorMessage);
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_FAILURE, errorMessage);
    }

    public static String Validate() {
        return "Hi! I'm FilePicker!";
    }

    /**
     * The three callback names are static and shared by all pickers, so a change applies to every
     * later result.
     */
    public static void SetCallbackObject(String objectName) {
        CALLBACK_OBJECT = objectName;
    }

    public static void SetCallbackMethodSuccess(String methodName) {
        CALLBACK_METHOD_SUCCESS = methodName;
    }

    public static void SetCallbackMethodFailure(String methodName) {
        CALLBACK_METHOD_FAILURE = methodName;
    }
}
