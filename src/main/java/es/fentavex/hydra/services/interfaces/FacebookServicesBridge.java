/*
 * Declares the abstract operations a Facebook integration must provide on top of the empty
 * lifecycle hooks it inherits from ServiceBridge. These cover availability and configuration
 * setters, read or publish login and logout, app requests, graph queries, permission and token
 * checks, and posting. Calls that take a long callbackContext return void, so their outcome cannot
 * come back as a return value. The session, permission, token and app id queries answer directly
 * as boolean or String.
 */
package es.fentavex.hydra.services.interfaces;

import java.util.List;
import java.util.Map;

public abstract class FacebookServicesBridge extends ServiceBridge
{
    public abstract boolean isFacebookAvailable();

    public abstract void setAppId(String id);

    public abstract void setApiVersion(String api);

    public abstract void setLoginBehaviour(String behaviour);

    public abstract void setDefaultPublishAudience(String audience);

    public abstract boolean hasSession();

    /**
     * Has the same signature as loginWithPublishPermissions and differs only in the kind of
     * permissions requested.
     */
    public abstract void loginWithReadPermissions(String[] containedPermissions, long callbackContext);

    public abstract void loginWithPublishPermissions(String[] containedPermissions, long callbackContext);

    public abstract void logout();

    /**
     * Recipients and suggestions come as lists of strings, and the dialog fields as separate
     * strings.
     */
    public abstract void doSendAppRequest(String dialogTitle,
                                          String dialogMessage,
                                          String dialogActionType,
                                          String dialogObjectID,
                                          String dialogRecipientsFilter,
                                          String data,
                                          List<String> to,
                                          List<String> suggestions,
                                          long callbackContext);

    /**
     * Graph parameters are passed as a string-to-string map alongside the path and method names.
     */
    public abstract void doQueryGraph(String graphPath, String method, Map<String, String> params, long callbackContext);

    public abstract String getAppId();

    public abstract boolean hasPermissions(String[] containedPermissions);

    public abstract String getAccessToken();

    public abstract void doPostWithDialog(String url, long callbackContext);

    public abstract void doPostOnWall(String message, String url, long callbackContext);
}
