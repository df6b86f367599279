package com.vellaza.activity.space.myprofile.profilesetup;

import static com.vellaza.activity.space.SpaceScreens.home;
import static com.vellaza.activity.space.SpaceScreens.openRow;
import static com.vellaza.activity.space.SpaceScreens.returnResult;
import static com.vellaza.activity.space.SpaceScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.db.service.user.UserService;
import com.vellaza.testing.AppTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

	private MainActivity home;

	/** The profile, opened from the user row of the person space. */
	private Profile openProfile() {
		home = home(STUDENT, R.id.rbFour);
		return openRow(home, R.id.person_space_user_info_row, Profile.class);
	}

	private JsonObject serverUser() {
		return server.state().find("users", "phone", STUDENT);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private BaseInfoEditActivity edit(Profile profile, int row, int field, String value) {
		click(profile, row);
		BaseInfoEditActivity edit = follow(profile, BaseInfoEditActivity.class);
		type(edit, field, value);
		click(edit, R.id.profile_baseinfo_edit_submit);
		return edit;
	}

	@Test
	public void nameAndMoodAreSavedAndShown() {
		Profile profile = openProfile();
		assertEquals("王小明", text(profile, R.id.profile_page_display_name));

		BaseInfoEditActivity edit = edit(profile, R.id.profile_page_displayname, R.id.profile_baseinfo_edit_displayname, "王大明");
		waitFor("the name saved", edit::isFinishing);
		returnResult(profile, edit);
		assertEquals("王大明", text(profile, R.id.profile_page_display_name));

		edit = edit(profile, R.id.profile_page_mood, R.id.profile_baseinfo_edit_mood, "天天向上");
		waitFor("the mood saved", edit::isFinishing);
		returnResult(profile, edit);
		assertEquals("天天向上", text(profile, R.id.profile_page_mood_value));

		assertEquals("王大明", serverUser().get("userName").getAsString());
		assertEquals("天天向上", serverUser().get("mood").getAsString());
		assertEquals("the space shows the new name", "王大明", text(home, R.id.person_space_user_displayname));
	}

	@Test
	public void emptyNameIsRefused() {
		Profile profile = openProfile();
		BaseInfoEditActivity edit = edit(profile, R.id.profile_page_displayname, R.id.profile_baseinfo_edit_displayname, "");
		assertEquals("名称不能为空.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	private Dialog tapPhotoChoice(Profile profile, int button) {
		click(profile, R.id.profile_page_head_image);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(button));
		return dialog;
	}

	private Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Profile profile = openProfile();

		tapPhotoChoice(profile, R.id.openPhones);
		Intent pick = nextStarted(profile);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, nextStarted(profile).getData());

		tapPhotoChoice(profile, R.id.openCamera);
		Intent camera = nextStarted(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap shot = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted(profile);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue("the crop gets the camera's photo", new File(crop.getData().getPath()).equals(photo));

		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitFor("the avatar uploaded", () -> serverUser().get("imageUrl").getAsString().startsWith("/upload/avatar/"));
		String url = serverUser().get("imageUrl").getAsString();
		byte[] uploaded = server.state().uploads.get(url.substring("/upload".length()));
		assertEquals(160, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "update.user.broadcast.action".equals(i.getAction())).findFirst().get();
		assertNotNull(update.getParcelableExtra("bitmap"));
		Drawable shown = ((ImageView) home.findViewById(R.id.person_space_head_sculpture)).getDrawable();
		assertEquals("the space shows the new avatar", 160, ((BitmapDrawable) shown).getBitmap().getWidth());
		waitFor("the avatar stored for the space", () -> url.equals(new UserService(context).getUser(STUDENT).getImageUrl())
				&& new File(PathUtils.HEAD_PATH + STUDENT + ".JPEG").exists());
	}

	private LocationItemsActivity pick(LocationActivity location, int row, int position) {
		click(location, row);
		LocationItemsActivity items = follow(location, LocationItemsActivity.class);
		ListView list = (ListView) items.findViewById(R.id.profile_location_list);
		waitFor("the places listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		tapRow(list, position);
		returnResult(location, items);
		return items;
	}

	@Test
	public void schoolAndClassAreChosenLevelByLevel() {
		Profile profile = openProfile();
		assertEquals("玄武区/玄武实验小学/三年级一班", text(profile, R.id.profile_page_location_value));
		click(profile, R.id.profile_page_location);
		LocationActivity location = follow(profile, LocationActivity.class);

		pick(location, R.id.profile_location_province_view, 1);
		assertEquals("浙江省", text(location, R.id.profile_location_province));
		assertEquals("未选择", text(location, R.id.profile_location_school));
		pick(location, R.id.profile_location_city_view, 0);
		pick(location, R.id.profile_location_country_view, 0);
		pick(location, R.id.profile_location_school_view, 0);
		pick(location, R.id.profile_location_class_view, 0);
		click(location, R.id.profile_location_save);
		waitFor("the location saved", location::isFinishing);
		returnResult(profile, location);

		assertEquals("西湖区/西湖小学/五年级一班", text(profile, R.id.profile_page_location_value));
		assertEquals("4", serverUser().get("eclassID").getAsString());
		assertEquals("西湖小学", new UserService(context).getUserLocation().getSchoolName());
	}

	@Test
	public void aNewProvinceClearsTheLevelsBelowIt() {
		Profile profile = openProfile();
		click(profile, R.id.profile_page_location);
		LocationActivity location = follow(profile, LocationActivity.class);
		pick(location, R.id.profile_location_province_view, 0);

		click(location, R.id.profile_location_school_view);
		assertEquals("请选择区信息.", ShadowToast.getTextOfLatestToast());
		click(location, R.id.profile_location_save);
		assertEquals("请完善位置信息.", ShadowToast.getTextOfLatestToast());
		assertFalse(location.isFinishing());
	}
}
