package com.vellaza.activity.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.vellaza.R;
import com.vellaza.activity.application.VellaZaApplication;
import com.vellaza.volley.VellaZaQequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loading the image tool classes
 * 
 */
public class ImageLoadUtil {

	//Type of book
	public static final int BOOK_TYPE = 1;

	//Type of user
	public static final int HEAD_TYPE = 2;

	// Suffix of saved pictures
	public static final String IMAGE_SUFFIX = ".JPEG";

	private Activity activity = null;

	private String serverURL;

	private String bookPicServerURL;

	/**
	 * Reads both server URLs from resources, then overrides them when the application is a
	 * VellaZaApplication.
	 */
	public ImageLoadUtil(Activity activity) {
		this.activity = activity;
		serverURL = VellaZaQequest.getUrlFromResources(activity, R.string.server_id);
		bookPicServerURL = VellaZaQequest.getUrlFromResources(activity, R.string.book_pic_server_id);
		Context app = activity.getApplicationContext();
		// Any other application context keeps the URLs read just above.
		if (app instanceof VellaZaApplication) {
			VellaZaApplication tsApp = (VellaZaApplication) app;
			if (tsApp.isTempTestServer()) {//Type of temporary test server, reset
				serverURL = activity.getResources().getString(R.string.test_server_id);
				bookPicServerURL = VellaZaQequest.getUrlFromResources(activity, R.string.test_book_pic_server_id);
			} else {//Set back to defaults
				serverURL = activity.getResources().getString(R.string.server_id);
				bookPicServerURL = VellaZaQequest.getUrlFromResources(activity, R.string.book_pic_server_id);
			}
		}
	}

	/**
	 * Load user pictures
	 * 
	 * @param imageView
	 * @param picSeverPath
	 * @param fileName
	 * @param width
	 * @param height
	 */
	public void loadUserImageByVolley(ImageView imageView, String picSeverPath,
			String fileName, int width, int height) {
		// With neither a server path nor a file name, the default face is set as background and
		// nothing is requested.
		if (picSeverPath == null && fileName == null) {
			imageView.setBackgroundResource(R.drawable.noface);
		} else {
			if (fileName == null) {
				loadImageByVolley(imageView, picSeverPath, width, height,
						R.drawable.noface, R.drawable.user_default_error, HEAD_TYPE);
			} else {
				// A given file name is looked up only locally, for example "abc" gives HEAD_PATH +
				// "abc.JPEG", and the network is never tried.
				File imageFile = new File(PathUtils.HEAD_PATH + fileName
						+ IMAGE_SUFFIX);
				if (imageFile.exists()) {
					imageView
							.setImageBitmap(VellaZaUtils.readBitMap(activity,
									PathUtils.HEAD_PATH + fileName
											+ IMAGE_SUFFIX));
				} else {
					// The server path is ignored here even when one was passed.
					VellaZaUtils.setBackgroundResource(activity, imageView,
							R.drawable.user_default_img);
				}
			}

		}
	}

