/*
 * Shows the videos of one list as a grid of thumbnails with file sizes, and turns a tap into
 * either a merge selection or playback. The constructor puts its list into the static
 * mGalleryModelList and installs a GridLayoutManager on the activity's grid. A tap on a thumbnail
 * or its open button goes through clickOnVideo, which reads the clip's duration and then calls
 * selectSingleOrMulti. In "multy" mode the path joins the activity's merge list, capped at ten. In
 * "single" mode the static playVideoAtPosition opens the full-screen player or one of the popup
 * services, using shared static state in GalleryActivity.
 */
package com.GalnoVik.Gallary.Adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.GalnoVik.Gallary.Model.CustomListCutInfo;
import com.GalnoVik.Gallary.Model.MediaModel;
import com.GalnoVik.Gallary.Model.MethodsClass;
import com.GalnoVik.Gallary.Ui.DragDropAdapter;
import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.playerService.MainActivity;
import com.GalnoVik.service.DefaultService;
import com.GalnoVik.service.serviceOne;
import com.GalnoVik.service.serviceThree;
import com.GalnoVik.service.serviceTwo;
import com.bumptech.glide.Glide;
import com.kajaru.videopopup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.GalnoVik.Gallary.Ui.GalleryActivity.FullScreenMode;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.counter;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.flag_check_popup1;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.flag_check_popup2;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.flag_check_popup3;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.flag_check_popup4;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.navigation;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.servic1;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.servic2;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.servic3;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.settings;
import static com.GalnoVik.Gallary.Ui.GalleryActivity.videourl;

