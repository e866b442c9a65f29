package br.com.cyroto.s7.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.adapters.VendorLocationAdapter;
import br.com.cyroto.s7.models.Vendor;
import br.com.cyroto.s7.rest.RDCarClient;
import br.com.cyroto.s7.rest.SimpleWebClient;

import java.util.List;

/**
 * Traz informações referente ao contato da empresa com o cliente.
 *
 */
public class ContactFragment extends BaseNavigationFragment {


    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        try {
            // Called on the UI thread while the view is created, so the screen waits until it
            // returns or gives up retrying.
            List<Vendor> vendors = RDCarClient.getContact(rootView.getContext());

            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setAdapter(new VendorLocationAdapter(getActivity().getApplicationContext(), vendors));

        } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
            // On failure the list is left without an adapter, and only this toast is shown.
            Toast.makeText(getActivity(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenTitle(getString(R.string.contact));
        setMenuVisibility(true);
    }
}
