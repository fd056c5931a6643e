/*
 * Shows a list of contacts, each row with a name, phone number, a label telling whether the entry
 * is a phone contact or a SIM contact, an avatar and a share button. Data comes in through
 * setDataList, and getView builds each row from the ContactLiebiao at that position, reusing
 * recycled rows through a ViewHolder stored as the view tag. The share button opens an SMS compose
 * screen addressed to that contact's number, with the share title and app link already filled in
 * as the body.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.ContactLiebiao;
import com.zalritix.videoplus.client.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MovieShare2ContactListViewAdapter extends BaseAdapter{

	/**
	 * 上下文
	 */
	private final Context context;
	/**
	 * Stays null until setDataList runs, and getCount, getItem and getView read it directly, so
	 * the list must be set before the adapter is attached to a list view.
	 */
	private List<ContactLiebiao> mData = null;
	/**
	 * 用来导入布局
	 */
	private LayoutInflater mInflater = null;
	protected ImageLoader imageLoader=null;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public MovieShare2ContactListViewAdapter(Context context) {
		this.context=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The shared image loader is taken from the application object, so the context's
		// application context must be a MainApplication or this cast throws.
		imageLoader=((MainApplication)context.getApplicationContext()).ImageLoaderGetInstance();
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
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}
	
	public void setDataList(List<ContactLiebiao> data) {
		// A null list is replaced by an empty one, which gives a count of 0 instead of a null
		// dereference.
		if (data != null) {
			mData = data;
		} else {
			mData = new ArrayList<ContactLiebiao>();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得单个的联系人
		final ContactLiebiao lieb = mData.get(position); 
		ViewHolder  holder = null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friend_add_tuijian_listview_item, null);
			convertView.setTag(holder);		
		}else{
			holder=(ViewHolder) convertView.getTag(); 
		}
		holder.imageView=(ImageView) convertView.findViewById(R.id.friend_add_list_item_tou);
		holder.yaoQingOrTianJia=(Button) convertView.findViewById(R.id.friend_add_list_item_btn);
		holder.yaoQingOrTianJia.setText(context.getResources().getString(R.string.sm_share_two));
		// The button carries its position as a tag, but the click handler below uses the captured
		// contact instead of this tag.
		holder.yaoQingOrTianJia.setTag(position);
		holder.yaoQingOrTianJia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto: URI with ACTION_SENDTO addresses the message to this contact's
				// number, and the sms_body extra fills in the text as the share title, a space,
				// then the app link.
				Uri smsToUri = Uri.parse( "smsto:"+lieb.getPhoneNo());
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra( "sms_body",context.getResources().getString(R.string.share_title)+" "+context.getResources().getString(R.string.share_appurl));
				context.startActivity(intent);
				
			}
		});
		holder.neiRong=(TextView) convertView.findViewById(R.id.friend_add_list_item_phonenumber);
		holder.neiRong.setText(lieb.getPhoneNo());
		holder.biaoTi=(TextView) convertView.findViewById(R.id.friend_add_list_item_phoneBiaoti);
		holder.name=(TextView) convertView.findViewById(R.id.friend_add_list_item_name);
		holder.name.setText(lieb.getName());
		// Only type 0 entries are labelled as phone contacts and can show a stored photo; any
		// other type gets the SIM label and the default head icon.
		if (lieb.getType()==0) {
			holder.biaoTi.setText(R.string.contact_phone);
			// A positive faceImg value means a photo exists, so the picture is streamed from the
			// system contacts provider using the contact id in userId.
			if (Long.valueOf(lieb.getFaceImg())>0) {
				ContentResolver cr = context.getContentResolver();
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lieb.getUserId());
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
				Bitmap m = BitmapFactory.decodeStream(input);
				holder.imageView.setImageBitmap(m);
			}else{
				holder.imageView.setImageResource(R.drawable.m_head_icon);
			}
		}else{
			holder.biaoTi.setText(R.string.contact_sim);
			holder.imageView.setImageResource(R.drawable.m_head_icon);
		}
		return convertView;
	}
	
	
	class ViewHolder {
    	public Button yaoQingOrTianJia;
    	public ImageView imageView;
    	public TextView neiRong;
    	public TextView name;
    	public TextView biaoTi;
    	

    }
	public  interface Callback {
        /**
         * 回调
         * @param view
         */
        void Click(View view);
    }
}
