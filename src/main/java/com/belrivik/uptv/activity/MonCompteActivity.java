/*
 * Lets the user edit their first name, last name and avatar, then saves them to the server and the
 * local store. Tapping the avatar opens a chooser that offers the gallery plus one entry per
 * camera app. The picked image is resized, cropped to an oval and kept in selectedImageUri. The
 * validate button starts a chain of queries, each launched from the previous one's callback:
 * avatar, then thumbnail, then name update, then user refetch. Without a new image, the chain
 * begins at the name update. The loading spinner is turned on when the chain starts and off on
 * failure or once the refetch returns.
 */
package com.belrivik.uptv.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryGetUser;
import com.belrivik.uptvlib.bdd.web.query.QueryPostAvatar;
import com.belrivik.uptvlib.bdd.web.query.QueryPostAvatarThumbnail;
import com.belrivik.uptvlib.bdd.web.query.QueryUpdateUserInfos;
import com.belrivik.uptvlib.bdd.web.query.onAvatar;
import com.belrivik.uptvlib.bdd.web.query.onLogin;
import com.belrivik.uptvlib.bdd.web.query.onUpdateUserInfos;
import com.belrivik.uptvlib.util.DUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activité permettant de modifier le profil de l'utilisateur (prénom, nom et avatar).
 */
public class MonCompteActivity extends AbstractUpTvActivity implements onAvatar, onUpdateUserInfos, onLogin {

  /**
   * Matches the chooser's result in onActivityResult; the crop screen answers with CropImage's own
   * request code instead.
   */
  public static final int SELECT_PICTURE_REQUEST_CODE = 1001;

  CircleImageView avatar;
  EditText user_firstname;
  EditText user_name;

  /**
   * Loaded from the local store in onCreate; its uid is sent with every query of the save chain.
   */
  User user;

  /**
   * Target file that camera apps write into; it is set on each openImageIntent call and read back
   * when the result carries no data.
   */
  Uri outputFileUri;
  /**
   * Stays null until an image is picked; a non-null value switches saveInfosUser to the avatar
   * chain. It holds the resized image first, then the crop output.
   */
  Uri selectedImageUri;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    animLoadingIcone = findViewById(R.id.loadingPanel);
    animeLoading(false);

