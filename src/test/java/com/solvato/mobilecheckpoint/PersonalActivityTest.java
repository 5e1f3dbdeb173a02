package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.solvato.mobilecheckpoint.network.SingltonClass;
import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PersonalActivityTest extends AppTest {

    /** Checks the code at the reader and opens the result screen with the server's verdict. */
    private PersonalActivity result(int serviceId, String code) {
        ReaderActivity reader = openReader(serviceId, "Проход", 0).get();
        typeCode(reader, code);
        return Robolectric.buildActivity(PersonalActivity.class, started(reader, PersonalActivity.class)).setup().get();
    }

    private static String text(PersonalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(PersonalActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.background_lay).getBackground()).getColor();
    }

    @Test
    public void showsTheVerdictAndPhotoAndNextCloses() {
        prefs.edit().putBoolean(Constants.BACKGROUND_MODE_SETTTINGS, false).commit();
        PersonalActivity activity = result(10, "12345");
        assertEquals(Color.parseColor("#33a133"), background(activity));
        assertEquals("Иван", text(activity, R.id.name_men_textview));
        assertEquals("Петров", text(activity, R.id.surname_men_textview));
        assertEquals("Проход разрешён", text(activity, R.id.hello_textview));
        assertEquals("Проход", text(activity, R.id.service_name));
        ImageView photo = activity.findViewById(R.id.men_imageview);
        waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);

        activity.findViewById(R.id.next_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalIsRedAndBackgroundModeClosesAfterTheDelay() {
        prefs.edit().putString(Constants.TIMEOUT_BACKGROUND_SETTTINGS, "1").commit();
        PersonalActivity activity = result(10, "999");
        assertEquals(Color.parseColor("#c23232"), background(activity));
        assertEquals("Пропуск 999 не найден", text(activity, R.id.hello_textview));
        waitFor("the auto-close", activity::isFinishing);
    }

    private static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void successCallbackIsSentThroughTheAppsRequestQueue() {
        SingltonClass.getInstance(RuntimeEnvironment.getApplication());
        long dispatchers = networkDispatchers();
        result(10, "12345");
        waitFor("the toast", () -> "Уведомление отправлено...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dispatchers, networkDispatchers());
    }

    @Test
    public void failedCallbackIsReportedAfterTheDialog() {
        result(11, "12345");
        Dialog dialog = waitForDialog();
        assertTrue(dialogText().startsWith("При отправке нотификации возникла ошибка!"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the report", () -> server.callbackErrors().size() == 1);
        JsonObject report = server.callbackErrors().get(0);
        assertEquals(101, report.get("serviceSellId").getAsInt());
        assertEquals(7, report.get("servicePointId").getAsInt());
        assertTrue(report.get("callbackUrl").getAsString().endsWith("/callback/101"));
    }
}
