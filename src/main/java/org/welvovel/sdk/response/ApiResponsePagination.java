/*
 * Immutable paging figures for a read: the page number, the entries per page and the total row
 * count, created through of().
 */
package org.welvovel.sdk.response;

public final class ApiResponsePagination {
    private final int page;
    private final int entries;
    private final int totalRows;

    private ApiResponsePagination(int page, int entries, int totalRows) {
        this.page = page;
        this.entries = entries;
        this.totalRows = totalRows;
    }

    public static ApiResponsePagination of(int page, int entries, int totalRows) {
        return new ApiResponsePagination(page, entries, totalRows);
    }

    public int getPage() {
        return page;
    }

    public int getEntries() {
        return entries;
    }

    public int getTotalRows() {
        return totalRows;
    }
}
