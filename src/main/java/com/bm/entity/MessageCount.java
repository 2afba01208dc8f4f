/*
 * Serializable set of message counts, all held as strings, so they must be parsed before any
 * arithmetic.
 */
package com.bm.entity;

import java.io.Serializable;

public class MessageCount implements Serializable {
	public String commentCount;
	public String likeCount;
	public String privateCount;
	public String systemCount;
	public String totalCount; 
	public String pushMessageCount;
	public String mentionCount;
}
