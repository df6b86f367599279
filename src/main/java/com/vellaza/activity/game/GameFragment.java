/*
 * Shows a grid of games fetched from the server and, when a game is tapped, records that choice
 * with a second request before opening GameWorksActivity for it. onActivityCreated binds the grid
 * from the host activity's layout and starts the GET in listGames. gamesSucListener replaces
 * gameListItem with the parsed "rows", appends a placeholder entry whose thumbnail is
 * "icon_add_game", and sets a fresh adapter. Tapping a real entry stores its id in gameID and
 * calls saveUserGame, whose POST success hands off to saveUserGameSucListener to launch the next
 * screen.
 */
package com.vellaza.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.game.adapter.GameViewAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Game;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends Fragment{
	private GameViewAdapter gameViewAdapter = null;
	private Button btnBack = null;
	private GridView gridview = null;
	/**
	 * Replaced wholesale by each successful 200 response, so entries appended earlier, including
	 * the placeholder added at the start of listGames, are dropped at that point.
	 */
	private List<Game> gameListItem = new ArrayList<Game>();
	private LoadingDialogUtil loadingDialog = null;
	private SwipeRefreshLayout mSwipeLayout;
	private boolean isAddItem = false;
	private static final int REFRESH_COMPLETE = 0X111;
	private String gameID;
	
	// 刷新完成后重新加载游戏列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				isAddItem = true;
				listGames();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.game, container,false);
		return root;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run here rather than in onCreateView because it searches the activity's
		// view tree, which holds this fragment's layout only once the fragment view has been
		// attached.
		initView();
		addEvent();
		
		listGames();
	}

	private HttpErrListener errorListener = new HttpErrListener(getActivity()) {
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
	};
	
	private HttpSucListener<JSONObject> gamesSucListener = new HttpSucListener<JSONObject>(
			getActivity()) {

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String) response.get("code");
				if ("200".equals(code)) {
					JSONArray items = response.getJSONArray("rows");
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<Game>>() {}.getType();
					
					gameListItem = gson.fromJson(items.toString(), type);
					// A response with no rows still gets an adapter showing just the placeholder,
					// but no item click listener is set in that case.
					if(gameListItem.size() > 0){
						// The placeholder is appended after the parsed games, so it is the last
						// grid cell; for example three rows yield four cells.
						addGameButton();
						gameViewAdapter = new GameViewAdapter(getActivity(), gameListItem);
						gridview.setAdapter(gameViewAdapter);
						gridview.setVerticalScrollBarEnabled(false);
						gridview.setOnItemClickListener(new ItemClickListener());
					}else{
						addGameButton();
						gameViewAdapter = new GameViewAdapter(getActivity(), gameListItem);
						gridview.setAdapter(gameViewAdapter);
					}
				}
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}

	};
	
	private void listGames(){
		addGameButton();
		String url = getResources().getString(R.string.game_category_list_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(getActivity(),
				gamesSucListener, errorListener);
		if(connection.isConnect()){
			connection.get(url);
		}else{
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.connection_close), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Appends a dummy Game marked only by the thumbnail "icon_add_game" and an empty name;
	 * ItemClickListener checks that same thumbnail string to ignore taps on it.
	 */
	private void addGameButton(){
		Game gameButton = new Game();
		gameButton.setThumbnail("icon_add_game");
		gameButton.setGameName("");
		gameListItem.add(gameButton);
	}
	private void saveUserGame(){
		Map<String, Object> parameter = new HashMap<String, Object>();
		parameter.put("gameID", gameID);
		// The anonymous listener captures this copy and writes it back into gameID before
		// delegating to the shared saveUserGameSucListener, which reads only the field.
		final String requestedGameID = gameID;
		HttpSucListener<JSONObject> requestListener = new HttpSucListener<JSONObject>(getActivity()){
			@Override
			public void onResponse(JSONObject response) {
				gameID = requestedGameID;
				saveUserGameSucListener.onResponse(response);
			}
		};
		String url = getResources().getString(R.string.save_app_user_game_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(getActivity(),
				requestListener, errorListener);
		if(connection.isConnect()){
			connection.post(url, new JSONObject(parameter));
		}else{
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.connection_close), Toast.LENGTH_SHORT).show();
		}
	}
	
	  private HttpSucListener<JSONObject> saveUserGameSucListener = new HttpSucListener<JSONObject>(getActivity()){
	        @Override
	        public void onResponse(JSONObject response) {
	            super.onResponse(response);
	            try {
	            	String code = (String) response.get("code");	                
	                if("200".equals(code)){
						// gameID is set back to the game this request was sent for just before
						// this runs, so a later click does not change the game that is opened.
						Intent intent = new Intent(getActivity(),
								GameWorksActivity.class);
						intent.putExtra("gameid",gameID);
						startActivity(intent);
						// Runs only for code "200"; any other code leaves the user on the grid
						// with no further action in this class.
						getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	                }
	            } catch (JSONException e) {
	               e.printStackTrace();
	            }
	        }
	    };
	    
	private void initView() {
		gridview = (GridView) getActivity().findViewById(R.id.game_gridview);
		btnBack = (Button) getActivity().findViewById(R.id.game_navigation_left);
	}

	private void addEvent() {
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			Game item = (Game) parent.getItemAtPosition(position);
			// Taps on the placeholder cell are ignored; any other cell starts the save-then-open
			// sequence.
			if(!"icon_add_game".equals(item.getThumbnail())){
				gameID = item.getGameID();
				saveUserGame();
			}
		}
	};

}
