/*
 * Local SQLite store for section rows, with one table named section. onCreate builds the table in
 * its current form and onUpgrade brings older versions up to it by adding columns. getSections,
 * setSection and deleteSection each open the database through the helper, so they do not need to
 * be called in any order.
 */
package com.welmetix.abacusorderman.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LocalDatabase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "AbacusOrderman.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs; each new
	 * schema step needs a matching branch there.
	 */
	public static final int    DATABASE_VERSION = 6;

	public LocalDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keep the column order in step with the positional reads in getSections and with the
		// order in which onUpgrade appends columns.
		String CREATE_TABLE =
			"CREATE TABLE section (" +
				"id_section INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"service TEXT, " +
				"ident TEXT, " +
				"name TEXT, " +
				"background TEXT, " +
				"font INTEGER" +
				")";

		db.execSQL(CREATE_TABLE);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are separate ifs and not else-ifs, so a database at version 4 gets both the
		// background and font columns in one upgrade.
		if(oldVersion < 5) {
			db.execSQL("ALTER TABLE section ADD COLUMN background TEXT;");
			// Rows that existed before the column was added get a white background instead of
			// null.
			db.execSQL("UPDATE section SET background = 'FFFFFF';");
		}
		if(oldVersion < 6) db.execSQL("ALTER TABLE section ADD COLUMN font INTEGER;");
	}

	public Section[] getSections() {
		ArrayList<Section> sections = new ArrayList<Section>();

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery("SELECT * FROM section",null);
		// On an empty table moveToFirst returns false and an empty array is returned.
		if(c.moveToFirst()) do {
			Section s = new Section();
			// Columns are read by position (0 to 5), which relies on the table's column order from
			// onCreate and onUpgrade.
			s.id_section = c.getInt(0);
			s.service = c.getString(1);
			s.ident = c.getString(2);
			s.name = c.getString(3);
			s.background = c.getString(4);
			s.font = c.getInt(5);

			sections.add(s);
		} while (c.moveToNext());
		c.close();

		return sections.toArray(new Section[sections.size()]);
	}

	public void deleteSection(int id_section) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("DELETE FROM section WHERE id_section=" + id_section);
	}
	public boolean setSection(Section section) {
		SQLiteDatabase db = this.getWritableDatabase();

		// An id_section of 0 marks a section that is not yet stored, so it is inserted and SQLite
		// assigns the id; any other id updates that row.
		if(section.id_section == 0) {
			db.execSQL("INSERT INTO section (service, ident, name, background, font) VALUES (?, ?, ?, ?, ?)",
				new Object[] { section.service, section.ident, section.name, section.background, section.font });
		}
		else {
			db.execSQL("UPDATE section SET " +
				"service=?, " +
				"ident=?, " +
				"name=?, " +
				"background=?, " +
				"font=?" +
				" WHERE id_section=?",
				new Object[] { section.service, section.ident, section.name, section.background, section.font, section.id_section });
		}

		// execSQL throws on failure instead of returning a status, so false is never returned
		// here.
		return true;
	}
}
