/*
 * Lets the user pick one or more gallery pictures and show them on the TV. The picker's result
 * arrives in onActivityResult, which previews the first picture, shows a sending count and starts
 * QueryCastImage with the user's uid and the picture Uris. Its answer reaches onImageInCloud,
 * which passes the returned URLs to HomeActivity.sendMessage as a JSON string and shows how many
 * were sent. The preview and state views are all the state kept between the two steps.
 */
package com.belrivik.uptv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.query.QueryCastImage;
import com.belrivik.uptvlib.bdd.web.query.onCastImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photos on the TV: pictures picked in the gallery are uploaded to the cast API, then the
 * Chromecast is told, through the custom channel, to show them ({"urls": [...]}).
 */
public class MediaFragment extends Fragment implements onCastImage {

    /**
     * Tells the picker's result apart in onActivityResult; startActivityForResult is called on the
     * fragment itself, so the result comes back here.
     */
    private static final int SELECT_PICTURES_REQUEST_CODE = 1001;

    private ImageView preview;
    private TextView state;

    public MediaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media, container, false);
        preview = rootView.findViewById(R.id.frag_media_preview);
        state = rootView.findViewById(R.id.frag_media_state);
        rootView.findViewById(R.id.frag_media_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPictures();
            }
        });
        return rootView;
    }

    private void pickPictures() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        // Asks the picker to allow several pictures in one selection.
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // The chooser lets the user pick which app supplies the pictures.
        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.frag_media_pick)),
                SELECT_PICTURES_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or another request code leaves the preview and state text as they
        // were.
        if (requestCode != SELECT_PICTURES_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // One picture comes as data, several as ClipData.
        ArrayList<Uri> pictures = new ArrayList<>();
        // Three pictures picked, for example, give getItemCount() 3 and three Uris read in order.
        if (data.getClipData() != null) {
            for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                pictures.add(data.getClipData().getItemAt(index).getUri());
            }
        } else if (data.getData() != null) {
            pictures.add(data.getData());
        }
        // Neither form carried a Uri, so there is nothing to upload.
        if (pictures.isEmpty()) {
            return;
        }
        preview.setImageURI(pictures.get(0));
        // The format string gets the count, for example 3 for three pictures.
        state.setText(getString(R.string.frag_media_sending, pictures.size()));
        // The uid folder and the list of Uris are the two execute arguments; the answer comes to
        // onImageInCloud.
        new QueryCastImage(this, getContext()).execute(getCastId(), pictures);
    }

    /**
     * The user's own folder of the cast API: the uid, the same on every device.
     */
    private String getCastId() {
        return ((HomeActivity) getActivity()).getUserUptv().getUid();
    }

    /**
     * The server answers the uploaded pictures' URLs ({"urls": [...]}); they go to the Chromecast.
     */
    @Override
    public void onImageInCloud(UptvBddInfo result) {
        if (result == null || !isAdded()) {
            return;
        }
        try {
            // The "urls" key, not isSuccess, marks success; otherwise the sending text is cleared
            // and the server's message shown.
            if (result.hasKey("urls")) {
                // Only the URLs are passed on, wrapped in a new object and sent as a string
                // through HomeActivity.sendMessage.
                JSONArray urls = result.getJSONArray("urls");
                ((HomeActivity) getActivity()).sendMessage(new JSONObject().put("urls", urls).toString());
                // The count shown is the number of URLs the server returned, which can differ from
                // the number of pictures picked.
                state.setText(getString(R.string.frag_media_sent, urls.length()));
            } else {
                state.setText("");
                Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
        }
    }
}
