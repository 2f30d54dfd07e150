/*
 * Kinds of notification the app distinguishes.
 */
package in.cyvaza.utils;

public enum NotificationType {

	Message,
	SubscriberRequest,
	ContraaDaily
}
