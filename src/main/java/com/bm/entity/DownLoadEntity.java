/*
 * Serializable download-list record. flag starts true and isSelected starts false.
 */
package com.bm.entity;

import java.io.Serializable;

public class DownLoadEntity implements Serializable {
	public String songSinger ;

	public String songindex ;

	public boolean flag = true;


	public String fileName ;

	public String id ;

	public String songId ;

	public boolean isSelected ;
}
