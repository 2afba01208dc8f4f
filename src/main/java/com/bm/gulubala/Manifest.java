/*
 * Holds one custom permission name string as a constant.
 */
package com.bm.gulubala;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.bm.gulubala.permission.JPUSH_MESSAGE";
	}
}
