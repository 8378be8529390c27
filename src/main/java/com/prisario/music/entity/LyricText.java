/*
 * Holds one source's timed lyric lines with a status code, finds the line for a playback time, and
 * wraps lines only when paint size, width or crop mode change.
 */
package com.prisario.music.entity;

import android.graphics.Paint;

import com.lb.library.ListUtil;

import app.lyric.source.LyricSource;

import java.util.ArrayList;
import java.util.List;

public class LyricText {

	private final LyricSource style;
	private final List<LyricLine> lines;
	private String measureTag;
	private int status;

	public LyricText(LyricSource style) {
		this.style = style;
		this.status = 3;
		this.lines = new ArrayList<>();
	}

	public void clearMeasureTag() {
		measureTag = null;
	}

	public LyricLine getLine(int position) {
		return lines.get(position);
	}

	public LyricSource getStyle() {
		return style;
	}

	public boolean isValid() {
		return status != 0;
	}

	public int getLineCount() {
		return ListUtil.getSize(lines);
	}

	public int getStatus() {
		return status;
	}

	public int findLineIndex(long time) {
		if (isValid()) {
			return -1;
		}
		// Returns the last line not starting after time: begin times 0, 5000, 9000 with time 6000
		// stop at i=2 and give 1; a time before the first line gives -1.
		int index = lines.size();
		for (int i = 0; i < index; i++) {
			if (lines.get(i).getBeginTime() > time) {
				return i - 1;
			}
		}
		return index - 1;
	}

	public void measure(Paint paint, int width, boolean crop) {
		String measuredTag = crop ? "0" : "1";
		// Tag like 42-720-0 for text size 42, width 720, crop on; a match with the previous tag
		// skips re-wrapping.
		String tag = (int) paint.getTextSize() + "-" + width + "-" + measuredTag;
		if (tag.equals(measureTag)) {
			return;
		}
		measureTag = tag;
		for (LyricLine line : lines) {
			line.measure(paint, width, crop);
		}
	}

	public void setLines(int status, List<LyricLine> list) {
		this.status = status;
		// Appends without clearing the tag, so lines added after a measure stay unwrapped until
		// clearMeasureTag runs or the tag changes.
		if (ListUtil.getSize(list) > 0) {
			lines.addAll(list);
		}
	}

	@Override
	public String toString() {
		return "LyricText{" +
				"mLyricLines=" + lines +
				", measureTag='" + measureTag + '\'' +
				'}';
	}
}
