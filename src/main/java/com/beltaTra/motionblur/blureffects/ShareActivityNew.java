package com.beltaTra.motionblur.blureffects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beltaTra.motionblur.R;

import java.io.File;

/**
 * Shows a saved picture and shares it. The extra "uri" is the file's path, as
 * ImageUtils.saveBitmap returns it.
 */
public class ShareActivityNew extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final String path = getIntent().getStringExtra("uri");
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // Uri.fromFile builds a file URI from the path captured in onCreate. The display
                // decodes the same path, so the picture shown is the one shared.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(share, ""));
            }
        });
    }
}
