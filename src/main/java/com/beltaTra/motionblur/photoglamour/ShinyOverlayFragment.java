/*
 * Lists fifteen "shiny" overlays in a thumbnail grid and launches AdjustEffectsActivity for a
 * tapped one. Each tap shows a non-cancelable wait dialog. A worker thread stores the 1-based pick
 * in the static selectedIndex, starts the activity with category "shiny", waits one second and
 * then dismisses the dialog.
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

public class ShinyOverlayFragment extends Fragment {
    GridView gridView;
    String categoryLabel = "Frame";
    static String frameLabel = "Frame";
    /**
     * Static and 1-based: the last thumbnail (position 14) stores 15.
     */
    static int selectedIndex;
    // data source
    int overlayIds[] = new int[]{
            R.drawable.shiny1s,
            R.drawable.shiny2s,
            R.drawable.shiny3s,
            R.drawable.shiny4s,
            R.drawable.shiny5s,
            R.drawable.shiny6s,
            R.drawable.shiny7s,
            R.drawable.shiny8s,
            R.drawable.shiny9s,
            R.drawable.shiny10s,
            R.drawable.shiny11s,
            R.drawable.shiny12s,
            R.drawable.shiny13s,
            R.drawable.shiny14s,
            R.drawable.shiny15s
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


              final  ProgressDialog dialog=ProgressDialog.show(getActivity(), "",
                      getString(R.string.plzwait), true);
                // Back presses cannot close the dialog; only the thread's dismiss call does.
                dialog.setCancelable(false);

                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try{ selectedIndex = position+1;

                            Intent i = new Intent(getActivity(), AdjustEffectsActivity.class);
                            // CLEAR_TOP closes the activities above an AdjustEffectsActivity
                            // already in the task, so that instance handles the intent.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("selectedOverlayNumber", position + 1);
                            i.putExtra("categoryname", "shiny");
                            startActivity(i);
                            // The one-second sleep keeps the dialog up after startActivity
                            // returns. If the launch or the sleep throws, the empty catch skips
                            // the rest of the try and the dialog closes at once.
                            Thread.sleep(1000);}catch (Exception e){}
                        dialog.dismiss();

                    }
                }).start();


            }
        });

        return view;
    }

}
