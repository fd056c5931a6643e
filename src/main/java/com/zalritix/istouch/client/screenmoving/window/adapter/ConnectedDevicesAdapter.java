/*
 * Lists bound devices by TV name, each row with an unbind button whose click is handed to the
 * CallBack given at construction. The data list stays null until setDataList is called, so that
 * call must come before the list asks for a count.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.videoplus.client.R;

import java.util.List;

public class ConnectedDevicesAdapter extends BaseAdapter {
	
	/**
	 * Receives the clicked button; its tag holds the row position so the receiver can find the
	 * device.
	 */
	public interface CallBack{
		void onClick(View view);
	}
	
	private Context context;// 运行上下文
	private List<Devices> mData = null;// 信息集合
	private LayoutInflater mInflater = null;// 视图容器
	protected ImageLoader imageLoader = null;
	private CallBack mCallBack;
	
	
	public ConnectedDevicesAdapter(Context context,CallBack callBack) {
		this.context = context;
		this.mCallBack = callBack;
		mInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// The loader comes from the application object, so the context's application must be
		// MainApplication or the cast fails.
		imageLoader = ((MainApplication) context.getApplicationContext())
				.ImageLoaderGetInstance();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	/**
	 * Keeps the caller's list by reference and does not notify the view; null is stored as given.
	 */
	public void setDataList(List<Devices> data){
		mData = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Devices device = mData.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_connected_device_item, null);
			viewHolder.stbName = (TextView) convertView.findViewById(R.id.device_name);
			viewHolder.btn= (Button) convertView.findViewById(R.id.device_jiebang);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.stbName.setText(device.getTvName());
		viewHolder.btn.setText(context.getResources().getString(R.string.str_jiebang));
		// The position is written on each bind because recycled rows change position; the callback
		// reads it back from the tag.
		viewHolder.btn.setTag(position);
		viewHolder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将view发送。
				mCallBack.onClick(v);
			}
		});
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		public TextView stbName;
		public Button btn;
	}

}