    // Initiate toolbar and set it as the action bar
    android.support.v7.widget.Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitleTextColor(getResources().getColor(R.color.background_uptv_blue));
    toolbar.setTitle("Mon compte");
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true); //back button

    user_firstname = findViewById(R.id.mon_compte_profile_firstname);
    user_name = findViewById(R.id.mon_compte_profile_name);

    avatar = findViewById(R.id.profil_avatar);

    avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openImageIntent();
      }
    });

    final Button bValiderInfos = findViewById(R.id.profil_valider);
    bValiderInfos.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveInfosUser();
      }
    });

    // Fields start from the locally stored user; onGetUserFinish later overwrites that store with
    // the server's values.
    user = mUpTvProviderUtils.getUser();
    user_firstname.setText(user.getFirstname());
    user_name.setText(user.getName());

    // A picture path of "default.png" means no uploaded avatar, so the bundled drawable is shown;
    // otherwise the URL is the avatar base URL followed by the stored path.
    if (user.getPicture_path().equals("default.png")) {
      avatar.setImageResource(R.drawable.avatar_550x550px);
    } else {
      String url = UptvWebBdd.getUrlAvatar() + user.getPicture_path();

      // The signature becomes part of Glide's cache key, so whenever the formatted date changes
      // the avatar is fetched again instead of served from cache.
      RequestOptions options = new RequestOptions()
                                    .fitCenter()
                                    .signature(new ObjectKey( DUtils.getCurrentFormatDate()));

      Glide.with(this).asBitmap()
              .load(url)
              .apply(options)
              .into(avatar);
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_mon_compte;
  }

  /**
   * Permet d'ouvrir une boite de dialogue permettant de choisir une image ou de prendre une photo
   */
  public void openImageIntent() {

    // The camera output always goes to Pictures/pic_tmp, so each new photo overwrites the previous
    // one; the FileProvider authority is the package name plus ".fileprovider".
    final File root = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator);
    root.mkdirs();
    final String fname = "pic_tmp";
    final File sdImageMainDirectory = new File(root, fname);
    outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", sdImageMainDirectory);

    // Camera.
    final List<Intent> cameraIntents = new ArrayList<Intent>();
    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    final PackageManager packageManager = getPackageManager();
    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

    // Each camera app gets its own explicit intent carrying EXTRA_OUTPUT, so the full image is
    // written to outputFileUri rather than returned in the result intent.
    for (ResolveInfo res : listCam) {
      final String packageName = res.activityInfo.packageName;
      final Intent intent = new Intent(captureIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(packageName);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
      cameraIntents.add(intent);
    }

    // Filesystem.
    final Intent galleryIntent = new Intent();
    galleryIntent.setType("image/*");
    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
    galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
    // Chooser of filesystem options.
    final Intent chooserIntent = Intent.createChooser(galleryIntent, "Appareil photo ou gallerie ?");
    // Add the camera options.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

    startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are dropped here without reaching super.
    if (resultCode == RESULT_OK) {
      if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
        // A null result intent is treated as a camera capture, since camera apps given
        // EXTRA_OUTPUT may return nothing. An intent without an action counts as a gallery pick;
        // otherwise its action is compared with ACTION_IMAGE_CAPTURE.
        final boolean isCamera;
        if (data == null) {
          isCamera = true;
        } else {
          final String action = data.getAction();
          if (action == null) {
            isCamera = false;
          } else {
            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
          }
        }
        if (isCamera) {
          selectedImageUri = outputFileUri;
        } else {
          if (data == null) {
            selectedImageUri = null;
          } else {
            if (data.getData() != null) {
              selectedImageUri = data.getData();
            } else {
              selectedImageUri = null;
            }
          }
        }
        // The crop screen reports back under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the
        // branch below handles.
        if (selectedImageUri != null) {
          selectedImageUri = DUtils.resizeUriImage(selectedImageUri, this, 50, 1024, 768);
          CropImage.activity(selectedImageUri)
                  .setCropShape(CropImageView.CropShape.OVAL)
                  .setAspectRatio(1, 1)
                  .start(this);
        }
      } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        // The crop output replaces the resized image, so the uploaded avatar is the cropped one.
        selectedImageUri = result.getUri();
        avatar.setImageURI(selectedImageUri);
      } else {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }


  /**
   * Enregistrement des informations (Nom & Prenom)
   *
   */
  private void saveInfosUser() {
    // The spinner stays on through the whole chain; onGetUserFinish or a failure branch turns it
    // off.
    animeLoading(true);
    try {
      // A picked image starts the chain at the avatar upload; otherwise only the names are sent.
      if (selectedImageUri != null) {
        String sAvatarBase64 = (selectedImageUri != null) ? DUtils.convertUriToDataStringBase64Circular(this, selectedImageUri, 100) : "";
        new QueryPostAvatar(this, this).execute(String.valueOf(user.getUid()), sAvatarBase64);
      }
      else
      {
        new QueryUpdateUserInfos(this, this).execute(String.valueOf(user.getUid()), user_firstname.getText().toString(), user_name.getText().toString());
      }

    } catch (Exception e) {
      animeLoading(false);
      e.printStackTrace();
    }
  }

  @Override
  public void onLoginFinish(UptvBddInfo model) {

  }

  @Override
  public void onPostAvatarFinish(UptvBddInfo model) {
    // A null model ends the chain here, and no further query runs: the spinner stops, the failure
    // is told.
    if (model != null) {
      try {
        // The thumbnail is built from the same cropped image, passed through resizeUriImage with
        // 48 and 34.
        String sAvatarThumbnailBase64 = (selectedImageUri != null)
                ? DUtils.convertUriToDataString(this, DUtils.resizeUriImage(selectedImageUri, this, 48, 34))
                : "";
        new QueryPostAvatarThumbnail(this, this).execute(String.valueOf(user.getUid()), sAvatarThumbnailBase64);
      } catch (Exception e) {
        animeLoading(false);
        e.printStackTrace();
        Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
      }
    } else {
      animeLoading(false);
      Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onPostAvatarThumbnailFinish(UptvBddInfo model) {
    // Whatever the thumbnail outcome, including a null model, the name update below still runs;
    // the result is only logged.
    if (model != null) {
      try {
        Log.i("onPostAvatarThumbnailFinish", model.toString());
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
        animeLoading(false);
      }
    }

    new QueryUpdateUserInfos(this, this).execute(String.valueOf(user.getUid()), user_firstname.getText().toString(), user_name.getText().toString());
  }

  @Override
  public void onGetUserFinish(UptvBddInfo model) {
    // The spinner is turned off first, so every branch below, including a null model, leaves it
    // hidden.
    animeLoading(false);
    if (model != null) {
      try {
        if (model.isSuccess()) {

          // Needs a non-empty "user" array, "_id" and a "name" object, or a JSONException leads to
          // the failure toast. A missing picturePath, firstname or lastname becomes an empty
          // string.
          JSONArray user_array = model.getJSONArray("user");
          JSONObject user = user_array.getJSONObject(0);
          JSONObject name = user.getJSONObject("name");

          String uid = user.getString("_id");
          String picturePath = (user.has("picturePath")) ? user.getString("picturePath") : "";
          String firstname = (name.has("firstname")) ? name.getString("firstname") : "";
          String lastname = (name.has("lastname")) ? name.getString("lastname") : "";

          // The arguments go in the order uid, lastname, firstname, picturePath; lastname comes
          // before firstname.
          mUpTvProviderUtils.updateUser(uid, lastname, firstname, picturePath);

          Toast.makeText(MonCompteActivity.this, "Informations mises à jour", Toast.LENGTH_LONG).show();
          // On success the screen closes; on a server refusal it stays open so the user can retry.
          onBackPressed();
        } else {
          String message = model.getMessage();
          Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
      } catch (JSONException e) {
        animeLoading(false);
        Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onUpdateUserInfosFinish(UptvBddInfo model) {
    if (model != null) {
      try {
        // The user is refetched so the local store receives the server's final values, including a
        // new picture path.
        new QueryGetUser(this, this).execute(user.getUid());
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
        animeLoading(false);
      }
    } else {
      animeLoading(false);
      Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
    }
  }
}
