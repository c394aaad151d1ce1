/*
 * Offers fifteen "magic" overlay thumbnails in a grid; tapping one hands its number to
 * AdjustEffectsActivity. OverlayGridAdapter maps each grid position to overlayIds. The click
 * listener shows a non-cancelable wait dialog, then a new thread records position + 1 in the
 * static selectedIndex, launches the activity with category "magic" and closes the dialog.
 */
package com.beltaTra.motionblur.photoglamour;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.beltaTra.motionblur.R;

public class MagicOverlayFragment extends Fragment {
    GridView gridView;
    String categoryLabel = "Frame";
    static String frameLabel = "Frame";
    /**
     * Shared by all instances and holds the last 1-based pick, so position 0 becomes 1 and
     * position 14 becomes 15.
     */
    static int selectedIndex;
    // data source
    int overlayIds[] = new int[]{
            R.drawable.magic1s,
            R.drawable.magic2s,
            R.drawable.magic3s,
            R.drawable.magic4s,
            R.drawable.magic5s,
            R.drawable.magic6s,
            R.drawable.magic7s,
            R.drawable.magic8s,
            R.drawable.magic9s,
            R.drawable.magic10s,
            R.drawable.magic11s,
            R.drawable.magic12s,
            R.drawable.magic13s,
            R.drawable.magic14s,
            R.drawable.magic15s
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.magic_grid, container, false);
        OverlayGridAdapter adapter = new OverlayGridAdapter(getActivity(), overlayIds);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {


              final ProgressDialog dialog=ProgressDialog.show(getActivity(), "",
                      getString(R.string.plzwait), true);
                // Without this, a back press could close the dialog while the thread is still
                // starting the activity.
                dialog.setCancelable(false);

                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            selectedIndex = position+1;

                            Intent i = new Intent(getActivity(), AdjustEffectsActivity.class);
                            // CLEAR_TOP reuses an AdjustEffectsActivity already in the task and
                            // closes whatever lies above it.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("selectedOverlayNumber", position + 1);
                            i.putExtra("categoryname", "magic");
                            startActivity(i);}catch (Exception e){}
                        // Runs whether or not the try failed, because the empty catch swallows any
                        // exception.
                        dialog.dismiss();


                    }
                }).start();

            }
        });

        return view;
    }

}
