/*
 * Serializable mention record with a Date and a readChecked flag that starts false.
 */
package com.bm.entity;

import java.io.Serializable;
import java.util.Date;

public class MentionAtBean implements Serializable{
	public Integer id;
	public String name;
	public Integer atUserId;
	public Date atTime;
	public String atName;
	public boolean readChecked ;
}
