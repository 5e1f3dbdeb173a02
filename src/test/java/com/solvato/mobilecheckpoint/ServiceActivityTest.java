package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceActivityTest extends AppTest {

    @Test
    public void listsThePointsServicesAndOpensTheTappedOne() {
        signedIn();
        registered(1, 7);
        ServiceActivity activity = Robolectric.setupActivity(ServiceActivity.class);
        ListView list = activity.findViewById(R.id.list);
        waitFor("services", () -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        assertEquals("Парковка", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        Intent reader = started(activity, ReaderActivity.class);
        assertEquals("Парковка", reader.getStringExtra(Constants.SERVICE_NAME));
        assertEquals(1, reader.getIntExtra(Constants.SERVICE_TYPE, -1));
        assertEquals(11, prefs.getInt(Constants.SERVICE_ID, -1));
    }

    @Test
    public void opensASingleServiceAtOnce() {
        signedIn();
        registered(2, 8);
        ServiceActivity activity = Robolectric.setupActivity(ServiceActivity.class);
        Intent reader = started(activity, ReaderActivity.class);
        assertEquals("Проход на склад", reader.getStringExtra(Constants.SERVICE_NAME));
        assertTrue(activity.isFinishing());
    }
}
