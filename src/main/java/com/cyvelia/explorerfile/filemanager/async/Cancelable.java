package com.cyvelia.explorerfile.filemanager.async;

/**
 * Lets callers poll for cancellation without depending on a concrete task type.
 */
public interface Cancelable {
	/**
	 * Returns <tt>true</tt> if task has been cancelled.
	 * @return <tt>true</tt> if the task has been cancelled, <tt>false</tt> otherwise
	 */
    public boolean isCancelled();
}
