/*
 * Crops an image for a calling screen. ClipImageLayout reads its input through the ClipHost
 * methods, which return the intent extras: the source Uri "in", and "width" and "height" with
 * defaults of 500 and 400. The finish button takes the cropped bitmap from the layout and writes
 * it to the file path of the "out" Uri in the "format" extra. The result is set to RESULT_OK only
 * if that write succeeds, and the screen closes either way.
 */
package com.Valrerel.Carry_S.Activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.Valrerel.Carry_S.Expand.ClipImageLayout;
import com.Valrerel.Carry_S.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipActivity extends AppCompatActivity implements ClipImageLayout.ClipHost {

    private String className = getClass().getName();

    private ClipImageLayout clipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);

        initToolbar();
        initViews();
        bindClicks();
    }

    @Override
    public Uri getSourceUri() {
        return (Uri) getIntent().getParcelableExtra("in");
    }

    /**
     * Not part of ClipHost; it is used only when saving, and the Uri's path is treated as a local
     * file.
     */
    public Uri getOutputUri() {
        return (Uri) getIntent().getParcelableExtra("out");
    }

    /**
     * The caller's "width" extra sets the output width; 500 is used when none is given.
     */
    @Override
    public int getOutputWidth() {
        return getIntent().getIntExtra("width", 500);
    }

    @Override
    public int getOutputHeight() {
        return getIntent().getIntExtra("height", 400);
    }

    /**
     * The format is sent by the caller as a serializable extra; getSerializableExtra returns null
     * when the key is absent.
     */
    public Bitmap.CompressFormat getCompressFormat() {
        return (Bitmap.CompressFormat) getIntent().getSerializableExtra("format");
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_clip_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        clipLayout = (ClipImageLayout) findViewById(R.id.activity_clip_imageslayout);
    }

    private void bindClicks() {
        findViewById(R.id.activity_clip_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_clip_finsh).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_clip_back:
                    finish();
                    break;

                case R.id.activity_clip_finsh: {
                    Bitmap bitmap = clipLayout.getBitmap();
                    // RESULT_OK carries no data. The caller reads the file named by "out", so a
                    // file that could not be written leaves the result cancelled.
                    if (saveBitmap(getOutputUri(), bitmap, getCompressFormat()))
                        setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Treats the Uri's path as a local file. Returns false when an IOException occurs or the
     * bitmap could not be written. Quality 70 has no effect for PNG.
     */
    public boolean saveBitmap(Uri outputUri, Bitmap bitmap, Bitmap.CompressFormat format) {
        // The starting value is always replaced, either by compress's result or by false in the
        // catch.
        boolean result = true;
        File f = new File(outputUri.getPath());
        try {
            // The old file is deleted before the stream opens, so a fresh file is written.
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                result = bitmap.compress(format, 70, bos);
                bos.flush();
            } finally {
                // Closing in finally frees the stream even when compress or flush throws; the
                // IOException then reaches the outer catch.
                bos.close();
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }
}
