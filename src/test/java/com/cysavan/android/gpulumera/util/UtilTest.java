/*
 * Tests Util's media-store helpers against a fake provider and its date, device-model and
 * media-type helpers. The Images provider holds one row and answers only an unfiltered query or an
 * "_id = ?" match, so the tests can check reading the file path and modified date, updating date
 * and size, and the fallbacks when the id has no row or the authority has no provider. The second
 * test changes the default time zone and Robolectric's device model to check the results that
 * depend on them.
 */
package com.cysavan.android.gpulumera.util;

import static org.junit.Assert.*;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cysavan.android.gpulumera.Host;
import com.cysavan.android.gpulumera.camera.ActivityCameraInternal;
import com.elvaren.base.media.MediaTypes;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** One image row: _id, _data, date_modified, _size; honours "_id = ?". */
    public static class Images extends ContentProvider {
        /**
         * The one mutable row: id 7, file path, modified date and size; update writes the last two
         * in place, and the test reads them back directly.
         */
        Object[] row = {7L, "/sdcard/DCIM/a.jpg", 1000L, 10L};
        static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE};

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * A null selection matches the row; otherwise only the exact "_id = ?" form with the first
         * argument equal to "7" does, so id 8 gets an empty cursor.
         */
        private boolean matches(String selection, String[] args) {
            return selection == null || (selection.equals(MediaStore.Images.Media._ID + " = ?")
                    && String.valueOf(row[0]).equals(args[0]));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor, not null, is returned on no match, so callers see zero rows and
            // fall back to their defaults.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            if (matches(selection, args)) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Counts as a no-op unless the row matches and exactly two values are given, so an
            // update that also sends other columns changes nothing here.
            if (!matches(selection, args) || values.size() != 2) {
                return 0;
            }
            row[2] = values.getAsLong(MediaStore.Images.Media.DATE_MODIFIED);
            row[3] = values.getAsLong(MediaStore.Images.Media.SIZE);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void readsAndUpdatesAMediaRow() {
        Host.setUpDevice();
        Images images = Robolectric.buildContentProvider(Images.class).create("test.images").get();
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://test.images/images");
        assertEquals("/sdcard/DCIM/a.jpg", Util.getRealPathFromURI(context, uri));
        // Id 7 matches the row, so its date_modified of 1000 comes back.
        assertEquals(1000L, Util.getModifiedDateFromURI(context, uri, 7));

        // After this call the provider's row must hold the new date and size, and a fresh read
        // must return the new date.
        Util.updateContentResolve(context.getContentResolver(), uri, 7, 1700000000L, 2048L);
        assertEquals(1700000000L, images.row[2]);
        assertEquals(2048L, images.row[3]);
        assertEquals(1700000000L, Util.getModifiedDateFromURI(context, uri, 7));

        // no matching row, and no provider at all
        assertEquals(0L, Util.getModifiedDateFromURI(context, uri, 8));
        assertNull(Util.getRealPathFromURI(context, Uri.parse("content://test.none/images")));
        assertEquals(0L, Util.getModifiedDateFromURI(context, Uri.parse("content://test.none/images"), 7));
    }

    @Test
    public void datesModelsAndMediaTypes() {
        Host.setUpDevice();
        TimeZone zone = TimeZone.getDefault();
        // The default zone is global state, so it is restored in finally to keep other tests
        // unaffected by the zones set here.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            // The same instant falls on different calendar days in these two zones, so the
            // formatter follows the default zone.
            assertEquals("2023.11.15", Util.formatTimeToYMD(1700000000L));
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("2023.11.14", Util.formatTimeToYMD(1700000000L));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Lower-case and upper-case model names both match, so the model check ignores case; a
        // name with an extra space and word does not match.
        ShadowBuild.setModel("nexus 6p");
        assertTrue(Util.isFrontCameraFlipModel());
        assertFalse(Util.isBackCameraFlipModel());
        ShadowBuild.setModel("NEXUS 5X");
        assertFalse(Util.isFrontCameraFlipModel());
        assertTrue(Util.isBackCameraFlipModel());
        ShadowBuild.setModel("Nexus 6 Pro");
        assertFalse(Util.isFrontCameraFlipModel());

        // A null capture source maps to the plain camera type.
        assertEquals(MediaTypes.MediaType.CAMERA, Util.typeConvert(null));
        assertEquals(MediaTypes.MediaType.VIDEO, Util.typeConvert(ActivityCameraInternal.CaptureSource.VIDEO_FROM_CAMERA));
    }
}
