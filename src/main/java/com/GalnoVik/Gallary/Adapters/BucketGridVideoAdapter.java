/*
 * Shows media folders ("buckets") as a single-column RecyclerView list, each row with a thumbnail,
 * name and parent directory. Tapping a row queries MediaStore for that folder's images or videos,
 * depending on the activity's inputType. It then replaces the activity's grid adapter with a
 * GridViewVideoAdapter built from the results. The class reads and writes GalleryActivity state
 * directly (isBucketload, imagegrid, videoCursor, mGridAdapterVideo, currentPath, gallerySpinner),
 * so it must be created with a fully set-up activity.
 */
package com.GalnoVik.Gallary.Adapters;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GalnoVik.Gallary.Model.MediaModel;
import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.Gallary.config.BucketEntry;
import com.bumptech.glide.Glide;
import com.kajaru.videopopup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BucketGridVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each constructor call with a non-empty list overwrites it for every instance,
     * with a value from 1 to 3 chosen by setIndex.
     */
    public static int AD_INDEX = 2;
    public static int AD_FORM = 2;
    LayoutInflater inflater;
    private int mWidth;
    /**
     * getItemViewType returns AD_TYPE when an entry's flag is set and POST_TYPE otherwise;
     * onCreateViewHolder inflates the same row layout for both.
     */
    private int AD_TYPE = 2, POST_TYPE = 1;
    private GalleryActivity mContext;
    private ArrayList<BucketEntry> mBucketEntryList;
    private boolean mIsFromVideo;
    public static BucketGridVideoAdapter context;
    int selectedBucketId = 0;
    int spareIndexA = 0, spareIndexB = 0;
    List<Object> pendingItems =new ArrayList<Object>();

    /**
     * Marks the activity's bucket list as loaded and switches its shared grid to a one-column
     * GridLayoutManager before this adapter is attached.
     */
    public BucketGridVideoAdapter(GalleryActivity context, int UNIT_LIMIT, ArrayList<BucketEntry> list, boolean isFromVideo) {
        GalleryActivity.isBucketload=1;
        this.mBucketEntryList = list;
        this.mContext = context;
        if (mContext instanceof GalleryActivity)
            mContext.imagegrid.setLayoutManager(new GridLayoutManager(mContext, 1));
        // With an empty list setIndex is not called, because its loop could not finish, so
        // AD_INDEX keeps whatever value it had before.
        if (mBucketEntryList.size() >= 1)
            AD_INDEX = setIndex();
        mIsFromVideo = isFromVideo;
        inflater = LayoutInflater.from(mContext);
    }

    @SuppressLint("NewApi")
    private static int getDimension() {
        Display display = GalleryActivity.navigation.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width > height)
            return height;
        else
            return width;
    }

    /**
     * The selection matches both display name and bucket id, so two folders that share a name are
     * not merged. The cursor is kept on the activity, and any exception is printed and swallowed,
     * leaving the current grid in place.
     */
    private void initPhoneImages(String bucketName, int bucketid) {
        try {
            Uri contentUri = mContext.inputType.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // bucket name and id are bound as arguments rather than concatenated into the query
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? And " + MediaStore.Images.Media.BUCKET_ID + " = ?";
            String[] selectionArgs = new String[]{bucketName, String.valueOf(bucketid)};

            String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID};
            // Newest items first, by DATE_TAKEN.
            String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            mContext.videoCursor = mContext.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
            setAdapter(mContext.videoCursor, bucketName, bucketid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one unselected MediaModel per cursor row. An empty cursor leaves the activity's
     * adapter unchanged.
     */
    private void setAdapter(Cursor imagecursor, String name, int bucketid) {
        boolean isVideo = mContext.inputType.equals("video");
        if (imagecursor.getCount() > 0) {
            List<MediaModel> list = new ArrayList<MediaModel>();
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // endsWith is case-sensitive, so "clip.flv" is skipped but "clip.FLV" is kept.
                if (!imagecursor.getString(dataColumnIndex).toString().endsWith(".flv")) {
                    list.add(new MediaModel(imagecursor.getString(dataColumnIndex).toString(), false));
                }
            }
            if (mContext instanceof GalleryActivity) {
                // The new adapter receives this adapter, the bucket name and the id, and replaces
                // this one on the same imagegrid.
                mContext.mGridAdapterVideo = new GridViewVideoAdapter(mContext, 0, list, false, this, name, bucketid);
                mContext.imagegrid.setAdapter(mContext.mGridAdapterVideo);
            }
        }
    }

    /**
     * Rounds to the nearest pixel; e.g. 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    public int convertDpToPixels(int size) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (size * scale + 0.5f);
        return dpAsPixels;
    }

    @Override
    public int getItemCount() {
        return mBucketEntryList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return (mBucketEntryList.get(position).getFlag()) ? AD_TYPE : POST_TYPE;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The screen width is read again on every bind so rotation is picked up; the thumbnail
        // becomes a square of a quarter width, e.g. 270 px on a 1080 px screen.
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder postViewHolder = (ViewHolder) holder;
        final LinearLayout mediachooserparent = (LinearLayout) (postViewHolder.thumbnail.getParent());
        try {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) postViewHolder.thumbnail.getLayoutParams();
            layoutParams.width = mWidth / 4;
            layoutParams.height = mWidth / 4;
            postViewHolder.thumbnail.setLayoutParams(layoutParams);


            // The placeholder and the error image are the same drawable. Any exception here is
            // ignored so the name and path below still get bound.
            Glide.with(mContext)
                    .load(mBucketEntryList.get(position).bucketUrl.toString())
                    .placeholder(R.drawable.gallery_backgroundvideo)
                    .error(R.drawable.gallery_backgroundvideo)
                    .into(postViewHolder.thumbnail);
        } catch (Exception e) {
        }
        // The listener captures the bind-time position. The folder name comes from the row's name
        // view, which is set from bucketName below.
        mediachooserparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView textViewFolderName = (TextView) v.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
                // The query and adapter swap run before the path label is updated, the spinner is
                // hidden and the selected bucket id is recorded.
                initPhoneImages(textViewFolderName.getText().toString(), mBucketEntryList.get(position).bucketId);
                if (mContext instanceof GalleryActivity) {
                    mContext.currentPath.setText(textViewFolderName.getText().toString());
                }
                mContext.gallerySpinner.setVisibility(View.GONE);
                selectedBucketId = mBucketEntryList.get(position).bucketId;
            }
        });
        postViewHolder.nameView.setText(mBucketEntryList.get(position).bucketName);
        try {
            // Shows the directory holding bucketUrl, e.g. "/sdcard/DCIM/Camera/a.mp4" shows
            // "/sdcard/DCIM/Camera".
            File bucketFile = new File(mBucketEntryList.get(position).bucketUrl);
            postViewHolder.pathView.setText(bucketFile.getParent());
        } catch (Exception e) {
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_bucket_adapter, parent, false));
    }

    /**
     * Draws 1 to 3 and retries while the draw exceeds the list size. With 2 entries, draws of 3
     * are rejected, giving 1 or 2. At least one entry is needed so that 1 is always accepted.
     */
    public int setIndex() {
        int index;
        Random random = new Random();
        do {
            index = random.nextInt(3) + 1;
        } while (mBucketEntryList.size() < index);
        return index;
    }

    /**
     * This class contains a single row for a recyclerview
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final BucketGridVideoAdapter adapter;
        ImageView thumbnail;
        TextView nameView;
        TextView pathView;

        /**
         * Looks up the thumbnail, name and path views once per row so binding does not repeat
         * findViewById.
         */
        public ViewHolder(BucketGridVideoAdapter bucketgridvideoadapter, View itemView) {
            super(itemView);
            adapter = bucketgridvideoadapter;
            thumbnail = (ImageView) itemView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            nameView = (TextView) itemView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            pathView = (TextView) itemView.findViewById(R.id.nameTextViewBucketPath);
        }
    }

}
