/*
 * Lets the signed-in user change their avatar and nickname. For the avatar, a dialog chooses
 * between the camera and the gallery. Either result arrives in onActivityResult, is cropped to a
 * square of at most 256×256 in cropped.jpg in the cache dir, and the crop's file path is uploaded
 * through the presenter while a progress HUD shows. The nickname dialog sends the typed text to
 * the presenter. The presenter reports back through onUploadSuccess, onChangeNameSuccess or
 * onFailed, each of which dismisses the HUD, and the two success callbacks update both Rush2.i's
 * current user and the views. mPhotoUri is set when the camera is launched and read when its
 * result returns.
 */
package com.meltetec.rush2.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bumptech.glide.Glide;
import com.meltetec.rush2.R;
import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.presenter.ProfilePresenter;
import com.soundcloud.android.crop.Crop;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(ProfilePresenter.class)
public class ProfileActivity extends AuthBaseActivity<ProfilePresenter> {

    /**
     * These request codes tell onActivityResult which launch a result belongs to.
     * GALLERY_REQUEST_CODE and REQUEST_IMAGE_CAPTURE send their image to the cropper, and
     * Crop.REQUEST_CROP comes back from the cropper itself.
     */
    static final int GALLERY_REQUEST_CODE = 1;
    static final int REQUEST_IMAGE_CAPTURE = 0;
    static final int REQUEST_PERMISSION = 100;
    Uri mPhotoUri;
    Uri mDestinationUri;

    ImageView ivHead;
    TextView tvName;
    SVProgressHUD mSVProgressHUD;

    /**
     * Receives the outcome of the permission request made when the avatar row is tapped; only a
     * denial with request code 200 has any handling.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                Toast.makeText(ProfileActivity.this, "需要使用照片权限", Toast.LENGTH_SHORT);
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle("修改个人信息");

        // A single fixed destination, so each crop overwrites the previous one.
        mDestinationUri = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        mSVProgressHUD = new SVProgressHUD(this);

        tvName = findViewById(R.id.tv_name);
        tvName.setText(Rush2.i.getCurrentUser().getName());
        ivHead = findViewById(R.id.iv_head);
        Glide.with(this).load(Rush2.i.getCurrentUser().getHeadUrl()).into(ivHead);

        // 更换头像，直接调用系统相机和相册包
        View line1 = findViewById(R.id.line1);
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                final CharSequence[] charSequences = {"拍照", "相册"};
                // The permission request starts and the chooser dialog is then shown straight
                // away, without waiting for the callback.
                AndPermission.with(ProfileActivity.this)
                        .requestCode(REQUEST_PERMISSION)
                        .permission(Permission.CAMERA)
                        .permission(Permission.STORAGE)
                        .callback(listener)
                        .start();


                new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle("选择头像")
                        .setItems(charSequences, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which==0) {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Launches only when some app can handle image capture;
                                    // otherwise the tap does nothing beyond the toast.
                                    if (takePictureIntent.resolveActivity(ProfileActivity.this.getPackageManager()) != null) {
                                        try {
                                            File photoFile = createImageFile();
                                            Uri photoUri;
                                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                photoUri = FileProvider.getUriForFile(ProfileActivity.this,
                                                        "com.meltetec.rush2.fileProvider",
                                                        photoFile);
                                            }else{
                                                photoUri = Uri.fromFile(photoFile);
                                            }
                                            // The camera writes to EXTRA_OUTPUT instead of
                                            // returning the image in the result intent, so the URI
                                            // is kept here for REQUEST_IMAGE_CAPTURE.
                                            mPhotoUri = photoUri;
                                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                            ProfileActivity.this.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }else{
                                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    ProfileActivity.this.startActivityForResult(pickIntent, GALLERY_REQUEST_CODE);
                                }
                                // Toasts the label of the chosen item for both camera and gallery.
                                Toast.makeText(ProfileActivity.this, charSequences[which], Toast.LENGTH_SHORT).show();
                            }
                        }).show();



            }
        });

        View line2 = findViewById(R.id.line2);
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                AlertDialog.Builder alert = new AlertDialog.Builder(ProfileActivity.this);

                alert.setTitle("修改您的昵称：");

                final EditText input = new EditText(ProfileActivity.this);
                alert.setView(input);

                alert.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is sent as typed, empty or not, and the HUD stays up until the
                        // presenter calls back.
                        getPresenter().changeName(input.getText().toString());
                        mSVProgressHUD.showWithStatus("保存中");
                    }
                });

                alert.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                alert.show();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Cancelled picks and crops are ignored, leaving the screen unchanged; a failed crop
        // toasts its error.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case GALLERY_REQUEST_CODE:
                    // A gallery pick returns its image URI in the result intent's data.
                    startCropActivity(resultIntent.getData());
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    startCropActivity(mPhotoUri);
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, resultIntent);
                    break;
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // A cancelled or failed crop still goes to handleCrop, which shows a toast only for
            // RESULT_ERROR.
            handleCrop(resultCode, resultIntent);
        }
    }


    public void startCropActivity(Uri uri) {
        // The crop is square and scaled down to at most 256×256, and is written to
        // mDestinationUri.
        Crop.of(uri, mDestinationUri).asSquare().withMaxSize(256, 256).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            mSVProgressHUD.showWithStatus("保存中");
            // Uploads the local file path of the cropped image; the HUD is dismissed by
            // onUploadSuccess or onFailed.
            getPresenter().uploadHead(Crop.getOutput(result).getPath());
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated number between prefix and suffix, so two photos taken
        // in the same second still get different names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );


        return image;
    }

    /**
     * Called by the presenter once the avatar is stored; the remote URL replaces the user's head
     * URL and is loaded into the view.
     */
    public void onUploadSuccess(String remoteUrl, String localPath){
        Rush2.i.getCurrentUser().setHeadUrl(remoteUrl);
        Glide.with(this).load(remoteUrl).into(ivHead);

        mSVProgressHUD.dismiss();
    }

    /**
     * The name shown comes from the server's returned user, not from the text typed into the
     * dialog.
     */
    public void onChangeNameSuccess(final User u){
        Rush2.i.getCurrentUser().setName(u.getName());
        tvName.setText(u.getName());

        mSVProgressHUD.dismiss();
    }

    public void onFailed(int status, String msg){
        mSVProgressHUD.dismiss();
        // Only the status code is shown; msg is not displayed.
        Toast.makeText(this, String.format("网络操作失败[%s]，请重试！", status),Toast.LENGTH_SHORT).show();
    }

}
