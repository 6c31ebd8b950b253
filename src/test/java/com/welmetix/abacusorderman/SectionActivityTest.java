/*
 * Robolectric tests of the section screen against a local HTTP order service built from
 * stubs/orders.json. open stores a section and taps it on the real launcher, so SectionActivity
 * gets the intent the launcher builds. The screen's timers post from other threads, so blocks
 * sleeps and drains the main looper until order blocks appear or the screen finishes. Each test
 * gets a fresh server, so changes made by earlier tests do not carry over. @After relies on every
 * test having called open.
 */
package com.welmetix.abacusorderman;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetix.abacusorderman.classes.JSONService;
import com.welmetix.abacusorderman.database.Section;
import com.welmetix.abacusorderman.views.OrderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.OrderService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest
{
    private OrderService service;
    private ActivityController<SectionActivity> screen;

    @Before
    public void startService() throws Exception
    {
        // Port 0 lets the OS pick a free port, and url() later reports it.
        service = new OrderService(0, "stubs/orders.json");
    }

    @After
    public void stop()
    {
        // Stopping the screen cancels its timers, which would go on posting to the next test.
        screen.pause().stop();
        service.server.stop(0);
    }

    /**
     * Stores the section, taps it on the launcher and starts the screen that the launcher asks for.
     */
    private SectionActivity open(String service, String ident, String background)
    {
        Section section = new Section();
        section.service = service;
        section.ident = ident;
        section.name = "Kuhinja";
        section.background = background;
        // Font 1 is the setting under which item text is expected at size 18 in the first test.
        section.font = 1;
        ((AbacusOrderman) RuntimeEnvironment.getApplication()).getDatabase().setSection(section);

        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        shadowOf((ListView) launcher.findViewById(R.id.sections)).performItemClick(0);
        // The launcher's next started intent carries the section JSON with the id the database
        // gave it.
        screen = Robolectric.buildActivity(SectionActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        return screen.get();
    }

    /**
     * Runs what the screen's timers post to the main looper, until the blocks are shown.
     */
    private static List<OrderView> blocks(SectionActivity activity) throws InterruptedException
    {
        List<OrderView> blocks = new ArrayList<>();
        // Tries at most 100 times at 50 ms apart, about 5 seconds. It stops as soon as any block
        // is found, or when the screen finishes, in which case it returns an empty list.
        for (int i = 0; i < 100 && blocks.isEmpty() && !activity.isFinishing(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // section_layout holds row groups whose children are OrderView blocks; they are
            // collected row by row, left to right.
            ViewGroup rows = (ViewGroup) activity.findViewById(R.id.section_layout);
            for (int r = 0; r < rows.getChildCount(); r++)
                for (int b = 0; b < ((ViewGroup) rows.getChildAt(r)).getChildCount(); b++)
                    blocks.add((OrderView) ((ViewGroup) rows.getChildAt(r)).getChildAt(b));
        }
        return blocks;
    }

    private static String text(View block, int id)
    {
        return ((TextView) block.findViewById(id)).getText().toString();
    }

    private static TextView item(View block, int index)
    {
        return (TextView) ((LinearLayout) block.findViewById(R.id.order_items)).getChildAt(index);
    }

    private static ShadowAlertDialog dialog()
    {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void showsTheSectionsOrdersAsTimedBlocks() throws Exception
    {
        SectionActivity activity = open(service.url(), "KUH", "FFEEDD");
        // The title is the name, with the ident in brackets, prefixed by two spaces.
        assertEquals("  Kuhinja (KUH)", activity.getSupportActionBar().getTitle().toString());

        List<OrderView> blocks = blocks(activity);
        assertEquals(2, blocks.size());
        OrderView first = blocks.get(0), second = blocks.get(1);
        assertEquals("Amra", text(first, R.id.order_operater));
        assertEquals("Sto 4", text(first, R.id.order_table));
        assertEquals("2.00 x Ćevapi", item(first, 0).getText().toString());
        assertEquals("   # bez luka", item(first, 1).getText().toString());
        // Expects size 18 within 0.1.
        assertEquals(18, item(first, 0).getTextSize(), 0.1);
        // With a single ident, the section label on each block is hidden; compare the
        // several-idents test, where it shows.
        assertEquals(View.GONE, first.findViewById(R.id.order_section).getVisibility());
        assertFalse(first.isActivated());

        assertEquals("Kasa 1", text(second, R.id.order_table));
        assertTrue(second.isActivated());
        // In this order, item index 2 is expected in darker_gray, the colour also given to an item
        // once it is confirmed.
        assertEquals(activity.getResources().getColor(android.R.color.darker_gray), item(second, 2).getCurrentTextColor());

        String time = text(first, R.id.order_timer);
        // A new block's timer reads mm:ss near zero, such as 00:03; after 1.1 s and a looper
        // drain, its text must differ.
        assertTrue(time, time.matches("00:0\\d"));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(time.equals(text(blocks(activity).get(0), R.id.order_timer)));
    }

    @Test
    public void aSoundPlaysWhenOneOrderArrivesOnAnEmptyScreenOnly() throws Exception
    {
        // Getting the notification ringtone creates a media player.
        final int[] sounds = { 0 };
        // Each created media player is counted as one notification sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds[0]++);
        SectionActivity activity = open(service.url(), "BAR", "FFFFFF");

        assertEquals(1, blocks(activity).size());
        assertEquals(1, sounds[0]);
        // A second refresh that finds the same single order must play no further sound.
        activity.refreshOrders();
        assertEquals(1, sounds[0]);
    }

    @Test
    public void aSectionWithSeveralIdentsNamesTheSectionOnEachBlock() throws Exception
    {
        // The service's List task splits the ident on commas, so orders of both idents are
        // returned as three blocks.
        List<OrderView> blocks = blocks(open(service.url(), "KUH,BAR", "FFFFFF"));

        assertEquals(3, blocks.size());
        assertEquals(View.VISIBLE, blocks.get(2).findViewById(R.id.order_section).getVisibility());
        assertEquals("Šank", text(blocks.get(2), R.id.order_section));
        assertEquals("Kuhinja", text(blocks.get(0), R.id.order_section));
    }

    @Test
    public void tappingANewOrderAndAnsweringDaAcceptsIt() throws Exception
    {
        SectionActivity activity = open(service.url(), "KUH", "FFFFFF");
        blocks(activity).get(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button sends Activate; the service marks the order, and the redrawn first
        // block shows as activated.
        assertTrue(blocks(activity).get(0).isActivated());
    }

    @Test
    public void confirmingAllItemsCompletesTheOrder() throws Exception
    {
        SectionActivity activity = open(service.url(), "KUH", "FFFFFF");
        blocks(activity).get(1).performClick();
        // Item 0 confirms the whole order, and each later item lists one item not yet completed.
        assertArrayEquals(new CharSequence[] { " < Potvrdi sve poručene stavke > ", "1.00 x Pljeskavica", "1.00 x Sopska salata" }, dialog().getItems());
        dialog().clickOnItem(0);

        List<OrderView> blocks = blocks(activity);
        // Complete removes the order on the service, so only one block is left after the refresh.
        assertEquals(1, blocks.size());
        assertEquals("Amra", text(blocks.get(0), R.id.order_operater));
    }

    @Test
    public void confirmingOneItemGreysItAndReopensTheOrder() throws Exception
    {
        SectionActivity activity = open(service.url(), "KUH", "FFFFFF");
        blocks(activity).get(1).performClick();
        dialog().clickOnItem(1);

        OrderView block = blocks(activity).get(1);
        assertEquals(activity.getResources().getColor(android.R.color.darker_gray), item(block, 0).getCurrentTextColor());
        // After item 1 is confirmed, the reopened dialog lists only the item still open.
        assertArrayEquals(new CharSequence[] { " < Potvrdi sve poručene stavke > ", "1.00 x Sopska salata" }, dialog().getItems());
    }

    @Test
    public void longPressAndDaDeletesANewOrder() throws Exception
    {
        SectionActivity activity = open(service.url(), "KUH", "FFFFFF");
        // Pressed and held, then released: only the delete dialog opens, not the tap's one as well.
        View block = blocks(activity).get(0);
        long down = SystemClock.uptimeMillis();
        // The touch-down and release are sent by hand, with the looper advanced 100 ms past the
        // long-press timeout in between.
        block.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        block.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Brisanje porudžbine", dialog().getTitle().toString());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<OrderView> blocks = blocks(activity);
        assertEquals(1, blocks.size());
        assertEquals("Edin", text(blocks.get(0), R.id.order_operater));
    }

    @Test
    public void aServiceThatIsDownClosesTheScreen() throws Exception
    {
        String url = service.url();
        // Stopping the server before open makes the screen's first request fail.
        service.server.stop(0);
        SectionActivity activity = open(url, "KUH", "FFFFFF");

        assertTrue(blocks(activity).isEmpty());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("Abacus®CC Orderman servis nije dostupan.\nPokušajte ponovo"));
    }

    @Test
    public void anEmptyReplyClosesTheScreen() throws Exception
    {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of -1 sends a 200 reply with no body at all.
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        SectionActivity activity = open("http://127.0.0.1:" + empty.getAddress().getPort() + "/", "KUH", "FFFFFF");

        assertTrue(blocks(activity).isEmpty());
        assertTrue(activity.isFinishing());
        empty.stop(0);
    }

    @Test
    public void aStoppedScreenRefreshesAgainWhenItComesBack() throws Exception
    {
        SectionActivity activity = open(service.url(), "KUH", "FFFFFF");
        assertEquals(2, blocks(activity).size());
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // While the screen is stopped, one order is completed straight through JSONService; the
        // screen has not seen that change yet.
        new JSONService(activity).Complete("k1");

        screen.restart().start().resume();
        Thread.sleep(500);
        // Back on the screen, a refresh shows the completed order gone, leaving one of the two
        // blocks.
        assertEquals(1, blocks(activity).size());
    }

    @Test
    public void anErrorReplyGivesFalseAndABadColourOnlyToasts() throws Exception
    {
        // The background is not a colour, and the test expects a toast for it while the orders
        // still load.
        SectionActivity activity = open(service.url(), "KUH", "nije boja");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Doslo je do greske."));

        assertEquals(2, blocks(activity).size());
        JSONService json = new JSONService(activity);
        // The service answers unknown guids with HasError, so each call returns false and toasts
        // the service's error text without closing the screen.
        assertFalse(json.Activate("nepoznat"));
        assertFalse(json.Complete("nepoznat"));
        assertFalse(json.CompleteItem("nepoznat"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nepoznat zahtjev"));
        assertFalse(activity.isFinishing());
    }
}
