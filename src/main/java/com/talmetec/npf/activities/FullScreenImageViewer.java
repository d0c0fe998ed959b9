/*
 * Shows one image full screen in a zoomable view that closes on a tap or on back. The "IMAGE"
 * extra holds the source. When the "from" extra is "server", Picasso loads it asynchronously with
 * a loader shown until it succeeds or fails. Any other value decodes a local file through a bounds
 * pass and a sampled pass.
 */
package com.talmetec.npf.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.HelperClass;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FullScreenImageViewer extends AppBaseActivity {
    private ZoomageView zoomageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, since a window feature can't be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image_viewer);
        zoomageView = findViewById(R.id.image_view);
        // A tap anywhere on the image closes the viewer.
        zoomageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            String file = getIntent().getStringExtra("IMAGE");
            // Only the exact text "server" takes the network path.
            if (getIntent().getStringExtra("from").equals("server")) {
                HelperClass.showLoader(FullScreenImageViewer.this);
                // Both callbacks hide the loader, so it is removed whether the load succeeds or
                // fails.
                Picasso.with(FullScreenImageViewer.this).load(file).into(zoomageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        HelperClass.hideLoader();
                    }

                    @Override
                    public void onError() {
                        HelperClass.hideLoader();
                    }
                });
            } else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The local file is decoded sampled down by halves while both sides stay over 1000
                // pixels, as a camera photo at full size can exhaust memory. If decoding fails, the
                // result is null and the view shows no image.
                bmOptions.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
                // returns no bitmap.
                BitmapFactory.decodeFile(new File(file).getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = ChatScreen.calculateInSampleSize(bmOptions, 1000, 1000);
                bmOptions.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(new File(file).getAbsolutePath(), bmOptions);
                zoomageView.setImageBitmap(bitmap);
            }


        } catch (IllegalArgumentException e) {
            // Hides the loader in case the server path showed it before the exception.
            HelperClass.hideLoader();
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the viewer directly.
        finish();
    }
}
