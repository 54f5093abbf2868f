/*
 * Flattens sections into the single run of positions a ListView asks for. Every position lookup
 * walks the sections from 0, adding getCountForSection(section) + 1 for each, so nothing is cached
 * and the subclass's counts must not change between calls that belong together. getView, getItem
 * and getItemId ask isSectionHeader first, then pass the section and the row within it to the
 * subclass's section-level methods.
 */
package com.jalvedex.pinheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 按 section 分组的 ListView 适配器. 每个 section 先占一行标题, 再跟着它的各行:
 * 两个 section 各有 1 行和 3 行时, position 0 是 section 0 的标题, 1 是它的第 0 行,
 * 2 是 section 1 的标题, 3 到 5 是它的第 0 到 2 行.
 * 子类按 section 和 section 内的行提供数据和 View.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    /**
     * ListView wants view types from 0 to getViewTypeCount() - 1, and these two values fill that
     * range.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    @Override
    public final int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // The +1 is the section's title row: counts 1 and 3 give 2 + 4 = 6, and no sections
            // give 0.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    /**
     * Null for a section title row, which holds no item.
     */
    @Override
    public final Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        if (isSectionHeader(position)) {
            // Title rows get id -1 and never reach the subclass.
            return -1;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Found before the header test because both branches need the section.
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    /**
     * Titles and rows are recycled apart, so each gets back a convertView of its own kind.
     */
    @Override
    public final int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getSectionForPosition(int position) {
        int sectionStart = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // sectionEnd is exclusive: with counts 1 and 3, section 0 covers 0..1 and section 1
            // covers 2..5, so position 4 returns 1.
            int sectionEnd = sectionStart + getCountForSection(section) + 1;
            if (position < sectionEnd) {
                return section;
            }
            sectionStart = sectionEnd;
        }
        // A position past the last row maps to the last section; with no sections this is -1.
        return sectionCount - 1;
    }

    /**
     * The row within its section, or -1 for the section title.
     */
    public int getPositionInSectionForPosition(int position) {
        int sectionStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int sectionEnd = sectionStart + getCountForSection(section) + 1;
            if (position < sectionEnd) {
                // Subtracting 1 skips the title: position 4 gives 4 - 2 - 1 = 1, and position 2
                // gives -1.
                return position - sectionStart - 1;
            }
            sectionStart = sectionEnd;
        }
        return -1;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        int sectionStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // A title sits exactly at a section's start, e.g. 0 and 2 for counts 1 and 3.
            if (position == sectionStart) {
                return true;
            } else if (position < sectionStart) {
                return false;
            }
            sectionStart += getCountForSection(section) + 1;
        }
        // Rows of the last section and positions past the end fall through to here.
        return false;
    }

    /**
     * position here is the row within the section, counted from 0.
     */
    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);
}
