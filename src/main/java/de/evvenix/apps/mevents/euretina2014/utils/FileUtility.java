/*
 * Builds storage directory paths and pulls file names out of URLs. Each directory method creates
 * its folder when it is absent and returns the path as a string.
 */
package de.evvenix.apps.mevents.euretina2014.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import de.evvenix.apps.mevents.euretina2014.R;

import java.io.File;
import java.net.URLDecoder;

public class FileUtility {

    /**
     * mkdir creates only the last level, and the path is returned even if creation failed.
     */
    public static final String createMyAccountDirectory(Context context) {
        
        String bundleDirectoryPath = context.getFilesDir().getAbsolutePath() + 
                "/" + Constant.MY_ACCOUNT_DIRECTORY;
        File bundleDirectory = new File(bundleDirectoryPath);

        if (!bundleDirectory.exists()) {
            bundleDirectory.mkdir();
        }
        return bundleDirectoryPath;
    }
    
    public static final String createAbstractDirectory(Context context) {
        
        String sdCardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Only spaces are stripped from the app name, so My Event gives MyEvent/abstracts. mkdirs
        // also creates that parent folder.
        String bundleDirectoryPath = sdCardDirectory + 
                "/" + context.getString(R.string.app_name).replace(" ", "") +
                "/" + Constant.MY_ABSTRACT_DIRECTORY;
        File bundleDirectory = new File(bundleDirectoryPath);
        if (!bundleDirectory.exists()) {
            bundleDirectory.mkdirs();
        } 
        return bundleDirectoryPath;
    }

    public static String getFileNameFromURL(String url) {
        String name = "";
        try {
            // Percent escapes are decoded first, so a%20b.pdf becomes a b.pdf. A null or malformed
            // URL throws, and the method then returns an empty string.
            url = URLDecoder.decode(url,"UTF-8");

            Log.d("url: ", url);
            // Windows-style paths use a backslash, URLs a forward slash
            int end = url.lastIndexOf("\\");
      
            // A backslash at index 0 falls through to the slash branch. With no slash at all,
            // lastIndexOf gives -1 and the whole string is returned.
            if (end > 0) {
                name = url.substring(end+1);
            } else {
                end = url.lastIndexOf("/");
                name = url.substring(end+1, url.length());
            }
        } catch (Exception ex) {}
      return name;
    }

}
