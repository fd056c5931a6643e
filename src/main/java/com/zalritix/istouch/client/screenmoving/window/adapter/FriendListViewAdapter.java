/*
 * Shows a list of friend rows, each with a display name, an avatar and a "seeing something" text
 * with its title and a button. Callers hand the rows over with setDataList, and getView builds or
 * recycles one row view per entry through a ViewHolder kept in the view's tag. Avatars are loaded
 * asynchronously by the application-wide ImageLoader. Entries with no seeing text are dimmed, and
 * their extra views are hidden.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class FriendListViewAdapter extends BaseAdapter
{

    /**
     * Stays null until setDataList runs, so getCount and getView may only be used after it has
     * been called.
     */
    private List<FriendLiebiao> mData = null;
    private LayoutInflater mInflater = null;
    protected ImageLoader imageLoader = null;
    private final String TAG = FriendListViewAdapter.class.getSimpleName();

    public FriendListViewAdapter(Context context)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast needs the context's application object to be a MainApplication, and that shared
        // loader instance serves every row.
        this.imageLoader = ((MainApplication) context.getApplicationContext()).ImageLoaderGetInstance();
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return mData.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    /**
     * Keeps the caller's list reference as it is, and a null list becomes an empty one, so the
     * count is 0. It does not notify the list view, so the caller must trigger a refresh.
     */
    public void setDataList(List<FriendLiebiao> list)
    {
        if (list != null)
        {
            this.mData = list;
        } else
        {
            this.mData = new ArrayList<FriendLiebiao>();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        final FriendLiebiao lieb = mData.get(position);
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friend_listview_item, null);
            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The child lookups repeat on every call, including for recycled rows, so the holder
        // always points at this row's views.
        holder.imageView = (ImageView) convertView.findViewById(R.id.friend_list_item_tou);

        holder.miaoImageView = (ImageButton) convertView.findViewById(R.id.friend_list_item_right);

        holder.neiRong = (TextView) convertView.findViewById(R.id.friend_list_item_jiemu);

        holder.biaoTi = (TextView) convertView.findViewById(R.id.friend_list_item_biaoti);

        holder.name = (TextView) convertView.findViewById(R.id.friend_list_item_name);
        // The name shown is the first non-empty value in the order nickname, name, phone number.
        // For example, an empty nickname with a name of "Li" shows "Li".
        if (!TextUtils.isEmpty(lieb.getNickName()))
        {

            holder.name.setText(lieb.getNickName());

        } else
        {
            if (!TextUtils.isEmpty(lieb.getName()))
            {
                holder.name.setText(lieb.getName());
            } else
            {
                holder.name.setText(lieb.getPhoneNumber());
            }
        }

        holder.layout = (RelativeLayout) convertView.findViewById(R.id.friend_item_layout);
        // Every visual property is set in both branches, because a recycled row keeps the alpha
        // and visibility from the entry it last showed.
        if (TextUtils.isEmpty(lieb.getSeeingSomeThing()))
        {
            holder.layout.setAlpha(0.5f);
            holder.biaoTi.setVisibility(View.INVISIBLE);
            holder.neiRong.setVisibility(View.INVISIBLE);
            holder.miaoImageView.setVisibility(View.INVISIBLE);
        } else
        {
            // a recycled row may still be dimmed from an earlier item
            holder.layout.setAlpha(1f);
            holder.biaoTi.setVisibility(View.VISIBLE);
            holder.neiRong.setVisibility(View.VISIBLE);
            holder.miaoImageView.setVisibility(View.VISIBLE);
        }
        holder.neiRong.setText(lieb.getSeeingSomeThing());
        holder.miaoImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.i(TAG, "miao");
            }
        });
        // Copied into a final local so that the anonymous listener below can refer to the holder.
        final ViewHolder loadHolder = holder;
        imageLoader.displayImage(lieb.getImg(), holder.imageView, new ImageLoadingListener()
        {

            @Override
            public void onLoadingStarted(String arg0, View arg1)
            {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
            {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
            {
                // A load that completes with no bitmap puts the default head icon in as the
                // background, so the avatar slot is not left blank.
                if (arg2 == null)
                {
                    loadHolder.imageView.setBackgroundResource(R.drawable.m_head_icon);
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1)
            {
            }
        });
        return convertView;
    }



    class ViewHolder
    {
        public ImageView imageView;
        public TextView name;
        public ImageButton miaoImageView;
        public TextView neiRong;
        public TextView biaoTi;
        private RelativeLayout layout;

    }

}
