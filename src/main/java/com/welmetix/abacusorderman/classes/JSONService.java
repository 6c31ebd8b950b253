/*
 * Wraps each service command in a JSONServiceTask, posts it to the section's service address and
 * waits for the reply. The section comes from the Application unless one is passed in, and it
 * supplies the URL and, for listing, the ident. Each call returns false or null on any failure and
 * shows the service's error text as a toast.
 */
package com.welmetix.abacusorderman.classes;

import android.content.Context;
import android.widget.Toast;

import com.welmetix.abacusorderman.AbacusOrderman;
import com.welmetix.abacusorderman.data.Order;
import com.welmetix.abacusorderman.database.Section;
import com.welmetix.abacusorderman.helpers.NetDateTimeAdapter;
import com.welmetix.abacusorderman.interfaces.Callback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class JSONService
{
    private Context context;
    /**
     * Copied from the Application at construction, so an existing instance does not see a section
     * opened later.
     */
    private Section section;
    private Gson JSON;
    private AbacusOrderman App;
    private Callback callback;

    public JSONService (Context context)
    {
        this.context = context;
        App = (AbacusOrderman) context.getApplicationContext();
        section = App.section;
        // Registers NetDateTimeAdapter for Date fields when orders are decoded.
        JSON = new GsonBuilder().registerTypeAdapter(Date.class, new NetDateTimeAdapter()).create();
    }

    public JSONService (Context context, Callback callback)
    {
        this(context);
        this.callback = callback;
    }

    /**
     * Calls made through this instance go to the given section instead of App.section.
     */
    public JSONService (Context context, Section section)
    {
        this(context);
        this.section = section;
    }

    public boolean Ping ()
    {
        boolean ok = false;

        try
        {
            JSONServiceTask task = new JSONServiceTask(context);

            task.addPOST("Task","Ping");
            task.execute(section.service);

            // get blocks the calling thread until doInBackground finishes and returns its
            // response. Any exception from get, or a null section, is caught below and leaves ok
            // false.
            JSONServiceResponse response = task.get();

            if (response.HasError)
            {
                Toast.makeText(context, response.Error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // This is true only when the reply's Data is the string OK.
                ok = response.isOK();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return ok;
    }

    public Order[] getOrders ()
    {
        // Stays null after a service error or an exception; SectionActivity treats null as a
        // failed load.
        Order[] orders = null;

        try
        {
            JSONServiceTask task = new JSONServiceTask(context);

            task.addPOST("Task","List");
            task.addPOST("Ident", section.ident);
            task.execute(section.service);

            JSONServiceResponse response = task.get();

            if (response.HasError)
            {
                Toast.makeText(context, response.Error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Data becomes orders only here, through the Date-aware Gson; a JSON null Data
                // gives a null array.
                orders = JSON.fromJson(response.Data, Order[].class);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return orders;
    }

    /**
     * Same request pattern, sending Task=Activate and the order's Guid; errors show as a long
     * toast.
     */
    public boolean Activate (String guid)
    {
        boolean ok = false;

        try
        {
            JSONServiceTask task = new JSONServiceTask(context);

            task.addPOST("Task","Activate");
            task.addPOST("Guid", guid);
            task.execute(section.service);

            JSONServiceResponse response = task.get();

            if (response.HasError)
            {
                Toast.makeText(context, response.Error, Toast.LENGTH_LONG).show();
            }
            else
            {
                ok = response.isOK();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return ok;
    }

    /**
     * Works like Activate but sends Task=Complete.
     */
    public boolean Complete (String guid)
    {
        boolean ok = false;

        try
        {
            JSONServiceTask task = new JSONServiceTask(context);

            task.addPOST("Task","Complete");
            task.addPOST("Guid", guid);
            task.execute(section.service);

            JSONServiceResponse response = task.get();

            if (response.HasError)
            {
                Toast.makeText(context, response.Error, Toast.LENGTH_LONG).show();
            }
            else
            {
                ok = response.isOK();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return ok;
    }

    /**
     * Sends Task=CompleteItem with the given Guid and uses the same check on the reply.
     */
    public boolean CompleteItem (String guid)
    {
        boolean ok = false;

        try
        {
            JSONServiceTask task = new JSONServiceTask(context);

            task.addPOST("Task","CompleteItem");
            task.addPOST("Guid", guid);
            task.execute(section.service);

            JSONServiceResponse response = task.get();

            if (response.HasError)
            {
                Toast.makeText(context, response.Error, Toast.LENGTH_LONG).show();
            }
            else
            {
                ok = response.isOK();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return ok;
    }
}
