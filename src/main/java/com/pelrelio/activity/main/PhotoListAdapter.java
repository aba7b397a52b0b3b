/*
 * Binds the photo list's two row kinds: date headers show a day label and a sub-label, and day
 * entries show a count, a cover image, state badges and a check icon. A day entry treats its title
 * string as the cover's file path. An empty path gets a default picture; otherwise the file or its
 * cached thumbnail is loaded through ImageLoader. When no cached thumbnail exists, the nested
 * decoder is handed to ImageLoader, which builds the thumbnail and saves it to the account's
 * thumbnail folder.
 */
package com.pelrelio.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.myutil.image.BitmapDecoder;
import com.pelrelio.myutil.image.ImageLoader;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.widget.list.ItemListAdapter.ViewFinder;
import com.pelrelio.widget.list.ListItem;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionAdapter;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.BitmapUtils;
import com.nordaren.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoListAdapter extends PinnedSectionAdapter<ListItem> {

	PhotoListAdapter(List<ListItem> data){
		super(data,R.layout.item_photo,R.layout.item_date_group);
	}

    /**
     * Read by bindItem on every bind; the fragment turns it on when entering multi-select and off
     * when leaving or after a removal.
     */
    private boolean selectMode = false;

    /**
     * Only controls which check icon bindItem draws; callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

	@Override
	public void bindItem(ViewFinder finder, ListItem item) {
		// Group headers go through bindGroup, so only day entries are bound here.
		if(!(item instanceof SelectableItem)){
			return;
		}
		SelectableItem data = (SelectableItem) item;
		TextView tv_photo_count_str = (TextView)finder.findView(R.id.tv_photo_count_str);
		ImageView photolist_pic = (ImageView)finder.findView(R.id.lay_pic_vid);
		ImageView pic_video = (ImageView)finder.findView(R.id.pic_video);
		ImageView pic_lock = (ImageView)finder.findView(R.id.pic_lock);
		ImageView iv_check = (ImageView)finder.findView(R.id.iv_check);

		String data_str;
		if (tv_photo_count_str != null) {
			// The text is built as total + data.id + pieces, so data.id is the number shown; an id
			// of 12 puts 12 between the two resource strings.
			data_str = getContext().getString(R.string.total) + data.id
					+ getContext().getString(R.string.pieces);
			tv_photo_count_str.setText(data_str + "");
		}

		File imgFile;
		// A null or empty title selects the default-picture branch below; any other value is used
		// as an absolute file path.
		if (StringUtil.isNotEmpty(data.title)) {
			imgFile = new File(data.title);
		} else {
			//显示默认图
			imgFile = null;
		}

		if (imgFile != null){

			// There are three flag cases. Enabled without visible shows only the video badge and
			// loads a thumbnail. Enabled with visible shows both badges and loads the file itself.
			// Anything else shows no badge and loads the file.
			if (data.enabled && !data.visible) {
				XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
				// With no current account, nothing is loaded or badged in this bind.
				if (account != null) {

					String cachePath = PathUtil.getThumbnailPath(imgFile.getName()
							, account.getmUserId());

					// An empty cache path means no thumbnail file exists yet, so the else branch
					// asks ImageLoader to run ThumbnailLoader instead.
					if (!TextUtils.isEmpty(cachePath)) {
						pic_video.setVisibility(View.VISIBLE);
						pic_lock.setVisibility(View.GONE);

						//缓存
						File cacheFile = new File(cachePath);
						ImageLoader.with(getContext()).load(cacheFile).centerCrop()
								.into(photolist_pic);
					} else {
						pic_video.setVisibility(View.VISIBLE);
						pic_lock.setVisibility(View.GONE);

						//没有缓存, 异步生成缩略图
						ImageLoader.with(getContext()).load(new WeakReference<BitmapDecoder>(thumbnailLoader)
								, data.title, data.title).centerCrop().into(photolist_pic);
					}
				}

			} else if(data.enabled && data.visible){
				//视频

				pic_video.setVisibility(View.VISIBLE);
				pic_lock.setVisibility(View.VISIBLE);


				ImageLoader.with(getContext()).load(imgFile).centerCrop()
						.into(photolist_pic);
			}else{

				pic_video.setVisibility(View.GONE);
				pic_lock.setVisibility(View.GONE);

				//图片
				ImageLoader.with(getContext()).load(imgFile).centerCrop()
						.into(photolist_pic);
			}
		} else {

			pic_video.setVisibility(View.GONE);
			pic_lock.setVisibility(View.GONE);

			//显示默认图
			ImageLoader.with(getContext()).load(R.drawable.camera_offline_default)
					.into(photolist_pic);
		}



		//需要不同的配图
		if(selectMode){
			iv_check.setImageResource(R.drawable.nocheck);
		}else{
			iv_check.setImageResource(R.drawable.alarm_next);
		}

		if(data.isSelected()){
			iv_check.setImageResource(R.drawable.checked);
		}
	}

	@Override
	public void bindGroup(ViewFinder finder, ListItem item) {
		// A null finder or item is logged and skipped rather than thrown, and items that are not
		// GroupItem are ignored.
		if (finder==null) {
			AppLog.log("PhotoList adapter onlayoutGroup:viewHolder==null!!!!");
			return;
		}
		if(item==null){
			AppLog.log("PhotoList adapter onlayoutGroup:data==null!!!!");
			return;
		}
		if (!(item instanceof GroupItem)) {
			return;
		}
		GroupItem typeData = (GroupItem)item;
		TextView tv_group_date = (TextView)finder.findView(R.id.tv_group_date);
		TextView tv_last_date = (TextView)finder.findView(R.id.tv_last_date);

		if (tv_group_date != null) {
			tv_group_date.setText(typeData.name);
		}

		if (tv_last_date != null){
			tv_last_date.setText(typeData.tag);
		}
	}

	/**
	 * The adapter keeps this strong reference so the loader stays reachable while ImageLoader
	 * holds only a WeakReference to it.
	 */
	ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

	/**
	 * Holds no fields and looks up the current account on each call, returning null when the
	 * source file or the account is missing.
	 */
	private static class ThumbnailLoader implements BitmapDecoder {

		/**
		 * 根据绝对路径生成位图
	     */
		@Override
		public Bitmap decode(Object... params) {
			// params[0] must be the source file's path as a String.
			String path = (String) params[0];

			File f = new File(path);
			if (!f.exists()) {
				return null;
			}
			XmAccount a = XmSystemImpl.getInstance()
					.xmGetCurAccount();
			if (a == null) {
				return null;
			}

			String c_path = PathUtil.getThumbnailPath(f.getName()
					, a.getmUserId());
			// Prefers an existing cached thumbnail; otherwise it generates one from the source and
			// stores it for later binds.
			if (!TextUtils.isEmpty(c_path)) {
				return BitmapFactory.decodeFile(c_path);
			} else {
				Bitmap bm = BitmapUtils.getThumbnail(path);
				if (bm != null) {
					// The cache name is the source name up to its first dot plus .jpg, so
					// clip.v2.mp4 becomes clip.jpg.
					String temp[] = f.getName().split("\\.");
					BitmapUtils.saveBitmap(bm, PathUtil.getThumbnailDir(a.getmUserId()) + File.separator
							+ temp[0] + ".jpg");
				}

				return bm;
			}
		}
	}
}
