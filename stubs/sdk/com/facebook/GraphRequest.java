/*
 * Stand-in for the Facebook SDK's GraphRequest (Facebook Graph, part of a sign-in service): it
 * asks no server. A request for "me", or for the token's own user id, is answered with that user's
 * "id", "name" and "email" as the token holds them (only the "fields" asked for, "id,name" when
 * none are given); any other node gets a response with no JSON. The callback runs on the main
 * thread, as with the real SDK.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Callback mCallback;
    private Bundle mParameters;

    /** Told of the response. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters;
        mCallback = callback;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    // The token's own user with the fields asked for, or null for any other node.
    private JSONObject answer() {
        if (mAccessToken == null
                || !("me".equals(mGraphPath) || mAccessToken.getUserId().equals(mGraphPath))) {
            return null;
        }
        String fields = mParameters == null ? null : mParameters.getString("fields");
        List<String> asked = Arrays.asList((fields == null ? "id,name" : fields).split(","));
        JSONObject user = new JSONObject();
        try {
            if (asked.contains("id")) {
                user.put("id", mAccessToken.getUserId());
            }
            if (asked.contains("name")) {
                user.putOpt("name", mAccessToken.getName());
            }
            if (asked.contains("email")) {
                user.putOpt("email", mAccessToken.getEmail());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }
}
