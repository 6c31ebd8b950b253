/*
 * Holds a decoded service reply: an error flag and text, optional actions, and the raw Data
 * element, with helpers that read Data as an object or test it for "OK".
 */
package com.welmetix.abacusorderman.classes;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JSONServiceResponse
{
    public boolean HasError;
    public String Error;

    public boolean HasActions;
    public String[] Actions;

    public JsonElement Data;

    public void setError(String message)
    {
        HasError = true;
        Error = message;
    }

    public JsonObject asObject () {
        return Data.getAsJsonObject();
    }

    public JsonElement getData (String memberName)
    {
        return (!asObject().isJsonNull() ? asObject().get(memberName) : null);
    }

    public boolean hasData (String memberName)
    {
        return (!asObject().isJsonNull() ? asObject().has(memberName) : false);
    }

    public boolean isOK ()
    {
        Log.w("isOK", Data.toString());

        // Example: Data "OK" gives true, while Data "FAIL" or a JSON null gives false.
        return (!Data.isJsonNull() && Data.getAsString().equals("OK"));
    }
}
