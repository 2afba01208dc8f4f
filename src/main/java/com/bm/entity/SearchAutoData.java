/*
 * Holds the text of one search history entry.
 */
package com.bm.entity;

/** 一条搜索历史。 */
public class SearchAutoData {

    private String content;

    public String getContent() {
        return content;
    }

    /**
     * Returns this so an entry can be created and filled in one expression.
     */
    public SearchAutoData setContent(String content) {
        this.content = content;
        return this;
    }
}
