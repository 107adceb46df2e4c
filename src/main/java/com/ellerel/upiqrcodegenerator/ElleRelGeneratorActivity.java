package com.ellerel.upiqrcodegenerator;

import android.os.Bundle;
import android.os.StrictMode;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Result screen: shows the QR image at the "fileurl" extra. imageDownload fetches it on the calling
 * thread, so this screen permits network access on the main thread.
 */
public class ElleRelGeneratorActivity extends AppCompatActivity {
    ImageView imgqr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        imgqr = new ImageView(this);
        setContentView(imgqr);
        new imageDownload().downloadfile(getIntent().getStringExtra("fileurl"), imgqr);
    }
}
