/*
 * Collects the settings for one Facebook Graph API request through chained setters and turns them
 * into a GraphRequest. When that request completes, the response and the access token go to a
 * GraphRequestResponseListener. Instances come only from the package-level create(). build needs a
 * listener and a token to have been set.
 */
package es.fentavex.hydra.ext;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.Map;

public class GraphRequestBuilder {

    private AccessToken mAccessToken;
    private String mApiVersion;
    private String mPath;
    private HttpMethod mHttpMethod;
    private Map<String, String> mParameters;
    private GraphRequestResponseListener mListener;

    static GraphRequestBuilder create()
    {
        return new GraphRequestBuilder();
    }

    private GraphRequestBuilder(){}

    public GraphRequestBuilder setPath(String path){
        this.mPath = path;
        return this;

    }
    public GraphRequestBuilder setApiVersion(String version){
        this.mApiVersion = version;
        return this;
    }

    public GraphRequestBuilder setMethod(String method){

        // Method names must be uppercase GET, POST or DELETE, and anything else throws. A null
        // name throws NullPointerException from the string switch.
        switch (method){

            case "GET":
                mHttpMethod = HttpMethod.GET;
                break;
            case "POST":
                mHttpMethod = HttpMethod.POST;
                break;
            case "DELETE":
                mHttpMethod = HttpMethod.DELETE;
                break;
            default:
                throw new IllegalArgumentException("Invalid HttpMethod '" + method + "'");
        }

        return this;
    }

    public GraphRequestBuilder setAccessToken(AccessToken accessToken){
        mAccessToken = accessToken;
        return this;
    }

    public GraphRequestBuilder setListener(GraphRequestResponseListener listener){
        mListener = listener;
        return this;
    }

    public GraphRequestBuilder setParameters(Map<String, String> parameters){
        mParameters = parameters;
        return this;
    }

    public GraphRequest build() {

        // Fails here because the response callback would otherwise dereference a null listener
        // when the response arrives.
        if(mListener == null || mAccessToken == null)
        {
            throw new IllegalStateException("Invalid builder configuration");
        }

        GraphRequest request = GraphRequest.newGraphPathRequest(mAccessToken, mPath, new ResponseCallback());

        if (mApiVersion != null) {
            request.setVersion(mApiVersion);
        }

        if (mHttpMethod != null) {
            request.setHttpMethod(mHttpMethod);
        }

        // An empty map is skipped, leaving the request's own parameters untouched. Entries are
        // copied into a Bundle at build time.
        if (mParameters != null && !mParameters.isEmpty())
        {
            Bundle params = new Bundle();
            for (Map.Entry<String, String> entry : mParameters.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
            request.setParameters(params);
        }

        return request;
    }

    /**
     * Non-static inner class, so it reads the builder's listener and token when the response
     * arrives rather than when build ran.
     */
    private class ResponseCallback implements GraphRequest.Callback{
        @Override
        public void onCompleted(GraphResponse response) {
            mListener.onResponse(response, mAccessToken);
        }
    }

}
