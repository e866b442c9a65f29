/*
 * Shows a rental offer that arrives as a JSON-serialized VehAvail, covering locations, dates,
 * vehicle features, rates and price breakdown. It builds one checkbox per priced coverage and per
 * priced equipment item. Each checkbox listener adds or removes its item from a shared selection
 * list and recomputes the displayed total through calcTotal. For a new offer, Next passes the
 * original JSON and both selections, serialized back to JSON, to the reservation form. For a
 * confirmed or reviewed reservation, every item is locked checked and the confirmation ID is
 * shown. In review mode a Cancel button sends a cancellation request on a background thread.
 */
package br.com.cyroto.s7.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.db.ConBancoDeDados;
import br.com.cyroto.s7.models.Charge;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.models.PricedCoverage;
import br.com.cyroto.s7.models.PricedEquip;
import br.com.cyroto.s7.models.RentalRate;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.models.VehRentalCore;
import br.com.cyroto.s7.models.Vehicle;
import br.com.cyroto.s7.rest.RDCarClient;
import br.com.cyroto.s7.rest.SimpleWebClient;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.cyroto.s7.util.OpenSansText;
import br.com.cyroto.s7.util.ReservationXMLWriter;
import br.com.obvotia.flyingturtle.SmarterLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressWarnings("ALL")
public class ReservationSummaryFragment extends BaseNavigationFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_RESERVATION = "reservation";
    private static final String ARG_RESERVATION_REVIEW = "isAreservationReview";
    /**
     * Raw offer JSON, kept so the Next button can forward it to the form unchanged; it is parsed
     * again in onCreateView.
     */
    private String vehAvailJson;
    /**
     * Items currently ticked. Checkbox listeners fill these lists, and both calcTotal and the Next
     * button read them. They are recreated on each onCreateView before any listener can fire.
     */
    private ArrayList<PricedCoverage> checkedCoverages;
    private ArrayList<PricedEquip> checkedEquips;
    /**
     * Base amount for calcTotal: the rate's total vehicle charges, set near the end of
     * onCreateView.
     */
    private float subTotal;
    /**
     * Taken from the offer's confirmation flag; together with reservationReview it decides whether
     * items are locked and which title onResume sets.
     */
    private boolean reservationMade;
    private boolean reservationReview;

    /**
     * Both values go into the arguments bundle rather than fields, so they are restored when the
     * system recreates the fragment.
     */
    public static ReservationSummaryFragment newInstance(String reservation, boolean isReservationReview) {
        ReservationSummaryFragment fragment = new ReservationSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RESERVATION, reservation);
        args.putBoolean(ARG_RESERVATION_REVIEW, isReservationReview);
        fragment.setArguments(args);
        return fragment;
    }

    public ReservationSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when present; otherwise the JSON stays null and the review flag
        // stays false.
        if (getArguments() != null) {
            this.vehAvailJson = getArguments().getString(ARG_RESERVATION);
            this.reservationReview = getArguments().getBoolean(ARG_RESERVATION_REVIEW);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reservation_summary, container, false);

        OpenSansText btnNext = (OpenSansText) rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // The TypeToken gives Gson the full generic list type, so each element is
                // serialized as PricedEquip or PricedCoverage.
                String checkedEquipsJson = gson.toJson(checkedEquips, new TypeToken<ArrayList<PricedEquip>>() {
                }.getType());
                String checkedCoveragesJson = gson.toJson(checkedCoverages, new TypeToken<ArrayList<PricedCoverage>>() {
                }.getType());
                // The form receives the untouched offer JSON plus the two selection lists as JSON
                // strings.
                addFragment(ReservationFormFragment.newInstance(vehAvailJson, checkedEquipsJson, checkedCoveragesJson));
            }
        });
        // Declared final because the checkbox listeners created below write the running total into
        // it.
        final OpenSansText txtTotal = (OpenSansText) rootView.findViewById(R.id.total);
        final OpenSansText txtTotalCurrency = (OpenSansText) rootView.findViewById(R.id.totalCurrency);

        OpenSansText txtTravaEletrica = (OpenSansText) rootView.findViewById(R.id.txtTravaEletrica);
        OpenSansText txtVidroEletrico = (OpenSansText) rootView.findViewById(R.id.txtVidroEletrico);
        OpenSansText txtTransmissionAuto = (OpenSansText) rootView.findViewById(R.id.txtTransmissionAuto);
        OpenSansText txtTransmissao = (OpenSansText) rootView.findViewById(R.id.txtTransmissao);
        OpenSansText txtArCondicionado = (OpenSansText) rootView.findViewById(R.id.txtArCondicionado);
        OpenSansText txtCapacidade = (OpenSansText) rootView.findViewById(R.id.txtCapacidade);
        ImageView carPicture = (ImageView) rootView.findViewById(R.id.carPicture);
        OpenSansText txtSubTotal = (OpenSansText) rootView.findViewById(R.id.subTotal);
        OpenSansText txtDailyRate = (OpenSansText) rootView.findViewById(R.id.dailyRate);
        OpenSansText txtDailyRateCurrency = (OpenSansText) rootView.findViewById(R.id.dailyRateCurrency);
        OpenSansText txtDescricao = (OpenSansText) rootView.findViewById(R.id.txtDescricao);
        OpenSansText txtName = (OpenSansText) rootView.findViewById(R.id.txtName);
        OpenSansText txtRetirada = (OpenSansText) rootView.findViewById(R.id.localRetirada);
        OpenSansText txtDevolucao = (OpenSansText) rootView.findViewById(R.id.localDevolucao);
        OpenSansText txtDataRetirada = (OpenSansText) rootView.findViewById(R.id.dataRetirada);
        OpenSansText txtDataDevolucao = (OpenSansText) rootView.findViewById(R.id.dataDevolucao);
        OpenSansText txtNumDiarias = (OpenSansText) rootView.findViewById(R.id.numDiarias);
        OpenSansText txtDiariasDetalhe = (OpenSansText) rootView.findViewById(R.id.detailsDailyRate);
        OpenSansText txtTaxesAdmin = (OpenSansText) rootView.findViewById(R.id.taxesAdmin);
        OpenSansText txtServicesFees = (OpenSansText) rootView.findViewById(R.id.taxesServices);
        OpenSansText txtNumHoras = (OpenSansText) rootView.findViewById(R.id.numHoras);
        OpenSansText txtNumValorHoras = (OpenSansText) rootView.findViewById(R.id.numValorHoras);

        SmarterLog.i(vehAvailJson);
        Gson gson = new Gson();
        // Final so the cancellation callbacks can read the confirmation ID from it later.
        final VehAvail vehAvail = gson.fromJson(vehAvailJson, VehAvail.class);
        Vehicle vehicle = vehAvail.getVehAvailCore().getVehicle();

        reservationMade = vehAvail.getVehAvailCore().isConfirmation();
        // A confirmed offer and a review both hide Next and show the confirmation block with the
        // offer's confirmation ID.
        if (reservationMade || reservationReview) {
            btnNext.setVisibility(View.GONE);
            rootView.findViewById(R.id.reservationConfirmation).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.confirmationID)).setText(vehAvail.getVehAvailCore().getConfID());
        }

        if (reservationReview) {
            OpenSansText btnCancel = (OpenSansText) rootView.findViewById(R.id.btnCancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks for confirmation first; only the positive button starts the request,
                    // and the negative button just dismisses.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.cancelation_confirmation)
                            .setTitle(R.string.cancel_reservation)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showLoading(true);
                                            // The request runs on a worker thread, so each UI
                                            // change inside it is posted back with runOnUiThread.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    // The cancellation XML is built from the same
                                                    // confirmation ID shown on screen.
                                                    String xml = ReservationXMLWriter.generateCancelation(vehAvail.getVehAvailCore().getConfID());
                                                    try {
                                                        RDCarClient.cancelReservation(getActivity(), xml, new OnParseResultCallbackWithError<String, ErrorRS>() {
                                                            @Override
                                                            public void onResult(String result) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // After the server accepts, the local stored
                                                                        // reservation with this confirmation ID is deleted
                                                                        // before the success dialog appears.
                                                                        ConBancoDeDados db = new ConBancoDeDados(getActivity());
                                                                        db.deleteReserva(vehAvail.getVehAvailCore().getConfID());

                                                                        new AlertDialog.Builder(getActivity())
                                                                                .setMessage(R.string.cancelation_success)
                                                                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        // Once the user acknowledges, the back stack is
                                                                                        // cleared.
                                                                                        clearStack(null);
                                                                                    }
                                                                                })
                                                                                .show();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(final ErrorRS error) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The server's error message is shown as-is; the
                                                                        // dialog's Ok button only dismisses it.
                                                                        new AlertDialog.Builder(getActivity())
                                                                                .setMessage(error.getErrorMessage())
                                                                                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {

                                                                                    }
                                                                                })
                                                                                .show();
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                                                        // RetriesExceeded means the client gave up
                                                        // connecting, so the user gets a short toast instead
                                                        // of a dialog.
                                                        SmarterLog.i("Falha na conexão, limite de tentativas excedido.");
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(getActivity(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                    // Hidden whichever way the request ended.
                                                    showLoading(false);
                                                }
                                            }.start();
                                        }
                                    })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }

        VehRentalCore vrc = vehAvail.getVehRentalCore();
        txtRetirada.setText(vrc.getPickUpLocation().getAddress().toString());
        txtDevolucao.setText(vrc.getReturnLocation().getAddress().toString());

        // The pattern prints the hour followed by a literal ":00", so minutes are dropped, not
        // rounded: a pickup at 14:35 shows the hour 14 as 14:00.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:00");
        txtDataRetirada.setText(vrc.getPickupDateTime().toString(fmt));
        txtDataDevolucao.setText(vrc.getReturnDateTime().toString(fmt));

        // Coverages come from VehAvailInfo, while equipment below comes from VehAvailCore.
        ArrayList<PricedCoverage> pricedCoverages = vehAvail.getVehAvailInfo().getPricedCoverages();

        LinearLayout coveragesLinearList = (LinearLayout) rootView.findViewById(R.id.coveragesList);
        checkedCoverages = new ArrayList<>();
        checkedEquips = new ArrayList<>();

        // Incremented for every coverage, including ones with no Coverage object that never
        // receive an ID.
        int coverageCheckBoxId = 345;
        for (final PricedCoverage pricedCoverage : pricedCoverages) {
            final View coverageView = inflater.inflate(R.layout.inc_coverage_checkbox, coveragesLinearList, false);
            String itemName = "";
            final CheckBox checkBox = (CheckBox) coverageView.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedCoverages.add(pricedCoverage);
                    } else {
                        // List.remove(Object) drops the first entry that equals this coverage,
                        // undoing the add above.
                        checkedCoverages.remove(pricedCoverage);
                    }
                    txtTotal.setText(String.format("%.2f", calcTotal()));
                }
            });
            // A required item gets a "required - " prefix and is checked and made unclickable, so
            // the user cannot remove it.
            if (pricedCoverage.isRequired()) {
                itemName += getString(R.string.required) + " - ";
                checkBox.setChecked(true);
                checkBox.setClickable(false);
            } else if (reservationMade || reservationReview) {
                checkBox.setChecked(true);
                checkBox.setClickable(false);
            }
            OpenSansText price = (OpenSansText) coverageView.findViewById(R.id.itemPrice);
            // The unit charge is joined in by plain string conversion, without currency
            // formatting, unlike the equipment price below.
            price.setText("R$ " + pricedCoverage.getCharge().getCalculation().getUnitCharge() + "/" + getString(R.string.day));
            PricedCoverage.Coverage coverage = pricedCoverage.getCoverage();
            // Without a Coverage object the checkbox keeps the layout's default text and gets no
            // ID.
            if (coverage != null) {
                itemName += pricedCoverage.getCoverage().getDescription();
                itemName += " (" + pricedCoverage.getCoverage().getName() + ")\n";
                String extraInfo = pricedCoverage.getCoverage().getText();
                // The observation is appended after a blank line only when it differs from the
                // empty string.
                if (!"".equalsIgnoreCase(pricedCoverage.getCoverage().getObservation())) {
                    extraInfo = extraInfo + "\n\n" + pricedCoverage.getCoverage().getObservation();
                }
                // The span starts right after the label, so only the detail text is shrunk. For
                // example, a label "Basic (B)\n" has length 10, so characters from index 10 to the
                // end render at 60% size.
                int start = itemName.length();
                SpannableString spannableString = new SpannableString(itemName + extraInfo);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(.6f);
                spannableString.setSpan(sizeSpan, start, spannableString.length(), 0);

                // Coverage checkboxes get consecutive IDs starting at 345. Equipment checkboxes
                // below count from 0.
                checkBox.setId(coverageCheckBoxId);
                checkBox.setText(spannableString);
            }

            coveragesLinearList.addView(coverageView);
            // Because this counter advances even when no ID was set, IDs follow list position: the
            // third coverage would use 347.
            coverageCheckBoxId++;
        }


        ArrayList<PricedEquip> pricedEquips = vehAvail.getVehAvailCore().getPricedEquips();

        LinearLayout pricedEquipsLinearList = (LinearLayout) rootView.findViewById(R.id.servicesList);
        int equipCheckBoxId = 0;
        // Mirrors the coverage loop: the listener is attached before any pre-checking, and checked
        // items go into checkedEquips.
        for (final PricedEquip pricedEquip : pricedEquips) {
            final View equipsView = inflater.inflate(R.layout.inc_equips_checkbox, pricedEquipsLinearList, false);
            String itemName = "";
            final CheckBox checkBox = (CheckBox) equipsView.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedEquips.add(pricedEquip);
                    } else {
                        checkedEquips.remove(pricedEquip);
                    }
                    txtTotal.setText(String.format("%.2f", calcTotal()));
                }
            });
            if (pricedEquip.isRequired()) {
                itemName += getString(R.string.required) + " - ";
                checkBox.setChecked(true);
                checkBox.setClickable(false);
            } else if (reservationMade || reservationReview) {
                checkBox.setChecked(true);
                checkBox.setClickable(false);
            }
            // Brazilian Portuguese currency format: a unit charge of 25.5 prints as "R$ 25,50".
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));

            OpenSansText equipPriceDay = (OpenSansText) equipsView.findViewById(R.id.itemPrice);
            equipPriceDay.setText(defaultFormat.format(pricedEquip.getCharge().getCalculation().getUnitCharge()) + "/" + getString(R.string.day));
            OpenSansText itemDescription = (OpenSansText) equipsView.findViewById(R.id.itemDescription);
            // The description line is shown only when it is non-empty; otherwise it is removed
            // from the layout with GONE.
            if (!"".equalsIgnoreCase(pricedEquip.getDescription())) {
                itemDescription.setText(pricedEquip.getDescription());
                itemDescription.setVisibility(View.VISIBLE);
            } else {
                itemDescription.setVisibility(View.GONE);

            }
            itemName += pricedEquip.getName();

            // IDs count up from 0 in list order, one per equipment item.
            checkBox.setId(equipCheckBoxId);
            checkBox.setText(itemName);
            pricedEquipsLinearList.addView(equipsView);
            equipCheckBoxId++;
        }


        Vehicle.Group vehGroup = vehicle.getGroup();

        txtName.setText(vehicle.getMakeModelName());
        txtDescricao.setText(vehGroup.getModels());
        // Combines door, passenger and bag counts into one line, each followed by its localized
        // word.
        txtCapacidade.setText(vehGroup.getDoorCount() + " " + getString(R.string.doors) + ", " + vehGroup.getPassangers() + " " + getString(R.string.passengers) + ", " + vehGroup.getBags() + " " + getString(R.string.bags));

        txtArCondicionado.setText(vehGroup.isAirConditionInd() ? getString(R.string.yes) : getString(R.string.no));

        txtTransmissao.setText(vehGroup.getTransmissionType());
        txtTransmissionAuto.setText(vehGroup.isTransmissionAutomatic() ? getString(R.string.yes) : getString(R.string.no));
        txtVidroEletrico.setText(vehGroup.isElectricWindows() ? getString(R.string.yes) : getString(R.string.no));
        txtTravaEletrica.setText(vehGroup.isElectricDoorLocks() ? getString(R.string.yes) : getString(R.string.no));

        RentalRate rentalRate = vehAvail.getVehAvailCore().getRentalRate();
        // String.format without a locale uses the device default, so 89.9 may print as "89.90" or
        // "89,90".
        String dailyRateVal = String.format("%.2f", rentalRate.getDailyRate());

        SmarterLog.i("" + rentalRate.getDailyRate());
        txtDailyRate.setText(dailyRateVal);

        int qtdHoras = 0;
        double valHoras = 0;
        int qtdDias = 0;
        double valDias = 0;
        // Only the first vehicle charge is read, so at least one must exist. Entries whose unit
        // name is exactly "Hour" or "Day" fill the hourly and daily rows. A later match overwrites
        // an earlier one, and a unit with no entry shows 0.
        for (Charge.Calculation calculation : rentalRate.getVehicleCharges().get(0).getCalculations()) {
            if (calculation.getUnitName().equals("Hour")) {
                qtdHoras = calculation.getQuantity();
                valHoras = calculation.getUnitCharge();
            }
            if (calculation.getUnitName().equals("Day")) {
                qtdDias = calculation.getQuantity();
                valDias = calculation.getUnitCharge();
            }
        }
        txtNumValorHoras.setText("R$" + String.format("%.2f", valHoras));
        txtNumHoras.setText(Integer.toString(qtdHoras));
        txtNumDiarias.setText(String.valueOf(qtdDias));
        txtDiariasDetalhe.setText("R$" + String.format("%.2f", valDias));
        subTotal = rentalRate.getTotalVehicleCharges();
        SmarterLog.i(gson.toJson(rentalRate, RentalRate.class));
        txtSubTotal.setText("R$" + String.format("%.2f", subTotal));

        // Taxes and service fees are only displayed; calcTotal does not add them.
        txtTaxesAdmin.setText("R$" + String.format("%.2f", rentalRate.getTotalTaxes()));
        txtServicesFees.setText("R$" + String.format("%.2f", rentalRate.getTotalServiceFees()));
        // With subTotal 300, one checked equipment totalling 45.5 and one coverage totalling 60,
        // this shows "405.50" (with the decimal separator of the device locale).
        txtTotal.setText(String.format("%.2f", calcTotal()));
        SmarterLog.i("Got Here so far.");
        showLoading(false);
        // Picasso fetches the picture asynchronously and fills the ImageView when it arrives.
        Picasso.with(getActivity())
                .load(vehicle.getPictureUrl())
                .into(carPicture);
        return rootView;
    }

    /**
     * Sums subTotal with the total charge (not the per-day unit charge) of every ticked equipment
     * and coverage. If an item appears twice in a list, it is counted twice.
     */
    private float calcTotal() {
        float total = subTotal;
        for (PricedEquip equip : checkedEquips) {
            total += equip.getCharge().getTotalCharge();
        }

        for (PricedCoverage pCoverage : checkedCoverages) {
            total += pCoverage.getCharge().getTotalCharge();
        }

        return total;
    }

    @Override
    public void onResume() {
        super.onResume();
        showTopMenu(true);
        // Confirmed or reviewed reservations are titled as a summary; a new, unconfirmed offer
        // gets the confirmation title.
        if (reservationMade || reservationReview) {
            setScreenTitle(getString(R.string.reservation_summary));
        } else {
            setScreenTitle(getString(R.string.reservation_confirmation));
        }
    }
}
