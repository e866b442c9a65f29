package br.com.cyroto.s7;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import br.com.cyroto.jucar.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.RentalService;

/**
 * Runs the app as its host would: the rental service stand-in on 127.0.0.1 (the client pointed
 * at it through its settings), the launcher activity, and the main looper turned while the app
 * works.
 */
public final class App {
    private static RentalService service;
    private static HttpServer broken;
    private static int port;

    private App() {
    }

    public static synchronized RentalService service() {
        if (service == null) {
            if (broken != null) broken.stop(0);
            broken = null;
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

    /**
     * Puts a server in the stand-in's place that answers every request with the body, declared
     * `length` bytes long (more than the body cuts the answer short); service() brings the
     * stand-in back. Gives the count of requests it gets.
     */
    public static synchronized AtomicInteger brokenService(String body, int length) {
        stopService();
        AtomicInteger requests = new AtomicInteger();
        try {
            broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        broken.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        broken.start();
        return requests;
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
        waitFor(what, 30, condition);
    }

    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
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

    /** The fragment shown in the main container. */
    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(MainActivity main, int id) {
        return (T) screen(main).getView().findViewById(id);
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) find(main, id)).getText().toString();
    }

    /** Runs the action (a tap) and waits for the dialog it opens, maybe from a worker thread. */
    public static AlertDialog dialogAfter(Runnable action) {
        final Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the action and waits until the given fragment class fills the container. */
    public static <F extends Fragment> F screenAfter(MainActivity main, Class<F> type, Runnable action) {
        action.run();
        waitFor(type.getSimpleName(), () -> type.isInstance(screen(main)) && screen(main).getView() != null);
        return type.cast(screen(main));
    }

    /** The rows an adapter view would show, each built by its adapter. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The check boxes of the summary's coverage or equipment list (the summary renumbers their ids). */
    public static CheckBox box(MainActivity main, int listId, int index) {
        LinearLayout list = find(main, listId);
        return (CheckBox) ((LinearLayout) list.getChildAt(index)).getChildAt(0);
    }

    /** Opens the side menu with the button the screen shows (the welcome screen's own, else the top bar's) and taps an entry. */
    public static void openMenuEntry(MainActivity main, int position) {
        View button = find(main, R.id.btn_navdrawer);
        click(button != null ? button : main.findViewById(R.id.btn_navdrawer));
        ListView menu = main.findViewById(R.id.listView);
        menu.performItemClick(row(menu, position), position, position);
        idle();
    }
}
