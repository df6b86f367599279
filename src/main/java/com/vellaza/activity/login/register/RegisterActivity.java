/*
 * Collects a phone number, password and repeated password, checks them in a fixed order, and on
 * success opens RegisterSchoolActivity for a result with request code 3, passing phone and
 * password along. Tapping the avatar opens photoDialog. onActivityResult then drives the image
 * flow: request codes 0 and 1 hand an image URI to photoDialog.startPhotoZoom, and code 2 takes
 * the cropped bitmap, shows it and keeps it as Base64 in headImg. Code 3 passes the later step's
 * data back to this screen's caller with result 200 and closes this screen.
 */
package com.vellaza.activity.login.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.HaveSdCardUtil;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.PhotoDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {
    // 用户头像
    private ImageView userimg;

    // 对话框
    private PhotoDialogUtil photoDialog;

    /**
     * Base64 text of the last cropped avatar JPEG, set in onActivityResult case 2; stays null
     * until a crop returns a bitmap.
     */
    private String headImg = null;

    /**
     * Phone and password are refreshed from the input fields by each nextStep call that passes the
     * double-click check.
     */
    private String phone = null;

    private String password = null;

    // 用户名密码验证失败时的动画效果
    private Animation anim = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // 进行手势判断
        gestureDetector = new GestureDetector(this, onGestureListener);
        // initViews must run before initEvents, because initEvents attaches the listener to
        // userimg, which initViews assigns.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        setTitle("注册");
        anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        userimg = (ImageView) findViewById(R.id.register_head_sculpture);
        photoDialog = new PhotoDialogUtil(this);
    }

    @Override
    protected void initEvents() {
        Button nextStepButton = (Button) findViewById(R.id.register_commond_submit);
        userimg.setOnClickListener(listener);
        nextStepButton.setOnClickListener(listener);
    }

    /**
     * Routes clicks by view id, so the avatar image and the next-step button share one listener.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int mtype = v.getId();
            switch (mtype) {
                case R.id.register_head_sculpture:
                    photoDialog.showPhotoDialog();
                    break;
                case R.id.register_commond_submit:
                    nextStep();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 下一步(选择学校)
     */
    protected void nextStep() {
        // 防止重复点击
        if (!TouchActivityManagerUtil.isFastDoubleClick()) {
            // The checks below run in order and stop at the first failure, which shakes that field
            // and shows its toast; for example, an empty phone never reaches isMobileNO, and "123"
            // fails isMobileNO before the password is looked at.
            EditText phoneEditText = (EditText) findViewById(R.id.register_username);
            phone = phoneEditText.getText().toString();
            EditText passEditText = (EditText) findViewById(R.id.register_password);
            password = passEditText.getText().toString();
            EditText repeatPassEditText = (EditText) findViewById(R.id.register_password_repeat);
            String passwordRepeat = repeatPassEditText.getText().toString();
            if (VellaZaUtils.isNull(phone)) {
                phoneEditText.startAnimation(anim);
                Toast.makeText(this, "手机号码不能为空.", Toast.LENGTH_SHORT).show();
            } else if (!VellaZaUtils.isMobileNO(phone)) {
                phoneEditText.startAnimation(anim);
                Toast.makeText(this, "请检查手机号码是否正确.", Toast.LENGTH_SHORT).show();
            } else if (VellaZaUtils.isNull(password)) {
                passEditText.startAnimation(anim);
                Toast.makeText(this, "密码不能为空.", Toast.LENGTH_SHORT).show();
            } else if (VellaZaUtils.isNull(passwordRepeat)
                    || !password.equals(passwordRepeat)) {
                // An empty repeat and a repeat that differs from the password both end here with
                // the same message.
                repeatPassEditText.startAnimation(anim);
                Toast.makeText(this, "请检查密码是否一致.", Toast.LENGTH_SHORT).show();
            } else {
                Intent registerSchoolIntnet = new Intent(this,
                        RegisterSchoolActivity.class);
                registerSchoolIntnet.putExtra("phone", phone);
                registerSchoolIntnet.putExtra("password", password);
                // Request code 3 is matched by case 3 in onActivityResult, which forwards the
                // returned data with result 200.
                startActivityForResult(registerSchoolIntnet, 3);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        }
    }

    /**
     * Public handler taking a View that passes the view straight to photoDialog.on_click.
     */
    public void on_click(View v) {
        photoDialog.on_click(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code, so backing out of the school step
        // leaves this screen open.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    photoDialog.startPhotoZoom(data.getData());
                    break;
                case 1:
                    if (HaveSdCardUtil.hasSdcard()) {
                        // The camera result is read from a fixed file name under
                        // PathUtils.ROOT_PATH_CACHE rather than from the returned intent.
                        File temp = new File(
                                PathUtils.ROOT_PATH_CACHE + "temp_faceImage.jpg");
                        photoDialog.startPhotoZoom(Uri.fromFile(temp));
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // The temp camera file is deleted on a separate thread so the UI thread does
                    // not wait on file I/O; the crop result itself comes from the intent extras.
                    final File temp = new File(
                            PathUtils.ROOT_PATH_CACHE + "temp_faceImage.jpg");
                    if (temp.exists()) {
                        Thread deleteFile = new Thread() {
                            public void run() {
                                temp.delete();
                            }
                        };
                        deleteFile.start();
                    }
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            if (photo != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // JPEG quality 100 keeps full quality; Base64.DEFAULT inserts line
                                // breaks into the encoded text.
                                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                userimg.setImageBitmap(photo);
                                headImg = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            }
                        }
                    }
                    // The dialog is cancelled whether or not a bitmap came back.
                    photoDialog.dialog.cancel();
                    break;
                case 3:
                    setResult(200, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
