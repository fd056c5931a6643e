/*
 * Shows local album folders in a grid, one cell per AblumImageBean with its cover image, folder
 * name and image count. getView inflates or recycles a cell through a ViewHolder stored in the
 * view's tag, resets the image on reuse, and loads the cover from a local file path through the
 * shared ImageLoader. An empty cover path shows a placeholder drawable instead.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.data.AblumImageBean;
import com.zalritix.istouch.client.screenmoving.window.view.AblumMyImageView;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

public class LocalAblumAdapter extends BaseAdapter
{

    private List<AblumImageBean> list;
    protected LayoutInflater mInflater;

    private GridView mGridView;
    private ImageLoader imageLoader;

    /**
     * Shared by all cells and overwritten by whichever image view was measured last, so it holds
     * one size rather than one per cell.
     */
    private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

    public LocalAblumAdapter(Context context, List<AblumImageBean> list, GridView mGridView)
    {
        this.list = list;
        this.mGridView = mGridView;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AblumImageBean mImageBean = list.get(position);
        String path = mImageBean.getTopImagePath();
        List<String> fouris = new ArrayList<String>();
        fouris = mImageBean.getImageFour();
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.ablum_local_item, null);
            viewHolder.mImageView = (AblumMyImageView) convertView.findViewById(R.id.itemImage);
            viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.itemText);
            viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.itemCount);
            viewHolder.font1 = (ImageView) convertView.findViewById(R.id.font1);
            viewHolder.font2 = (ImageView) convertView.findViewById(R.id.font2);
            viewHolder.font3 = (ImageView) convertView.findViewById(R.id.font3);
            viewHolder.font4 = (ImageView) convertView.findViewById(R.id.font4);
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The measure listener is attached only when a cell is first inflated. Recycled cells
            // keep their original listener.
            viewHolder.mImageView.setOnMeasureListener(new AblumMyImageView.OnMeasureListener()
            {

                @Override
                public void onMeasureSize(int width, int height)
                {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
            // Resets a recycled cell to the default picture, so the previous folder's cover is not
            // shown while the new one loads.
            viewHolder.mImageView.setImageResource(R.drawable.photo_default);
        }
        viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
        // The count is wrapped in parentheses and followed by a fixed suffix character. For
        // example, 12 images give "(12" plus the suffix and ")".
        viewHolder.mTextViewCounts.setText("(" + Integer.toString(mImageBean.getImageCounts()) + "\u5f20)");
        // Tags the image view with the path it is meant to display for this position.
        viewHolder.mImageView.setTag(path);
        // Assumes a non-null path, because equals is called on it directly. An empty string
        // selects the thumbnail placeholder.
        if (path.equals(""))
        {
            viewHolder.mImageView.setImageResource(R.drawable.photo_thumbnail);
        } else
        {
            // The prefix turns the file system path into a file URI, which the image loader needs
            // for local files.
            imageLoader.displayImage("file:///" + path, viewHolder.mImageView);
        }
        return convertView;
    }

    public static class ViewHolder
    {
        public AblumMyImageView mImageView;
        public TextView mTextViewTitle;
        public TextView mTextViewCounts;
        public TextView mchoicedPhoto;
        public ImageView font1;
        public ImageView font2;
        public ImageView font3;
        public ImageView font4;
    }
}
