/*
 * Sorts java.io.File objects in ascending order by the string compare of their absolute paths, so
 * /a/b comes before /a/c. Any other element type fails its cast with ClassCastException.
 */
package com.cyvelia.explorerfile.filemanager.category;

import java.io.File;
import java.util.Comparator;

class PathComparator implements Comparator
{
    final FileListLoader owner;

    PathComparator(FileListLoader owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        File fileInfo1 = (File) object1;
        File fileInfo2 = (File) object2;
        return compareByPath(fileInfo1, fileInfo2);
    }

    public int compareByPath(File fileInfo1, File fileInfo2)
    {
        return fileInfo1.getAbsolutePath().compareTo(fileInfo2.getAbsolutePath());
    }

}
