/*
 * Serializable value object for one private message, with public fields filled from the server and
 * a few getters. Instances compare by sendTime read as a number of milliseconds, so sorting a list
 * of them puts it oldest first.
 */
package com.bm.entity;

import java.io.Serializable;

/**
 * 私信中的一条消息。sendStatus：1 发送中，2 已发送，3 发送失败；checkUser：1 自己发的，2 对方发的。
 * 按发送时间（毫秒）排序。
 */
public class PrivateMessageDetailEntity implements Serializable, Comparable<PrivateMessageDetailEntity> {

    public Integer messageId;
    public Integer conversationId;
    public Integer fromUserId;
    public Integer toUserId;
    public String sendTime;
    public String content;
    public int userId;
    public String userNickname;
    public String toUserNickname;
    public String userHeadlink;
    public boolean userSingerCheck;
    public Integer sendStatus;
    public String lastTIme;
    public int checkUser;

    public int getCheckUser() {
        return checkUser;
    }

    public String getUserHeadlink() {
        return userHeadlink;
    }

    public boolean getUserSingerCheck() {
        return userSingerCheck;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int compareTo(PrivateMessageDetailEntity other) {
        // Ascending order: a message sent at 1000 sorts before one sent at 2000. Long.compare
        // avoids the overflow that subtracting two longs could cause.
        return Long.compare(time(sendTime), time(other.sendTime));
    }

    private static long time(String millis) {
        try {
            return Long.parseLong(millis);
        } catch (NumberFormatException e) {
            // A null or non-numeric sendTime counts as 0, so such a message sorts first instead of
            // throwing.
            return 0;
        }
    }
}
