/*
 * Serializable comment-message record. It holds the commenter, the target user, the source item,
 * reply data and mention lists. Ids and counts are boxed Integers that may be null, and every
 * boolean flag starts false.
 */
package com.bm.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CommentMessageEntity implements Serializable {
	public Integer commentId;
	/**
	 * The time exists both as a Date and as a preformatted string. Each field is set on its own,
	 * so they can disagree.
	 */
	public Date commentTime;
	public String commentTimeStr;
	public Integer commentSource;
	public Integer commentPage;
	public Integer replyCount;
	public Integer clickCount;
	public Integer commentType;
	public Integer replyCommentId;
	public String replyCommentContent;
	public boolean  readChecked; 
	
	public Integer userId;
	public String userNickname;
	public String userHeadlink;
	public String userGender;
	public boolean userIsSinger;
	
	public Integer targetUserId;
	public String toUserNickname;
	public String toUserHeadlink ;
	public String toUserGender;
	public boolean toUserIsSinger; 
	
	public String commentContent;
	public Integer sourceId;
	public String sourceTitle;
	public Integer sourceUserId;
	public String sourceUserNickname;
	public boolean clickByMe;
	public List<MentionAtBean> list;
	public List<MentionAtBean> replylist;
	public String beforeContent;
	public boolean deleteChecked;
	public boolean replyDeleteChecked;
	
}
