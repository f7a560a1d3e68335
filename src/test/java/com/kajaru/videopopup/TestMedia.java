/*
 * Builds fake video storage for tests. install() makes an in-memory SQLite table and serves it as
 * the MediaStore provider. It also tells the media player shadow how long each file plays, and
 * resets the app's static state. addVideo() then writes a file, records its duration for the
 * player and metadata shadows, and adds its row to that table, so install() must run first.
 */
package com.kajaru.videopopup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.Gallary.config.InputLibraryConfig;
import com.GalnoVik.service.ApplicationOpenService;
import com.GalnoVik.service.DefaultService;
import com.GalnoVik.service.serviceOne;
import com.GalnoVik.service.serviceThree;
import com.GalnoVik.service.serviceTwo;
import com.GalnoVik.setting.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: video files on external storage, their MediaStore rows, and the durations the
 * media shadows report for them. install() starts each test from a fresh store and app state.
 */
public class TestMedia {
    /**
     * Files without an entry here play for 5000 ms in the player shadow.
     */
    private static final Map<DataSource, Integer> durations = new HashMap<DataSource, Integer>();
    /**
     * Replaced by each install(); addVideo() and MediaProvider both read it.
     */
    private static SQLiteDatabase store;
    /**
     * install() does not reset this, so dates keep rising across tests; each video is still newer
     * than any added before it.
     */
    private static long nextDate = 1000;

    public static void install() throws Exception {
        durations.clear();
        // A null path makes an in-memory database, so nothing stays on disk between tests.
        store = SQLiteDatabase.create(null);
        store.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER)");
        // Registering under MediaStore's authority sends the app's MediaStore queries to
        // MediaProvider below.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                Integer duration = durations.get(dataSource);
                // The second argument is a preparation delay of 0, so prepare completes at once.
                return new ShadowMediaPlayer.MediaInfo(duration == null ? 5000 : duration, 0);
            }
        });
        // Dropping these singletons makes the next access build them again from what is stored.
        clearStatic(AppSettings.class, "settings");
        clearStatic(InputLibraryConfig.class, "config");
        // the gallery's and the popups' shared state, as a fresh start of the app has it
        GalleryActivity.counter = 0;
        GalleryActivity.servic1 = true;
        GalleryActivity.servic2 = false;
        GalleryActivity.servic3 = false;
        GalleryActivity.PopupMode = false;
        GalleryActivity.FullScreenMode = false;
        GalleryActivity.isBucketload = 2;
        GalleryActivity.selectedVideoPathLocal.clear();
        DefaultService.instance = null;
        DefaultService.playingUrl = null;
        DefaultService.startMode = 0;
        serviceOne.playingUrl = null;
        serviceOne.startMode = 0;
        serviceTwo.playingUrl = null;
        serviceTwo.startMode = 0;
        serviceThree.playingUrl = null;
        serviceThree.startMode = 0;
        ApplicationOpenService.playingUrl = null;
        ApplicationOpenService.startMode = 0;
    }

    /**
     * Writes folder/name under external storage, gives it a duration and a newer MediaStore row
     * than the videos before it. Returns its path.
     */
    public static String addVideo(String folder, String name, int durationMs) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File video = new File(dir, name);
        FileOutputStream out = new FileOutputStream(video);
        // The bytes are all zeros; durations come from the maps and shadows, not from the file.
        out.write(new byte[2048]);
        out.close();
        String path = video.getAbsolutePath();
        durations.put(DataSource.toDataSource(path), durationMs);
        // The same file is keyed both as a path and as a Uri, so the duration is found whichever
        // form the player is given.
        durations.put(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path), null), durationMs);
        // Gives MediaMetadataRetriever the same duration as the player, as a string.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ContentValues row = new ContentValues();
        row.put("_data", path);
        // Equal folder names give equal hash codes, so videos in one folder share a bucket.
        row.put("bucket_id", folder.hashCode());
        row.put("bucket_display_name", folder);
        // Post-increment: the first video gets 1000, the next 1001.
        row.put("datetaken", nextDate++);
        store.insert("media", null, row);
        return path;
    }

    public static void writeFile(String path, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Sets a static field of the app back to null, such as a lazily made singleton.
     */
    public static void clearStatic(Class<?> owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared on owner itself, not inherited ones, and
        // throws NoSuchFieldException for any other name.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The null target is allowed because the field is static.
        field.set(null, null);
    }

    /**
     * MediaStore's video and image tables, both served from one table, and their rows by id.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A URI ending in digits, such as one for a single item, returns only the row with
            // that _id and ignores the caller's selection and sort.
            if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                return store.query("media", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            // The URI path is otherwise not checked, so video and image queries read the same
            // rows.
            return store.query("media", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers reads; the write methods change nothing and report no
            // result.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
