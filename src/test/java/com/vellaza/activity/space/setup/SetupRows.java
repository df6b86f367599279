package com.vellaza.activity.space.setup;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaza.testing.AppTestCase;

/** The rows of the settings screen carry no ids: they are found by their label. */
public final class SetupRows {

	private SetupRows() {
	}

	/** Taps the clickable row that shows this label. */
	public static void tap(Activity setup, String label) {
		View row = find(setup.findViewById(android.R.id.content), label);
		if (row == null) {
			fail("no row " + label);
		}
		AppTestCase.click(row);
	}

	private static View find(View view, String label) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.isClickable() && child instanceof ViewGroup && find(child, label) != null) {
					return child;
				}
				View found = find(child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return view instanceof TextView && label.equals(((TextView) view).getText().toString()) ? view : null;
	}
}
