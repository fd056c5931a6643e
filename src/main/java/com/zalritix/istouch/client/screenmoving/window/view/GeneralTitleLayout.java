/*
 * Builds a title bar by inflating a shared layout into this LinearLayout and passing clicks on its
 * back, collect, recently and search icons to one GeneralTitleCallback, which is set through
 * setCallback. The title text and which icons show come from the GeneralTitleLayout styleable
 * attributes when the view is inflated, and the public visibility setters can change them
 * afterwards. Only the two constructors that take an AttributeSet call init. A view built with the
 * Context-only constructor has no child views and no field set, so the setters need one of the
 * attribute constructors.
 */
package com.zalritix.istouch.client.screenmoving.window.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

/**
 *	通用标题栏布局
 */
@SuppressLint("NewApi")
public class GeneralTitleLayout extends LinearLayout {
    private ImageView imageBack;//后退按钮
    private TextView textView;//标题
    private ImageView collectImage;//收藏图标
    private ImageView recentlyImage;//记录图标
    private ImageView collectImage_focus;//收藏图标
    private ImageView collectImage_focus_bg;//收藏图标
    private ImageView recentlyImage_focus;//记录图标
    private ImageView recentlyImage_focus_bg;//记录图标
    private ImageView searchImage;//搜索图标
    /**
     * May be null. Each click handler checks it before calling, so clicks that happen before
     * setCallback are ignored.
     */
    GeneralTitleCallback callback;//通用标题回调
   
    public GeneralTitleLayout(Context context) {
        super(context);
    }

    public GeneralTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    public GeneralTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public void init(Context mContext, AttributeSet attrs){
    	LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children straight to this layout, so the
        // findViewById calls below find them among its own children.
        mInflater.inflate(R.layout.activity_general_title, this);
		imageBack = (ImageView) findViewById(R.id.imageBack);
    	imageBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != callback){
					callback.imageBackInterface();
				}
			}
		});

		//焦点收藏图标
        collectImage_focus =  (ImageView) findViewById(R.id.collectImage_focus);
        collectImage_focus_bg = (ImageView) findViewById(R.id.collectImage_focus_bg);
		//焦点记录图标
        recentlyImage_focus =  (ImageView) findViewById(R.id.recentlyImage_focus);
        recentlyImage_focus_bg = (ImageView) findViewById(R.id.recentlyImage_focus_bg);
        
        textView = (TextView) findViewById(R.id.textView);
    	collectImage = (ImageView) findViewById(R.id.collectImage);
    	collectImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != callback){
					callback.collectImageInterface();
				}
			}
		});
    	recentlyImage = (ImageView) findViewById(R.id.recentlyImage);
    	recentlyImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != callback){
					callback.recentlyImageInterface();
				}
			}
		});
    	searchImage = (ImageView) findViewById(R.id.searchImage);
    	searchImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != callback){
					callback.searchImageInterface();
				}
			}
		});
    	
        // Values are read by index into the styleable array: index 0 is the title text and indexes
        // 1 to 5 are visibility flags. Each flag defaults to false, so an icon is hidden unless
        // its attribute is set.
        TypedArray a = mContext.obtainStyledAttributes(attrs,R.styleable.GeneralTitleLayout);
        String textStr = a.getString(0);
        // When the title attribute is missing, the text already in the inflated layout stays.
        if(textStr != null){
        	textView.setText(textStr);
        } 
        Boolean fistBtn =  a.getBoolean(1,false);
        Boolean fistBtnBg =  a.getBoolean(2,false);
        Boolean secondBtn =  a.getBoolean(3,false);
        Boolean secondBtnBg =  a.getBoolean(4,false);
        Boolean thirdBtn =  a.getBoolean(5,false);
        setCollectImageVisibility(fistBtn);
        // At init one flag drives both the focus background and the focus icon for collect, so the
        // two show or hide together; the recently pair below works the same way.
        setCollectImage_focusBgVisibiliy(fistBtnBg);
        setCollectImagefocusVisibility(fistBtnBg);
        setRecentlyImageVisibility(secondBtn);
        setRecentlyImagefocusBgVisibiliy(secondBtnBg);
        setRecentlyImagefocusVisibility(secondBtnBg);
        setSearchImageVisibility(thirdBtn);
        // Returns the TypedArray to the framework's pool, so it must not be read after this line.
        a.recycle();
    }
    
  

	public void setCallback(GeneralTitleCallback callback) {
		this.callback = callback;
	}


	/**
	 * False hides the icon with GONE, so it takes no space in the row. The Boolean is unboxed for
	 * the comparison, so a null argument throws a NullPointerException.
	 */
	public void setCollectImageVisibility(Boolean collectImageVisibility) {
		if(collectImageVisibility == false){
			collectImage.setVisibility(View.GONE);
		}else{
			collectImage.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Changes only the focus icon; its background has its own setter,
	 * setCollectImage_focusBgVisibiliy.
	 */
	public void setCollectImagefocusVisibility(Boolean collectImageVisibility) {
		if(collectImageVisibility == false){
			collectImage_focus.setVisibility(View.GONE);
		}else{
			collectImage_focus.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRecentlyImageVisibility(Boolean recentlyImageVisibility) {
		if(recentlyImageVisibility == false){
			recentlyImage.setVisibility(View.GONE);
		}else{
			recentlyImage.setVisibility(View.VISIBLE);
		}
	}
	public void setRecentlyImagefocusVisibility(Boolean recentlyImageVisibility) {
		if(recentlyImageVisibility == false){
			recentlyImage_focus.setVisibility(View.GONE);
		}else{
			recentlyImage_focus.setVisibility(View.VISIBLE);
		}
	}

	public void setSearchImageVisibility(Boolean searchImageVisibility) {
		if(searchImageVisibility == false){
			searchImage.setVisibility(View.GONE);
		}else{
			searchImage.setVisibility(View.VISIBLE);
		}
	}

	public void setRecentlyImagefocusBgVisibiliy(Boolean recentlyImagefocusBgVisibiliy) {
		if(recentlyImagefocusBgVisibiliy == false){
			recentlyImage_focus_bg.setVisibility(View.GONE);
		}else{
			recentlyImage_focus_bg.setVisibility(View.VISIBLE);
		}
	}
	public void setCollectImage_focusBgVisibiliy(Boolean collectImagefocusBgVisibiliy) {
		if(collectImagefocusBgVisibiliy == false){
			collectImage_focus_bg.setVisibility(View.GONE);
		}else{
			collectImage_focus_bg.setVisibility(View.VISIBLE);
		}
	}
}
