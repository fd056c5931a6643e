package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zalritix.videoplus.client.R;

import java.util.HashMap;
import java.util.List;

/**
 * Episode grid of the detail window. Binds like SimpleAdapter, except that the Integer bound to an
 * ImageView is the watch mark ("PointData"), not a drawable: 1 shows the current-episode mark,
 * any other value (-1, not watched) hides it.
 */
public class TextAdapter extends SimpleAdapter {

	public TextAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, int value) {
		if (value == 1) {
			v.setImageResource(R.drawable.detail_playpoint);
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.INVISIBLE);
		}
	}
}
