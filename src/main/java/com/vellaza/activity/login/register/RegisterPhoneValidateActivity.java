/*
 * Final registration step: it receives phone, password and location, school and class IDs from the
 * launching intent, requests an SMS code and then submits the registration. The code button's
 * clickable state serves as the guard against repeated requests: getPhoneValidateCode turns it
 * off, and every failure path turns it back on. Only a code "200" reply keeps it off, until a
 * 60-second countdown ends. On a successful registration the screen either opens VellaZaLogin for
 * an automatic login or, when the user was anonymous, broadcasts refresh actions and returns
 * result 100 with the same login data.
 */
package com.vellaza.activity.login.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.MD5Util;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "HandlerLeak"})
public class RegisterPhoneValidateActivity extends BaseActivity {
    // 用户输入手机号码
    private String phone = null;

    // 用户输入密码
    private String password = null;

    //用户输入验证码
    private String checkCode = null;

    // Created lazily on the first connected submit and reused after that; sucListener and
    // errListener dismiss it, and both run only after a post that showed it.
    private LoadingDialogUtil progressDialog = null;

    // Kept as a field because the request listeners and the countdown change its text and
    // clickable state.
    private Button codeButton = null;

    // 用户手机验证失败时的动画效果
    private Animation anim = null;

    // Province, city, county and school IDs are read from the intent in initViews; registerUser
    // sends only classID, as eclassID.
    private String provinceID = null;

    private String cityID = null;

    private String countyID = null;

    private String schoolID = null;

    private String classID = null;

    //当前用户是否是匿名用户
    private boolean isAnonUser = false;

