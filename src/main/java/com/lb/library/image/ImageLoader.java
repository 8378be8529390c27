/*
 * Loads bitmaps for ImageViews through a shared memory and disk cache, either synchronously or on
 * a worker pool with results delivered on the main thread. init must run before any load, because
 * it creates the cache and the executor. loadImage tags the view with the request key and shows a
 * memory hit at once; otherwise it shows a placeholder and queues a LoadTask. The task and the
 * main-thread handler each compare the view's tag with the key, so a view reused for another image
 * in the meantime is left alone. onDestory drops pending results and empties both caches.
 */
package com.lb.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lb.library.image.cache.CacheBitmapDrawable;
import com.lb.library.image.cache.ImageCache;
import com.lb.library.image.displayer.BitmapDisplayer;

/**
 * 
 * Bitmap加载类,加载的默认配置在ImageConfigure
 * 
 */
public class ImageLoader {

	private static ImageLoader instance;
	private boolean hasDestoryed = false;// 是否调用了onDestory方法
	private ExecutorManager mExecutor; // 加载显示图片的线程池
	private ImageCache mImageCache; // 图片缓存工具
	private Context context;

	/**
	 * Created on first call; every caller shares this one loader and its caches.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
	}

	public void init(Context context, ImageConfigure config) {
		this.context = context;
		mImageCache = ImageCache.getInstance();
		mImageCache.init(context, config);
		mExecutor = new ExecutorManager(config.getThreadCount(), config.getQueueProcessingType());
		BitmapDisplayer.DEBUG = config.isLogEnabled();
		hasDestoryed = false;
	}

	/**
	 * 同步加载图片，注意：如果耗时操作最好放在子线程中执行
	 * 
	 * @param info
	 * @return 如果加载不出图片的话，返回null，注意判断
	 */
	public Bitmap loadImageSync(ImageInfo info) {
		Bitmap bm = mImageCache.getBitmapFromMemory(info.getTag());
		if (bm == null) {
			bm = mImageCache.getBitmapFromDisk(info.getTag());
		}
		if (bm == null && info.scheme != ImageInfo.SCHEME_NET) {
			bm = BitmapDisplayer.displayImage(context, info);
		}
		mImageCache.putBitmapToMemory(info.getTag(), bm);
		// When nothing could be loaded and a default resource is set, the default resource is
		// decoded as a plain image instead.
		if (bm == null && info.defaultImageId != 0) {
			// 当同步获取图片出错时，再添加默认的图片到缓存中
			ImageInfo defaultInfo = info.copy();
			defaultInfo.scheme = ImageInfo.SCHEME_DRAWABLD;
			defaultInfo.type = ImageInfo.TYPE_IMAGE;
			bm = mImageCache.getBitmapFromMemory(info.getTag());
			if (bm == null) {
				bm = BitmapDisplayer.displayImage(context, defaultInfo);
				mImageCache.putBitmapToMemory(info.getTag(), bm);
			}
		}
		return bm;
	}

	/** 清除所有的Bitmap */
	public void onDestory() {
		// Removes result messages already queued; the flag keeps tasks that finish later from
		// posting new ones.
		mHandler.removeMessages(0);
		hasDestoryed = true;
		ImageCache.getInstance().clearMemoryCache();
		ImageCache.getInstance().clearDiskCache();
	}

	/** 异步加载图片 */
	public final void loadImage(ImageView view, ImageInfo info) {
		view.setTag(info.getTag());// 设置tag，用于当不可改变的ListView发生混乱时取出tag进行判定是否给其设置图片
		Bitmap bm = mImageCache.getBitmapFromMemory(info.getTag());
		if (bm != null) {// 当缓存中存在的时候，取出来然后直接设置
			setImageBitmap(view, bm, info);
		} else {
			// The occupying image takes priority; with none set, the default image also serves as
			// the placeholder.
			int occupyingImageId = info.occupyingImageId != 0 ? info.occupyingImageId : info.defaultImageId;
			// Placeholders are shown only when isOccupyingEnabled is true.
			if (occupyingImageId != 0 && info.isOccupyingEnabled) {
				// 显示占位资源
				if (info.isDefaultResCacheEnabled) {
					// The placeholder goes through loadImageSync as a drawable request, so it is
					// decoded once and then served from the memory cache under its own key.
					ImageInfo occupyingInfo = info.copy();
					occupyingInfo.scheme = ImageInfo.SCHEME_DRAWABLD;
					occupyingInfo.type = ImageInfo.TYPE_IMAGE;
					occupyingInfo.defaultImageId = occupyingImageId;
					view.setImageBitmap(loadImageSync(occupyingInfo));
				} else {
					view.setImageResource(occupyingImageId);
				}
			}
			mExecutor.execute(new LoadTask(info, view));
		}
	}

	/** 显示图片 */
	private void setImageBitmap(ImageView view, Bitmap bm, ImageInfo info) {
		view.setImageDrawable(new CacheBitmapDrawable(view.getResources(), bm, info));
	}

	public void release(ImageInfo info) {
		Bitmap bitmap = mImageCache.getBitmapFromMemory(info.getTag());
		if (bitmap != null) {
			// Recycling frees the bitmap's pixels, so it must no longer be shown by any view
			// afterwards.
			bitmap.recycle();
			mImageCache.removeFromMemory(info.getTag());
		}
	}

	/** 处理 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			LoadResult result = (LoadResult) msg.obj;
			// A tag mismatch means the view was given another request after this one was queued,
			// so the stale result is dropped.
			if (result == null || !result.info.getTag().equals(result.view.getTag())) {
				// 任务取消操作
			} else {
				if (result.bm == null) {// 显示默认图标
					if (result.info.defaultImageId != 0) {
						result.view.setImageResource(result.info.defaultImageId);
					}
				} else {// 显示图片
					setImageBitmap(result.view, result.bm, result.info);
				}
			}
		};
	};

	class LoadResult {
		public ImageInfo info;
		public ImageView view;
		public Bitmap bm;

		public LoadResult(ImageInfo info, ImageView view, Bitmap bm) {
			this.info = info;
			this.view = view;
			this.bm = bm;
		}
	}

	class LoadTask implements Runnable {

		private ImageInfo info;
		private ImageView view;

		public LoadTask(ImageInfo info, ImageView view) {
			this.info = info;
			this.view = view;
		}

		@Override
		public void run() {
			// Skips the disk and decode work when the view has already moved on to another
			// request.
			if (!info.getTag().equals(view.getTag()))
				return;

			Bitmap bm = mImageCache.getBitmapFromDisk(info.getTag());
			// A disk miss decodes the image and writes it to disk, so later loads of the same key
			// skip decoding.
			if (bm == null) {
				bm = BitmapDisplayer.displayImage(context, info);
				mImageCache.putBitmapToDisk(info.getTag(), bm);
			}
			mImageCache.putBitmapToMemory(info.getTag(), bm);
			if (view != null && !hasDestoryed) {
				LoadResult result = new LoadResult(info, view, bm);
				mHandler.obtainMessage(0, result).sendToTarget();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LoadTask other = (LoadTask) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (view == null) {
				if (other.view != null)
					return false;
			} else if (view != other.view)
				return false;
			return true;
		}

		private ImageLoader getOuterType() {
			return ImageLoader.this;
		}
	}
}
