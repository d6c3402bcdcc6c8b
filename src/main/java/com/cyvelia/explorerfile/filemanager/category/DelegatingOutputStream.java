/*
 * Forwards every stream call unchanged to a wrapped stream, so a subclass can override only the
 * calls it needs to intercept.
 */
package com.cyvelia.explorerfile.filemanager.category;

import java.io.IOException;
import java.io.OutputStream;

public class DelegatingOutputStream extends OutputStream {

	public DelegatingOutputStream(OutputStream out) {
		this.out = out;
	}
	
	/**
	 * Stream that receives all calls; the constructor takes it as given, without a null check.
	 */
	OutputStream out;
	
	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
	}

}
