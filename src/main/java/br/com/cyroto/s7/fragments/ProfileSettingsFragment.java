/*
 * Edits the user profile kept in GlobalContext's config: first and last name, CPF, email and two
 * phones, fixed and mobile, each split into country code, area code and number. onCreateView fills
 * the fields from the stored Customer, showing zero numbers as blank. The save button runs the
 * Saripaar validator and reads formValid right after validate(), relying on the listener having
 * been called during that call. It then builds a fresh Customer from the fields and replaces the
 * stored profile.
 */
package br.com.cyroto.s7.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.util.OpenSansText;
import br.com.obvotia.flyingturtle.SmarterLog;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;

public class ProfileSettingsFragment extends BaseNavigationFragment {

    public static ProfileSettingsFragment newInstance() {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only annotated field in this class, so only the email rule decides formValid.
     */
    @Email(order = 1, messageResId = R.string.valid_email)
    private EditText edtEmail;

    private boolean formValid;
    private Validator validator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }

        // Scans this fragment's annotated fields; the listener below stores the outcome in
        // formValid for the save handler.
        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                formValid = true;
            }

            @Override
            public void onValidationFailed(View failedView, Rule<?> failedRule) {
                String message = failedRule.getFailureMessage();
                formValid = false;

                if (failedView instanceof EditText) {
                    failedView.requestFocus();
                    ((EditText) failedView).setError(message);
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);

        OpenSansText btnSave = (OpenSansText) rootView.findViewById(R.id.btnSave);

        // These locals are final so the click listener can read them; edtEmail is a field because
        // the validator finds rules on fields.
        final EditText edtCPF, edtPhone, edtDDD, edtDDI, edtDDDCel, edtDDICel, edtName, edtLastName,edtPhoneCel;

        edtCPF = (EditText) rootView.findViewById(R.id.edtCPF);
        edtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
        edtPhone = (EditText) rootView.findViewById(R.id.edtPhone);
        edtDDD = (EditText) rootView.findViewById(R.id.edtDDD);
        edtDDI = (EditText) rootView.findViewById(R.id.edtDDI);
        edtPhoneCel = (EditText) rootView.findViewById(R.id.edtPhoneCel);
        edtDDDCel = (EditText) rootView.findViewById(R.id.edtDDDCel);
        edtDDICel = (EditText) rootView.findViewById(R.id.edtDDICel);

        edtName = (EditText) rootView.findViewById(R.id.edtName);
        edtLastName = (EditText) rootView.findViewById(R.id.edtSobrenome);

        Customer userProfile = GlobalContext.getInstance().getConfig().getUserProfile();

        if (userProfile != null) {
            // Split on single spaces. The first word becomes the name and the rest the surname,
            // e.g. "Ana Maria Souza" shows Ana / Maria Souza.
            String[] names = userProfile.getName().split(" ");
            edtName.setText(names[0]);
            if (names.length > 1) {
                // The surname keeps everything after the first word and one space, so doubled
                // spaces survive: "Ana  Souza" splits to Ana, an empty item and Souza, and
                // substring(4) gives " Souza" with a leading space.
                edtLastName.setText(userProfile.getName().substring(names[0].length() + 1));
            }

            // checkNonZeroNumber turns a stored 0 into an empty field, while 12 shows as "12".
            edtDDI.setText(checkNonZeroNumber(userProfile.getTelephone().getCountryCode()));
            edtDDD.setText(checkNonZeroNumber(userProfile.getTelephone().getAreaCityCode()));
            edtPhone.setText(checkNonZeroNumber(userProfile.getTelephone().getPhoneNumber()));

            edtDDICel.setText(checkNonZeroNumber(userProfile.getCelular().getCountryCode()));
            edtDDDCel.setText(checkNonZeroNumber(userProfile.getCelular().getAreaCityCode()));
            edtPhoneCel.setText(checkNonZeroNumber(userProfile.getCelular().getPhoneNumber()));
            edtEmail.setText(userProfile.getEmail());

            edtCPF.setText(userProfile.getCustomerID());
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure leaves formValid false and marks the field, so nothing is saved on
                // this click.
                validator.validate();
                if (formValid) {
                    // A surname of fewer than two characters stops the save without any message or
                    // field error.
                    if (edtLastName.getText().toString().length() < 2) return;

                    Customer customer = new Customer();
                    // Joined with a single space, which the load above splits again into the first
                    // word and the rest.
                    customer.setName(edtName.getText().toString() + " " + edtLastName.getText().toString());
                    try {
                        // Phone fields are lenient: a blank or invalid entry becomes 0, which
                        // shows as blank the next time the screen opens, and the fields below
                        // are still saved.
                        customer.getTelephone().setCountryCode(toInteger(edtDDI.getText().toString()));
                        customer.getTelephone().setAreaCityCode(toInteger(edtDDD.getText().toString()));
                        customer.getTelephone().setPhoneNumber(toLong(edtPhone.getText().toString()));

                        customer.getCelular().setCountryCode(toInteger(edtDDICel.getText().toString()));
                        customer.getCelular().setAreaCityCode(toInteger(edtDDDCel.getText().toString()));
                        customer.getCelular().setPhoneNumber(toLong(edtPhoneCel.getText().toString()));
                        // The CPF is kept as text, so leading zeros survive.
                        customer.setCustomerID(edtCPF.getText().toString());
                    }
                    catch (NumberFormatException e) {

                    }

                    customer.setEmail(edtEmail.getText().toString());
                    // Replaces the stored profile with this new object rather than editing the old
                    // one.
                    GlobalContext.getInstance().getConfig().setUserProfile(customer);

                    SmarterLog.i(GlobalContext.getInstance().getConfig().getUserProfile().generatePrefString());

                    Toast.makeText(getActivity(), R.string.form_save_success, Toast.LENGTH_SHORT).show();

                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shares the settings title with the language screen.
        setScreenTitle(getString(R.string.settings));
    }

    /**
     * Accepts int codes too through widening; zero becomes an empty string and any other value its
     * decimal digits.
     */
    private String checkNonZeroNumber(long num) {
        return num != 0 ? String.valueOf(num) : "";
    }


    /**
     * Any parse failure gives 0: "98765-4321" has a hyphen and comes back as 0, as does an empty
     * field, so a failed number is stored like a blank one.
     */
    private long toLong(String num) {
        try {
            return Long.parseLong(num);
        }
        catch (Exception e) {}

        return 0;
    }

    /**
     * Same fallback for int fields: "" and values past Integer.MAX_VALUE, such as "2147483648",
     * both return 0.
     */
    private int toInteger(String num) {
        try {
            return Integer.parseInt(num);
        }
        catch (Exception e) {}

        return 0;
    }

}
