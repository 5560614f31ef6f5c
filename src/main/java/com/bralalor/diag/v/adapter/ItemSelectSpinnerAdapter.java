/*
 * Supplies a spinner with a list of strings, showing each one localized through the DiagTesterAppP
 * presenter while getItem still returns the unlocalized string.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

import java.util.List;

public class ItemSelectSpinnerAdapter extends BaseAdapter {

    private Context context;

    private List<String> dataList;

    public ItemSelectSpinnerAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored; BaseAdapter's default
        // drop-down view also comes from this method.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_text_spinner, parent, false);
        TextView itemText = view.findViewById(android.R.id.text1);
        itemText.setText(getLocalValue(dataList.get(position)));
        return view;
    }

    /**
     * Looks up the presenter from PFactory on each call and returns its translation of enName.
     */
    public String getLocalValue(String enName) {
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        return iDiagTesterAppP.getLocalValue(enName);
    }
}
