/*
 * Static helpers called from the Unity side and from the other helper classes: a device
 * description, small text files kept by name in the app's private files directory, and share
 * sheets for a file or for plain text. SaveFile, LoadFile and DeleteFile all address that one
 * directory, which is how data stored by one call is found by a later one.
 */
package com.rallerio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Utils {
    private static final String TAG = "Utils";

    public static String Validate() {
        return "Hi! I'm Utils!";
    }

    /**
     * Builds five labeled lines joined by "\n"; the MODEL line carries Build.MANUFACTURER after
     * Capitalize.
     */
    public static String GetDeviceInfo() {
        return "MODEL: " + Capitalize(Build.MANUFACTURER) + "\nCPU ID: " + Build.CPU_ABI + "\nDISPLAY TYPE: " + Build.DISPLAY + "\nVERSION OS: " + Build.VERSION.RELEASE + "\nBOOTLOADER: " + Build.BOOTLOADER;
    }

    /**
     * Uppercases only the first character, so "acme" gives "Acme"; the rest of the string is left
     * as it is, and null or empty input gives "".
     */
    private static String Capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }else{
            char first = s.charAt(0);
            if (Character.isUpperCase(first)) {
                return s;
            } else {
                return Character.toUpperCase(first) + s.substring(1);
            }
        }
    }

    /**
     * Overwrites any earlier file of this name, and the name must contain no path separator. The
     * text is written in the platform default charset, and a failure is only logged.
     */
    public static void SaveFile(Context context, String fileName, String content) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(content);
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }

    /**
     * Returns "" when the file is missing or cannot be read. Lines are joined without their line
     * breaks, so stored "a\nb" comes back as "ab".
     */
    public static String LoadFile(Context context, String keyName) {
        String ret = "";
        boolean fileExist = new File(context.getApplicationContext().getFilesDir(), keyName).exists();
        if (fileExist) {
            try {
                InputStream inputStream = context.openFileInput(keyName);
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                    inputStream.close();
                    ret = stringBuilder.toString();
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e(TAG, "Can not read file: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Checks that the file exists first, so deleting a name that was never saved does nothing.
     */
    public static void DeleteFile(Context context, String keyName) {
        try {
            if (new File(context.getApplicationContext().getFilesDir(), keyName).exists()) {
                context.deleteFile(keyName);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Can not read file: " + ex.toString());
        }
    }

    public static void ShareFile(Activity activity, String title, String subject, String body, String imagePath, String imageType) {
        try {
            Context context = activity.getApplicationContext();
            File imageFileToShare = new File(imagePath);
            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared in the manifest, and the file must lie under a path that provider exposes;
            // otherwise getUriForFile throws, and only the log line below is left.
            Uri uriToImage = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFileToShare);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
            // Grants the receiving app temporary read access to the content URI; without it, that
            // app could not open the shared file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(imageType);
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception ex) {
            Log.e("Utils", "Failed to share screenshot");
        }
    }

    /**
     * Unlike ShareFile, this method has no try block, so any exception from startActivity reaches
     * the caller.
     */
    public static void ShareText(Activity activity, String title, String subject, String body) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }
}
