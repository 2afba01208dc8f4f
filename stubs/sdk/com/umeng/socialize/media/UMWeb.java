package com.umeng.socialize.media;

/**
 * Stand-in for the UMeng share SDK's UMWeb, which no registry serves: a web page card.
 */
public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
    }
}
