/*
 * Checks the first start with time advanced through Robolectric's main looper. The splash stores
 * the US language and shows its description, waits 3 seconds before starting MainActivity, and
 * finishes itself. MainActivity then opens on the welcome fragment with its three entries, with
 * the top bar and the loading overlay hidden.
 */
package br.com.cyroto.s7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.fragments.WelcomeFragment;
import br.com.cyroto.s7.models.LanguageEnum;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash for 3 s, then the welcome menu; the first run stores US. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheWelcomeMenuAfterThreeSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(LanguageEnum.US, GlobalContext.getInstance().getConfig().getLanguage());
        assertEquals("Car rental", ((TextView) splash.findViewById(R.id.description)).getText().toString());
        // At 2.9 s nothing has started yet, and the next 0.1 s reaches 3 s. Together the two
        // checks place the delay between 2.9 and 3.0 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the intent the splash started, so MainActivity starts exactly as the splash
        // asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs pending main looper work, such as a committed fragment transaction, before the
        // container is read.
        App.idle();
        assertTrue(App.screen(main) instanceof WelcomeFragment);
        assertEquals("New reservation", App.text(main, R.id.newReservation));
        assertEquals("Consult reservation", App.text(main, R.id.consultReservation));
        assertEquals("Contact", App.text(main, R.id.contact));
        assertEquals(View.GONE, main.findViewById(R.id.topmenu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingFrame).getVisibility());
    }
}
