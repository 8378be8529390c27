/*
 * Passes each write on to the wrapped stream and adds the bytes written to a running total that
 * getCount returns; close and flush only delegate.
 */
package com.prisario.music.model.soundclip.output;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
	private long count;
	private OutputStream out;

	public CountingOutputStream(OutputStream out) {
		this.out = out;
	}

	public long getCount() {
		return count;
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		count += 1;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);
		if (null != buffer) {
			count += buffer.length;
		}

	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
		// The parameter shadows the field, so this.count is needed; the total grows only after the
		// delegate write returns without throwing.
		this.count += count;
	}
	

}
