/*
 * Feeds a list of collected programmes into rows that show a poster, title, rating, director and
 * actor text, with an optional checkbox per row for multi-select deletion. A parallel list of
 * Boolean flags, isChekeds, holds the checked state by index and must stay the same length and
 * order as CollectionList; the constructor builds it all false. getView writes into it when a
 * checkbox toggles, setCheckBox switches selection mode and clears it, and delete or remoteDelete
 * remove the flagged rows from both lists together. Neither delete method notifies the list, so
 * the caller refreshes it afterwards.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.data.CollectionData;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {
	/**
	 * When true, each row shows its checkbox and records toggles; when false, checkboxes play the
	 * fade-out animation and are hidden.
	 */
	private Boolean isCheckBox;
	/**
	 * Shared across getView calls; each call points it at the holder of the row being filled.
	 */
	private ViewHolder holder;
	/**
	 * Checked flag per row, indexed exactly like CollectionList.
	 */
	private ArrayList<Boolean> isChekeds;
	private ArrayList<CollectionData> CollectionList;
	private LayoutInflater mInflater;
	private Context context;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * The list is kept by reference, so removals in delete also change the caller's list.
	 * initChekeds must run after CollectionList is assigned because it reads its size. Images use
	 * the loader's shared instance, a placeholder for empty or failed URLs, and memory caching in
	 * RGB_565.
	 */
	public CollectionAdapter(Context context,
			ArrayList<CollectionData> CollectionList, Boolean isCheckBox) {
		super();
		this.context = context;
		this.CollectionList = CollectionList;
		this.isCheckBox = isCheckBox;
		mInflater = LayoutInflater.from(context);
		initChekeds();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.sm_epg_poster_load)
				.showImageOnFail(R.drawable.sm_epg_poster_load)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the flag list; it needs one entry per item, or getView and delete index past its
	 * end.
	 */
	public void setIsChekeds(ArrayList<Boolean> isChekeds) {
		this.isChekeds = isChekeds;
	}

	public ArrayList<Boolean> getIsCheckeds() {
		return isChekeds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and kept in the tag so reuse skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_collection_history_taipan_item, null);
			holder = new ViewHolder();
			holder.cb_selected = (CheckBox) convertView
					.findViewById(R.id.cb_selected);
			holder.imageSearch = (ImageView) convertView
					.findViewById(R.id.historyImageSearch);
			holder.textTitle = (TextView) convertView
					.findViewById(R.id.textTitle);
			holder.textRecoder = (TextView) convertView
					.findViewById(R.id.textRecoder);
			holder.textHostrole = (TextView) convertView
					.findViewById(R.id.textHostrole);
			holder.hotRating = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			holder.centerLayout = (RelativeLayout) convertView
					.findViewById(R.id.center_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CollectionData cd = CollectionList.get(position);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.collection_alpha_in);
		Animation animations = AnimationUtils.loadAnimation(context,
				R.anim.collection_alpha_out);
		if (isCheckBox) {
			holder.cb_selected.setVisibility(View.VISIBLE);
			holder.cb_selected.startAnimation(animation);
			// The listener is replaced before setChecked below because setChecked fires it; in the
			// other order, a recycled row's old listener would write this row's state into the
			// flag of the position it showed before.
			holder.cb_selected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								isChekeds.set(position, true);
							} else {
								isChekeds.set(position, false);
							}
						}
					});
			holder.cb_selected.setChecked(isChekeds.get(position));
		} else {
			holder.cb_selected.startAnimation(animations);
			holder.cb_selected.setVisibility(View.GONE);
		}

		// objectparam is read as the rating, for example "3.5". Empty or unparseable text is
		// skipped, and the bar shows zero.
		holder.hotRating.setRating(0);
		if (!TextUtils.isEmpty(cd.mTitleData.objectparam)) {
			try {
				holder.hotRating.setRating(Float
						.parseFloat(cd.mTitleData.objectparam));
			} catch (Exception e) {
			}
		}

		String mPicurl = cd.mTitleData.objectext;

		imageLoader.displayImage(mPicurl, holder.imageSearch, options);

		holder.textTitle.setText(cd.mTitleData.objectname);

		// The pipe is escaped because replaceAll takes a regex, so "A|B" becomes "A B". An empty
		// result shows the placeholder text instead.
		String directors = cd.mTitleData.objecdirector.replaceAll("\\|", " ");
		if (directors.equals("")) {
			holder.textRecoder.setText("无");
		} else {
			holder.textRecoder.setText(directors);
		}

		String actors = cd.mTitleData.objecactor.replaceAll("\\|", " ");
		if (actors.equals("")) {
			holder.textHostrole.setText("无");
		} else {
			holder.textHostrole.setText(actors);
		}

		return convertView;
	}

	/**
	 * Sets one flag without redrawing; position must be inside the flag list.
	 */
	public void setItemIsChecks(int position, boolean isCheck) {
		isChekeds.set(position, isCheck);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return CollectionList != null ? CollectionList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return CollectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a delete.
		return position;
	}

	/**
	 * Changing mode clears the flags, then notifyDataSetInvalidated makes the list rebuild its
	 * rows so checkboxes appear or vanish.
	 */
	public void setCheckBox(Boolean CheckBox) {
		this.isCheckBox = CheckBox;
		freshCheckeds();
		notifyDataSetInvalidated();
	}

	/**
	 * Walks both lists together and collects the mEpgId of each checked item. i only advances when
	 * nothing was removed, since a removal shifts the next item into i: over A,B,C flagged
	 * true,true,false it removes A and B at index 0 and returns their two ids.
	 */
	public ArrayList<String> delete() {
		ArrayList<String> epgidList = new ArrayList<String>();
		for (int i = 0; i < CollectionList.size();) {
			if (isChekeds.get(i)) {
				epgidList.add(CollectionList.get(i).mEpgId);
				CollectionList.remove(i);
				isChekeds.remove(i);
			} else {
				i++;
			}
		}
		freshCheckeds();
		return epgidList;
	}

	/**
	 * Same walk as delete, but returns the removed CollectionData objects themselves.
	 */
	public ArrayList<CollectionData> remoteDelete() {
		ArrayList<CollectionData> epgidList = new ArrayList<CollectionData>();

		for (int i = 0; i < CollectionList.size();) {
			if (isChekeds.get(i)) {
				epgidList.add(CollectionList.get(i));
				CollectionList.remove(i);
				isChekeds.remove(i);
			} else {
				i++;
			}
		}
		freshCheckeds();
		return epgidList;
	}

	/**
	 * Resets flags for indexes below CollectionList.size(); a flag list shorter than the items
	 * makes set throw.
	 */
	public void freshCheckeds() {
		for (int i = 0; i < CollectionList.size(); i++) {
			isChekeds.set(i, false);
		}
	}

	// 全选标记位初始化
	public void initChekeds() {
		isChekeds = new ArrayList<Boolean>();
		for (int i = 0; i < CollectionList.size(); i++) {
			isChekeds.add(false);
		}
	}
	
	// 全选标记位赋值true
		public void allChoiceChekeds() {
			if (isChekeds != null) {
				if(isChekeds.size() > 0){
				for (int i = 0; i < isChekeds.size(); i++) {
					isChekeds.set(i, true);
				}
				}else{
					isChekeds = new ArrayList<Boolean>();
					for (int i = 0; i < CollectionList.size(); i++) {
						isChekeds.add(true);
					}
				}
			} else {
				isChekeds = new ArrayList<Boolean>();
				for (int i = 0; i < CollectionList.size(); i++) {
					isChekeds.add(true);
				}
			}
		}
		
		// 全选标记位赋值false
		public void allChoiceNot() {
			if (isChekeds != null) {
				if(isChekeds.size() > 0){
				for (int i = 0; i < isChekeds.size(); i++) {
					isChekeds.set(i, false);
				}
				}else{
					isChekeds = new ArrayList<Boolean>();
					for (int i = 0; i < CollectionList.size(); i++) {
						isChekeds.add(false);
					}
				}
			} else {
				isChekeds = new ArrayList<Boolean>();
				for (int i = 0; i < CollectionList.size(); i++) {
					isChekeds.add(false);
				}
			}
		}


	/**
	 * Child views of one row, stored in its tag.
	 */
	class ViewHolder {
		CheckBox cb_selected;
		ImageView imageSearch;
		TextView textTitle;
		TextView textRecoder;
		TextView textHostrole;
		RatingBar hotRating;
		RelativeLayout centerLayout;
	}
}
