/*
 * Builds and queues Volley string requests for both GET and POST. send wraps the caller's
 * RestListener, parses each reply as a JSON array when its text starts with '[' and as an object
 * otherwise, and sends parse failures and network errors to errorResponse as text. Headers are
 * built when Volley asks for them, from the token stored in preferences at that moment. Every
 * request uses the retry policy from AuthVolleyMethods and the app-wide queue.
 */
package com.solvato.mobilecheckpoint.network;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solvato.mobilecheckpoint.utils.Constants;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley GET for the server's API. The stored access token goes out as a Bearer header; a JSON
 * array reply reaches successResponse(JSONArray), any other JSON successResponse(JSONObject).
 */
public class GetMethods {

    public void getMethodVolley(final Context ctx, String url, final AuthVolleyMethods.RestListener listener) {
        send(ctx, Request.Method.GET, url, null, listener);
    }

    /**
     * Shared with PostMethods. A non-null body is sent as JSON.
     */
    static void send(final Context ctx, int method, String url, final JSONObject body, final AuthVolleyMethods.RestListener listener) {
        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // trim() lets a reply such as " [1]" still parse as an array. An empty
                            // reply goes to the object branch and fails there.
                            if (response.trim().startsWith("[")) {
                                listener.successResponse(new JSONArray(response));
                            } else {
                                listener.successResponse(new JSONObject(response));
                            }
                        } catch (JSONException e) {
                            // The parse error's message is passed to errorResponse, so the caller
                            // gets text on both failure paths.
                            listener.errorResponse(e.getLocalizedMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // getErrorTextFromNetwork turns the error into user text;
                        // AuthVolleyMethodsTest pins the mapping per status and body.
                        listener.errorResponse(AuthVolleyMethods.getErrorTextFromNetwork(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String token = PreferenceManager.getDefaultSharedPreferences(ctx).getString(Constants.BEARER, "");
                // With no stored token (empty default), the request goes out with no Authorization
                // header.
                if (token.length() > 0) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // The JSON content type is declared only when there is a body; otherwise Volley's
                // default is kept.
                return body == null ? super.getBodyContentType() : "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        request.setRetryPolicy(AuthVolleyMethods.getRetryMls());
        SingltonClass.getInstance(ctx).addToRequestQueue(request);
    }
}
