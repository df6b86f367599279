/*
 * Shows a book section card, a local HTML file, in a WebView locked to landscape. onCreate reads a
 * debug flag from preferences and loads the file named by the url extra; if that file is not on
 * disk, it closes with a toast. It also sets the keyboard mode from the isGGBFile extra. Later
 * intents reach onNewIntent. When both the old and the new page are GGB files, the loaded page's
 * script is asked to open a relative path; otherwise the new URL is loaded in full. lastURL and
 * isLastGGBFile carry this state from one intent to the next.
 */
package com.vellaza.activity.section;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.common.CardWebChromeClient;
import com.vellaza.activity.common.CardWebViewClient;
import com.vellaza.activity.common.MyWebViewClient;
import com.vellaza.activity.common.PlaceHolderWebChromeClient;
import com.vellaza.activity.util.ResourceUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.custom.android.webkit.NoScollWebView;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class BookSectionCardActivity extends BaseActivity {

    // True only when the userInfo preference DEBUG_GGB is 1; then debug query parameters are
    // appended to the card URLs passed to loadUrl.
    private boolean isDebugGGB;
    
    private NoScollWebView webview;
    
    // Last path segment of the url extra without its query, recorded through saveUserOperation
    // when the card opens and on the back key.
    private String fileName        = null;
    private String lastURL         = null;
    // Whether the page loaded last came from a GGB intent and had a name.html match; onNewIntent
    // reuses the loaded page only when this is true.
    private Boolean isLastGGBFile  = false;
    
    
    
    private Book book                                         = null;
    private Chapter chapter                                   = null;
    private Section section                                   = null;
    private String userName                                   = null;
    private String href                                       = null;
    private List<UserQuestionAccuracy> userQuestionAccuracyList = null;
    private List<String> eclassIDs                            = null;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BookSectionCardActivity", "onCreate");
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        this.isDebugGGB = sp.getInt("DEBUG_GGB", -1) == 1;
        setContentView(R.layout.book_section_view);
        hideActiconBar();
        initViews();
        initEvents();
        showKeyboardOrNot();
        testPlaceHolder();
    }
    
    
    @Override
    protected void initViews() {
        String url = getIntent().getStringExtra("url");
        Log.d("WebView", "initViews");
        Log.d("WebView", url);
        this.book                = (Book) getIntent().getSerializableExtra("book");
        this.chapter             = (Chapter) getIntent().getSerializableExtra("chapter");
        this.section             = (Section) getIntent().getSerializableExtra("section");
        if (getIntent().hasExtra("href")) {
            this.href                = getIntent().getStringExtra("href");
        }
        this.userName            = getIntent().getStringExtra("userName");
        this.fileName = url == null ? null : url.substring(url.lastIndexOf("/")).replaceAll("/", "").split("\\?")[0];
        
        // Start judge resource on disk is released or not.
        String fileUrl = url;
        if (url.indexOf("?") !=-1) {
            fileUrl = url.split("\\?")[0];
        }
        
        File file = new File(fileUrl.replace("file://", ""));
        if(!file.exists()){
            Toast.makeText(BookSectionCardActivity.this, "哇偶, 资源加载失败了~", Toast.LENGTH_SHORT).show();
            // Returning after finish skips all WebView setup and the loading below.
            finish();
            return;
        }
        // End judge resource on disk is released or not.
        
        webview = (NoScollWebView) findViewById(R.id.book_section_webview);
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings set = webview.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDefaultTextEncodingName("UTF-8");
        set.setDomStorageEnabled(true);
        // From API 18 up, media on the page may start without a user tap.
        if(Build.VERSION.SDK_INT > 17)
        set.setMediaPlaybackRequiresUserGesture(false);
        // From API 17 on, the page calls Java through an object registered as androidback. Below
        // that, a different client pair that shares one interface object is used, and
        // searchBoxJavaBridge_ is removed.
        if ( Build.VERSION.SDK_INT >= 17) {
            webview.setWebViewClient(new MyWebViewClient(this, null, null, null));
            webview.setWebChromeClient(new PlaceHolderWebChromeClient(this) {
                @Override
                public  void onConsoleLog(String message, int lineNumber, String sourceID) {
                }
            });
            webview.addJavascriptInterface(new CardJavaScriptinterface(this, webview), "androidback");
        }
        else {
            MinVersionCardJavaScriptinterface minVersionJavaScriptinterface = new MinVersionCardJavaScriptinterface(this, webview);
            webview.setWebViewClient(new CardWebViewClient(this, null, null, null));
            webview.setWebChromeClient(new CardWebChromeClient(minVersionJavaScriptinterface));
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // With true, disk cache files are cleared too, so each open reads the local files afresh.
        webview.clearCache(true);
        
        if (isDebugGGB) {
            // The debug form is what gets loaded and kept in lastURL, so later relative paths are
            // measured from it.
            url = appendDebugStuff(url);
            Log.d("WebView", "Current is debug ggb mode.");
        } else {
            Log.d("WebView", "Current is not debug ggb mode.");
        }
        
        webview.loadUrl(url);
        
        // Null unless the intent marks a GGB file and the URL contains a name ending in .html.
        this.isLastGGBFile  = getGGBFileName(url) != null;
        
        VellaZaUtils.saveUserOperation(this, "0018", this.fileName);
        
        // lastURL is the page loaded in the view; onNewIntent takes relative paths from it.
        this.lastURL = url;
        
    }

    @Override
    protected void initEvents() {

    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        
    }
    @Override
    protected void onResume() {
        
        // Landscape is set before super.onResume, and only when it differs, because changing the
        // requested orientation can cause a configuration change.
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        Log.d("WebView", "onResume");
    }
    
    private void showKeyboardOrNot(){
        // The flag is added for non-GGB cards and cleared for GGB cards; while it is set with a
        // focusable window, views in it do not bring up the soft keyboard.
        boolean isGGB = getIntent().getBooleanExtra("isGGBFile", false);
        if (isGGB == false) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("WebView", "onNewIntent");
        // Later getIntent calls, in showKeyboardOrNot, getGGBFileName and onKeyDown, now read the new extras.
        setIntent(intent);
        showKeyboardOrNot();
        
        String url = getIntent().getStringExtra("url");
        Log.d("WebView", "onResume URL is: " + url);
        
        String relativePath;
        
        try {
            // Path of the new URL relative to the last loaded one
            relativePath = getRelativePath(this.lastURL, url);
            Log.d("WebView", "RelativePath is : " + relativePath);
        } catch (Throwable e) {
            // Any Throwable is logged and the rest of the intent is ignored: nothing is loaded and
            // lastURL and isLastGGBFile stay as they were, though the intent has already been
            // replaced.
            logger.error(e, e);
            return;
        }
        
        // Switch which url will be used for loadUrl().
        String baseGGBFileName = getGGBFileName(url);
        // The loaded page stays, and its script opens the relative path. lastURL is not moved
        // here, so the next relative path is still measured from the page actually loaded.
        if (baseGGBFileName != null && this.isLastGGBFile) {
            // Escaping stops a quote or backslash in the path from ending the single-quoted
            // literal early.
            String jsPath = escapeJsString(relativePath);
            // Before KitKat the call goes through a javascript: URL; from KitKat on
            // evaluateJavascript is used, and its result is discarded.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webview.loadUrl("javascript:ts.reOpenWithPath('" + jsPath + "');");
            } else {
                webview.evaluateJavascript("javascript:ts.reOpenWithPath('" + jsPath + "');", new ValueCallback<String>(){
                    @Override
                    public void onReceiveValue(String value) {
                        // The result is not used.
                    }
                });
            }
            this.isLastGGBFile = true;
        } else {
            if (isDebugGGB) {
                url = appendDebugStuff(url);
                Log.d("WebView", "Current is debug ggb mode.");
            } else {
                Log.d("WebView", "Current is not debug ggb mode.");
            }
            // A full load replaces the page, so lastURL moves to it and isLastGGBFile follows
            // whether the new URL gave a GGB name.
            webview.loadUrl(url);
            this.lastURL = url;
            if (baseGGBFileName != null) {
                this.isLastGGBFile = true;
            } else {
                this.isLastGGBFile = false;
            }
        }
        
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; if quotes were escaped first, the backslash added before
        // each quote would be doubled again. a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected void onDestroy() {
        Log.d("BookSectionCardActivity", "onDestroy");
        if (webview != null) {
            // The page is blanked before destruction, so the card's content is unloaded while the
            // view still exists.
            webview.loadUrl("about:blank");
        }
        super.onDestroy();
    }
    
    @Override
    @SuppressWarnings("deprecation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here: it records the exit, calls back(), and returns true
        // in both GGB and non-GGB cases. Other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        boolean isGGBFile = getIntent().getBooleanExtra("isGGBFile", false);
        if(fileName != null){
            VellaZaUtils.saveUserOperation(this, "0019", this.fileName);
        }
            Log.d("WebView","==========================================================================back key==================================================");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isGGBFile){
                back();
            } else{
                back();
            }
        }
        return true;
    }
    
    private void backToSectionActivity(){
        // Opens the section screen by action name. SINGLE_TOP reuses an instance already on top,
        // and the extras carry this card's book, chapter, section, user name, lists and href back.
        Intent intent = new Intent("com.vellaza.activity.section.booksectionactivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("book", book);
        mBundle.putSerializable("chapter", chapter);
        mBundle.putSerializable("section", section);
        mBundle.putString("userName", userName);

        mBundle.putSerializable("userQuestionAccuracyList", (Serializable) userQuestionAccuracyList);
        mBundle.putStringArrayList("eclassIDs", (ArrayList<String>)eclassIDs);
        mBundle.putString("href", href);

        intent.putExtras(mBundle);

        startActivity(intent);
    }
    
    private String getGGBFileName(String url) {
        // Returns null when isGGBFile is not true, when url is null, or when no name.html appears.
        boolean isGGBFile = getIntent().getBooleanExtra("isGGBFile", false);
        String baseFileName = null;
        if (null != url) {
            String pattern = "\\w+\\.html";
            if (isGGBFile == true) {
                Log.d("WebView", "是 GGB 控件");
                Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                Matcher m = r.matcher(url);
                if (m.find()) {
                    Log.d("WebView", "控件名是" + ":" + m.group());
                    
                    Pattern baseFileP = Pattern.compile("\\w+(?=\\.html)", Pattern.CASE_INSENSITIVE);
                    m = baseFileP.matcher(m.group());
                    
                    if (m.find()) {
                        
                        baseFileName = m.group();
                        
                        Log.d("WebView", "base file name is : " +  baseFileName );
                    } else {
                        Log.d("WebView", "cannot find base file name.");
                    }
                    
                } else {
                    Log.d("WebView", "没找到文件名!");
                }
            } else {
                Log.d("WebView", "不是 GGB 控件");
            }
        }
        
        return baseFileName;
    }
    
    private String appendDebugStuff(String url) {
        String result = url;
        // If a query already exists, the parameters are joined with &; otherwise a new query is
        // started with ?. card.html?id=2 gets &tsdebug=true..., card.html gets ?tsdebug=true...,
        // and null stays null.
        if (null != result && result.indexOf("?") != -1) {
            result = result + "&tsdebug=true&GeoGebraDebug=true";
        } else if (null != result && result.indexOf("?") == -1) {
            result = result + "?tsdebug=true&GeoGebraDebug=true";
        }
        return result;
    }
    
    private String getRelativePath(String base, String target) {
        // The arguments are passed in the order target, then base, with '/' as the separator.
        String r = ResourceUtils.getRelativePath(target, base, "/");
        return r;
    }

    // A stored value of 0 sends the user back to the section screen. Every run then writes 1 with
    // a synchronous commit, so the jump happens at most once until something stores 0 again. A
    // missing key reads as -1 and causes no jump.
    private final void testPlaceHolder() {
        SharedPreferences sp = getSharedPreferences("ggbPlaceHolder", MODE_PRIVATE);
        int placeHolderState = sp.getInt("ggbPlaceHolder", -1);
        if (placeHolderState == 0) {
            backToSectionActivity();
        }
        SharedPreferences.Editor e = sp.edit();
        e.putInt("ggbPlaceHolder", 1);
        e.commit();
    }
    
}
