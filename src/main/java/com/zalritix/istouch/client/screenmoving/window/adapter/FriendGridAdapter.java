/*
 * Shows friends in a grid with avatar, display name and a check mark for multi-select, drawing
 * entries that cannot be selected with a darkened avatar. Selection state lives on each
 * FriendLiebiao through isCanCheck and isIscheckOrNot, so the caller changes those and refreshes
 * while the adapter only reflects them. setDataList must run before the grid asks for rows and
 * turns null into an empty list. Avatars load through the application's image loader, with a
 * default head icon at load start, on failure or for a null bitmap.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

public class FriendGridAdapter extends BaseAdapter {

    private List<FriendLiebiao> mData = null;// 信息集合
    private LayoutInflater mInflater = null;// 视图容器
    protected ImageLoader imageLoader = null;

    public FriendGridAdapter(Context context){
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

        // Every cell reports id 0.
        return 0;
    }

    /**
     * Keeps the list by reference and does not notify the grid.
     */
    public void setDataList(List<FriendLiebiao> data){

        if (data != null)
        {
            mData = data;
        }
        else
        {
            mData = new ArrayList<FriendLiebiao>();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendLiebiao lieb = mData.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.activity_friend_grideview_item, null);// 获取布局文件的视图
            convertView.setTag(viewHolder);// 将viewholder对象与convertView相关联
        } else {
            viewHolder = (ViewHolder) convertView.getTag();// 得到viewholder
        }
        // Child views are looked up on every bind and stored in the holder, whether the cell is
        // new or recycled.
        viewHolder.imageView = (ImageView) convertView
                .findViewById(R.id.friend_image);// 得到布局文件的image对象

        viewHolder.checkImageView = (ImageView) convertView
                .findViewById(R.id.friend_image_check);// 得到布局文件的checkimage对象

        viewHolder.item = (RelativeLayout) convertView
                .findViewById(R.id.friend_layout_item);// 得到布局文件的item对象
        viewHolder.name = (TextView) convertView.findViewById(R.id.friend_name);// 得到布局文件名字的对象

        // Selectable items get their normal colours back, since a recycled cell may still carry
        // the dark filter, and the check mark follows isIscheckOrNot. Unselectable items get the
        // dark filter and never show the mark.
        if (lieb.isCanCheck()) {
            viewHolder.imageView.clearColorFilter();
            if(lieb.isIscheckOrNot()){
                viewHolder.checkImageView.setVisibility(ImageView.VISIBLE);
            }else{
                viewHolder.checkImageView.setVisibility(ImageView.INVISIBLE);
            }
        } else {
            viewHolder.imageView.setColorFilter(colorMatrixColorFilter);
            viewHolder.checkImageView.setVisibility(ImageView.INVISIBLE);
        }


        // The display name falls back from nickname to name to phone number, skipping null or
        // empty values.
        if(!TextUtils.isEmpty(lieb.getNickName())){
            viewHolder.name.setText(lieb.getNickName());
        }else if(!TextUtils.isEmpty(lieb.getName())){
            viewHolder.name.setText(lieb.getName());
        }else{
            viewHolder.name.setText(lieb.getPhoneNumber());
        }
        // The anonymous listener needs a final reference; viewHolder is assigned in two branches,
        // so it cannot be captured directly.
        final ViewHolder holder = viewHolder;
        imageLoader.displayImage(lieb.getImg(), viewHolder.imageView,
                new ImageLoadingListener() {
                    // Shows the default head icon while loading so a recycled cell does not show
                    // the previous friend's avatar.
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                            holder.imageView
                                    .setImageResource(R.drawable.m_head_icon);

                    }

                    // A failed load leaves the default head icon.
                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {

                            holder.imageView
                                    .setImageResource(R.drawable.m_head_icon);

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {

                        // A finished load with no bitmap also falls back to the default icon.
                        if (arg2 == null) {
                            holder.imageView.setImageResource(R.drawable.m_head_icon);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;// 显示的图片
        public TextView name;// 显示的字
        public RelativeLayout item;// 整个条目
        public ImageView checkImageView;// 多选时显示的checkimage
    }


    // 不可选时使头像变暗的颜色矩阵
    public final float[] BT_SELECTED_DARK = new float[] {
            1, 0, 0, 0, -150,
            0, 1, 0, 0, -150,
            0, 0, 1, 0, -150,
            0, 0, 0, 1, 0,
    };

    /**
     * BT_SELECTED_DARK is a 4x5 ColorMatrix that keeps each colour channel and adds -150 to it,
     * leaving alpha alone: a channel of 200 becomes 50, and anything under 150 clamps to 0. This
     * field must stay below the array, since instance initialisers run top to bottom and the array
     * would still be null above it. One filter instance is shared by every darkened cell.
     */
    private ColorMatrixColorFilter colorMatrixColorFilter  = new ColorMatrixColorFilter(BT_SELECTED_DARK);


}
