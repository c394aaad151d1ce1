/*
 * Lets the user pick one of fifteen color overlays from a thumbnail grid and opens
 * AdjustEffectsActivity for it. A tap raises a blocking progress dialog. A worker thread then
 * stores the 1-based pick in the static selectedOverlay, starts the activity with that number and
 * the category "color", and dismisses the dialog.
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

public class ColorOverlayFragment extends Fragment {
    GridView gridView;
    String categoryLabel = "Frame";
    static String frameLabel = "Frame";
    /**
     * Static, so the last pick outlives this fragment. It reads 0 until the first tap, then 1 to
     * 15.
     */
    static int selectedOverlay;
    
    // data source
    int resIds[] = new int[]{
            R.drawable.m1s,
            R.drawable.m2s,
            R.drawable.m3s,
            R.drawable.m4s,
            R.drawable.m5s,
            R.drawable.m6s,
            R.drawable.m7s,
            R.drawable.m8s,
            R.drawable.m8s,
            R.drawable.m10s,
            R.drawable.m11s,
            R.drawable.m12s,
            R.drawable.m13s,
            R.drawable.m14s,
            R.drawable.m15s
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.magic_grid, container, false);
        // The adapter indexes resIds by grid position, so the position a tap reports also indexes
        // this array.
        OverlayGridAdapter adapter = new OverlayGridAdapter(getActivity(), resIds);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

               final ProgressDialog dialog=ProgressDialog.show(getActivity(), "",
                        getString(R.string.plzwait), true);
                dialog.setCancelable(false);
                new Thread(new Runnable() {


                    @Override
                    public void run() {
                       try{
                           // Positions are 0-based and picks are 1-based: tapping the third
                           // thumbnail (position 2) stores 3 and sends 3 as
                           // "selectedOverlayNumber".
                           selectedOverlay = position + 1;

                           Intent i = new Intent(getActivity(), AdjustEffectsActivity.class);
                           // With CLEAR_TOP, an AdjustEffectsActivity already in the task receives
                           // this intent and the activities above it close, instead of a second
                           // copy stacking up.
                           i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           i.putExtra("selectedOverlayNumber", position + 1);
                           i.putExtra("categoryname", "color");
                           startActivity(i);



                        }
                        catch(Exception e)
                        {
                        }
                        // Sits after the try/catch, so the dialog closes even when starting the
                        // activity throws; the exception itself is dropped silently.
                        dialog.dismiss();

                    }


                }).start();


            }
        });

        return view;
    }

}
