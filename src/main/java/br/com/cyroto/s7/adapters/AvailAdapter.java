/*
 * Binds vehicle availability results to a list whose rows are filled from each item's VehAvail
 * core: picture, daily rate, total, group models, make/model name and rental distance. Consecutive
 * rows alternate between two view types so the backgrounds form stripes. Rows are reused through a
 * ViewHolder stored in each view's tag.
 */
package br.com.cyroto.s7.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.models.RentalRate;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.models.Vehicle;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AvailAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, so addAll and add also change that list,
     * and any outside change shows on the next notify.
     */
    private final ArrayList<VehAvail> vehAvails;
    private final LayoutInflater inflater;

    public AvailAdapter(Context context, ArrayList<VehAvail> vehAvails) {
        this.vehAvails = vehAvails;
        inflater = LayoutInflater.from(context);
    }

    public void addAll(ArrayList<VehAvail> vehAvails) {
        this.vehAvails.addAll(vehAvails);

        notifyDataSetChanged();
    }

    public void add(VehAvail vehAvail) {
        vehAvails.add(vehAvail);

        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return vehAvails.size();
    }

    @Override
    public VehAvail getItem(int position) {
        return vehAvails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are type 0 and odd positions are type 1. For example, position 0 gets the
        // listcell_odd_bg color and position 1 gets white.
        return position % 2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VehAvail vehAvail = vehAvails.get(position);

        // A new row is inflated only when no recycled one is offered. The holder caches its child
        // views so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reservable_search_result_listcell, parent, false);
            ViewHolder holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final Vehicle vehicle = vehAvail.getVehAvailCore().getVehicle();
        final RentalRate rentalRate = vehAvail.getVehAvailCore().getRentalRate();

        // Picasso loads the vehicle picture into the cached ImageView.
        Picasso.with(holder.convertView.getContext()).load(vehicle.getPictureUrl()).into(holder.image);

        // Both prices use two decimals in the default locale; a daily rate of 89.5 shows as 89.50,
        // or 89,50 under a comma-decimal locale. The total also gets an R$ prefix.
        holder.txtPreco.setText(String.format("%.2f", rentalRate.getDailyRate()));
        holder.txtTotal.setText("R$ " + String.format("%.2f", rentalRate.getTotalVehicleCharges()));
        holder.txtDescricao.setText(vehicle.getGroup().getModels());
        holder.txtName.setText(vehicle.getMakeModelName());
        // An unlimited distance shows the franchise label with the unlimited text. Otherwise it
        // shows the quantity and unit name, such as "franchise: 100 km".
        if(vehAvail.getVehAvailCore().getRentalRate().getRateDistance().isUnlimited()){
            holder.txtRentalDistance.setText(convertView.getResources().getString(R.string.franchise) + ": " + convertView.getResources().getString(R.string.unlimited));
        }
        else {
            holder.txtRentalDistance.setText(convertView.getResources().getString(R.string.franchise) + ": " + vehAvail.getVehAvailCore().getRentalRate().getRateDistance().getQuantity() + " " + vehAvail.getVehAvailCore().getRentalRate().getRateDistance().getDistUnitName());
        }

        // The background is set on every bind, even position or odd, because a recycled row keeps
        // whatever its last bind set.
        if(getItemViewType(position) == 0) {
            holder.cell.setBackgroundResource(R.color.listcell_odd_bg);
        } else {
            holder.cell.setBackgroundColor(Color.WHITE);
        }
        
        return convertView;
    }

    private class ViewHolder {
        private final View convertView;
        private final View cell;
        private final ImageView image;
        private final TextView txtValue;
        private final TextView txtPreco;
        private final TextView txtTotal;
        private final TextView txtDescricao;
        private final TextView txtName;
        private final TextView txtRentalDistance;

        private ViewHolder(View convertView) {
            this.convertView = convertView;
            this.image = (ImageView) convertView.findViewById(R.id.ivCar);
            this.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
            this.txtPreco = (TextView) convertView.findViewById(R.id.txtPreco);
            this.txtTotal = (TextView) convertView.findViewById(R.id.txtTotal);
            this.txtDescricao = (TextView) convertView.findViewById(R.id.txtDescricao);
            this.txtName = (TextView) convertView.findViewById(R.id.txtName);
            this.cell = convertView.findViewById(R.id.cell);
            this.txtRentalDistance = (TextView) convertView.findViewById(R.id.txtRentalDistance);
        }
    }
}
