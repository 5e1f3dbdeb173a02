package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void startsWithFormVersionAndStatus() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MobileCheckpoint);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("v. 1.0", ((TextView) activity.findViewById(R.id.versionTV)).getText().toString());
        assertEquals("Терминал не зарегистрирован", ((TextView) activity.findViewById(R.id.terminalNameTV)).getText().toString());
    }
}
