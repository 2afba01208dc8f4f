/*
 * Stand-in for the UMeng share SDK's UMWeb, which no registry serves: a web page card.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
    }
}
