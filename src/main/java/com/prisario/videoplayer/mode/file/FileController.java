/*
 * Keeps the browsing state for two storage roots, phone storage and SD card, each with its own
 * root, current directory and listing. init collects the root paths, setCurrentRoot picks one, and
 * openDir lists a directory in the background. OpenFileTask sorts the listing and, back on the
 * main thread, swaps it into the matching list and records the new current directory. Registered
 * observers are then handed both lists. backStorage and backSdcard step up one level until the
 * root is reached; init must run before setCurrentRoot, which reads mContext and mRootList.
 */
package com.prisario.videoplayer.mode.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.prisario.videoplayer.util.FileUtils;
import com.lb.library.FileUtil;
import com.lb.library.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import video.player.mediaplayer.hdvideoplayer.R;

public class FileController {
	private static FileController instance;
	/**
	 * One worker thread, so listings run one at a time in submission order and a later openDir
	 * result is always applied after an earlier one.
	 */
	private static Executor mExecutor = Executors.newFixedThreadPool(1);
	private final ArrayList<FileObserver> mObservers = new ArrayList<FileObserver>();
	/**
	 * Filled by init; index 0 is used as phone storage and index 1, when present, as the SD card.
	 */
	private final List<FileItem> mRootList = new ArrayList<FileItem>();
	/**
	 * Observers get these same list instances; their contents are replaced in place on each
	 * finished listing.
	 */
	private final List<FileItem> mStorageList = new ArrayList<FileItem>();
	private final List<FileItem> mSdcardList = new ArrayList<FileItem>();
	private Context mContext;
	private File mStorageRoot;
	private File mSdcardRoot;
	private String mStorageRootName;
	private String mSdcardRootName;
	private File mStorageDir;
	private File mSdcardDir;
	
	public static final int STORAGE_TYPE=0;
	public static final int SDCARD_TYPE=1;
	
	/**
	 * Created lazily on the first call; the instance keeps its state for the rest of the process.
	 */
	public static FileController getInstance() {
		if (instance == null) {
			instance = new FileController();
		}
		return instance;
	}

	public void init(Context c) {
		mContext = c;
		List<String> paths = FileUtil.getStoragePaths(c);

		// The fallback guarantees at least one root, so mRootList.get(0) in setCurrentRoot has an
		// entry.
		if (paths.isEmpty()) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}

		for (String p : paths) {
			FileItem item = new FileItem();
			item.file = new File(p);
			mRootList.add(item);
		}
	}
	
	
    /**
     * 根据type设置当前查看分区的根目录并打开根目录
     * @param type 0 为手机   1为SD卡
     */
	public void setCurrentRoot(int type){
		// The current directory is reset to the root here and set again when the listing task
		// finishes.
		if(type==STORAGE_TYPE){
			mStorageRootName = mContext.getString(R.string.storage);
			mStorageRoot = mRootList.get(0).file;
			mStorageDir=mStorageRoot;
			openDir(mStorageDir, type);
		}else{
			mSdcardRootName = mContext.getString(R.string.sdcard);
			// With a single root, mSdcardRoot keeps its earlier value, null on first use, which
			// isSdcardRoot treats as already at the root.
			if (mRootList.size() > 1)
				mSdcardRoot = mRootList.get(1).file;
			mSdcardDir=mSdcardRoot;
			openDir(mSdcardDir, type);
		}
	}
	
	
	/**
	 * Asynchronous: the current directory, the list and the observer call change only when the
	 * task completes.
	 */
	public void openDir(File dir,int type){
		new OpenFileTask(dir, type).executeOnExecutor(mExecutor);
	}
	
	
	public String getCurrentStorageRootName(){
		return mStorageRootName;
	}
	
	public String getCurrentSdcardRootName(){
		return mSdcardRootName;
	}
	
	public File getCurrentStorageRoot(){
		return mStorageRoot;
	}
	
	public File getCurrentSdcardRoot(){
		return mSdcardRoot;
	}
	
	public boolean isStorageRoot(File file){
		return mStorageRoot.equals(mStorageDir);
	}
	
	public boolean isSdcardRoot(File file){
		// A null SD root counts as root, so backSdcard returns false instead of going up.
		return (mSdcardRoot==null)?true:mSdcardRoot.equals(mSdcardDir);
	}
	
	public File getCurrentStorageDir(){
		return mStorageDir;
	}
	
	public File getCurrentSdcardDir(){
		return mSdcardDir;
	}
	

	
	public List<FileItem> getCurrentStorageList(){
		return mStorageList;
	}
	
	public List<FileItem> getCurrentSdcardList(){
		return mSdcardList;
	}

	/**
	 * The task is its own comparator, so the sort order lives next to the listing it applies to.
	 */
	class OpenFileTask extends AsyncTask<String, Integer, List<FileItem>> implements Comparator<FileItem>{
		private File dir;
		private int type;

		
		public OpenFileTask(File dir ,int type){
			this.dir = dir;
			this.type = type;
		}
		

		@Override
		protected List<FileItem> doInBackground(String... params) {
			List<FileItem> list=FileUtils.getFileList(dir);
			Collections.sort(list, this);
			return list;
		}
		
		@Override
		public int compare(FileItem lhs, FileItem rhs) {
			// Directories sort before files, then names compare after lowercasing, e.g. folder
			// "Movies" precedes file "a.mp4", and "A.mp4" precedes "b.mp4"; an entry that is
			// neither file nor directory falls through to the name comparison.
			return (lhs.file.isDirectory() && rhs.file.isFile()) ? -1 : 
				(lhs.file.isFile() && rhs.file.isDirectory()) ? 1 : 
				lhs.file.getName().toLowerCase(Locale.CHINA).compareTo(rhs.file.getName().toLowerCase(Locale.CHINA));
		}
		
		

		@Override
		protected void onPostExecute(List<FileItem> result) {
			// Runs on the main thread, so the shared lists and directory fields are only written
			// there.
			if (type == STORAGE_TYPE) {
				mStorageList.clear();
				mStorageList.addAll(result);
				mStorageDir=dir;
				notifyListChanged();
				Logger.e("FileController", "当前手机目录:"+mStorageDir);
			} else {
				mSdcardList.clear();
				mSdcardList.addAll(result);
				mSdcardDir=dir;
				notifyListChanged();
				Logger.e("FileController", "当前SD卡目录:"+mSdcardDir);
			}
		}
	}
	
	
	/**
	 * Called with both lists whenever either one changes, so an observer cannot tell which side
	 * was updated.
	 */
	public interface FileObserver{
		public void onFileListChanged(List<FileItem> storageList,List<FileItem> sdcardList);
	}

	/**
	 * true means a parent listing was started; false at the root lets the caller handle back some
	 * other way.
	 */
	public boolean backStorage() {
		if (!isStorageRoot(mStorageDir)) {
			openDir(mStorageDir.getParentFile(),STORAGE_TYPE);
			return true;
		}
		return false;
	}

	public boolean backSdcard() {
		if (isSdcardRoot(mSdcardDir))
			return false;

		openDir(mSdcardDir.getParentFile(), SDCARD_TYPE);
		return true;
	}
	
	public void addObserver(FileObserver o){
		mObservers.add(o);
	}
	
	public void removeObserver(FileObserver o){
		mObservers.remove(o);
	}

	/**
	 * Observers receive the live lists, not copies, so later listings change what they hold.
	 */
	public void notifyListChanged(){
		for (FileObserver observer : mObservers) {
			observer.onFileListChanged(mStorageList,mSdcardList);
		}
	}


}