    //倒计时
    private CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_phone_validate);
        // 进行手势判断
        gestureDetector = new GestureDetector(this, onGestureListener);
        // Intent extras that are absent come back as null, so any of these fields may be null.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        setTitle("手机验证");
        anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        provinceID = getIntent().getStringExtra("provinceID");
        cityID = getIntent().getStringExtra("cityID");
        countyID = getIntent().getStringExtra("countyID");
        schoolID = getIntent().getStringExtra("schoolID");
        classID = getIntent().getStringExtra("classID");
        //判断当前用户是否是匿名用户
        isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(RegisterPhoneValidateActivity.this);
    }

    @Override
    protected void initEvents() {
        Button sumbitButton = (Button) findViewById(R.id.register_submit);
        codeButton = (Button) findViewById(R.id.register_phone_validate_code_button);
        codeButton.setOnClickListener(listener);
        sumbitButton.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int mtype = v.getId();
            switch (mtype) {
                case R.id.register_phone_validate_code_button:
                    getPhoneValidateCode();
                    break;
                case R.id.register_submit:
                    registerUser();
                    break;
                default:
                    break;
            }
        }

    };

    // Calls the base error handling first, then re-enables the code button so the user can ask
    // again.
    private HttpErrListener codeFailListener = new HttpErrListener(this) {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            codeButton.setClickable(true);
        }
    };

    private HttpSucListener<JSONObject> codeSuc = new HttpSucListener<JSONObject>(this) {
        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            try {
                String code = (String) response.get("code");
                if ("200".equals(code)) {
                    showShortToast("验证码已发送到您手机,请注意查收.");
                    // 60000 ms with a 1000 ms interval; each tick shows the counter and then
                    // lowers it by one, so successive ticks read 60, 59, 58 and so on.
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        private int time = 60;

                        @Override
                        public void onTick(long currentTime) {
                            codeButton.setText((time--) + "秒后重发");
                        }

                        @Override
                        public void onFinish() {
                            // The button stays unclickable for the whole countdown and is only
                            // re-enabled here.
                            codeButton.setText("重获验证码");
                            // 按钮可用
                            codeButton.setClickable(true);
                        }
                    }.start();
                } else if ("3101".equals(code)) {
                    // Code "3101" means the phone number is already registered; as with any other
                    // non-200 code, the button is re-enabled at once.
                    showShortToast("手机号码已被注册.");
                    codeButton.setClickable(true);
                } else {
                    showShortToast("获取验证码失败");
                    codeButton.setClickable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // The button is disabled before the double-click check, so a fast second tap re-enables it,
    // and so does a missing network. Otherwise it stays off until codeSuc or codeFailListener
    // runs. The phone number goes into the query string exactly as received from the intent,
    // together with siteID.
    private void getPhoneValidateCode() {
        // 按钮不可用
        codeButton.setClickable(false);
        // 防止重复点击
        if (TouchActivityManagerUtil.isFastDoubleClick()) {
            // 按钮可用
            codeButton.setClickable(true);
        } else {
            // 请求地址
            String url = VellaZaQequest.getUrlFromResources(this, R.string.register_phone_code_api);
            // 参数
            url += "?phone=" + phone + "&siteID=" + VellaZaUtils.getSiteID(this);
            HttpConnectionUtils connection = new HttpConnectionUtils(this, codeSuc, codeFailListener);
            if (connection.isConnect()) {
                connection.get(url);
            } else {
                // 按钮可用
                codeButton.setClickable(true);
                Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // On "200" the anonymous mark is updated and operation "0003" is recorded before navigating.
    // Every branch, including a JSONException, dismisses the progress dialog.
    private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this) {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // 获取返回参数
                String code = response.getString("code");
                if ("200".equals(code)) {
                    // 更新匿名标记
                    TouchActivityManagerUtil.setAnonMark(RegisterPhoneValidateActivity.this);
                    // 保存用户操作记录
                    VellaZaUtils.saveUserOperation(RegisterPhoneValidateActivity.this, phone, "0003", phone);
                    // This reads the field captured in initViews, not the local value that
                    // registerUser re-checks.
                    if (!isAnonUser) {
                        goLogin();
                    } else {
                        //返回上一页
                        goBack();
                    }
                    // Reset so a later success handled by this listener takes the goLogin path.
                    isAnonUser = false;
                } else if ("3101".equals(code)) {
                    showShortToast("手机号码已注册.");
                } else {
                    // Any code other than 200 or 3101 shows the server's code_msg text as it was
                    // sent.
                    showShortToast(response.getString("code_msg"));
                }
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    };

    /**
     * 错误回调函数
     */
    private HttpErrListener errListener = new HttpErrListener(this) {
        // Unlike codeFailListener, this does not call the base onErrorResponse; it only closes the
        // dialog and shows a fixed message.
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            Toast.makeText(RegisterPhoneValidateActivity.this, "账号注册失败", Toast.LENGTH_SHORT).show();
        }
    };

    // Validates only that the SMS code is non-empty. For an anonymous user it adds sourceID from
    // the "userInfo" preferences (USER_ID, "" when missing) to the query, then posts phone, the
    // hashed password, checkCode and eclassID as JSON.
    private void registerUser() {
        // 防止重复点击
        if (!TouchActivityManagerUtil.isFastDoubleClick()) {
            EditText validateCode = (EditText) findViewById(R.id.register_validate_code);
            checkCode = validateCode.getText().toString();
            if (VellaZaUtils.isNull(checkCode)) {
                validateCode.startAnimation(anim);
                Toast.makeText(this, "手机验证码不能为空.", Toast.LENGTH_SHORT).show();
            } else {
                //请求地址
                String url = VellaZaQequest.getUrlFromResources(this, R.string.register_user_api);
                url += "?siteID=" + VellaZaUtils.getSiteID(this);
                //判断当前用户是否是匿名用户
                boolean isAnonUser = TouchActivityManagerUtil.isCurrentAnonUser(RegisterPhoneValidateActivity.this);
                //是否是匿名用户
                if (isAnonUser) {
                    SharedPreferences preference = getSharedPreferences("userInfo", MODE_PRIVATE);
                    String userID = preference.getString("USER_ID", "");
                    url += "&sourceID=" + userID;
                    System.out.println("current user is anon,user id :" + userID);
                }
                // 参数
                Map<String, String> map = new HashMap<String, String>();
                //对密码进行MD5加密
                MD5Util md = new MD5Util();
                // Only the MD5 hash goes to the server, but goBack and goLogin pass the plain
                // password on for the automatic login.
                String passwordstr = md.GetMD5Code(password);
                map.put("phone", phone);
                map.put("password", passwordstr);
                map.put("checkCode", checkCode);
                map.put("eclassID", classID);
                HttpConnectionUtils connection = new HttpConnectionUtils(this, sucListener, errListener);
                // When isConnect is false, the submit does nothing: no dialog and no toast.
                if (connection.isConnect()) {
                    if (progressDialog == null) {
                        progressDialog = LoadingDialogUtil.createSquareDialog(this, "正在注册...");
                    }
                    progressDialog.show();
                    connection.post(url, new JSONObject(map));
                }
            }
        }
    }

    // Sends four app broadcasts so other screens reload for the newly registered user, then
    // returns result code 100 with loginType "auto", userName and password for the caller to log
    // in with.
    private void goBack() {
        //发送广播更新用户
        Intent it = new Intent("update.user.broadcast.action");
        sendBroadcast(it);

        //刷新目录
        Intent bookIntent = new Intent("reflesh.catelogue.broadcast.action");
        bookIntent.putExtra("refleshType", "anonToLogin");
        sendBroadcast(bookIntent);

        //刷新我的学习
        Intent intentRl = new Intent("reflesh.mylearning.broadcast.action");
        intentRl.putExtra("refleshType", "anonToLogin");
        sendBroadcast(intentRl);

        Intent bookShop = new Intent("bookshop.broadcast.action");
        sendBroadcast(bookShop);

        Intent antologin = new Intent();
        antologin.putExtra("loginType", "auto");
        antologin.putExtra("userName", phone);
        antologin.putExtra("password", password);
        setResult(100, antologin);
        finish();
    }

    // Opens the login screen with the same auto-login extras that goBack returns, and closes this
    // screen.
    private void goLogin() {
        Intent it = new Intent(RegisterPhoneValidateActivity.this, VellaZaLogin.class);
        it.putExtra("loginType", "auto");
        it.putExtra("userName", phone);
        it.putExtra("password", password);
        startActivity(it);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching codeButton after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
