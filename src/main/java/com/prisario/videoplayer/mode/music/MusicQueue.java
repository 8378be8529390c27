/*
 * Keeps the ordered play list for the music player, with a cursor on the playing track, a shuffled
 * order of positions for random mode, and the music set the list was loaded from. loadMusics
 * rebuilds the list from the current set, and the edit and move methods adjust the cursor, then
 * report to the single onTimeLineChangedListener through notifyMusicChanged and
 * notifyMusicListChanged. setMusicList saves the set to preferences and notifyMusicChanged saves
 * the playing track id, which is what the constructor reads back to rebuild the queue. add,
 * remove, clear and loadMusics call mRandomController.reset, which reshuffles only when the list
 * size has changed.
 */
package com.prisario.videoplayer.mode.music;

import android.content.Context;

import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.util.JsonUtil;
import com.prisario.videoplayer.widget.WidgetExecutor;
import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 歌曲列表管理器
 * 
 */
public class MusicQueue
{
	/**
	 * Owned list; getCurrentList hands out copies, while the inner MusicRandom reads it directly
	 * for its size.
	 */
	private final List<Music> mList = new ArrayList<Music>();
	/**
	 * Position of the playing track in mList; clear sets it to -1 and setCurrentPosition stores
	 * any value, so getCurrentMusic falls back to index 0 when it is out of range.
	 */
	private int cursor;
	private final MusicMode mMusicMode;
	/**
	 * Inner instance, so its reset reads this queue's mList.
	 */
	private MusicRandom mRandomController = new MusicRandom(); // 随机播放表
	/**
	 * loadMusics calls getId on this, so a set must be stored before any reload.
	 */
	private MusicSet mMusicSet = null;

	private onTimeLineChangedListener listener;

	public MusicQueue(Context context)
	{
		mMusicMode = new MusicMode(context);
		// Runs before mMusicSet is read back from preferences, so mMusicSet is null here and
		// setMusicList stores the saved set again before loadMusics reads its id.
		setMusicList(MyApplication.mPreference.getMusicSetValue(), new Music(MyApplication.mPreference.getPlayMusicIdValue()));
		mMusicSet = MyApplication.mPreference.getMusicSetValue();
	}

	public boolean isEmpty()
	{
		return mList.isEmpty();
	}

	/**
	 * 获取当前音乐
	 * 
	 * @return
	 */
	public Music getCurrentMusic()
	{
		// Returning a default object instead of null lets setMusicList and loadMusics call equals
		// on the result without a check.
		if (mList.isEmpty())
		{
			Logger.e("MusicQueue", "列表为空");
			return Music.getDefault();
		}

		return mList.get(cursor < 0 || cursor >= mList.size() ? 0 : cursor);
	}

	/**
	 * 获取当前音乐列表所属的列表集
	 * 
	 * @return
	 */
	public MusicSet getCurrentMusicSet()
	{
		return mMusicSet;
	}

	/**
	 * 获取当前音乐列表
	 * 
	 * @return
	 */
	public ArrayList<Music> getCurrentList()
	{
		return new ArrayList<Music>(mList);
	}

	/**
	 * 设置当前位置
	 * 
	 * @param index
	 * @return true代表当前时间轴位置改变，可能在列表位置不变，但列表中数据更新了
	 */
	public boolean setCurrentPosition(int index)
	{
		boolean changed = false;
		if (cursor != index)
		{
			cursor = index;
			changed = true;
		}
		return changed;
	}

	/**
	 * 设置为指定集合列表,根据指定音乐定位
	 * 
	 * @param set 音乐列表集
	 * @param music 音乐
	 * @return boolean 返回ture说明当前播放音乐改变了
	 */
	public boolean setMusicList(MusicSet set, Music music)
	{
		boolean changed = false;
		// The change is judged against the track current in the old list, before the reload below
		// replaces it.
		if (!getCurrentMusic().equals(music))
		{
			changed = true;
		}
		// The set is only written to preferences when it differs from the stored one.
		if (mMusicSet == null || !mMusicSet.equals(set))
		{
			mMusicSet = set;
			MyApplication.mPreference.setMusicSetValue(mMusicSet);
		}
		// loadMusics may move the cursor and notify on its own; the indexOf below then puts the
		// cursor on the requested track.
		loadMusics();
		cursor = mList.indexOf(music);
		if (cursor < 0) // 没找到所指定的当前歌曲(播放列表删除了)
		{
			cursor = 0;
		}
		if (changed)
		{
			notifyMusicChanged();
		} else
		{
			changed = false;
		}
		return changed;
	}

