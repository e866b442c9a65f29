package br.com.cyroto.s7;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.RentalService;

/**
 * Runs the app as its host would: the rental service stand-in on 127.0.0.1 (the client pointed
 * at it through its settings), the launcher activity, and the main looper turned while the app
 * works.
 */
public final class App {
    private static RentalService service;
    private static int port;

    private App() {
    }

    public static synchronized RentalService service() {
        if (service == null) {
            try {
                service = new RentalService(port, Paths.get("stubs/rentalservice/images"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            port = service.port();
            System.setProperty("rdcar.baseUrl", service.baseUrl() + RentalService.SEARCH_PATH);
            System.setProperty("rdcar.notificationUrl", service.baseUrl() + RentalService.NOTIFICATION_PATH);
        }
        return service;
    }

    /** Stops the stand-in, so that the app finds the service unreachable; service() starts it again on the same port. */
    public static synchronized void stopService() {
        service();
        service.stop();
        service = null;
    }

    /** Launches the Splash, lets its 3 s pass and opens the MainActivity it starts. */
    public static MainActivity launch() {
        service();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash starts the main screen after 3 s", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the main looper (and lets time pass) until the condition holds, for at most 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }
}
