/*
 * List adapter that shows each section's service on one line, and on another its name, with the
 * ident in parentheses when there is one. It reads positions and the count straight from the array
 * it was given.
 */
package com.welmetix.abacusorderman.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmetix.abacusorderman.R;
import com.welmetix.abacusorderman.database.Section;

public class SectionAdapter extends ArrayAdapter <Section>
{
    private Section[] Sections;
    private Activity context;

    public SectionAdapter(Activity context, Section[] Sections)
    {
        super(context, R.layout.listview_section_item, Sections);
        this.Sections = Sections;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row view is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.listview_section_item, null);
        Section item = getItem(position);

        TextView service = (TextView) view.findViewById(R.id.text_service);
        TextView ident_name = (TextView) view.findViewById(R.id.text_ident_name);

        service.setText(item.service);
        // Example: name "Kitchen" with ident "K1" shows "Kitchen (K1)"; a null or empty ident
        // shows only the name.
        ident_name.setText(item.name + ((item.ident != null && !item.ident.equals("")) ? " (" + item.ident + ")" : ""));

        return view;
    }

    @Override
    public Section getItem(int position)
    {
        return Sections[position];
    }

    @Override
    public int getCount()
    {
        return Sections.length;
    }
}
