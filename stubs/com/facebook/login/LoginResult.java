/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls.
 */
package com.facebook.login;

public class LoginResult {
}
