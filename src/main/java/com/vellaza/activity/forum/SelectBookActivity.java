/*
 * Lists the user's books from a GET request carrying an optional URL-encoded bookname filter. It
 * lets the user check one row and finishes with result code 1 carrying the chosen bookID and
 * bookName. The selection is kept in three places: the chosen book in book, its domain ID in
 * preDomainID, and a per-ID map from the adapter's getStatus. uncheckVisibleRow clears the
 * checkbox of the previous choice when it is on screen. Each successful non-empty search builds a
 * new adapter and click handler over the parsed list.
 */
package com.vellaza.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.forum.adapter.SelectBookAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.book.CloudBook;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择书籍
 * 
 */
public class SelectBookActivity extends BaseActivity {

    private Button backBtn;
    private Button finishBtn;
    private Button searchButton;
    private ListView listView;
    private SelectBookAdapter adapter;

    private EditText searchText = null;
    private LoadingDialogUtil loadingDialog = null;
    /**
     * The empty view is shown only when offline or when a search returns zero books. Network
     * errors, non-200 codes and parse failures hide both it and the list.
     */
    private LinearLayout emptyView = null;
    // 书籍列表
    private List<CloudBook> bookitems = new ArrayList<CloudBook>();
    // 被选中的书籍
    private CloudBook book = null;
    // 之前被选中的书籍ID
    private String preDomainID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initViews looks up the buttons and list.
        setContentView(R.layout.select_book);
        // 隐藏标题栏
        hideActiconBar();
        initViews();
        // The initial load that follows passes isSearch false, which skips the double-tap guard
        // and the empty-text check and sends an empty bookname.
        initEvents();
        // 查询书籍
        searchBooks(false);
    }

    @Override
    protected void initViews() {

        // 向导栏向左按钮
        backBtn = (Button) findViewById(R.id.select_book_navigation_left);
        // 向导栏向右按钮
        finishBtn = (Button) findViewById(R.id.select_book_navigation_right);
        // 查询按钮
        searchButton = (Button) findViewById(R.id.select_book_btnSearch);
        // 查询文本框
        searchText = (EditText) findViewById(R.id.select_book_search_value);
        // 书籍列表
        listView = (ListView) findViewById(R.id.select_book_list_view);
        // 空页面
        emptyView = (LinearLayout) findViewById(R.id.search_books_empty);

    }

    @Override
    protected void initEvents() {
        // All three buttons share one listener, which dispatches on view ID.
        backBtn.setOnClickListener(listener);
        finishBtn.setOnClickListener(listener);
        searchButton.setOnClickListener(listener);
    }

    /**
     * 按钮的点击监听器
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            // 返回
            case R.id.select_book_navigation_left:
                // Back finishes without setResult, so the caller receives the default
                // RESULT_CANCELED with no extras.
                finish();
                overridePendingTransition(R.anim.back_to_left_in,
                        R.anim.back_to_right_out);
                break;
            // 选中返回
            case R.id.select_book_navigation_right:
                // book is null until a row is checked, and becomes null again when the checked row
                // is unchecked. Returning early keeps the screen open.
                if (book == null) {
                    showShortToast("请选择一本书籍");
                    return;
                }
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("bookID", book.getDomainID());
                mBundle.putString("bookName", book.getDomainName());
                intent.putExtras(mBundle);
                // Result code 1 carries the chosen book's domain ID and name under bookID and
                // bookName.
                SelectBookActivity.this.setResult(1, intent);
                finish();
                overridePendingTransition(R.anim.back_to_left_in,
                        R.anim.back_to_right_out);
                break;
            // 查询
            case R.id.select_book_btnSearch:
                searchBooks(true);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 查询用户关联的书籍
     */
    private void searchBooks(boolean isSearch) {
        // The filter stays empty unless the search button triggered the call.
        String searchVal = "";
        if (isSearch) {
            // 防止重复提交
            if (TouchActivityManagerUtil.isFastDoubleClick()) {
                return;
            }

            searchVal = searchText.getText().toString();
            // An empty query is rejected with a toast, and no request or dialog follows.
            if (VellaZaUtils.isNull(searchVal)) {
                super.showShortToast("查询条件不可为空.");
                return;
            }

        }

        // The initial load and button searches hit the same URL; only the bookname value differs.
        String url = this.getResources().getString(R.string.my_book_list_api);
        HttpConnectionUtils httpCU = new HttpConnectionUtils(this,
                booklistSucListener, errorListener);
        // 网络已连接
        if (httpCU.isConnect()) {

            // The dialog is created on the first call and reused, and every listener path
            // dismisses this instance.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogUtil.createSquareDialog(this,
                        "正在查询...");
            }

            loadingDialog.show();

            // 查询条件编码后再拼入URL
            try {
                // For example, "a b&c" becomes "a+b%26c", so spaces and ampersands cannot break
                // the query string. Every Java platform supports UTF-8, so the catch is not
                // expected to run; if it did, the raw text would be sent.
                searchVal = URLEncoder.encode(searchVal, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpCU.get(url + "?bookname=" + searchVal);
        } else {
            // When offline the empty view replaces the list, and no request is made.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            super.showShortToast(this.getResources().getString(
                    R.string.connection_close));
        }

    }

    // 取消当前可见的指定书籍条目的选中状态
    private void uncheckVisibleRow(String domainID) {
        // Only on-screen rows have child views, and child i shows adapter position first + i. For
        // example, with first visible 10, child 2 is item 12. An off-screen previous choice is
        // recorded only by the caller's states map update.
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // This stops once positions run past the adapter's items, for example when children
            // outnumber the remaining rows.
            if (first + i >= adapter.getCount()) {
                break;
            }
            CloudBook item = (CloudBook) adapter.getItem(first + i);
            if (domainID.equals(item.getDomainID())) {
                // The tag is the adapter's ViewHolder. Only its checkbox is cleared here; the
                // caller updates the states map.
                SelectBookAdapter.ViewHolder h = (SelectBookAdapter.ViewHolder) listView
                        .getChildAt(i).getTag();
                h.cb.setChecked(false);
            }
        }
    }

    // http error Listener
    private HttpErrListener errorListener = new HttpErrListener(this) {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network error both the list and the empty view are hidden, and no message is
            // shown here.
            loadingDialog.dismiss();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    };

    // BookList Query Listener
    private HttpSucListener<JSONObject> booklistSucListener = new HttpSucListener<JSONObject>(
            this) {
        @Override
        public void onResponse(JSONObject response) {
            // The base listener's onResponse runs before any parsing.
            super.onResponse(response);
            try {
                String code = (String) response.get("code");
                // (服务端)成功返回
                if ("200".equals(code)) {
                    JSONArray jsonArray = response.getJSONArray("rows");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<CloudBook>>() {
                    }.getType();
                    // bookitems is replaced by the newly parsed list rather than refilled.
                    bookitems = gson.fromJson(jsonArray.toString(), type);
                    if (bookitems.size() > 0) {
                        // A new adapter is built for every successful non-empty search. book and
                        // preDomainID are not reset, so an earlier choice can still be returned by
                        // the finish button after a new search.
                        adapter = new SelectBookAdapter(SelectBookActivity.this,
                                bookitems);
                        listView.setAdapter(adapter);
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // 设置listview的单选模式
                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // The tag holds the row's ViewHolder. The toggle flips its
                                // checkbox, and the branch below follows the new state.
                                SelectBookAdapter.ViewHolder holder = (SelectBookAdapter.ViewHolder) view.getTag();
                                HashMap<String, Boolean> states = adapter
                                        .getStatus();
                                // 点击触发点击事件
                                holder.cb.toggle();
                                CloudBook clazz = (CloudBook) adapter
                                        .getItem(position);
                                String domainID = clazz.getDomainID();

                                // Trace: checking A sets preDomainID to A and states A to true.
                                // Checking B then unchecks the visible A row, sets A false, sets
                                // preDomainID to B and B true. Unchecking B sets B false and book
                                // to null, while preDomainID stays B.
                                if (holder.cb.isChecked() == true) {
                                    // 记录被选中的书籍
                                    book = clazz;
                                    // 调整选定条目
                                    if (preDomainID == null
                                            || preDomainID.length() == 0) {
                                        // The first check only records the ID; there is no earlier
                                        // row to clear.
                                        preDomainID = domainID;
                                    } else if (!preDomainID.equals(domainID)) {
                                        // The previous row is cleared both on screen and in the
                                        // map, so it also stays unchecked when scrolled back into
                                        // view.
                                        uncheckVisibleRow(preDomainID);
                                        states.put(preDomainID, false);
                                        preDomainID = domainID;
                                    }
                                    states.put(domainID, true);

                                } else {
                                    // preDomainID keeps the last checked row after an
                                    // uncheck, so checking another book still clears that row.
                                    states.put(domainID, false);
                                    book = null;
                                }
                            }
                        });
                    } else {
                        // With zero rows the empty view is shown. An adapter from an earlier
                        // search stays attached but hidden.
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-200 code hides both the list and the empty view.
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                // Dismissed for any parsed code; a JSONException dismisses it in the catch below.
                loadingDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure dismisses the dialog here, because the dismiss in the try block
                // was skipped.
                loadingDialog.dismiss();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

        }
    };
}
