/*
 * Presents fifteen "season" overlay thumbnails and opens AdjustEffectsActivity for the one the
 * user taps. The tap shows a blocking wait dialog. A separate thread writes position + 1 to the
 * static selectedIndex, starts the activity with that number and the category "season", and closes
 * the dialog.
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

public class SeasonOverlayFragment extends Fragment {
    GridView gridView;
    String categoryLabel = "Frame";
    static String frameLabel = "Frame";
    /**
     * Static 1-based pick: the fifth thumbnail (position 4) stores 5. It stays 0 until a tap.
     */
    static int selectedIndex;
    // data source
    int overlayIds[] = new int[]{
            R.drawable.season1s,
            R.drawable.season2s,
            R.drawable.season3s,
            R.drawable.season4s,
            R.drawable.season5s,
            R.drawable.season6s,
            R.drawable.season7s,
            R.drawable.season8s,
            R.drawable.season9s,
            R.drawable.season10s,
            R.drawable.season11s,
            R.drawable.season12s,
            R.drawable.season13s,
            R.drawable.season14s,
            R.drawable.season15s
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.magic_grid, container, false);
        // The adapter keeps this array, so grid position and overlayIds index match.
        OverlayGridAdapter adapter = new OverlayGridAdapter(getActivity(), overlayIds);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                final ProgressDialog dialog=ProgressDialog.show(getActivity(), "",
                        getString(R.string.plzwait), true);
                // Keeps the user from dismissing the wait dialog with a back press while the
                // thread runs.
                dialog.setCancelable(false);

                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            selectedIndex = position+1;

                            Intent i = new Intent(getActivity(), AdjustEffectsActivity.class);
                            // With CLEAR_TOP, an existing AdjustEffectsActivity in the task is
                            // brought forward and the activities above it finish.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("selectedOverlayNumber", position + 1);
                            i.putExtra("categoryname", "season");
                            startActivity(i);
                        }
                        catch (Exception e){}
                        // Reached after the catch, so a failed launch still clears the dialog; the
                        // exception is not logged.
                        dialog.dismiss();


                    }
                }).start();

            }
        });

        return view;
    }

}
