// Stand-in for the image-cropper library's screen: shows the centred crop of the asked ratio and saves it as a JPEG in the cache.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture != null) {
                // The crop is always this centred rectangle, while the library's screen lets the
                // user move and resize the crop window before confirming.
                cropped = crop(picture, intent.getIntExtra(CropImage.EXTRA_RATIO_X, 0),
                        intent.getIntExtra(CropImage.EXTRA_RATIO_Y, 0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A picture that cannot be read or saved ends here with RESULT_CANCELED and a toast,
        // whereas the library finishes with its own error result code and puts the exception in
        // the result.
        if (cropped == null) {
            cancel("Image illisible");
            return;
        }

        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        boolean oval = CropImageView.CropShape.OVAL.name().equals(intent.getStringExtra(CropImage.EXTRA_SHAPE));
        preview.setImageBitmap(oval ? ovalMask(cropped) : cropped);

        Button cancel = new Button(this);
        cancel.setText("Annuler");
        cancel.setOnClickListener(v -> cancel(null));
        Button ok = new Button(this);
        ok.setText("Recadrer");
        ok.setOnClickListener(v -> save());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** The largest rectangle of ratio ratioX:ratioY centred in the picture (the whole picture if a ratio is 0). */
    static Bitmap crop(Bitmap picture, int ratioX, int ratioY) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        if (ratioX <= 0 || ratioY <= 0) {
            return picture;
        }
        int cw = w;
        int ch = h;
        if ((long) w * ratioY > (long) h * ratioX) {
            cw = Math.max(1, (int) ((long) h * ratioX / ratioY));
        } else {
            ch = Math.max(1, (int) ((long) w * ratioY / ratioX));
        }
        return Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private static Bitmap ovalMask(Bitmap picture) {
        Bitmap masked = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(masked).drawOval(new RectF(0, 0, picture.getWidth(), picture.getHeight()), paint);
        return masked;
    }

    private void save() {
        // A new name each time: an ImageView given the same Uri again would not reload it.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            cancel("Enregistrement impossible");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        finish();
    }

    private void cancel(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
