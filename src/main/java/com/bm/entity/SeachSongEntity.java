package com.bm.entity;

import java.io.Serializable;

/**
 * @describe 搜索歌曲实体类
 *
 */
public class SeachSongEntity implements Serializable {
    /**
     * Fixed serial id, so saved or passed copies still read back after fields are added.
     */
    private static final long serialVersionUID = -7819498102619483872L;
    public String songId;//歌曲id
    public String songSinger;//歌手
    public String songlistCoverLink;//封面
    public String songlistTitle;//榜单名称
    public String songlistDetailsCount;//总存储数
    public String songlistId;//榜单id
    public String uploadUserNickName;//媒体账号名称
    public String userNickname;//用户昵称
    public String userId;//媒体账号id
    public String userHeadlink;//用户头像
    public String songlistPlayCount;//播放量
    public String songTitle;//歌曲名称
    public String songOriginal;//试听地址
}
