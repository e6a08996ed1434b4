/*
 * Opens the image once in the constructor, then getExifSummary reads each row of TAGS in order and
 * adds a "Label: value" line for each tag that has a value, followed by one GPS line when a
 * location can be read.
 */
package net.ixvelix.webdisk.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the EXIF tags of an image file and lists the ones present as "Label: value" lines.
 */
public class ExifDetails {

    /**
     * Each row pairs an ExifInterface tag name with its label, and the order of the rows is the
     * order of the output lines.
     */
    private static final String[][] TAGS = {
            {ExifInterface.TAG_MAKE, "Make"},
            {ExifInterface.TAG_MODEL, "Model"},
            {ExifInterface.TAG_DATETIME, "Date/Time"},
            {ExifInterface.TAG_EXPOSURE_TIME, "Exposure time"},
            {ExifInterface.TAG_APERTURE, "Aperture"},
            {ExifInterface.TAG_ISO, "ISO"},
            {ExifInterface.TAG_FOCAL_LENGTH, "Focal length"},
            {ExifInterface.TAG_FLASH, "Flash"},
            {ExifInterface.TAG_WHITE_BALANCE, "White balance"},
            {ExifInterface.TAG_IMAGE_WIDTH, "Width"},
            {ExifInterface.TAG_IMAGE_LENGTH, "Height"},
            {ExifInterface.TAG_ORIENTATION, "Orientation"},
    };

    private final ExifInterface exif;

    public ExifDetails(String imagePath) throws IOException {
        exif = new ExifInterface(imagePath);
    }

    public ArrayList<String> getExifSummary() {
        ArrayList<String> list = new ArrayList<String>();
        for (String[] tag : TAGS) {
            String value = exif.getAttribute(tag[0]);
            if (value != null && value.length() > 0) {
                list.add(tag[1] + ": " + value);
            }
        }
        float[] latLong = new float[2];
        // getLatLong fills latitude then longitude and returns false when the image has no
        // readable location, which leaves out the GPS line.
        if (exif.getLatLong(latLong)) {
            list.add("GPS: " + latLong[0] + ", " + latLong[1]);
        }
        return list;
    }
}
