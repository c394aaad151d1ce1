/*
 * Lists the files in the app-named folder on external storage as a grid of thumbnails, sorted by
 * name in reverse. Tapping a cell opens that file on ShareActivityNew, with its path passed as the
 * "uri" extra. The adapter and the click listener share the one pictures list built in onCreate,
 * so grid position i is the same file in both. A missing folder gives an empty grid and a toast.
 */
package com.beltaTra.motionblur.blureffects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltaTra.motionblur.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * "My pictures": the pictures ImageUtils.saveBitmap wrote, newest first. A tap opens one on the
 * share screen.
 */
public class SavedHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_grid);
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        File[] files = folder.listFiles();
        final List<File> pictures = new ArrayList<>();
        // listFiles returns null when the folder does not exist or is not a directory, as before
        // anything is saved. That case leaves the list empty.
        if (files != null) {
            pictures.addAll(Arrays.asList(files));
        }
        // The names carry the save time, so the last name is the newest picture.
        Collections.sort(pictures, Collections.<File>reverseOrder());
        if (pictures.isEmpty()) {
            Toast.makeText(this, R.string.no_pictures, Toast.LENGTH_SHORT).show();
        }
        final BitmapFactory.Options thumbnail = new BitmapFactory.Options();
        // Each side is decoded at a quarter, so a thumbnail holds a sixteenth of the pixels. A
        // 1024 x 768 picture, for example, becomes 256 x 192.
        thumbnail.inSampleSize = 4;
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // Resource id 0 is never inflated, because this getView builds each cell itself and never
        // calls the superclass.
        gridView.setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, but its thumbnail is decoded from the file again on
                // every call.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.frame_grid_item, parent, false);
                ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(
                        BitmapFactory.decodeFile(getItem(position).getPath(), thumbnail));
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SavedHistoryActivity.this, ShareActivityNew.class);
                intent.putExtra("uri", pictures.get(position).getPath());
                startActivity(intent);
            }
        });
    }
}
