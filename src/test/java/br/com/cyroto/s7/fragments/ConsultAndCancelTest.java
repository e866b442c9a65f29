/*
 * Makes real reservations through NewReservationTest.reserve against the local service. It then
 * drives the consult list, the summary in review mode and the cancel dialogs, checking both the
 * screens and the reservations stored in ConBancoDeDados. The second test first cancels at the
 * service with a direct client call, so the app's own cancel is refused. The local copy stays, and
 * opening it again reports it as not found.
 */
package br.com.cyroto.s7.fragments;

import static br.com.cyroto.s7.App.box;
import static br.com.cyroto.s7.App.click;
import static br.com.cyroto.s7.App.dialogAfter;
import static br.com.cyroto.s7.App.find;
import static br.com.cyroto.s7.App.row;
import static br.com.cyroto.s7.App.screenAfter;
import static br.com.cyroto.s7.App.text;
import static br.com.cyroto.s7.fragments.NewReservationTest.reserve;
import static br.com.cyroto.s7.fragments.NewReservationTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.App;
import br.com.cyroto.s7.MainActivity;
import br.com.cyroto.s7.db.ConBancoDeDados;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.rest.RDCarClient;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.cyroto.s7.util.ReservationXMLWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 and 10: the stored reservations, one fetched in review mode, and its cancellation. */
@RunWith(RobolectricTestRunner.class)
public class ConsultAndCancelTest {

    /**
     * Taps the welcome screen's consult button, so the caller must be on that screen.
     */
    static ListView consult(MainActivity main) {
        screenAfter(main, ConsultReservationFragment.class, () -> click(main.findViewById(R.id.consultReservation)));
        return find(main, R.id.lvReservas);
    }

    /**
     * Taps a row by position, as the list would, with the row view built by its adapter.
     */
    static void review(MainActivity main, ListView list, int position) {
        screenAfter(main, ReservationSummaryFragment.class, () -> list.performItemClick(row(list, position), position, position));
    }

    static void press(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    /** Cancels a reservation at the service, as another device of the customer would. */
    static void cancelElsewhere(MainActivity main, String id) throws Exception {
        // Any error reply becomes an AssertionError carrying the service's message; a success
        // needs no handling.
        RDCarClient.cancelReservation(main, ReservationXMLWriter.generateCancelation(id), new OnParseResultCallbackWithError<String, ErrorRS>() {
            @Override public void onResult(String result) { }
            @Override public void onError(ErrorRS error) { throw new AssertionError(error.getErrorMessage()); }
        });
    }

    @Test
    public void consultsTheStoredReservationsAndCancelsOne() {
        MainActivity main = App.launch();
        NewReservationTest.storeProfile();
        // The two reservations are made one after the other, and the list is expected to show them
        // in that order.
        String first = reserve(main, 0, 1);
        String second = reserve(main, 2, 2);

        ListView list = consult(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, rowText(list, 0, R.id.txtValue));
        assertEquals(second, rowText(list, 1, R.id.txtValue));
        // Only the time suffix of the pickup and return columns is checked.
        assertTrue(rowText(list, 0, R.id.txtRetirada).endsWith(" 10:00"));
        assertTrue(rowText(list, 0, R.id.txtDevolucao).endsWith(" 12:00"));

        review(main, list, 1);
        assertEquals(second, text(main, R.id.confirmationID));
        // Review mode shows cancel in place of next, and its check boxes show the stored choices
        // without taking taps.
        assertEquals(View.GONE, find(main, R.id.btnNext).getVisibility());
        assertEquals(View.VISIBLE, find(main, R.id.btnCancel).getVisibility());
        assertTrue(box(main, R.id.coveragesList, 0).isChecked());
        assertFalse(box(main, R.id.coveragesList, 0).isClickable());
        assertFalse(box(main, R.id.servicesList, 0).isClickable());

        // Declining the confirmation keeps both stored reservations.
        press(dialogAfter(() -> click(find(main, R.id.btnCancel))), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, new ConBancoDeDados(main).getReservas().size());

        // Confirming sends the cancel request. The outer dialogAfter waits for the result dialog,
        // which may be opened from a worker thread.
        AlertDialog done = dialogAfter(() -> press(dialogAfter(() -> click(find(main, R.id.btnCancel))), DialogInterface.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.cancelation_success), shadowOf(done).getMessage().toString());
        // The local copy is removed on a successful cancel; the refusal case in the next test
        // keeps it.
        assertEquals(1, new ConBancoDeDados(main).getReservas().size());
        // The result dialog's neutral button leads back to the welcome screen.
        screenAfter(main, WelcomeFragment.class, () -> press(done, DialogInterface.BUTTON_NEUTRAL));

        list = consult(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(first, rowText(list, 0, R.id.txtValue));
    }

    @Test
    public void showsTheServiceRefusalsAndKeepsTheLocalCopy() throws Exception {
        MainActivity main = App.launch();
        NewReservationTest.storeProfile();
        String id = reserve(main, 3, 0);
        ListView list = consult(main);
        review(main, list, 0);

        // Cancelled at the service before the tap, so the app's request meets a reservation that
        // is already cancelled.
        cancelElsewhere(main, id);
        AlertDialog refusal = dialogAfter(() -> press(dialogAfter(() -> click(find(main, R.id.btnCancel))), DialogInterface.BUTTON_POSITIVE));
        assertEquals("Reservation not found or already cancelled", shadowOf(refusal).getMessage().toString());
        // The overlay must hide even though the request was refused.
        App.waitFor("the loading overlay to hide", () -> main.findViewById(R.id.loadingFrame).getVisibility() == View.GONE);
        assertEquals(1, new ConBancoDeDados(main).getReservas().size());

        press(refusal, DialogInterface.BUTTON_NEUTRAL);
        screenAfter(main, ConsultReservationFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_back)));
        ListView again = find(main, R.id.lvReservas);
        // The stored row still triggers a fetch, which the service now answers as not found.
        AlertDialog unknown = dialogAfter(() -> again.performItemClick(row(again, 0), 0, 0));
        assertEquals("Reservation not found", shadowOf(unknown).getMessage().toString());
    }
}
