package com.vellaza.activity.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.vellaza.activity.application.VellaZaApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Path management tool class
 * 
 * Control various files
 * 
 */
@SuppressLint("SimpleDateFormat")
public class PathUtils {

	/** Base file storage path **/
	public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + VellaZaApplication.packageName;
	
	/** The default folder file downloaded successfully (encrypted book files store files) **/
	public static final String FILE_DOWNLOAD_DEFAULT_PATH = "encrypt/";
	
	/** By default the file header file downloaded successfully (the Toc 's zip file will be decompressed to this folder) **/
	public static final String TOC_UNZIP_DEFAULT_PATH = "tocs/";
	
	/** Load data application path (all program files will be stored in this folder or the new folder under the ) **/
	public static final String APPLICATION_PATH = BASE_PATH + "/.vellaza/";
	
	/** The root directory **/
	public static final String ROOT_PATH = APPLICATION_PATH;
	
	/*** Under this directory contains the following folders: <br>
	     LOG (log), UPLOAD (upload temporary folder for the synchronization data to be uploaded) ***/
	
	/** In the root path below contained book path (all cached books path of storage files) **/
	public static final String BOOK_PATH = APPLICATION_PATH + "book/";
	
	/**  In which the root path below contained path of the path of Book_Path (all cached original book path) under **/
	public static final String BOOK_PATH_BOOKS = BOOK_PATH + "BOOKS/";
	
	/**  In which the root path below contained path of the path of Book_Path (all cached encrypt book path) under **/
	public static final String BOOK_PATH_ENCRYPT = BOOK_PATH + FILE_DOWNLOAD_DEFAULT_PATH;
	
	/**  In which the root path below contained path of the path of Book_Path (all cached tocs book path) under **/
	public static final String BOOK_PATH_TOC = BOOK_PATH + TOC_UNZIP_DEFAULT_PATH;
	
	/** In the root path below contained log path (all operations needed to log the file directory) **/
	public static final String ROOT_PATH_LOG = APPLICATION_PATH + "log/";
	
	/** In the root path below contained crash file path (all crash files store directory) **/
	public static final String ROOT_PATH_CRASH = APPLICATION_PATH + "crash/";
	
	/** In the root path below contained path of the upload upload files storage directory) **/
	public static final String ROOT_PATH_UPLOAD = APPLICATION_PATH + "upload/";

	/** In the root path below contained path of the file cache directory **/
	public static final String ROOT_PATH_CACHE = APPLICATION_PATH + "cache/";
	
	/** File head storage **/
	public static final String HEAD_PATH = APPLICATION_PATH + "head/";
	
	/** End in pictures storage files for the file **/
	public static final String PICTURE_FILE_SUFFIX = ".JPEG";
	
	/**  Zip file extension **/
	public static final String ZIP_FILE_ZIP_SUFFIX = ".zip";
	
	/**  HTML file extension **/
	public static final String HTML_FILE_ZIP_SUFFIX = ".html";
	
	/**  Log separate file storage directory file extension **/
	public static final String LOG_FILE_SUFFIX = ".log";
	
	/**  The product distinction website path URL **/
	public static final String SITE_DYNAMIC = "dynamic";
	
	/**  Format time field (day) **/
	public static DateFormat DAY_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	
	/**  Format time field (seconds) **/
	public static DateFormat SECOND_FORMATTER = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
	
	/** Millisecond level of time format field **/
	public static DateFormat MILLI_SECOND_FORMATTER = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
	
	/** Millisecond level of time format field (with blanks) **/
	public static DateFormat MILLI_SECOND_BLANK_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

	/** Successful execution operation code **/
	public static final int PAY_FINAL_SUC = 0x00000002;

	/** In recharge operation code **/
	public static final int RECHARGE_FINAL_SUC = 0x00000003;

	/** Asynchronous recharge successful return code **/
	public static final int RECHARGE_SUC = 9000;

	/** Asynchronous recharge waiting return code **/
	public static final int RECHARGE_WAITING = 8000;

	/** Asynchronous recharge failure returns a code **/
	public static final int RECHARGE_FAIL = 4000;

	/** Asynchronous recharge unknown return code **/
	public static final int RECHARGE_UNKNOWN = 500;

	/** Asynchronous recharge user cancels the code **/
	public static final int RECHARGE_CANCLE = 6001;

	/** Asynchronous recharge fails the connection code **/
	public static final int RECHARGE_CONNECTION_FAIL = 6002;
		
}
