/*
 * Shows the fifteen "out" overlays as a thumbnail grid and forwards the tapped one to
 * AdjustEffectsActivity. Each tap puts up a wait dialog that cannot be cancelled. A background
 * thread then saves the 1-based choice in the static selectedIndex, starts the activity with
 * "categoryname" set to "out", and dismisses the dialog.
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

public class OutOverlayFragment extends Fragment {
    GridView gridView;
    String categoryLabel = "Frame";
    static String frameLabel = "Frame";
    /**
     * Last choice, static and 1-based; it reads 0 before any tap.
     */
    static int selectedIndex;
    // data source
    int overlayIds[] = new int[]{
            R.drawable.out1s,
            R.drawable.out2s,
            R.drawable.out3s,
            R.drawable.out4s,
            R.drawable.out5s,
            R.drawable.out6s,
            R.drawable.out7s,
            R.drawable.out8s,
            R.drawable.out9s,
            R.drawable.out10s,
            R.drawable.out11s,
            R.drawable.out12s,
            R.drawable.out13s,
            R.drawable.out14s,
            R.drawable.out15s
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.magic_grid, container, false);
        // Grid cell i shows overlayIds[i], so the tapped position also indexes overlayIds.
        OverlayGridAdapter adapter = new OverlayGridAdapter(getActivity(), overlayIds);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {


               final ProgressDialog dialog=ProgressDialog.show(getActivity(), "",
                      getString(R.string.plzwait), true);
                dialog.setCancelable(false);

                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            selectedIndex = position+1;

                            Intent i = new Intent(getActivity(), AdjustEffectsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Carries the same number as selectedIndex: a tap on the first
                            // thumbnail sends 1, not 0.
                            i.putExtra("selectedOverlayNumber", position + 1);
                            i.putExtra("categoryname", "out");
                            startActivity(i);
                        }
                        catch(Exception e){}
                        // Placed after the catch, so the dialog does not stay up when the launch
                        // throws.
                        dialog.dismiss();


                    }
                }).start();

            }
        });

        return view;
    }

}
