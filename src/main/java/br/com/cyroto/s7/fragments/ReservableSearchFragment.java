/*
 * Lets the user pick pickup and return dates, hours and places, then runs an availability search
 * and opens the results screen. The two DateTime fields hold the chosen times. Date dialogs and
 * hour seek bars update those fields, refresh the labels, and rewrite startDate and endDate in the
 * shared searchParameters JSON object. The place buttons load a location list on a background
 * thread, cache it in cities, and store the chosen entry as a JSON string under withdrawalCity or
 * deliveryCity. The search button needs both places set, calls the search service off the UI
 * thread, and hands the results and the parameters to the results fragment as JSON strings.
 */
package br.com.cyroto.s7.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.models.LocationDetails;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.rest.RDCarClient;
import br.com.cyroto.s7.rest.SimpleWebClient;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.cyroto.s7.util.OpenSansText;
import br.com.obvotia.flyingturtle.SmarterLog;
import br.com.obvotia.flyingturtle.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReservableSearchFragment extends BaseNavigationFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Chosen pickup time. The seek bar sets its hour and a date change keeps that hour; the fmt
     * pattern prints minutes and seconds as 00 whatever they hold.
     */
    private DateTime withdrawalDateTime;
    private DateTime deliveryDateTime;
    /**
     * Request body for the search. It is created near the end of onCreateView, and every handler
     * that writes to it runs only on a user action after that point.
     */
    private JsonObject searchParameters;
    /**
     * Rebuilt whenever the pickup date changes, because the dialog takes its starting date from
     * deliveryDateTime at the moment it is created.
     */
    private DatePickerDialog deliveryDatePicker;
    /**
     * Location list shared by both place buttons: whichever button loads it first fills it, and
     * later taps on either button reuse it.
     */
    private ArrayList<LocationDetails> cities;

    public ReservableSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Stores two strings in the arguments, and onCreate copies them into mParam1 and mParam2.
     */
    public static ReservableSearchFragment newInstance(String param1, String param2) {
        ReservableSearchFragment fragment = new ReservableSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reservable_search, container, false);
        final OpenSansText txtDeliveryTime = (OpenSansText) rootView.findViewById(R.id.delivery_time_text);
        LinearLayout deliveryDate = (LinearLayout) rootView.findViewById(R.id.delivery_date);
        final OpenSansText txtDeliveryDate = (OpenSansText) rootView.findViewById(R.id.delivery_date_text);
        final OpenSansText txtWithdrawalTime = (OpenSansText) rootView.findViewById(R.id.withdrawal_time_text);
        LinearLayout withdrawalDate = (LinearLayout) rootView.findViewById(R.id.withdrawal_date);
        final OpenSansText txtWithdrawalDate = (OpenSansText) rootView.findViewById(R.id.withdrawal_date_text);

        // progressBar1 shows while the pickup button loads locations, and progressBar2 while the
        // return button loads them.
        final ProgressBar progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        final ProgressBar progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressBar2);

        // The default pickup is tomorrow at hour 12 and the return is one day later at the same
        // hour.
        withdrawalDateTime = DateTime.now().plusDays(1).withHourOfDay(12).withMinuteOfHour(0);
        deliveryDateTime = withdrawalDateTime.plusDays(1);

        // fmt builds the request values with minutes and seconds forced to 00, so hour 14 prints
        // as "... 14:00:00"; humanReadable is used only for labels.
        final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:00:00");
        final DateTimeFormatter humanReadable = DateTimeFormat.forPattern("EEE, MMM dd, yyyy");
        txtWithdrawalDate.setText(TextUtils.capitalize(withdrawalDateTime.toString(humanReadable)));
        txtDeliveryDate.setText(TextUtils.capitalize(deliveryDateTime.toString(humanReadable)));


        final DatePickerDialog withdrawalDatePicker = createJodaDateDialog(withdrawalDateTime, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month arrives one-based through createJodaDateDialog; the current hour is
                // kept, and minutes, seconds and millis are reset to zero.
                withdrawalDateTime = withdrawalDateTime.withDate(year, monthOfYear, dayOfMonth).withTime(withdrawalDateTime.getHourOfDay(), 0, 0, 0);

                txtWithdrawalDate.setText(TextUtils.capitalize(withdrawalDateTime.toString(humanReadable)));
                searchParameters.addProperty("startDate", withdrawalDateTime.toString(fmt));
                // A new pickup date moves the return to one day later at the pickup hour and
                // writes both request dates. It also rebuilds the return dialog so that it opens
                // on the new return date.
                deliveryDateTime = withdrawalDateTime.plusDays(1);
                txtDeliveryDate.setText(TextUtils.capitalize(deliveryDateTime.toString(humanReadable)));
                searchParameters.addProperty("endDate", deliveryDateTime.toString(fmt));
                deliveryDatePicker = getEndDate(txtDeliveryDate, fmt, humanReadable);
            }
        });
        withdrawalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawalDatePicker.show();
            }
        });

        deliveryDatePicker = getEndDate(txtDeliveryDate, fmt, humanReadable);
        deliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryDatePicker.show();
            }
        });

        // Formats hours on a 12-hour clock, so progress 14 becomes "02:00 PM".
        final DateTimeFormatter hourFmt = DateTimeFormat.forPattern("hh:00 a");

        SeekBar withdrawalTimeSeekbar = (SeekBar) rootView.findViewById(R.id.withdrawal_time_seekbar);
        withdrawalTimeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the hour of day, so the bar's range has to stay
                // within 0 to 23 or withHourOfDay throws.
                withdrawalDateTime = withdrawalDateTime.withHourOfDay(progress);
                SmarterLog.i("Changed hour of day: " + withdrawalDateTime.getHourOfDay());
                txtWithdrawalTime.setText(withdrawalDateTime.toString(hourFmt));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Request dates are written only when a drag ends, not on each progress step; both
                // are rewritten even though only the pickup hour changed.
                searchParameters.addProperty("startDate", withdrawalDateTime.toString(fmt));
                searchParameters.addProperty("endDate", deliveryDateTime.toString(fmt));
            }
        });
        // Sets the bar to the current pickup hour; when that differs from the bar's value,
        // onProgressChanged fills the time label. This runs before searchParameters exists, which
        // is fine because only onStopTrackingTouch writes to it.
        withdrawalTimeSeekbar.setProgress(withdrawalDateTime.getHourOfDay());

        SeekBar deliveryTimeSeekbar = (SeekBar) rootView.findViewById(R.id.delivery_time_seekbar);
        deliveryTimeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving this bar changes only the return hour and its label; the pickup time is
                // not touched.
                deliveryDateTime = deliveryDateTime.withHourOfDay(progress);
                txtDeliveryTime.setText(deliveryDateTime.toString(hourFmt));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                searchParameters.addProperty("startDate", withdrawalDateTime.toString(fmt));
                searchParameters.addProperty("endDate", deliveryDateTime.toString(fmt));
            }
        });
        // As with the pickup bar, this fills the return time label from deliveryDateTime before
        // any request values exist.
        deliveryTimeSeekbar.setProgress(deliveryDateTime.getHourOfDay());


        // startTime and endTime are always "0" in this class; the chosen hours travel inside
        // startDate and endDate.
        searchParameters = new JsonObject();
        searchParameters.addProperty("startDate", withdrawalDateTime.toString(fmt));
        searchParameters.addProperty("endDate", deliveryDateTime.toString(fmt));
        searchParameters.addProperty("startTime", "0");
        searchParameters.addProperty("endTime", "0");

        OpenSansText btPesquisar = (OpenSansText) rootView.findViewById(R.id.btn_search);
        btPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmarterLog.i(withdrawalDateTime.toString(fmt));
                SmarterLog.i(searchParameters.getAsJsonPrimitive("startDate").getAsString());
                // The two place keys are set only by the place dialogs, so the search stops with a
                // toast until a place has been chosen.
                if (searchParameters.get("withdrawalCity") == null || searchParameters.get("deliveryCity") == null) {
                    Toast.makeText(getActivity(), "Preencha os endereços", Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading(true);
                // The search runs on a worker thread, and showLoading(false) at the end runs after
                // the call returns or after a RetriesExceeded failure.
                new Thread(){
                    public void run(){
                        try {
                            RDCarClient.simpleSearchReservable(getActivity(),
                                searchParameters, new OnParseResultCallbackWithError<ArrayList<VehAvail>, ErrorRS>() {
                                @Override
                                public void onResult(ArrayList<VehAvail> result) {
                                    if (result != null) {
                                        // A null result opens nothing. The list is serialized with
                                        // its generic type and the parameters as a JSON string,
                                        // which matches what ReservableResultsFragment decodes.
                                        addFragment(ReservableResultsFragment.newInstance(new Gson().toJson(result, new TypeToken<ArrayList<VehAvail>>(){}.getType()), searchParameters.toString()));
                                    }
                                }

                                @Override
                                public void onError(final ErrorRS error) {
                                    SmarterLog.i("Show some error");
                                    SmarterLog.i(error.getErrorMessage());
                                    // Dialogs have to be built on the UI thread, so the error
                                    // message is posted there from the worker.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new AlertDialog.Builder(getActivity())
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
                            // RetriesExceeded is the only exception caught here, and its toast is
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        showLoading(false);
                    }
                }.start();
            }
        });

        // The pickup dialog writes to both of these labels, and the return dialog writes only to
        // the second one.
        final TextView txtCidadeRetirada = (TextView) rootView.findViewById(R.id.withdrawal_city);
        final TextView txtCidadeDevolucao = (TextView) rootView.findViewById(R.id.txtDropOffPlace);
        View btnCidadeR = rootView.findViewById(R.id.btnLocalRet);
        btnCidadeR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button ignores taps while the list loads, so repeated taps do not start
                // parallel loads. It is enabled again when the dialog or the no-connection toast
                // is shown.
                v.setClickable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Loads only while the cache is null or empty; the progress bar is
                            // made visible from the UI thread before the call starts.
                            if (cities == null || cities.size() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar1.setVisibility(View.VISIBLE);
                                    }
                                });
                                // Pickup loads come from getRentalLocations and return loads from
                                // getCities, but both fill this same field.
                                cities = RDCarClient.getRentalLocations(getActivity());
                            }
                            // A null list gives an empty array, so the dialog shows no items
                            // instead of failing on cities.get.
                            final String[] elements = new String[cities == null ? 0 :cities.size()];
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            int len = elements.length;
                            for (int i = 0; i < len; i++) {
                                elements[i] = cities.get(i).getInfo();
                            }
                            // Choosing a pickup place sets both the pickup and the return place,
                            // in the labels and in the request; the return button can then change
                            // only the return place.
                            dialog.setItems(elements, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtCidadeRetirada.setText(elements[which]);
                                            txtCidadeDevolucao.setText(elements[which]);
                                        }
                                    });
                                    // The location is stored as a JSON string inside the JSON
                                    // object, which is why the results screen parses it a second
                                    // time.
                                    searchParameters.addProperty("withdrawalCity", new Gson().toJson(cities.get(which), LocationDetails.class));
                                    searchParameters.addProperty("deliveryCity", new Gson().toJson(cities.get(which), LocationDetails.class));
                                    SmarterLog.i("Texto alterado para: " + elements[which]);
                                }
                            });
                            // Showing the dialog, re-enabling the button and hiding the progress
                            // bar are done together on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.show();
                                    v.setClickable(true);
                                    progressBar1.setVisibility(View.INVISIBLE);
                                }
                            });

                        } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                                    v.setClickable(true);
                                    progressBar1.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                }).start();

            }
        });

        View btnCidadeD = rootView.findViewById(R.id.btnLocalDev);
        btnCidadeD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same guard as on the pickup button: taps are ignored until the dialog or the
                // no-connection toast appears.
                v.setClickable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cities == null || cities.size() == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar2.setVisibility(View.VISIBLE);
                                    }
                                });
                                // This button loads from getCities, while the pickup button uses
                                // getRentalLocations; since both fill the same cache, the first
                                // load decides the list that both dialogs show.
                                cities = RDCarClient.getCities(getActivity());
                            }
                            final String[] elements = new String[cities == null ? 0 :cities.size()];
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            int len = elements.length;
                            for (int i = 0; i < len; i++) {
                                elements[i] = cities.get(i).getInfo();
                            }
                            dialog.setItems(elements, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtCidadeDevolucao.setText(elements[which]);
                                        }
                                    });
                                    // Only the return place changes here; the pickup place set by
                                    // the other dialog stays as it was.
                                    searchParameters.addProperty("deliveryCity", new Gson().toJson(cities.get(which), LocationDetails.class));
                                    SmarterLog.i("Texto alterado para: " + elements[which]);
                                }
                            });

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.show();
                                    v.setClickable(true);
                                    progressBar2.setVisibility(View.INVISIBLE);
                                }
                            });
                        } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                                    v.setClickable(true);
                                    progressBar2.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                }).start();

            }
        });


        return rootView;
    }

    /**
     * Builds the return date dialog from the current deliveryDateTime, so it has to be rebuilt
     * after that field moves. A picked date keeps the return hour and is refused with a toast when
     * it falls before pickup. For example, with pickup at hour 14, a return on the same day at
     * hour 12 is refused, while the same day at hour 14 or later is accepted because isAfter is
     * false for equal times.
     */
    private DatePickerDialog getEndDate(final OpenSansText txtDeliveryDate, final DateTimeFormatter fmt, final DateTimeFormatter humanReadable) {
        return createJodaDateDialog(deliveryDateTime, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                DateTime newTime = deliveryDateTime.withDate(year, monthOfYear, dayOfMonth).withTime(deliveryDateTime.getHourOfDay(), 0, 0, 0);
                if (withdrawalDateTime.isAfter(newTime)) {
                    Toast.makeText(getActivity(), "Data de devolução não pode ser menor que a data de retirada", Toast.LENGTH_SHORT).show();
                    return;
                }
                deliveryDateTime = newTime;
                txtDeliveryDate.setText(TextUtils.capitalize(deliveryDateTime.toString(humanReadable)));
                searchParameters.addProperty("endDate", deliveryDateTime.toString(fmt));
            }
        });
    }

    /**
     * Wraps a DatePickerDialog that opens on dateTime and passes one-based months to the listener.
     * For example, Joda month 3 opens the picker on index 2, and picking that month passes 3 back.
     */
    private DatePickerDialog createJodaDateDialog(DateTime dateTime,final DatePickerDialog.OnDateSetListener listener) {
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, Joda months are one-based
                listener.onDateSet(view, year, monthOfYear+1, dayOfMonth);
            }
        }, dateTime.getYear(), dateTime.getMonthOfYear()-1, dateTime.getDayOfMonth());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it comes back after the user returns from the
        // results screen.
        setScreenTitle(getString(R.string.search_and_rent_your_car));
    }
}
