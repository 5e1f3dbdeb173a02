package com.solvato.mobilecheckpoint.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * Volley POST with a JSON body for the server's API, answered like GetMethods.
 */
public class PostMethods {

    public void postMethodVolley(Context ctx, String url, JSONObject body, AuthVolleyMethods.RestListener listener) {
        GetMethods.send(ctx, Request.Method.POST, url, body, listener);
    }
}
