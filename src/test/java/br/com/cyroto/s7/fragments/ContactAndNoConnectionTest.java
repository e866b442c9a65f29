/*
 * Drives MainActivity under Robolectric through the contact screen and through each screen that
 * calls the network while the service is stopped or gives an answer that is not a list of places.
 * The long test first stores a profile and one reservation with NewReservationTest's helpers.
 * Then, for each job, it reaches the screen while the service answers, stops the service, starts
 * the job, waits for the no-connection toast and checks that the screen still works. Every step
 * shares the toast shadow, so each wait resets it.
 */
package br.com.cyroto.s7.fragments;

import static br.com.cyroto.s7.App.click;
import static br.com.cyroto.s7.App.dialogAfter;
import static br.com.cyroto.s7.App.find;
import static br.com.cyroto.s7.App.row;
import static br.com.cyroto.s7.App.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.App;
import br.com.cyroto.s7.MainActivity;
import br.com.cyroto.s7.db.ConBancoDeDados;
import br.com.cyroto.s7.util.OpenSansCheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11, the contact list, and job 12, every network job with the service unreachable. */
@RunWith(RobolectricTestRunner.class)
public class ContactAndNoConnectionTest {

    /**
     * Compared verbatim with the latest toast, so it must match the app's message character for
     * character.
     */
    static final String NO_CONNECTION = "Não foi possível conectar a internet";

    @After
    public void serviceBack() {
        // This is the same call that brings the service back partway through a test; running it
        // after every test means a test that ends with the service stopped or broken leaves the
        // next one a working service.
        App.service();
    }

    /**
     * Waits for the toast that ends a job after the client's two attempts. Here each attempt
     * against a closed port ends only at Ion's 30 s timeout.
     */
    static void waitForToast() {
        // An explicit limit of 150 is passed here, unlike the other waits, to leave room for both
        // attempts to time out.
        App.waitFor("the no-connection toast", 150, () -> NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
        // Without the reset the old toast would still be the latest, so the next assertNull would
        // fail and the next waitForToast would pass at once instead of waiting for a new failure.
        ShadowToast.reset();
    }

    @Test
    public void contactListsEachRentalLocation() {
        MainActivity main = App.launch();
        screenAfter(main, ContactFragment.class, () -> click(main.findViewById(R.id.contact)));
        ListView list = find(main, R.id.listView);
        // The adapter is set only once the list has arrived, so a null adapter means the list is
        // still loading.
        App.waitFor("the contact list", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        // Each row joins the name, address and phone with line breaks, and row 0 is the airport
        // place.
        assertEquals("Nome: PR - Curitiba - Aeroporto Afonso Pena\n"
                + "Endereço: Av. Rocha Pombo, s/n , São José dos Pinhais , PR , Brasil\n"
                + "Telefone: +55 41 33811234", ((TextView) row(list, 0)).getText().toString());
        assertTrue(((TextView) row(list, 2)).getText().toString().startsWith("Nome: SP - São Paulo - Congonhas\n"));
    }

    @Test
    public void everyNetworkJobEndsInTheToastAndTheAppStaysUsable() {
        MainActivity main = App.launch();
        NewReservationTest.storeProfile();
        // This reservation is made while the service answers; it gives the consult screen a row to
        // open later and is the one counted near the end.
        NewReservationTest.reserve(main, 0, 0);

        // search: the places are chosen while the service answers, then it goes away
        screenAfter(main, ReservableSearchFragment.class, () -> click(main.findViewById(R.id.newReservation)));
        AlertDialog places = dialogAfter(() -> click(find(main, R.id.btnLocalRet)));
        shadowOf(places).clickOnItem(1);
        App.idle();
        // The service is stopped only after the places have loaded, so only the search request
        // itself fails.
        App.stopService();
        click(find(main, R.id.btn_search));
        waitForToast();
        // After the toast the search screen stays in place instead of moving on to the results.
        assertTrue(App.screen(main) instanceof ReservableSearchFragment);

        // terms and reserve: the form is reached while the service answers
        App.service();
        screenAfter(main, ReservableResultsFragment.class, () -> click(find(main, R.id.btn_search)));
        ListView results = find(main, R.id.listView);
        screenAfter(main, ReservationSummaryFragment.class, () -> results.performItemClick(row(results, 0), 0, 0));
        screenAfter(main, ReservationFormFragment.class, () -> click(find(main, R.id.btnNext)));
        ((OpenSansCheckBox) find(main, R.id.chkAcceptLocationTerms)).setChecked(true);
        ((OpenSansCheckBox) find(main, R.id.chkAcceptPaymentTerms)).setChecked(true);
        // The service is stopped after the form is filled, so the terms fetch and the reservation
        // below are the calls that fail.
        App.stopService();
        // the terms are fetched off the main thread: the screen answers while the client retries
        AlertDialog emptyTerms = dialogAfter(() -> {
            click(find(main, R.id.btnViewLocationTerms));
            assertNull(ShadowToast.getTextOfLatestToast());
            waitForToast();
        });
        emptyTerms.dismiss();
        // the user leaves the form while the reservation is under way
        click(find(main, R.id.btnReservate));
        // Back is pressed while the reservation is still retrying, so the toast and the hidden
        // overlay checked next come from a job whose screen is gone.
        screenAfter(main, ReservationSummaryFragment.class, main::onBackPressed);
        waitForToast();
        // The loading overlay raised for the reservation must be hidden even though the user has
        // left the form that raised it.
        App.waitFor("the loading overlay to hide", () -> main.findViewById(R.id.loadingFrame).getVisibility() == View.GONE);

        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_home)));
        screenAfter(main, ReservableSearchFragment.class, () -> click(main.findViewById(R.id.newReservation)));
        // This is a plain click, not dialogAfter, because with no places only the toast is
        // expected, not a choice dialog.
        click(find(main, R.id.btnLocalRet));
        waitForToast();
        // The button is clickable again after the failure, so the user can try once more.
        assertTrue(find(main, R.id.btnLocalRet).isClickable());

        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_home)));
        ListView reservations = ConsultAndCancelTest.consult(main);
        // The list comes from the stored reservation; opening the row asks the service for its
        // details, and that request fails.
        reservations.performItemClick(row(reservations, 0), 0, 0);
        waitForToast();

        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_home)));
        screenAfter(main, ContactFragment.class, () -> click(main.findViewById(R.id.contact)));
        // Nothing is shown right after the screen opens; the toast comes only after the attempts
        // fail.
        assertNull(ShadowToast.getTextOfLatestToast());
        waitForToast();

        // the stored reservation is kept, and with the service back the same screens work again
        assertEquals(1, new ConBancoDeDados(main).getReservas().size());
        App.service();
        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_home)));
        screenAfter(main, ContactFragment.class, () -> click(main.findViewById(R.id.contact)));
        App.waitFor("the contact list", () -> ((ListView) find(main, R.id.listView)).getAdapter() != null);
        assertEquals(4, ((ListView) find(main, R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void anUnreadableListOfPlacesOpensAnEmptyChoice() {
        MainActivity main = App.launch();
        // The service answers with plain text instead of a list of places.
        App.brokenService("Service unavailable", -1);
        screenAfter(main, ReservableSearchFragment.class, () -> click(main.findViewById(R.id.newReservation)));
        AlertDialog places = dialogAfter(() -> click(find(main, R.id.btnLocalRet)));
        // An unreadable answer opens the choice with no entries instead of showing the toast.
        assertEquals(0, places.getListView().getAdapter().getCount());
        assertTrue(find(main, R.id.btnLocalRet).isClickable());
    }
}
