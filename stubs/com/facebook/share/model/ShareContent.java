/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls.
 */
package com.facebook.share.model;

public abstract class ShareContent<P extends ShareContent<P, E>, E> {
}
