/*
 * Collects the renter's details for a vehicle that has already been chosen and priced, checks
 * them, and sends the reservation. The chosen vehicle, equipment and coverages arrive as JSON
 * strings in the fragment arguments, and onCreate parses them back into objects. onCreateView
 * prefills the form from the stored user profile and wires the buttons. The reserve button runs
 * the validator, copies the fields into the Customer, saves it as the profile, and then builds and
 * sends the reservation XML on a background thread. A successful result is saved in the local
 * database, an email is requested, the navigation stack is cleared through clearStack, and the
 * summary screen is added.
 */
package br.com.cyroto.s7.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.db.ConBancoDeDados;
import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.models.PricedCoverage;
import br.com.cyroto.s7.models.PricedEquip;
import br.com.cyroto.s7.models.Reservas;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.rest.RDCarClient;
import br.com.cyroto.s7.rest.SimpleWebClient;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.cyroto.s7.util.OpenSansCheckBox;
import br.com.cyroto.s7.util.OpenSansText;
import br.com.cyroto.s7.util.ReservationXMLWriter;
import br.com.obvotia.flyingturtle.SmarterLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The validation fields at the bottom carry Saripaar annotations, which the Validator built in
 * onCreate reads from this instance.
 */
public class ReservationFormFragment extends BaseNavigationFragment {
    /**
     * newInstance writes these argument keys and onCreate reads them back, so both sides must use
     * the same constants.
     */
    private static final String ARG_VEH_AVAIL = "VehAvail";
    private static final String ARG_CHECKED_EQUIPS = "CheckedEquips";
    private static final String ARG_CHECKED_COVERAGES = "CheckedCoverages";
    /**
     * The caller passes the three selections already serialized to JSON, so the Bundle holds only
     * plain strings. onCreate turns them back into objects with Gson.
     */
    public static Fragment newInstance(String vehAvail, String checkedEquips, String checkedCoverages) {
        ReservationFormFragment fragment = new ReservationFormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VEH_AVAIL, vehAvail);
        args.putString(ARG_CHECKED_EQUIPS, checkedEquips);
        args.putString(ARG_CHECKED_COVERAGES, checkedCoverages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selections are parsed and the Customer is created only when arguments exist. The
        // reserve handler later fills that same Customer.
        if (getArguments() != null) {
            Gson g = new Gson();
            vehAvail = g.fromJson(getArguments().getString(ARG_VEH_AVAIL), VehAvail.class);
            // The TypeToken keeps the list's element type, so Gson builds PricedEquip items rather
            // than untyped maps. The coverages on the next line rely on this in the same way.
            checkedEquips = g.fromJson(getArguments().getString(ARG_CHECKED_EQUIPS), new TypeToken<ArrayList<PricedEquip>>(){}.getType());
            checkedCoverages = g.fromJson(getArguments().getString(ARG_CHECKED_COVERAGES), new TypeToken<ArrayList<PricedCoverage>>(){}.getType());
            // This is a new Customer, not the stored profile. On reserve its telephone and celular
            // parts are filled from the form, and the whole object then becomes the new profile.
            customer = new Customer();

        }
        // The Validator checks the annotated fields in the order of their order values: name and
        // surname, then both phones, email, CPF, and finally the two terms checkboxes.
        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {
            // Success only sets the flag. The reserve handler reads formValid right after
            // validate() returns, so it depends on the listener having run by then.
            @Override
            public void onValidationSucceeded() {
                formValid = true;
            }

            @Override
            public void onValidationFailed(View failedView, Rule<?> failedRule) {
                // A failure reports one view and the one rule it broke.
                String message = failedRule.getFailureMessage();
                // Clearing the flag matters because a form that passed earlier must not submit
                // after a later edit breaks a rule.
                formValid = false;

                // A text field gets focus and an inline error. Any other view, such as an unticked
                // terms checkbox, gets the message as a toast instead.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is final so the background threads below can post to it and take its
        // context.
        final View rootView = inflater.inflate(R.layout.fragment_reservation_form, container, false);

        OpenSansText btnReservate = (OpenSansText) rootView.findViewById(R.id.btnReservate);

        final OpenSansText btnViewLocationTerms = (OpenSansText) rootView.findViewById(R.id.btnViewLocationTerms);
        btnViewLocationTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms are fetched off the UI thread; the toast and the dialog are posted
                // back to it.
                new Thread() {
                    @Override
                    public void run() {
                        String termos = "";
                        try {
                            // The "cwb" code is passed unchanged to the terms request, and the
                            // payment-terms button passes the same code.
                            termos = RDCarClient.getTerms("cwb", rootView.getContext());
                        } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                            // When the retries run out, termos stays empty. The toast is posted,
                            // and the dialog below still opens, showing that empty text.
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(rootView.getContext(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // A final copy is needed because the Runnable can only capture effectively
                        // final locals, and termos may be reassigned inside the try.
                        final String shownTerms = termos;
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(rootView.getContext())
                                        .setMessage(shownTerms)
                                        .setTitle(R.string.rental_full_terms)
                                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            // The OK button has no action of its own, so pressing
                                            // it only dismisses the dialog.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }.start();
            }
        });

        // This follows the same flow as the rental terms, with the payment terms request and the
        // payment title.
        final OpenSansText btnViewPaymentTerms = (OpenSansText) rootView.findViewById(R.id.btnViewPaymentTerms);
        btnViewPaymentTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms are fetched off the UI thread; the toast and the dialog are posted
                // back to it.
                new Thread() {
                    @Override
                    public void run() {
                        String termos = "";
                        try {
                            termos = RDCarClient.getTermsPayment("cwb", rootView.getContext());
                        } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(rootView.getContext(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        final String shownTerms = termos;
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(rootView.getContext())
                                        .setMessage(shownTerms)
                                        .setTitle(R.string.payment_full_terms)
                                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }.start();
            }
        });

        // These lookups assign the annotated fields. The validator reads those fields each time
        // validate() is called, so they must be set before the reserve button can be pressed.
        chkAcceptLocationTerms = (OpenSansCheckBox) rootView.findViewById(R.id.chkAcceptLocationTerms);
        chkAcceptPaymentTerms = (OpenSansCheckBox) rootView.findViewById(R.id.chkAcceptPaymentTerms);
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


        // When there is no stored profile, every field starts empty.
        Customer userProfile = GlobalContext.getInstance().getConfig().getUserProfile();
        if( userProfile != null){
            // The first space-separated word fills the name and the rest the surname:
            // "Ana Maria Souza" fills "Ana" and "Maria Souza", so saving keeps the whole name.
            String [] names = userProfile.getName().split(" ");
            edtName.setText(names[0]);
            if (names.length > 1) {
                edtLastName.setText(userProfile.getName().substring(names[0].length() + 1));
            }
            // checkNonZeroNumber turns an unset 0 into an empty field. The Required rule then
            // flags the field instead of accepting a visible "0".
            edtDDI.setText(checkNonZeroNumber(userProfile.getTelephone().getCountryCode()));
            edtDDD.setText(checkNonZeroNumber(userProfile.getTelephone().getAreaCityCode()));
            edtPhone.setText(checkNonZeroNumber(userProfile.getTelephone().getPhoneNumber()));
            edtDDICel.setText(checkNonZeroNumber(userProfile.getCelular().getCountryCode()));
            edtDDDCel.setText(checkNonZeroNumber(userProfile.getCelular().getAreaCityCode()));
            edtPhoneCel.setText(checkNonZeroNumber(userProfile.getCelular().getPhoneNumber()));
            edtEmail.setText(userProfile.getEmail());
            // The CPF field is filled from the profile's customer ID, which is also where the
            // reserve handler stores it.
            edtCPF.setText(userProfile.getCustomerID());
        }

        btnReservate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() runs the listener set in onCreate, which rewrites formValid before
                // the check below.
                validator.validate();
                if (formValid){

                    // Both fields are joined with one space; the split used when prefilling
                    // reverses this.
                    customer.setName(edtName.getText().toString() + " " + edtLastName.getText().toString());
                    // The landline values go straight through parseInt and parseLong. The cell
                    // fields go through toInteger and toLong instead, which turn unparsable text
                    // into 0.
                    customer.getTelephone().setCountryCode(Integer.parseInt(edtDDI.getText().toString()));
                    customer.getTelephone().setAreaCityCode(Integer.parseInt(edtDDD.getText().toString()));
                    customer.getTelephone().setPhoneNumber(Long.parseLong(edtPhone.getText().toString()));
                    customer.getCelular().setCountryCode(toInteger(edtDDICel.getText().toString()));
                    customer.getCelular().setAreaCityCode(toInteger(edtDDDCel.getText().toString()));
                    customer.getCelular().setPhoneNumber(toLong(edtPhoneCel.getText().toString()));
                    customer.setEmail(edtEmail.getText().toString());
                    customer.setEmail(customer.getEmail().toLowerCase());
                    customer.setCustomerID(edtCPF.getText().toString());


                    // The profile is saved before the request is sent, so it is kept whatever the
                    // reservation's outcome.
                    GlobalContext.getInstance().getConfig().setUserProfile(customer);

                    showLoading(true);
                    // Kept for the error dialog and toast, which may arrive after the user has left
                    // this screen, when getActivity() is null.
                    final Activity activity = getActivity();
                    new Thread() {
                        @Override
                        public void run() {
                            // The XML is built from the parsed selections and the customer just
                            // filled in, and it is logged before sending.
                            String reservationXML = ReservationXMLWriter.generate(vehAvail, checkedEquips, checkedCoverages, customer);
                            SmarterLog.i(reservationXML);

                            try {
                                // doReservation reports its outcome through the callback: onResult
                                // with the parsed VehAvail, or onError with an ErrorRS. Only
                                // RetriesExceeded is handled here as an exception.
                                RDCarClient.doReservation(activity, reservationXML, new OnParseResultCallbackWithError<VehAvail, ErrorRS>(){

                                    @Override
                                    public void onResult(final VehAvail result) {
                                        // A null result adds nothing beyond the loading indicator
                                        // being switched off after the call.
                                        if( result != null ){
                                            clearStack(new ActionCallback() {
                                                @Override
                                                public void action() {
                                                    // The whole result is kept as JSON, both in the
                                                    // database row and as the summary screen's argument.
                                                    String gsonString = new Gson().toJson(result, VehAvail.class);

                                                    ConBancoDeDados db = new ConBancoDeDados(getActivity());

                                                    // The pattern prints the hour but a literal 00 for
                                                    // the minutes, so a pickup at 14:35 is stored with
                                                    // the time 14:00.
                                                    DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:00");

                                                    Reservas reserva = new Reservas();
                                                    reserva.setGsonString(gsonString);
                                                    // The confirmation ID becomes the reservation code.
                                                    // It is the value stored in the row and the one sent
                                                    // with the email request.
                                                    reserva.setCodigo(result.getVehAvailCore().getConfID());

                                                    reserva.setRetirada(result.getVehRentalCore().getPickupDateTime().toString(fmt));
                                                    reserva.setDevolucao(result.getVehRentalCore().getReturnDateTime().toString(fmt));

                                                    // The row is inserted and the database closed before
                                                    // the email request, so the reservation is saved
                                                    // even if the email step fails.
                                                    db.insertReservas(reserva);
                                                    db.close();

                                                    try {
                                                        // A failed email request only prints its stack
                                                        // trace, and the summary is shown anyway.
                                                        RDCarClient.sendEmail(getActivity(), reserva.getCodigo());
                                                    } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                                                        retriesExceeded.printStackTrace();
                                                    }

                                                    // The summary receives the same JSON that was
                                                    // stored, so it shows exactly what was saved.
                                                    addFragment(ReservationSummaryFragment.newInstance(gsonString,false));
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(final ErrorRS error) {
                                        // The error dialog is built on the captured Activity's UI
                                        // thread and shows the message returned by the server.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new AlertDialog.Builder(activity)
                                                        .setMessage(error.getErrorMessage())
                                                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        }).show();
                                            }
                                        });
                                    }
                                });
                            } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                                // Once retries are exhausted, the failure is logged and the user
                                // sees a connection toast. No reservation is stored.
                                SmarterLog.i("Falha na conexão, limite de tentativas excedido.");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // This line runs after both outcomes, whether the call returned or
                            // RetriesExceeded was caught, and ends the indicator shown before the
                            // thread started.
                            showLoading(false);
                        }
                    }.start();
                }
            }
        });

