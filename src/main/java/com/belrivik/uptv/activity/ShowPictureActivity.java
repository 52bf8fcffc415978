package com.belrivik.uptv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.squareup.picasso.Picasso;

/**
 * The picture of a message, full screen (the shared element of the conversation's row). A tap
 * closes it.
 */
public class ShowPictureActivity extends AbstractUpTvActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        Message message = (Message) bundle.getSerializable(getString(R.string.message_key));

        ImageView image = findViewById(R.id.activity_show_picture_image);
        // As in the conversation: an absolute address is used from its "http", a path is taken on
        // the server.
        String urlPath = message.getUrlImage(Message.SIZE_LARGE_PIC);
        String url = urlPath.contains("http") ? urlPath.substring(urlPath.indexOf("http")) : UptvWebBdd.getUrl() + urlPath;
        Picasso.with(this).load(url).into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_show_picture;
    }
}
