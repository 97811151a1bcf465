/*
 * Bridges a caller's Facebook requests to the Facebook SDK. Login, Graph queries, game requests
 * and link sharing each start an SDK call, and their outcome later goes to the matching static
 * FacebookServices callback, which gets back the caller's long data pointer unchanged. onCreate
 * must run first, since it stores the Activity and creates the CallbackManager that the login and
 * dialog listeners register with. onActivityResult must forward activity results so those
 * listeners fire. Login calls catch FacebookException, and the other request methods catch any
 * Exception, reporting it through the same callback instead of throwing.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import es.fentavex.hydra.services.FacebookServices;
import es.fentavex.hydra.services.interfaces.FacebookServicesBridge;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements Android's Facebook bridge methods
 */
public class PlatformFacebookServices extends FacebookServicesBridge {

    private static final String TAG = "PlatformFacebookServices";

    /**
     * Set only by onCreate; the login, game request and share dialog calls use it, so they need
     * onCreate to have run.
     */
    Activity mActivity;
    CallbackManager mCallbackManager;
    /**
     * Graph API version applied to each Graph query. It stays null until setApiVersion is called,
     * and while it is null the builder leaves the SDK's own version in place.
     */
    String mApiVersion;

    /**
     * Pointer of the login currently awaiting its result. LoginResponseListener reads it when the
     * SDK reports back and then resets it to 0. A login started before the previous one reports
     * back replaces the stored value.
     */
    long mLoginDataPointer;

