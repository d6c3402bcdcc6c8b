package com.cyvelia.explorerfile.filemanager.exception;

/**
 * The file or folder does not exist.
 */
public class NotFoundException extends FileException {

    public NotFoundException() {
        super();
    }
}
