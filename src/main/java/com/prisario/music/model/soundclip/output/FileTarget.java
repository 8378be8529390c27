/*
 * Writes output to the item's file path on disk. createOutputStream creates the file and opens a
 * stream on it; commit, called after writing ends, closes that stream, then deletes the file on
 * failure or records its length and registers the item with the media store.
 */
package com.prisario.music.model.soundclip.output;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Creates a disk-file as the output.
 */
public class FileTarget implements OutputTarget {

	private MediaItem item;
	
	public FileTarget(MediaItem item) {
		this.item = item;
	}

	
	@Override
    public void commit(OutputStream out, boolean success) {
        // Closing first ends writing, so the file is measured or deleted only once the stream is
        // released.
        IoUtil.close(out);
        if (!success) {
            FileUtil.delete(new File(item.getFilePath()));
        } else {
        	// The final file length is stored through setSize before the item is handed to
        	// saveToMediaStore.
        	item.setSize(new File(item.getFilePath()).length());
        	MusicUtil.saveToMediaStore(ApplicationHolder.getInstance().getContext(), item);
        }
    }

    @Override
    public OutputStream createOutputStream() throws FileNotFoundException {
    	FileUtil.createFile(item.getFilePath(), true);
        return new FileOutputStream(item.getFilePath());
    }
}
