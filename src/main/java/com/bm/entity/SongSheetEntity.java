/*
 * Serializable song-list record: ownership, counts and flags stored as strings, plus the songs in
 * detailsList.
 */
package com.bm.entity;

import java.io.Serializable;
import java.util.List;

public class SongSheetEntity implements Serializable {
	private static final long serialVersionUID = -7819498102619483872L;

	public String clickStatus ;
	
	public String commentCount ;
	
	public String userApproveSingerChecked ;

	public String songlistCategoryId ;
	
	public String songlistFavoritesCount ;
	
	public String songlistClickCount ;
	
	public String songlistOpenChecked ;
	
	public String songlistCoverLink ;
	
	public String songlistPlayCount ;
	
	public String favoritesStatus ;
	
	public String userId ;
	
	public String userHeadlink ;
	
	public String userNickname ;
	
	public String songlistId ;
	
	public String songlistTitle ;

	public String songCount ;
	
	public String songlistlDescription ;
	
	public String songlistUserId ;
	
	/**
	 * Entries are SongEntity, so list lookups match songs by title and id.
	 */
	public List<SongEntity> detailsList ;


}
