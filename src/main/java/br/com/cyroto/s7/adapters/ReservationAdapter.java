/*
 * Shows reservations in a list. Each row gets the item's code, pickup and return text from the
 * Reservas getters, and rows are reused through a ViewHolder kept in the view's tag.
 */
package br.com.cyroto.s7.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.models.Reservas;

import java.util.ArrayList;

public class ReservationAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's own list, so add and addAll change that list and then notify the list
	 * view to redraw.
	 */
	private final ArrayList<Reservas> reservas;
	private final LayoutInflater inflater;

	public ReservationAdapter(Context context, ArrayList<Reservas> reservas) {
		this.reservas = reservas;
		inflater = LayoutInflater.from(context);
	}

	public void addAll(ArrayList<Reservas> reservas){
		this.reservas.addAll(reservas);

		notifyDataSetChanged();
	}

	public void add(Reservas reservas){
		this.reservas.add(reservas);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reservas.size();
	}

	@Override
	public Reservas getItem(int position) {
		return reservas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id names a slot in the list, not a reservation.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Reservas reservasPosicao = reservas.get(position);
		// Only a newly inflated row gets a holder; a recycled row already carries one in its tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.reservable_listcell, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// All three fields are set on every bind, so a recycled row never shows text from an
		// earlier reservation.
		holder.txtValue.setText(reservasPosicao.getCodigo());
		holder.txtRetirada.setText(reservasPosicao.getRetirada());
		holder.txtDevolucao.setText(reservasPosicao.getDevolucao());
		return convertView;
	}
	
	/**
	 * Looks up the row's children once per inflated view.
	 */
	private class ViewHolder {
        private final View convertView;
        private final View cell;
        private final TextView txtValue;
        private final TextView txtDevolucao;
        private final TextView txtRetirada;

        private ViewHolder(View convertView) {
            this.convertView = convertView;
            this.txtValue 	 = (TextView) 	convertView.findViewById(R.id.txtValue);
            this.txtDevolucao = (TextView)   convertView.findViewById(R.id.txtDevolucao);
            this.txtRetirada = (TextView)   convertView.findViewById(R.id.txtRetirada);
            this.cell        = convertView.findViewById(R.id.cell);
        }
    }
}
