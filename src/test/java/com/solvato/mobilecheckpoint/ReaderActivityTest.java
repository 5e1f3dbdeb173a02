package com.solvato.mobilecheckpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.solvato.mobilecheckpoint.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReaderActivityTest extends AppTest {

    @Test
    public void typedCodeIsCheckedByTheServer() {
        ReaderActivity reader = openReader(10, "Проход", 0).get();
        typeCode(reader, "12345");
        Intent result = started(reader, PersonalActivity.class);
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals("Иван", result.getStringExtra("name"));
        assertEquals("Проход", result.getStringExtra("service_name"));
        assertEquals(100, result.getIntExtra("serviceSellId", 0));

        typeCode(reader, "999");
        result = started(reader, PersonalActivity.class);
        assertFalse(result.getBooleanExtra("success", true));
        assertEquals("Пропуск 999 не найден", result.getStringExtra("msg"));

        typeCode(reader, "");
        assertEquals("Необходимо ввести штрих-код", dialogText());
    }

    @Test
    public void exitDirectionIsSentAndShown() {
        ReaderActivity reader = openReader(11, "Парковка", 1).get();
        TextView title = reader.findViewById(R.id.title_service);
        assertEquals("вХод: Парковка", title.getText().toString());
        ((Switch) reader.findViewById(R.id.switchEnter)).setChecked(true);
        assertEquals("вЫход: Парковка", title.getText().toString());

        typeCode(reader, "12345");
        Intent result = started(reader, PersonalActivity.class);
        assertEquals("out", result.getStringExtra("direction"));
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, result).setup().get();
        assertEquals("вЫход", ((TextView) personal.findViewById(R.id.direction_text)).getText().toString());
    }
}
