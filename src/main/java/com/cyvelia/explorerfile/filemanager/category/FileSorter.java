/*
 * Turns a saved sort key into a comparator and an ascending flag. Known keys are NameUp, NameDown,
 * SizeUp, SizeDown, DateUp, DateDown and TypeUp; any other key gives null. Descending orders are
 * built into the comparator itself. The flag is true, except for the two size orders used for
 * remote items, which take sizes from StorageAnalyzer.
 */
package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.StorageAnalyzer;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;

public class FileSorter {

    Comparator<FileItem> comparator;
    boolean ascending;

    /**
     * A null sortOrder throws NullPointerException, and an unknown key returns null, so callers
     * must handle both.
     */
    public static FileSorter forSortOrder(String sortOrder, boolean isRemote) {
        if (sortOrder.equals("NameUp")) {
            return new FileSorter(new NameAscComparator(), true);
        } else if (sortOrder.equals("NameDown")) {
            return new FileSorter(new NameDescComparator(), true);
        } else if (sortOrder.equals("SizeUp")) {
            if (isRemote) {
                // RemoteSizeComparator puts larger items first, so reversing it puts 10 bytes
                // before 20 bytes for SizeUp.
                return new FileSorter(Collections.reverseOrder(new RemoteSizeComparator()), false);
            } else {
                return new FileSorter(new SizeAscComparator(), true);
            }
        } else if (sortOrder.equals("SizeDown")) {
            if (isRemote) {
                return new FileSorter(new RemoteSizeComparator(), false);
            } else {
                return new FileSorter(new SizeDescComparator(), true);
            }
        } else if (sortOrder.equals("DateUp")) {
            return new FileSorter(new DateAscComparator(), true);

        } else if (sortOrder.equals("DateDown")) {
            return new FileSorter(new DateDescComparator(), true);

        } else if (sortOrder.equals("TypeUp")) {
            return new FileSorter(new TypeComparator(), true);
        }
        return null;
    }

    FileSorter(Comparator<FileItem> comparator, boolean ascending) {
        this.comparator = comparator;
        this.ascending = ascending;
    }

    public Comparator<FileItem> getComparator() {
        return comparator;
    }

    public boolean isAscending() {
        return ascending;
    }

    public static class NameAscComparator implements Comparator<FileItem> {

        /**
         * A locale-aware collator at IDENTICAL strength with canonical decomposition: names that
         * differ only in case or accents still get a fixed order, and composed and decomposed
         * forms of the same text compare equal.
         */
        Collator collator = Collator.getInstance();

        public NameAscComparator() {
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.IDENTICAL);
        }

        @Override
        public int compare(FileItem f1, FileItem f2) {
            return collator.compare(f1.getName(), f2.getName());
        }
    }

    public static class NameDescComparator implements Comparator<FileItem> {

        Collator collator = Collator.getInstance();

        public NameDescComparator() {
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.IDENTICAL);
        }

        @Override
        public int compare(FileItem f1, FileItem f2) {
            // The arguments are swapped to get descending order.
            return collator.compare(f2.getName(), f1.getName());
        }
    }

    public static class SizeAscComparator implements Comparator<FileItem> {


        @Override
        public int compare(FileItem f1, FileItem f2) {
            return Long.compare(f1.getSize(), f2.getSize());
        }
    }

    public static class SizeDescComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem f1, FileItem f2) {
            return Long.compare(f2.getSize(), f1.getSize());
        }
    }

    public static class DateAscComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem f1, FileItem f2) {
            // Both items must report a non-null time, because the Long is unboxed here.
            long l1 = f1.getLastModified();
            long l2 = f2.getLastModified();
            return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
        }
    }

    public static class DateDescComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem f1, FileItem f2) {
            long l1 = f1.getLastModified();
            long l2 = f2.getLastModified();
            return l1 < l2 ? 1 : (l1 == l2 ? 0 : -1);
        }
    }

    public static class TypeComparator implements Comparator<FileItem> {

        Collator collator = Collator.getInstance();

        public TypeComparator() {
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.IDENTICAL);
        }

        @Override
        public int compare(FileItem f1, FileItem f2) {
            // Only the extensions are compared, so files with the same extension count as equal;
            // there is no tie-break by name.
            return collator.compare(PathUtils.extension(f1.getName()), PathUtils.extension(f2.getName()));
        }
    }

    public static class RemoteSizeComparator implements Comparator<FileItem> {


        @Override
        public int compare(FileItem f1, FileItem f2) {
            // Sizes come from StorageAnalyzer, not from FileItem.getSize, and larger items sort
            // first.
            long size1 = StorageAnalyzer.getInstance().getSize(f1);
            long size2 = StorageAnalyzer.getInstance().getSize(f2);
            return size1 > size2 ? -1 : (size1 == size2 ? 0 : 1);
        }
    }


}
