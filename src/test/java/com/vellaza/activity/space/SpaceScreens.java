package com.vellaza.activity.space;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;

import com.vellaza.activity.MainActivity;
import com.vellaza.testing.AppTestCase;

/** Steps the person-space tests share. */
public final class SpaceScreens {

	private SpaceScreens() {
	}

	/** Signs in and opens a tab of the home screen (R.id.rbFour: the person space). */
	public static MainActivity home(String phone, int tab) {
		MainActivity home = AppTestCase.signIn(phone, AppTestCase.PASSWORD);
		AppTestCase.click(home, tab);
		return home;
	}

	/** Taps a row of the person space and opens the screen it starts. */
	public static <T extends Activity> T openRow(MainActivity home, int row, Class<T> type) {
		AppTestCase.click(home, row);
		return AppTestCase.follow(home, type);
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	public static void returnResult(Activity from, Activity started) {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a list or grid, as a finger on that row would. */
	public static void tapRow(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
