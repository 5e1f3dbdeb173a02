/*
 * Validates a scanned code with the server and turns the reply into an intent for
 * PersonalActivity. sendCode builds a URL from the stored server address, point and service ids,
 * the direction, the current local time, the card type and the URL-encoded code. It passes that
 * URL to GetMethods with this object as the RestListener. successResponse unpacks an object reply
 * into the intent and hands it to successCode; JSON errors and request errors both reach
 * errorCode. The context and the listener are fixed at construction and reused for every call.
 */
package com.solvato.mobilecheckpoint.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvato.mobilecheckpoint.PersonalActivity;
import com.solvato.mobilecheckpoint.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodePostNetwork implements AuthVolleyMethods.RestListener{
    Context mContext;

    public interface CodePostNetworkListener{
        void successCode(Intent answerIntent);
        void errorCode(String msg);
    }
    CodePostNetworkListener mListener;

    public CodePostNetwork(Context ctx, CodePostNetworkListener listener){
        mContext = ctx;
        mListener = listener;
    }
    /**
     * exit is sent as direction (1 or 0). Unset point or service ids go out as -1.
     */
    public void sendCode(String data, int cardType, boolean exit){
        // The server address and ids are read from the default preferences on each call, so
        // changed settings take effect on the next scan.
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        StringBuilder builder = new StringBuilder();
        builder.append(mPref.getString(Constants.SERVERADDRESS_SETTTINGS,"") + Constants.VALIDATE_PERSON_METHOD);
        builder.append("?servicePointId=");
        builder.append(String.valueOf(mPref.getInt(Constants.SERVICEPOINT_ID, -1)));
        builder.append("&serviceId=");
        builder.append(String.valueOf(mPref.getInt(Constants.SERVICE_ID, -1)));
        builder.append("&direction=");
        builder.append(exit ? "1" : "0");
        // Local time without zone or milliseconds; URL encoding turns each colon into %3A, so
        // 12:30:05 is sent as 12%3A30%3A05.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        try {
            builder.append("&passTime=");
            builder.append(URLEncoder.encode(currentTime,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            builder.append("&passTime=00-00-00T00:00");
        }
        builder.append("&cardType=");
        builder.append(cardType);
        builder.append("&code=");
        try {
            // String.valueOf turns a null code into the text null instead of throwing.
            builder.append(URLEncoder.encode(String.valueOf(data), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            builder.append(data);
        }

        new GetMethods().getMethodVolley(mContext, builder.toString(), this);
    }
    @Override
    public void successResponse(JSONObject object) {
        String name = "", surname = "", msg = "";
        boolean flagSuccess = false;
        String direction = null, callbackUrl = null, photo = null;
        try {
            if (object.has("direction") && !object.isNull("direction")){
                // A direction of 0 becomes in and any other number becomes out; a missing or null
                // field leaves it null.
                direction = object.getInt("direction") == 0 ? "in" : "out";
            }

            // A missing or null success counts as false.
            flagSuccess = !object.isNull("success") && object.getBoolean("success");

            // Without a user object, name and surname stay empty strings.
            if (!object.isNull("user")) {
                JSONObject user = object.getJSONObject("user");
                name = !user.isNull("name") ? user.getString("name") : "";
                surname = !user.isNull("surname") ? user.getString("surname") : "";
            }
            msg = !object.isNull("message") ? object.getString("message") : "";
            // photoUrl and callbackUrl stay null when absent, unlike the text fields, which
            // default to empty strings.
            photo = !object.isNull("photoUrl") ? object.getString("photoUrl") : null;
            callbackUrl = !object.isNull("callbackUrl") ? object.getString("callbackUrl") : null;

            final Intent intent = new Intent(mContext, PersonalActivity.class);
            intent.putExtra("name",name);
            intent.putExtra("surname",surname);
            intent.putExtra("msg",msg);
            intent.putExtra("photo",photo);
            intent.putExtra("success",flagSuccess);
            intent.putExtra("callbackUrl",callbackUrl);
            intent.putExtra("direction",direction);
            // Only the first serviceSells entry is used. An empty array adds no ids, and an entry
            // without serviceId or id throws, which sends the format error.
            if(!object.isNull("serviceSells")){
                JSONArray result = object.getJSONArray("serviceSells");
                if (result.length()>0){
                    JSONObject subscription = result.getJSONObject(0);
                    intent.putExtra("serviceId",subscription.getInt("serviceId"));
                    intent.putExtra("serviceSellId",subscription.getInt("id"));
                }
            }

            mListener.successCode(intent);

        } catch (JSONException e) {
            e.printStackTrace();
            mListener.errorCode("Ошибка формата ответа");
        }
    }

    @Override
    public void successResponse(JSONArray array) {

    }

    @Override
    public void errorResponse(String error) {
      // The error text is passed on unchanged.
      mListener.errorCode(error);
    }

}
