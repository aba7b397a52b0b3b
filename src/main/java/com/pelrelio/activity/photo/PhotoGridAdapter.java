/*
 * Backs a grid of CloudFile items, drawing each cell through a GridViewHolder kept as the cell
 * view's tag and tracking which items are selected. getView reuses or inflates a cell, then bind
 * sets the checkmark and mask from the selection, the video overlays, and the photo load. Plain
 * files load from their own path. Videos load a cached thumbnail for the channel, or go through
 * the ImageFetcher, which grabs a frame and writes it as a jpg. The selection list is read by
 * bind, so changes to it show only after cells rebind.
 */
package com.pelrelio.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.AppConstants;
import com.pelrelio.model.CloudFile;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.image.BitmapDecoder;
import com.pelrelio.myutil.image.ImageLoader;
import com.nordaren.utils.BitmapUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;

    /**
     * One fetcher per adapter, built with the channel so extracted thumbnails are written to that
     * channel's thumbnail directory.
     */
    ImageFetcher fetcher;

    /**
     * Starts at -1. getView hides the checkmark after binding when this is 1, and toggleSelection
     * sets the checkmark directly when it is 2.
     */
    private int selectionMode = -1;
    /**
     * The caller's list is kept by reference, not copied; getCount treats null as empty.
     */
    private List<CloudFile> items;
    /**
     * Membership goes through CloudFile equality in contains and remove; toggleSelection adds only
     * absent items, so no item is listed twice.
     */
    private List<CloudFile> selectedItems;
    private LayoutInflater inflater;

    private int channel;

    GridViewHolder lastBoundHolder;

    public PhotoGridAdapter(Context context, int chn, List<CloudFile> item) {

        fetcher = new ImageFetcher(chn);

        this.context = context;
        this.items = item;

        this.selectedItems = new ArrayList<>();

        channel = chn;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    /**
     * Flips the item in or out of the selection and asks the grid to rebind, so visible cells
     * redraw their checkmark and mask. In mode 2 it also sets the checkmark on lastBoundHolder at
     * once, which requires getView to have run at least once.
     */
    public void toggleSelection(CloudFile item) {
        if(selectedItems.contains(item)) {
            selectedItems.remove(item);

            if(selectionMode == 2)
                lastBoundHolder.checkmark.setVisibility(ImageView.INVISIBLE);

        } else {
            selectedItems.add(item);
            if(selectionMode == 2) {
                lastBoundHolder.checkmark.setVisibility(ImageView.VISIBLE);
                lastBoundHolder.checkmark.setImageResource(R.drawable.image_checked);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the grid, so visible checkmarks stay until the caller calls
     * notifyDataSetChanged or the cells rebind.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CloudFile getItemAt(int position) {
        return items.get(position);
    }


    /**
     * A recycled view is reused only when its tag holds a holder; one with no tag is replaced by a
     * fresh inflate. Mode 1 hides the checkmark after bind, overriding what bind drew from the
     * selection.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup container) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_gridview_adapter, container, false);
            lastBoundHolder = new GridViewHolder(convertView);
        } else {
            lastBoundHolder = (GridViewHolder)convertView.getTag();
            if(lastBoundHolder == null) {
                convertView = inflater.inflate(R.layout.item_photo_gridview_adapter, container, false);
                lastBoundHolder = new GridViewHolder(convertView);
            }


        }

        if(lastBoundHolder != null)
            lastBoundHolder.bind(getItemAt(position), convertView);

        if (selectionMode == 1) {
            lastBoundHolder.checkmark.setVisibility(ImageView.INVISIBLE);
        }

        return convertView;

    }

    class GridViewHolder {
        ImageView photo;
        ImageView videoPlay;
        ImageView checkmark;
        ImageView mask;
        ImageView videoLock;

        GridViewHolder(View view) {
            photo = (ImageView) view.findViewById(R.id.image);
            videoPlay = (ImageView) view.findViewById(R.id.video_play);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = (ImageView) view.findViewById(R.id.mask);
            videoLock = (ImageView) view.findViewById(R.id.video_lock);
            view.setTag(this);
        }

        void bind(CloudFile item, View convertView) {
            // Runs before the null check, so a null item still resets the background.
            convertView.setBackgroundColor(16777215);
            if(item == null)
                return;

            // Each branch sets both checkmark and mask because a recycled cell carries the
            // previous item's state.
            if(selectedItems.contains(item)) {
                checkmark.setVisibility(ImageView.VISIBLE);
                checkmark.setImageResource(R.drawable.image_checked);
                mask.setVisibility(View.VISIBLE);
            }
            else {
                checkmark.setVisibility(ImageView.INVISIBLE);
                mask.setVisibility(View.GONE);
            }
            File file = new File(item.name);
            // Both overlays are hidden first and turned back on only for videos, clearing what a
            // recycled cell showed.
            videoPlay.setVisibility(View.GONE);
            videoLock.setVisibility(View.GONE);
            if(StringUtil.matchesAny(item.getThumbnail(), AppConstants.VIDEO_TYPES)) {
                videoPlay.setVisibility(View.VISIBLE);
                // A downloaded video shows the lock overlay and requests no image here.
                if(item.isDownloaded())
                    videoLock.setVisibility(View.VISIBLE);
                else {
                    String path = PathUtil.getThumbnailPath(item.getThumbnail(), channel);
                    videoLock.setVisibility(View.GONE);
                    // no cached thumbnail yet: let the fetcher extract one from the video
                    if(!StringUtil.exists(path))
                        ImageLoader.with(context)
                                .load(new WeakReference<BitmapDecoder>(fetcher), item.name, item.name)
                                .centerCrop()
                                .placeholder(R.color.color_primary_black)
                                .into(photo);
                    else
                        ImageLoader.with(context)
                                .load(new File(path))
                                .centerCrop()
                                .placeholder(R.color.color_primary_black)
                                .into(photo);
                }
            } else {
                // Non-video items load the file at item.name directly, center-cropped over a black
                // placeholder.
                ImageLoader.with(context)
                        .load(file)
                        .centerCrop()
                        .placeholder(R.color.color_primary_black)
                        .into(photo);
            }

        }
    }

    /**
     * Static, so it holds no reference to the adapter or its Context; bind hands it to the loader
     * inside a WeakReference.
     */
    private static class ImageFetcher implements BitmapDecoder {

        private int deviceId;
        ImageFetcher(int deviceId) {
            this.deviceId = deviceId;
        }

        // extracts a frame from the video and stores it as a jpg thumbnail
        @Override
        public Bitmap decode(Object... p1) {

            // The first argument must be a String path to the video; any other type throws
            // ClassCastException.
            final String url = (String) p1[0];

            File video = new File(url);
            LogUtil.Logger2.log("Fetcher", "======fetchfetch==== " + url);
            // The jpg takes the video name up to its first dot: "clip.mp4" becomes "clip.jpg" and
            // "a.b.mp4" becomes "a.jpg".
            String thumbnailPath = PathUtil.getThumbnailDir(deviceId) + File.separator + video.getName().split("\\.")[0] + ".jpg";
            Bitmap bmp = BitmapUtils.getVideoFrame(url);
            // The directory is created and the jpg written only when a frame was extracted; a null
            // bitmap is returned as it is.
            if (bmp != null) {
                PathUtil.createDir(PathUtil.getThumbnailDir(deviceId));
                BitmapUtils.saveAsJpeg(bmp, thumbnailPath);
            }
            return bmp;
        }
    }
}
