/*
 * Empty utility class with no members.
 */
package com.teldavio.wxapi;

public class WebChatUtil {
}
