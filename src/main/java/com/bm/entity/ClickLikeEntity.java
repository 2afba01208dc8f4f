/*
 * Serializable like record. Numeric fields are boxed Integers that may be null, while both boolean
 * flags start false.
 */
package com.bm.entity;

import java.io.Serializable;

public class ClickLikeEntity implements Serializable {
	public Integer clickid;
	public String clicktime;
	public String clicktimestr;
	public String content;
	public Integer contentid;
	public Integer fromid;
	public String fromname;
	public String headurl;
	public Integer page;
	public Integer parentid;
	public Integer songid;
	public String type;
	public boolean deleteChecked ;
	public boolean readCheaked;
}
