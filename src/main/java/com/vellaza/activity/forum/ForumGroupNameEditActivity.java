/*
 * Lets the user rename a study group. The screen gets the group's ID and current name as intent
 * extras and shows the name in an edit box. On save it posts the ID, the new name and the stored
 * access token to the rename endpoint, with a loading dialog shown until a listener answers. On a
 * "200" reply the edited name goes back to the caller under "groupName" with result code 1 and the
 * screen closes; any other reply or a parse failure shows a toast and keeps the screen open.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpForumConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumGroupNameEditActivity extends BaseActivity{

    private EditText groupNameEditView;
    private Button saveBtn;
    /**
     * Filled from the intent in initViews and sent unchanged with every save; getStringExtra gives
     * null when the extra is absent.
     */
    private String groupID = "";
    private String groupName = "";
    private String accessToken = "";
    /**
     * Created on the first save and reused after that, so repeated saves show the same dialog
     * instead of building a new one each time.
     */
    private LoadingDialogUtil loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.forum_groupname_edit);

        initViews();

        // Must follow initViews, because initEvents attaches the listener to saveBtn and initViews
        // is where saveBtn is looked up.
        initEvents();
    }
    @Override
    protected void initViews() {
        setTitle("组名称");

        groupID = getIntent().getStringExtra("groupID");

        groupName = getIntent().getStringExtra("groupName");

        accessToken = TouchActivityManagerUtil.getAccessToken(this);

        groupNameEditView = (EditText) findViewById(R.id.forum_groupname_edit_groupName);

        // Prefills the box with the passed-in name so the user edits it rather than retyping it.
        groupNameEditView.setText(groupName);

        saveBtn = (Button) findViewById(R.id.forum_groupname_edit_submit);

    }
    @Override

    protected void initEvents() {
        saveBtn.setOnClickListener(listener);
    }
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forum_groupname_edit_submit:
                    // This local shadows the groupName field, so the field keeps the original name
                    // while this holds the edited text. Only zero length is refused, so a name of
                    // spaces passes and is sent.
                    String groupName = groupNameEditView.getText().toString();
                    if(groupName == null || groupName.length() == 0){
                        showShortToast("名称不能为空!");
                        break;
                    }
                    saveGroupName(groupName);
                    break;
                default:
                    break;
            }
        }

    };

    private void saveGroupName(String groupName){
        String url = getResources().getString(R.string.update_user_study_group_name_api);

        // The reply goes to sucListener or to errorListener, both defined below.
        HttpForumConnectionUtils request = new HttpForumConnectionUtils(this, sucListener, errorListener);

        // When offline, no request is made and no dialog is shown; only a toast appears.
        if(request.isConnect()){
            if(loadingDialog == null)
                loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");

            loadingDialog.show();

            // The body is a flat JSON object such as {"groupID":"7","groupName":"Team
            // A","accesstoken":"..."}. The token key is sent in lowercase as "accesstoken".
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("groupID", groupID);

            params.put("groupName", groupName);

            params.put("accesstoken", accessToken);

            request.post(url, new JSONObject(params));
        }else {
            showShortToast(getResources().getString(R.string.connection_close));
        }
    }

    private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this){
        @Override
        public void onResponse(JSONObject response) {
            loadingDialog.dismiss();
            try {
                // Success is the string "200" under "code". Any other code leaves the screen open
                // and shows a failure message.
                String code = (String)response.get("code");
                if ("200".equals(code)) {
                    // Reads the edit box again instead of using the submitted value; the two match
                    // unless the text changed while the request was pending.
                    String groupName = groupNameEditView.getText().toString();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", groupName);
                    intent.putExtras(bundle);
                    // Returns result code 1 with a "groupName" extra, the same extra that
                    // ForumTeamDetailActivity's onActivityResult reads to update its title.
                    setResult(1, intent);
                    finish();
                    // Called after finish, so the closing uses the back-slide animation pair.
                    overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
                } else {
                    showShortToast("保存失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showShortToast("保存失败");
            }

        }
    };

    private HttpErrListener errorListener = new HttpErrListener(this){
        @Override
        public void onErrorResponse(VolleyError error) {
            // The dialog is dismissed first, and then the error is passed to the base listener's
            // handling.
            loadingDialog.dismiss();
            super.onErrorResponse(error);
        }
    };

}
