/*
 * Checks that NetDateTimeAdapter, registered for Date in Gson, turns .NET date strings into
 * OrderItem.Expires.
 */
package com.welmetix.abacusorderman.helpers;

import com.welmetix.abacusorderman.data.OrderItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NetDateTimeAdapterTest
{
    @Test
    public void readsNetDatesWithAndWithoutOffsetAndKeepsNull()
    {
        // Registered as JSONService registers it.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new NetDateTimeAdapter()).create();

        assertEquals(1418124400000L, gson.fromJson("{\"Expires\":\"/Date(1418124400000)/\"}", OrderItem.class).Expires.getTime());
        // The +0100 offset leaves the instant unchanged, giving the same milliseconds.
        assertEquals(1418124400000L, gson.fromJson("{\"Expires\":\"/Date(1418124400000+0100)/\"}", OrderItem.class).Expires.getTime());
        // A JSON null stays a null field.
        assertNull(gson.fromJson("{\"Expires\":null}", OrderItem.class).Expires);
    }
}
