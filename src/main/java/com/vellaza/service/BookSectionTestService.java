/*
 * Uploads one test answer, passed as the item extra, as a multipart form to the save-test-answer
 * API. On code 200, the server's answer replaces the pending sync copy in the local test table. On
 * any other code or a network failure, the answer is kept in the sync test table to be sent later.
 * parseJson maps the server's info object to a UserTestAnswer through Gson.
 */
package com.vellaza.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.vellaza.R;
import com.vellaza.activity.util.DownloadUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpRequestCallBack;
import com.vellaza.db.service.bean.user.TestAnswer;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.user.SyncUserTestService;
import com.vellaza.db.service.user.UserTestService;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSectionTestService extends IntentService {
	public BookSectionTestService() {
		super(BookSectionTestService.class.getSimpleName());
	}

	public BookSectionTestService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without an item extra, the intent is dropped.
		UserTestAnswer item = (UserTestAnswer) intent
				.getSerializableExtra("item");
		String userName = intent.getStringExtra("userName");
		if (item != null) {
			upload(userName, item);
		}
	}

	private void upload(final String userName, final UserTestAnswer item) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("articleID", item.getArticleID());
		params.addBodyParameter("testID", item.getTestID());
		params.addBodyParameter("questionID", item.getQuestionID());
		// Optional fields are omitted from the form whenever VellaZaUtils.isNull reports them
		// empty.
		if (!VellaZaUtils.isNull(item.getAnswer())) {
			params.addBodyParameter("answer", item.getAnswer());
		}
		if (!VellaZaUtils.isNull(item.getIsCorrect())) {
			params.addBodyParameter("isCorrect", item.getIsCorrect());
		}
		if (!VellaZaUtils.isNull(item.getReflect())) {
			params.addBodyParameter("reflect", item.getReflect());
		}

		List<String> items = item.getImageUrl();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				String path = items.get(i);
				if (path.contains("file://")) {
					path = path.replace("file://", "");
				}
				File file = new File(path);
				if (file.exists()) {
					params.addBodyParameter("file" + (i + 1), file);
				}
			}
		}
		if (!VellaZaUtils.isNull(item.getScore())) {
			params.addBodyParameter("score", item.getScore());
		}
		if (!VellaZaUtils.isNull(item.getOtherText())) {
			params.addBodyParameter("otherText", item.getOtherText());
		}
		if (!VellaZaUtils.isNull(item.getUploadDesc())) {
			params.addBodyParameter("uploadDesc", item.getUploadDesc());
		}

		// 文件地址上传，去掉服务器前缀后以逗号分隔
		List<String> fileUrlList = item.getFileUrl();
		// Example: with server prefix P, the list P/x.doc, y.doc gives /x.doc,y.doc. Every
		// occurrence of the prefix is removed, a comma goes only between entries, and the field is
		// sent only when the list has at least one entry.
		String fileUrl = "";
		if (fileUrlList != null && fileUrlList.size() > 0) {
			String server_id = getResources().getString(R.string.server_id);
			for (int i = 0; i < fileUrlList.size(); i++) {
				String url = fileUrlList.get(i);
				if (i == fileUrlList.size() - 1) {
					if (url.contains(server_id)) {
						url = url.replace(server_id, "");
					}
					fileUrl += url;
				} else {
					if (url.contains(server_id)) {
						url = url.replace(server_id, "");
					}
					fileUrl += url + ",";
				}
			}
			params.addBodyParameter("fileUrl", fileUrl);
		}
		DownloadUtils download = new DownloadUtils(this);
		download.upload(params,
				getResources().getString(R.string.save_test_answer_api),
				new HttpRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							String code = obj.getString("code");
							if ("200".equals(code)) {
								JSONObject info = obj.getJSONObject("info");
								// The saved answer is the server's version, with articleID copied
								// from the uploaded item because parseJson does not set it.
								UserTestAnswer uta = parseJson(info.toString());
								uta.setArticleID(item.getArticleID());
								// 删除同步表
								SyncUserTestService service = new SyncUserTestService(
										BookSectionTestService.this);
								// The sync row is deleted using the original item, and the server
								// copy is then saved to the test table.
								service.delete(userName, item);

								UserTestService utService = new UserTestService(
										BookSectionTestService.this);
								utService.saveTest(userName, uta);
							} else {
								// 数据不返回的继续存储做同步
								SyncUserTestService service = new SyncUserTestService(
										BookSectionTestService.this);
								// A non-200 reply is treated like a network failure: the answer is
								// kept for a later sync.
								service.saveTest(userName, item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						// 网络异常时我们继续将保存数据做同步
						// 将结果保存到同步测试表
						SyncUserTestService service = new SyncUserTestService(
								BookSectionTestService.this);
						service.saveTest(userName, item);
					}

				});
	}

	/**
	 * Returns null for empty input, when Gson yields null, or on JSONException. The text is parsed
	 * by JSONObject before Gson reads it, so malformed JSON fails in org.json first.
	 */
	private UserTestAnswer parseJson(String json) {
		UserTestAnswer item = null;
		if (!VellaZaUtils.isNull(json)) {
			try {
				TestAnswer re = null;
				JSONObject obj = new JSONObject(json);
				Gson gson = new Gson();
				re = gson.fromJson(obj.toString(), TestAnswer.class);

				if (re == null) {
					return item;
				}

				item = new UserTestAnswer();
				item.setTestID(re.getTestID());
				item.setAnswer(re.getAnswer());
				item.setImageUrl(re.getImageUrl());
				item.setIsCorrect(re.getIsCorrect());
				item.setQuestionID(re.getQuestionID());
				item.setReflect(re.getReflect());
				item.setScore(re.getScore());
				item.setOtherText(re.getOtherText());
				item.setUploadDesc(re.getUploadDesc());
				item.setFileUrl(re.getFileUrl());

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return item;
	}

}
