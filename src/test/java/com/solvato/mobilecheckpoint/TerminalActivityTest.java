package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TerminalActivityTest extends AppTest {

    private TerminalActivity openWithList() {
        signedIn();
        TerminalActivity activity = Robolectric.setupActivity(TerminalActivity.class);
        ListView list = activity.findViewById(R.id.list);
        waitFor("installations", () -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void registersTheTerminalAtTheChosenInstallation() {
        TerminalActivity activity = openWithList();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Склад", list.getItemAtPosition(1));
        list.setItemChecked(1, true);
        ((EditText) activity.findViewById(R.id.name_edit)).setText("Пост 2");
        activity.findViewById(R.id.ok_button).performClick();

        started(activity, ServiceActivity.class);
        assertEquals(2, prefs.getInt(Constants.INSTALLATION_ID, -1));
        assertEquals("Пост 2", prefs.getString(Constants.SERVICEPOINT_NAME, ""));
        assertTrue(prefs.getInt(Constants.SERVICEPOINT_ID, -1) > 8);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAnEmptyNameOrNoInstallation() {
        TerminalActivity activity = openWithList();
        activity.findViewById(R.id.ok_button).performClick();
        assertEquals(activity.getString(R.string.terminal_must_name), dialogText());

        ((EditText) activity.findViewById(R.id.name_edit)).setText("Пост 2");
        activity.findViewById(R.id.ok_button).performClick();
        assertEquals("Ошибка! Не выбрано место.", dialogText());
        assertEquals(-1, prefs.getInt(Constants.INSTALLATION_ID, -1));
    }

    @Test
    public void aRegisteredTerminalGoesStraightToServices() {
        registered(1, 7);
        ActivityController<TerminalActivity> controller = Robolectric.buildActivity(TerminalActivity.class).create();
        started(controller.get(), ServiceActivity.class);
        assertTrue(controller.get().isFinishing());
    }
}
