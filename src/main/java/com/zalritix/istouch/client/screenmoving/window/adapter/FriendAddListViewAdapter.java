/*
 * Lists suggested contacts with name, phone number and one button whose label depends on the entry
 * type, passing button clicks to the Callback given at construction. setDataList must run before
 * the list asks for rows and replaces null with an empty list. Rows are recycled, and each getView
 * call looks up its child views again and stores them in the holder.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class FriendAddListViewAdapter extends BaseAdapter {

    /**
     * Gets the clicked button; its tag is the row position, used to find the contact.
     */
    public interface Callback {
        void Click(View view);
    }

    private List<ContactLiebiao> mData = null;// 信息集合
    private LayoutInflater mInflater = null;// 视图容器
    protected ImageLoader imageLoader = null;
    private final Context context;
    private Callback mCallback;

    public FriendAddListViewAdapter(Context context,Callback callback){
    	this.context = context;
        this.mCallback = callback;
        mInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);// 创建视图容器并设置上下文
        // The context's application must be MainApplication or this cast fails.
        imageLoader = ((MainApplication) context.getApplicationContext())
                .ImageLoaderGetInstance();
    }

    @Override
    public int getCount(){

        return mData.size();
    }

    @Override
    public Object getItem(int position){

        return mData.get(position);
    }

    @Override
    public long getItemId(int position){

        // Every row reports id 0.
        return 0;
    }

    /**
     * Keeps the list by reference and does not notify the view.
     */
    public void setDataList(List<ContactLiebiao> data){

        if (data != null)
        {
            mData = data;
        }
        else
        {
            mData = new ArrayList<ContactLiebiao>();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactLiebiao lieb = mData.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.friend_add_tuijian_listview_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置列表item图片
        holder.imageView = (ImageView) convertView
                .findViewById(R.id.friend_add_list_item_tou);

        holder.yaoQingOrTianJia = (Button) convertView
                .findViewById(R.id.friend_add_list_item_btn);
        // 按类型设置按钮文字
        if(lieb.getType() == 1){
        	holder.yaoQingOrTianJia.setText(context.getResources().getString(R.string.add_friend_button));
        }else if(lieb.getType() == 2){
        	holder.yaoQingOrTianJia.setText(context.getResources().getString(R.string.add_friend_yaoqing));
        }
            // Position is stored on each bind because recycled rows move; the callback reads it
            // from the tag.
            holder.yaoQingOrTianJia.setTag(position);
            holder.yaoQingOrTianJia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                	mCallback.Click(v);
                }
            });

        holder.neiRong = (TextView) convertView
                .findViewById(R.id.friend_add_list_item_phonenumber);// 设置填充值
        // The phone number fills the content field.
        holder.neiRong.setText(lieb.getPhoneNo());

        holder.biaoTi = (TextView) convertView
                .findViewById(R.id.friend_add_list_item_phoneBiaoti);// 设置标题值

        holder.name = (TextView) convertView
                .findViewById(R.id.friend_add_list_item_name);//设置姓名
        // The contact name fills the name field.
        holder.name.setText(lieb.getName());

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;// 图片
        public TextView neiRong;// 电话号码
        public TextView biaoTi;
        public TextView name;
        public Button yaoQingOrTianJia;// 添加或邀请按钮
    }

}
