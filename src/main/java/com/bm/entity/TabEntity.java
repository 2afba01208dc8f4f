package com.bm.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of a CommonTabLayout: only its title.
 */
public class TabEntity implements CustomTabEntity {

	public String title;

	/**
	 * The title is the only tab data. Its position in the tab list decides which page it selects.
	 */
	public TabEntity(String title) {
		this.title = title;
	}

	@Override
	public String getTabTitle() {
		return title;
	}
}
