/*
 * Binds a list of key/value maps to rows that show mainly images, with the image cells sized in
 * proportion to the screen width. The constructor reads the display metrics and widens the
 * window's content layout to a fraction of the screen. getView then inflates or reuses a row, and
 * _bindView fills each target view named by the from/to arrays. A ViewBinder gets the first chance
 * at each view, and otherwise only ImageViews fed an Integer resource id or a Bitmap are filled.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.zalritix.istouch.framework.window.BaseWindow;
import com.zalritix.videoplus.client.R;

import java.util.List;
import java.util.Map;

public final class ImageAdapter extends SimpleAdapter {

    protected static final String TAG = "ImageAdapter";
    
    private int[] mTo = null;
    private String[] mFrom = null;
    private List<? extends Map<String, ?>> mData = null;
    private int mResource = -1;
    private LayoutInflater mInflater = null;
    private BaseWindow mWindow = null;
    /**
     * Filled once in the constructor from the default display and then reused for every size
     * calculation in _bindView.
     */
    private DisplayMetrics mOutMetrics = new DisplayMetrics();
    private ViewGroup.LayoutParams params = null;
    
    public ImageAdapter(BaseWindow window, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to) {
        super(window, data, resource, from, to);
        this.mWindow = window;
        this.mData = data;
        this.mResource = resource;
        this.mFrom = from;
        this.mTo = to;
        this.mInflater = (LayoutInflater) window.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Display display = mWindow.getWindowManager().getDefaultDisplay();
        display.getMetrics(mOutMetrics);
        RelativeLayout mLinearLayout = (RelativeLayout)window.findViewById(R.id.layoutContent);
        params = mLinearLayout.getLayoutParams();
        // Integer arithmetic, so a 1080-pixel-wide screen gives 1080 * 16 = 17280, and 17280 / 17
        // = 1016 pixels.
        params.width = mOutMetrics.widthPixels * 16/17;
        mLinearLayout.setLayoutParams(params);
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        Log.d(TAG, "getView() start");
        Log.d(TAG, "getView() end");
        // Unlike SimpleAdapter's own binding, this path runs through the private helpers below so
        // that Bitmap values and the scaled image size are also handled.
        return _createViewFromResource(position, view, group, mResource);
    }
    
    private View _createViewFromResource(int position, View view, ViewGroup parent, int resource) {
        Log.d(TAG, "_createViewFromResource() start");
        View v;
        // On first inflation the child views for every id in mTo are looked up once and stored as
        // an array in the tag. A recycled view reuses that array, whose order matches mFrom.
        if (view == null) {
            v = mInflater.inflate(resource, parent, false);
            final int[] to = mTo;
            final int count = to.length;
            final View[] holder = new View[count];
            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(to[i]);
            }
            v.setTag(holder);
        } else {
            v = view;
        }
        _bindView(position, v);
        
        Log.d(TAG, "_createViewFromResource() end");
        return v;
    }
    
    private void _bindView(int position, View view) {
        Log.d(TAG, "_bindView() start");
        final Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }

        // The product is computed in integers before the conversion to float, so a 1080-pixel-wide
        // screen gives 154440 / 480 = 321, not 321.75. Width and height are equal, which gives a
        // square cell.
        float width = mOutMetrics.widthPixels * 143/480;
        float height = mOutMetrics.widthPixels * 143/480;
        float paddedWidth = width + 6;
        float paddedHeight = height + 6;
        
        ImageView mImageView = (ImageView) view.findViewById(R.id.imagePhotoListItemImage);
        params = mImageView.getLayoutParams();
        params.width = (int)width;
        params.height = (int)height;
        mImageView.setLayoutParams(params);
        
        // The holder array is read back from the tag that _createViewFromResource set. Index i
        // pairs the view for mTo[i] with the map key mFrom[i].
        final ViewBinder binder = getViewBinder();
        final View[] holder = (View[]) view.getTag();
        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View v = holder[i];
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // A missing key gives null data and an empty text, and the binder still receives
                // both.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, data, text);
                }

                // Without a binder, or when it returns false, only an ImageView is filled. An
                // Integer is treated as a drawable resource id and a Bitmap is set directly, while
                // any other pairing only writes an error to the log.
                if (!bound) {
                    if (v instanceof ImageView) {
                        if (data instanceof Integer){
                            Log.i(TAG, "_bindView(): data is Integer instance");
                            setViewImage((ImageView) v, ((Integer) data).intValue());
                        }else if (data instanceof Bitmap){
                            Log.i(TAG, "_bindView(): data is Bitmap instance");
                            setViewImage((ImageView) v, (Bitmap) data);
                        }else{
                            Log.e(TAG, "_bindView(): unknow data instance");
                        }
                        
                    } else {
                        Log.e(TAG, "_bindView(): unknow v instance");
                    }
                }
            }
        }

        Log.d(TAG, "_bindView() end");
    }
    
    /**
     * An overload that takes a Bitmap, used for map values that already hold a decoded image.
     */
    public void setViewImage(ImageView view, Bitmap bitmap) {
        Log.d(TAG, "setViewImage() start");
        view.setImageBitmap(bitmap);
        Log.d(TAG, "setViewImage() end");
    }
    
    @Override
    public void setViewImage(ImageView view, int value) {
        Log.d(TAG, "setViewImage() start");
        view.setImageResource(value);
        Log.d(TAG, "setViewImage() end");
    }

}
