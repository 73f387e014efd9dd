/*
 * Binds ClassInfo search results to list rows, each with a cover image and a labelled course name
 * and remark. The constructor configures one BitmapUtils loader that all rows share. getView
 * reuses recycled rows through a ViewHolder stored in the row's tag, and it inflates a different
 * row layout from the record list. Every row gets the same label prefixes.
 */
package com.lordalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lordalix.R;
import com.lordalix.bean.ClassInfo;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    BitmapUtils utils;
    Context mContext;

    private class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView des;
    }

    private List<ClassInfo> tlist;

    String type = "1";

    public SearchAdapter(Context context, List<ClassInfo> list, String type) {
        mContext = context;
        this.tlist = list;
        this.type = type;

        // Loads images on three threads, shows the logo while loading or on failure, fades images
        // in over 1.5 seconds, and caps decoded size at 300 by 300.
        utils = new BitmapUtils(mContext);
        utils.configThreadPoolSize(3);
        utils.configDefaultLoadFailedImage(R.drawable.logo);
        utils.configDefaultLoadingImage(R.drawable.logo);
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        utils.configDefaultImageLoadAnimation(animation);
        utils.configDefaultBitmapMaxSize(300, 300);
    }

    @Override
    public int getCount() {
        return tlist.size();
    }

    @Override
    public Object getItem(int position) {
        return tlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row and attaches its holder only when nothing is recycled; a reused row
        // already carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_classonline, null);
            holder.img = (ImageView) convertView.findViewById(R.id.news_img);
            holder.title = (TextView) convertView
                    .findViewById(R.id.news_title);
            holder.des = (TextView) convertView
                    .findViewById(R.id.news_introduce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassInfo cl = tlist.get(position);


        // Labels are always prefixed here, unlike RecordAdapter, which chooses by type.
        holder.title.setText("课程题目：" + cl.CName);
        holder.des.setText("课程介绍：" + cl.Remark);
        utils.display(holder.img, cl.CoverImg);

        return convertView;

    }

}
