/*
 * Accepts a name whose lowercased form ends in jpg, png or jpeg; only the suffix is tested, with
 * or without a dot.
 */
package de.evvenix.apps.mevents.euretina2014.utils;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String filename) {
        String name = filename.toLowerCase();

        if (name.endsWith("jpg") || name.endsWith("png") || name.endsWith("jpeg")) {
            return true;
        }

        return false;
    }
}
