/*
 * Serializable comment record that nests replies in commentList and keeps mention lists in listes
 * and replylist. It carries fields for both song-list and song comments. Most values, including
 * counts, are held as strings, and the boolean flags start false.
 */
package com.bm.entity;

import java.io.Serializable;
import java.util.List;

public class CommentEntity implements Serializable {

	private static final long serialVersionUID = -7819498102619483872L;
	public String songlistCommentId;

	public String songlistCommentClickCount;

	/**
	 * Each entry is itself a CommentEntity, so replies can nest to any depth.
	 */
	public List<CommentEntity> commentList;

	public List<MentionAtBean> listes;

	public String userNickname;

	public String songlistId;

	public List<MentionAtBean> replylist;

	public String songlistCommentContent;

	public String songlistCommentTime;

	public String userHeadlink;

	public String userId;

	public boolean deleteChecked;

	public boolean replyDeleteChecked;

	public String songCommentContent;

	public String songCommentTime;

	public String songCommentClickCount;

	public String songCommentCount;

	public String songId;


	public String beforeNickname;

	public String beforeUserId;

	public String beforeContent;
	public String replyCommentId;
	public String songlistCommentCount;
	public String songCommentId;

	/**
	 * This defers to Object.equals, so only the same instance is equal. Two records with the same
	 * ids are different objects, which matters for list contains and remove.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	public String isClick;
	public String totalCount;

}
