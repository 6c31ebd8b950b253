/*
 * Shows the stored sections in a list and hands a chosen one on to other screens. onResume reloads
 * the array from the application's database and builds a new adapter on it. The tap and long-press
 * listeners set up in onCreate therefore index the same array the rows were drawn from. A tap
 * opens SectionActivity, and the long-press menu either opens SectionAddActivity or deletes the
 * section. Both screens get the section as Gson JSON under the "Section" extra, while the add menu
 * item sends no extra.
 */
package com.welmetix.abacusorderman;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmetix.abacusorderman.adapters.SectionAdapter;
import com.welmetix.abacusorderman.database.Section;
import com.google.gson.Gson;

/**
 * The start screen: lists the stored sections, opens one on a tap, and adds, edits or deletes
 * them.
 */
public class MainActivity extends ActionBarActivity
{
    private ListView listView;
    /**
     * The same array the current adapter was built from, so a list position is its index; it is
     * replaced on every refresh.
     */
    private Section[] sections;
    private AbacusOrderman App;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the application object is an AbacusOrderman;
        // App then serves every database call here.
        App = (AbacusOrderman) getApplicationContext();
        setContentView(R.layout.activity_main);

        listView = (ListView) findViewById(R.id.sections);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                startActivity(sectionIntent(SectionActivity.class, sections[position]));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                final Section section = sections[position];

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(section.name);
                builder.setItems(new CharSequence[] { "Izmijeni", "Obriši" }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Index 0 of the two-item menu opens the edit form; any other index
                        // deletes the section.
                        if (which == 0)
                        {
                            startActivity(sectionIntent(SectionAddActivity.class, section));
                        }
                        else
                        {
                            App.getDatabase().deleteSection(section.id_section);
                            // Reloading right after the delete keeps sections and the adapter in
                            // step; with the old array, a later tap could open the removed row.
                            refreshSections();
                        }
                    }
                });
                builder.setCancelable(true);
                builder.show();

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * Runs on start and each time the screen comes back, so added and edited sections show.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        refreshSections();
    }

    private void refreshSections()
    {
        sections = App.getDatabase().getSections();
        listView.setAdapter(new SectionAdapter(this, sections));
    }

    private Intent sectionIntent(Class<?> activity, Section section)
    {
        Intent intent = new Intent(this, activity);
        // The receiving screen reads this extra back into a Section with Gson, id included, which
        // lets an edit update the same row.
        intent.putExtra("Section", new Gson().toJson(section));
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.add)
        {
            // No extra: SectionAddActivity starts with blank fields for a new section.
            startActivity(new Intent(this, SectionAddActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
