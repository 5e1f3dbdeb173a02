/*
 * Sends the OAuth-style password and refresh-token grant requests through Volley and turns error
 * replies into readable text. Both post methods build a form-encoded POST whose fields come from
 * getParams, apply the retry policy from getRetryMls, and add the request to the queue returned by
 * SingltonClass. A successful body is parsed as a JSON object and passed to
 * RestListener.successResponse. Parse failures and network errors reach errorResponse, with
 * getErrorTextFromNetwork building the text. postRefreshToken sends the stored refresh token and,
 * on success, stores the new access and refresh tokens in the default preferences before it
 * notifies the listener.
 */
package com.solvato.mobilecheckpoint.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solvato.mobilecheckpoint.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthVolleyMethods {
    /**
     * Callbacks for one request; the methods of this class call only the JSONObject overload of
     * successResponse, never the JSONArray one.
     */
    public interface RestListener{
        void successResponse(JSONObject object);
        void successResponse(JSONArray array);
        void errorResponse(String error);
    }

    /**
     * Each attempt may take 50000 ms, with Volley's default retry count and backoff multiplier.
     */
    public static RetryPolicy getRetryMls(){
        return new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Chooses the message first by whether there is a response, then by status code, then by the
     * shape of the JSON body.
     */
    public static String getErrorTextFromNetwork(VolleyError error){

        // With no HTTP response at all, the error's own localized message is returned.
        if (error.networkResponse == null){
            return error.getLocalizedMessage();
        }
        // 503 and 401 get fixed messages, and the body is not read.
        if (error.networkResponse.statusCode == 503 ){
            return "Сервер временно не доступен. Повторите попытку позже";
        }
        if (error.networkResponse.statusCode == 401){
            return "Необходимо авторизоваться";
        }

        // The body bytes are decoded with the platform default charset.
        String responseBody = new String(error.networkResponse.data);

        StringBuilder errorText = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(responseBody);

            // First body shape, where isErrorDescription is true: each entry in errors adds its
            // message and a newline, so entries A and B give A, newline, B, newline. Without
            // errors the raw body is returned.
            if (!jsonObject.isNull("isErrorDescription") &&
                    jsonObject.getBoolean("isErrorDescription") ){
                if (!jsonObject.isNull("errors")){
                    JSONArray errors = jsonObject.getJSONArray("errors");

                    for(int i=0; i<errors.length(); i++){
                        errorText.append(errors.getJSONObject(i).getString("message"));
                        errorText.append("\n");
                    }
                }else {
                    errorText.append(responseBody);
                }
            }else {
                // Second body shape, an error field: invalid_grant maps to a fixed message; any
                // other value gives error_description if present, or else a fixed prefix plus the
                // raw body.
                if (!jsonObject.isNull("error")){
                    if (jsonObject.getString("error").equals("invalid_grant")){
                        errorText.append("Неверный логин или пароль");
                    }else{
                        if (!jsonObject.isNull("error_description")){
                            errorText.append(jsonObject.getString("error_description"));
                        }else {
                            errorText.append("Неизвестный запрос ".concat(responseBody));
                        }
                    }
                }else {
                    // When the body has neither shape, the text is a dump of the status code, each
                    // header value without its name, and the raw body.
                    errorText.append("Status code:");
                    errorText.append(error.networkResponse.statusCode);
                    errorText.append("\n");
                    errorText.append("Headers:\n");
                    for (String key: error.networkResponse.headers.values()) {
                        errorText.append(key);
                        errorText.append("\n");
                    }
                    errorText.append(new String(error.networkResponse.data));
                }
            }
            return errorText.toString();
        } catch (Exception e) {
            errorText.append(error.getLocalizedMessage());
            errorText.append("\n");
            errorText.append("Status code:");
            errorText.append(error.networkResponse.statusCode);
            errorText.append("\n");
            errorText.append("Headers:\n");
            for (String key: error.networkResponse.headers.values()) {
                errorText.append(key);
                errorText.append("\n");
            }
            errorText.append(new String(error.networkResponse.data));

            return errorText.toString();
        }


    }
    /**
     * Asks for a token with the username and password taken from jsonBody; the parsed response
     * goes to the listener as it is, and nothing is stored here.
     */
    public void postAuthMethodVolley(final Context ctx, String URL, final JSONObject jsonBody, final RestListener listener) {
        StringRequest fancyRequest = new StringRequest(Request.Method.POST, URL,
                /* This is our request Listener */
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Attempt to format the response with JSONObject
                            JSONObject j = new JSONObject(response);
                            listener.successResponse(j);
                        } catch (JSONException e) {
                            // JSON parsing exception
                            listener.errorResponse(e.getLocalizedMessage()); }
                    }
                }, /* This is our request Error Listener */
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error Handling
                        error.printStackTrace();
                        // ClientError, AuthFailureError and TimeoutError get the extracted text
                        // alone; any other error gets a fixed prefix line before it.
                        if (error instanceof ClientError) {
                            listener.errorResponse(getErrorTextFromNetwork(error));
                        }else if (error instanceof AuthFailureError){
                            listener.errorResponse(getErrorTextFromNetwork(error));
                        }else if (error instanceof TimeoutError){
                            listener.errorResponse(getErrorTextFromNetwork(error));
                        }
                        else {
                            listener.errorResponse("Ошибка соединения с сервером\n"
                                    + getErrorTextFromNetwork(error)); }
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // The form content type makes Volley send the getParams map, form-encoded, as the
                // body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // If username is missing from jsonBody, the exception is only logged and the
                // request still goes out without username or password; if only password is
                // missing, just that field is absent.
                final HashMap<String, String> map = new HashMap<>();
                try {
                    map.put("username", jsonBody.getString("username"));
                    map.put("password", jsonBody.getString("password"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // grant_type password and a fixed client_id are added in every case.
                map.put("grant_type", "password");
                map.put("client_id", "YOUR_CLIENT_ID");
                return map;
            }
        };

        // Add the request we just defined to our request queue.
        fancyRequest.setRetryPolicy(getRetryMls());
        SingltonClass.getInstance(ctx).addToRequestQueue(fancyRequest);
    }

    /**
     * Exchanges the stored refresh token for a new access token and a new refresh token.
     */
    public void postRefreshToken(final Context ctx, String URL, final RestListener listener){
        StringRequest fancyRequest = new StringRequest(Request.Method.POST, URL,
                /* This is our request Listener */
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Attempt to format the response with JSONObject
                            JSONObject j = new JSONObject(response);
                            // A reply lacking either token reaches only errorResponse, carrying the
                            // raw body, and stores nothing.
                            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                            // commit writes synchronously, so the tokens are stored before the
                            // listener is notified.
                            mPrefs.edit()
                                    .putBoolean(Constants.AUTH_USER, true)
                                    .putString(Constants.BEARER, j.getString("access_token"))
                                    .putString(Constants.REFRESH_TOKEN, j.getString("refresh_token"))
                                    .commit();
                            listener.successResponse(j);
                        } catch (JSONException e) {
                            // JSON parsing exception
                            listener.errorResponse(response); }
                    }
                }, /* This is our request Error Listener */
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error Handling
                        error.printStackTrace();
                        // Every error type is reported the same way here, without the prefix line
                        // that postAuthMethodVolley adds.
                        if (error instanceof ClientError) {
                            listener.errorResponse(getErrorTextFromNetwork(error));
                        }else if (error instanceof AuthFailureError){
                            listener.errorResponse(getErrorTextFromNetwork(error));
                        }else if (error instanceof TimeoutError){
                            listener.errorResponse(getErrorTextFromNetwork(error));
                        }
                        else {
                            listener.errorResponse(getErrorTextFromNetwork(error)); }
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final HashMap<String, String> map = new HashMap<>();
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);

                // With no stored refresh token, an empty string is sent as refresh_token.
                map.put("refresh_token", mPrefs.getString(Constants.REFRESH_TOKEN, ""));

                map.put("grant_type", "refresh_token");
                map.put("client_id", "YOUR_CLIENT_ID");
                return map;
            }
        };

        // Add the request we just defined to our request queue.
        fancyRequest.setRetryPolicy(getRetryMls());
        SingltonClass.getInstance(ctx).addToRequestQueue(fancyRequest);
    }
}