	/**
	 * Returns true only when the removed track was playing and tracks remain. With [A,B,C] and
	 * cursor 1 on B, removing A moves cursor to 0, still on B; with cursor 2 on C, removing C
	 * wraps cursor to 0 and notifies.
	 */
	public boolean remove(Music music)
	{
		boolean changed = false;
		int index = mList.indexOf(music);
		if (index == -1)
		{
			return changed;
		}
		mList.remove(index);
		// The list size changed, so the shuffled order is rebuilt for the new length.
		mRandomController.reset();

		// 删除音乐的index在当前播放之前
		if (index < cursor)
		{
			cursor--;
		}
		// 删除的是当前播放音乐
		else if (index == cursor)
		{
			if (cursor > mList.size() - 1)
			{
				cursor = 0;
			}
			changed = true;
			notifyMusicChanged();
		}
		if (mList.isEmpty())
		{
			changed = false;
		}
		notifyMusicListChanged();
		return changed;
	}

	/**
	 * Finds the cursor again by the old current track instead of shifting it, since several
	 * positions can vanish at once; -1 falls back to 0.
	 */
	public boolean remove(ArrayList<Music> sels)
	{
		boolean changed = false;
		Music current = getCurrentMusic();
		mList.removeAll(sels);
		mRandomController.reset();
		cursor = mList.indexOf(current);
		if (cursor == -1)
		{
			cursor = 0;
		}
		// 删除的是当前播放音乐或列表已空，认为当前播放音乐已删除
		if (sels.contains(current) || mList.isEmpty())
		{
			changed = true;
			notifyMusicChanged();
		}
		notifyMusicListChanged();
		return changed;
	}

	/**
	 * 添加单首歌曲到当前列表
	 * 
	 * @param music
	 * @return 已添加,0表示添加的歌曲已存在当前列表
	 */
	public int add(Music music)
	{
		int result = 0;
		if (mList.contains(music))
		{
			return result;
		}
		mList.add(music);
		mRandomController.reset();
		return 1;
	}

	/**
	 * 添加指定列表
	 * 
	 * @param list
	 * @return
	 */
	public int add(ArrayList<Music> list)
	{
		// mList.contains sees entries added earlier in this loop, so a track repeated in list is
		// added and counted once.
		int nums = 0;
		for (Music music : list)
		{
			if (!mList.contains(music))
			{
				mList.add(music);
				nums++;
			}
		}
		mRandomController.reset();
		return nums;
	}

	/**
	 * Appends the set's tracks from the database but keeps mMusicSet as it is.
	 */
	public int add(MusicSet musicSet)
	{
		return add(MusicDBManager.getInstance().getMusicByPlaylist(musicSet));
	}
	
	/**
	 * setMusic updates the stored entry that equals m, so that instance stays in the list; a track
	 * change is announced only when it is the playing one.
	 */
	public void update(Music m) {
		int index = mList.indexOf(m);
		if(index >= 0) {
			mList.get(index).setMusic(m);
			if(index == cursor) notifyMusicChanged();
		}
	}

	/**
	 * Keeps only the tracks found in selects, in mList's order; if the playing track was dropped
	 * the cursor goes to 0 and a track change is announced.
	 */
	public void check(ArrayList<Music> selects)
	{
		ArrayList<Music> deleteMusics = new ArrayList<Music>();
		for (Music music : mList)
		{
			if (!selects.contains(music))
			{
				deleteMusics.add(music);
			}
		}
		Music current = getCurrentMusic();
		mList.removeAll(deleteMusics);
		notifyMusicListChanged();
		if (deleteMusics.contains(current))
		{
			cursor = 0;
			notifyMusicChanged();
		}
	}

