/*
 * Plain row object mirroring one record of the section table.
 */
package com.welmetix.abacusorderman.database;

public class Section {
	public int id_section;
	public String service;
	public String ident;
	public String name;
	public String background;
	public int font;
}
