/*
 * Form that creates a new section or edits one passed as JSON under the "Section" extra, then
 * saves it through the application's database. With no such extra the fields start empty and the
 * title stays unchanged; saving copies every field back into the section and closes the screen.
 */
package com.welmetix.abacusorderman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welmetix.abacusorderman.database.Section;
import com.google.gson.Gson;

public class SectionAddActivity extends Activity
{
    private AbacusOrderman App;
    private Section section;

    private EditText
            txtService,
            txtIdent,
            txtName,
            txtBackground;

    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App = (AbacusOrderman) getApplicationContext();
        setContentView(R.layout.activity_section_add);

        txtService = (EditText) findViewById(R.id.section_service);
        txtIdent = (EditText) findViewById(R.id.section_ident);
        txtName = (EditText) findViewById(R.id.section_name);
        txtBackground = (EditText) findViewById(R.id.background);
        spinner = (Spinner) findViewById(R.id.font);

        // The spinner entries come from the font array resource, so a section's font is the index
        // of the selected item in that array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.font, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (getIntent().getExtras() != null)
        {
            // A default of "" plus the empty check means a missing or empty extra opens the form
            // in create mode.
            String sekcija = getIntent().getExtras().getString("Section","");

            if (sekcija != null && !sekcija.equals(""))
            {
                section = new Gson().fromJson(sekcija, Section.class);

                setTitle("Izmjena sekcije");

                txtService.setText(section.service);
                // Places the cursor at the end of the service text.
                txtService.setSelection(section.service.length());

                txtIdent.setText(section.ident);
                txtName.setText(section.name);
                txtBackground.setText(section.background);

                spinner.setSelection(section.font);
            }
        }
    }

    public void prihvatiClick(View v)
    {
        if (section == null)
        {
            // When editing, the parsed section object is reused, so any of its fields this form
            // does not touch are kept when it is saved.
            section = new Section();
        }

        section.service = txtService.getText().toString();
        section.ident = txtIdent.getText().toString();
        section.name = txtName.getText().toString();
        section.background = txtBackground.getText().toString();
        section.font = spinner.getSelectedItemPosition();

        App.getDatabase().setSection(section);

        finish();
    }

    public void otkaziClick(View v)
    {
        finish();
    }
}
