/*
 * Wraps a Google Play Games client for an Activity. It connects and signs in, shows the
 * achievements and leaderboards screens, reads achievement state, and delivers achievement
 * progress and leaderboard scores through a persisted queue. Reports and scores become Request
 * objects kept in m_Requests and saved as JSON in shared preferences, so they survive restarts;
 * updateRequests sends them only while the client is connected and prunes settled ones on a later
 * pass. Connection outcomes arrive through the GoogleApiClient callbacks and through
 * onActivityResult, which the hosting Activity must forward, and are passed to native code through
 * the notify methods. After each connect, achievements are loaded before handleConnected flushes
 * the queue, because achievement requests look up their target in that loaded buffer. Reset
 * methods call the Games web API on background tasks with a freshly fetched OAuth token.
 */
package com.dravaren.featurepack.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Account;
import com.google.android.gms.plus.Plus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own connection and failure listener for the clients built in createApiClient, so
 * connection outcomes route through onConnected, onConnectionFailed and onConnectionSuspended
 * below.
 */
public class GooglePlay implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "Spark-GooglePlay";

    /**
     * Request code for both the resolution started in onConnectionFailed and the error dialog;
     * onActivityResult matches on it to learn the outcome.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Request code whose successful result carries an account name under the "authAccount" extra;
     * onActivityResult connects with that account.
     */
    private static final int REQUEST_CONNECT = 1002;

    /**
     * Keys shared by the saved-instance Bundle and the preferences file; the constructor reads the
     * resolving flag from the Bundle but the cancelled flag from preferences.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    private static final String STATE_SIGN_IN_CANCELLED = "sign_in_cancelled";
    private static final String STATE_LAST_ACCOUNT = "last_account";

    /**
     * Bundle key under which each reset call names the web API action it needs the token for.
     */
    private static final String KEY_REQUEST_VISIBLE_ACTIONS = "request_visible_actions";

    // The Games web API's base address that the resets call; this system property points it elsewhere.
    private static final String WEB_API_PROPERTY = "googleplay.webapi";

    /**
     * Preferences entry holding the request queue as one JSON object with a "requests" array.
     */
    private static final String REQUESTS_KEY = "GOOGLEPLAYGAMES_REQUESTS";
    private static final String PREFERENCES_KEY = "GOOGLEPLAYGAMES_PREFERENCES";

    private final Activity m_Activity;
    private GoogleApiClient m_ApiClient = null;
    /**
     * True while a resolution activity or error dialog is pending; it stops onConnectionFailed
     * from starting another one.
     */
    private boolean m_ResolvingError = false;
    private boolean m_SignInCancelled = false;
    /**
     * True from connect() until the attempt settles; it lets a SIGN_IN_REQUIRED failure start
     * sign-in resolution instead of being treated as a silent failure.
     */
    private boolean m_ExplicitConnect = false;
    /**
     * Loaded afresh after every connection in onConnected; it is null until the first load, so
     * findAchievement returns null before then.
     */
    private AchievementBuffer m_Achievements = null;
    /**
     * Request code of a Games screen to reopen after a reconnect; 0 means none is pending.
     */
    private int m_ShowReturnCode = 0;
    /**
     * Pending achievement and score requests. It is non-null once the constructor has run, because
     * loadRequests assigns it before parsing.
     */
    private ArrayList<Request> m_Requests = null;

    public GooglePlay(Activity activity, Bundle savedInstanceState) {
        m_Activity = activity;
        // Only the resolving flag is restored from the Bundle; with no saved state it starts
        // false.
        m_ResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        m_SignInCancelled = m_Activity.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean(STATE_SIGN_IN_CANCELLED, false);
        // Loads the queue now, so reports made before any connection join earlier unsent ones.
        loadRequests();
        if (!isServiceAvailable()) {
        }
    }

    /**
     * Maps an activity result code to its constant name for logging; unknown codes get a
     * descriptive fallback string instead of failing.
     */
    private String activityResultErrorString(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED: return "RESULT_CANCELED";
            case Activity.RESULT_OK: return "RESULT_OK";
            case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED: return "RESULT_RECONNECT_REQUIRED";
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED: return "RESULT_LICENSE_FAILED";
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED: return "RESULT_APP_MISCONFIGURED";
            case GamesActivityResultCodes.RESULT_LEFT_ROOM: return "RESULT_LEFT_ROOM";
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED: return "RESULT_SIGN_IN_FAILED";
            case GamesActivityResultCodes.RESULT_NETWORK_FAILURE: return "RESULT_NETWORK_FAILURE";
        }
        return Integer.toString(resultCode) + " is no activity result.";
    }

    /**
     * The account is stored before building, so a later connect() reuses it. A null name removes
     * the stored entry, and the client is then built without setAccountName.
     */
    private void connectForAccount(String accountName) {
        setLastAccountName(accountName);
        m_ApiClient = createApiClient(accountName);
        m_ApiClient.connect();
    }

    /**
     * Names a suspension cause for the failure report; any other value yields the fallback text.
     */
    private String connectionSuspendedErrorString(int cause) {
        switch (cause) {
            case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST: return "CAUSE_NETWORK_LOST";
            case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED: return "CAUSE_SERVICE_DISCONNECTED";
        }
        return Integer.toString(cause) + " is no known connection suspension cause.";
    }

    /**
     * Keeps one achievement request per id, and only for rising progress. With 0.5 already queued,
     * 0.4 or 0.5 is ignored and 0.7 replaces it. A replaced request may already be in flight; its
     * callback then changes only the detached object and re-saves the list.
     */
    private void createAchievementRequest(final String achievementId, final float percentage) {
        // The lookup compares ids only, across achievement and score requests alike.
        AchievementRequest previousRequest = (AchievementRequest)findRequest(achievementId);
        if (previousRequest == null || previousRequest.percentage < percentage) {
            if (previousRequest != null) {
                Log.d(TAG, String.format("%s: AchievementRequest replaced by new one.", previousRequest.id));
                m_Requests.remove(previousRequest);
            } else {
                Log.d(TAG, String.format("%s: AchievementRequest created.", achievementId));
            }
            m_Requests.add(new AchievementRequest(this, achievementId, percentage));
            updateRequests();
        } else {
            Log.d(TAG, String.format("%s: AchievementRequest ignored. One with greater progress is executing.", previousRequest.id));
        }
    }

    /**
     * Adds the Games and Plus APIs with the games scope; if building throws, the trace is printed
     * and null is returned.
     */
    private GoogleApiClient createApiClient(String accountName) {
        GoogleApiClient resultingApiClient = null;
        try {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_Activity).addApi(Games.API).addApi(Plus.API).addScope(Games.SCOPE_GAMES).addConnectionCallbacks(this).addOnConnectionFailedListener(this);
            if (accountName != null) {
                builder.setAccountName(accountName);
            }
            resultingApiClient = builder.build();
        } catch (Exception exception) { exception.printStackTrace(); }
        return resultingApiClient;
    }

    /**
     * A score request replaces any queued one for the same leaderboard, whatever the two scores
     * are, so only the latest value is kept per leaderboard.
     */
    private void createScoreRequest(String leaderboardId, long score) {
        ScoreRequest previousRequest = (ScoreRequest)findRequest(leaderboardId);
        if (previousRequest != null) {
            Log.d(TAG, String.format("%s: ScoreRequest replaced by new one.", previousRequest.id));
            m_Requests.remove(previousRequest);
        } else {
            Log.d(TAG, String.format("%s: ScoreRequest created.", leaderboardId));
        }
        m_Requests.add(new ScoreRequest(this, leaderboardId, score));
        updateRequests();
    }

    /**
     * Scans the loaded buffer linearly by achievement id; it returns null before the first load or
     * for an unknown id.
     */
    private Achievement findAchievement(String id) {
        if (m_Achievements != null) {
            for (int i = 0; i < m_Achievements.getCount(); ++i) {
                Achievement achievement = m_Achievements.get(i);
                if (achievement.getAchievementId().equals(id)) {
                    return achievement;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first request whose id matches, or null. The create methods remove a match
     * before adding, so each id keeps a single entry.
     */
    private Request findRequest(String requestId) {
        for (int i = 0; i < m_Requests.size(); ++i) {
            final Request request = m_Requests.get(i);
            if (request.id.equals(requestId)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Turns a Games status code into its constant name for the log lines in the request callbacks;
     * unmatched codes get a fallback string.
     */
    private String gamesStatusCodeToString(int statusCode) {
        switch (statusCode) {
            case GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL: return "STATUS_ACHIEVEMENT_NOT_INCREMENTAL";
            case GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN: return "STATUS_ACHIEVEMENT_UNKNOWN";
            case GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED: return "STATUS_ACHIEVEMENT_UNLOCKED";
            case GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCK_FAILURE: return "STATUS_ACHIEVEMENT_UNLOCK_FAILURE";
            case GamesStatusCodes.STATUS_APP_MISCONFIGURED: return "STATUS_APP_MISCONFIGURED";
            case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED: return "STATUS_CLIENT_RECONNECT_REQUIRED";
            case GamesStatusCodes.STATUS_GAME_NOT_FOUND: return "STATUS_GAME_NOT_FOUND";
            case GamesStatusCodes.STATUS_INTERNAL_ERROR: return "STATUS_INTERNAL_ERROR";
            case GamesStatusCodes.STATUS_INTERRUPTED: return "STATUS_INTERRUPTED";
            case GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID: return "STATUS_INVALID_REAL_TIME_ROOM_ID";
            case GamesStatusCodes.STATUS_LICENSE_CHECK_FAILED: return "STATUS_LICENSE_CHECK_FAILED";
            case GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED: return "STATUS_MATCH_ERROR_ALREADY_REMATCHED";
            case GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH: return "STATUS_MATCH_ERROR_INACTIVE_MATCH";
            case GamesStatusCodes.STATUS_MATCH_ERROR_INVALID_MATCH_RESULTS: return "STATUS_MATCH_ERROR_INVALID_MATCH_RESULTS";
            case GamesStatusCodes.STATUS_MATCH_ERROR_INVALID_MATCH_STATE: return "STATUS_MATCH_ERROR_INVALID_MATCH_STATE";
            case GamesStatusCodes.STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE: return "STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE";
            case GamesStatusCodes.STATUS_MATCH_ERROR_LOCALLY_MODIFIED: return "STATUS_MATCH_ERROR_LOCALLY_MODIFIED";
            case GamesStatusCodes.STATUS_MATCH_ERROR_OUT_OF_DATE_VERSION: return "STATUS_MATCH_ERROR_OUT_OF_DATE_VERSION";
            case GamesStatusCodes.STATUS_MATCH_NOT_FOUND: return "STATUS_MATCH_NOT_FOUND";
            case GamesStatusCodes.STATUS_MULTIPLAYER_DISABLED: return "STATUS_MULTIPLAYER_DISABLED";
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_CREATION_NOT_ALLOWED: return "STATUS_MULTIPLAYER_ERROR_CREATION_NOT_ALLOWED";
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_MULTIPLAYER_TYPE: return "STATUS_MULTIPLAYER_ERROR_INVALID_MULTIPLAYER_TYPE";
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION: return "STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION";
            case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER: return "STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER";
            case GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA: return "STATUS_NETWORK_ERROR_NO_DATA";
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED: return "STATUS_NETWORK_ERROR_OPERATION_DEFERRED";
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED: return "STATUS_NETWORK_ERROR_OPERATION_FAILED";
            case GamesStatusCodes.STATUS_NETWORK_ERROR_STALE_DATA: return "STATUS_NETWORK_ERROR_STALE_DATA";
            case GamesStatusCodes.STATUS_OK: return "STATUS_OK";
            case GamesStatusCodes.STATUS_OPERATION_IN_FLIGHT: return "STATUS_OPERATION_IN_FLIGHT";
            case GamesStatusCodes.STATUS_PARTICIPANT_NOT_CONNECTED: return "STATUS_PARTICIPANT_NOT_CONNECTED";
            case GamesStatusCodes.STATUS_REAL_TIME_CONNECTION_FAILED: return "STATUS_REAL_TIME_CONNECTION_FAILED";
            case GamesStatusCodes.STATUS_REAL_TIME_INACTIVE_ROOM: return "STATUS_REAL_TIME_INACTIVE_ROOM";
            case GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED: return "STATUS_REAL_TIME_MESSAGE_SEND_FAILED";
            case GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED: return "STATUS_REAL_TIME_ROOM_NOT_JOINED";
            case GamesStatusCodes.STATUS_TIMEOUT: return "STATUS_TIMEOUT";
        }
        return Integer.toString(statusCode) + " is not known status code.";
    }

    /**
     * Returns null when no account has been kept, which makes the next client build without an
     * account name.
     */
    private String getLastAccountName() {
        return m_Activity.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(STATE_LAST_ACCOUNT, null);
    }

    /**
     * Read at each call, so setting the property takes effect on the next reset request; the
     * default is the public API host.
     */
    private static String webApi() {
        return System.getProperty(WEB_API_PROPERTY, "https://www.googleapis.com");
    }

    /**
     * Runs after the achievement load in onConnected, or directly from connect() when already
     * connected. It clears the explicit flag, flushes the request queue and clears the cancelled
     * flag before either reopening a screen or notifying native code.
     */
    private void handleConnected() {
        // Popups such as achievement banners are anchored to the activity's content view when one
        // exists.
        View appView = m_Activity.findViewById(android.R.id.content);
        if (m_ApiClient != null && appView != null) {
            Games.setViewForPopups(m_ApiClient, appView);
        }
        m_ExplicitConnect = false;
        updateRequests();
        setSignInCancelled(false);
        // A pending screen code means this connection was a reconnect requested by a Games screen,
        // so that screen is reopened instead of reporting a fresh connection. Example: the
        // achievements screen returns RESULT_RECONNECT_REQUIRED with request code 1,
        // onActivityResult stores 1 and reconnects, and here showAchievements runs again.
        if (m_ShowReturnCode > 0) {
            // Cleared before reopening, so a later connection does not reopen the screen a second
            // time.
            int showReturnCode = m_ShowReturnCode;
            m_ShowReturnCode = 0;
            Log.i(TAG, "Reconnected.");
            // 1 is the request code used when showing achievements
            if (showReturnCode == 1) {
                showAchievements();
            } else {
                showLeaderboards();
            }
        } else {
            Log.i(TAG, "Connected.");
            notifyServiceConnected();
        }
    }

    /**
     * Drops the kept account, so the next connect() builds a client without an account and the
     * user can choose again. It also sets the persisted cancelled flag and tells native code.
     */
    private void handleConnectionCancel() {
        m_ExplicitConnect = false;
        setLastAccountName(null);
        Log.i(TAG, "Connection cancelled.");
        setSignInCancelled(true);
        notifyServiceConnectionCancel();
    }

    /**
     * Like a cancel, it forgets the kept account, but it leaves the cancelled flag unchanged and
     * passes the reason text to native code.
     */
    private void handleConnectionFailed(String errorString) {
        m_ExplicitConnect = false;
        setLastAccountName(null);
        Log.i(TAG, "Connection failed: " + errorString);
        notifyServiceConnectionFailed(errorString);
    }

    /**
     * Rebuilds the queue from preferences; with nothing stored, the default empty array yields an
     * empty list. A parse error prints its trace and keeps whatever requests were read before it.
     */
    private void loadRequests() {
        m_Requests = new ArrayList<Request>();
        try {
            String requestsString = m_Activity.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(REQUESTS_KEY, "{\"requests\":[]}");
            JSONObject archiveObject = new JSONObject(requestsString);
            JSONArray requestsArray = archiveObject.getJSONArray("requests");
            for (int i = 0; i < requestsArray.length(); ++i) {
                JSONObject requestObject = requestsArray.getJSONObject(i);
                final Request request = Request.create(this, requestObject);
                m_Requests.add(request);
                // A request saved as Sending never had its outcome recorded, so it is queued for
                // resending on the next connected updateRequests.
                if (request.state == RequestState.Sending) {
                    request.state = RequestState.Retry;
                }
            }
        } catch (Exception exception) { exception.printStackTrace(); }
    }

    /**
     * Implemented in native code; the handle methods call these to report connection outcomes.
     */
    private native void notifyServiceConnected();
    private native void notifyServiceConnectionCancel();
    private native void notifyServiceConnectionFailed(String reason);

    /**
     * Writes the whole list as indented JSON with apply, which stores asynchronously. A save holds
     * the same lock as the synchronized methods that change the list.
     */
    synchronized private void saveRequests() {
        try {
            SharedPreferences.Editor preferencesEditor = m_Activity.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
            JSONObject archiveObject = new JSONObject();
            JSONArray requestsArray = new JSONArray();
            for (int i = 0; i < m_Requests.size(); ++i) {
                requestsArray.put(m_Requests.get(i).serialize());
            }
            archiveObject.put("requests", requestsArray);
            preferencesEditor.putString(REQUESTS_KEY, archiveObject.toString(4));
            preferencesEditor.apply();
        } catch (Exception exception) { exception.printStackTrace(); }
    }

    /**
     * Stores or removes the account with commit, which writes synchronously before returning.
     */
    private void setLastAccountName(String accountName) {
        SharedPreferences.Editor prefEditor = m_Activity.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        if (accountName != null) {
            prefEditor.putString(STATE_LAST_ACCOUNT, accountName);
        } else {
            prefEditor.remove(STATE_LAST_ACCOUNT);
        }
        prefEditor.commit();
    }

    /**
     * Keeps the field and the preference in step; the preference is what the constructor reads
     * back after a restart.
     */
    private void setSignInCancelled(boolean cancelled) {
        m_SignInCancelled = cancelled;
        SharedPreferences.Editor prefEditor = m_Activity.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean(STATE_SIGN_IN_CANCELLED, cancelled);
        prefEditor.commit();
    }

    /**
     * Negative codes show nothing. Cancelling the dialog clears the resolving flag through
     * onDialogDismissed.
     */
    private void showErrorDialog(int errorCode) {
        if (errorCode >= 0) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, m_Activity, REQUEST_RESOLVE_ERROR, new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    onDialogDismissed();
                }
            });
            dialog.show();
        }
    }

    /**
     * Walks a copy of the list, so requests can be removed from m_Requests mid-loop without
     * shifting the indices being iterated. Each pass sends Created and Retry requests, removes
     * Send and Failed ones, and leaves Sending ones to their callbacks.
     */
    synchronized private void updateRequests() {
        // Without a connected client nothing is sent, but the list is still saved so new requests
        // outlive the process.
        if (m_ApiClient == null || !m_ApiClient.isConnected()) { saveRequests(); return; }
        ArrayList<Request> iterableRequests = new ArrayList<Request>();
        iterableRequests.addAll(m_Requests);
        boolean changed = false;
        for (int i = 0; i < iterableRequests.size(); ++i) {
            final Request request = iterableRequests.get(i);
            if (request.state == RequestState.Created || request.state == RequestState.Retry) {
                if (request.state == RequestState.Created) {
                    Log.d(TAG, String.format("%s: Sending request.", request.id));
                } else {
                    Log.d(TAG, String.format("%s: Resending request.", request.id));
                }
                // Marked Sending before the call, since send may settle the request at once. The
                // callback may run before the enclosing loop has finished, so it only sets the
                // state and persists; removal happens on a later updateRequests pass.
                request.state = RequestState.Sending;
                request.send(new Response() { @Override public void onComplete(int statusCode, Result result) {
                    // A null result with STATUS_OK is the local shortcut from AchievementRequest
                    // for progress too small to report; otherwise success comes from the returned
                    // status. Example: 0.3 on a non-incremental achievement settles here as Send
                    // without a network call.
                    if ((result == null && statusCode == GamesStatusCodes.STATUS_OK) || (result != null && result.getStatus().isSuccess())) {
                        request.state = RequestState.Send;
                        Log.d(TAG, String.format("%s: Response: Completed.", request.id));
                    } else if (result != null && result.getStatus().isInterrupted()) {
                        String statusCodeString = gamesStatusCodeToString(statusCode);
                        request.state = RequestState.Retry;
                        Log.d(TAG, String.format("%s: Response: Failed. Will retry later. Status: %s", request.id, statusCodeString));
                    } else {
                        String statusCodeString = gamesStatusCodeToString(statusCode);
                        request.state = RequestState.Failed;
                        Log.d(TAG, String.format("%s: Response: Failed with status: %s", request.id, statusCodeString));
                    }
                    saveRequests();
                }});
                changed = true;
            } else if (request.state == RequestState.Send) {
                Log.d(TAG, String.format("%s: Removing completed request.", request.id));
                m_Requests.remove(request);
                changed = true;
            } else if (request.state == RequestState.Failed) {
                Log.d(TAG, String.format("%s: Removing failed request.", request.id));
                m_Requests.remove(request);
                changed = true;
            }
        }
        // Saves once after the loop if any state changed; each callback also saves its own
        // outcome.
        if (changed) {
            saveRequests();
        }
    }

    /**
     * When already connected, it re-runs handleConnected, which notifies native code and flushes
     * the queue again; an attempt already in progress is left alone.
     */
    synchronized public void connect() {
        if (m_ApiClient != null) {
            if (m_ApiClient.isConnected()) {
                handleConnected();
                return;
            } else if (m_ApiClient.isConnecting()) {
                return;
            }
        }
        Log.i(TAG, "Connecting...");
        // Marks this attempt as user-driven, so onConnectionFailed will start sign-in resolution
        // even for SIGN_IN_REQUIRED.
        m_ExplicitConnect = true;
        // The client is built with the last chosen account, or without setAccountName when none is kept.
        String lastAccountName = getLastAccountName();
        connectForAccount(lastAccountName);
    }

    public void destroy() {
    }

    /**
     * Acts only on a connected client. It marks sign-in as cancelled and forgets the account, so
     * wasSignInCancelled reports true and the next connect() builds a client without an account.
     */
    synchronized public void disconnect() {
        if (m_ApiClient != null && m_ApiClient.isConnected()) {
            setSignInCancelled(true);
            m_ExplicitConnect = false;
            setLastAccountName(null);
            Log.i(TAG, "Disconnecting...");
            if (m_ApiClient.isConnected()) {
                // await blocks the calling thread until sign-out finishes, so sign-out completes
                // before the client is disconnected.
                Games.signOut(m_ApiClient).await();
                Account account = Plus.AccountApi;
                if (account != null) { account.clearDefaultAccount(m_ApiClient); }
            }
            m_ApiClient.disconnect();
            // Dropping the client makes isConnected false and forces connect() to build a new one.
            m_ApiClient = null;
        }
    }

    /**
     * Returns a fraction computed from the loaded buffer. For incremental achievements, 3 of 10
     * steps gives 0.3, and zero total steps gives 0. Other types give 1 when unlocked and 0
     * otherwise; unknown ids, or no loaded buffer, give 0.
     */
    public float getAchievementProgress(String achievementId) {
        float progress = 0f;
        Achievement achievement = findAchievement(achievementId);
        if (achievement != null) {
            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                int totalSteps = achievement.getTotalSteps();
                int currentSteps = achievement.getCurrentSteps();
                if (totalSteps > 0) {
                    progress = ((float)currentSteps) / totalSteps;
                }
            } else {
                if (isAchievementCompleted(achievementId)) {
                    progress = 1f;
                }
            }
        }
        return progress;
    }

    /**
     * Returns an empty string when the client reports no current player.
     */
    public String getPlayerID() {
        Player player = Games.Players.getCurrentPlayer(m_ApiClient);
        return player != null ? player.getPlayerId() : "";
    }

    public String getPlayerName() {
        Player player = Games.Players.getCurrentPlayer(m_ApiClient);
        return player != null ? player.getDisplayName() : "";
    }

    /**
     * False for unknown ids and before achievements are loaded, because findAchievement then
     * returns null.
     */
    public boolean isAchievementCompleted(String achievementId) {
        Achievement achievement = findAchievement(achievementId);
        return achievement != null && achievement.getState() == Achievement.STATE_UNLOCKED;
    }

    public boolean isAchievementHidden(String achievementId) {
        Achievement achievement = findAchievement(achievementId);
        return achievement != null && achievement.getState() == Achievement.STATE_HIDDEN;
    }

    /**
     * False while no client exists, including before the first connect() and after disconnect().
     */
    public boolean isConnected() {
        return m_ApiClient != null ? m_ApiClient.isConnected() : false;
    }

    public boolean isConnecting() {
        return m_ApiClient != null ? m_ApiClient.isConnecting() : false;
    }

    /**
     * Any exception from the availability check is printed and treated as unavailable.
     */
    public boolean isServiceAvailable() {
        try {
            return GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_Activity) == ConnectionResult.SUCCESS;
        } catch (Exception exception) { exception.printStackTrace(); }
        return false;
    }

    /**
     * The hosting activity must forward its results here. REQUEST_CONNECT results connect with the
     * returned account or count as a cancel. Resolution results retry, cancel or fail the
     * connection. Any RESULT_RECONNECT_REQUIRED reconnects while remembering which screen to
     * reopen.
     */
    synchronized public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONNECT) {
            if (resultCode == Activity.RESULT_OK) {
                // The account name is read from the result's "authAccount" extra and becomes the
                // kept account.
                connectForAccount(data.getStringExtra("authAccount"));
            } else {
                handleConnectionCancel();
            }
        }
        if (m_ApiClient != null) {
            if (requestCode == REQUEST_RESOLVE_ERROR) {
                if (resultCode == Activity.RESULT_OK) {
                    m_ResolvingError = false;
                    // Reconnects only if the resolution did not leave a connection under way or
                    // already done.
                    if (!m_ApiClient.isConnecting() && !m_ApiClient.isConnected()) {
                        m_ApiClient.connect();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    handleConnectionCancel();
                } else if (!m_ResolvingError) {
                    handleConnectionFailed(activityResultErrorString(resultCode));
                }
            }
            // Checked for every request code, so handleConnected reopens the Games screens started
            // with codes 1 and 2 after the reconnect.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                m_ShowReturnCode = requestCode;
                m_ApiClient.reconnect();
            }
        }
    }

    /**
     * Force-reloads achievements and defers handleConnected to the load callback, so queued
     * achievement requests find their targets in the buffer when the queue is flushed.
     */
    public void onConnected(Bundle bundle) {
        PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load(m_ApiClient, true);
        pendingResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override public void onResult(Achievements.LoadAchievementsResult loadResult) {
                m_Achievements = loadResult.getAchievements();
                handleConnected();
            }
        });
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Starts a resolution only when none is pending and either the user asked to connect or
        // the failure is something other than SIGN_IN_REQUIRED. An automatic attempt that needs
        // sign-in falls to the else branch.
        if (!m_ResolvingError && (m_ExplicitConnect || connectionResult.getErrorCode() != ConnectionResult.SIGN_IN_REQUIRED)) {
            if (connectionResult.hasResolution()) {
                try {
                    // Set before starting the activity, so failures reported meanwhile do not
                    // start a second resolution.
                    m_ResolvingError = true;
                    connectionResult.startResolutionForResult(m_Activity, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException exception) {
                    // If the resolution intent cannot be sent, the client simply tries to connect
                    // again.
                    m_ApiClient.connect();
                }
            } else {
                showErrorDialog(connectionResult.getErrorCode());
                handleConnectionFailed(GooglePlayServicesUtil.getErrorString(connectionResult.getErrorCode()));
                // Stays true until the dialog is cancelled, which blocks further resolutions until
                // then.
                m_ResolvingError = true;
            }
        } else {
            // Treated as a declined sign-in: the persisted cancelled flag is set, the resolving
            // flag is cleared, and the failure is reported.
            setSignInCancelled(true);
            m_ResolvingError = false;
            handleConnectionFailed(GooglePlayServicesUtil.getErrorString(connectionResult.getErrorCode()));
        }
    }

    /**
     * A suspension is reported to native code as a connection failure with the cause name, and the
     * kept account is forgotten.
     */
    public void onConnectionSuspended(int cause) {
        handleConnectionFailed(connectionSuspendedErrorString(cause));
    }

    /**
     * Called by the error dialog's cancel listener; it allows the next failure to start a
     * resolution.
     */
    public void onDialogDismissed() {
        m_ResolvingError = false;
    }

    /**
     * Writes both flags, though the constructor restores only the resolving flag from the Bundle
     * and takes the cancelled flag from preferences.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_RESOLVING_ERROR, m_ResolvingError);
        outState.putBoolean(STATE_SIGN_IN_CANCELLED, m_SignInCancelled);
    }

    public void pause() {
    }

    /**
     * Queues the report and flushes; the second updateRequests removes a request that the first
     * pass settled at once. Example: 0.3 on a non-incremental achievement is marked Send during
     * the first pass and removed in the second. Progress 0.256 is logged as 25%, since the cast
     * truncates.
     */
    synchronized public void reportAchievementProgress(String achievementId, float progress) {
        Log.i(TAG, "Reporting achievement " + achievementId + " progress: " + Integer.toString((int)(progress * 100)) + "%");
        createAchievementRequest(achievementId, progress);
        updateRequests();
    }

    /**
     * Fetches a token for the reset action on a background task, then POSTs to the achievements
     * reset endpoint under webApi(). resetLeaderboards is started right after on the calling
     * thread, so the two resets run as separate tasks with no ordering between them.
     */
    public void resetAchievements() {
        Log.i(TAG, "Requesting achievements state reset...");
        new AsyncTask<Void, Void, Void>() { @Override protected Void doInBackground(Void... params) {
            String authToken = null;
            try {
                Bundle resetScopeBundle = new Bundle();
                resetScopeBundle.putString(KEY_REQUEST_VISIBLE_ACTIONS, "https://www.googleapis.com/games/v1management/achievements/reset");
                authToken = GoogleAuthUtil.getToken(m_Activity, Games.getCurrentAccountName(m_ApiClient), "oauth2:" + Scopes.GAMES, resetScopeBundle);
            } catch (Exception exception) { exception.printStackTrace(); }
            // Without a token the task ends and no reset request is made.
            if (authToken == null) { return null; }
            HttpURLConnection conn = null;
            try {
                URL url = new URL(webApi() + "/games/v1management/achievements/reset?access_token=" + authToken);
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // getContent performs the request; the response object is only logged.
                Object response = conn.getContent();
                Log.d(TAG, "Reset achievements response:\n" + response.toString());
            } catch (Exception exception) {
                Log.e(TAG, "Reset achievements response failed:\n");
                exception.printStackTrace();
            } finally { if (conn != null) { conn.disconnect(); } }
            return null;
        }}.execute();
        resetLeaderboards();
    }

    /**
     * Follows the same flow as resetAchievements for one leaderboard, with the id placed in both
     * the visible-action string and the URL path. A null token ends the task quietly; an exception
     * prints its trace and ends it.
     */
    public void resetLeaderboard(final String leaderboardId) {
        Log.i(TAG, "Requesting state reset of leaderboard " + leaderboardId + "...");
        new AsyncTask<Void, Void, Void>() { @Override protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                Bundle resetScopeBundle = new Bundle();
                resetScopeBundle.putString(KEY_REQUEST_VISIBLE_ACTIONS, "https://www.googleapis.com/games/v1management/leaderboards/" + leaderboardId + "/scores/reset");
                String authToken = GoogleAuthUtil.getToken(m_Activity, Games.getCurrentAccountName(m_ApiClient), "oauth2:" + Scopes.GAMES, resetScopeBundle);
                if (authToken == null) { return null; }
                URL url = new URL(webApi() + "/games/v1management/leaderboards/" + leaderboardId + "/scores/reset?access_token=" + authToken);
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                Object response = conn.getContent();
                Log.d(TAG, "Reset " + leaderboardId + " leaderboards response:\n" + response.toString());
            } catch (Exception exception) { exception.printStackTrace(); } finally { if (conn != null) { conn.disconnect(); } }
            return null;
        }}.execute();
    }

    /**
     * Pages through the leaderboard list with GET and starts one resetLeaderboard task per listed
     * id, following nextPageToken. A token failure ends the task before any request.
     */
    public void resetLeaderboards() {
        Log.i(TAG, "Requesting leaderboards state reset...");
        new AsyncTask<Void, Void, Void>() { @Override protected Void doInBackground(Void... params) {
            String authToken = null;
            try {
                Bundle resetScopeBundle = new Bundle();
                resetScopeBundle.putString(KEY_REQUEST_VISIBLE_ACTIONS, "https://www.googleapis.com/games/v1/leaderboards");
                authToken = GoogleAuthUtil.getToken(m_Activity, Games.getCurrentAccountName(m_ApiClient), "oauth2:" + Scopes.GAMES, resetScopeBundle);
            } catch (Exception exception) { exception.printStackTrace(); return null; }
            String pageToken = null;
            while (true) {
                HttpURLConnection conn = null;
                try {
                    String urlString = webApi() + "/games/v1/leaderboards?access_token=" + authToken;
                    if (pageToken != null) {
                        urlString += "&pageToken=" + pageToken;
                    }
                    URL url = new URL(urlString);
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole response body as one string.
                    String outputString = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    Log.d(TAG, "Received leaderboards list:\n" + outputString);
                    JSONObject resultObject = new JSONObject(outputString);
                    JSONArray itemsArray = resultObject.optJSONArray("items");
                    if (itemsArray != null) {
                        for (int i = 0; i < itemsArray.length(); ++i) {
                            JSONObject itemObject = itemsArray.optJSONObject(i);
                            if (itemObject != null) {
                                String leaderboardId = itemObject.optString("id");
                                if (leaderboardId != null) {
                                    resetLeaderboard(leaderboardId);
                                }
                            }
                        }
                    }
                    // Stops when there is no next-page token, when a page has no items, or on any
                    // exception; a page with items and a token leads to another request.
                    pageToken = resultObject.optString("nextPageToken", null);
                    if (pageToken == null || itemsArray == null || itemsArray.length() == 0) {
                        break;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    break;
                } finally { if (conn != null) { conn.disconnect(); } }
            }
            return null;
        }}.execute();
    }

    /**
     * Reconnects a client that exists but is idle, such as one disconnected by stop(); before the
     * first connect() nothing happens.
     */
    public void resume() {
        if (m_ApiClient != null && !m_ApiClient.isConnected() && !m_ApiClient.isConnecting()) {
            m_ApiClient.reconnect();
        }
    }

    /**
     * Requires a connected client; true means the screen launch was posted to the UI thread, not
     * that the screen opened.
     */
    public boolean showAchievements() {
        Log.i(TAG, "Showing achievements...");
        if (!isConnected()) {
            Log.e(TAG, "Failed to show achievements. Player not signed in.");
            return false;
        }
        final Intent intent = Games.Achievements.getAchievementsIntent(m_ApiClient);
        if (intent == null) return false;
        m_Activity.runOnUiThread(new Runnable() { @Override public void run() {
            // Request code 1 lets handleConnected tell an achievements reopen apart from a
            // leaderboards one.
            m_Activity.startActivityForResult(intent, 1);
        }});
        return true;
    }

    public boolean showLeaderboards() {
        Log.i(TAG, "Showing leaderboards...");
        if (!isConnected()) {
            Log.e(TAG, "Failed to show leaderboards. Player not signed in.");
            return false;
        }
        final Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(m_ApiClient);
        if (intent == null) return false;
        m_Activity.runOnUiThread(new Runnable() { @Override public void run() {
            // Request code 2; any code other than 1 makes handleConnected reopen this screen after
            // a reconnect.
            m_Activity.startActivityForResult(intent, 2);
        }});
        return true;
    }

    public void start() {
    }

    /**
     * Disconnects but keeps the client, so resume() can reconnect it with the same account.
     */
    public void stop() {
        if (m_ApiClient != null) {
            m_ApiClient.disconnect();
        }
    }

    /**
     * Returns true once the score is queued, whether or not it could be sent now; the extra
     * updateRequests prunes requests that have already settled.
     */
    synchronized public boolean submitScore(String leaderboardId, long score) {
        createScoreRequest(leaderboardId, score);
        updateRequests();
        return true;
    }

    /**
     * Reflects the persisted flag, so it survives restarts until a successful connection clears
     * it.
     */
    public boolean wasSignInCancelled() {
        return m_SignInCancelled;
    }

    /**
     * Completion callback for send; result is null for outcomes decided locally without a Games
     * call.
     */
    static private interface Response {
        public void onComplete(int statusCode, Result result);
    }

    /**
     * Created and Retry requests are sent and become Sending; the callback moves Sending to Send,
     * Retry or Failed; Send and Failed are removed on the next pass. The names are also the
     * persisted values.
     */
    static private enum RequestState {
        Created,
        Sending,
        Send,
        Retry,
        Failed
    }

    /**
     * Base of the queued operations. id is the achievement or leaderboard id and also the key used
     * for replacement; owner gives access to the client and the achievement buffer.
     */
    static private abstract class Request {
        public GooglePlay owner;
        public String id;
        public RequestState state;

        public Request(GooglePlay owner, String id, RequestState state) {
            this.owner = owner;
            this.id = id;
            this.state = state;
        }

        /**
         * Restores id and state from a saved descriptor; an unknown state name makes valueOf
         * throw, as do missing keys.
         */
        public Request(GooglePlay owner, JSONObject descriptor) throws JSONException {
            this.owner = owner;
            this.id = descriptor.getString("id");
            this.state = RequestState.valueOf(descriptor.getString("state"));
        }

        /**
         * Picks the subclass from the "type" tag written by serialize; an unrecognised tag returns
         * null.
         */
        static public Request create(GooglePlay owner, JSONObject descriptor) throws JSONException {
            final String type = descriptor.getString("type");
            Request request = null;
            if (type != null) {
                if (type.equals("achievement")) {
                    request = new AchievementRequest(owner, descriptor);
                } else if (type.equals("score")) {
                    request = new ScoreRequest(owner, descriptor);
                }
            }
            return request;
        }

        abstract public void send(Response response);

        /**
         * Writes the common fields and the type tag that create reads back; subclasses add their
         * own value after calling this.
         */
        public JSONObject serialize() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("state", state.toString());

            if (this instanceof AchievementRequest) { object.put("type", "achievement"); }
            else if (this instanceof ScoreRequest) { object.put("type", "score"); }
            else {
                throw new JSONException("Unknown request type.");
            }

            return object;
        }
    }

    /**
     * Progress as a fraction, where 1 means complete.
     */
    static private class AchievementRequest extends Request {
        public float percentage;

        public AchievementRequest(GooglePlay owner, String id, float percentage) {
            super(owner, id, RequestState.Created);
            this.percentage = percentage;
        }

        public AchievementRequest(GooglePlay owner, JSONObject descriptor) throws JSONException {
            super(owner, descriptor);
            percentage = (float)descriptor.getDouble("percentage");
        }

        /**
         * Converts the fraction to the achievement's own terms. For incremental achievements, the
         * rounded share of total steps is set as an absolute count: 0.34 of 10 steps sets 3, while
         * 0.04 rounds to 0 and completes locally without a call. Other types unlock only at 1 or
         * more and otherwise complete locally.
         */
        @Override public void send(final Response response) {
            Achievement achievement = owner.findAchievement(id);
            if (achievement == null) {
                // An id missing from the loaded buffer yields STATUS_ACHIEVEMENT_UNKNOWN with no
                // result, which updateRequests marks Failed.
                response.onComplete(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN, null);
            } else {
                PendingResult<Achievements.UpdateAchievementResult> pendingResult;
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                    int totalSteps = achievement.getTotalSteps();
                    int currentSteps = Math.round(percentage * totalSteps);
                    if (currentSteps == 0) {
                        response.onComplete(GamesStatusCodes.STATUS_OK, null);
                        return;
                    }
                    pendingResult = Games.Achievements.setStepsImmediate(owner.m_ApiClient, id, currentSteps);
                } else {
                    // Written as a negation, so a NaN percentage also counts as below 1 and
                    // completes locally.
                    if (!(percentage >= 1f)) {
                        response.onComplete(GamesStatusCodes.STATUS_OK, null);
                        return;
                    }
                    pendingResult = Games.Achievements.unlockImmediate(owner.m_ApiClient, id);
                }

                pendingResult.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override public void onResult(Achievements.UpdateAchievementResult updateResult) {
                        response.onComplete(updateResult.getStatus().getStatusCode(), updateResult);
                    }
                });
            }
        }

        @Override public JSONObject serialize() throws JSONException {
            JSONObject object = super.serialize();
            // JSON keeps the value as a double; the descriptor constructor narrows it back to
            // float.
            object.put("percentage", percentage);
            return object;
        }
    }

    static private class ScoreRequest extends Request {
        public long score;

        public ScoreRequest(GooglePlay owner, String id, long score) {
            super(owner, id, RequestState.Created);
            this.score = score;
        }

        public ScoreRequest(GooglePlay owner, JSONObject descriptor) throws JSONException {
            super(owner, descriptor);
            score = descriptor.getLong("score");
        }

        /**
         * Submits immediately and passes the returned status code and result to the callback
         * supplied by updateRequests.
         */
        @Override public void send(final Response response) {
            Games.Leaderboards.submitScoreImmediate(owner.m_ApiClient, id, score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(Leaderboards.SubmitScoreResult scoreResult) {
                    response.onComplete(scoreResult.getStatus().getStatusCode(), scoreResult);
                }
            });
        }

        @Override public JSONObject serialize() throws JSONException {
            JSONObject object = super.serialize();
            object.put("score", score);
            return object;
        }
    }
}
