package com.bm.entity;

import java.io.Serializable;

public class AdvmentInfo implements Serializable { public String bindSource;

    public String songlistlDescription;



    public String songlistId;




    public String songId;

    public String title;
    public String attachmentFilepath;

    public String bindType;

    /**
     * Two ads are equal when their attachmentFilepath values match. A null or a different
     * class is never equal.
     */
    @Override
	public boolean equals(Object obj) {
    	if (!(obj instanceof AdvmentInfo)) return false;
    	AdvmentInfo s = (AdvmentInfo)obj;
		return attachmentFilepath == null ? s.attachmentFilepath == null : attachmentFilepath.equals(s.attachmentFilepath);
	}
    
    @Override
	public int hashCode() {
		return attachmentFilepath == null ? 0 : attachmentFilepath.hashCode();
	}
}