	/**
	 * The cursor follows the track it was on: with cursor 2, both swap(2,5) and swap(5,2) leave
	 * the cursor at 5.
	 */
	public void swap(int oldPosition, int newPosition)
	{
		if (oldPosition == newPosition)
		{
			return;
		}
		if (oldPosition >= mList.size() || newPosition >= mList.size())
		{
			return;
		}
		// 交换位置为当前播放音乐
		if (oldPosition == cursor)
		{
			cursor = newPosition;
		}
		// 当前音乐被交换位置
		else if (newPosition == cursor)
		{
			cursor = oldPosition;
		}
		Collections.swap(mList, oldPosition, newPosition);
	}

	public void clear()
	{
		mList.clear();
		mRandomController.reset();
		// With the list empty, the notifyMusicChanged below reports Music.getDefault as the
		// current track.
		cursor = -1;
		notifyMusicChanged();
		notifyMusicListChanged();
	}

	/**
	 * 重新加载数据
	 */
	public boolean loadMusics()
	{
		boolean changed = false;
		boolean isEmpty = mList.isEmpty();
		// Taken before the clear so the same track can be located in the new list.
		Music current = getCurrentMusic();
		// 加载歌曲
		mList.clear();

		// A set with id -7 is filled from JsonUtil.getMusicHideJson instead of the database.
		if (mMusicSet.getId() == -7)
		{
			mList.addAll(JsonUtil.getMusicHideJson());
		} else
		{
			mList.addAll(MusicDBManager.getInstance().getMusicByPlaylist(mMusicSet));
		}
		mRandomController.reset();
		if (isEmpty() && (mMusicSet.getId() != -1 || !"Local".equals(mMusicSet.getName())))
		{
			mMusicSet.setId(-1);
			mMusicSet.setName("Local");
			changed = loadMusics();
		} else
		{
			if (!mList.isEmpty())
			{
				int newPos = mList.indexOf(current);
				// A track missing from the new list falls back to index 0: old [A,B,C] on B with
				// new [B,C] keeps B at 0 with no change, while new [C,D] lands on C and counts as
				// a change.
				newPos = newPos < 0 ? 0 : newPos;
				if (!current.equals(mList.get(newPos)))
				{
					changed = true;
					cursor = newPos;
					notifyMusicChanged(); // 播放音乐改变
				} else if (cursor != newPos)
				{
					cursor = newPos;
				}
				notifyMusicListChanged();
			} else
			{
				// 列表仍为空时返回加载前列表是否为空
				changed = isEmpty;
			}
		}
		return changed;
	}

	/**
	 * For type 0, sets the image path on the first track whose id equals album.id and announces a
	 * track change; the list event fires for every type.
	 */
	public void updateAlbum(AlbumData album, String imagePath)
	{
		if (album.type == 0)
		{
			for (Music music : mList)
			{
				if (music.getId() == album.id)
				{
					music.setAlbumNetPath(imagePath);
					notifyMusicChanged();
					break;
				}
			}
		}
		notifyMusicListChanged();
	}

	/**
	 * Mode 3 steps back through the shuffled order.
	 */
	public void moveToPrevious()
	{
		if (mMusicMode.getCurrentMode() == 3)
		{
			cursor = mRandomController.getPrevious();
		} else
		{
			// Wraps below zero, e.g. cursor 0 in a five-track list goes to 4.
			cursor = --cursor < 0 ? mList.size() - 1 : cursor;
		}
		notifyMusicChanged();
	}

	/**
	 * Mode 3 stays set afterwards, so later moves also use the shuffled order.
	 */
	public void moveToNextWithRandom()
	{
		mMusicMode.setCurrentMode(3);
		moveToNext();
	}

	public int getCurrentPosition()
	{
		return cursor;
	}

	public int getQueueLength()
	{
		return mList.size();
	}

	public void moveToNext()
	{
		if (mMusicMode.getCurrentMode() == 3)
		{
			cursor = mRandomController.getNext();
		} else
		{
			// Wraps past the end, e.g. cursor 4 in a five-track list goes to 0.
			cursor = ++cursor > mList.size() - 1 ? 0 : cursor;
		}
		notifyMusicChanged();
	}

