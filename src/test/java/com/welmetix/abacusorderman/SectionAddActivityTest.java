/*
 * Robolectric tests of the section form, working through its widgets and the application's
 * database. start builds the intent as the launcher does: with no extra for a new section, or with
 * the section's Gson JSON for an edit. fill types into every field and sets the font spinner, and
 * stored reads back every saved row.
 */
package com.welmetix.abacusorderman;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.welmetix.abacusorderman.database.Section;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SectionAddActivityTest
{
    private static Section[] stored()
    {
        return ((AbacusOrderman) RuntimeEnvironment.getApplication()).getDatabase().getSections();
    }

    private static SectionAddActivity start(Section section)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionAddActivity.class);
        // A null section leaves the intent without extras, which starts the form blank.
        if (section != null)
            intent.putExtra("Section", new Gson().toJson(section));
        return Robolectric.buildActivity(SectionAddActivity.class, intent).setup().get();
    }

    private static String text(SectionAddActivity activity, int id)
    {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void fill(SectionAddActivity activity, String service, String ident, String name, String background, int font)
    {
        ((EditText) activity.findViewById(R.id.section_service)).setText(service);
        ((EditText) activity.findViewById(R.id.section_ident)).setText(ident);
        ((EditText) activity.findViewById(R.id.section_name)).setText(name);
        ((EditText) activity.findViewById(R.id.background)).setText(background);
        ((Spinner) activity.findViewById(R.id.font)).setSelection(font);
    }

    @Test
    public void acceptStoresANewSection()
    {
        SectionAddActivity activity = start(null);
        // Spinner position 2 is expected to be stored as font 2, so the position and the stored
        // value match.
        fill(activity, "http://127.0.0.1:8080/", "KUH", "Kuhinja", "FFEEDD", 2);
        activity.findViewById(R.id.accept).performClick();

        Section[] sections = stored();
        assertEquals(1, sections.length);
        assertEquals("http://127.0.0.1:8080/", sections[0].service);
        assertEquals("KUH", sections[0].ident);
        assertEquals("Kuhinja", sections[0].name);
        assertEquals("FFEEDD", sections[0].background);
        assertEquals(2, sections[0].font);
        // Accepting both saves the section and closes the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editFillsTheFormAndUpdatesTheSameRow()
    {
        SectionAddActivity add = start(null);
        fill(add, "http://127.0.0.1:8080/", "BAR", "Šank", "FFFFFF", 1);
        add.findViewById(R.id.accept).performClick();

        // The stored row, id included, goes in as the extra, so accepting later should update that
        // row rather than add one.
        SectionAddActivity edit = start(stored()[0]);
        // In edit mode the form's title changes and every field is pre-filled from the extra.
        assertEquals("Izmjena sekcije", edit.getTitle().toString());
        assertEquals("http://127.0.0.1:8080/", text(edit, R.id.section_service));
        assertEquals("BAR", text(edit, R.id.section_ident));
        assertEquals("Šank", text(edit, R.id.section_name));
        assertEquals("FFFFFF", text(edit, R.id.background));
        assertEquals(1, ((Spinner) edit.findViewById(R.id.font)).getSelectedItemPosition());

        fill(edit, "http://127.0.0.1:9090/", "BAR,KUH", "Sve", "000000", 0);
        edit.findViewById(R.id.accept).performClick();

        Section[] sections = stored();
        // Still one row after the edit, so the id led to an update and not an insert.
        assertEquals(1, sections.length);
        assertEquals("http://127.0.0.1:9090/", sections[0].service);
        assertEquals("BAR,KUH", sections[0].ident);
        assertEquals("Sve", sections[0].name);
        assertEquals(0, sections[0].font);
    }

    @Test
    public void cancelStoresNothing()
    {
        SectionAddActivity activity = start(null);
        fill(activity, "http://127.0.0.1:8080/", "KUH", "Kuhinja", "FFFFFF", 0);
        // Cancel closes the form before anything is written, so no row is stored.
        activity.findViewById(R.id.cancel).performClick();

        assertEquals(0, stored().length);
        assertTrue(activity.isFinishing());
    }
}
