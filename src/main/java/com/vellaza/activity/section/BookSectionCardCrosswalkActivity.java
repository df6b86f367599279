/*
 * Declares an empty class with the NewApi lint check suppressed.
 */
package com.vellaza.activity.section;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class BookSectionCardCrosswalkActivity {
}
