/*
 * Binds a list of PhotoItem entries to grid cells sized from itemWidth, showing each item's
 * drawable, optionally rotated, and a round progress bar. getView applies the item's flags in a
 * fixed order: loading shows the progress bar, shaking then hides it, and locked hides it again
 * and darkens the background, so a later rule overrides an earlier one. startShake and stopShake
 * flip the shaking flag and rebind the visible cells.
 */
package com.pelrelio.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;

import java.util.ArrayList;

public class ShakePhotoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PhotoItem> items;
    /**
     * bindDrawable writes through this field rather than its own instance, so getView assigns it
     * before calling bindDrawable.
     */
    private ShakeViewHolder holder;
    private ShakeViewHolder firstHolder;
    private boolean shaking;
    private int itemWidth;
    private boolean rotateBitmap = false;

    ShakePhotoAdapter(Context context, ArrayList<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int managerPosition) {
        return items.get(managerPosition);
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    @Override
    public long getItemId(int managerPosition) {
        return managerPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_shake_photo, container, false);
            holder = new ShakeViewHolder(convertView);
            // Size is set only when a cell is inflated, so setItemWidth must come before the first
            // getView; recycled cells keep their size. Height is width / 1.2, truncated: 300 gives
            // 250, 250 gives 208.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            params.width = itemWidth;
            params.height = (int) (params.width / 1.2);
            convertView.setLayoutParams(params);
            if (position == 0)
                firstHolder = holder;

        } else {
            holder = (ShakeViewHolder) convertView.getTag();
        }

        Drawable drawable = items.get(position).getDrawable();
        holder.bindDrawable(drawable,position);

        if (items.get(position).isLoading()) {
            holder.progress.setVisibility(ImageView.VISIBLE);
            holder.progress.setProgress(items.get(position).getProgress());
        } else if (position != 0) {
            holder.progress.setVisibility(ImageView.INVISIBLE);
        }

        if (shaking)
            holder.progress.setVisibility(ImageView.INVISIBLE);

        if (items.get(position).isLocked()) {
            holder.photo.setBackgroundColor(context.getResources().getColor(R.color.color_primary_black));
            holder.progress.setVisibility(ImageView.INVISIBLE);
        }
        else
            holder.photo.setBackgroundColor(context.getResources().getColor(R.color.color_white));

        // The flag is cleared right after starting the animation so later rebinds of the same item
        // do not replay it.
        if (items.get(position).isAnimate()) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.anim_item_show);
            holder.photo.startAnimation(animation);
            items.get(position).setAnimate(false);
        }

        return convertView;
    }

    class ShakeViewHolder {
        private ImageView photo;
        private PwRoundProgressBar progress;

        ShakeViewHolder(View view) {
            photo = (ImageView) view.findViewById(R.id.item_photo);
            progress = (PwRoundProgressBar) view.findViewById(R.id.anim_loading);
            progress.setProgress(0);
            view.setTag(this);
        }

        /**
         * With rotation on and a BitmapDrawable that holds a bitmap, a new bitmap rotated 270
         * degrees is built on each bind; otherwise the drawable is shown unchanged.
         */
        private void bindDrawable(Drawable d,int position) {
            if (rotateBitmap && d instanceof BitmapDrawable )
            {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                Matrix matrix = new Matrix();
                matrix.postRotate(270);
                if(null!=bitmap) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    holder.photo.setImageBitmap(bitmap);
                    return;
                }
            }
            holder.photo.setImageDrawable(d);

        }
    }

    public void startShake() {
        shaking = true;
        notifyDataSetChanged();
    }

    public void stopShake() {
        shaking = false;
        notifyDataSetChanged();
    }
    public void setRotateBitmap (boolean rotate)
    {
        rotateBitmap = rotate;
    }
}
