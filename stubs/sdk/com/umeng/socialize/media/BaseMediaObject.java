/*
 * Stand-in for the UMeng share SDK's BaseMediaObject, which no registry serves: the base of the
 * share cards (UMImage, UMusic, UMWeb). Nothing is shared, so the card's contents are not kept.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
