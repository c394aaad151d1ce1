/*
 * Adapts an array of drawable resource ids to a grid, one thumbnail per id, each shown in the
 * imageView of a frame_grid_item layout.
 */
package com.beltaTra.motionblur.photoglamour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltaTra.motionblur.R;

public class OverlayGridAdapter extends BaseAdapter {
    Context context;
    int[] overlayIds;

    public OverlayGridAdapter(Context context, int[] overlayIds) {
        this.context = context;
        this.overlayIds = overlayIds;
    }

    @Override
    public int getCount() {
        return overlayIds.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the resource id; the fragments work from the position
        // their click listener receives.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View gridView = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell keeps its inflated layout and only a fresh one is inflated; either way,
        // the image is reset for position i below.
        if (convertView == null) {
            gridView = new View(context);
            gridView = inflater.inflate(R.layout.frame_grid_item, null);
        }

        ImageView imageView = (ImageView) gridView
                .findViewById(R.id.imageView);

        imageView.setImageResource(overlayIds[i]);
        return gridView;
    }

}
