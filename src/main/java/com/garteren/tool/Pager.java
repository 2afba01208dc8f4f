/*
 * Tracks paged fetching. Callers ask nextPage for the page number to request, then report that
 * page and its row count through setCurrentPage, which decides whether more pages remain.
 */
package com.garteren.tool;

/**
 * 分页：nextPage 为下一次要取的页（从 1 开始），一页取回的条数少于 pageSize 时即为最后一页。
 */
public class Pager {

    private final int pageSize;
    private int currentPage;
    private boolean lastPage;

    public Pager(int pageSize) {
        this.pageSize = pageSize;
    }

    /** 回到第一页之前。 */
    public void setFirstPage() {
        // nextPage goes back to 1.
        currentPage = 0;
        lastPage = false;
    }

    public int nextPage() {
        return currentPage + 1;
    }

    public String nextPageToStr() {
        return String.valueOf(nextPage());
    }

    /** 记下取回的一页：page 为该页页码，rowsReturned 为该页条数。 */
    public void setCurrentPage(int page, int rowsReturned) {
        currentPage = page;
        // With pageSize 10, 7 rows mark the last page. Exactly 10 rows do not, so one more request
        // that returns 0 rows is needed to end.
        lastPage = rowsReturned < pageSize;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
