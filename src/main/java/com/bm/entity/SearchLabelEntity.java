/*
 * Serializable label record made of an id, a name and a type.
 */
package com.bm.entity;

import java.io.Serializable;

public class SearchLabelEntity implements Serializable {

	private static final long serialVersionUID = -7819498102619483872L;
	
	public String searchLabelId ;
	
	public String labelName ;
	
	public String type ;
}
