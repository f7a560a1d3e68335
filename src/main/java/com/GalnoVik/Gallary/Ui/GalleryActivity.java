/*
 * Lets the user pick device videos or images from MediaStore, either as one newest-first list or
 * grouped by folder, and capture new media with a camera app. The intent extras "flag" and
 * "inputType" set the mode and must be non-null, because they are compared with equals without
 * null checks. In multi mode ("multy"), captured clips are appended to the static
 * selectedVideoPathLocal list and shown in a drag-to-reorder grid, and the drag listener swaps the
 * same list so the order stays in sync. TotalTime keeps the summed clip duration. Public static
 * fields such as isBucketload, PopupMode, FullScreenMode and the clip list outlive any single
 * instance.
 */
package com.GalnoVik.Gallary.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.GalnoVik.Gallary.Adapters.BucketGridVideoAdapter;
import com.GalnoVik.Gallary.Adapters.GallerySpinnerAdapter;
import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.GalnoVik.Gallary.Model.CustomListCutInfo;
import com.GalnoVik.Gallary.Model.MediaModel;
import com.GalnoVik.Gallary.config.BucketEntry;
import com.GalnoVik.Gallary.config.DynamicGridView;
import com.GalnoVik.setting.AppSettings;
import com.GalnoVik.setting.SettingActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.kajaru.videopopup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryActivity extends Activity {

    /**
     * Video and image capture both use this request code, so onActivityResult tells them apart
     * only by inputType.
     */
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;

    public static ArrayList<String> selectedVideoPath = new ArrayList<String>();
    /**
     * Ordered clips chosen in multi mode. Every DragDropAdapter here wraps this same list, so
     * swaps and removals show after the next notify. onCreate clears it, and so does leaving the
     * screen from the folder level.
     */
    public static ArrayList<CustomListCutInfo> selectedVideoPathLocal = new ArrayList<CustomListCutInfo>();

    /**
     * Back handling leaves the screen only when this equals 1; any other value reloads the folder
     * list instead. onCreate resets it to 2.
     */
    public static int isBucketload = 2;
    public String camVideoFile;
    public File dir;
    /**
     * File Uri passed as EXTRA_OUTPUT for the latest capture. It is saved in onSaveInstanceState
     * and restored in onCreate, so onActivityResult can still read the path if the activity is
     * recreated while the camera app runs.
     */
    public Uri videoUri;//Video Capture
    public RecyclerView imagegrid;
    public Cursor videoCursor;
    public GridViewVideoAdapter mGridAdapterVideo;
    public BucketGridVideoAdapter mBucketAdaptervideo;
    public DragDropAdapter gridAdaptor;
    public int BucketId = 0;
    ImageView settingBtn;
    public ImageView videocaptureBtn;
    public Spinner gallerySpinner;
    public TextView currentPath;
    public TextView tv_videoCounter;
    public ArrayList<BucketEntry> mBucketEntryList = new ArrayList<>();
    public DynamicGridView gridView;
    public String isHalfviewVisibleflag;
    public String inputType;

    public RelativeLayout myHalfview;
    public List<String> Spinnervalue = new ArrayList<>();

    public ImageView btnBack;
    public static String videourl;
    /**
     * Running sum in milliseconds of clip durations: onActivityResult adds each readable capture
     * and deleteMergeSegment subtracts removed ones. A clip whose duration can't be read changes
     * nothing.
     */
    public long TotalTime = 0;
    public static boolean servic1 = true;
    public static boolean servic2 = false;
    public static boolean servic3 = false;
    /**
     * Index of the clip last tapped or dragged to in the reorder grid. deleteMergeSegment keeps it
     * within 0..size-1, or at 0 when the list is empty.
     */
    int dragPosition = 0;
    public int gridCol = 2;
    /**
     * This holds the most recently created instance. convertDpToPixels reads it, so it must not be
     * called before onCreate has run.
     */
    public static GalleryActivity navigation;

    private AdView adView;
    private InterstitialAd interstitialAd;
    public static GallerySpinnerAdapter adapter;
    public static int flag_check_popup1 = 0;
    public static int flag_check_popup2 = 0;
    public static int flag_check_popup3 = 0;
    public static int flag_check_popup4 = 0;
    public static int counter = 0;

    public static AppSettings settings;
    ImageView upgradeBtn;
    Button doneBtn;
    Button viewSizeBtn;
    /**
     * 0 means the half view has its base height; 1 means it has been grown by 300 pixels.
     */
    int halfviewExpanded = 0;
    RelativeLayout contentLayout;
    public static boolean PopupMode = false;
    public static boolean FullScreenMode = false;
    String fullScreenModeExtra;
    public boolean mIsFromVideo;
    public String videoPath;
    private GalleryActivity parentActivity;
    private LinearLayout.LayoutParams lp;
    private LinearLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that convertDpToPixels works from here on.
        navigation = this;
        settings = AppSettings.getSettings(this);
        if (savedInstanceState != null) {
            videoUri = savedInstanceState.getParcelable("videoUri");
        }

        // The title feature must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery_new);
        showbanner();
        // View lookups must come before changeViewAccordingtoFlags, which resizes myHalfview and
        // contentLayout. That call also fills Spinnervalue, which gallarySelectionSpinner needs
        // before it builds its adapter.
        setViewIds();
        clearArrayLists();
        changeViewAccordingtoFlags();

        isBucketload = 2;
        gallarySelectionSpinner();
        dyanmicGridViewCode();

        // A missing "fullscreenmode" extra throws on equals and is swallowed, leaving both static
        // modes unchanged. Any value other than "fullscreen" turns on PopupMode.
        try {
            fullScreenModeExtra = getIntent().getStringExtra("fullscreenmode");
            if (fullScreenModeExtra.equals("fullscreen")) {
                FullScreenMode = true;
            } else {
                PopupMode = true;
            }
        } catch (Exception e) {
        }

        settings = AppSettings.getSettings(this);

        viewSizeBtn.setOnClickListener(new ViewSizeClickListener());
        doneBtn.setOnClickListener(new MergeClickListener());
        videocaptureBtn.setOnClickListener(new CaptureClickListener());
        settingBtn.setOnClickListener(new SettingClickListener());
        upgradeBtn.setOnClickListener(new UpgradeClickListener());
        btnBack.setOnClickListener(new BackButtonClickListener());
    }

    /**
     * Queries the path and id of every video (or, for other input types, every image), newest
     * first by date taken, and hands the cursor to setAdapter with the folder name and index
     * passed in. The cursor is closed once setAdapter has copied the paths out. Any failure, such
     * as a null cursor or a null inputType, is printed and ignored.
     */
    private void allVideoShow(String foldername, int folderindex) {
        try {
            Uri uri;
            if (inputType.equals("video")) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            final String orderBy = MediaStore.Video.Media.DATE_TAKEN;
            videoCursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID}, null, null, orderBy + " DESC");
            setAdapter(videoCursor, foldername, folderindex);
            videoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before truncating, which rounds to the
     * nearest pixel. With density 1.5, 7 dp gives 10.5 + 0.5 = 11 px.
     */
    public static int convertDpToPixels(int value) {
        float scale = navigation.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * The spinner lists Spinnervalue, whose second and last entry is the folder string added by
     * changeViewAccordingtoFlags. The initial selection is set to that entry before the listener
     * is attached.
     */
    public void gallarySelectionSpinner() {
        adapter = new GallerySpinnerAdapter(GalleryActivity.this,
                Spinnervalue, R.layout.spinner_items);

        adapter.setDropDownViewResource(R.layout.speener_new_adapter);
        gallerySpinner.setAdapter(adapter);
        gallerySpinner.setSelection(adapter.getCount() - 1);

        gallerySpinner.setOnItemSelectedListener(new SpinnerSelectionListener());
    }

    /**
     * Removes the clip at pos; an index outside the list throws. It then subtracts the clip's
     * duration, rebuilds the grid adapter over the shortened list, updates the counter and repairs
     * dragPosition.
     */
    public void deleteMergeSegment(int pos) {
        CustomListCutInfo segment = selectedVideoPathLocal.remove(pos);

        try {
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(segment.getSegmentname());
            // extractMetadata can return null, and then parseLong throws. The catch leaves
            // TotalTime unchanged for that clip.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            TotalTime = TotalTime - duration;
        } catch (Exception e) {
        }

        gridAdaptor = null;
        gridAdaptor = new DragDropAdapter(this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(gridAdaptor);
        tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
        gridAdaptor.notifyDataSetChanged();
        // Moves dragPosition with the removal. For example, with 4 clips and dragPosition 2:
        // deleting pos 0 shifts it to 1, deleting pos 2 resets it to 0, and deleting pos 3 leaves
        // it at 2.
        if (dragPosition <= selectedVideoPathLocal.size()) {
            if (pos < dragPosition) {
                dragPosition--;
            } else if (pos == dragPosition) {
                dragPosition = 0;
            }

            if (dragPosition <= 0) {
                dragPosition = 0;
            }
        } else {
            dragPosition = 0;
        }
        // Final clamp so the index never points past the end. With 3 clips and dragPosition 2,
        // deleting pos 2 leaves size 2, so it drops to 0.
        if (dragPosition >= selectedVideoPathLocal.size()) {
            dragPosition = 0;
        }
        if (selectedVideoPathLocal.size() != 0) {
        }
    }

    /**
     * Reads the folder id, folder name and path of every video, newest first, and adds one
     * BucketEntry per row. contains skips entries equal to ones already listed, so BucketEntry's
     * equals decides how many rows each folder gets. The list is never cleared, so later calls
     * (for example from back handling) only add entries not already there.
     */
    private void initVideo() {
        videoCursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA},
                null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

        if (videoCursor != null) {

            while (videoCursor.moveToNext()) {
                BucketEntry entry = new BucketEntry(videoCursor.getInt(0),
                        videoCursor.getString(1), videoCursor.getString(2), false);

                if (!mBucketEntryList.contains(entry))
                    mBucketEntryList.add(entry);
            }
            videoCursor.close();
            Log.e("count", " " + mBucketEntryList.size());
            // The folder adapter is built and attached only when the query returned a cursor. A
            // null cursor leaves the grid as it was.
            mBucketAdaptervideo = new BucketGridVideoAdapter(this, 0, mBucketEntryList, true);
            imagegrid.setAdapter(mBucketAdaptervideo);
        }
    }

    /**
     * Divides pixels by densityDpi/160, the number of pixels per dp. At densityDpi 480 the divisor
     * is 3, so 90 px gives 30 dp.
     */
    public float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture target across recreation; onCreate reads it back under the same key.
        outState.putParcelable("videoUri", videoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * True only when there is an active network and it reports itself connected; if there is no
     * active network the result is false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void clearArrayLists() {
        selectedVideoPath.clear();
        selectedVideoPathLocal.clear();
    }

    /**
     * Adds a 320x50 banner ad view to adViewContainer, using the placement id from string
     * resources, and starts loading it. All listener callbacks are empty, so load errors have no
     * visible effect.
     */
    private void showbanner() {
        RelativeLayout banner = (RelativeLayout) findViewById(R.id.adViewContainer);
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        banner.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
    }//end showbanner

    /**
     * The interstitial is shown as soon as it finishes loading. Load errors are only logged.
     */
    private void showFullAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), "");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("error", "msg-->" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }


    /**
     * "multy" shows the bottom half view. Any other flag hides it and zeroes contentLayout's
     * margins so the content fills the freed space. contentLayout's params are cast to
     * LinearLayout.LayoutParams, so its parent must be a LinearLayout. A null flag or input type
     * throws here.
     */
    private void changeViewAccordingtoFlags() {
        isHalfviewVisibleflag = getIntent().getStringExtra("flag");
        inputType = getIntent().getStringExtra("inputType");

        if (isHalfviewVisibleflag.equals("multy")) {
            myHalfview.setVisibility(View.VISIBLE);
        } else {
            myHalfview.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            param.bottomMargin = 0;
            param.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(param);
        }


        // The gallery entry always goes first and the folder entry second. Other code here relies
        // on the folder entry being the last item.
        if (inputType.equals("video")) {
            Spinnervalue.add(getResources().getString(R.string.VideogalleryString));// List add video gallery from String.xml
            Spinnervalue.add(getResources().getString(R.string.FolderString));
        } else {
            Spinnervalue.add(getResources().getString(R.string.ImagegalleryString));// List add image gallery from String.xml
            Spinnervalue.add(getResources().getString(R.string.FolderString));
        }
    }

    //==================================Class Starts================================
    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The entry is compared with the literal "Folder", so the folder branch runs only when
            // the selected entry's text is exactly that word.
            if (Spinnervalue.get(position).equals("Folder")) {
                initVideo();
                gallerySpinner.setVisibility(View.VISIBLE);
                if (isHalfviewVisibleflag.equals("multy")) {
                    currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                } else {
                    currentPath.setText(getResources().getString(R.string.GalleryText));
                }
            } else {
                // Any other entry lists all media. The empty name and index 0 are passed through
                // to setAdapter as the folder name and id.
                allVideoShow("", 0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    class MergeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Merging needs at least two clips. Each path is followed by "###", so clips a.mp4 and
            // b.mp4 give "a.mp4###b.mp4###".
            if (selectedVideoPathLocal.size() >= 2) {
                currentPath.setText(getResources().getString(R.string.MergeVideo).toUpperCase());
                String videoList = "";
                for (int i = 0; i < selectedVideoPathLocal.size(); i++) {
                    videoList += selectedVideoPathLocal.get(i).getSegmentname() + "###";
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.gallery_merge_video_toast), Toast.LENGTH_LONG).show();
            }
        }
    }

    class CaptureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the exact strings "video" and "image" start a capture; any other input type
            // does nothing.
            if (inputType.equals("video")) {
                captureVideo();
            } else if (inputType.equals("image")) {
                captureImage();
            }
        }
    }

    class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(GalleryActivity.this, SettingActivity.class));
        }
    }

    class UpgradeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    class BackButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // At folder level, the static modes are reset and the screen closes. finish only
            // schedules the close, so the clip list is still cleared in the next statement.
            if (isBucketload == 1) {
                PopupMode = false;
                FullScreenMode = false;

                GalleryActivity.this.finish();
                selectedVideoPathLocal.clear();
            } else {
                // From a media list, back returns to the folder list and reselects the spinner's
                // last entry.
                initVideo();
                gallerySpinner.setVisibility(View.VISIBLE);
                gallerySpinner.setSelection(adapter.getCount() - 1);

                if (isHalfviewVisibleflag.equals("multy")) {
                    currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                } else {
                    currentPath.setText(getResources().getString(R.string.GalleryText));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors BackButtonClickListener, but clears the clip list before handing the event to
        // the platform's default back handling.
        if (isBucketload == 1) {
            PopupMode = false;
            FullScreenMode = false;
            selectedVideoPathLocal.clear();
            super.onBackPressed();
        } else {
            initVideo();
            gallerySpinner.setVisibility(View.VISIBLE);
            gallerySpinner.setSelection(adapter.getCount() - 1);
            if (isHalfviewVisibleflag.equals("multy")) {
                currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
            } else {
                currentPath.setText(getResources().getString(R.string.GalleryText));
            }
        }
    }

    //==================================Class Ends================================

    private void setViewIds() {
        // The RecyclerView uses a grid with a span count of 1, so folders and media show one per
        // row. The reorder grid is a separate DynamicGridView.
        gridCol = getResources().getInteger(R.integer.column_count_outputlist);
        myHalfview = (RelativeLayout) findViewById(R.id.halfview);
        tv_videoCounter = (TextView) findViewById(R.id.tv_videoCounter);
        videocaptureBtn = (ImageView) findViewById(R.id.cameraBtn);
        doneBtn = (Button) findViewById(R.id.doneBtn);
        contentLayout = (RelativeLayout) findViewById(R.id.relative1);
        viewSizeBtn = (Button) findViewById(R.id.btnViewSizeChange);
        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        gallerySpinner = (Spinner) findViewById(R.id.gallery_spinner);
        settingBtn = (ImageView) findViewById(R.id.setting);
        currentPath = (TextView) findViewById(R.id.txt);
        btnBack = (ImageView) findViewById(R.id.btn);
        upgradeBtn = (ImageView) findViewById(R.id.btnupgrade);

        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        imagegrid.setHasFixedSize(true);
    }

    class ViewSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Toggles the half view's height by 300 pixels in place. This works only while the
            // height is an explicit pixel size: the MATCH_PARENT (-1) and WRAP_CONTENT (-2)
            // constants would simply be shifted by 300.
            if (halfviewExpanded == 0) {
                halfviewExpanded = 1;
                viewSizeBtn.setBackgroundResource(R.drawable.thumb_output_segment_bg_doun);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myHalfview.getLayoutParams();
                params.height += 300;
                myHalfview.setLayoutParams(params);
            } else {
                halfviewExpanded = 0;
                viewSizeBtn.setBackgroundResource(R.drawable.thumb_output_segment_bg_up);

                // lp and layoutParams refer to the same LayoutParams object, so reducing the
                // height through either one changes what is applied.
                lp = (LinearLayout.LayoutParams) myHalfview.getLayoutParams();
                layoutParams = lp;
                layoutParams.height -= 300;
                myHalfview.setLayoutParams(lp);
            }
        }
    }

    /**
     * After a drop, edit mode ends and the adapter is reattached, so the grid redraws from the
     * list order that onDragPositionsChanged already updated. If there is no adapter yet, one is
     * created over the same list.
     */
    class GridDropListener implements DynamicGridView.OnDropListener {
        @Override
        public void onActionDrop() {
            gridView.stopEditMode();
            if (gridAdaptor != null) {
                gridView.setAdapter(gridAdaptor);
                gridAdaptor.notifyDataSetChanged();
            } else {
                gridAdaptor = new DragDropAdapter(GalleryActivity.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdaptor);
                gridAdaptor.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wires the reorder grid. A long press starts dragging, each position change is mirrored into
     * selectedVideoPathLocal, a drop ends editing, and a tap records the chosen index.
     */
    private void dyanmicGridViewCode() {
        gridAdaptor = new DragDropAdapter(this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(gridAdaptor);
        gridView.setOnDropListener(new GridDropListener());
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Moves one item by swapping it with each neighbour in turn, so the items between
                // shift by one. Moving from 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then
                // [A,C,D,B].
                if (oldPosition != newPosition) {
                    if (oldPosition < newPosition) {
                        for (int i = oldPosition; i < newPosition; i++) {
                            Collections.swap(selectedVideoPathLocal, i, i + 1);
                        }
                    } else {
                        for (int i = oldPosition; i > newPosition; i--) {
                            Collections.swap(selectedVideoPathLocal, i, i - 1);
                        }
                    }
                }
                // Updated even when the positions are equal, so dragPosition always follows the
                // dragged item.
                dragPosition = newPosition;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press picks the clip up for dragging.
                gridView.startEditMode(position);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap only records the index and redraws the grid; it does not reorder anything.
                dragPosition = position;
                gridAdaptor.notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies each row's path into a MediaModel (a path ending in ".flv" is skipped) and shows them
     * in a GridViewVideoAdapter that gets the folder name and id. An empty cursor shows a toast
     * instead and leaves the grid unchanged. If every row is skipped, an empty adapter is still
     * attached.
     */
    private void setAdapter(Cursor cursor, String bucketname, int bucketId) {
        List<MediaModel> arraylist = new ArrayList<>();
        if (inputType.equals("video")) {
        }
        Log.i("jj", "setAdapter: " + "getCount" + cursor.getCount());
        if (cursor.getCount() > 0) {

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                Log.i("jj", "setAdapter: " + "" + cursor.getString(dataColumnIndex).toString());
                // endsWith is case-sensitive, so a path ending in ".FLV" is kept.
                if (!cursor.getString(dataColumnIndex).toString().endsWith(".flv")) {
                    arraylist.add(new MediaModel(cursor.getString(dataColumnIndex).toString(), false));
                }
            }
            mGridAdapterVideo = new GridViewVideoAdapter(this, 0, arraylist, false, BucketGridVideoAdapter.context, bucketname, bucketId);
            imagegrid.setAdapter(mGridAdapterVideo);
        } else {
            Toast.makeText(GalleryActivity.this, getResources().getString(R.string.gallery_no_video_toast), Toast.LENGTH_LONG).show();
        }
    }

    /*
         * Get the Camera package installed on phone.
         */
    public String getCamPackage() {
        // Scans installed applications, including uninstalled ones whose data was kept, and
        // returns the package name of the first one with the system flag whose label equals
        // "Camera" ignoring case. If none matches, it returns an empty string.
        final PackageManager pm = getPackageManager();
        List<ApplicationInfo> list = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < list.size(); i++) {
            // FLAG_SYSTEM has the value 1, so comparing the masked flags with 1 tests that bit.
            if ((list.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 1
                    && (list.get(i).loadLabel(pm).toString()
                    .equalsIgnoreCase("Camera"))) {
                return list.get(i).packageName;
            }
        }
        return "";
    }

    private void selectOnevideo() {

    }

    private void selectMultivideo() {
        // At most 10 clips can be collected. An eleventh capture only shows the limit toast and is
        // not added.
        if (selectedVideoPathLocal.size() < 10) {

            if (gridAdaptor != null) {
                gridAdaptor = null;
                // The id is currentTimeMillis cast to int, which keeps only the low 32 bits and
                // can be negative.
                selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
                gridAdaptor = new DragDropAdapter(GalleryActivity.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdaptor);
                tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " " + "Clip");
                gridAdaptor.notifyDataSetChanged();

            } else {
                selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
                gridAdaptor = new DragDropAdapter(GalleryActivity.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdaptor);
                tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " " + "Clip");
                gridAdaptor.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(GalleryActivity.this, getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "single" goes to the one-video handler and "multy" to the clip list. An empty or any other
     * flag does nothing.
     */
    private void selectSingleOrMulti() {
        if (isHalfviewVisibleflag.equals("single")) {
            selectOnevideo();
        } else if (isHalfviewVisibleflag.equals("multy")) {
            selectMultivideo();
        } else if (isHalfviewVisibleflag.equals("")) {
        }
    }

    //Video Capture
    private void captureVideo() {
        // Builds a unique .mp4 path in the recordings folder (folder name and file prefix come
        // from string resources, followed by the current time in milliseconds). The capture is
        // first aimed at the package from getCamPackage. If starting that throws, the request is
        // sent again without a package so any camera app can handle it.
        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + getResources().getString(R.string.CamerarecordingsfolderName));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        camVideoFile = dir.getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsvideoOrImageName)
                + System.currentTimeMillis() + ".mp4";

        File videoFile = new File(camVideoFile);
        try {
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            // Stored in the field because onActivityResult later reads the recorded file's path
            // from it.
            videoUri = Uri.fromFile(videoFile);
            intent.setPackage(getCamPackage());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            videoUri = Uri.fromFile(videoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Works the same way as captureVideo but uses ACTION_IMAGE_CAPTURE and a .jpg name. It shares
     * the video request code, so onActivityResult decides what to do by inputType.
     */
    private void captureImage() {
        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + getResources().getString(R.string.CamerarecordingsfolderName));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        camVideoFile = dir.getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsvideoOrImageName)
                + System.currentTimeMillis() + ".jpg";

        File imageFile = new File(camVideoFile);
        try {
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            videoUri = Uri.fromFile(imageFile);
            intent.setPackage(getCamPackage());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            videoUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, reads the capture's path from videoUri and tries to read its duration. Video
        // then goes through the one-second check, other non-image types go straight to selection,
        // and a cancelled or failed capture shows a toast. videoUri must be set, which is why it
        // survives recreation.
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String localVideoPath = videoUri.getPath();
                videoPath = localVideoPath.trim();
                Log.e("GalleryActivity", "u=" + localVideoPath);
                Log.e("GalleryActivity", "videoPath=" + videoPath);
                long timeInmillisec;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    timeInmillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    retriever.release();
                    Log.e("GalleryActivity", "timeInmillisec=" + timeInmillisec);
                    // Only a duration that was read successfully is added to the running total.
                    TotalTime += timeInmillisec;
                } catch (Exception e) {
                    timeInmillisec = 0;
                    Log.e("GalleryActivity", "exception e1=" + e);
                    // When the duration can't be read, an image is still passed on here. For
                    // video, the 0 ms duration below opens the re-record dialog instead.
                    if (!inputType.equals("video")) {
                        selectSingleOrMulti();
                    }
                }
                if (inputType.equals("video")) {

                    // A video of at least 1000 ms is accepted. A shorter one, such as 850 ms or
                    // the 0 ms set when the duration can't be read, opens the re-record dialog
                    // instead.
                    if (timeInmillisec >= 1000) {
                        selectSingleOrMulti();
                    } else {
                        alertDialogCamera();
                    }
                } else if (inputType.equals("image")) {

                } else {
                    // An input type other than "video" or "image" is passed on without a duration
                    // check.
                    selectSingleOrMulti();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.gallery_recording_cancle), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.gallery_recording_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. "Yes" records again into a
     * fixed Videditor_CamCapture folder, without aiming at a particular camera package, and uses
     * the same request code, so the new clip goes through the same length check. "No" only closes
     * the dialog, and the short clip is not added.
     */
    public void alertDialogCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
        builder.setTitle("Info");
        builder.setMessage("Pl.Record another video. Video should be more than 1 second.");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String skipSaveDirectory = Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/Videditor_CamCapture";
                        dir = new File(skipSaveDirectory);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        camVideoFile = dir.getAbsolutePath()
                                + "/Vid_Cam"
                                + System.currentTimeMillis()
                                + ".mp4";

                        File videoFile = new File(camVideoFile);

                        Intent intent = new Intent(
                                MediaStore.ACTION_VIDEO_CAPTURE);
                        videoUri = Uri.fromFile(videoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                videoUri);
                        startActivityForResult(
                                intent,
                                CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                        dialog.cancel();
                    }
                });
        //No button clicked
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setIcon(R.drawable.info);
        dialog.show();
    }
}
