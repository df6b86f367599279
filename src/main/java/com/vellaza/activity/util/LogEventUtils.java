package com.vellaza.activity.util;

/**
 * Dot event constants
 */
public class LogEventUtils {
	
	//Enter the application
	public static final String EVENT_ENTER_APP = "0001";
	
	//Leave the application
	public static final String EVENT_OUT_APP = "0002";
	
	//Registered the app
	public static final String EVENT_REGISTER_APP = "0003";
	
	//Login app
	public static final String EVENT_LOGIN_APP = "0004";
	
	//Upgrade the player
	public static final String EVENT_UPDATE_PLAYER = "0005";
	
	//Update the book
	public static final String EVENT_UPDATE_BOOK = "0006";
	
	//Update the application
	public static final String EVENT_UPDATE_APP = "0007";
	
	//Feedback
	public static final String EVENT_FEED_BACK = "0008";
	
	//Sharing applications
	public static final String EVENT_SHARE_APP = "0009";
	
	//Query application updates
	public static final String EVENT_CHECK_UPDATE_APP = "0010";
	
	//Add a book from the store
	public static final String EVENT_ADD_BOOK_FORM_STORE = "0011";
	
	//Access books
	public static final String EVENT_ENTER_BOOK = "0012";
	
	//Download chapters
	public static final String EVENT_DOWNLOAD_CHAPTER = "0013";
	
	//Access chapters
	public static final String EVENT_ENTER_CHAPTER = "0014";
	
	//Outgoing chapters
	public static final String EVENT_OUT_CHAPTER = "0015";
	
	//Access word cards
	public static final String EVENT_ENTER_WORD_CARD = "0016";
	
	//Leave word card
	public static final String EVENT_OUT_WORD_CARD = "0017";
	
	//Access learning card
	public static final String EVENT_ENTER_STUDY_CARD = "0018";
	
	//Leave learning card
	public static final String EVENT_OUT_STUDY_CARD = "0019";
	
}
