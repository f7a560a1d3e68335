/*
 * Grid adapter for reorderable video segments. Each cell shows a thumbnail loaded from the segment
 * name and a delete button that calls back into GalleryActivity. The cell at the activity's
 * dragPosition is highlighted.
 */
package com.GalnoVik.Gallary.Ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.GalnoVik.Gallary.Adapters.BaseDynamicGridAdapter;
import com.GalnoVik.Gallary.Model.CustomListCutInfo;
import com.bumptech.glide.Glide;
import com.kajaru.videopopup.R;

import java.util.List;

public class DragDropAdapter extends BaseDynamicGridAdapter {
    /**
     * Static, so it always points at the list passed to the most recent adapter, shared across
     * instances.
     */
    public static List<CustomListCutInfo> listinfo;
    private ImageView image;
    int spanCount=2;
    GalleryActivity activity;

    public DragDropAdapter(GalleryActivity context, List<CustomListCutInfo> items, int spanCount) {
        super(context, items, spanCount);
        listinfo=items;
        this.activity=context;
        this.spanCount=spanCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so highlight and size
        // are rebuilt each time.
        View view=LayoutInflater.from(getHostContext()).inflate(R.layout.grid_segment_adaptor, null);
        // Blue marks the cell matching the activity's current drag position; all other cells get
        // grey.
        if(position==activity.dragPosition){
            view.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#4fa2f2"));
        }else {view.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#cccccc"));}

        image = (ImageView) view.findViewById(R.id.item_img);
        int screenWidth=activity.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        // Cells are square at screen width divided by spanCount+1; e.g. 1080 px with spanCount 2
        // gives 360 × 360.
        imageParams.width=(int) ((double)screenWidth/(double)(spanCount+1));
        imageParams.height=(int) ((double)screenWidth/(double)(spanCount+1));
        image.setLayoutParams(imageParams);

        ImageView imDelete = (ImageView) view.findViewById(R.id.imDeleteSeg);
        imDelete.setTag(""+position);
        // The listener captures the position from bind time, so it deletes whatever clip is at that
        // index when clicked.
        imDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    activity.deleteMergeSegment(position);
            }
        });



        // The segment name is used as the load source; the same drawable serves as both
        // placeholder and error image.
        Glide.with(getHostContext()).load(listinfo.get(position).getSegmentname())
                .placeholder(R.drawable.gallery_backgroundvideo)
                .error(R.drawable.gallery_backgroundvideo)
                .into(image);

        return view;
    }


}
