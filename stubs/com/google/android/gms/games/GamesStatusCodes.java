/*
 * Stand-in for Google Play services (Google Play Games, its sign-in and its server; not rebuilt
 * here): only what GooglePlay calls. Status codes of the Games calls, each distinct.
 */
package com.google.android.gms.games;

/**
 * Status codes numbered 100 to 135 in declaration order, unlike Google Play Games, where STATUS_OK
 * is 0 and the other codes have other values, so compare them by constant name, not by number.
 */
public final class GamesStatusCodes {
	public static final int STATUS_OK = 100;
	public static final int STATUS_INTERNAL_ERROR = 101;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 102;
	public static final int STATUS_NETWORK_ERROR_STALE_DATA = 103;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 104;
	public static final int STATUS_NETWORK_ERROR_OPERATION_DEFERRED = 105;
	public static final int STATUS_NETWORK_ERROR_OPERATION_FAILED = 106;
	public static final int STATUS_LICENSE_CHECK_FAILED = 107;
	public static final int STATUS_APP_MISCONFIGURED = 108;
	public static final int STATUS_GAME_NOT_FOUND = 109;
	public static final int STATUS_INTERRUPTED = 110;
	public static final int STATUS_TIMEOUT = 111;
	public static final int STATUS_ACHIEVEMENT_UNLOCK_FAILURE = 112;
	public static final int STATUS_ACHIEVEMENT_UNKNOWN = 113;
	public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 114;
	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 115;
	public static final int STATUS_MULTIPLAYER_ERROR_CREATION_NOT_ALLOWED = 116;
	public static final int STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER = 117;
	public static final int STATUS_MULTIPLAYER_ERROR_INVALID_MULTIPLAYER_TYPE = 118;
	public static final int STATUS_MULTIPLAYER_DISABLED = 119;
	public static final int STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION = 120;
	public static final int STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE = 121;
	public static final int STATUS_MATCH_ERROR_INACTIVE_MATCH = 122;
	public static final int STATUS_MATCH_ERROR_INVALID_MATCH_STATE = 123;
	public static final int STATUS_MATCH_ERROR_OUT_OF_DATE_VERSION = 124;
	public static final int STATUS_MATCH_ERROR_INVALID_MATCH_RESULTS = 125;
	public static final int STATUS_MATCH_ERROR_ALREADY_REMATCHED = 126;
	public static final int STATUS_MATCH_NOT_FOUND = 127;
	public static final int STATUS_MATCH_ERROR_LOCALLY_MODIFIED = 128;
	public static final int STATUS_REAL_TIME_CONNECTION_FAILED = 129;
	public static final int STATUS_REAL_TIME_MESSAGE_SEND_FAILED = 130;
	public static final int STATUS_INVALID_REAL_TIME_ROOM_ID = 131;
	public static final int STATUS_PARTICIPANT_NOT_CONNECTED = 132;
	public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 133;
	public static final int STATUS_REAL_TIME_INACTIVE_ROOM = 134;
	public static final int STATUS_OPERATION_IN_FLIGHT = 135;
}
