/*
 * Helpers that keep files in an AmaCP folder under the app's private files directory. They build
 * full paths there, check for and write files, and take a file name from the last path segment of
 * a URL. CheckFileExist and SaveFile create the folder first, so callers need no separate setup
 * step.
 */
package com.welvolia.inhouseads;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilities {

    public static final String TAG="AmaCP";

    /**
     * Only builds the path string; it neither checks for nor creates the folder or file.
     */
    public static String GetFullLocalPathLink(Context context,String fileName) {
       return context.getFilesDir().getPath() + "/AmaCP/" + fileName;
    }

    public static boolean CheckFileExist(Context context, String fileName) {
        MakeSureDirectoryExists(context);
        String filePath = context.getFilesDir().getPath() + "/AmaCP/";
        File file = new File(filePath, fileName);
        if (file.exists())
            return true;
        return false;
    }
    public static String GetVideoCacheFile(){
        return "ama_cp_video";
    }
    /**
     * Writes data as the whole content of the named file and returns false, after logging, if
     * opening or writing fails.
     */
    public static boolean SaveFile(Context context,String url,byte[] data){
        try{
            MakeSureDirectoryExists(context);
            String filePath = context.getFilesDir().getPath() + "/AmaCP/";
            Log.d(TAG, "SaveFile->FilePath:" + filePath);
            File file = new File(filePath, url);
            // Deleting first means the append-mode stream below starts from an empty file, so old
            // content is replaced rather than extended.
            if(file.exists())
                file.delete();
            file = new File(filePath, url);
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write(data);
                fos.flush();
            }
            return true;
        }catch (FileNotFoundException ex){
            Log.d(TAG, "FileNotFoundException:" + ex.getMessage());
            return false;
        } catch (IOException ioe) {
            Log.d(TAG, "IOException:" + ioe.getMessage());
            return false;
        }

    }
    public static String GetFileNameFromURL(String url){
        return url.substring(url.lastIndexOf('/')+1,url.length());
    }
    public static void MakeSureDirectoryExists(Context context) {
        File dir = new File(context.getFilesDir(), "AmaCP");
        // mkdir creates only this last level, under the app files directory, and a failure is not
        // reported.
        if (!dir.exists()) {
            dir.mkdir();
        }
    }
}
