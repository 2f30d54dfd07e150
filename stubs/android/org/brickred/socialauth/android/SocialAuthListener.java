/*
 * Stand-in for socialauth-android's SocialAuthListener (not served here): receives what an
 * asynchronous call fetched.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

	void onExecute(String provider, T t);

	void onError(SocialAuthError error);
}
