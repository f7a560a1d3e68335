/*
 * Robolectric tests of GalleryActivity against media that TestMedia.install sets up before each
 * test. They cover folder listing and navigation, the all-videos entry, and camera capture into
 * the recordings folder, also across recreation. They also cover the merge panel's selection,
 * dragging, deletion and ten-clip limit. The helpers start the activity with intent extras, move
 * the main looper forward in virtual time so posted work runs, and touch grid cells at computed
 * points. Most checks compare the static selectedVideoPathLocal list with the adapters.
 */
package com.GalnoVik.Gallary.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.GalnoVik.Gallary.Model.CustomListCutInfo;
import com.GalnoVik.Gallary.config.DynamicGridView;
import com.kajaru.videopopup.R;
import com.kajaru.videopopup.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
    }

    @Test
    public void foldersListEachFolderOnceAndOpenToTheirVideos() throws Exception {
        String movie = TestMedia.addVideo("Movies", "a.mp4", 5000);
        TestMedia.addVideo("Movies", "b.flv", 5000);
        TestMedia.addVideo("Camera", "c.mp4", 3000);
        // The "2.93 KB" expected below is 3000 bytes divided by 1024, to two decimals.
        TestMedia.writeFile(movie, new String(new char[3000]).replace('\0', 'x'));
        GalleryActivity activity = start("single");

        // Three videos give two rows, one per folder, with Camera listed first.
        assertEquals(2, activity.imagegrid.getAdapter().getItemCount());
        assertEquals("Camera", text(row(activity, 0), R.id.nameTextViewFromMediaChooserBucketRowView));
        assertEquals("Movies", text(row(activity, 1), R.id.nameTextViewFromMediaChooserBucketRowView));
        // The path row shows the folder the video file sits in.
        assertEquals(new File(movie).getParent(), text(row(activity, 1), R.id.nameTextViewBucketPath));

        // Opening a folder hides the spinner and lists one entry of Movies' two files, the mp4.
        row(activity, 1).performClick();
        idle();
        assertEquals("Movies", activity.currentPath.getText().toString());
        assertEquals(View.GONE, activity.gallerySpinner.getVisibility());
        assertEquals(1, activity.imagegrid.getAdapter().getItemCount());
        assertEquals(movie, GridViewVideoAdapter.mGalleryModelList.get(0).url);
        assertEquals("2.93 KB", text(row(activity, 0), R.id.size));

        // btn returns to the folder list with the spinner and the "Gallery" title and does not
        // finish the activity. A back press from there does finish it.
        activity.findViewById(R.id.btn).performClick();
        idle();
        assertEquals(2, activity.imagegrid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.gallerySpinner.getVisibility());
        assertEquals("Gallery", activity.currentPath.getText().toString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoGalleryEntryListsAllVideos() throws Exception {
        // Started before any video exists, the Video gallery entry only shows the no-video toast.
        GalleryActivity empty = start("single");
        selectSpinner(empty, "Video gallery");
        assertEquals(empty.getString(R.string.gallery_no_video_toast), ShadowToast.getTextOfLatestToast());

        String a = TestMedia.addVideo("Movies", "a.mp4", 5000);
        TestMedia.addVideo("Movies", "b.flv", 5000);
        String c = TestMedia.addVideo("Camera", "c.mp4", 3000);
        // A second activity, started after the videos exist, lists them.
        GalleryActivity activity = start("single");
        selectSpinner(activity, "Video gallery");
        // The flv is not listed, and Camera's c.mp4 comes before a.mp4.
        assertEquals(2, activity.imagegrid.getAdapter().getItemCount());
        assertEquals(c, GridViewVideoAdapter.mGalleryModelList.get(0).url);
        assertEquals(a, GridViewVideoAdapter.mGalleryModelList.get(1).url);
    }

    @Test
    public void cameraRecordsIntoTheRecordingsFolder() throws Exception {
        GalleryActivity activity = start("multy");
        ShadowActivity shadow = shadowOf(activity);
        // Registered so that the capture request's output Uri comes from ScanningMediaProvider,
        // which records the file path behind it.
        Robolectric.setupContentProvider(ScanningMediaProvider.class, MediaStore.AUTHORITY);

        activity.findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        File file = captureFile(capture);
        // The recording goes into VideoPopupRecordings at the storage root, named Recording_ and
        // ending in .mp4.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoPopupRecordings"), file.getParentFile());
        assertTrue(file.getName().startsWith("Recording_") && file.getName().endsWith(".mp4"));

        // the camera writes a clip of half a second: the user is offered another recording
        TestMedia.addVideo("VideoPopupRecordings", file.getName(), 500);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pl.Record another video. Video should be more than 1 second.",
                shadowOf(dialog).getMessage().toString());
        // The half-second clip was not added to the merge list.
        assertEquals(0, GalleryActivity.selectedVideoPathLocal.size());
        // The positive button makes a fresh capture request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent again = shadow.getNextStartedActivityForResult().intent;
        File second = captureFile(again);

        // a recording of two seconds becomes a clip of the merge panel
        TestMedia.addVideo(second.getParentFile().getName(), second.getName(), 2000);
        shadow.receiveResult(again, Activity.RESULT_OK, null);
        assertEquals(second.getPath(), GalleryActivity.selectedVideoPathLocal.get(0).getSegmentname());
        // The counter label starts with a space and uses the singular "Clip".
        assertEquals(" 1 Clip", activity.tv_videoCounter.getText().toString());

        activity.findViewById(R.id.cameraBtn).performClick();
        // A cancelled capture shows the cancel toast and leaves the one clip in place.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.gallery_recording_cancle), ShadowToast.getTextOfLatestToast());
        assertEquals(1, GalleryActivity.selectedVideoPathLocal.size());
    }

    @Test
    public void aRecordingReachesTheGalleryMadeAgainWhileTheCameraWasOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("flag", "multy").putExtra("inputType", "video").putExtra("fullscreenmode", "popup");
        // setup drives the activity through creation to resumed and visible.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        idle();
        Robolectric.setupContentProvider(ScanningMediaProvider.class, MediaStore.AUTHORITY);
        controller.get().findViewById(R.id.cameraBtn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        File file = captureFile(capture.intent);
        TestMedia.addVideo(file.getParentFile().getName(), file.getName(), 2000);

        // the system makes the gallery again while the camera app is in front
        controller.recreate();
        idle();
        // The result reaches the new instance with the first instance's request code, and the
        // recorded path still ends up in the static selection.
        shadowOf(controller.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals(file.getPath(), GalleryActivity.selectedVideoPathLocal.get(0).getSegmentname());
    }

    @Test
    public void mergePanelCollectsDragsAndDeletesClips() throws Exception {
        // As the taps below show, the Video gallery puts a at 0, b at 1 and the half-second video
        // at 2.
        String shortOne = TestMedia.addVideo("Movies", "short.mp4", 500);
        String b = TestMedia.addVideo("Movies", "b.mp4", 2000);
        String a = TestMedia.addVideo("Movies", "a.mp4", 1000);
        GalleryActivity activity = start("multy");
        // In "multy" mode the merge panel is visible from the start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.halfview).getVisibility());
        selectSpinner(activity, "Video gallery");

        // Done with no clips shows the merge toast.
        activity.doneBtn.performClick();
        assertEquals(activity.getString(R.string.gallery_merge_video_toast), ShadowToast.getTextOfLatestToast());

        // The half-second video is refused with an alert.
        tapVideo(activity, 2);
        assertEquals("Video should be more than 1 second.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapVideo(activity, 0);
        tapVideo(activity, 1);
        assertEquals(" 2 Clip", activity.tv_videoCounter.getText().toString());
        assertEquals(a, clips().get(0));
        assertEquals(b, clips().get(1));

        // A long press on cell 0 and a move to cell 1 swap the two clips in both the static list
        // and the adapter.
        longPressAndDrag(activity.gridView, 0, 1);
        assertEquals(b, clips().get(0));
        assertEquals(a, clips().get(1));
        assertEquals(clips(), adapterClips(activity));

        // Deleting from cell 0 removes b and leaves a alone.
        cell(activity.gridView, 0).findViewById(R.id.imDeleteSeg).performClick();
        idle();
        assertEquals(" 1 Clip", activity.tv_videoCounter.getText().toString());
        assertEquals(a, clips().get(0));
        assertEquals(1, activity.gridView.getAdapter().getCount());
        // Done shows the same toast with one clip as with none.
        activity.doneBtn.performClick();
        assertEquals(activity.getString(R.string.gallery_merge_video_toast), ShadowToast.getTextOfLatestToast());

        // Nine more taps of a, with one a already there, reach ten; one video may be added many
        // times.
        for (int i = 1; i < 10; i++) {
            tapVideo(activity, 0);
        }
        assertEquals(" 10 Clip", activity.tv_videoCounter.getText().toString());
        // An eleventh tap is refused at ten with a toast, and the list stays at ten.
        tapVideo(activity, 1);
        assertEquals(10, GalleryActivity.selectedVideoPathLocal.size());
        assertEquals(activity.getString(R.string.merge_max_video_alert), ShadowToast.getTextOfLatestToast());
        // The refused half-second video never entered the list.
        assertFalse(clips().contains(shortOne));

        View panel = activity.findViewById(R.id.halfview);
        int height = panel.getLayoutParams().height;
        // The size button grows the panel by 300 pixels, and a second tap restores the height.
        activity.viewSizeBtn.performClick();
        assertEquals(height + 300, panel.getLayoutParams().height);
        activity.viewSizeBtn.performClick();
        assertEquals(height, panel.getLayoutParams().height);
    }

    /**
     * A finger can skip cells and go back: the activity's swap chain and the adapter's reorder
     * must move the same clip the same way, and each clip keeps its id, also two clips of one video.
     */
    @Test
    public void dragKeepsSelectionAdapterAndIdsTogether() throws Exception {
        TestMedia.addVideo("Movies", "c.mp4", 2000);
        TestMedia.addVideo("Movies", "b.mp4", 2000);
        TestMedia.addVideo("Movies", "a.mp4", 2000);
        GalleryActivity activity = start("multy");
        selectSpinner(activity, "Video gallery");
        // Taps 0, 1, 2 and 0 again give four clips, the first and last from the same video.
        tapVideo(activity, 0);
        tapVideo(activity, 1);
        tapVideo(activity, 2);
        tapVideo(activity, 0);
        // A snapshot of the clip objects, so the order checks below compare by identity.
        List<CustomListCutInfo> before = new ArrayList<CustomListCutInfo>(GalleryActivity.selectedVideoPathLocal);
        long[] ids = new long[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = activity.gridAdaptor.getItemId(i);
        }
        // Two clips of one video still get different ids.
        assertNotEquals(ids[0], ids[3]);

        DynamicGridView grid = activity.gridView;
        long down = SystemClock.uptimeMillis();
        // Long press on 0, then moves over 2, 3 and 1. Starting from [A,B,C,D], the move to 2
        // gives [B,C,A,D], then 3 gives [B,C,D,A], and back to 1 gives [B,A,C,D]. assertOrder
        // takes these as indices into before.
        touch(grid, down, MotionEvent.ACTION_DOWN, 0);
        idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        touch(grid, down, MotionEvent.ACTION_MOVE, 2);
        assertOrder(activity, before, 1, 2, 0, 3);
        touch(grid, down, MotionEvent.ACTION_MOVE, 3);
        assertOrder(activity, before, 1, 2, 3, 0);
        touch(grid, down, MotionEvent.ACTION_MOVE, 1);
        assertOrder(activity, before, 1, 0, 2, 3);
        // The drop leaves the order from the last move.
        touch(grid, down, MotionEvent.ACTION_UP, 1);
        idle();
        assertOrder(activity, before, 1, 0, 2, 3);
        // Each position's id is the id its clip had before the drag, found through its index in
        // before.
        for (int i = 0; i < 4; i++) {
            assertEquals(ids[before.indexOf(GalleryActivity.selectedVideoPathLocal.get(i))],
                    activity.gridAdaptor.getItemId(i));
        }

        // once dropped, a move only scrolls: no clip changes place
        down = SystemClock.uptimeMillis();
        // Without the long-press wait no drag begins, so the move below does not reorder.
        touch(grid, down, MotionEvent.ACTION_DOWN, 0);
        touch(grid, down, MotionEvent.ACTION_MOVE, 2);
        touch(grid, down, MotionEvent.ACTION_UP, 2);
        idle();
        assertOrder(activity, before, 1, 0, 2, 3);
    }

    /**
     * Android hands the file named in a capture request to the media scanner (MediaStore.scanFile)
     * and sends the camera the content Uri it gets back; this scanner remembers the file.
     */
    public static class ScanningMediaProvider extends TestMedia.MediaProvider {
        /**
         * Static so captureFile can read it after the provider instance has handled the call.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is the path of the file to scan.
            scanned = arg;
            Bundle out = new Bundle();
            // The same Uri that captureFile expects as the capture request's output.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/1"));
            return out;
        }
    }

    private static GalleryActivity start(String flag) {
        // The same three extras kajaru_FirstScreen.openGallery sets, with inputType fixed to
        // "video" and fullscreenmode to "popup".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("flag", flag).putExtra("inputType", "video").putExtra("fullscreenmode", "popup");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Fifty milliseconds of virtual time are enough for the posted work these tests wait on.
        idleFor(50);
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock and runs the tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void selectSpinner(GalleryActivity activity, String entry) {
        // Picks the spinner entry by the index of its text in the activity's Spinnervalue list.
        activity.gallerySpinner.setSelection(activity.Spinnervalue.indexOf(entry));
        idle();
    }

    private static View row(GalleryActivity activity, int position) {
        // Works only for rows the RecyclerView has laid out; findViewHolderForAdapterPosition
        // gives null for others.
        return activity.imagegrid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tapVideo(GalleryActivity activity, int position) {
        // Taps the row's thumbnail view, not the whole row.
        row(activity, position).findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
        idle();
    }

    private static File captureFile(Intent capture) {
        // Checks the action and the output Uri, then returns the file the provider was asked to
        // scan.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals("content://media/external/video/media/1", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        return new File(ScanningMediaProvider.scanned);
    }

    private static View cell(DynamicGridView grid, int position) {
        // getChildAt counts from the first visible cell, so the adapter position is offset by it.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void touch(DynamicGridView grid, long down, int action, int position) {
        View cell = cell(grid, position);
        // Aims at the cell's horizontal middle, a third of the way down, so pointToPosition maps
        // the point to that cell. All events of one gesture share the down time.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 3f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void longPressAndDrag(DynamicGridView grid, int from, int to) {
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, from);
        // Waits past the long-press timeout so the long press fires and the move that follows
        // drags the cell.
        idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        touch(grid, down, MotionEvent.ACTION_MOVE, to);
        touch(grid, down, MotionEvent.ACTION_UP, to);
        idle();
    }

    private static List<String> clips() {
        List<String> paths = new ArrayList<String>();
        for (CustomListCutInfo clip : GalleryActivity.selectedVideoPathLocal) {
            paths.add(clip.getSegmentname());
        }
        return paths;
    }

    private static List<String> adapterClips(GalleryActivity activity) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < activity.gridView.getAdapter().getCount(); i++) {
            // Reads the adapter's items so they can be compared with the static list.
            paths.add(((CustomListCutInfo) activity.gridView.getAdapter().getItem(i)).getSegmentname());
        }
        return paths;
    }

    private static void assertOrder(GalleryActivity activity, List<CustomListCutInfo> before, int... order) {
        for (int i = 0; i < order.length; i++) {
            // Checked by identity in both the static list and the adapter, so the two must hold
            // the same objects in the same order.
            assertTrue(before.get(order[i]) == GalleryActivity.selectedVideoPathLocal.get(i));
            assertTrue(before.get(order[i]) == activity.gridAdaptor.getItem(i));
        }
    }
}
