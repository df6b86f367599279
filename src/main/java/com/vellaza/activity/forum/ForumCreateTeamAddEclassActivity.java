/*
 * Tab for choosing one class, used inside the team-creation screen. The user walks down province,
 * city, county and school through LocationItemsActivity, and each pick clears every level below
 * it. Picking a school fetches that school's classes into the list. Tapping a row toggles its
 * check mark, keeping at most one row marked. selectViewMap holds the marked row's view and
 * classID holds the selected class, which the parent reads through getSelectEclass.
 */
package com.vellaza.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.mybook.adapter.BookAddEclassAdapter;
import com.vellaza.activity.space.myprofile.profilesetup.LocationItemsActivity;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.user.City;
import com.vellaza.db.service.bean.user.County;
import com.vellaza.db.service.bean.user.Eclass;
import com.vellaza.db.service.bean.user.Province;
import com.vellaza.db.service.bean.user.School;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumCreateTeamAddEclassActivity extends Activity {

	private TextView provinceDataView = null;
	private TextView cityDataView = null;
	private TextView countyDataView = null;
	private TextView schoolDataView = null;

	/**
	 * Each ID stays null until its level is picked; on_click uses null to block opening the next
	 * level.
	 */
	private String provinceID = null;
	private String cityID = null;
	private String countyID = null;
	private String schoolID = null;
	private String schoolName = null;
	/**
	 * Null after any location pick, "" after the user unmarks a row, and otherwise the marked
	 * row's class ID. The parent treats null and empty alike as no class chosen.
	 */
	private String classID = null;
	private String className = null;
	
	private ListView listView = null;
	/**
	 * Replaced entirely by each successful class response.
	 */
	private List<Eclass> listItem = new ArrayList<Eclass>();
	private BookAddEclassAdapter listItemAdapter = null;

	private LoadingDialogUtil loadingDialog = null;
	
	private List<String> eclassList = new ArrayList<String>();
	/**
	 * Maps a list position to the row view whose check image is showing. Each tap empties it, and
	 * marking a row then adds just that row.
	 */
	private Map<Integer,View> selectViewMap = new HashMap<Integer,View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_create_team_add_eclass);
		
		initViews();
		initEvents();
	}
	
	protected void initViews() {
		provinceDataView = (TextView)this.findViewById(R.id.create_team_add_eclass_province);
		cityDataView = (TextView)this.findViewById(R.id.create_team_add_eclass_city);
		countyDataView = (TextView)this.findViewById(R.id.create_team_add_eclass_country);
		schoolDataView = (TextView)this.findViewById(R.id.create_team_add_eclass_school);
		listView = (ListView)this.findViewById(R.id.create_team_add_eclass_list);
		
	}
	
	protected void initEvents(){
		
	}
	
	/**
	 * A failed request hides the list, so no rows from an earlier school stay selectable.
	 */
	private HttpErrListener errorListener = new HttpErrListener(this) {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.dismiss();
			listView.setVisibility(View.GONE);
			super.onErrorResponse(error);
		}
	};
	
	private HttpSucListener<JSONObject> eclassesSucListener = new HttpSucListener<JSONObject>(this) {
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			JSONArray datas = null;
			try {
				String code = (String) response.get("code");
				// Rows are parsed with Gson into Eclass objects; an empty result hides the list
				// instead of showing an empty adapter.
				if ("200".equals(code)) {
					datas = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Eclass>>() {}.getType();
					ForumCreateTeamAddEclassActivity.this.listItem = gson.fromJson(datas.toString(), type);
					if (listItem.size() > 0) {
						listItemAdapter = new BookAddEclassAdapter(ForumCreateTeamAddEclassActivity.this,listItem);
						listView.setAdapter(listItemAdapter);
						listView.setVisibility(View.VISIBLE);

						// A new click listener is set for each response so that it reads from the
						// adapter just created.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Eclass data = (Eclass) listItemAdapter.getItem(position);
								if (view != null) {
									ImageView itemImage = (ImageView)view.findViewById(R.id.book_add_eclass_datarow_ic_right);
									// The row's check image visibility decides whether this tap
									// selects or deselects the row.
									if (itemImage.getVisibility() == View.GONE){
										itemImage.setVisibility(View.VISIBLE);
										
										// Before marking, every previously marked row is unmarked
										// and the map emptied. For example, with row 2 marked,
										// tapping row 5 shows row 5's image, hides row 2's image,
										// leaves the map as {5: row 5}, and sets classID to row
										// 5's class.
										if(!selectViewMap.isEmpty() && selectViewMap.size()>0){
							                Iterator iter = selectViewMap.entrySet().iterator();
							                while (iter.hasNext()) {
							                	@SuppressWarnings("unchecked")
												Map.Entry<Integer,View> entry = (Map.Entry<Integer,View>) iter.next();
							                    Integer key = entry.getKey();
							                    View value = entry.getValue();
							                    ImageView oldSelectImage = (ImageView) value.findViewById(R.id.book_add_eclass_datarow_ic_right);
							                    oldSelectImage.setVisibility(View.GONE);
							                    
							                    //从Map移除清空
							                    selectViewMap.remove(key);
							                }
										}
										selectViewMap.put(position, view);
										
										classID = data.getEclassID();
										
									} else if(itemImage.getVisibility() == View.VISIBLE) {
										// Tapping the marked row unmarks it, empties the map and
										// sets classID to "", so the parent sees no selection.
										itemImage.setVisibility(View.GONE);
										
										if(!selectViewMap.isEmpty() && selectViewMap.size()>0){
							                Iterator iter = selectViewMap.entrySet().iterator();
							                while (iter.hasNext()) {
							                	@SuppressWarnings("unchecked")
												Map.Entry<Integer,View> entry = (Map.Entry<Integer,View>) iter.next();
							                    Integer key = entry.getKey();
							                    View value = entry.getValue();
							                    ImageView oldSelectImage = (ImageView) value.findViewById(R.id.book_add_eclass_datarow_ic_right);
							                    oldSelectImage.setVisibility(View.GONE);
							                    
							                    //从Map移除清空
							                    selectViewMap.remove(key);
							                }
										}
										classID = "";
									}
								}
							}
						});
					} else {
						listView.setVisibility(View.GONE);
					}
				} else {
					// A non-200 response shows the server's code_msg and hides the list.
					listView.setVisibility(View.GONE);
					Toast.makeText(ForumCreateTeamAddEclassActivity.this,response.getString("code_msg"), Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed on both the 200 and non-200 paths.
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
				listView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Does nothing until a school is chosen. It fetches that school's classes with a GET request
	 * that passes schoolID as the parameters[schoolID] query value.
	 */
	private void listEclasses(){
		if (schoolID != null) {
			String PostUrl = getResources().getString(R.string.location_class_api);
			
			HttpConnectionUtils conn = new HttpConnectionUtils(ForumCreateTeamAddEclassActivity.this,eclassesSucListener, errorListener);
			if (conn.isConnect()) {
				if (loadingDialog == null) {
					loadingDialog = LoadingDialogUtil.createSquareDialog(this,"正在加载...");
				}
				loadingDialog.show();

				// 配置请求的URL
				conn.get(PostUrl + "?parameters[schoolID]=" + schoolID);
			} else {
				// With no connection the list is hidden and a toast explains why.
				listView.setVisibility(View.GONE);
				showShortToast(this.getResources().getString(R.string.connection_close));
			}
		}
	}
	
	/**
	 * 用户选择属地
	 * 
	 * @param view
	 */
	public void on_click(View view) {

		int id = view.getId();

		switch (id) {
		// Each level sends type 1–4 with the same number as its request code, which
		// onActivityResult switches on. The levels below province also pass the parent level's ID
		// as "data".
		case R.id.create_team_add_eclass_province_view:
			Intent intent_1 = new Intent(ForumCreateTeamAddEclassActivity.this,LocationItemsActivity.class);
			intent_1.putExtra("type", 1);
			startActivityForResult(intent_1, 1);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.create_team_add_eclass_city_view:
			// Each level is blocked until the level above it has an ID.
			if (provinceID == null) {
				showShortToast("请选择省信息.");
			} else {
				Intent intent_2 = new Intent(ForumCreateTeamAddEclassActivity.this,LocationItemsActivity.class);
				intent_2.putExtra("type", 2);
				intent_2.putExtra("data", provinceID);
				startActivityForResult(intent_2, 2);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		case R.id.create_team_add_eclass_country_view:
			if (cityID == null) {
				showShortToast("请选择市信息.");
			} else {
				Intent intent_3 = new Intent(ForumCreateTeamAddEclassActivity.this,LocationItemsActivity.class);
				intent_3.putExtra("type", 3);
				intent_3.putExtra("data", cityID);
				startActivityForResult(intent_3, 3);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;
		case R.id.create_team_add_eclass_school_view:
			if (countyID == null) {
				showShortToast("请选择区信息.");
			} else {
				Intent intent_4 = new Intent(ForumCreateTeamAddEclassActivity.this,LocationItemsActivity.class);
				intent_4.putExtra("type", 4);
				intent_4.putExtra("data", countyID);
				startActivityForResult(intent_4, 4);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Province province;
		City city;
		County county;
		School school;

		// Null data is ignored entirely, including the base call, and resultCode is not checked.
		if (data != null) {
			switch (requestCode) {
			// A province pick resets the city, county and school labels and IDs, clears the class,
			// and hides the list.
			case 1:
				province = (Province) data.getSerializableExtra("obj");
				provinceDataView.setText(province.getProvince());
				cityDataView.setText("未选择");
				countyDataView.setText("未选择");
				schoolDataView.setText("未选择");
				provinceID = province.getProvinceID();

				cityID = null;
				countyID = null;
				schoolID = null;
				schoolName = null;
				classID = null;
				className = null;
				
				listView.setVisibility(View.GONE);
				
				break;
			case 2:
				// A city pick clears the county, school and class below it and hides the list.
				city = (City) data.getSerializableExtra("obj");
				cityDataView.setText(city.getCity());
				countyDataView.setText("未选择");
				schoolDataView.setText("未选择");
				cityID = city.getCityID();

				countyID = null;
				schoolID = null;
				schoolName = null;
				classID = null;
				className = null;
				
				listView.setVisibility(View.GONE);
				
				break;
			case 3:
				// A county pick clears the school and class and hides the list.
				county = (County) data.getSerializableExtra("obj");
				countyDataView.setText(county.getCounty());
				schoolDataView.setText("未选择");
				countyID = county.getCountyID();

				schoolID = null;
				schoolName = null;
				classID = null;
				className = null;
				
				listView.setVisibility(View.GONE);
				
				break;
			case 4:
				// A school pick clears the class choice, then loads the classes for this school.
				school = (School) data.getSerializableExtra("obj");
				schoolDataView.setText(school.getSchoolName());
				schoolID = school.getSchoolID();
				schoolName = school.getSchoolName();

				classID = null;
				className = null;
				
				//获取班级
				listEclasses();
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns null, "" or a class ID, as described at classID; the parent reads it when its finish
	 * button is pressed.
	 */
	public String getSelectEclass(){
		return classID;
	}
}
