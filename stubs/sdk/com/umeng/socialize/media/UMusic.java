/*
 * Stand-in for the UMeng share SDK's UMusic, which no registry serves: a music card (audio URL,
 * target page).
 */
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {

    public UMusic(String musicUrl) {
    }

    public void setmTargetUrl(String url) {
    }
}
