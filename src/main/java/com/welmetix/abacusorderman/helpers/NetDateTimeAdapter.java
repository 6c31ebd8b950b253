package com.welmetix.abacusorderman.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads .NET JSON dates such as "/Date(1418124400000)/" or "/Date(1418124400000+0100)/". The
 * number is milliseconds since the epoch in UTC; the offset does not move the instant.
 */
public class NetDateTimeAdapter implements JsonDeserializer<Date>
{
    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        Matcher matcher = NET_DATE.matcher(json.getAsString());

        if (!matcher.find())
            throw new JsonParseException("Neispravan datum: " + json.getAsString());

        return new Date(Long.parseLong(matcher.group(1)));
    }
}
