/*
 * Serializable message record for system and push messages, covering song, song-list and image
 * references. Every field is a string, including checkRead, so read state has to be compared as
 * text.
 */
package com.bm.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable {

	private static final long serialVersionUID = -7819498102619483872L;
	public String systemNewsId;

	public String songTitle;

	public String type;

	public String songSinger;
	public String systemNewsTime;














	public String nickName;

	public String systemNewsTitle;

	public String songCoverLink;



	public String systemNewsContent;

	public String songlistId;

	public String checkRead;
	public String songlistCoverLink ;
	public String songlistTitle ;

	public String seminarLink ;
	public String imgPath ;
	public String songId ;
	
	public String pushNewsType;

}
