/*
 * Tests the two screens of the side menu under Robolectric: the profile at menu position 0 and the
 * language at position 1. The profile test walks through the save checks in order, then reopens
 * the screen to see the stored Customer loaded back. The language test follows a choice from the
 * radio labels to the locale, then to the restart that Save asks for, then to the texts the
 * service sends. Both tests read and change the config held by the GlobalContext singleton, which
 * the app's screens and these assertions share.
 */
package br.com.cyroto.s7.fragments;

import static br.com.cyroto.s7.App.click;
import static br.com.cyroto.s7.App.find;
import static br.com.cyroto.s7.App.row;
import static br.com.cyroto.s7.App.screenAfter;
import static br.com.cyroto.s7.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.App;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.MainActivity;
import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.models.LanguageEnum;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the profile and the language screens of the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndLanguageTest {

    static void openMenuEntry(MainActivity main, int position, Class<? extends BaseNavigationFragment> screen) {
        // Waits until the given screen is shown, so the caller can read its views at once.
        screenAfter(main, screen, () -> App.openMenuEntry(main, position));
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) find(main, id)).setText(text);
    }

    @Test
    public void profileChecksEmailAndSurnameThenStoresTheCustomer() {
        MainActivity main = App.launch();
        openMenuEntry(main, 0, ProfileSettingsFragment.class);
        // An empty name shows that no profile is stored yet.
        assertEquals("", text(main, R.id.edtName));
        type(main, R.id.edtName, "Ana");
        type(main, R.id.edtSobrenome, "Souza");
        type(main, R.id.edtDDI, "55");
        type(main, R.id.edtDDD, "41");
        type(main, R.id.edtPhone, "33334444");
        type(main, R.id.edtCPF, "12345678900");
        type(main, R.id.edtEmail, "ana@");

        click(find(main, R.id.btnSave));
        assertEquals("Enter a valid e-mail", ((EditText) find(main, R.id.edtEmail)).getError().toString());
        // The refused save stores nothing.
        assertNull(GlobalContext.getInstance().getConfig().getUserProfile());

        type(main, R.id.edtEmail, "ana@example.com");
        type(main, R.id.edtSobrenome, "S");
        click(find(main, R.id.btnSave));
        assertNull(GlobalContext.getInstance().getConfig().getUserProfile());
        // A one-letter surname is refused without a toast, and still nothing is stored.
        assertNull(ShadowToast.getTextOfLatestToast());

        type(main, R.id.edtSobrenome, "Souza");
        click(find(main, R.id.btnSave));
        // Only now is the profile stored, with the first name and surname joined by a space and
        // the phone read as a number.
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
        Customer saved = GlobalContext.getInstance().getConfig().getUserProfile();
        assertEquals("Ana Souza", saved.getName());
        assertEquals(33334444L, saved.getTelephone().getPhoneNumber());
        assertEquals("12345678900", saved.getCustomerID());

        // Leaving and reopening the screen reloads the fields from the stored profile; the mobile
        // area code was never typed, so it stays empty.
        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_back)));
        openMenuEntry(main, 0, ProfileSettingsFragment.class);
        assertEquals("Ana", text(main, R.id.edtName));
        assertEquals("Souza", text(main, R.id.edtSobrenome));
        assertEquals("41", text(main, R.id.edtDDD));
        assertEquals("", text(main, R.id.edtDDDCel));
        assertEquals("ana@example.com", text(main, R.id.edtEmail));

        // without a landline, the mobile and the CPF are still stored
        type(main, R.id.edtPhone, "");
        type(main, R.id.edtPhoneCel, "999998888");
        click(find(main, R.id.btnSave));
        saved = GlobalContext.getInstance().getConfig().getUserProfile();
        // An empty landline is stored as 0 instead of being refused.
        assertEquals(0, saved.getTelephone().getPhoneNumber());
        assertEquals(999998888L, saved.getCelular().getPhoneNumber());
        assertEquals("12345678900", saved.getCustomerID());
    }

    @Test
    public void languageChoiceSwitchesTheAppAndTheServiceTexts() {
        MainActivity main = App.launch();
        openMenuEntry(main, 1, LanguageSettingFragment.class);
        // The chosen language carries a check mark, and the other one is padded with spaces.
        assertEquals("  ✓  English", text(main, R.id.rUS));
        assertEquals("        Español", text(main, R.id.rES));

        ((RadioButton) find(main, R.id.rES)).setChecked(true);
        // Running the looper lets any work posted by the radio change finish before the labels are
        // read.
        App.idle();
        assertEquals(LanguageEnum.ES, GlobalContext.getInstance().getConfig().getLanguage());
        assertEquals("  ✓  Español", text(main, R.id.rES));
        assertEquals("        English", text(main, R.id.rUS));
        // The activity's locale changes at once, before Save is pressed.
        assertEquals(new Locale("es", "ES"), main.getResources().getConfiguration().getLocales().get(0));

        click(find(main, R.id.btnSave));
        // Save finishes the activity and starts a new one; the test builds the new activity from
        // the captured intent, as the system would.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        App.idle();
        // The new activity and its side menu come up in Spanish.
        assertEquals("Nueva reserva", text(again, R.id.newReservation));
        ListView menu = again.findViewById(R.id.listView);
        assertEquals("Mi perfil", ((TextView) row(menu, 0)).getText().toString());

        // the service's texts: group models, coverage texts and terms
        ListView results = NewReservationTest.search(again, 0, 0, 1, 10, 10);
        assertEquals("Gol, Onix o similar", NewReservationTest.rowText(results, 0, R.id.txtDescricao));
        screenAfter(again, ReservationSummaryFragment.class, () -> results.performItemClick(row(results, 0), 0, 0));
        // The coverage row holds the description and, after a line break, its observation.
        assertTrue(App.box(again, R.id.coveragesList, 0).getText().toString().startsWith("Obligatorio - Protección del vehículo (LDW)\nCubre daños"));
        screenAfter(again, ReservationFormFragment.class, () -> click(find(again, R.id.btnNext)));
        AlertDialog terms = App.dialogAfter(() -> click(find(again, R.id.btnViewPaymentTerms)));
        assertTrue(shadowOf(terms).getMessage().toString().startsWith("Términos de pago:"));

        // a new start of the app applies the stored choice again
        Configuration english = new Configuration();
        english.setLocale(Locale.US);
        GlobalContext app = GlobalContext.getInstance();
        app.getResources().updateConfiguration(english, app.getResources().getDisplayMetrics());
        // The resources are reset to US English and onCreate runs again; the Spanish string shows
        // that start-up applies the stored choice over the current configuration.
        app.onCreate();
        assertEquals("Nueva reserva", app.getString(R.string.new_reservation));
    }

    @Test
    public void eachLanguageSetsItsLocale() {
        App.launch();
        GlobalContext.UserConfig config = GlobalContext.getInstance().getConfig();
        config.setLanguage(LanguageEnum.BR);
        // setLanguage applies the locale at once, without a restart.
        assertEquals("Nova reserva", GlobalContext.getInstance().getString(R.string.new_reservation));
        assertEquals(new Locale("pt", "BR"), GlobalContext.getInstance().getResources().getConfiguration().getLocales().get(0));
        config.setLanguage(LanguageEnum.US);
        assertEquals("New reservation", GlobalContext.getInstance().getString(R.string.new_reservation));
        // A fresh UserConfig starts in US English.
        assertEquals(LanguageEnum.US, new GlobalContext.UserConfig().getLanguage());
    }
}
