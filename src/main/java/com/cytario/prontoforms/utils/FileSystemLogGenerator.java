/*
 * Builds an in-memory tree of a directory's files and subfolders, then renders it as an indented
 * text log of names and sizes. getDirInfo recurses through the file system and keeps each
 * directory's children in a TreeSet, largest first. createLogString walks that tree, printing at
 * most ten non-empty children per directory and summing up the rest in one line.
 */
package com.cytario.prontoforms.utils;

import java.io.File;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class FileSystemLogGenerator {

    /**
     * Each indentation level is a "|" right-aligned in 5 characters, that is four spaces and then
     * the bar.
     */
    private static final int INDENTATION_SIZE = 5;
    private static final int TOP_FOLDERS_COUNT = 10;

    /**
     * Adds one "    |" per level and, below the root, "__" before the object's toString text.
     * Example: level 2 gives "    |    |__" followed by the text and a newline, while level 0
     * gives the bare text.
     */
    private static String formatString(Object object, int indentationLevel) {
        StringBuilder result = new StringBuilder();
        for (int i = 1; i <= indentationLevel; i++) {
            result.append(String.format("%" + INDENTATION_SIZE + "s", "|"));
        }
        if (indentationLevel > 0) {
            result.append("__");
        }
        result.append(object).append('\n');
        return result.toString();
    }

    public String getFileSystemLog(String path) {
        DirectoryInfo info = getDirInfo(path);
        return info.createLogString();
    }

    private DirectoryInfo getDirInfo(String path) {
        File dir = new File(path);
        DirectoryInfo info = new DirectoryInfo();
        info.name = dir.getName();
        info.path = dir.getAbsolutePath();
        // listFiles returns null when the path is not a readable directory, so such a path becomes
        // a node with no children and a size of zero.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                Info child;
                if (f.isDirectory()) {
                    // The child subtree is finished before it is added, because the TreeSet reads
                    // its total size on insertion and that size is cached from then on.
                    child = getDirInfo(f.getAbsolutePath());
                    info.childInfo.add(child);
                    // These counters cover direct children only, not the whole subtree.
                    info.dirsCount += 1;
                } else {
                    child = new FileInfo(f.getName(), f.getAbsolutePath(), f.length());
                    info.childInfo.add(child);
                    info.filesCount += 1;
                }
            }
        }
        return info;
    }

    private static abstract class Info implements Comparable<Info> {
        String name;
        String path;

        abstract long getTotalSize();

        @Override
        public int compareTo(Info another) {
            // The arguments are swapped so that larger sizes sort first, and ties fall back to the
            // path, also in descending order. A result of 0 would make the TreeSet drop a child,
            // but the absolute paths from one listing all differ.
            int predicate = Long.compare(another.getTotalSize(), getTotalSize());
            if (predicate == 0) predicate = another.path.compareTo(path);
            return predicate;
        }
    }

    private static class DirectoryInfo extends Info {
        Set<Info> childInfo = new TreeSet<>();
        long dirsCount;
        long filesCount;
        /**
         * A value of -1 means not yet computed. The first call sums the children and caches the
         * total, so children added later are not counted.
         */
        private long totalLength = -1;

        @Override
        long getTotalSize() {
            if (totalLength != -1) return totalLength;
            totalLength = 0;
            for (Info info : childInfo) {
                totalLength += info.getTotalSize();
            }
            return totalLength;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s - %s (%d folders, %d files)",
                    name, FileUtils.formatByteCount(getTotalSize()), dirsCount, filesCount);
        }

        String createLogString() {
            StringBuilder result = new StringBuilder();
            buildLogString(this, result, 0);
            return result.toString();
        }

        private static void buildLogString(Info info, StringBuilder log, int level) {
            // The post-increment prints this node at level and its children at level + 1.
            log.append(formatString(info, level++));
            if (info instanceof DirectoryInfo) {
                int foldersCount = 0;
                DirectoryInfo dir = (DirectoryInfo) info;
                for (Info child : dir.childInfo) {
                    // Children are sorted by descending size, so once a zero-size child appears,
                    // every later one is zero too. At that point, or after ten have been shown,
                    // the remainder is summed up and the loop ends. Example: with 14 children, 3
                    // of them empty, ten are shown and then "... (4) more".
                    if (foldersCount < TOP_FOLDERS_COUNT && child.getTotalSize() != 0) {
                        buildLogString(child, log, level);
                        foldersCount++;
                    } else {
                        int leftFolders = dir.childInfo.size() - foldersCount;
                        if (leftFolders > 0) {
                            log.append(formatString(String.format("... (%s) more", leftFolders), level));
                        }
                        return;
                    }
                }
            }
        }
    }

    private static class FileInfo extends Info {
        long length;

        FileInfo(String name, String path, long length) {
            this.name = name;
            this.path = path;
            this.length = length;
        }

        @Override
        long getTotalSize() {
            return length;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s - %s", name, FileUtils.formatByteCount(getTotalSize()));
        }
    }
}
