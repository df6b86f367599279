package com.vellaza.activity.forum;

import static com.vellaza.testing.AppTestCase.click;
import static com.vellaza.testing.AppTestCase.open;
import static com.vellaza.testing.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.space.myprofile.profilesetup.LocationItemsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Taps in the lists of the group and class screens, found by the text a row shows. */
public final class Lists {

	private Lists() {
	}

	/** Waits until a shown row of the list has this text in its TextView textId, and taps that row. */
	public static void clickRow(AdapterView<?> list, int textId, String text) {
		waitFor("row " + text, () -> row(list, textId, text) != null);
		View row = row(list, textId, text);
		int at = list.getPositionForView(row);
		list.performItemClick(row, at, at);
	}

	private static View row(AdapterView<?> list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(textId);
			if (view != null && view.getText().toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens a place level (LocationItemsActivity) from the screen's row, picks the entry with this name and hands it back. */
	public static void pick(Activity screen, int row, String name) {
		click(screen, row);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		LocationItemsActivity items = open(LocationItemsActivity.class, request.intent);
		clickRow((ListView) items.findViewById(R.id.profile_location_list), R.id.profile_location_datarow_name, name);
		shadowOf(screen).receiveResult(request.intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
	}

	/**
	 * Shows a tab of a TabActivity. Robolectric's TabHost only records its tabs and starts no
	 * activity, so this starts the tab's activity and makes it the current one of the host's
	 * LocalActivityManager, as the TabHost's content would.
	 */
	public static <T extends Activity> T showTab(TabActivity host, int index, Class<T> type) throws Exception {
		host.getTabHost().setCurrentTab(index);
		T tab = Robolectric.buildActivity(type, new Intent(host, type)).setup().get();
		Class<?> recordType = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
		Constructor<?> create = recordType.getDeclaredConstructor(String.class, Intent.class);
		create.setAccessible(true);
		Object record = create.newInstance(type.getSimpleName(), tab.getIntent());
		Field activity = recordType.getDeclaredField("activity");
		activity.setAccessible(true);
		activity.set(record, tab);
		Field resumed = LocalActivityManager.class.getDeclaredField("mResumed");
		resumed.setAccessible(true);
		resumed.set(host.getLocalActivityManager(), record);
		return tab;
	}
}