	public MusicMode getMusicMode()
	{
		return mMusicMode;
	}

	/**
	 * 根据播放模式属性获取下一首
	 * 
	 * @return boolean
	 */
	public boolean moveToNextAtMode()
	{
		boolean flag = true;
		switch (mMusicMode.getCurrentMode())
		{
		case 0: // 位置不变
			break;
		case 1: // 到列表末尾时停止
			if (++cursor > mList.size() - 1)
			{
				cursor--;
				flag = false;
			}
			break;
		case 2: // 到列表末尾时回到开头
			cursor = ++cursor > mList.size() - 1 ? 0 : cursor;
			break;
		case 3:
			cursor = mRandomController.getNext();
			break;
		default:
			throw new IllegalArgumentException("No such mode");
		}
		if (flag)
		{
			notifyMusicChanged();
		}

		return flag;
	}

	/**
	 * 跳到指定歌曲
	 * 
	 * @param index
	 * @return
	 */
	public boolean seekTo(int index)
	{
		boolean changed = false;
		if (cursor != index)
		{
			cursor = Math.min(index, mList.size() - 1);
			notifyMusicChanged();
			changed = true;
		}
		return changed;
	}

	/**
	 * A positive id is stored so the constructor can restore this track after restart, then the
	 * listener gets the track.
	 */
	public void notifyMusicChanged()
	{
		Music music = getCurrentMusic();
		if (music.getId() > 0)
		{
			MyApplication.mPreference.setPlayMusicIdValue(music.getId());
		}
		if (music == null)
		{
			return;
		}
		if (listener != null)
		{
			listener.onMusicChanged(music);
		}
	}

	private void notifyMusicListChanged()
	{
		if (listener != null)
		{
			listener.onMusicListChanged();
		}
	}

	public void setonTimeLineChangedListener(onTimeLineChangedListener l)
	{
		listener = l;
	}

	// 随机播放
	class MusicRandom
	{
		private final ArrayList<Integer> mRandomQueue = new ArrayList<Integer>();
		private int index;
		private int size;

		public void reset()
		{
			if (size != mList.size())
			{
				size = mList.size();
				index = 0;

				mRandomQueue.clear();
				for (int i = 0; i < size; i++)
				{
					mRandomQueue.add(i);
				}
				Collections.shuffle(mRandomQueue);
				// Each rebuild also hands the current list to MusicDBManager as the play queue.
				updateQueueDatabase();
			}
		}

		private void updateQueueDatabase()
		{
			// getCurrentList is called when the task runs, so it copies the list as it is at that
			// time.
			WidgetExecutor.execute(new Runnable()
			{
				public void run()
				{
					MusicDBManager.getInstance().updatePlayQueue(getCurrentList());
				}
			});
		}

		/**
		 * Wraps from -1 to the last entry; an empty permutation returns 0.
		 */
		public int getPrevious()
		{
			--index;
			if (index == -1)
			{
				index = size - 1;
			}
			return mRandomQueue.isEmpty() ? 0 : mRandomQueue.get(index);
		}

		/**
		 * Wraps at size back to the first entry; an empty permutation returns 0.
		 */
		public int getNext()
		{
			++index;
			if (index == size)
			{
				index = 0;
			}
			return !mRandomQueue.isEmpty() ? mRandomQueue.get(index) : 0;
		}

		/**
		 * Gives where a list position sits in the shuffled order, or 0 when it is not there.
		 */
		public int getIndex(int position)
		{
			int index = mRandomQueue.indexOf(position);
			return Math.max(0, index);
		}
	}

	/**
	 * onMusicChanged carries the track that is now current; onMusicListChanged only signals that
	 * the list content changed.
	 */
	public interface onTimeLineChangedListener
	{
		void onMusicListChanged();

		void onMusicChanged(Music music);
	}

	/**
	 * Copy, so callers cannot alter the shuffle.
	 */
	public ArrayList<Integer> getRandomQueue()
	{
		return new ArrayList<Integer>(mRandomController.mRandomQueue);
	}
}
