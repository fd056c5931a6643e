/*
 * Fills a grid of content items with a poster, name, click count and formatted update time, plus a
 * channel logo for one item type. setDataList must be called before the grid asks for rows, and it
 * swaps null for an empty list. getView picks the timestamp by getType: 1 uses getLastUpdate, 0
 * uses getUpdateTime and also loads the small logo while hiding the yanjing image, and any other
 * type clears the time text.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.videoplus.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgKandianInfoAdapter extends BaseAdapter {

    private List<KandianContent> mData = null;// 信息集合
    private LayoutInflater mInflater = null;// 视图容器
    protected ImageLoader imageLoader = null;

    public EpgKandianInfoAdapter(Context context){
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
     * Stores the list by reference and does not notify the grid; redraw after calling.
     */
    public void setDataList(List<KandianContent> data){

        if (data != null)
        {
            mData = data;
        }
        else
        {
            mData = new ArrayList<KandianContent>();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KandianContent moviePosterInfo = mData.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.activity_kandian_content_grideview_item, null);// 获取布局文件的视图
            viewHolder.videoImage = (ImageView) convertView
                    .findViewById(R.id.kandian_content_image);// 得到布局文件的imageview对象
            viewHolder.videoName = (TextView) convertView
                    .findViewById(R.id.kandian_textName);// 得到布局文件的textview对象
            viewHolder.dianjiliang = (TextView) convertView
                    .findViewById(R.id.kandian_dianjiliang);// 得到布局文件的电点量对象
            viewHolder.update = (TextView) convertView
                    .findViewById(R.id.kandian_updatetime);// 得到布局文件的更新时间对象
            viewHolder.logoImage = (ImageView) convertView
                    .findViewById(R.id.kandian_content_image_channelLogo);// 得到频道logo
            viewHolder.yanjing = (ImageView) convertView.findViewById(R.id.kandian_yanjing);

            convertView.setTag(viewHolder);// 将viewholder对象与convertView相关联
        } else {
            viewHolder = (ViewHolder) convertView.getTag();// 得到viewholder
        }
        // 加载海报图片，加载开始时显示默认图
        imageLoader.displayImage(moviePosterInfo.getImg(),
                viewHolder.videoImage, new ImageLoadingListener() {
                    // Only the start callback acts: it puts the default poster in place so a
                    // recycled cell does not keep the previous item's image while loading; the
                    // other callbacks do nothing here.
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                        ((ImageView) arg1)
                                .setImageResource(R.drawable.btn_epg_poster);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                            FailReason arg2) {

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                            Bitmap arg2) {

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
        viewHolder.videoName.setText(moviePosterInfo.getCatgName());// 设置视频名
        // A recycled cell may still have a logo load running for its previous item; cancelling it
        // and clearing the drawable first means only type 0 items end up with a logo, and yanjing
        // is reset to visible for the same reason.
        imageLoader.cancelDisplayTask(viewHolder.logoImage);
        viewHolder.logoImage.setImageDrawable(null);
        viewHolder.yanjing.setVisibility(ImageView.VISIBLE);
        if (moviePosterInfo.getType() == 1) {
            // The time is text in seconds, possibly with a fraction: "1700000000.5" is cut to
            // "1700000000" and multiplied by 1000 for Date. Text that is not a whole number after
            // the cut makes Long.valueOf throw.
            String strTemp = mData.get(position)
                    .getLastUpdate();

            if (strTemp.contains(".")) {
                strTemp = strTemp.substring(0, strTemp.indexOf("."));
            }
            long x = Long.valueOf(strTemp);
            Date d = new Date(x * 1000); // 秒转毫秒
            // Pattern gives month and day, then 24-hour time, in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");
            viewHolder.update.setText(sdf.format(d));


        } else if(moviePosterInfo.getType() == 0){
            // Same seconds-to-date conversion as type 1, read from getUpdateTime.
            String strTemp = mData.get(position)
                    .getUpdateTime();
            if (strTemp.contains(".")) {
                strTemp = strTemp.substring(0, strTemp.indexOf("."));
            }
            long x = Long.valueOf(strTemp);
            Date d = new Date(x * 1000); // 秒转毫秒
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");
            viewHolder.update.setText(sdf.format(d));
            // Type 0 items show their channel logo and hide yanjing.
            imageLoader.displayImage(moviePosterInfo.getSmallLogo(), viewHolder.logoImage);
            viewHolder.yanjing.setVisibility(ImageView.INVISIBLE);

        } else {
            viewHolder.update.setText("");
        }
        // The click count is set for every type.
        viewHolder.dianjiliang.setText(mData.get(position)
                .getClickRate());

        return convertView;
    }

    /**
     * Child views of one cell, stored in its tag.
     */
    class ViewHolder {
        public ImageView videoImage;// 显示的图片
        public TextView videoName;// 显示的图片名字
        public TextView  update;//显示更新时间
        public TextView dianjiliang;//显示点击量
        public ImageView logoImage;//频道logo
        public ImageView yanjing;
    }

}
