package com.priletor.roaderappdriver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text from the server's "yyyy-MM-dd HH:mm:ss" values, camera photos for upload
 * and the list kind for a vehicle type.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final String SERVER_DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final int MAX_PHOTO_PIXELS = 1200000;

    public String DateFormat(String datetime) {
        return reformat(datetime, "dd MMM yyyy");
    }

    public String Time12hrs(String datetime) {
        return reformat(datetime, "hh:mm a");
    }

    private String reformat(String datetime, String pattern) {
        try {
            Date date = new SimpleDateFormat(SERVER_DATETIME, Locale.US).parse(datetime);
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException | NullPointerException e) {
            Log.d(TAG, "Not a server date: " + datetime);
            return datetime;
        }
    }

    /**
     * The photo at filePath, scaled down by powers of two to at most 1.2 megapixels, or null when
     * the file cannot be read.
     */
    public Bitmap getBitmap(String filePath, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int scale = 1;
        while ((options.outWidth / scale) * (options.outHeight / scale) > MAX_PHOTO_PIXELS) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 0 for taxi drivers, 1 for delivery riders, -1 for an unknown type. Takes both the
     * registration spinner text (R.array.vehicle_type) and the profile's Type.
     */
    public static int getVehicleType(String vehicleType) {
        if (vehicleType == null) {
            return -1;
        }
        switch (vehicleType.toLowerCase(Locale.US)) {
            case "taxi":
            case "budget":
            case "teks1m":
            case "executive":
                return 0;
            case "motorcycle":
            case "lorry":
            case "rider":
            case "delivery":
                return 1;
            default:
                return -1;
        }
    }
}
