/*
 * Shows the live orders of one section as rows of OrderView blocks. The section arrives as JSON in
 * the launching intent and is stored on the Application, where JSONService reads the service
 * address and ident. One Timer runs two jobs posted to the main thread: each second every block
 * refreshes its time, and every two seconds refreshOrders reloads the list, rebuilds the rows to
 * the screen width and may play the notification sound.
 */
package com.welmetix.abacusorderman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welmetix.abacusorderman.classes.JSONService;
import com.welmetix.abacusorderman.data.Order;
import com.welmetix.abacusorderman.database.Section;
import com.welmetix.abacusorderman.views.OrderView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SectionActivity extends ActionBarActivity
{
    private ScrollView scrollView;
    private LinearLayout layout;
    private Section section;
    private String color;
    private Order[] orders;
    private Timer timer;
    private final Handler taskHandler = new Handler();
    private ArrayList<OrderView> Views;
    private AbacusOrderman App;

    public static int font;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App = (AbacusOrderman) getApplicationContext();
        setContentView(R.layout.activity_section);

        layout = (LinearLayout) findViewById(R.id.section_layout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // This must run before initializeTimer, because every JSONService built during a refresh
        // copies App.section in its constructor.
        App.section = section = new Gson().fromJson(getIntent().getExtras().getString("Section"), Section.class);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle("  " + section.name + ( ( section.ident != null && !section.ident.equals("") ) ? " (" + section.ident + ")" : "" ));
        getSupportActionBar().setLogo(R.drawable.icon_abacus_small);

        color = "#" + section.background;
        font = section.font;

        try
        {
            // The stored background gets a leading hash; Color.parseColor throws for a malformed
            // value, which ends in a toast and leaves the default background.
            scrollView.setBackgroundColor(Color.parseColor(color));
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), "Doslo je do greske. Poruka greske: " + ex.toString(), Toast.LENGTH_LONG).show();
        }

        this.Views = new ArrayList<OrderView>();

        initializeTimer();
    }

    public void refreshOrders ()
    {
        refreshOrders(null);
    }

    /**
     * When reClick is not null, it is matched against each order's Guid, and the matching block
     * receives performClick right after it is added.
     */
    public void refreshOrders (String reClick)
    {
        // broj becomes the new order count and broj2 the number of blocks from the previous load;
        // comparing them decides the sound below.
        int broj = 0;
        int broj2 = Views.size();

        JSONService service = new JSONService(this);

        orders = service.getOrders();

        broj = orders != null ? orders.length : 0;

        if (orders != null)
        {
            Views.clear();
            layout.removeAllViews();

            //  Get available width

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float density = this.getResources().getDisplayMetrics().density;

            int counter = 0;
            LinearLayout currentLine = createRow();

            for (Order order : orders)
            {
                counter++;

                // Check for new line

                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // A row of counter blocks needs 170 dp each, 5 dp per gap and 10 dp extra,
                    // scaled by density. At density 2 on a 1080 px screen, three blocks need
                    // 1020+30+20 = 1070 px and fit, while a fourth needs 1420 px, so a new row
                    // starts and counter restarts at 1 for that block.
                    if ((counter * 170 * density) + (counter * 5 * density) + (10 * density) > size.x)
                    {
                        currentLine = createRow();
                        counter = 1;
                    }
                }
                else
                {
                    // The same check with 270 dp blocks: at density 2 on 1920 px, three fit and
                    // the fourth starts a new row.
                    if ((counter * 270 * density) + (counter * 5 * density) + (10 * density) > size.x)
                    {
                        currentLine = createRow();
                        counter = 1;
                    }
                }

                //  Create a new instance of OrderView

                OrderView block = new OrderView(this, order, (section.ident == null || section.ident.equals("") || section.ident.contains(",")));

                if (Views.add(block))
                {
                    // Add the block to the current row
                    currentLine.addView(block);
                    if (reClick != null && order.Guid.equals(reClick))
                        block.performClick();
                }
            }

            // Because && binds tighter than ||, the sound plays when the count grows over a
            // non-empty grid (3 blocks, then 4 orders) or when a first order appears on an empty
            // one (0, then 1); going from 0 straight to 3 stays silent.
            if ((broj > broj2) && (broj2>0) || (broj == 1) && (broj2==0))
            {
                try
                {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // A null list counts as a failed load; the activity closes only if a Ping also fails,
            // otherwise the old grid stays until the next tick.
            if (!new JSONService(this).Ping())
            {
                Toast.makeText(this, "Abacus®CC Orderman servis nije dostupan.\nPokušajte ponovo", Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    private LinearLayout createRow()
    {
        LinearLayout row = new LinearLayout(this);
        layout.addView(row);
        return row;
    }

    private void initializeTimer()
    {
        // Timer
        timer = new Timer();
        // Timer threads must not touch views, so each job posts its work through taskHandler,
        // which was created on the main thread.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                taskHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (OrderView item : Views)
                        {
                            item.refreshTime();
                        }
                    }
                });
            }

        }, 0, 1000);

        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                taskHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshOrders();
                    }
                });
            }

        }, 0, 2000);

        // End Timer
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // This cancels both periodic tasks; onRestart starts them again when the screen comes back.
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // A cancelled Timer rejects new tasks, so initializeTimer builds a new Timer before
        // scheduling.
        initializeTimer();
    }
}
