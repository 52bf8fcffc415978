/*
 * Wraps the system video-capture intent: onCreate starts the camera app, and onActivityResult
 * copies the returned video into a new file in the app's own storage and finishes with that file's
 * absolute path under "videofile". A missing camera app, a cancelled capture or a failed copy all
 * end as RESULT_CANCELED.
 */
package com.belrivik.uptv.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video with the camera app and returns RESULT_OK with the path of the file in the
 * "videofile" extra, or RESULT_CANCELED. The camera's video is copied into the app's external
 * files folder (no file Uri leaves the app).
 */
public class VideoRecordActivity extends AppCompatActivity {

    private static final String TAG = "VideoRecordActivity";
    private static final int REQUEST_VIDEO_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: after a recreation, such as a rotation, the capture is already
        // running and its result is still delivered, so starting it again would open a second
        // camera.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No camera app", e);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO_CAPTURE) {
            return;
        }
        // Set first so that every path below that does not complete the copy, an IOException
        // included, finishes as cancelled.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // Falls back to internal files when getExternalFilesDir gives null; the millisecond
            // stamp makes each name, like video_<millis>.mp4, new on each call.
            File video = new File(dir != null ? dir : getFilesDir(), "video_" + System.currentTimeMillis() + ".mp4");
            // try-with-resources closes both streams even on failure, and copying in 8 KB chunks
            // until read returns -1 keeps memory flat for long videos.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(video)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Reached only after the whole stream has been written.
                setResult(RESULT_OK, new Intent().putExtra("videofile", video.getAbsolutePath()));
            } catch (IOException e) {
                Log.e(TAG, "Video not copied", e);
            }
        }
        finish();
    }
}
