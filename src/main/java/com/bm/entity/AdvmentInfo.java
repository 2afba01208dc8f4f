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
     * Two ads are equal when their attachmentFilepath values match. A null path or a different
     * class throws.
     */
    @Override
	public boolean equals(Object obj) {
    	AdvmentInfo s = (AdvmentInfo)obj;
		return attachmentFilepath.equals(s.attachmentFilepath);
	}
    
    @Override
	public int hashCode() {
		return attachmentFilepath.hashCode();
	}
}
