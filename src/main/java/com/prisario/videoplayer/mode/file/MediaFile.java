package com.prisario.videoplayer.mode.file;

import java.util.HashMap;

public class MediaFile {

	/**
	 * Category codes stored in MediaFileType.fileType; FILE_TYPE_UNKNOW covers binaries and
	 * anything unmapped.
	 */
	public static final int FILE_TYPE_AUDIO = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_TEXT = 3;
	public static final int FILE_TYPE_IMAGE = 4;
	public static final int FILE_TYPE_APK = 5;
	public static final int FILE_TYPE_ZIP = 6;
	public static final int FILE_TYPE_UNKNOW = 7;

	/**
	 * A repeated extension would overwrite the earlier entry, since HashMap.put replaces the value
	 * for an existing key.
	 */
	static void addFileType(String extension, int fileType, String mimeType) {
		FILE_TYPE_MAP.put(extension, new MediaFileType(fileType, mimeType));
	}

	/**
	 * Pairs a category code with the MIME type for one extension; table entries are shared by
	 * every lookup of that extension.
	 */
	public static class MediaFileType {

		public int fileType;
		public String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}

		/**
		 * Returns a new object on each call, so callers never share the unknown-type default.
		 */
		public static final MediaFileType getDefault() {
			return new MediaFileType(FILE_TYPE_UNKNOW, "*/*");
		}
	}

	/**
	 * Must stay declared above the static block: static initializers run in text order, and
	 * addFileType would otherwise write to a map that is still null.
	 */
	private static HashMap<String, MediaFileType> FILE_TYPE_MAP = new HashMap<String, MediaFileType>();
	static {
		// 应用程序
		addFileType("apk", FILE_TYPE_APK, "application/vnd.android.package-archive");
		addFileType("bin", FILE_TYPE_UNKNOW, "application/octet-stream");
		addFileType("class", FILE_TYPE_UNKNOW, "application/octet-stream");
		addFileType("exe", FILE_TYPE_UNKNOW, "application/octet-stream");
		// HashMap accepts a null key; getFileType looks up null for names without a dot, so this
		// entry answers them.
		addFileType(null, FILE_TYPE_UNKNOW, "*/*");

		// 文本文件
		addFileType("doc", FILE_TYPE_TEXT, "application/msword");
		addFileType("pdf", FILE_TYPE_TEXT, "application/pdf");
		addFileType("rtf", FILE_TYPE_TEXT, "application/rtf");
		addFileType("mpc", FILE_TYPE_TEXT, "application/vnd.mpohun.certificate");
		addFileType("msg", FILE_TYPE_TEXT, "application/vnd.ms-outlook");
		addFileType("pps", FILE_TYPE_TEXT, "application/vnd.ms-powerpoint");
		addFileType("ppt", FILE_TYPE_TEXT, "application/vnd.ms-powerpoint");
		addFileType("wps", FILE_TYPE_TEXT, "application/vnd.ms-works");
		addFileType("wpl", FILE_TYPE_TEXT, "application/vnd.ms-wpl");
		addFileType("js", FILE_TYPE_TEXT, "application/x-javascript");
		addFileType("htm", FILE_TYPE_TEXT, "text/html");
		addFileType("html", FILE_TYPE_TEXT, "text/html");
		addFileType("c", FILE_TYPE_TEXT, "text/plain");
		addFileType("conf", FILE_TYPE_TEXT, "text/plain");
		addFileType("cpp", FILE_TYPE_TEXT, "text/plain");
		addFileType("h", FILE_TYPE_TEXT, "text/plain");
		addFileType("java", FILE_TYPE_TEXT, "text/plain");
		addFileType("log", FILE_TYPE_TEXT, "text/plain");
		addFileType("prop", FILE_TYPE_TEXT, "text/plain");
		addFileType("rc", FILE_TYPE_TEXT, "text/plain");
		addFileType("sh", FILE_TYPE_TEXT, "text/plain");
		addFileType("txt", FILE_TYPE_TEXT, "text/plain");
		addFileType("xml", FILE_TYPE_TEXT, "text/plain");

		// 以下为zip 类型
		addFileType("jar", FILE_TYPE_ZIP, "application/java-archive");
		addFileType("tgz", FILE_TYPE_ZIP, "application/x-compressed");
		addFileType("gtar", FILE_TYPE_ZIP, "application/x-gtar");
		addFileType("gz", FILE_TYPE_ZIP, "application/x-gzip");
		addFileType("rar", FILE_TYPE_ZIP, "application/x-rar-compressed");
		addFileType("tar", FILE_TYPE_ZIP, "application/x-tar");
		addFileType("z", FILE_TYPE_ZIP, "application/x-compress");
		addFileType("zip", FILE_TYPE_ZIP, "application/zip");

		// 以下为音频类型
		addFileType("amr", FILE_TYPE_AUDIO, "audio/amr");
		addFileType("awb", FILE_TYPE_AUDIO, "audio/amr-wb");
		addFileType("imy", FILE_TYPE_AUDIO, "audio/imelody");
		addFileType("mid", FILE_TYPE_AUDIO, "audio/midi");
		addFileType("xmf", FILE_TYPE_AUDIO, "audio/midi");
		addFileType("rtttl", FILE_TYPE_AUDIO, "audio/midi");
		addFileType("m4a", FILE_TYPE_AUDIO, "audio/mp4");
		addFileType("4a", FILE_TYPE_AUDIO, "audio/mp4a-latm");
		addFileType("m4b", FILE_TYPE_AUDIO, "audio/mp4a-latm");
		addFileType("m4p", FILE_TYPE_AUDIO, "audio/mp4a-latm");
		addFileType("mpga", FILE_TYPE_AUDIO, "audio/mpeg");
		addFileType("ogg", FILE_TYPE_AUDIO, "audio/ogg");
		addFileType("smf", FILE_TYPE_AUDIO, "audio/sp-midi");

		addFileType("mp2", FILE_TYPE_AUDIO, "audio/x-mpeg");
		addFileType("mp3", FILE_TYPE_AUDIO, "audio/x-mpeg");
		addFileType("m3u", FILE_TYPE_AUDIO, "audio/x-mpegurl");
		addFileType("wma", FILE_TYPE_AUDIO, "audio/x-ms-wma");
		// wmv and rmvb are video formats, so they are listed as video.
		addFileType("wmv", FILE_TYPE_VIDEO, "video/x-ms-wmv");
		addFileType("rmvb", FILE_TYPE_VIDEO, "video/x-pn-realvideo");
		addFileType("pls", FILE_TYPE_AUDIO, "audio/x-scpls");
		addFileType("wav", FILE_TYPE_AUDIO, "audio/x-wav");

		// 以下为图片类型
		addFileType("bmp", FILE_TYPE_IMAGE, "image/bmp");
		addFileType("gif", FILE_TYPE_IMAGE, "image/gif");
		addFileType("jpeg", FILE_TYPE_IMAGE, "image/jpeg");
		addFileType("jpg", FILE_TYPE_IMAGE, "image/jpeg");
		addFileType("png", FILE_TYPE_IMAGE, "image/png");
		addFileType("wbmp", FILE_TYPE_IMAGE, "image/vnd.wap.wbmp");

		// 视频类型
		addFileType("3gp", FILE_TYPE_VIDEO, "video/3gpp");
		addFileType("3gpp", FILE_TYPE_VIDEO, "video/3gpp");
		addFileType("3g2", FILE_TYPE_VIDEO, "video/3gpp2");
		addFileType("3gpp2", FILE_TYPE_VIDEO, "video/3gpp2");
		addFileType("mp4", FILE_TYPE_VIDEO, "video/mp4");
		addFileType("mpg4", FILE_TYPE_VIDEO, "video/mp4");
		addFileType("mpe", FILE_TYPE_VIDEO, "video/mpeg");
		addFileType("mpeg", FILE_TYPE_VIDEO, "video/mpeg");
		addFileType("mpg", FILE_TYPE_VIDEO, "video/mpeg");
		addFileType("mov", FILE_TYPE_VIDEO, "video/quicktime");
		addFileType("m4u", FILE_TYPE_VIDEO, "video/vnd.mpegurl");
		addFileType("m4v", FILE_TYPE_VIDEO, "video/x-m4v");
		addFileType("asf", FILE_TYPE_VIDEO, "video/x-ms-asf");
		addFileType("avi", FILE_TYPE_VIDEO, "video/x-msvideo");
	}

	/**
	 * 根据文件名的扩展名取得文件类型，未知扩展名返回默认类型
	 * @param fileName 文件名
	 */
	public static MediaFileType getFileType(String fileName) {
		// A null fileName throws NullPointerException at lastIndexOf.
		MediaFileType type = null;
		String fileExtension = null;
		// Example: "Movie.MP4" has its last dot at 5, giving "MP4", then "mp4", which maps to
		// FILE_TYPE_VIDEO with "video/mp4"; "clip.tar.gz" yields "gz", a zip type.
		int lastDotIndex = fileName.lastIndexOf(".");
		// With no dot the extension stays null and hits the null-key entry; a trailing dot as in
		// "name." yields "", which is unmapped.
		if (lastDotIndex >= 0)
			fileExtension = fileName.substring(lastDotIndex + 1).toLowerCase();
		type = MediaFile.FILE_TYPE_MAP.get(fileExtension);
		if (type == null)
			type = MediaFileType.getDefault();
		return type;
	}

}
