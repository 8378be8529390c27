package com.prisario.music.model.soundclip.output;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.IoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Writes the output through the media store, using a pending media store
 * entry created from the provided metadata.
 */
public class MediaStoreTarget implements OutputTarget {
	private MediaItem item;
	private String mimeType;
	private Uri uri;

	/**
	 * The item is filled in and read back by both methods, so one target instance serves one
	 * output at a time.
	 */
	public MediaStoreTarget(MediaItem item, String mime) {
		this.item = item;
		mimeType = mime;
	}

	@Override
	public void commit(OutputStream out, boolean success) {
		IoUtil.close(out);

		// A null uri means createOutputStream never inserted an entry, so there is nothing to
		// delete or publish.
		if (uri != null) {
			ContentResolver resolver = ApplicationHolder.getInstance().getContext().getContentResolver();
			// if failed, delete it
			if (!success) {
				resolver.delete(uri, null, null);
			} else {
				// The real byte count is known only when the stream was wrapped here. It is stored
				// through setSize and written back below as SIZE.
				if (out instanceof CountingOutputStream) {
					item.setSize(((CountingOutputStream) out).getCount());
				}
				// writing is done, the entry is no longer pending
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Media.SIZE, item.getSize());
				values.put(MediaStore.Audio.Media.IS_PENDING, 0);
				values.putNull(MediaStore.Audio.Media.DATE_EXPIRES);

				resolver.update(uri, values, null, null);
				// Refreshes the item's parent id from the committed entry, as was done at insert
				// time.
				item.setParentId((int) ContentUris.parseId(uri));
			}
		}
	}

	@Override
	public OutputStream createOutputStream() throws FileNotFoundException {
		Context context = ApplicationHolder.getInstance().getContext();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, item.getTitle());
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(item.getFilePath()).getName());

		String relativePath = FileUtil.getRelativePath(item.getFilePath());
		// Returning null here means no entry is inserted and uri stays unset.
		if (relativePath == item.getFilePath()) {
			return null;
		}
		values.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath);
		values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.Media.SIZE, item.getSize());
		values.put(MediaStore.Audio.Media.DURATION, item.getDuration());
		values.put(MediaStore.Audio.Media.ALBUM, item.getAlbum());
		values.put(MediaStore.Audio.Media.ARTIST, item.getArtist());
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		values.put(MediaStore.Audio.Media.DATE_ADDED, item.getDateModified());
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, item.getDateModified());
		// the pending entry expires one day later
		values.put(MediaStore.Audio.Media.DATE_EXPIRES, item.getDateModified() + 3600 * 1000 * 24);
		// The entry stays pending until commit clears the flag, so other apps do not see a
		// half-written file.
		values.put(MediaStore.Audio.Media.IS_PENDING, 1);
		if (Logger.DEBUG) {
			Log.e("debugtag", "createOutputStream :" + values.toString());
		}
		ContentResolver resolver = context.getContentResolver();
		// indicate we are still pending
		uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri != null) {
			item.setParentId((int) ContentUris.parseId(uri));
			// The stream is wrapped so commit can read how many bytes were actually written.
			return new CountingOutputStream(resolver.openOutputStream(uri));
		}
		return null;
	}
}
