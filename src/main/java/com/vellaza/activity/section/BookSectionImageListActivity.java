package com.vellaza.activity.section;

import android.os.Bundle;
import android.widget.Gallery;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.section.apapter.ImageListGridViewAdapter;
import com.vellaza.activity.util.VellaZaUtils;

public class BookSectionImageListActivity extends BaseActivity {
    private Gallery gallery;
    public static int screenWidth;
    public static int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list_view);
        hideActiconBar();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        gallery = (Gallery) findViewById(R.id.gallery1);
        String[] imageUrls = this.getIntent().getStringArrayExtra("imageUrls");
        String indexStr = this.getIntent().getStringExtra("index");
        int index;
        // When VellaZaUtils.isNull reports the index string as empty, the first image is shown.
        // Otherwise it is parsed, so "2" selects the third image.
        if (VellaZaUtils.isNull(indexStr)) {
            index = 0;
        } else {
            index = Integer.valueOf(indexStr);
        }
        String[] images = new String[imageUrls.length];
        for (int i = 0; i < imageUrls.length; i++) {
            images[i] = imageUrls[i].replace("file://", "");
        }
        ImageListGridViewAdapter imageListGridViewAdapter = new ImageListGridViewAdapter(this, images);
        gallery.setAdapter(imageListGridViewAdapter);
        gallery.setSelection(index);
        
        // Static and rewritten on each setup, so it holds the size seen by the most recently
        // created screen.
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void initEvents() {
 
    }

}
