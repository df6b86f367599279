/*
 * Lets the user search for teachers by the text typed in the search box, which is sent as the
 * phone parameter, and bind one of them to the book passed in the intent. searchTeacher sends a
 * GET request, and sunListener turns the returned "rows" into Teacher objects, which it shows in
 * the list or replaces with the empty view. Tapping a row records its index and calls addTeacher,
 * which POSTs the teacher and book ids. addSunListener then moves the isAdd flag, updates the
 * local UserBook and sends two broadcasts. Both listeners share results, position, adapter and the
 * single loadingDialog.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.mybook.adapter.BookAddTeacherAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.volley.VellaZaQequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookAddTeacherActivity extends BaseActivity {

	/**
	 * Both come from the launching intent in initViews; book must be non-null before any search or
	 * add, since its domain id goes into every request.
	 */
	private String userName = null;
	private Book book = null;
	private Button searchButton = null;
	private EditText searchText = null;
	private LoadingDialogUtil loadingDialog = null;
	private ListView listView = null;
	private LinearLayout emptyView = null;
	/**
	 * Only the search button is wired to this listener; any other view id falls through without
	 * action.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btnSearch:
				searchTeacher();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Replaced by each successful search response; addSunListener reads it as it stands when the
	 * add response arrives.
	 */
	private List<Teacher> results = new ArrayList<Teacher>();
	private BookAddTeacherAdapter adapter = null;
	/**
	 * Index of the last tapped row, written just before addTeacher and read by addSunListener to
	 * decide which teacher gets isAdd = 1.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_add_teacher);
		// gestureDetector and onGestureListener are inherited from BaseActivity.
		gestureDetector = new GestureDetector(this, onGestureListener);
		initViews();
		initEvents();

	}

	@Override
	protected void initViews() {
		setTitle("添加");
		searchButton = (Button) findViewById(R.id.btnSearch);
		searchText = (EditText) findViewById(R.id.book_add_teacher_search_value);
		listView = (ListView) findViewById(R.id.book_add_teacher_list_view);
		emptyView = (LinearLayout) findViewById(R.id.search_friends_empty);
		// Extras "book" (a serialized Book) and "userName".
		book = (Book) getIntent().getSerializableExtra("book");
		userName = getIntent().getStringExtra("userName");
	}

	@Override
	protected void initEvents() {

		searchButton.setOnClickListener(listener);

	}

	@Override
	protected void onResume() {
		Drawable d = this.getResources().getDrawable(
				R.drawable.top_navigation_bg);
		// 255 is fully opaque on the 0–255 alpha scale; this is applied on every resume, before
		// super.onResume.
		d.setAlpha(255);
		actionBar.setBackgroundDrawable(d);
		super.onResume();
	}

	private HttpSucListener<JSONObject> sunListener = new HttpSucListener<JSONObject>(
			this) {

		@Override
		public void onResponse(JSONObject jo) {
			try {

				// The server must send code as a JSON string such as "200", because the value is
				// cast to String.
				String code = (String) jo.get("code");
				if ("200".equals(code)) {
					JSONArray array = jo.getJSONArray("rows");

					Gson gson = new Gson();
					// The TypeToken keeps the generic element type so Gson builds Teacher objects
					// instead of maps.
					Type type = new TypeToken<ArrayList<Teacher>>() {
					}.getType();
					results = (List<Teacher>) gson.fromJson(array.toString(),
							type);
					// An empty "rows" array gives size 0, so the list is hidden, the empty view
					// shown and a toast raised.
					if (results == null || results.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						showShortToast("没有查询到相应结果.");
					} else {

						// A new adapter is built for each search result, so the click callback
						// always indexes the current results.
						adapter = new BookAddTeacherAdapter(
								BookAddTeacherActivity.this, results);
						adapter.setOnItemClickListener(new BookAddTeacherAdapter.OnItemClickListener() {

							@Override
							public void onItemClick(int position) {
								// Stored before the request because the response arrives later, in
								// addSunListener, which needs the tapped index.
								BookAddTeacherActivity.this.position = position;
								addTeacher(results.get(position));
							}
						});
						listView.setAdapter(adapter);
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					// The dialog is dismissed on every path, including the JSON error path below,
					// so it never stays up after a response.
					loadingDialog.dismiss();
				} else {
					// A non-200 code shows the empty view without a toast, unlike the empty-result
					// case.
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};

	private void searchTeacher() {

		// Does nothing when isFastDoubleClick returns true.
		if (!TouchActivityManagerUtil.isFastDoubleClick()) {
			String searchVal = searchText.getText().toString();
			if (VellaZaUtils.isNull(searchVal)) {
				showShortToast("查询条件不可为空.");
			} else {
				HttpConnectionUtils connection = new HttpConnectionUtils(this,
						sunListener, null);
				if (connection.isConnect()) {
					// One dialog is created and reused for searching and adding; each sets its
					// own message.
					if (loadingDialog == null) {
						loadingDialog = LoadingDialogUtil.createSquareDialog(
								this, "正在查询...");
					} else {
						loadingDialog.setMessage("正在查询...");
					}
					loadingDialog.show();
					String url = VellaZaQequest.getUrlFromResources(this,
							R.string.search_teacher_api);
					// Only the search text is URL-encoded; site and book ids are appended as they
					// are. Example: site S1, book 42, input "138 00" gives
					// ?siteID=S1&bookID=42&phone=138%2000.
					url = url + "?siteID=" + VellaZaUtils.getSiteID(this)
							+ "&bookID=" + book.getDomainID() + "&phone="
							+ Uri.encode(searchVal);
					connection.get(url);

				} else {
					// Without a connection no request is sent, and the previous results are hidden
					// behind the empty view.
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					showShortToast(getResources().getString(
							R.string.connection_close));
				}
			}
		}
	}

	private HttpSucListener<JSONObject> addSunListener = new HttpSucListener<JSONObject>(
			this) {

		@Override
		public void onResponse(JSONObject jo) {
			try {
				String code = (String) jo.get("code");
				if ("200".equals(code)) {
					// Clears the first flagged teacher before flagging the tapped one. Example:
					// flags [1,0,0] and a tap on index 2 give [0,0,1]; tapping the already flagged
					// row clears and then sets it again.
					for (Teacher teacher : results) {
						if (teacher.getIsAdd() == 1) {
							teacher.setIsAdd(0);
							break;
						}
					}
					results.get(position).setIsAdd(1);
					adapter.notifyDataSetChanged();
					UserBookService service = new UserBookService(
							BookAddTeacherActivity.this);
					// The local record is looked up by user name and book domain id; when none
					// exists, nothing is updated or broadcast, yet the success toast still
					// appears.
					UserBook ub = service.queryUserBook(userName,
							book.getDomainID());
					if (ub != null) {
						ub.setTeacherID(results.get(position).getTeacherID());
						ub.setTeacherName(results.get(position).getTeacherName());
						ub.setTeacherPhone(results.get(position).getTeacherPhone());
						service.update(ub);
						// Receivers distinguish this refresh by refleshType "changeTeacher" and
						// get the new teacher's name; a second broadcast with no extras refreshes
						// the learning list.
						Intent intent = new Intent(
								"reflesh.catelogue.broadcast.action");
						intent.putExtra("refleshType", "changeTeacher");
						intent.putExtra("teacherName",
								results.get(position).getTeacherName());
						sendBroadcast(intent);
						Intent it = new Intent(
								"reflesh.mylearning.broadcast.action");
						sendBroadcast(it);
					}
					showShortToast("添加成功.");
				} else {
					showShortToast("添加失败.");
				}
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}

	};

	private void addTeacher(Teacher entity) {
		// Uses addSunListener, so the response takes the add path rather than the search path.
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				addSunListener, null);
		if (connection.isConnect()) {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialogUtil.createSquareDialog(this,
						"正在添加...");
			} else {
				loadingDialog.setMessage("正在添加...");
			}
			loadingDialog.show();
			String url = VellaZaQequest.getUrlFromResources(this,
					R.string.add_teacher_api);
			Map<String, String> params = new HashMap<String, String>();
			params.put("teacherID", entity.getTeacherID());
			params.put("bookID", book.getDomainID());
			// The body is a JSON object built from the map, e.g. {"teacherID":"t7","bookID":"42"}.
			connection.post(url, new JSONObject(params));
		} else {
			showShortToast(getResources().getString(R.string.connection_close));
		}
	}

	/**
	 * Filled by Gson from each row object by field name; isAdd is compared with 1 to mark the
	 * teacher bound to the book, and the add handler sets it to 1 on exactly one row.
	 */
	public class Teacher implements Serializable {
		private static final long serialVersionUID = 1L;
		private String teacherID;
		private String teacherName;
		private String teacherPhone;
		private String imageUrl;
		private int isAdd;

		public String getTeacherID() {
			return teacherID;
		}

		public void setTeacherID(String teacherID) {
			this.teacherID = teacherID;
		}

		public String getTeacherName() {
			return teacherName;
		}

		public void setTeacherName(String teacherName) {
			this.teacherName = teacherName;
		}

		public String getTeacherPhone() {
			return teacherPhone;
		}

		public void setTeacherPhone(String teacherPhone) {
			this.teacherPhone = teacherPhone;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public int getIsAdd() {
			return isAdd;
		}

		public void setIsAdd(int isAdd) {
			this.isAdd = isAdd;
		}
	}

}
