/*
 * Callback contract for code that issues Graph requests and wants each response paired with its
 * token.
 */
package es.fentavex.hydra.ext;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;

/**
 * Gets a Graph request's response with the access token the request was made with.
 */
public interface GraphRequestResponseListener {

    void onResponse(GraphResponse response, AccessToken accessToken);
}
