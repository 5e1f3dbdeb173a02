/*
 * Tests AuthVolleyMethods in two ways. Hand-built Volley errors pin the text that
 * getErrorTextFromNetwork gives for each status and body shape, and a refresh call against the
 * running server must store new tokens before the listener runs.
 */
package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.solvato.mobilecheckpoint.network.AuthVolleyMethods;
import com.solvato.mobilecheckpoint.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class AuthVolleyMethodsTest extends AppTest {

    /**
     * Builds an error with the given status, a UTF-8 body and one header whose value is "stub".
     */
    private static String errorText(int status, String body) {
        return AuthVolleyMethods.getErrorTextFromNetwork(new VolleyError(new NetworkResponse(status,
                body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.singletonList(new Header("Server", "stub")))));
    }

    @Test
    public void errorTextFollowsTheServersErrorShapes() {
        assertEquals("Сервер временно не доступен. Повторите попытку позже", errorText(503, ""));
        assertEquals("Необходимо авторизоваться", errorText(401, ""));
        // A list of errors gives each message followed by a newline, so two messages give
        // "A\nB\n".
        assertEquals("A\nB\n", errorText(400, "{\"isErrorDescription\":true,\"errors\":[{\"message\":\"A\"},{\"message\":\"B\"}]}"));
        assertEquals("Неверный логин или пароль", errorText(400, "{\"error\":\"invalid_grant\"}"));
        // Other error codes show the server's error_description as it was sent.
        assertEquals("Клиент заблокирован", errorText(400, "{\"error\":\"invalid_client\",\"error_description\":\"Клиент заблокирован\"}"));
        // The fallback text gives the status, then the header values, then the raw body.
        assertEquals("Status code:500\nHeaders:\nstub\n{}", errorText(500, "{}"));
    }

    @Test
    public void refreshStoresTheNewTokens() {
        signedIn();
        String access = prefs.getString(Constants.BEARER, "");
        String refresh = prefs.getString(Constants.REFRESH_TOKEN, "");
        // A one-element array, so the anonymous listener can record a value.
        String[] seen = new String[1];
        new AuthVolleyMethods().postRefreshToken(RuntimeEnvironment.getApplication(), address + Constants.LOGIN_METHOD,
                new AuthVolleyMethods.RestListener() {
                    // Reads the stored token inside the callback, which proves the tokens are
                    // saved before successResponse runs.
                    public void successResponse(JSONObject object) { seen[0] = prefs.getString(Constants.BEARER, ""); }
                    public void successResponse(JSONArray array) { }
                    public void errorResponse(String error) { }
                });
        // Waits on the refresh token; the assertions then need the access token changed too and
        // equal to what the callback saw.
        waitFor("new tokens", () -> !refresh.equals(prefs.getString(Constants.REFRESH_TOKEN, "")));
        assertNotEquals(access, prefs.getString(Constants.BEARER, ""));
        assertEquals(prefs.getString(Constants.BEARER, ""), seen[0]);
    }
}
