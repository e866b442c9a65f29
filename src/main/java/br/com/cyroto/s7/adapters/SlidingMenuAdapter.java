/*
 * Feeds the side menu list, where each position holds a string resource id that serves as the
 * item, as the row id and as the row's text. A click therefore reports an id the caller can switch
 * on directly. Rows are single TextViews, inflated once and then reused.
 */
package br.com.cyroto.s7.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.util.OpenSansFont;

import java.util.ArrayList;

/**
 * Rows of the side menu, one per string resource id. getItem returns the id itself, which the
 * caller switches on.
 */
public class SlidingMenuAdapter extends BaseAdapter {

    /**
     * Kept as the caller's own list, not copied, and read again on every adapter call.
     */
    private final ArrayList<Integer> stringIds;
    private final LayoutInflater inflater;

    public SlidingMenuAdapter(Context context, ArrayList<Integer> stringIds) {
        this.stringIds = stringIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return stringIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return stringIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The resource id widened to long, so the id passed to an item click is the same value
        // getItem returns.
        return stringIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The font is set only when a row is first inflated; a recycled view already has it, and
        // only its text is replaced below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navmenu_listcell, parent, false);
            OpenSansFont.setRegularFont((TextView) convertView);
        }
        ((TextView) convertView).setText(stringIds.get(position));
        return convertView;
    }
}
