package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertNotEquals;

import com.solvato.mobilecheckpoint.network.AuthVolleyMethods;
import com.solvato.mobilecheckpoint.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AuthVolleyMethodsTest extends AppTest {

    @Test
    public void refreshStoresTheNewTokens() {
        signedIn();
        String access = prefs.getString(Constants.BEARER, "");
        String refresh = prefs.getString(Constants.REFRESH_TOKEN, "");
        new AuthVolleyMethods().postRefreshToken(RuntimeEnvironment.getApplication(), address + Constants.LOGIN_METHOD,
                new AuthVolleyMethods.RestListener() {
                    public void successResponse(JSONObject object) { }
                    public void successResponse(JSONArray array) { }
                    public void errorResponse(String error) { }
                });
        waitFor("new tokens", () -> !refresh.equals(prefs.getString(Constants.REFRESH_TOKEN, "")));
        assertNotEquals(access, prefs.getString(Constants.BEARER, ""));
    }
}
