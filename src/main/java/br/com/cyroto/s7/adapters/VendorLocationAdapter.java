/*
 * Lists rental vendor locations, rendering each one as a single contact text block with name,
 * address and phone. Before the text is built, the address's full Brazilian state name is swapped
 * for its two-letter code. Rows alternate between two view types by position, and each bind looks
 * its text view up again.
 */
package br.com.cyroto.s7.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.models.Vendor;
import br.com.cyroto.s7.util.OpenSansText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorLocationAdapter extends BaseAdapter {

    private final List<Vendor> vendors;
    private final LayoutInflater inflater;

    public VendorLocationAdapter(Context context, List<Vendor> vendors) {
        // Keeps the caller's list, so add and addAll change it as well.
        this.vendors = vendors;
        inflater = LayoutInflater.from(context);
    }

    public void addAll(List<Vendor> vendors) {
        this.vendors.addAll(vendors);
        notifyDataSetChanged();
    }

    public void add(Vendor vendor) {
        vendors.add(vendor);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return vendors == null ? 0 : vendors.size();
    }

    @Override
    public Vendor getItem(int position) {
        return vendors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Vendor vendor = vendors.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_venderlocation, parent, false);
        }

        // No holder is used, so the text view is found on every bind.
        OpenSansText txtContato = (OpenSansText) convertView.findViewById(R.id.txtContato);

        // The name-to-code table is built again for each row that is bound.
        Map<String, String> stateNames = new HashMap<String, String>() {
            {
                put("AC", "Acre");
                put("AL", "Alagoas");
                put("AM", "Amazonas");
                put("AP", "Amapá");
                put("BA", "Bahia");
                put("CE", "Ceará");
                put("DF", "Distrito Federal");
                put("ES", "Espírito Santo");
                put("GO", "Goiás");
                put("MA", "Maranhão");
                put("MT", "Mato Grosso");
                put("MS", "Mato Grosso do Sul");
                put("MG", "Minas Gerais");
                put("PA", "Pará");
                put("PB", "Paraíba");
                put("PR", "Paraná");
                put("PE", "Pernambuco");
                put("PI", "Piauí");
                put("RJ", "Rio de Janeiro");
                put("RN", "Rio Grande do Norte");
                put("RO", "Rondônia");
                put("RS", "Rio Grande do Sul");
                put("RR", "Roraima");
                put("SC", "Santa Catarina");
                put("SE", "Sergipe");
                put("SP", "São Paulo");
                put("TO", "Tocantins");
            }
        };

        // Matches the stored state name against the full names case-insensitively and writes the
        // code back into the vendor's address. For example, "são paulo" becomes "SP". Names that
        // are already codes, or unknown names, find no match and stay as they are, so binding the
        // same vendor again leaves it unchanged.
        for (Map.Entry<String, String> entry : stateNames.entrySet()) {
            String abbreviation = entry.getKey();
            String fullName = entry.getValue();

            if (fullName.toLowerCase().equals(vendor.getAddress().getStateName().toLowerCase())) {
                vendor.getAddress().setStateName(abbreviation);
                break;
            }
        }

        // The state code appears both before the company short name and inside the address line.
        // The phone is built as + international code, area code, then number, separated by spaces.
        String con = "Nome: " + vendor.getAddress().getStateName() + " - " + vendor.getCompanyShortName() + "\n" +
                "Endereço: " +
                vendor.getAddress().getAddressLine() + " , " +
                vendor.getAddress().getCity() + " , " +
                vendor.getAddress().getStateName() + " , " +
                vendor.getAddress().getCountry() + "\n" +
                "Telefone: +" + vendor.getIntAreaCodeTelephone() + " " + vendor.getAreaCodeTelephone() + " " + vendor.getTelephone();

        txtContato.setText(con);

        return convertView;
    }
}
