/*
 * Serializable record with four image fields.
 */
package com.bm.entity;

import java.io.Serializable;

public class RankingListEntity implements  Serializable{
	public String guImage ;
	
	public String ownImage ;
	
	public String windImage ;
	
	public String dimensionImage ;
}
