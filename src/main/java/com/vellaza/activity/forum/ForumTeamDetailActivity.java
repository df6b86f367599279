/*
 * Shows a study group's pages in a WebView, using the group ID and name passed in the intent. Each
 * page address joins the forum server string resource, a path that holds groupID, and the user's
 * token as the accesstoken query parameter. The message, forum and research buttons swap the
 * loaded page. The left navigation button closes the screen, and the right one opens
 * ForumTeamNumberActivity for the group. A "groupName" extra in any intent that comes back
 * replaces the title.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.common.MyWebChromeClient;
import com.vellaza.activity.common.MyWebViewClient;
import com.vellaza.activity.section.JavaScriptinterface;
import com.vellaza.activity.section.MinVersionJavaScriptinterface;
import com.vellaza.activity.util.TouchActivityManagerUtil;

public class ForumTeamDetailActivity extends BaseActivity {

    /**
     * Assigned near the end of initViews to the communication page address, then loaded there.
     */
    private String url;

    private String groupName = "";
    private String groupID = "";
    private String forumServer= "";
    private String accesstoken = "";

    private Button backBtn;
    private Button messageBtn;
    private Button forumBtn;
    private Button researchBtn;
    private Button dataBtn;
    private Button reportBtn;
    private Button personBtn;
    private TextView titleView;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.forum_team_detail);

        hideActiconBar();

        initViews();

        initEvents();

    }

    @Override
    protected void initViews() {

        // Base address for every page, with paths appended directly. For a base S, group 12 and
        // token T, the start page is S/communication/12?accesstoken=T.
        forumServer = getResources().getString(R.string.forum_server_id);

        accesstoken = TouchActivityManagerUtil.getAccessToken(this);

        groupName = getIntent().getStringExtra("groupName");

        groupID = getIntent().getStringExtra("groupID");

        titleView = (TextView) findViewById(R.id.forum_team_detail_navigation_label);

        titleView.setText(groupName);

        backBtn = (Button) findViewById(R.id.forum_team_detail_navigation_left);

        messageBtn = (Button) findViewById(R.id.forum_team_detail_message_btn);

        forumBtn = (Button) findViewById(R.id.forum_team_detail_forum_btn);

        researchBtn = (Button) findViewById(R.id.forum_team_detail_research_btn);

        dataBtn = (Button) findViewById(R.id.forum_team_detail_data_btn);

        reportBtn = (Button) findViewById(R.id.forum_team_detail_report_btn);

        personBtn = (Button) findViewById(R.id.forum_team_detail_navigation_right);

        webView = (WebView) findViewById(R.id.forum_team_detail_webview);

        WebSettings set = webView.getSettings();

        // JavaScript must be on for pages to call the "slh" object added below.
        set.setJavaScriptEnabled(true);

        set.setDefaultTextEncodingName("UTF-8");

        // LOAD_NO_CACHE makes each loadUrl fetch from the network instead of the cache.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置字体缩放
        set.setTextZoom(120); // 设置字体大小为120%

        webView.setWebViewClient(new MyWebViewClient(this,null, null, null, url));

        // On API 17 and above, the interface is exposed to pages as the JavaScript object "slh".
        // Below that, no object is added: the MinVersion interface is wired through the
        // WebChromeClient instead, and the built-in "searchBoxJavaBridge_" object is removed.
        if (Build.VERSION.SDK_INT >= 17) {

            webView.addJavascriptInterface(new JavaScriptinterface(this, null, null, null, null, webView), "slh");

        } else {

            MinVersionJavaScriptinterface minVersionJavaScriptinterface = new MinVersionJavaScriptinterface(this, null, null, null, webView);

            webView.setWebChromeClient(new MyWebChromeClient(minVersionJavaScriptinterface));

            webView.removeJavascriptInterface("searchBoxJavaBridge_");

        }

        // Same form as the message button's address, so that button reloads this start page.
        url = forumServer + "/communication/" + groupID + "?accesstoken=" + accesstoken;

        webView.loadUrl(url);

    }

    @Override
    protected void initEvents() {

        backBtn.setOnClickListener(listener);

        messageBtn.setOnClickListener(listener);

        forumBtn.setOnClickListener(listener);

        researchBtn.setOnClickListener(listener);

        dataBtn.setOnClickListener(listener);

        reportBtn.setOnClickListener(listener);

        personBtn.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.forum_team_detail_navigation_left:
                    finish();
                    overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
                    break;

                case R.id.forum_team_detail_message_btn:

                    webView.loadUrl(forumServer + "/communication/" + groupID + "?accesstoken=" + accesstoken);

                    break;

                case R.id.forum_team_detail_forum_btn:

                    // The forum and research pages differ only in the percent-encoded section name
                    // after /f/, which is sent as written.
                    webView.loadUrl(forumServer + "/g/" + groupID + "/f/%E9%97%AE%E7%AD%94" + "?accesstoken=" + accesstoken);

                    break;

                case R.id.forum_team_detail_research_btn:

                    webView.loadUrl(forumServer + "/g/" + groupID + "/f/%E5%88%86%E4%BA%AB" + "?accesstoken=" + accesstoken);

                    break;

                case R.id.forum_team_detail_navigation_right:
                    // Passes the group's ID and current name. Request code 1 is used, but
                    // onActivityResult doesn't check it.
                    Intent intent = new Intent(ForumTeamDetailActivity.this, ForumTeamNumberActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("groupID", groupID);
                    bundle.putString("groupName", groupName);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent carrying "groupName" renames the title, whatever the request or
        // result code. This matches the extra that ForumGroupNameEditActivity returns after a
        // successful rename.
        if (data != null && data.hasExtra("groupName")) {
            // The field is updated too, so a later open of the member screen passes the new name.
            groupName = data.getStringExtra("groupName");
            titleView.setText(groupName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
