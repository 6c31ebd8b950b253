/*
 * Shares the currently opened section across screens and builds a fresh LocalDatabase on every
 * getDatabase call.
 */
package com.welmetix.abacusorderman;

import android.app.Application;

import com.welmetix.abacusorderman.database.LocalDatabase;
import com.welmetix.abacusorderman.database.Section;

public class AbacusOrderman extends Application
{
    public Section section;

    public LocalDatabase getDatabase () { return new LocalDatabase(this); }
}
