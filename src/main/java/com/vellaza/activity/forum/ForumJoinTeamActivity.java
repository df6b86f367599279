/*
 * Lets the user join a collaborative study group by choosing a book, then a teacher, then one
 * group from that teacher's list. The book comes from the intent or from SelectBookActivity
 * (request 1), and the teacher comes from SelectTeacherActivity (request 2). A teacher result
 * posts bookID with the teacher's token and fills the list with the groups in the reply. Tapping
 * rows keeps one tick and stores that group's ID in groupID, which the finish button posts with
 * the user's own token to the join endpoint. groupID is cleared whenever the book or the teacher
 * changes, so finish only sends a group picked from the current list.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.forum.adapter.ForumAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpForumConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.forum.CollaborativeTeam;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumJoinTeamActivity extends BaseActivity {

    /**
     * An empty value means no book is chosen yet. initEvents uses this to decide whether the book
     * row is clickable, and the teacher row won't open until a book is set.
     */
    private String bookID = "";
    private String bookName = "";
    /**
     * The chosen teacher's token, not the user's. It is sent only with the group-list request;
     * accesstoken below is the one sent with the join.
     */
    private String teacherAccesstoken = "";
    private String teacherName = "";

    private Button backBtn;
    private Button finishBtn;
    private TextView titleView;
    private ListView listView;
    private TextView bookSetupView;
    private TextView teacherSetupView;

    private LoadingDialogUtil loadingDialog = null;

    /**
     * ID of the ticked group, or "" when none is ticked; the finish button refuses to join while
     * it is empty.
     */
    private String groupID = "";
    private String accesstoken = "";
    /**
     * Maps a list position to the row view whose tick is showing. The click handler empties it
     * before adding a row, so it holds the previously ticked row whose tick must be hidden.
     */
    private Map<Integer, View> selectViewMap = new HashMap<Integer, View>();
    /**
     * Replaced by the parsed "rows" array on each successful list load.
     */
    private List<CollaborativeTeam> listItem = new ArrayList<CollaborativeTeam>();
    private ForumAdapter listItemAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.forum_join_team);

        hideActiconBar();

        initViews();

        initEvents();
    }

    @Override
    protected void initViews() {

        accesstoken = TouchActivityManagerUtil.getAccessToken(this);

        backBtn = (Button) findViewById(R.id.navigation_left);

        finishBtn = (Button) findViewById(R.id.navigation_Right);

        titleView = (TextView) findViewById(R.id.navigation_label);

        titleView.setText(getResources().getString(R.string.join_collaborative_team));

        finishBtn.setText(getResources().getString(R.string.finish));

        listView = (ListView) findViewById(R.id.forum_join_team_list_view);

        bookSetupView = (TextView) findViewById(R.id.forum_join_team_book_setup);

        teacherSetupView = (TextView) findViewById(R.id.forum_join_team_teacher_setup);

        // When the caller supplies a book, it is preset here, and initEvents then leaves the book
        // row without a click listener so it can't be changed.
        if(getIntent().hasExtra("bookID"))
        {
            bookID = getIntent().getStringExtra("bookID");

            bookName = getIntent().getStringExtra("bookName");

            bookSetupView.setText(bookName);
        }

    }

    @Override
    protected void initEvents() {

        backBtn.setOnClickListener(listener);

        finishBtn.setOnClickListener(listener);

        // The book row opens SelectBookActivity only when no book was passed in.
        if(bookID == null || bookID.length() == 0)bookSetupView.setOnClickListener(listener);

        teacherSetupView.setOnClickListener(listener);

    }

    private View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.navigation_left:
                    finish();
                    break;
                case R.id.navigation_Right:
                    if(groupID == null || groupID.length() == 0){
                        showShortToast("请选择一个学习小组加入!");
                        break;
                    }
                    joinStudyGroup();
                    break;
                case R.id.forum_join_team_book_setup:
                    // Request code 1 is matched in onActivityResult to read bookID and bookName.
                    Intent intent1 = new Intent(ForumJoinTeamActivity.this, SelectBookActivity.class);
                    startActivityForResult(intent1, 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.forum_join_team_teacher_setup:
                    // A book is needed first, because the group-list request posts bookID together
                    // with the teacher's token.
                    if(bookID == null || bookID.length() == 0){
                        showShortToast("请选择一本书籍");
                        break;
                    }
                    Intent intent2 = new Intent(ForumJoinTeamActivity.this, SelectTeacherActivity.class);
                    // Request code 2 is matched in onActivityResult to read the teacher's token
                    // and name.
                    startActivityForResult(intent2, 2);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A null data intent leaves all state as it was.
        switch (requestCode){
            case 1:
                if(data != null){
                    bookID = data.getStringExtra("bookID");
                    bookName = data.getStringExtra("bookName");
                    bookSetupView.setText(bookName);
                    // Groups listed for the previous book no longer apply.
                    groupID = "";
                    // The list stays hidden until a teacher result arrives again and the list is
                    // reloaded for the new book.
                    listView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if(data != null){
                    teacherAccesstoken = data.getStringExtra("teacherAccesstoken");
                    teacherName = data.getStringExtra("teacherName");
                    // Only a non-empty token updates the label, clears the pick and reloads the
                    // list. An empty token still overwrites teacherAccesstoken but changes nothing
                    // on screen.
                    if(teacherAccesstoken != null && teacherAccesstoken.length() > 0)
                    {
                        teacherSetupView.setText(teacherName);
                        // A group ticked in the previous teacher's list is picked no more.
                        groupID = "";
                        getStudyGroupList();
                    }
                }
                break;
        }
    }

    /**
     * 获取学习小组列表
     */
    private void getStudyGroupList(){
        // Posts the current bookID with the teacher's token rather than the user's. The reply
        // reaches groupSucListener, or groupErrorListener on failure, and both dismiss the dialog
        // shown here.
        String url = getResources().getString(R.string.get_user_study_group_api);

        HttpForumConnectionUtils request = new HttpForumConnectionUtils(this, groupSucListener, groupErrorListener);

        if(request.isConnect()){
            if(loadingDialog == null)
                loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");

            loadingDialog.show();

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("bookID", bookID);

            params.put("accesstoken", teacherAccesstoken);

            request.post(url, new JSONObject(params));
        }else {
            // When offline, the list from an earlier load is hidden so none of its groups can be
            // ticked.
            listView.setVisibility(View.GONE);
            showShortToast(getResources().getString(R.string.connection_close));
        }
    }

    private HttpErrListener groupErrorListener = new HttpErrListener(this){
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            listView.setVisibility(View.GONE);
            super.onErrorResponse(error);
        }
    };

     private HttpSucListener<JSONObject> groupSucListener = new HttpSucListener<JSONObject>(this){
        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            try {
                String code = (String) response.get("code");

                if ("200".equals(code)) {

                    // The groups sit under "rows", and Gson maps each element to a
                    // CollaborativeTeam by matching JSON keys to field names.
                    JSONArray datas = response.getJSONArray("rows");

                    Gson gson = new Gson();

                    Type type = new TypeToken<ArrayList<CollaborativeTeam>>() {}.getType();

                    listItem = gson.fromJson(datas.toString(), type);

                    // An empty array hides the list instead of showing it with no rows.
                    if(listItem.size() > 0 ){
                        // A new adapter is built from the new listItem on each load, and the row
                        // click listener is set again with it.
                        listItemAdapter = new ForumAdapter(ForumJoinTeamActivity.this, listItem);

                        listView.setAdapter(listItemAdapter);

                        listView.setVisibility(View.VISIBLE);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                CollaborativeTeam collaborativeTeam = (CollaborativeTeam) listItemAdapter.getItem(position);

                                // The forum_datarow_ic_right image marks the selection. A hidden
                                // tick means the tap selects the row; a visible tick means the tap
                                // deselects it.
                                if (view != null) {
                                    ImageView itemImage = (ImageView) view.findViewById(R.id.forum_datarow_ic_right);

                                    if(itemImage.getVisibility() == View.GONE){
                                        itemImage.setVisibility(View.VISIBLE);

                                        // Before the tapped row is ticked, each row in
                                        // selectViewMap has its tick hidden and is removed. For
                                        // example, with row 0 ticked and row 3 tapped, row 0's
                                        // tick goes and the map ends holding only 3.
                                        if(!selectViewMap.isEmpty() && selectViewMap.size() > 0){
                                            Iterator iter = selectViewMap.entrySet().iterator();
                                            while (iter.hasNext()) {
                                                Map.Entry<Integer, View> entry = (Map.Entry) iter.next();
                                                Integer key = entry.getKey();
                                                View value = entry.getValue();
                                                ImageView oldSelectImage = (ImageView) value.findViewById(R.id.forum_datarow_ic_right);
                                                oldSelectImage.setVisibility(View.GONE);
                                                selectViewMap.remove(key);
                                            }
                                        }

                                        selectViewMap.put(position, view);

                                        // groupID now names the tapped group, and this is the
                                        // value finish sends.
                                        groupID = collaborativeTeam.getGroupID();

                                    }else if(itemImage.getVisibility() == View.VISIBLE){
                                        // Tapping the ticked row again hides its tick, empties the
                                        // map and clears groupID, which leaves nothing to join.
                                        itemImage.setVisibility(View.GONE);

                                        Iterator iter = selectViewMap.entrySet().iterator();

                                        while (iter.hasNext()) {
                                            Map.Entry<Integer, View> entry = (Map.Entry) iter.next();
                                            Integer key = entry.getKey();
                                            View value = entry.getValue();
                                            ImageView oldSelectImage = (ImageView) value.findViewById(R.id.forum_datarow_ic_right);
                                            oldSelectImage.setVisibility(View.GONE);
                                            selectViewMap.remove(key);
                                        }

                                        groupID = "";

                                    }


                                }
                            }
                        });
                    }else {
                        listView.setVisibility(View.GONE);
                    }



                }else{
                    // A non-200 reply shows the server's "code_msg" text and hides the list.
                    listView.setVisibility(View.GONE);
                    // A non-200 reply shows the server's "code_msg" text. getString throws
                    // JSONException when that key is absent, which lands in the catch below.
                    Toast.makeText(ForumJoinTeamActivity.this, response.getString("code_msg"), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed after either branch; the catch dismisses it too when
                // parsing fails.
                loadingDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                listView.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Reached only from the finish button with a non-empty groupID. It posts that ID with the
     * user's own token to the join endpoint.
     */
    private void joinStudyGroup(){

        String url = getResources().getString(R.string.join_study_group_api);

        HttpForumConnectionUtils request = new HttpForumConnectionUtils(this, sucListener, errorListener);

        if(request.isConnect()){
            if(loadingDialog == null)
                loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");

            loadingDialog.show();

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("groupID", groupID);

            params.put("accesstoken", accesstoken);

            request.post(url, new JSONObject(params));
        }else {
            showShortToast(getResources().getString(R.string.connection_close));
        }

    }

    private HttpErrListener errorListener = new HttpErrListener(this){
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            super.onErrorResponse(error);
        }
    };

    /**
     * A "200" reply closes the screen; any other code shows a toast and stays. Any exception from
     * reading the reply is caught here, not only JSONException.
     */
    private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(this){
        @Override
        public void onResponse(JSONObject response) {
            super.onResponse(response);
            try {
                String code = (String) response.get("code");
                if ("200".equals(code)) {
                    finish();
                }else{
                    showShortToast("创建协作小组失败!");
                }
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }

        }
    };


}
