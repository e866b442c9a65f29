/*
 * Shows the company's vendor contact locations in a list, fetched by RDCarClient.getContact each
 * time the view is created. The network call runs on a worker thread and hands its result back
 * with rootView.post. The result arrives either as a VendorLocationAdapter on the ListView or as a
 * toast when the client gives up retrying.
 */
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
        final View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        // The list is fetched off the UI thread, so the screen stays responsive while the client
        // retries; the adapter or the toast is posted back.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the list arrives or retries run out.
                    final List<Vendor> vendors = RDCarClient.getContact(rootView.getContext());

                    // View.post runs the Runnable on the UI thread, where the ListView may be
                    // changed.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            ListView listView = (ListView) rootView.findViewById(R.id.listView);
                            // The adapter gets the application context rather than the activity's.
                            listView.setAdapter(new VendorLocationAdapter(rootView.getContext().getApplicationContext(), vendors));
                        }
                    });

                } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(rootView.getContext(), "Não foi possível conectar a internet", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenTitle(getString(R.string.contact));
        // Marks this fragment's options-menu items as visible to the host.
        setMenuVisibility(true);
    }
}
