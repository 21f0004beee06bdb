/*
 * Holds the permission string used for message push.
 */
package com.teldavio.jyjyhk;

public final class Manifest {
	public static final class permission {
		//用于消息推送的权限定义
		public static final String MIPUSH_RECEIVE = "com.teldavio.jyjyhk.permission.MIPUSH_RECEIVE";
	}
}
