/*
 * Backs a chat room list in which each MessageEntity is shown either as a text line or as a voice
 * recording. getView picks the mode by whether the entity's video field is empty, showing one
 * layout and hiding the other. Voice rows are sized by recording length through
 * getVoiceLayoutWidth and dip2px, and clicks on them go to the listener given to
 * setRecodPlayListener, which gets the entity from the clicked view's tag. getView reads that
 * listener each time, so rows built before it is set keep a null listener until they are bound
 * again.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

import java.util.ArrayList;

/**
 * 聊天室适配器
 */
public class MyChatAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private ArrayList<MessageEntity> chatList;
	
	public MyChatAdapter(Context context,ArrayList<MessageEntity> list){
		this.chatList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 每个Item条目的对象
	 */
	public static class MessageEntity{
		
		/**
		 * 发言者群主类似"群主讲话"
		 */
		private boolean isMaster;
		/**
		 * 发言者的名字
		 */
		private String name;
		/**
		 * 文字内容
		 */
		private String message;
		/**
		 * 录音文件
		 */
		private String video;
		/**
		 * 长度
		 */
		private int time;
		
		public int getTime() {
			return time;
		}
		public void setTime(int time) {
			this.time = time;
		}
		public boolean isMaster() {
			return isMaster;
		}
		public void setMaster(boolean isMaster) {
			this.isMaster = isMaster;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public String getVideo() {
			return video;
		}
		public void setVideo(String video) {
			this.video = video;
		}
		
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index the list directly.
		return null!=chatList ? chatList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		/**
		 * 显示发言者的名字
		 */
		TextView textUser;
		/**
		 * 显示消息内容
		 */
		TextView textMessage;
		/**
		 * 文字布局
		 */
		LinearLayout message_layout;
		/**
		 * 语音布局
		 */
		LinearLayout recod_layout;
		/**
		 * 录音的播放时间
		 */
		TextView recod_time;
		/**
		 * 播放录音
		 */
		ImageView play_recod_btn;
		/***
		 * 语音时上面显示的名字
		 */
		TextView textUser_;
	}

	/**
	 * Shared by all voice rows; it is attached to a row only when that row is bound in getView.
	 */
	private View.OnClickListener recodPlayListener;
	public void setRecodPlayListener(View.OnClickListener recodPlayListener) {
		this.recodPlayListener = (recodPlayListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// View lookups run once per inflated row, and the holder is kept in the tag so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_chatroom_item, null);

			holder = new ViewHolder();
			holder.textUser = (TextView) convertView.findViewById(R.id.tv_user);
			holder.textMessage = (TextView) convertView.findViewById(R.id.tv_message);
			holder.message_layout = (LinearLayout) convertView.findViewById(R.id.text_layout);
			holder.recod_layout = (LinearLayout) convertView.findViewById(R.id.record_layout);
			
			TextView recod_time = (TextView) convertView.findViewById(R.id.recod_time);
			ImageView play_recod_btn = (ImageView) convertView.findViewById(R.id.play_recod_btn);
			
			holder.recod_time = recod_time;
			holder.play_recod_btn = play_recod_btn;
			
			holder.textUser_ = (TextView) convertView.findViewById(R.id.tv_user_);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageEntity messageEntity = chatList.get(position);
		// The speaker name goes into both labels because text rows show textUser while voice rows
		// show textUser_.
		holder.textUser.setText(messageEntity.getName()+":");
		holder.textUser_.setText(messageEntity.getName()+":");
		// Both colours are opaque ARGB values, one for the group owner and one for everyone else.
		if(messageEntity.isMaster())
			holder.textMessage.setTextColor(0xff43a3da);
		else
			holder.textMessage.setTextColor(0xfff6fcff);
			
		// A non-empty recording path marks the message as voice and takes precedence over any text
		// it carries.
		if(!TextUtils.isEmpty(messageEntity.video)){
			
			holder.textUser_.setVisibility(View.VISIBLE);
			holder.message_layout.setVisibility(View.GONE);
			holder.recod_layout.setVisibility(View.VISIBLE);
			
			holder.recod_layout.setOnClickListener(recodPlayListener);
			// The row is tagged with its own entity so the shared play listener can tell which
			// recording was tapped.
			holder.recod_layout.setTag(messageEntity);
			
			// With density 2 and a 30 second clip this gives 30/60 of 200 px, which is 100, plus
			// 160, making 260 px; a 0 second clip still gets the 160 px base.
			holder.recod_layout.getLayoutParams().width = getVoiceLayoutWidth(convertView.getContext(), messageEntity.time);
			
			holder.recod_time.setText(""+messageEntity.time);
			
		}else{
			holder.message_layout.setVisibility(View.VISIBLE);
			holder.textUser_.setVisibility(View.INVISIBLE);
			holder.recod_layout.setVisibility(View.GONE);
			holder.textMessage.setText(messageEntity.getMessage()+"");
			// The listener and tag are cleared because a recycled voice row could otherwise still
			// play its earlier recording after being reused for text.
			holder.recod_layout.setOnClickListener(null);
			holder.recod_layout.setTag(null);
		}
		return convertView;
	}
	/**
	 * 获取语音该布局窗体大小
	 */
	public int getVoiceLayoutWidth(Context context, int time) {
		// Dividing as a double keeps fractions of a minute, and the product is truncated to whole
		// pixels only after it is multiplied by the 100 dp width.
		int width = (int)(((double) time / 60)* dip2px(context, 100));
		width += dip2px(context, 80);
		return width;
	}

	/**
	 * dp 转换为像素
	 */
	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel, so 100 dp at density 1.5 gives
		// 150.5, which becomes 150.
		return (int) (dpValue * scale + 0.5f);
	}

}
