/*
 * Empty class placeholder for a notification broadcast.
 */
package com.teldavio.upush;

public class NotificationBroadcast {
}
