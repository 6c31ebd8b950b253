/*
 * Plays the Android host for the app's start: under Robolectric it starts the launcher
 * (MainActivity) and prints what the screen shows. With -Dservice=URL (and -Dident, -Dname) it
 * then adds that section through the add form, as a user would, taps it and prints the section
 * screen with its orders.
 * Run: mvn test -Dtest=Host [-Dservice=http://127.0.0.1:8080/ -Dident=KUH -Dname=Kuhinja]
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetix.abacusorderman.MainActivity;
import com.welmetix.abacusorderman.R;
import com.welmetix.abacusorderman.SectionActivity;
import com.welmetix.abacusorderman.SectionAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Host
{
    @Test
    public void start() throws Exception
    {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        show(launcher.get());

        String service = System.getProperty("service");
        if (service == null)
            return;

        shadowOf(launcher.get()).clickMenuItem(R.id.add);
        Intent add = shadowOf(launcher.get()).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(SectionAddActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.section_service)).setText(service);
        ((EditText) form.findViewById(R.id.section_ident)).setText(System.getProperty("ident", ""));
        ((EditText) form.findViewById(R.id.section_name)).setText(System.getProperty("name", "Sekcija"));
        ((EditText) form.findViewById(R.id.background)).setText("FFFFFF");
        form.findViewById(R.id.accept).performClick();
        launcher.pause().resume();
        show(launcher.get());

        ListView list = (ListView) launcher.get().findViewById(R.id.sections);
        shadowOf(list).performItemClick(list.getCount() - 1);
        Activity section = Robolectric.buildActivity(SectionActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
        // The screen's timers run on their own threads and post to the main looper.
        for (int i = 0; i < 25; i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(section);
    }

    private static void show(Activity activity)
    {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