	/**
	 * The loading book pictures
	 * 
	 * @param imageView
	 * @param picSeverPath
	 * @param fileName
	 * @param width
	 * @param height
	 */
	public void loadBookImageByVolley(ImageView imageView, String picSeverPath,
			String fileName, int width, int height) {
		if (picSeverPath == null && fileName == null) {
			imageView.setBackgroundResource(R.drawable.book_default);
		} else {
			if (fileName == null) {
				loadImageByVolley(imageView, picSeverPath, width, height,
						R.drawable.book_default, R.drawable.book_default_err,
						BOOK_TYPE);
			} else {
				/**
				 * If you want to download and stored the original on the
				 * following road
				 * */
				File imageFile = new File(PathUtils.BOOK_PATH_ENCRYPT + fileName);
				// Book files are looked up in the encrypted folder without the ".JPEG" suffix.
				if (imageFile.exists()) {
					Bitmap bitmap = VellaZaUtils.readBitMap(activity,
							PathUtils.BOOK_PATH_ENCRYPT + fileName);
					if(bitmap == null){
						imageView.setBackgroundResource(R.drawable.book_default);
					} else {
						// Scales to exactly width by height, so the aspect ratio is not kept.
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height,
								true);
						imageView.setImageBitmap(bitmap);
					}
				} else {
					// With no local file and a null or empty server path, the view is left
					// unchanged.
					if (picSeverPath != null && picSeverPath.length() > 0) {
						loadImageByVolley(imageView, picSeverPath, width,
								height, R.drawable.book_default,
								R.drawable.book_default_err, BOOK_TYPE);
					}
					
				}
			}
		}
	}

	/**
	 * Volley method to achieve portrait pictures to local
	 * 
	 * @param picCrc
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @return
	 */
	public String saveHeadImage(String picCrc, String imageUrl, int width,
			int height) {
		saveImage(null, picCrc, imageUrl, width, height, HEAD_TYPE);
		// Returns at once, while the file is written later when the request answers; it stays
		// missing if there is no SD card or the request fails.
		return PathUtils.HEAD_PATH + picCrc + IMAGE_SUFFIX;
	}

	/**
	 * Volley method to achieve pictures of local
	 * 
	 * @param pbookCode
	 * @param picCrc
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @return
	 */
	public String saveBookImage(String pbookCode, String picCrc,
			String imageUrl, int width, int height) {
		saveImage(pbookCode, picCrc, imageUrl, width, height, BOOK_TYPE);
		// Same layout as createImage: BOOK_PATH + pbookCode + "/" + picCrc + ".JPEG".
		return PathUtils.BOOK_PATH + pbookCode + "/" + picCrc + IMAGE_SUFFIX;
	}

	/**
	 * Volley to load a picture and save it locally
	 * 
	 * @param pbookCode
	 * @param picCrc
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @param type 1 BOOK 2 HEAD
	 */
	private void saveImage(final String pbookCode, final String picCrc,
			String imageUrl, int width, int height, final int type) {
		String url = serverURL;
		if (type == BOOK_TYPE) {
			url = bookPicServerURL;
		}
		// imageUrl is appended with no separator added; a null error listener means failed
		// requests are dropped without notice.
		ImageRequest imageRequest = new ImageRequest(url + imageUrl,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						FileOutputStream fos = null;
						try {
							/**
							 * Before you save, check whether there is an SD
							 * card
							 **/
							if (HaveSdCardUtil.hasSdcard()) {
								/**
								 * Create the current application corresponds to
								 * the folder
								 **/
								createHomeDir(type);
								/**
								 * Create the current access to pictures stored
								 * in the SD card directory
								 **/
								File f = createImage(type, pbookCode, picCrc);
								fos = new FileOutputStream(f);
								response.compress(Bitmap.CompressFormat.JPEG,
										100, fos);
								fos.flush();
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Still closes the stream when compress or flush throws before the
							// close above.
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, width, height, Bitmap.Config.RGB_565, null);

		VellaZaQequest.getInstance(activity).getRequestQueue()
				.add(imageRequest);
	}

	/**
	 * Load a picture into the view by Volley
	 * 
	 * @param imageView
	 * @param url
	 * @param width
	 * @param height
	 * @param defaultImage
	 * @param errorImage
	 * @param type 1 BOOK, otherwise HEAD
	 */
	public void loadImageByVolley(final ImageView imageView, String url,
			int width, int height, final int defaultImage,
			final int errorImage, int type) {
		RequestQueue requestQueue = VellaZaQequest.getInstance(activity)
				.getRequestQueue();
		// This cache stores nothing and returns nothing, so every call goes to the request queue.
		ImageLoader iamgeLoader = new ImageLoader(requestQueue,
				new ImageLoader.ImageCache() {

					@Override
					public Bitmap getBitmap(String cacheUrl) {
						return null;
					}

					@Override
					public void putBitmap(String cacheUrl, Bitmap bitmap) {
					}

				});
		/**
		 * First image and placeimage is loading the bottom of the picture,
		 * errorImage is error loaded picture
		 **/
		ImageLoader.getImageListener(imageView, defaultImage, errorImage);

		ImageLoader.ImageListener listener1 = new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImage != 0) {
					imageView.setImageResource(errorImage);
				}
				if (error != null) {
					Log.d("thumbnail", error.toString());
				} else {
					Log.d("thumbnail", "fuck");
				}

			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// With no cached bitmap, Volley first calls this with a null bitmap, so the
				// default image shows while loading.
				if (response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
				} else {
					// Zero as defaultImage or errorImage leaves the view as it is.
					if (defaultImage != 0) {
						imageView.setImageResource(defaultImage);
					}
				}
			}
		};

		/*
		 * Make sure the path starts with a separator before joining it to
		 * the server URL
		 */
		if (!url.startsWith(File.separator)) {
			// url must not be null; the callers above only get here with a non-null path, and
			// "covers/a.jpg" becomes "/covers/a.jpg".
			url = File.separator + url;
		}
		String str = serverURL;
		// Only BOOK_TYPE picks the book picture server; any other type uses serverURL.
		if (type == BOOK_TYPE) {
			str = bookPicServerURL;
		}
		str = str + url;
		Log.d("thumbnail", str);
		iamgeLoader.get(str, listener1, width, height);
	}

	/**
	 * Create the current user's HOME directory in the SD card
	 * */
	private void createHomeDir(int type) {
		File file = null;
		switch (type) {
		case BOOK_TYPE:
			file = new File(PathUtils.BOOK_PATH);
			break;
		case HEAD_TYPE:
			file = new File(PathUtils.HEAD_PATH);
			break;
		}
		if (file != null && !file.exists())
			file.mkdirs();
	}

	/**
	 * Create a new file in the SD card
	 * */
	private File createImage(int type, String pbookCode, String picCrc) {
		File file = null;
		switch (type) {
		case BOOK_TYPE:
			file = new File(PathUtils.BOOK_PATH + pbookCode + "/" + picCrc
					+ IMAGE_SUFFIX);
			break;
		case HEAD_TYPE:
			file = new File(PathUtils.HEAD_PATH + picCrc + IMAGE_SUFFIX);
			break;
		}
		if (file != null) {
			if (file.exists()) {
				// An older file is deleted so each save replaces it.
				file.delete();
			}
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned even if createNewFile failed.
		return file;
	}
	
	/**
	 * Save photos to files
	 * 
	 * @param bmp
	 * @param filePath
	 */
	public File saveBitmapFile(Bitmap bmp, String filePath) {  
	      File file = new File(filePath);
	      // Parent folders are created first so the stream can open the path.
	      if(file.getParentFile() != null && !file.getParentFile().exists()){
				file.getParentFile().mkdirs();
		   }
	      
	      FileOutputStream fos = null;  
	      try {  
	          fos = new FileOutputStream(filePath);  
	          bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
	      } catch (FileNotFoundException e) {  
	          e.printStackTrace();  
	      } finally {
	    	  if (fos != null) {
	    		  try {  
	    			  fos.flush();  
	    			  fos.close();  
	    		  } catch (IOException e) {  
	    			  e.printStackTrace();  
	    		  }  
	    	  }
	      }  
	      // Returned even when the write failed.
	      return file;  
	  }  
}
