// Stand-in of the IntelliJ Platform: com.intellij.execution.filters.Filter (marks parts of console lines).
package com.intellij.execution.filters;

import java.util.List;

public interface Filter {
  Result applyFilter(String line, int entireLength);

  class ResultItem {
    public final int highlightStartOffset;
    public final int highlightEndOffset;
    /**
     * Typed Object here, where the platform types it HyperlinkInfo.
     */
    public final Object hyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, Object hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }
  }

  class Result {
    private final List<ResultItem> items;

    public Result(List<ResultItem> items) { this.items = items; }

    public List<ResultItem> getResultItems() { return items; }
  }
}
