/*
 * Shows a study group's managers and members in two grids, loaded by a POST of groupID and the
 * access token whose success callback fills both lists and rebuilds the adapters. The response's
 * isAdmin value is kept in a field and gates everything editable. When it is "1", a "+" and a "-"
 * placeholder cell are appended to each grid; these open SelectPersonActivity to add or remove
 * people, and the result of that screen triggers a full reload. Tapping the group-name row opens
 * ForumGroupNameEditActivity for admins only, and its returned name updates the label and is
 * passed back to this screen's caller.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.forum.adapter.TeamManagerNumberAdapter;
import com.vellaza.activity.forum.adapter.TeamNumberAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpForumConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.forum.User;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组人员编辑activity
 *
 */
public class ForumTeamNumberActivity extends BaseActivity {

    /**
     * 显示小组管理者列表
     */
    private GridView managerGridView;
    /**
     * 显示小组成员列表
     */
    private GridView numberGridView;
    /**
     * 小组管理者集合
     */
    private List<User> managerListItem = new ArrayList<User>();
    /**
     * 小组成员集合
     */
    private List<User> numberListItem = new ArrayList<User>();
    /**
     * 小组管理者适配器
     */
    private TeamManagerNumberAdapter managerAdapter;
    /**
     * 小组成员适配器
     */
    private TeamNumberAdapter numberAdapter;
    /**
     * 菊花圈
     */
    private LoadingDialogUtil loadingDialog = null;
    /**
     * 小组ID
     */
    private String groupID = "";
    /**
     * 小组名称
     */
    private String groupName = "";
    // 授权码
    private String accessToken = "";
    // 小组管理者头TextView
    private TextView managerTextView;
    // 小组成员头TextView
    private TextView numberTextView;
    // 小组名称TextView
    private TextView groupNameTextView;
    // 小组管理者头提示语
    private String managerTextValue = "";
    // 小组成员头提示语
    private String numberTextValue = "";
    // 是否是管理员
    private String isAdmin = "";
    // 小组名称编辑按钮
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls need it.
        // initEvents runs after initViews because it attaches to relativeLayout, which initViews
        // looks up.
        setContentView(R.layout.forum_team_number);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        setTitle("人员");
        Intent intent = getIntent();
        // groupID is sent with every member query and forwarded to every screen opened from here.
        groupID = intent.getStringExtra("groupID");
        // 小组名称
        groupName = intent.getStringExtra("groupName");
        // The token is read once per screen instance and reused by every later refresh.
        accessToken = TouchActivityManagerUtil.getAccessToken(this);
        // 小组编辑按钮
        relativeLayout = (RelativeLayout) findViewById(R.id.forum_team_number_relativeLayout);
        // 小组名称
        groupNameTextView = (TextView) findViewById(R.id.forum_team_number_group_name);
        groupNameTextView.setText(groupName);
        managerGridView = (GridView) findViewById(R.id.forum_team_number_manager_gridview);
        numberGridView = (GridView) findViewById(R.id.forum_team_number_gridview);
        managerTextView = (TextView) findViewById(R.id.forum_team_number_manager_text);
        numberTextView = (TextView) findViewById(R.id.forum_team_number_text);
        // These are header prefixes only; each successful response appends the current counts in
        // parentheses.
        managerTextValue = this.getResources().getString(R.string.manager);
        numberTextValue = this.getResources().getString(R.string.number);
        // 获取人员列表
        listNumber();
    }

    /**
     * 获取人员列表
     */
    private void listNumber() {
        // Runs once from initViews and again after a picker returns with request code 2 or 3.
        // sucListener and errorListener are field initializers, so they already exist when this
        // first runs from onCreate.
        String url = this.getResources().getString(
                R.string.get_user_study_group_detail_api);
        HttpForumConnectionUtils httpCU = new HttpForumConnectionUtils(this,
                sucListener, errorListener);
        if (httpCU.isConnect()) {
            // The dialog is created on the first call and reused by later refreshes, and both
            // listeners dismiss this same instance.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogUtil.createSquareDialog(this,
                        "正在加载...");
            }

            // Dismissed in sucListener after any response, or in errorListener.
            loadingDialog.show();

            // The request body is a JSON object with the two keys groupID and accesstoken.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("groupID", groupID);
            params.put("accesstoken", accessToken);
            httpCU.post(url, new JSONObject(params));

        } else {
            // When offline no request is made, and the grids keep whatever they showed before.
            super.showShortToast(this.getResources().getString(
                    R.string.connection_close));
        }
    }

    // Http connection sucListener
    private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(
            this) {

        // Expects code "200" and a rows array whose first entry holds isAdmin plus admin and
        // member arrays. Any other code, or empty rows, leaves the grids unchanged, and the
        // finally block still dismisses the dialog.
        @Override
        public void onResponse(JSONObject response) {
            try {
                String code = (String) response.get("code");
                // (服务端)成功返回
                if ("200".equals(code)) {
                    JSONArray jsonArray = response.getJSONArray("rows");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // Stored in the field so the name-edit tap handler can check it later.
                        // Only the exact value "1" grants admin actions.
                        isAdmin = jsonObject.getString("isAdmin");
                        JSONArray adminjsonArray = jsonObject
                                .getJSONArray("admin");
                        JSONArray memberjsonArray = jsonObject
                                .getJSONArray("member");
                        // The same TypeToken is used to turn each JSON array into an ArrayList of
                        // User.
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<User>>() {
                        }.getType();
                        // 管理者
                        final List<User> managerList = gson.fromJson(
                                adminjsonArray.toString(), type);
                        // 成员
                        final List<User> numberList = gson.fromJson(
                                memberjsonArray.toString(), type);
                        // Both lists are cleared before refilling because refreshes rerun this
                        // callback on the same list objects. Without the clear, each refresh would
                        // append repeats.
                        managerListItem.clear();
                        managerListItem.addAll(managerList);
                        numberListItem.clear();
                        numberListItem.addAll(numberList);
                        // Counts are taken before the placeholders are appended. For example,
                        // three managers from the server give "(3)" in the header, while an admin
                        // sees five cells.
                        managerTextView.setText(managerTextValue + "("
                                + managerListItem.size() + ")");
                        numberTextView.setText(numberTextValue + "("
                                + numberListItem.size() + ")");
                        // 管理员状态
                        if (isAdmin.equals("1")) {
                            // 组装小组管理者列表
                            addManagerButton();
                            // 组装小组成员列表
                            addNumberButton();
                        }
                        // 小组管理者列表适配器
                        managerAdapter = new TeamManagerNumberAdapter(
                                ForumTeamNumberActivity.this, managerListItem);
                        // A new adapter is built on every response over the same list objects. The
                        // click listeners are replaced along with it, so each one captures this
                        // response's lists.
                        managerGridView.setAdapter(managerAdapter);
                        managerGridView
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // Only the two placeholder cells react, recognised by
                                        // their imageUrl. Taps on real users fall through both
                                        // branches and do nothing.
                                        User user = (User) managerAdapter
                                                .getItem(position);
                                        String imageUrl = user.getImageUrl();
                                        if ("icon_add_number".equals(imageUrl)) {
                                            // 跳转到SelectPersonActivity
                                            Intent intent = new Intent(
                                                    ForumTeamNumberActivity.this,
                                                    SelectPersonActivity.class);
                                            // Adding a manager sends roleID "8" and modify "1"
                                            // with request code 2, whose result reloads the lists.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("groupID", groupID);
                                            bundle.putString("roleID", "8");
                                            bundle.putString("modify", "1");
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 2);
                                            overridePendingTransition(
                                                    R.anim.in_from_right,
                                                    R.anim.out_to_left);

                                        } else if ("icon_minus_number"
                                                .equals(imageUrl)) {
                                            // 跳转到SelectPersonActivity
                                            Intent intent = new Intent(
                                                    ForumTeamNumberActivity.this,
                                                    SelectPersonActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("groupID", groupID);
                                            bundle.putString("roleID", "8");
                                            // Removal sends modify "-1" and the server's manager
                                            // list from this response as userList. That list never
                                            // contains the placeholder cells, which were appended
                                            // only to managerListItem.
                                            bundle.putString("modify", "-1");
                                            bundle.putSerializable("userList",
                                                    (Serializable) managerList);
                                            intent.putExtras(bundle);
                                            // Request code 3, like code 2, only triggers a reload
                                            // in onActivityResult.
                                            startActivityForResult(intent, 3);
                                            overridePendingTransition(
                                                    R.anim.in_from_right,
                                                    R.anim.out_to_left);
                                        }
                                    }
                                });

                        // 小组成员列表适配器
                        numberAdapter = new TeamNumberAdapter(
                                ForumTeamNumberActivity.this, numberListItem);
                        // Same pattern as the manager grid, but with roleID "6". Here both add and
                        // remove use request code 3.
                        numberGridView.setAdapter(numberAdapter);
                        numberGridView
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        User user = (User) numberAdapter
                                                .getItem(position);
                                        String imageUrl = user.getImageUrl();
                                        if ("icon_add_number".equals(imageUrl)) {
                                            // 跳转到SelectPersonActivity
                                            Intent intent = new Intent(
                                                    ForumTeamNumberActivity.this,
                                                    SelectPersonActivity.class);
                                            // Adding a member uses modify "1" and passes no
                                            // userList.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("groupID", groupID);
                                            bundle.putString("roleID", "6");
                                            bundle.putString("modify", "1");
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 3);
                                            overridePendingTransition(
                                                    R.anim.in_from_right,
                                                    R.anim.out_to_left);

                                        } else if ("icon_minus_number"
                                                .equals(imageUrl)) {
                                            // 跳转到SelectPersonActivity
                                            Intent intent = new Intent(
                                                    ForumTeamNumberActivity.this,
                                                    SelectPersonActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("groupID", groupID);
                                            bundle.putString("roleID", "6");
                                            bundle.putString("modify", "-1");
                                            // The removal candidates are the member list parsed
                                            // from this response, without placeholders.
                                            bundle.putSerializable("userList",
                                                    (Serializable) numberList);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 3);
                                            overridePendingTransition(
                                                    R.anim.in_from_right,
                                                    R.anim.out_to_left);
                                        }

                                    }
                                });
                    }
                }
            } catch (JSONException e) {
                // A malformed response is only logged. The finally block still closes the dialog,
                // and the grids keep their previous content.
                e.printStackTrace();
            } finally {
                // Reached for every response, whatever its code, and for a JSONException.
                loadingDialog.dismiss();
            }
        }

    };

    // http error Listener
    private HttpErrListener errorListener = new HttpErrListener(this) {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors are reported by the base listener; the loading dialog is dismissed here.
            super.onErrorResponse(error);
            // After an error the grids and headers keep whatever the last successful response set.
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void initEvents() {
        // Only the group-name row gets a listener here; the grids get theirs once data arrives.
        relativeLayout.setOnClickListener(listener);
    }

    /**
     * 在管理者列表中添加“+”、“-”按钮
     */
    private void addManagerButton() {
        // The placeholder Users carry only an imageUrl, which the grid click handler matches. They
        // are appended after the real managers, "+" before "-", so they fill the last two cells.
        // This runs only for admins and only after the header count is set.
        User user = new User();
        user.setImageUrl("icon_add_number");
        User minusUser = new User();
        minusUser.setImageUrl("icon_minus_number");
        // 小组管理者列表添加"+"、"-"
        managerListItem.add(user);
        managerListItem.add(minusUser);
    }

    /**
     * 在小组成员列表中添加“+”、“-”按钮
     */
    private void addNumberButton() {
        // Mirrors the manager placeholders for the member grid, with the same order and the same
        // imageUrl markers.
        User user = new User();
        user.setImageUrl("icon_add_number");
        User minusUser = new User();
        minusUser.setImageUrl("icon_minus_number");
        // 小组成员列表添加"+"、"-"
        numberListItem.add(user);
        numberListItem.add(minusUser);
    }

    /**
     * 小组名称编辑的点击监听器
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // A single listener is shared by ID, although only the name row is registered with it.
            int id = arg0.getId();
            switch (id) {
            // 小组名称编辑
            case R.id.forum_team_number_relativeLayout:
                // 判断只有管理人员才能操作
                if (isAdmin != null && isAdmin.length() > 0
                        && "1".equals(isAdmin)) {
                    // 跳转到ForumGroupNameEditActivity
                    Intent intent = new Intent(ForumTeamNumberActivity.this,
                            ForumGroupNameEditActivity.class);
                    // This is reached only when isAdmin is "1". isAdmin stays "" until the first
                    // response with rows arrives, so earlier taps do nothing. The current
                    // groupName is passed, so after a rename the editor starts from the latest
                    // name.
                    Bundle bundle = new Bundle();
                    bundle.putString("groupID", groupID);
                    bundle.putString("groupName", groupName);
                    intent.putExtras(bundle);
                    // Request code 1 routes the editor's result to the name-update branch of
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; each branch acts on requestCode alone.
        switch (requestCode) {
        // 保存小组名称默认请求码
        case 1:
            if (data != null) {
                // Null data, or data without a groupName extra, leaves the name unchanged.
                if (data.hasExtra("groupName")) {
                    // The label and the name the next rename receives.
                    groupName = data.getStringExtra("groupName");
                    groupNameTextView.setText(groupName);
                    // Forwards the returned intent, with result code 1, to whichever screen opened
                    // this one.
                    setResult(1, data);
                }
            }
            break;
        // 添加管理者后刷新列表
        case 2:
            // The reload clears the lists and, if the user is still admin, appends fresh
            // placeholders.
            listNumber();
            break;
        // 人员变更后刷新列表
        case 3:
            listNumber();
            break;
        default:
            break;
        }
    }
}
