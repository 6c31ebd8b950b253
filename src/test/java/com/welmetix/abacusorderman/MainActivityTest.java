/*
 * Robolectric tests of the launcher screen against the application's real database. Sections are
 * written through the same setSection the app uses, then MainActivity is started and its list
 * rows, started intents and dialogs are checked. The last test writes an older-schema database
 * file before the app first opens it, so the app's upgrade path runs.
 */
package com.welmetix.abacusorderman;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetix.abacusorderman.database.LocalDatabase;
import com.welmetix.abacusorderman.database.Section;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Fills every field but the id and font, saves the section through the app's database, and
     * returns the object it passed in.
     */
    private static Section store(String ident, String name)
    {
        Section section = new Section();
        section.service = "http://127.0.0.1:8080/";
        section.ident = ident;
        section.name = name;
        section.background = "FFFFFF";
        ((AbacusOrderman) RuntimeEnvironment.getApplication()).getDatabase().setSection(section);
        return section;
    }

    /**
     * Builds a fresh row view from the adapter for that position and reads the text of one of its
     * TextViews.
     */
    private static String row(ListView list, int position, int id)
    {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsSectionsAndOpensTheTappedOne()
    {
        store("KUH", "Kuhinja");
        // An empty ident checks the row format: row 0 shows "Kuhinja (KUH)", but this row must
        // show the bare name.
        store("", "Šank");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.sections);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("http://127.0.0.1:8080/", row(list, 0, R.id.text_service));
        assertEquals("Kuhinja (KUH)", row(list, 0, R.id.text_ident_name));
        assertEquals("Šank", row(list, 1, R.id.text_ident_name));

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), intent.getComponent().getClassName());
        Section opened = new Gson().fromJson(intent.getStringExtra("Section"), Section.class);
        // The second row inserted into a fresh database is expected to have id 2, and the tap must
        // carry that id in the JSON.
        assertEquals(2, opened.id_section);
        assertEquals("Šank", opened.name);
    }

    @Test
    public void addItemOpensAnEmptyFormAndTheSavedSectionShowsOnReturn()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RoboMenu menu = new RoboMenu(controller.get());
        controller.get().onCreateOptionsMenu(menu);
        controller.get().onOptionsItemSelected(menu.findItem(R.id.add));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SectionAddActivity.class.getName(), intent.getComponent().getClassName());
        // The add menu item sends no extras at all, which is how the form knows to start blank.
        assertNull(intent.getExtras());

        SectionAddActivity form = Robolectric.buildActivity(SectionAddActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.section_service)).setText("http://127.0.0.1:8080/");
        ((EditText) form.findViewById(R.id.section_name)).setText("Kuhinja");
        form.findViewById(R.id.accept).performClick();
        // Pausing and resuming runs onResume, whose refresh is what makes the newly saved section
        // appear in the list.
        controller.pause().resume();

        ListView list = (ListView) controller.get().findViewById(R.id.sections);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kuhinja", row(list, 0, R.id.text_ident_name));
    }

    @Test
    public void longPressEditsOrDeletesTheSection()
    {
        store("KUH", "Kuhinja");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.sections);
        // The row view only fills the listener's parameter; the listener reads the section by
        // position.
        View row = list.getAdapter().getView(0, null, list);

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // Item 0 of the long-press menu is the edit choice; item 1 is used below for delete.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Kuhinja", new Gson().fromJson(edit.getStringExtra("Section"), Section.class).name);

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, ((AbacusOrderman) RuntimeEnvironment.getApplication()).getDatabase().getSections().length);
        // The refresh set a new adapter on the same ListView, so this reads the reloaded, empty
        // array.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void sectionsStoredByTheVersion5DatabaseStillListAfterTheUpgrade()
    {
        // Creates the database file at version 5, with a section table that has no font column,
        // before any activity opens it.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(LocalDatabase.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE section (id_section INTEGER PRIMARY KEY AUTOINCREMENT, service TEXT, ident TEXT, name TEXT, background TEXT)");
        old.execSQL("INSERT INTO section (service, ident, name, background) VALUES ('http://127.0.0.1:8080/', 'KUH', 'Kuhinja', 'FFFFFF')");
        old.setVersion(5);
        old.close();

        store("", "Šank");
        ListView list = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.sections);
        assertEquals(2, list.getAdapter().getCount());
        // The row from the old file comes first, so upgrading kept it and its fields.
        assertEquals("Kuhinja (KUH)", row(list, 0, R.id.text_ident_name));
    }
}
