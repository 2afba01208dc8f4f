/*
 * Serializable pairing of a maker string with a list of User records.
 */
package com.bm.entity;

import java.io.Serializable;
import java.util.List;

public class AuthorIntroductEntity implements Serializable {

	public String maker;
	
	public List<User> makerList;
}