        return rootView;
    }

    /**
     * Any parse failure returns 0, so an empty cell phone field gives 0, and so does "9x".
     */
    private long toLong(String text) {
        long nr = 0;

        try{
            nr = Long.parseLong(text);
        } catch (Exception ignored){  }

        return nr;
    }

    /**
     * Text outside the int range, such as "3000000000", makes parseInt throw, and the method
     * returns 0.
     */
    private int toInteger(String text) {
        int nr = 0;

        try{
            nr = Integer.parseInt(text);
        } catch (Exception ignored){  }

        return nr;
    }

    /**
     * A stored 41 shows as "41", and a stored 0 shows as an empty string.
     */
    private String checkNonZeroNumber(long number){
        return number != 0? String.valueOf(number) : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when the user comes back to this
        // screen.
        setScreenTitle(getString(R.string.reservation_form));
    }

    /**
     * The chosen vehicle and the two selection lists are filled only from the arguments. The XML
     * writer reads them on reserve.
     */
    private VehAvail vehAvail;
    private ArrayList<PricedEquip> checkedEquips;
    private ArrayList<PricedCoverage> checkedCoverages;
    /**
     * The customer is built in onCreate, filled from the form, and then saved as the profile.
     */
    private Customer customer;

    private Validator validator;
    /**
     * formValid starts false and is rewritten by the listener on every validate() call, so a stale
     * true is never kept after a failed check.
     */
    private boolean formValid;

    @Required(order = 1, messageResId = R.string.required_field)
    private EditText edtName;
    @Required(order = 2, messageResId = R.string.required_field)
    private EditText edtLastName;
    @Required(order = 3, messageResId = R.string.required_field)
    private EditText edtDDI;
    @Required(order = 4, messageResId = R.string.required_field)
    private EditText edtDDD;
    @Required(order = 5, messageResId = R.string.required_field)
    private EditText edtPhone;
    @Required(order = 6, messageResId = R.string.required_field)
    private EditText edtDDICel;
    @Required(order = 7, messageResId = R.string.required_field)
    private EditText edtDDDCel;
    @Required(order = 8, messageResId = R.string.required_field)
    private EditText edtPhoneCel;
    /**
     * Required and Email share order 9. An empty address gets the required message, and a
     * malformed one gets the invalid-email message.
     */
    @Required(order = 9, messageResId = R.string.required_field)
    @Email(order = 9, messageResId = R.string.valid_email)
    private EditText edtEmail;
    @Required(order = 10, messageResId = R.string.required_field)
    private EditText edtCPF;
    /**
     * Both the rental and the payment terms checkboxes must be ticked for validation to pass. A
     * missing tick is reported as a toast, because a checkbox is not an EditText.
     */
    @Checked(order = 11, messageResId = R.string.accept_terms)
    private OpenSansCheckBox chkAcceptLocationTerms;
    @Checked(order = 12, messageResId = R.string.accept_terms)
    private OpenSansCheckBox chkAcceptPaymentTerms;
}
