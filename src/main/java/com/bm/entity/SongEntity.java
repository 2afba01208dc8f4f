/*
 * Serializable song record whose getters choose a playback or download URL from its links,
 * according to quality labels read through SharedPreferencesHelper. Playback reads the "imgselect"
 * key and, for the network-based label or when no label is stored, also the "forNetWork" key.
 * Downloads read "imgselectd". Each chosen tier falls back to the default songFileLink when that
 * tier's link is null. Equality and hashing depend on songTitle together with songId.
 */
package com.bm.entity;

import com.garteren.tool.SharedPreferencesHelper;

import java.io.Serializable;

public class SongEntity implements Serializable {

    private static final long serialVersionUID = -7819498102619483872L;
    public Integer downloadChecked;

    public String songId;
    public String songTitle;

    public String songSinger;

    /**
     * The tier links are private and read through getters. songFileLink is the fallback for every
     * tier in both pickers.
     */
    private String songFileLinkHigh;
    private String songFileLinkLow;
    private String songFileLinkMedium;
    private String songFileLink;
    private String songFileLinkForDown;
    public Integer songSize;

    public String getSongFileLinkHigh() {
        return songFileLinkHigh;
    }

    public void setSongFileLinkHigh(String songFileLinkHigh) {
        this.songFileLinkHigh = songFileLinkHigh;
    }

    public String getSongFileLinkLow() {
        return songFileLinkLow;
    }

    public void setSongFileLinkLow(String songFileLinkLow) {
        this.songFileLinkLow = songFileLinkLow;
    }

    public String getSongFileLinkMedium() {
        return songFileLinkMedium;
    }

    public void setSongFileLinkMedium(String songFileLinkMedium) {
        this.songFileLinkMedium = songFileLinkMedium;
    }

    // Picks the playback link for the quality chosen in settings, falling back to the default link
    public String getSongFileLink() {
        // The stored label picks the tier. A null means no choice is stored, and the outer else
        // branch below handles it.
        String string = SharedPreferencesHelper.getString("imgselect");
        if (string != null) {
            // This label decides by network. A "forNetWork" value of "wifi" returns songFileLink,
            // and any other value, null included, prefers the low link. For example, off wifi with
            // no low link set, the result is songFileLink.
            if (string.equals("自动选择")) {
                if ("wifi".equals(SharedPreferencesHelper.getString("forNetWork"))) {
                    return songFileLink;
                } else {
                    if (getSongFileLinkLow() == null) {
                        return songFileLink;
                    } else {
                        return getSongFileLinkLow();
                    }
                }
            } else if (string.equals("标准(128kbit/s)")) {
                if (getSongFileLinkLow() == null) {
                    return songFileLink;
                } else {
                    return getSongFileLinkLow();
                }
            } else if (string.equals("较高(192kbit/s)")) {
                if (getSongFileLinkMedium() == null) {
                    return songFileLink;
                } else {
                    return getSongFileLinkMedium();
                }
            } else if (string.equals("高(320kbit/s)")) {
                if (getSongFileLinkHigh() == null) {
                    return songFileLink;
                } else {
                    return getSongFileLinkHigh();
                }
            }
        } else {
            // With no stored label, this behaves exactly like the network-based label above.
            if ("wifi".equals(SharedPreferencesHelper.getString("forNetWork"))) {
                return songFileLink;
            } else {
                if (getSongFileLinkLow() == null) {
                    return songFileLink;
                } else {
                    return getSongFileLinkLow();
                }
            }
        }

        // Reached only when a label is stored but matches none of the four compared above. The
        // caller then gets null even if links are set.
        return null;
    }

    public void setSongFileLink(String songFileLink) {
        this.songFileLink = songFileLink;
    }

    // Picks the download link for the quality chosen in settings, medium by default
    public String getSongFileLinkForDown() {
        // Download quality is read from its own key, apart from the playback setting.
        String string = SharedPreferencesHelper.getString("imgselectd");
        if (string != null) {

            // Uses the same tier mapping and null fallback as playback, with no network check;
            // only these three labels are recognised.
            if (string.equals("标准(128kbit/s)")) {
                if (getSongFileLinkLow() == null) {
                    return songFileLink;
                } else {
                    return getSongFileLinkLow();
                }
            } else if (string.equals("较高(192kbit/s)")) {
                if (getSongFileLinkMedium() == null) {
                    return songFileLink;
                } else {
                    return getSongFileLinkMedium();
                }
            } else if (string.equals("高(320kbit/s)")) {
                if (getSongFileLinkHigh() == null) {
                    return songFileLink;
                } else {
                    return getSongFileLinkHigh();
                }
            }
        } else {
            // With no stored label, downloads use medium. For example, a set medium link is
            // returned as is, and a null one gives songFileLink.
            if (getSongFileLinkMedium() == null) {
                return songFileLink;
            } else {
                return getSongFileLinkMedium();
            }
        }
        // Reached when the stored value matches none of the three labels.
        return null;
    }

    public void setSongFileLinkForDown(String songFileLinkForDown) {
        this.songFileLinkForDown = songFileLinkForDown;
    }

    public String songCoverLink;
    public Integer songTime;
    public String songCompose;
    public String songLyric;
    public String songArrangement;
    public String songDescription;
    public String songHeat;
    public int progress = 0;

    public boolean flag = true;



    public String songlistCoverLink;
    public String songlistId;
    public String songlistTitle;
    public String songlistDetailsCount;

    public String songClickCount;
    public String songCommentCount;
    public String songFavoritesCount;
    public String favoritesStatus;

    public String targetAttention;

    public String userHeadlink;

    public String clickStatus;


    public Integer rankUp;

    public String songLyricLink;

    public String userNickname;

    public String attention;


    public String songPlaycount;

    public String uploadUserNickName;

    public String checkCategoryId;

    public String songlistFavoritesCount;

    public String songlistPlayCount;

    public String userId;
    public String uploader;
    public String userApproveSingerChecked;
    public String songFavoritesId;
    public String songStones;
    public String songOriginal;
    public String historyId;
    public String userGender;

    /**
     * Equality needs both songTitle and songId; a null in either field, or a foreign object,
     * gives false unless it is the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SongEntity)) return false;
        SongEntity s = (SongEntity) o;
        // Only this object's two fields are checked for null. A null field in s simply makes the
        // result false, since String.equals(null) is false.
        return songTitle != null && songId != null && songTitle.equals(s.songTitle) && songId.equals(s.songId) ;
    }

    /**
     * Multiplies the two string hashes so that records equal by title and id hash alike. For
     * example, hashes 3 and 5 give 15; int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        return songTitle.hashCode() * songId.hashCode();
    }

    public boolean isSelected;


    public boolean isLocal;

    /**
     * Boxed size, so the getter can return null when no size was set.
     */
    public Integer getSongSize() {
        return songSize;
    }

    public void setSongSize(Integer songSize) {
        this.songSize = songSize;
    }

    public Integer getDownloadChecked() {
        return downloadChecked;
    }

    public void setDownloadChecked(Integer downloadChecked) {
        this.downloadChecked = downloadChecked;
    }

    public String path ;

}
