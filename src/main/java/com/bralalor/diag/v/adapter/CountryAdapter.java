/*
 * ListView adapter that shows each CountryBean's Chinese or English name, chosen once by the
 * constructor's isCN flag, and an index letter above the first row of each first-letter group.
 * Rows reuse their views through a holder kept in the view's tag; updateListView swaps in a new
 * list and redraws.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralalor.diag.R;
import com.bralalor.diag.bean.CountryBean;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private List<CountryBean> list;
    private LayoutInflater inflater;
    private boolean isCN;

    public CountryAdapter(Context context, List<CountryBean> list, boolean isCN) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.isCN = isCN;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.list_item, null);
            hodler.index = convertView.findViewById(R.id.item_index);
            hodler.name = convertView.findViewById(R.id.item_name);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        CountryBean bean = list.get(position);
        hodler.name.setText(isCN ? bean.getCn() : bean.getEn());
        // A row shows the letter only if it is the first row whose first letter matches, ignoring
        // case; e.g. first letters a, A, b give headers on rows 0 and 2 only. Groups must be
        // contiguous, or later rows of a letter get no header.
        int section = getPositionForSection(list.get(position)
                .getFirstLetter());
        if (position == section) {
            hodler.index.setVisibility(View.VISIBLE);
            hodler.index.setText(list.get(position).getFirstLetter().toUpperCase());
        } else {
            hodler.index.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Linear scan from the top, so each bind costs up to the list length.
     */
    private int getPositionForSection(String section) {
        for (int i = 0; i < getCount(); i++) {
            if (section.equalsIgnoreCase(list.get(i).getFirstLetter())) {
                return i;
            }
        }
        return -1;
    }

    class ViewHodler {
        TextView index;
        TextView name;
    }

    public void updateListView(List<CountryBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
