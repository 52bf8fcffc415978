// Stand-in for the audio-recorder library's screen: records 16-bit PCM from the microphone into a WAV file at the given path.
package cafe.adriel.androidaudiorecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class AudioRecorderActivity extends Activity {

    private static final int REQUEST_RECORD_AUDIO = 1;
    private static final int WAV_HEADER_SIZE = 44;

    private String filePath;
    private AudioSource source;
    private AudioChannel channel;
    private AudioSampleRate sampleRate;

    private TextView status;
    private Button recordButton;
    private Button saveButton;

    private volatile boolean recording;
    private volatile IOException failure;
    private Thread worker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH);
        source = (AudioSource) intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_SOURCE);
        channel = (AudioChannel) intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_CHANNEL);
        sampleRate = (AudioSampleRate) intent.getSerializableExtra(AndroidAudioRecorder.EXTRA_SAMPLE_RATE);
        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // This screen has only a status line, a record button and a finish button. The library's
        // recorder screen also shows a timer and lets the user pause, play back and restart the
        // recording before saving.
        status = new TextView(this);
        status.setTextColor(Color.WHITE);
        status.setTextSize(20);
        status.setText("Prêt");
        recordButton = new Button(this);
        recordButton.setText("Enregistrer");
        recordButton.setOnClickListener(v -> startRecording());
        saveButton = new Button(this);
        saveButton.setText("Terminer");
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> save());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(intent.getIntExtra(AndroidAudioRecorder.EXTRA_COLOR, Color.BLACK));
        root.addView(status);
        root.addView(recordButton);
        root.addView(saveButton);
        setContentView(root);

        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false)) {
            startRecording();
        }
    }

    private void startRecording() {
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        final int rate = sampleRate.getRate();
        final int channels = channel.getCount();
        int minSize = AudioRecord.getMinBufferSize(rate, channel.getConfig(), AudioFormat.ENCODING_PCM_16BIT);
        final int frame = channels * 2; // the buffer holds whole frames
        final int bufferSize = Math.max(minSize, rate * frame / 10) / frame * frame;
        final AudioRecord record = new AudioRecord(source.getSource(), rate, channel.getConfig(),
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            cancel("Micro indisponible");
            return;
        }
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(filePath, "rw");
            out.setLength(0);
            out.write(new byte[WAV_HEADER_SIZE]); // filled in on stop, once the size is known
        } catch (IOException e) {
            record.release();
            cancel("Fichier impossible à écrire : " + filePath);
            return;
        }

        recording = true;
        failure = null;
        record.startRecording();
        worker = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            long dataSize = 0;
            try {
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                        dataSize += n;
                    }
                }
                out.seek(0);
                out.write(wavHeader(dataSize, rate, channels));
            } catch (IOException e) {
                failure = e;
            } finally {
                record.stop();
                record.release();
                try {
                    out.close();
                } catch (IOException e) {
                    failure = e;
                }
            }
        }, "AudioRecorder");
        worker.start();
        status.setText("Enregistrement…");
        recordButton.setEnabled(false);
        saveButton.setEnabled(true);
    }

    /** Stops the recording if one runs and waits for its file; true when a complete file was written. */
    private boolean stopRecording() {
        if (worker == null) {
            return false;
        }
        recording = false;
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        worker = null;
        return failure == null;
    }

    static byte[] wavHeader(long dataSize, int rate, int channels) {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataSize))
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1) // PCM
                .putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize);
        return header.array();
    }

    private void save() {
        if (stopRecording()) {
            setResult(RESULT_OK);
            finish();
        } else {
            cancel("L'enregistrement a échoué");
        }
    }

    private void cancel(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                cancel("Micro non autorisé");
            }
        }
    }

    @Override
    public void onBackPressed() {
        stopRecording();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        super.onDestroy();
    }
}
