/*
 * Serializable conversation record. Its boxed Integer and Boolean fields may be null, so unboxing
 * one without a check can throw.
 */
package com.bm.entity;

import java.io.Serializable;

public class ConversationEntaty implements Serializable{
	public Integer  conversationId ;
	public Integer  conversionUserId ;
	public String  conversionUserName ;
	public String  userHeadlink ;
	public Integer  toUserId ;
	public String  content ;
	public String  createTime ;
	public Integer fromUserId ;
	public Integer  fromStatus ;
	public Integer  toStatus ;
	public Integer  myStatus ;
	public Boolean singerCheck;
	
}
