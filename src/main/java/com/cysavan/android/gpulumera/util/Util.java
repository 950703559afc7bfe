/*
 * Static helpers for the camera code: reading and writing MediaStore image rows through a
 * ContentResolver by content URI and row id, checking the device model against fixed model lists,
 * formatting epoch seconds as a date, and mapping a capture source to a media type. The methods
 * share no state. The query helpers close their cursors and return null or 0 when the provider
 * gives no cursor or no row.
 */
package com.cysavan.android.gpulumera.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cysavan.android.gpulumera.camera.ActivityCameraInternal;
import com.elvaren.base.media.MediaTypes;
import com.elvaren.base.util.LogUtils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Only the DATA column is requested; a null cursor from the resolver is returned as a null
        // path.
        Cursor cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // An empty result gives null.
        String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    public static long getModifiedDateFromURI(Context context, Uri contentUri, int id) {
        String[] proj = { MediaStore.Images.Media.DATE_MODIFIED };
        // The id is bound to the ? placeholder as a selection argument rather than joined into the
        // selection text.
        String[] where = {id+""};
        // Filters by row id, so at most one row is expected; an unmatched id gives 0.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, MediaStore.Images.Media._ID + " = ?", where, null);
        if (cursor == null) {
            return 0;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
        // MediaStore keeps DATE_MODIFIED in seconds since the epoch, which is the unit
        // formatTimeToYMD expects.
        long date = cursor.moveToFirst() ? cursor.getLong(column_index) : 0;
        cursor.close();
        return date;
    }

    /**
     * Overwrites the modified date and size of the row whose _ID equals id; the update count is
     * ignored, so if no row matches, nothing changes and no error is raised.
     */
    public static void updateContentResolve(ContentResolver resolver, Uri contentUri, int id, long date, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_MODIFIED, date);
        values.put(MediaStore.Images.Media.SIZE, size);

        String[] where = {id+""};
        Logger.e("id "+id+" / datamodified "+date+" / size "+size);
        resolver.update(contentUri, values, MediaStore.Images.Media._ID + " = ?", where);
    }


    public static boolean isFrontCameraFlipModel() {
        // Build.MODEL must equal one of these names exactly, ignoring case; a model with an added
        // suffix returns false.
        return  (android.os.Build.MODEL.equalsIgnoreCase("NEXUS 6")
                || android.os.Build.MODEL.equalsIgnoreCase("NEXUS 6P")
                || android.os.Build.MODEL.equalsIgnoreCase("STA100-2")
                || android.os.Build.MODEL.equalsIgnoreCase("E1230")
                );
    }

    public static boolean isBackCameraFlipModel() {
        return  (android.os.Build.MODEL.equalsIgnoreCase("NEXUS 5x")
        );
    }

    public static boolean isSolPrimeDevice() {
        boolean isSol = false;
        try {
            if("idol4s_skt".equalsIgnoreCase(android.os.Build.MODEL)
                    || "T-1000".equalsIgnoreCase(android.os.Build.MODEL)
                    || "idol4s".equalsIgnoreCase(android.os.Build.MODEL)) {
                isSol = true;
            }

        } catch(Exception e) {
            Logger.c("Jack", "Exception : " + e.toString());
            e.printStackTrace();
        }

        return isSol;
    }

    public static String formatTimeToYMD(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        // time is in seconds and Date takes milliseconds, so it is multiplied by 1000; for
        // example, 86400 becomes 1970.01.02 in UTC, though the output uses the default time zone.
        return formatter.format(new Date(time*1000));
    }

    public static MediaTypes.MediaType typeConvert(ActivityCameraInternal.CaptureSource source) {
        MediaTypes.MediaType mediaType = null;

        // A null source maps to CAMERA, the same as every source other than VIDEO_FROM_CAMERA.
        if(source == null) {
            mediaType = MediaTypes.MediaType.CAMERA;
        }
        else {
            switch(source) {
                case VIDEO_FROM_CAMERA:
                    mediaType = MediaTypes.MediaType.VIDEO;
                    break;
                default:
                    mediaType = MediaTypes.MediaType.CAMERA;
                    break;
            }
        }

        return mediaType;
    }
}
