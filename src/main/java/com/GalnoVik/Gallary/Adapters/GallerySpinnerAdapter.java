/*
 * Supplies the gallery spinner's entries from a list of strings. The closed view uses
 * ArrayAdapter's default handling with the given item layout. Each drop-down row is inflated from
 * its own layout and shows the label plus a dot that marks whichever position the activity's
 * gallerySpinner currently has selected.
 */
package com.GalnoVik.Gallary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.kajaru.videopopup.R;

import java.util.List;

public class GallerySpinnerAdapter extends ArrayAdapter<String> {
    int resourceId;
    List<String> items;
    LayoutInflater inflater;
    GalleryActivity activity;

    /**
     * itemLayout goes to ArrayAdapter for the closed view, and the list is also kept so drop-down
     * rows can read labels by position.
     */
    public GallerySpinnerAdapter(GalleryActivity context, List<String> strings, int itemLayout) {
        super(context, itemLayout, strings);
        items = strings;
        resourceId = itemLayout;
        activity = context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.speener_new_adapter, parent, false);
        TextView image = (TextView) rowView.findViewById(R.id.image);
        // The marker follows the activity's gallerySpinner selection, not the position of the row
        // being built: dot2 for the selected row, dot1 for the rest.
        if (activity.gallerySpinner.getSelectedItemPosition() == position)
            image.setBackgroundResource(R.drawable.dot2);
        else
            image.setBackgroundResource(R.drawable.dot1);
        TextView tvName = (TextView) rowView.findViewById(R.id.company);
        tvName.setText(items.get(position));
        return rowView;
    }
}
