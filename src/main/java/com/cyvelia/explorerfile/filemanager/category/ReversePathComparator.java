/*
 * Sorts java.io.File objects in descending order by absolute path. It does this by swapping the
 * operands of the string compare rather than negating the result, so /a/c comes before /a/b.
 */
package com.cyvelia.explorerfile.filemanager.category;

import java.io.File;
import java.util.Comparator;

class ReversePathComparator implements Comparator
{
    final FileListLoader owner;

    ReversePathComparator(FileListLoader owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        File fileInfo1 = (File) object1;
        File fileInfo2 = (File) object2;

        return compareByPathDesc(fileInfo1, fileInfo2);
    }

    public int compareByPathDesc(File fileInfo1, File fileInfo2)
    {
        return fileInfo2.getAbsolutePath().compareTo(fileInfo1.getAbsolutePath());
    }

}