public class GridViewVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each adapter built from a non-empty list overwrites it with a value from
     * setIndex.
     */
    public static int AD_INDEX = 2;

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder inflates the same layout for
     * both.
     */
    private int AD_TYPE = 2;
    private int POST_TYPE = 1;

    /**
     * Static and replaced by every constructor, so the static playVideoAtPosition reads the list
     * of the most recently built adapter.
     */
    public static List<MediaModel> mGalleryModelList;
    public BucketGridVideoAdapter context;
    private GalleryActivity main;
    private boolean mIsFromVideo;
    LayoutInflater inflater;
    int spareCounterA = 0;
    boolean clickEnabled = true;

    int spareCounterD = 0;

    BucketGridVideoAdapter bucketAdapter;
    int spareCounterE = 0;
    int spareCounterF = 0;
    int spareCounterG = 0;

    List<Object> pendingItems = new ArrayList<>();
    private int bucketId;
    private String bucketName;
    /**
     * Set by both click listeners just before clickOnVideo, together with clickedPosition.
     */
    public View clickedView;

    /**
     * Static; playVideoAtPosition stores the index of the last video it handled here.
     */
    public static int currentpos = 0;
    private int clickedPosition;

    public GridViewVideoAdapter(GalleryActivity mContext,
                                int gridcol, List<MediaModel> mGalleryModelAllVideoList,
                                boolean isFromVideo, BucketGridVideoAdapter bucketGridVideoAdapter,
                                String bucketName, int bucketId) {

        GalleryActivity.isBucketload = 2;

        mGalleryModelList = mGalleryModelAllVideoList;
        this.main = mContext;
        this.mIsFromVideo = isFromVideo;
        this.bucketAdapter = bucketGridVideoAdapter;
        this.bucketName = bucketName;
        this.bucketId = bucketId;
        inflater = LayoutInflater.from(main);
        // The column count comes from main.gridCol, the same value onBindViewHolder uses to size
        // each cell.
        this.main.imagegrid.setLayoutManager(new GridLayoutManager(main, main.gridCol));


        // This guard is needed because setIndex draws only values 1 to 3, so with an empty list
        // its loop could never end.
        if (mGalleryModelList.size() >= 1) {
            AD_INDEX = setIndex();
        }

        if (main.gridCol == 2) {
            clickEnabled = true;
        } else {
            clickEnabled = true;
        }

    }

    public int setIndex() {
        int index;
        do {
            // nextInt(3) + 1 yields 1, 2 or 3, and draws larger than the list size are retried.
            // With two items, a draw of 3 is rejected and the result is 1 or 2.
            index = new Random().nextInt(3) + 1;
        } while (mGalleryModelList.size() < index);
        return index;
    }

    public int convertDpToPixels(int dp) {

        float density = main.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 2.75 gives
        // 8.25 + 0.5 = 8.75, which becomes 8.
        return (int) (dp * density + 0.5f);
    }

    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int horizontalSpaceHeight;

        public HorizontalSpaceItemDecoration(int horizontalSpaceHeight) {
            this.horizontalSpaceHeight = horizontalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


            // Both sides get the full value, so two neighbouring items end up twice that distance
            // apart.
            outRect.right = horizontalSpaceHeight;
            outRect.left = horizontalSpaceHeight;


        }
    }

    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom edge is padded, so the first row has no space above it.
            outRect.bottom = verticalSpaceHeight;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        // The cast holds because onCreateViewHolder returns this ViewHolder for every view type.
        final ViewHolder viewHolder = (ViewHolder) holder;

        try {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    viewHolder.thumbnail.getLayoutParams();

            // mWidth is already set by the ViewHolder constructor. On a 1080 px screen, two
            // columns give 540 - 30 = 510 px cells and three columns give 360 px cells.
            if (main.gridCol == 2) {
                layoutParams.width = mWidth / (main.gridCol) - 30;
                layoutParams.height = (mWidth / main.gridCol) - 30;
            } else {
                layoutParams.width = mWidth / main.gridCol;
                layoutParams.height = mWidth / main.gridCol;
            }

            viewHolder.thumbnail.setLayoutParams(layoutParams);

            try {

                // File.length() returns 0 for a missing file. The catch covers failures such as a
                // null url and shows "0 byte" in that case.
                viewHolder.sizeText.setText(new MethodsClass().setBytes(new File(mGalleryModelList.get(position).url).length()));

            } catch (Exception ex) {
                viewHolder.sizeText.setText("0 byte");
            }

            // Glide gets the video file path and fills the thumbnail. The placeholder drawable is
            // shown while loading and on error, and the outer catch swallows any failure so the
            // listeners below are still attached.
            Glide.with(main).load(mGalleryModelList.get(position).url.toString())
                    .placeholder(R.drawable.gallery_backgroundvideo)
                    .error(R.drawable.gallery_backgroundvideo).into(viewHolder.thumbnail);

        } catch (Exception ex) {

        }

        // Listeners are set again on every bind and capture this bind's position. Both record the
        // view and position before delegating.
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickedView = v;
                clickedPosition = position;
                clickOnVideo(v, position);
            }
        });

        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedView = v;
                clickedPosition = position;
                clickOnVideo(v, position);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Items whose flag is true report AD_TYPE, and all others report POST_TYPE.
        return mGalleryModelList.get(position).getFlag() ? AD_TYPE : POST_TYPE;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mGalleryModelList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {

            // With only a default branch, every view type gets the same gallery_item_adaptor
            // layout.
            default:
                return new
                        ViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_adaptor,
                                parent,
                                false));
        }
    }

    /**
     * Written by each ViewHolder constructor with the screen width in pixels and read by
     * onBindViewHolder.
     */
    private int mWidth;


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView sizeText;
        TextView openButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            sizeText = itemView.findViewById(R.id.size);
            openButton = itemView.findViewById(R.id.btnopen);

            // This inner class writes the outer adapter's mWidth. The width/3 size set here is
            // replaced in onBindViewHolder according to the column count.
            mWidth = main.getResources().getDisplayMetrics().widthPixels;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    thumbnail.getLayoutParams();
            layoutParams.width = mWidth / (3);
            layoutParams.height = (mWidth / 3);
            thumbnail.setLayoutParams(layoutParams);

        }
    }

    private GalleryActivity mContext;

    private void clickOnVideo(View v, int position) {

        // addToMergeSelection sets this back to true in both of its branches, so clicks stay
        // enabled after it returns.
        if (clickEnabled) {

            final String path = mGalleryModelList.get(position).url;

            long milliseconds = 0;
            try {

                // If the source can't be read or has no duration, the exception is swallowed and
                // milliseconds stays 0. In video mode such a clip then gets the dialog.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                milliseconds = Long.parseLong(time);
                // TotalTime grows on every successful read, including repeated taps on the same
                // clip.
                main.TotalTime = main.TotalTime + milliseconds;
            } catch (Exception e) {
            }

            // Any inputType other than "video" or "image" makes the tap do nothing.
            if (main.inputType.equals("video")) {
                // For example, a 999 ms clip shows the "more than 1 second" dialog, while a 1000
                // ms clip goes on to selection.
                if (milliseconds >= 1000) {
                    selectSingleOrMulti(path, position);
                } else {
                    alertDialog();
                }
            } else if (main.inputType.equals("image")) {
                selectSingleOrMulti(path, position);
            }

        }
    }

    public void alertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main);
        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder.setMessage("Video should be more than 1 second.");
        // The dialog is not cancelable, so only the Ok button, via CancelDialogClickListener,
        // dismisses it.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("Ok", new CancelDialogClickListener());

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    class CancelDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    private void selectSingleOrMulti(String path, int position) {

        // Any other flag value ignores the tap.
        if (main.isHalfviewVisibleflag.equals("multy")) {
            addToMergeSelection(path);
        } else if (main.isHalfviewVisibleflag.equals("single")) {
            selectOnevideo(position);
        }
    }

    private void selectOnevideo(int position) {
        playVideoAtPosition(position);
    }

    /**
     * Static, so it works only through static state: it uses GalleryActivity.navigation as the
     * Context for intents, toasts and transitions.
     */
    static void playVideoAtPosition(int position) {
        GalleryActivity.videourl = mGalleryModelList.get(position).url;

        currentpos = position;
        // Modes are checked in priority order: full screen, then multiple popups when settings
        // allow them, then the single default popup.
        if (FullScreenMode) {
            Intent intent = new Intent(navigation, MainActivity.class);
            intent.putExtra("id", videourl);

            navigation.startActivity(intent);
            navigation.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (settings.getMultipleView()) {

            // counter counts popups started here. At 3 no new popup opens, and servic1, servic2
            // and servic3 are tried in that order, with the first true one chosen.
            if (counter == 3) {
                Toast.makeText(navigation, "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG).show();
            } else if (servic1) {

                // If the URL is already playing in serviceOne, nothing happens and no toast is
                // shown.
                if (!videourl.equals(serviceOne.playingUrl)) {
                    counter++;
                    flag_check_popup2 = 170;
                    Intent service = new Intent(navigation, serviceOne.class);
                    service.putExtra("mode", "popup");
                    navigation.startService(service);
                    Toast.makeText(navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                }
            } else if (servic2) {

                // A serviceOne video height of 1080 blocks a second popup.
                if (serviceOne.videoHeight == 1080) {
                    Toast.makeText(navigation, "Only one Popup allowed ", Toast.LENGTH_SHORT).show();
                } else if (!videourl.equals(serviceOne.playingUrl) && !videourl.equals(serviceTwo.playingUrl)) {
                    counter++;
                    flag_check_popup3 = 300;
                    Intent service = new Intent(navigation, serviceTwo.class);
                    service.putExtra("mode", "popup");
                    navigation.startService(service);
                    Toast.makeText(navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(navigation, "Video already Playing in Popup", Toast.LENGTH_LONG).show();
                }
            } else if (servic3) {
                // The third popup rejects a URL that any of the three services is already playing.
                if (videourl.equals(serviceThree.playingUrl) || videourl.equals(serviceTwo.playingUrl) || videourl.equals(serviceOne.playingUrl)) {

                    Toast.makeText(navigation, "Video already Playing in Popup", Toast.LENGTH_LONG).show();

                } else {

                    counter++;
                    flag_check_popup4 = 400;
                    Intent service = new Intent(navigation, serviceThree.class);
                    service.putExtra("mode", "popup");
                    navigation.startService(service);
                    Toast.makeText(navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // In single-popup mode the limit is checked too, but this branch never increments
            // counter.
            if (counter == 3) {
                Toast.makeText(navigation, "Maximum limit over", Toast.LENGTH_LONG).show();
            } else {

                if (videourl.equals(DefaultService.playingUrl)) {

                    Toast.makeText(navigation, "Video already Playing in Popup", Toast.LENGTH_SHORT).show();

                } else {
                    // Each branch sets its own flag_check_popup field (100, 170, 300 or 400)
                    // before starting its service.
                    flag_check_popup1 = 100;

                    // The resize hint is shown only when DefaultService.instance is null.
                    if (DefaultService.instance == null) {
                        Toast.makeText(navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    }

                    Intent service = new Intent(navigation, DefaultService.class);
                    service.putExtra("mode", "popup");
                    navigation.startService(service);

                    // The slide transition runs on navigation even though a service is started
                    // here, not an activity.
                    navigation.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

        }
    }

    /**
     * The cap allows ten entries: at size 9 the path is added to make ten, and at size 10 the
     * toast is shown instead.
     */
    void addToMergeSelection(String path) {
        clickEnabled = false;
        if (main.selectedVideoPathLocal.size() < 10) {
            clickEnabled = true;
            // The entry pairs the path with the current time in milliseconds narrowed to int.
            main.selectedVideoPathLocal.add(new CustomListCutInfo(path, (int) System.currentTimeMillis()));

            // Clearing the field means the null check below always takes the else branch, which
            // builds a new DragDropAdapter over the whole list each time.
            main.gridAdaptor = null;

            if (main.gridAdaptor != null) {
                main.gridView.setAdapter(main.gridAdaptor);
            } else {
                main.gridAdaptor = new DragDropAdapter(main,
                        main.selectedVideoPathLocal, main.getResources().getInteger(R.integer.column_count));
                main.gridView.setAdapter(main.gridAdaptor);
                main.gridAdaptor.notifyDataSetChanged();
            }
            // The label shows the current list size, for example " 3 Clip".
            main.tv_videoCounter.setText(" " + main.selectedVideoPathLocal.size() + " Clip");

            main.gridAdaptor.notifyDataSetChanged();
        } else {
            clickEnabled = true;
            Toast.makeText(main, main.getResources().getString(R.string.merge_max_video_alert),
                    Toast.LENGTH_LONG).show();
        }
    }
}