    /**
     * @see FacebookServicesBridge#loginWithReadPermissions(String[], long)
     */
    @Override
    public void loginWithReadPermissions(String[] permissions, long dataPointer) {

        try {

            // Stored before the SDK call because the outcome arrives later through
            // LoginResponseListener, not as a return from this method.
            mLoginDataPointer = dataPointer;

            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList (permissions));

        } catch (FacebookException e) {

            // A failure to start the login is reported at once with an empty denied list, the
            // exception message and the dataPointer argument.
            FacebookServices.onLoginResult(new String[0], FacebookServices.SERVICE_ERROR_CODE, e.getMessage(), dataPointer);
        }
    }

    /**
     * @see FacebookServicesBridge#loginWithPublishPermissions(String[], long)
     */
    @Override
    public void loginWithPublishPermissions(String[] permissions, long dataPointer) {

        try {

            mLoginDataPointer = dataPointer;

            // Same flow as the read-permission login; only the kind of permissions requested
            // differs.
            LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList(permissions));

        } catch (FacebookException e) {

            FacebookServices.onLoginResult(new String[0], FacebookServices.SERVICE_ERROR_CODE, e.getMessage(), dataPointer);
        }
    }

    /**
     * @see FacebookServicesBridge#doQueryGraph(String, String, Map, long)
     */
    @Override
    public void doQueryGraph(String relativeUrl, String method, Map<String, String> params, final long dataPointer) {

        // The query needs a current token. Without one, the caller gets an error response at once
        // and no request is sent.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            FacebookServices.onRequestResponse(FacebookServices.SERVICE_ERROR_CODE, "No valid access token", "", "", dataPointer);
            return;
        }

        // setMethod throws for anything but GET, POST or DELETE, and build throws when the
        // listener or token is missing. The catch below turns these into error responses for the
        // same pointer.
        try {
            GraphRequestBuilder.create()
                    .setPath(relativeUrl)
                    .setMethod(method)
                    .setParameters(params)
                    .setAccessToken(accessToken)
                    .setApiVersion(mApiVersion)
                    .setListener(new GraphRequestResponseListener() {

                        @Override
                        public void onResponse(GraphResponse response, AccessToken token) {

                            // An SDK error reports its user-facing message with
                            // SERVICE_ERROR_CODE. In both branches the raw response text and the
                            // token's toString go back with the caller's pointer.
                            if (response.getError() != null) {

                                FacebookServices.onRequestResponse(FacebookServices.SERVICE_ERROR_CODE, response.getError().getErrorUserMessage(), token.toString(), response.getRawResponse(), dataPointer);

                            } else {

                                FacebookServices.onRequestResponse(FacebookServices.SUCCESS_CODE, "", token.toString(), response.getRawResponse(), dataPointer);
                            }
                        }
                    }).build().executeAsync();

        } catch (Exception e) {

            // accessToken cannot be null here because of the early return above.
            FacebookServices.onRequestResponse(FacebookServices.SERVICE_ERROR_CODE, e.getMessage(), accessToken.toString(), "", dataPointer);
        }
    }

    /**
     * @see FacebookServicesBridge#doSendAppRequest(String, String, String, String, String, String, List, List, long)
     */
    @Override
    public void doSendAppRequest(String title, String message, String actionType, String objectId, String filters, String extra, List<String> toList, List<String> suggestedList, long dataPointer) {

        // Every string and list argument must be non-null. An empty value leaves that option
        // unset, and a null one throws NullPointerException, which the catch below reports as an
        // error.
        try {

            GameRequestContent.Builder content = new GameRequestContent.Builder().setTitle(title).setMessage(message);

            if (!toList.isEmpty()) {
                content.setRecipients(toList);
            }
            if (!suggestedList.isEmpty()) {
                content.setSuggestions(suggestedList);
            }
            if (!objectId.isEmpty()) {
                content.setObjectId(objectId);
            }
            if (!actionType.isEmpty()) {
                // Names the helpers do not know fall back to defaults, so an actionType of "gift"
                // becomes SEND.
                content.setActionType(getActionTypeByName(actionType));
            }
            if (!filters.isEmpty()) {
                content.setFilters(getFiltersByName(filters));
            }
            if (!extra.isEmpty()) {
                content.setData(extra);
            }

            GameRequestContent builtContent = content.build();

            GameRequestDialog dialog = new GameRequestDialog(mActivity);
            // The callback is registered before show, so the dialog's result reaches this listener
            // with this request's pointer. The result arrives through onActivityResult and
            // mCallbackManager.
            dialog.registerCallback(mCallbackManager, new GameRequestResponseListener(dataPointer));

            // When the dialog cannot show this content, no listener will fire, so the error is
            // reported here instead.
            if (dialog.canShow(builtContent)) {
                dialog.show(builtContent);
            } else {
                FacebookServices.onAppRequestResponse(FacebookServices.SERVICE_ERROR_CODE, "Cannot show content", "", new String[0], dataPointer);
            }

        } catch (Exception e) {

            FacebookServices.onAppRequestResponse(FacebookServices.SERVICE_ERROR_CODE, e.getMessage(), "", new String[0], dataPointer);
        }
    }

    /**
     * Maps "send", "askfor" and "turn" to their action types, and any other name falls back to
     * SEND. Matching is case-sensitive, so "Send" also yields SEND through the default.
     */
    private GameRequestContent.ActionType getActionTypeByName(String actionName) {

        GameRequestContent.ActionType actionType;

        switch (actionName) {
            case "send": {
                actionType = GameRequestContent.ActionType.SEND;
                break;
            }
            case "askfor": {
                actionType = GameRequestContent.ActionType.ASKFOR;
                break;
            }
            case "turn": {
                actionType = GameRequestContent.ActionType.TURN;
                break;
            }
            default: {
                actionType = GameRequestContent.ActionType.SEND;
                break;
            }
        }

        return actionType;
    }

    /**
     * Maps "app_users" and "app_non_users" to their filters. Any other value, including
     * "APP_USERS" in capitals, yields APP_USERS.
     */
    private GameRequestContent.Filters getFiltersByName(String filtersName) {

        GameRequestContent.Filters filters;

        switch (filtersName) {
            case "app_users": {
                filters = GameRequestContent.Filters.APP_USERS;
                break;
            }
            case "app_non_users": {
                filters = GameRequestContent.Filters.APP_NON_USERS;
                break;
            }
            default: {
                filters = GameRequestContent.Filters.APP_USERS;
                break;
            }
        }

        return filters;
    }

    /**
     * @see FacebookServicesBridge#doPostOnWall(String, String, long)
     */
    @Override
    public void doPostOnWall(String message, String url, long dataPointer) {

        // Shares the link through ShareApi without showing a dialog. The message is attached only
        // once canShare allows the share.
        try {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            ShareApi shareApi = new ShareApi(content);

            if (shareApi.canShare()) {
                shareApi.setMessage(message);
                shareApi.share(new PostResponseListener(dataPointer));
            } else {
                // An unavailable share reports SERVICE_UNAVAILABLE_ERROR_CODE, while an exception
                // reports SERVICE_ERROR_CODE through the catch.
                FacebookServices.onPostResult("", FacebookServices.SERVICE_UNAVAILABLE_ERROR_CODE, "Cannot share", dataPointer);
            }

        } catch (Exception e) {

            FacebookServices.onPostResult("", FacebookServices.SERVICE_ERROR_CODE, e.getMessage(), dataPointer);

        }
    }

    /**
     * @see FacebookServicesBridge#doPostWithDialog(String, long)
     */
    @Override
    public void doPostWithDialog(String url, long dataPointer) {

        try {
            ShareDialog dialog = new ShareDialog(mActivity);
            // Registered before the availability check, so a dialog that is shown reports through
            // this listener and its pointer.
            dialog.registerCallback(mCallbackManager, new PostResponseListener(dataPointer));

            // Checks whether the share dialog can show link content at all; this check does not
            // depend on the given url.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();

                dialog.show(content);
            } else {
                FacebookServices.onPostResult("", FacebookServices.SERVICE_UNAVAILABLE_ERROR_CODE, "Cannot show share dialog", dataPointer);
            }

        } catch (Exception e) {
            FacebookServices.onPostResult("", FacebookServices.SERVICE_ERROR_CODE, e.getMessage(), dataPointer);

        }
    }

    /**
     * @see FacebookServicesBridge#logout()
     */
    @Override
    public void logout() {

        LoginManager.getInstance().logOut();
    }

    /**
     * @see FacebookServicesBridge#getAccessToken()
     */
    @Override
    public String getAccessToken() {

        // Returns the raw token string, or null when there is no current token, so callers must
        // allow null.
        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token == null) {
            return null;
        } else {
            return token.getToken();
        }
    }

    /**
     * @see FacebookServicesBridge#hasSession()
     */
    @Override
    public boolean hasSession() {

        // Only checks that a current token exists; its expiry and granted permissions are not
        // examined.
        AccessToken token = AccessToken.getCurrentAccessToken();

        return token != null;

    }

    /**
     * @see FacebookServicesBridge#hasPermissions(String[])
     */
    @Override
    public boolean hasPermissions(String[] permissions) {

        // Every requested permission must be in the token's granted set, and one missing name
        // returns false. An empty array returns true when a token exists, and without a token any
        // input returns false.
        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token == null) {
            return false;
        }

        Set<String> granted = token.getPermissions();

        for (int i = 0; i < permissions.length; i++) {
            if (granted.contains(permissions[i]) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see FacebookServicesBridge#setLoginBehaviour(String)
     */
    @Override
    public void setLoginBehaviour(String loginBehaviour) {

        LoginManager loginManager = LoginManager.getInstance();

        // Any value other than "native" or "web_view" selects NATIVE_WITH_FALLBACK. A null
        // argument throws NullPointerException from the string switch, which this method does not
        // catch.
        switch (loginBehaviour) {

            case "native": {
                loginManager.setLoginBehavior(LoginBehavior.NATIVE_ONLY);
                break;
            }
            case "web_view": {
                loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
                break;
            }
            default: {
                loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                break;
            }
        }
    }

    /**
     * @see FacebookServicesBridge#setDefaultPublishAudience(String)
     */
    @Override
    public void setDefaultPublishAudience(String audience) {

        LoginManager loginManager = LoginManager.getInstance();

        // Unrecognised names such as "public" select EVERYONE, the same as "everyone".
        switch (audience) {

            case "friends": {
                loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
                break;
            }
            case "none": {
                loginManager.setDefaultAudience(DefaultAudience.NONE);
                break;
            }
            case "everyone": {
                loginManager.setDefaultAudience(DefaultAudience.EVERYONE);
                break;
            }
            case "only_me": {
                loginManager.setDefaultAudience(DefaultAudience.ONLY_ME);
                break;
            }
            default: {
                loginManager.setDefaultAudience(DefaultAudience.EVERYONE);
                break;
            }
        }

    }

    /**
     * @see FacebookServicesBridge#setAppId(String)
     */
    @Override
    public void setAppId(String appId) {

        FacebookSdk.setApplicationId(appId);
    }

    /**
     * @see FacebookServicesBridge#getAppId()
     */
    @Override
    public String getAppId() {

        return FacebookSdk.getApplicationId();
    }

    /**
     * @see FacebookServicesBridge#setApiVersion(String)
     */
    @Override
    public void setApiVersion(String version) {

        // Read only when a Graph query is built, so it affects queries started after this call.
        mApiVersion = version;
    }

    /**
     * @see FacebookServicesBridge#onCreate(Activity, Bundle)
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        // The login listener is registered on the newly created CallbackManager, so a login
        // started before this call has no listener to report through.
        mActivity = activity;
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new LoginResponseListener());
    }

    /**
     * @see FacebookServicesBridge#onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Forwards each activity result to the CallbackManager, which dispatches login, share
            // and game request outcomes to the listeners registered with it. Exceptions here are
            // logged and swallowed, including the null manager before onCreate has run.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            Log.e(TAG, "Error onActivityResult: " + e.getMessage(), e);
        }
    }

    /**
     * @see FacebookServicesBridge#isFacebookAvailable()
     */
    @Override
    public boolean isFacebookAvailable() {

        // Always true for this implementation.
        return true;
    }

    /**
     * Reports each login outcome with mLoginDataPointer and then sets it to 0. A later SDK
     * callback for the same login would therefore carry 0.
     */
    class LoginResponseListener implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
            // The array is built before the check, so the success branch passes an empty array and
            // the partial-grant branch passes the denied names. For example, a login that grants
            // email but denies user_friends reports ["user_friends"] with
            // DENIED_PERMISSIONS_ERROR_CODE.
            String[] deniedPermissionsArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            if (deniedPermissions.isEmpty() == false) {
                FacebookServices.onLoginResult(deniedPermissionsArray, FacebookServices.DENIED_PERMISSIONS_ERROR_CODE, "Denied permissions", mLoginDataPointer);
            } else {
                FacebookServices.onLoginResult(deniedPermissionsArray, FacebookServices.SUCCESS_CODE, "", mLoginDataPointer);
            }
            mLoginDataPointer = 0;
        }

        @Override
        public void onCancel() {
            FacebookServices.onLoginResult(new String[0], FacebookServices.USER_CANCELLED_ERROR_CODE, "User cancelled", mLoginDataPointer);
            mLoginDataPointer = 0;
        }

        @Override
        public void onError(FacebookException error) {
            FacebookServices.onLoginResult(new String[0], FacebookServices.SERVICE_ERROR_CODE, error.getMessage(), mLoginDataPointer);
            mLoginDataPointer = 0;
        }
    }

    /**
     * Holds the pointer of one post request and is used by both post methods. A cancel is reported
     * with SERVICE_ERROR_CODE and the message "User cancelled".
     */
    class PostResponseListener implements FacebookCallback<Sharer.Result> {

        private long mRequestDataPointer;

        public PostResponseListener(long dataPointer) {
            mRequestDataPointer = dataPointer;
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            FacebookServices.onPostResult(result.getPostId(), FacebookServices.SUCCESS_CODE, "", mRequestDataPointer);
        }

        @Override
        public void onCancel() {
            FacebookServices.onPostResult("", FacebookServices.SERVICE_ERROR_CODE, "User cancelled", mRequestDataPointer);
        }

        @Override
        public void onError(FacebookException e) {
            FacebookServices.onPostResult("", FacebookServices.SERVICE_ERROR_CODE, e.getMessage(), mRequestDataPointer);
        }
    }

    /**
     * Each game request dialog gets its own listener and so its own pointer, unlike login, which
     * shares one field.
     */
    class GameRequestResponseListener implements FacebookCallback<GameRequestDialog.Result> {

        private long mAppRequestDataPointer;

        public GameRequestResponseListener(long dataPointer) {
            mAppRequestDataPointer = dataPointer;
        }

        @Override
        public void onSuccess(GameRequestDialog.Result result) {

            // The recipient IDs from the SDK's list are copied into an array for the callback,
            // alongside the request ID.
            String[] request_recipients = result.getRequestRecipients().toArray(new String[result.getRequestRecipients().size()]);
            FacebookServices.onAppRequestResponse(FacebookServices.SUCCESS_CODE, "", result.getRequestId(), request_recipients, mAppRequestDataPointer);
        }

        @Override
        public void onCancel() {
            FacebookServices.onAppRequestResponse(FacebookServices.SERVICE_ERROR_CODE, "User cancelled", "", new String[0], mAppRequestDataPointer);
        }

        @Override
        public void onError(FacebookException error) {
            FacebookServices.onAppRequestResponse(FacebookServices.SERVICE_ERROR_CODE, error.getMessage(), "", new String[0], mAppRequestDataPointer);
        }
    }

}
