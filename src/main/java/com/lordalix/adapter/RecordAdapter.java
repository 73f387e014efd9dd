/*
 * Binds a list of ClassInfo records to list rows, each showing a cover image, a course name and
 * its remark. The constructor sets up one BitmapUtils loader that every row shares. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, so child views are looked up once per
 * inflated row. The type field chooses labelled or bare text and is read on each getView call, so
 * setType affects only rows drawn after it.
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

public class RecordAdapter extends BaseAdapter {

    BitmapUtils utils;
    Context mContext;

    /**
     * Caches the three child views of one inflated row so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView des;
    }

    private List<ClassInfo> tlist;

    /**
     * A value of 1 adds fixed label prefixes to the title and description; any other value shows
     * the raw fields.
     */
    int type = 1;

    public void setType(int i) {
        type = i;
    }

    public RecordAdapter(Context context, List<ClassInfo> list) {
        mContext = context;
        this.tlist = list;

        // Images load on up to three threads and show the logo drawable while loading and on
        // failure. They fade in from 30% to full opacity over 1.5 seconds and are scaled to at
        // most 300 by 300.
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
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder stored as the tag; otherwise the holder saved earlier is read back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_lljl, null);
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

        if (type == 1) {
            holder.title.setText("课程题目：" + cl.CName);
            holder.des.setText("课程介绍：" + cl.Remark);
        } else {
            holder.title.setText(cl.CName);
            holder.des.setText(cl.Remark);
        }
        // Runs for every row, new or recycled, so each binding requests this position's CoverImg.
        utils.display(holder.img, cl.CoverImg);

        return convertView;

    }

}
