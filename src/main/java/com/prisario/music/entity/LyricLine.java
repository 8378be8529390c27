/*
 * One timed lyric line: its start time, raw text, and the display rows it wraps into for a given
 * paint and width.
 */
package com.prisario.music.entity;

import android.graphics.Paint;
import android.text.TextUtils;

import app.lyric.LyricFiles;

import com.lb.library.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class LyricLine {
	private long beginTime;// 开始时间
	private String text;// 歌词
	/**
	 * Reused list: measure empties and refills it, so callers holding it from getWrappedLines see
	 * the new rows.
	 */
	private final List<String> wrappedLines; // 换行

	public LyricLine(long beginTime) {
		this(beginTime, null);
	}

	public LyricLine(long beginTime, String text) {
		this.beginTime = beginTime;
		this.text = text;
		this.wrappedLines = new ArrayList<>(1);
	}

	public long getBeginTime() {
		return beginTime;
	}

	public int getLineCount() {
		return ListUtil.getSize(wrappedLines);
	}

	public List<String> getWrappedLines() {
		return wrappedLines;
	}

	public String getText() {
		return text;
	}

	public void measure(Paint paint, int width, boolean crop) {
		// Cleared first so empty or null text leaves no rows behind from an earlier measure.
		wrappedLines.clear();
		if (!TextUtils.isEmpty(text)) {
			LyricFiles.wrapText(paint, text, width, wrappedLines, crop);
		}
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setText(String lrcText) {
		this.text = lrcText;
	}

	@Override
	public String toString() {
		return "LyricLine{" +
				"beginTime=" + beginTime +
				", lyricText='" + text + '\'' +
				'}';
	}
}
