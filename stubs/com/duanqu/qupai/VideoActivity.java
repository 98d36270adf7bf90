/*
 * Stand-in for the Qupai recorder SDK: the record page. Its record button writes a short video
 * (2 s, 480x480, see RecordingWriter) and a JPEG thumbnail of it into the app's files, and returns
 * them as the SDK does: RESULT_OK with a "qupai.edit.result" bundle {path, thumbnail[], duration in
 * microseconds} and the caller's "yixin" extras. Back returns RESULT_CANCELED.
 */
package com.duanqu.qupai;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.engine.session.SessionClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoActivity extends Activity {
    private static final String EXTRA_FACTORY = "qupai.session.factory";
    private static final int SIZE = 480;

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        statusView = new TextView(this);
        statusView.setTextColor(Color.WHITE);
        statusView.setText("Recorder");
        Button record = new Button(this);
        record.setText("Record");
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        layout.addView(statusView);
        layout.addView(record);
        setContentView(layout);
    }

    private void record() {
        File dir = new File(getFilesDir(), "qupai");
        dir.mkdirs();
        String name = "VID_" + System.currentTimeMillis();
        File video = new File(dir, name + ".mp4");
        File thumbnail = new File(dir, name + ".jpg");
        RecordingWriter writer = new RecordingWriter(SIZE, SIZE, 2, 1000);
        try {
            writer.write(video);
            writeThumbnail(thumbnail);
        } catch (IOException e) {
            statusView.setText("Recording failed: " + e.getMessage());
            return;
        }
        Bundle result = new Bundle();
        result.putString("path", video.getAbsolutePath());
        result.putStringArray("thumbnail", new String[]{thumbnail.getAbsolutePath()});
        result.putLong("duration", writer.durationMs() * 1000L);
        Intent data = new Intent();
        data.putExtra("qupai.edit.result", result);
        data.putExtra("yixin", getIntent().getBundleExtra("yixin"));
        setResult(RESULT_OK, data);
        finish();
    }

    private void writeThumbnail(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // The thumbnail is one flat color, not a frame of the written video, unlike the recorder's
        // own thumbnail, which is taken from the recording.
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
    }

    /**
     * Opens the record page.
     */
    public static class Request {
        private final SessionClientFactory factory;
        private Uri projectUri;
        private Intent nextIntent;

        public Request(SessionClientFactory factory, Object project) {
            this.factory = factory;
        }

        public Request setProjectUri(Uri projectUri) {
            this.projectUri = projectUri;
            return this;
        }

        public Request setNextIntent(Intent nextIntent) {
            this.nextIntent = nextIntent;
            return this;
        }

        public Intent toIntent(Context context) {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra(EXTRA_FACTORY, factory);
            if (projectUri != null) {
                intent.setData(projectUri);
            }
            return intent;
        }

        public void startForResult(Fragment fragment, int requestCode) {
            fragment.startActivityForResult(toIntent(fragment.getActivity()), requestCode);
        }
    }
}
