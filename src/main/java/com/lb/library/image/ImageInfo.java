/*
 * Holds the parameters of one image request and turns them into a string key. getTag builds the
 * key once and keeps it, so fields changed after the first call do not change it. copy leaves the
 * key out, so a copy builds its own key from its current fields. Drawable-resource requests are
 * keyed by scheme and resource ID only.
 */
package com.lb.library.image;

import android.graphics.Bitmap;

import com.lb.library.image.displayer.BitmapDisplayer;

/**
 * 图片参数
 */
public class ImageInfo {

	public String path;
	public String scheme = SCHEME_FILE;

	public int width = DEFAUT_SIZE;
	public int height = DEFAUT_SIZE;

	public int defaultImageId; // 设置默认的ImageView显示图片资源ID
	public int occupyingImageId;// 设置异步加载时去显示占位的ImageView资源ID
	public int degrees; // 图片的旋转角度

	public int type = TYPE_IMAGE;
	public boolean isAdjustSource = false;
	public Bitmap.Config config = Bitmap.Config.RGB_565;
	public BitmapDisplayer displayer;

	public boolean isDefaultResCacheEnabled = true;
	public boolean isOccupyingEnabled = true;
	
	private String tag;

	/** 从网络 */
	public static final String SCHEME_NET = "net";
	/** 图片默认128*128 */
	public static final int DEFAUT_SIZE = 128;
	/** 从本地图片 */
	public static final String SCHEME_FILE = "file";
	/** 从资源 */
	public static final String SCHEME_DRAWABLD = "drawabld";
	/** 从assets资源 */
	public static final String SCHEME_ASSETS = "assets";
	/** 不限制宽高 */
	public static final int UNDEFINED_SIZE = -1;

	/** 图片 */
	public static final int TYPE_IMAGE = 0;
	/** 音乐 */
	public static final int TYPE_MUSIC = 1;
	/** 视频 */
	public static final int TYPE_VIDEO = 2;
	/** 应用程序 */
	public static final int TYPE_APP = 3;

	public ImageInfo() {
	}

	public ImageInfo(String path, int width, int height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}

	public String getTag() {
		if (tag == null) {
			if (SCHEME_DRAWABLD.equals(scheme)) {
				tag = scheme + "-" + defaultImageId;
			} else {
				// For example, type 0, path /sdcard/a.jpg, 128x128, 0 degrees, RGB_565 and false
				// give 0-/sdcard/a.jpg-128-128-0-RGB_565-false; scheme and displayer are not part
				// of the key.
				tag = type + "-" + path + "-" + width + "-" + height + "-" + degrees + "-" + config + "-"
						+ isAdjustSource;
			}
		}
		return tag;
	}

	public ImageInfo copy() {
		ImageInfo info = new ImageInfo();
		info.path = path;
		info.scheme = scheme;
		info.width = width;
		info.height = height;
		info.defaultImageId = defaultImageId;
		info.degrees = degrees;
		info.type = type;
		info.config = config;
		info.displayer = displayer;
		info.isAdjustSource = isAdjustSource;
		info.isDefaultResCacheEnabled = isDefaultResCacheEnabled;
		info.occupyingImageId = occupyingImageId;
		info.isOccupyingEnabled = isOccupyingEnabled;
		return info;
	}
}
