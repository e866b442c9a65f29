/*
 * Shows the results of a vehicle availability search. The fragment arguments carry the available
 * vehicles as a JSON array string and the search criteria as a JSON object string. onCreateView
 * decodes both, fills the pickup and return place labels, and lists the vehicles. Tapping a
 * vehicle serializes it back to JSON and pushes a reservation summary screen.
 */
package br.com.cyroto.s7.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.adapters.AvailAdapter;
import br.com.cyroto.s7.models.LocationDetails;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.util.OpenSansText;
import br.com.obvotia.flyingturtle.SmarterLog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ReservableResultsFragment extends BaseNavigationFragment {
    private static final String ARG_RESULT = "result";
    private static final String ARG_SEARCH_ARGS = "searchArgs";
    private String result;
    private String searchArgs;

    public ReservableResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Both values are JSON strings so they fit in a Bundle; the search screen builds them from its
     * result list and from its search parameters object.
     */
    public static ReservableResultsFragment newInstance(String result, String searchArgs) {
        ReservableResultsFragment fragment = new ReservableResultsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RESULT, result);
        args.putString(ARG_SEARCH_ARGS, searchArgs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are only copied here and decoded later in onCreateView; with no arguments
        // both fields stay null.
        if (getArguments() != null) {
            result = getArguments().getString(ARG_RESULT);
            searchArgs = getArguments().getString(ARG_SEARCH_ARGS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reservable_results, container, false);

        final Gson gson = new Gson();
        // The anonymous TypeToken keeps the element type, so Gson builds VehAvail objects rather
        // than generic maps.
        final ArrayList<VehAvail> vehAvails = gson.fromJson(result, new TypeToken<ArrayList<VehAvail>>(){}.getType());
        SmarterLog.i(result);
        SmarterLog.i("Total cars: " + vehAvails.size());
        JsonObject args = gson.fromJson(searchArgs, JsonObject.class);

        OpenSansText retirada = (OpenSansText) rootView.findViewById(R.id.withdrawal_city);

        // The withdrawalCity property holds a string that is itself JSON for a LocationDetails, so
        // it is parsed a second time before its info text is shown.
        retirada.setText(gson.fromJson(args.get("withdrawalCity").getAsString(), LocationDetails.class).getInfo());

        OpenSansText devolucao = (OpenSansText) rootView.findViewById(R.id.delivery_city);
        devolucao.setText(gson.fromJson(args.get("deliveryCity").getAsString(), LocationDetails.class).getInfo());

        final AvailAdapter adapter = new AvailAdapter(getActivity(), vehAvails);
        ListView listview = (ListView) rootView.findViewById(R.id.listView);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VehAvail vehAvail = adapter.getItem(position);

                // The loading state is switched on before the summary fragment is added; nothing
                // in this class switches it off again.
                showLoading(true);
                Gson gson = new Gson();
                String reservationJson = gson.toJson(vehAvail, VehAvail.class);
                SmarterLog.i(reservationJson);
                addFragment(ReservationSummaryFragment.newInstance(reservationJson, false));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it comes back when the user returns from the
        // summary screen.
        setScreenTitle(getString(R.string.search_result));
    }
}
