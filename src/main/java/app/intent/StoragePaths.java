package app.intent;

import android.os.Environment;

import com.lb.library.FileUtil;

import java.io.File;

/**
 * 存储路径工具类。
 *
 * <p>负责维护相关路径: <br>
 * 1. VideoAS 目录 <br>
 * 2. .privacy 私密目录 <br>
 * 3. .nomedia 文件用于媒体库隐藏 <br>
 * 4. 生成播放器文件路径 <br>
 * 5. 生成私密文件路径
 */
public class StoragePaths {
    private static final String videoDir = Environment.getExternalStorageDirectory() + "/VideoAS/";
    private static final String privacyDir = Environment.getExternalStorageDirectory() + "/VideoAS/.privacy/";
    private static final String noMediaFile = privacyDir + ".nomedia";

	/** 生成一个隐私文件存放路径，用于在 .privacy 下创建文件 */
			public static String createPrivacyFilePath() {
				// Names are unique only to the millisecond; two calls within the same millisecond
				// give the same path.
				return privacyDir + "ijoy_" + System.currentTimeMillis();
			}

	/** 确保必要目录存在: privacyDir 以及 .nomedia 文件 */
			public static void ensureDirs() {
				// 创建隐私目录
				if (!hasPrivacyDir()) {
					// The privacy directory is created before the .nomedia file inside it, so the
					// file has a parent to live in.
					FileUtil.createFile(privacyDir, false);
				}
				// 创建隐私目录 .nomedia 文件
				if (!hasNoMediaFile()) {
					// The .nomedia file keeps the media scanner from indexing files in the privacy
					// directory.
					FileUtil.createFile(noMediaFile, false);
				}
			}

	/** 生成一个播放器文件路径 */
			public static String createPlayerFilePath() {
				// Same millisecond-based naming as createPrivacyFilePath, under VideoAS rather
				// than .privacy.
				return videoDir + "player_" + System.currentTimeMillis();
			}

	/** 判断 .nomedia 文件是否存在 */
			public static boolean hasNoMediaFile() {
				return new File(noMediaFile).exists();
			}

	/** 判断私密目录是否存在 */
			public static boolean hasPrivacyDir() {
				return new File(privacyDir).exists();
			}

}
