/*
 * Lists the reservations saved in the local database and, when one is tapped, fetches it from the
 * server and opens its summary. onCreateView loads every row through ConBancoDeDados into the
 * reservas field, which both the adapter and the click listener use, so a list position maps
 * straight to a row. callServer runs on a new thread: it builds a consult XML for the code, sends
 * it with RDCarClient.getReservation, and opens ReservationSummaryFragment with the result as
 * JSON. A server error shows a dialog and exhausted retries show a toast, both posted to the UI
 * thread.
 */
package br.com.cyroto.s7.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.adapters.ReservationAdapter;
import br.com.cyroto.s7.db.ConBancoDeDados;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.models.Reservas;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.rest.RDCarClient;
import br.com.cyroto.s7.rest.SimpleWebClient;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.cyroto.s7.util.ReservationXMLWriter;
import br.com.obvotia.flyingturtle.SmarterLog;

import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.ArrayList;

public class ConsultReservationFragment extends BaseNavigationFragment {

    /**
     * Filled in onCreateView; the click listener indexes it, so it must be the same list handed to
     * the adapter.
     */
    private ArrayList<Reservas> reservas;

    public static Fragment newInstance() {
        return new ConsultReservationFragment();
    }

    /**
     * Saripaar rule: the field fails validation when empty, with the required_field string as its
     * message.
     */
    @Required(order = 1, messageResId = R.string.required_field)
    private EditText edtReservationCode;

    private boolean formValid;
    private Validator validator;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new Validator(this);
        // Results land in formValid; a failing EditText gets focus and an inline error, and any
        // other view gets a toast.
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


    private AdapterView.OnItemClickListener itemAction = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SmarterLog.i("Clicked " + position);

            // The position comes from the adapter over this same list, so it is a valid index
            // here.
            Reservas r = reservas.get(position);
            callServer(r.getCodigo());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consult_reservation, container,false);

        ConBancoDeDados dataBase = new ConBancoDeDados(getActivity());
        reservas = dataBase.getReservas();


        ReservationAdapter adapter = new ReservationAdapter(getActivity(), reservas);

        ListView listview = (ListView) rootView.findViewById(R.id.lvReservas);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(itemAction);
        return rootView;
    }

    private void callServer(final String codigo) {
        // The indicator stays up until the last step of the worker thread below.
        showLoading(true);
        new Thread() {
            public void run() {
                String xml = ReservationXMLWriter.generateConsult(codigo);

                try {
                    RDCarClient.getReservation(getActivity(), xml, new OnParseResultCallbackWithError<VehAvail, ErrorRS>() {
                        @Override
                        public void onResult(VehAvail result) {
                            if (result != null) {
                                // A null result opens nothing and shows no message, leaving only
                                // the loading indicator to be hidden.
                                addFragment(ReservationSummaryFragment.newInstance(new Gson().toJson(result, VehAvail.class), true));
                            }
                        }

                        @Override
                        public void onError(final ErrorRS error) {
                            // The dialog is built through runOnUiThread because Android UI objects
                            // must be created on the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getActivity()).setMessage(error.getErrorMessage()).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    }).show();
                                }
                            });
                        }
                    });
                } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                    SmarterLog.i("Falha na conexão, limite de tentativas excedido.");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Runs after a result, a server error or exhausted retries alike.
                showLoading(false);
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again whenever this screen comes back to the front, so the title matches this
        // fragment.
        setScreenTitle(getString(R.string.consult_reservation));
    }
}
