package com.telsator.mainframe;

import com.telsator.reader.ReaderActivity;

import java.util.HashMap;

// Maps tab indices to their activities
final class TabActivityMap extends HashMap {
    /**
     * Only the reader is mapped, so switchTab ignores every tab index.
     */
    TabActivityMap() {
        put(MainFrame.READER, ReaderActivity.class);
    }
}
