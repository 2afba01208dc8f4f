/*
 * Serializable version record; every field, isForce included, is a string and must be compared as
 * text.
 */
package com.bm.entity;

import java.io.Serializable;

public class VersionEntity implements Serializable {

	private static final long serialVersionUID = -7819498102619483872L;
	public String type ;
	
	public String version ;
	
	public String content ;
	
	public String versionId ;

	public String isForce ;

	public String andoridPath ;
}
