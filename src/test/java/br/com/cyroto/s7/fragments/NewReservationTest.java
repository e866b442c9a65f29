/*
 * Runs a reservation end to end from the welcome screen under Robolectric: search, results, a
 * summary with coverages and equipment, the form and the confirmation, plus the checks that stop
 * each step. The static helpers drive widgets as a user does: date pickers through their OK
 * button, seek bars through a full drag and place dialogs by item. They wait for each screen with
 * screenAfter. ContactAndNoConnectionTest and ProfileAndLanguageTest reuse search, storeProfile,
 * reserve and rowText. The tests rebuild expected prices from daily and hourly rates, adding a 5%
 * tax and a 12% fee, each rounded to cents.
 */
package br.com.cyroto.s7.fragments;

import static br.com.cyroto.s7.App.box;
import static br.com.cyroto.s7.App.click;
import static br.com.cyroto.s7.App.dialogAfter;
import static br.com.cyroto.s7.App.find;
import static br.com.cyroto.s7.App.row;
import static br.com.cyroto.s7.App.screenAfter;
import static br.com.cyroto.s7.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.App;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.MainActivity;
import br.com.cyroto.s7.db.ConBancoDeDados;
import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.models.Reservas;
import br.com.cyroto.s7.util.OpenSansCheckBox;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 8: search, results, quote and reservation, from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class NewReservationTest {

    /**
     * Builds expected amounts with two decimals, so 99.9 gives 99.90; String.format uses the
     * default locale, so the decimal separator follows that locale.
     */
    static String money(double value) {
        return String.format("%.2f", value);
    }

    /** Picks a date in the open date picker and confirms it. */
    static void pickDate(DateTime date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run from 1 to 12 and the picker's run from 0 to 11, so March (3) is passed
        // as 2.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // Confirming through the OK button runs the dialog's date listener, as a user's tap does;
        // updateDate alone only moves the picker.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Moves a seek bar as a user's drag does. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone would skip the start and stop callbacks; wrapping it gives the
        // listener the three calls a real drag makes, so work done only in onStopTrackingTouch
        // also runs.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        // Runs the work the listener posted, so the caller reads updated labels.
        App.idle();
    }

    /**
     * From the welcome screen: new reservation, the pickup place (which sets both places), maybe
     * another return place, pickup in 5 days at startHour, return days later at endHour, Search.
     * Returns the results screen's list.
     */
    static ListView search(MainActivity main, int pickup, int dropOff, int days, int startHour, int endHour) {
        screenAfter(main, ReservableSearchFragment.class, () -> click(main.findViewById(R.id.newReservation)));
        AlertDialog places = dialogAfter(() -> click(find(main, R.id.btnLocalRet)));
        // The names are read before choosing, so the labels can be compared with the dialog's own
        // entries.
        CharSequence[] names = shadowOf(places).getItems();
        shadowOf(places).clickOnItem(pickup);
        App.idle();
        assertEquals(names[pickup].toString(), text(main, R.id.withdrawal_city));
        assertEquals(names[pickup].toString(), text(main, R.id.txtDropOffPlace));
        // With the same index, the copied return place is kept and no second dialog opens, as in
        // search(main, 2, 2, ...).
        if (dropOff != pickup) {
            AlertDialog returns = dialogAfter(() -> click(find(main, R.id.btnLocalDev)));
            shadowOf(returns).clickOnItem(dropOff);
            App.idle();
            // Choosing the return place leaves the pickup place as it was.
            assertEquals(names[pickup].toString(), text(main, R.id.withdrawal_city));
            assertEquals(names[dropOff].toString(), text(main, R.id.txtDropOffPlace));
        }
        // Starting five days ahead keeps both dates in the future whenever the test runs; the
        // return date is the start plus the given number of days.
        DateTime start = DateTime.now().plusDays(5);
        click(find(main, R.id.withdrawal_date));
        pickDate(start);
        // The progress stands for the hour: a progress of 9 and 15 later shows up as 09:00 and
        // 15:00 in the stored reservation.
        drag(find(main, R.id.withdrawal_time_seekbar), startHour);
        click(find(main, R.id.delivery_date));
        pickDate(start.plusDays(days));
        drag(find(main, R.id.delivery_time_seekbar), endHour);
        // For example, search(main, 0, 1, 2, 9, 15) asks for pickup at 09:00 in five days and
        // return at 15:00 two days later, which is 2 days and 6 hours.
        screenAfter(main, ReservableResultsFragment.class, () -> click(find(main, R.id.btn_search)));
        return find(main, R.id.listView);
    }

    /** The profile the form starts from. */
    static void storeProfile() {
        // The full name is one string; the form splits it into first name and surname, as the
        // later checks of edtName and edtSobrenome show.
        Customer profile = new Customer();
        profile.setName("Ana Souza");
        profile.setEmail("ana@example.com");
        // getTelephone and getCelular are filled in place, so a new Customer must already hold
        // both objects.
        profile.getTelephone().setCountryCode(55);
        profile.getTelephone().setAreaCityCode(41);
        profile.getTelephone().setPhoneNumber(33334444L);
        profile.getCelular().setCountryCode(55);
        profile.getCelular().setAreaCityCode(41);
        profile.getCelular().setPhoneNumber(999998888L);
        profile.setCustomerID("12345678900");
        // The profile is stored on the GlobalContext singleton, where the form reads it, and it
        // stays there for the later steps of the same test.
        GlobalContext.getInstance().getConfig().setUserProfile(profile);
    }

    /** Reserves the first vehicle of a search through the screens, with the stored profile, and returns home; gives its id. */
    static String reserve(MainActivity main, int pickup, int dropOff) {
        // The return is two days after pickup, from 10:00 to 12:00, which is 2 days and 2 hours
        // for any pair of places.
        ListView results = search(main, pickup, dropOff, 2, 10, 12);
        screenAfter(main, ReservationSummaryFragment.class, () -> results.performItemClick(row(results, 0), 0, 0));
        screenAfter(main, ReservationFormFragment.class, () -> click(find(main, R.id.btnNext)));
        ((OpenSansCheckBox) find(main, R.id.chkAcceptLocationTerms)).setChecked(true);
        ((OpenSansCheckBox) find(main, R.id.chkAcceptPaymentTerms)).setChecked(true);
        // Reserving goes back to the summary screen, which shows the confirmation only after the
        // service's answer arrives, hence the wait.
        screenAfter(main, ReservationSummaryFragment.class, () -> click(find(main, R.id.btnReservate)));
        App.waitFor("the confirmed summary", () -> find(main, R.id.reservationConfirmation).getVisibility() == View.VISIBLE);
        // The id is read before leaving, while the summary screen is still shown.
        String id = text(main, R.id.confirmationID);
        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_home)));
        return id;
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void searchesQuotesAndReservesFromTheWelcomeScreen() {
        MainActivity main = App.launch();
        storeProfile();

        // Curitiba to Porto Alegre, 2 days and 6 hours: the economy group costs 2 x 99.90 + 6 x 15.00.
        ListView results = search(main, 0, 1, 2, 9, 15);
        assertEquals("Curitiba - Aeroporto Afonso Pena - São José dos Pinhais/PR", text(main, R.id.withdrawal_city));
        assertEquals("Porto Alegre - Centro - Porto Alegre/RS", text(main, R.id.delivery_city));
        // The list has one row per vehicle group.
        assertEquals(3, results.getAdapter().getCount());
        double rental = 2 * 99.90 + 6 * 15.00;
        // A rental of 289.80 gives a tax of 14.49 and a fee of 34.776, rounded to 34.78, so
        // vehicleTotal is 339.07.
        double vehicleTotal = rental + 14.49 + 34.78; // 5% ISS and 12% fee, rounded to cents
        assertEquals("VW Gol", rowText(results, 0, R.id.txtName));
        assertEquals("Gol, Onix or similar", rowText(results, 0, R.id.txtDescricao));
        // The row's price is the daily rate without a currency sign, and its total has "R$ " with
        // a space, while the summary's subTotal below has no space.
        assertEquals(money(99.90), rowText(results, 0, R.id.txtPreco));
        assertEquals("R$ " + money(vehicleTotal), rowText(results, 0, R.id.txtTotal));
        assertEquals("Mileage: unlimited", rowText(results, 0, R.id.txtRentalDistance));
        // Row 0 has unlimited mileage and row 1 has a 400 km limit.
        assertEquals("Mileage: 400 km", rowText(results, 1, R.id.txtRentalDistance));
        ImageView picture = (ImageView) row(results, 0).findViewById(R.id.ivCar);
        // The picture is loaded after the row is shown, so the test waits for it.
        App.waitFor("the vehicle picture", () -> picture.getDrawable() != null);

        screenAfter(main, ReservationSummaryFragment.class, () -> results.performItemClick(row(results, 0), 0, 0));
        assertEquals("VW Gol", text(main, R.id.txtName));
        assertEquals("Av. Rocha Pombo, s/n - São José dos Pinhais/PR - 83010-900", text(main, R.id.localRetirada));
        assertEquals("2", text(main, R.id.numDiarias));
        // A pickup at 9:00 and a return at 15:00 two days later split into 2 daily and 6 hourly
        // units.
        assertEquals("6", text(main, R.id.numHoras));
        assertEquals("R$" + money(vehicleTotal), text(main, R.id.subTotal));
        // The required coverage (LDW, 2 x 39.90) and equipment (toll tag, 2 x 5.00) are on and locked.
        assertTrue(box(main, R.id.coveragesList, 0).isChecked());
        assertFalse(box(main, R.id.coveragesList, 0).isClickable());
        assertTrue(box(main, R.id.servicesList, 0).isChecked());
        assertFalse(box(main, R.id.servicesList, 0).isClickable());
        assertTrue(box(main, R.id.coveragesList, 0).getText().toString().startsWith("Required - Vehicle protection (LDW)"));
        // 339.07 plus 79.80 and 10.00 gives 428.87 before any choice is made.
        double total = vehicleTotal + 79.80 + 10.00;
        assertEquals(money(total), text(main, R.id.total));
        click(box(main, R.id.coveragesList, 1)); // third party protection, 2 x 24.90
        // 428.87 + 49.80 = 478.67.
        assertEquals(money(total + 49.80), text(main, R.id.total));
        click(box(main, R.id.servicesList, 2)); // GPS, 2 x 12.00
        // 478.67 + 24.00 = 502.67.
        assertEquals(money(total + 49.80 + 24.00), text(main, R.id.total));
        click(box(main, R.id.coveragesList, 1));
        // Unchecking the protection takes the 49.80 off again, giving 452.87 with the GPS kept.
        assertEquals(money(total + 24.00), text(main, R.id.total));

        screenAfter(main, ReservationFormFragment.class, () -> click(find(main, R.id.btnNext)));
        // The stored profile fills the form, with the name split at the space and the area code in
        // its own field.
        assertEquals("Ana", text(main, R.id.edtName));
        assertEquals("Souza", text(main, R.id.edtSobrenome));
        assertEquals("41", text(main, R.id.edtDDD));
        // The terms are fetched while the service answers, so the dialog holds the terms text,
        // unlike the empty dialog in ContactAndNoConnectionTest.
        AlertDialog terms = dialogAfter(() -> click(find(main, R.id.btnViewLocationTerms)));
        assertTrue(shadowOf(terms).getMessage().toString().startsWith("Rental terms:"));
        terms.dismiss();
        assertEquals("999998888", text(main, R.id.edtPhoneCel));
        ((EditText) find(main, R.id.edtCPF)).setText("98765432100");
        ((OpenSansCheckBox) find(main, R.id.chkAcceptLocationTerms)).setChecked(true);
        ((OpenSansCheckBox) find(main, R.id.chkAcceptPaymentTerms)).setChecked(true);

        screenAfter(main, ReservationSummaryFragment.class, () -> click(find(main, R.id.btnReservate)));
        App.waitFor("the confirmed summary", () -> find(main, R.id.reservationConfirmation).getVisibility() == View.VISIBLE);
        String id = text(main, R.id.confirmationID);
        // Confirmation numbers begin with JUC, as the client test also checks.
        assertTrue(id.startsWith("JUC"));
        assertEquals(View.GONE, find(main, R.id.btnNext).getVisibility());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // the chosen GPS and the required items are in the reservation
        assertEquals(2, ((android.widget.LinearLayout) find(main, R.id.servicesList)).getChildCount());
        assertEquals(1, ((android.widget.LinearLayout) find(main, R.id.coveragesList)).getChildCount());

        ArrayList<Reservas> stored = new ConBancoDeDados(main).getReservas();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getCodigo());
        // The seek-bar hours 9 and 15 reach the stored pickup and return times.
        assertTrue(stored.get(0).getRetirada().endsWith(" 09:00"));
        assertTrue(stored.get(0).getDevolucao().endsWith(" 15:00"));
        // The e-mail goes out after the confirmation, so the test waits for the service's outbox
        // and takes its last entry as this reservation's mail.
        App.waitFor("the e-mail", () -> !App.service().outbox.isEmpty());
        String mail = App.service().outbox.get(App.service().outbox.size() - 1);
        assertTrue(mail.startsWith("To: ana@example.com\n"));
        assertTrue(mail.contains(id));
        // The CPF typed in the form, 98765432100, replaced the profile's 12345678900.
        assertEquals("98765432100", GlobalContext.getInstance().getConfig().getUserProfile().getCustomerID());
    }

    @Test
    public void aSecondSearchPricesOneDayAtTheSamePlace() {
        MainActivity main = App.launch();
        // The same place for pickup and return, at the same hour one day later, gives 1 day and 0
        // hours.
        ListView results = search(main, 2, 2, 1, 10, 10);
        assertEquals(text(main, R.id.withdrawal_city), text(main, R.id.delivery_city));
        assertEquals("Jeep Compass", rowText(results, 2, R.id.txtName));
        // 289.90 gives a tax of 14.495, rounded to 14.50, and a fee of 34.788, rounded to 34.79,
        // so the vehicle total is 339.19.
        double vehicleTotal = 289.90 + 14.50 + 34.79;
        assertEquals("R$ " + money(vehicleTotal), rowText(results, 2, R.id.txtTotal));

        screenAfter(main, ReservationSummaryFragment.class, () -> results.performItemClick(row(results, 2), 2, 2));
        assertEquals("1", text(main, R.id.numDiarias));
        assertEquals("0", text(main, R.id.numHoras));
        // Only one day of the required LDW and toll tag is added: 339.19 + 39.90 + 5.00 = 384.09.
        assertEquals(money(vehicleTotal + 39.90 + 5.00), text(main, R.id.total));
    }

    @Test
    public void searchRefusesMissingPlacesEarlyReturnsAndWhatTheServiceRefuses() {
        MainActivity main = App.launch();
        screenAfter(main, ReservableSearchFragment.class, () -> click(main.findViewById(R.id.newReservation)));
        // No places are chosen, so the screen refuses before calling the service.
        click(find(main, R.id.btn_search));
        assertEquals("Preencha os endereços", ShadowToast.getTextOfLatestToast());

        DateTime start = DateTime.now().plusDays(3);
        click(find(main, R.id.withdrawal_date));
        pickDate(start);
        // The return text is kept to show that a refused return date leaves the field unchanged.
        String shownReturn = text(main, R.id.delivery_date_text);
        click(find(main, R.id.delivery_date));
        // The screen itself refuses a return date one day before pickup.
        pickDate(start.minusDays(1));
        assertEquals("Data de devolução não pode ser menor que a data de retirada", ShadowToast.getTextOfLatestToast());
        assertEquals(shownReturn, text(main, R.id.delivery_date_text));

        // A return at the very pickup hour passes the screen's check, and the service refuses it.
        click(find(main, R.id.delivery_date));
        pickDate(start);
        AlertDialog places = dialogAfter(() -> click(find(main, R.id.btnLocalRet)));
        shadowOf(places).clickOnItem(0);
        App.idle();
        AlertDialog refusal = dialogAfter(() -> click(find(main, R.id.btn_search)));
        // The service's refusal text is shown in a dialog, not a toast.
        assertEquals("The return must be after the pickup", shadowOf(refusal).getMessage().toString());
    }

    @Test
    public void formRefusesEmptyFieldsInvalidEmailAndUncheckedTerms() {
        MainActivity main = App.launch();
        storeProfile();
        ListView results = search(main, 1, 1, 1, 10, 10);
        screenAfter(main, ReservationSummaryFragment.class, () -> results.performItemClick(row(results, 0), 0, 0));
        screenAfter(main, ReservationFormFragment.class, () -> click(find(main, R.id.btnNext)));
        // The outbox is counted now, so the end can show that no e-mail went out.
        int sent = App.service().outbox.size();

        ((EditText) find(main, R.id.edtPhone)).setText("");
        click(find(main, R.id.btnReservate));
        // The empty field gets an error text of its own.
        assertEquals("Required field", ((EditText) find(main, R.id.edtPhone)).getError().toString());
        ((EditText) find(main, R.id.edtPhone)).setText("33334444");
        ((EditText) find(main, R.id.edtEmail)).setText("ana@example");
        click(find(main, R.id.btnReservate));
        // An address with no dot after the at sign is refused.
        assertEquals("Enter a valid e-mail", ((EditText) find(main, R.id.edtEmail)).getError().toString());
        ((EditText) find(main, R.id.edtEmail)).setText("ana@example.com");
        ((OpenSansCheckBox) find(main, R.id.chkAcceptLocationTerms)).setChecked(true);
        click(find(main, R.id.btnReservate));
        // Only the location terms are checked, and both boxes are needed.
        assertEquals("You must accept the terms", ShadowToast.getTextOfLatestToast());

        // None of the three refusals changed anything: the screen is the same, the overlay is
        // hidden, no reservation is stored and no mail was sent.
        assertTrue(App.screen(main) instanceof ReservationFormFragment);
        assertEquals(View.GONE, main.findViewById(R.id.loadingFrame).getVisibility());
        assertTrue(new ConBancoDeDados(main).getReservas().isEmpty());
        assertEquals(sent, App.service().outbox.size());
    }
}
