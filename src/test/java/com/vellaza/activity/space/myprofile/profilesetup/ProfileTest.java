/*
 * Covers the student's profile screen, opened from the person space: editing name and mood,
 * setting an avatar from the gallery or the camera through a crop, and choosing school and class
 * level by level. Changes are checked on the profile screen, in the server's user row, and on the
 * space or in local storage. Child screens pass their results back through returnResult, while the
 * gallery, camera and crop results are fed in with receiveResult.
 */
package com.vellaza.activity.space.myprofile.profilesetup;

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

import com.google.gson.JsonObject;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.db.service.user.UserService;
import com.vellaza.testing.AppTestCase;
import com.vellaza.testing.PhoneMedia;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

	/**
	 * Kept from openProfile so tests can check the person space after changes made on the profile.
	 */
	private MainActivity home;

	/** The profile, opened from the user row of the person space. */
	private Profile openProfile() {
		home = signIn(STUDENT, R.id.rbFour);
		return follow(home, R.id.person_space_user_info_row, Profile.class);
	}

	/**
	 * Looks the student's row up by phone on each call, so later checks see saves made since.
	 */
	private static JsonObject serverUser() {
		return row("users", "phone", STUDENT);
	}

	/** Edits a field of the profile, first trying it empty where this message refuses that. */
	private void edit(Profile profile, int row, int field, String value, String emptyMessage) {
		BaseInfoEditActivity edit = follow(profile, row, BaseInfoEditActivity.class);
		// A null message skips the empty try.
		if (emptyMessage != null) {
			type(edit, field, "");
			click(edit, R.id.profile_baseinfo_edit_submit);
			assertEquals(emptyMessage, ShadowToast.getTextOfLatestToast());
			// The refused save keeps the edit screen open, so the same screen then takes the real
			// value.
			assertFalse(edit.isFinishing());
		}
		type(edit, field, value);
		click(edit, R.id.profile_baseinfo_edit_submit);
		// Saving finishes the edit screen; its result is then handed to the profile, which the
		// following checks read.
		waitFor("saved", edit::isFinishing);
		returnResult(profile, edit);
	}

	@Test
	public void nameButNotAnEmptyOneAndMoodAreSavedAndShown() {
		Profile profile = openProfile();
		assertEquals("王小明", text(profile, R.id.profile_page_display_name));
		edit(profile, R.id.profile_page_displayname, R.id.profile_baseinfo_edit_displayname, "王大明", "名称不能为空.");
		assertEquals("王大明", text(profile, R.id.profile_page_display_name));
		edit(profile, R.id.profile_page_mood, R.id.profile_baseinfo_edit_mood, "天天向上", null);
		assertEquals("天天向上", text(profile, R.id.profile_page_mood_value));

		assertEquals("王大明", serverUser().get("userName").getAsString());
		assertEquals("天天向上", serverUser().get("mood").getAsString());
		assertEquals("the space shows the new name", "王大明", text(home, R.id.person_space_user_displayname));
	}

	private Dialog tapPhotoChoice(Profile profile, int button) {
		// Tapping the avatar opens a choice dialog; the latest dialog is that one, and the button
		// picks gallery or camera.
		click(profile, R.id.profile_page_head_image);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(button));
		return dialog;
	}

	private Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails the test when the tap started nothing.
		assertNotNull(intent);
		return intent;
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneMedia.install();
		Profile profile = openProfile();

		tapPhotoChoice(profile, R.id.openPhones);
		Intent pick = nextStarted(profile);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery returns a content uri, and the next started intent must carry that same uri.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, nextStarted(profile).getData());

		tapPhotoChoice(profile, R.id.openCamera);
		Intent camera = nextStarted(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is asked to write to a content uri.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		// The test plays the camera: it writes a 160 by 160 red JPEG to the path
		// PhoneMedia.scanned names, then returns RESULT_OK with no data, since the photo is in the
		// file.
		File photo = new File(PhoneMedia.scanned);
		Bitmap shot = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted(profile);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is given the very file the test wrote, compared by path.
		assertTrue("the crop gets the camera's photo", new File(crop.getData().getPath()).equals(photo));

		// The cropped image comes back as a bitmap in the data extra.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitFor("the avatar uploaded", () -> serverUser().get("imageUrl").getAsString().startsWith("/upload/avatar/"));
		String url = serverUser().get("imageUrl").getAsString();
		// The upload map is keyed without the /upload prefix: a url /upload/avatar/a.jpg looks up
		// /avatar/a.jpg.
		byte[] uploaded = server.state().uploads.get(url.substring("/upload".length()));
		// A width of 160 shows the uploaded bytes are the cropped bitmap.
		assertEquals(160, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
		// The new avatar is also announced by a broadcast carrying the bitmap.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "update.user.broadcast.action".equals(i.getAction())).findFirst().get();
		assertNotNull(update.getParcelableExtra("bitmap"));
		Drawable shown = ((ImageView) home.findViewById(R.id.person_space_head_sculpture)).getDrawable();
		assertEquals("the space shows the new avatar", 160, ((BitmapDrawable) shown).getBitmap().getWidth());
		// The url in the local user record and the JPEG under HEAD_PATH named by the student's
		// phone are awaited together.
		waitFor("the avatar stored for the space", () -> url.equals(new UserService(context).getUser(STUDENT).getImageUrl())
				&& new File(PathUtils.HEAD_PATH + STUDENT + ".JPEG").exists());
	}

	@Test
	public void schoolAndClassAreChosenLevelByLevelAndANewProvinceClearsTheLevelsBelowIt() {
		Profile profile = openProfile();
		// The location reads district, school and class, joined by slashes.
		assertEquals("玄武区/玄武实验小学/三年级一班", text(profile, R.id.profile_page_location_value));
		LocationActivity location = follow(profile, R.id.profile_page_location, LocationActivity.class);
		// A new province resets the school to the unchosen label.
		pick(location, R.id.profile_location_province_view, "浙江省");
		assertEquals("未选择", text(location, R.id.profile_location_school));
		click(location, R.id.profile_location_school_view);
		// The school list needs a district first, and saving needs every level.
		assertEquals("请选择区信息.", ShadowToast.getTextOfLatestToast());
		click(location, R.id.profile_location_save);
		assertEquals("请完善位置信息.", ShadowToast.getTextOfLatestToast());

		// Levels are picked top down, from city to class.
		pick(location, R.id.profile_location_city_view, "杭州市");
		pick(location, R.id.profile_location_country_view, "西湖区");
		pick(location, R.id.profile_location_school_view, "西湖小学");
		pick(location, R.id.profile_location_class_view, "五年级一班");
		click(location, R.id.profile_location_save);
		waitFor("the location saved", location::isFinishing);
		returnResult(profile, location);

		assertEquals("西湖区/西湖小学/五年级一班", text(profile, R.id.profile_page_location_value));
		// The server keeps the picked class as eclassID 4, and the local location gets the new
		// school.
		assertEquals("4", serverUser().get("eclassID").getAsString());
		assertEquals("西湖小学", new UserService(context).getUserLocation().getSchoolName());
	}
}
