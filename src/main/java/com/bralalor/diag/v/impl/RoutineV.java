/*
 * Shows the list of routines for the current vehicle and ECU, and opens a routine when it is
 * tapped. Each time the view is created, the fragment registers itself with the shared routine
 * presenter. Each resume asks that presenter to load data, and refreshData then either fills the
 * list or shows a note when there is nothing to show. A tapped routine is handed to the shared
 * execute presenter before the execute screen starts, so it is already set there when that screen
 * opens.
 */
package com.bralalor.diag.v.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Routine;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.IRoutineExecuteP;
import com.bralalor.diag.p.IRoutineP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.RoutineExecuteP;
import com.bralalor.diag.p.impl.RoutineP;
import com.bralalor.diag.v.IRoutineV;
import com.bralalor.diag.v.adapter.OnRecyclerItemClickListener;
import com.bralalor.diag.v.adapter.RoutineAdapter;

import java.util.List;

public class RoutineV extends Fragment implements IRoutineV, OnRecyclerItemClickListener {
    private static Logger logger = LogManager.getLogger(RoutineV.class);
    private RoutineAdapter routineAdapter;
    private View contentView;
    private RecyclerView routineRecyclerview;
    private IRoutineP iRoutineP;
    private IDiagTesterAppP iDiagTesterAppP;
    private TextView noteText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Presenters are fetched from the factory on every call. setV also runs every time, so the
        // presenter points at this fragment even when the view is reused.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(),true);
        iRoutineP = (IRoutineP) PFactory.getInstance().getPresenter(RoutineP.class.getName(),true);
        iRoutineP.setV(this);
        // The inflated view and its adapter are kept across calls, so the list setup happens only
        // once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_routine, container, false);
            routineRecyclerview = contentView.findViewById(R.id.routineRecyclerview);
            noteText = contentView.findViewById(R.id.noteText);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            routineRecyclerview.setLayoutManager(layoutManager);
            routineAdapter = new RoutineAdapter(getContext());
            routineRecyclerview.setAdapter(routineAdapter);
            routineAdapter.setOnRecyclerItemClickListener(this);
        }
        // A reused view may still be attached to an old container. A view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        if (logger.isTraceEnabled()) {
            logger.trace("vp: onCreateView");
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including when returning from the execute screen.
        iRoutineP.loadData();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.label_special_func));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refreshData(List<Routine> routines) {
        // Null and empty lists are handled alike: the list is hidden and the note is shown.
        if (routines == null || routines.size() == 0) {
            routineRecyclerview.setVisibility(View.GONE);
            noteText.setVisibility(View.VISIBLE);
            Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
            if(vehicle != null){
                Ecu ecu = vehicle.getCurrentEcu();
                // Only an ECU whose table is named "IMMO_CAN" gets the special note text. For any
                // other ECU, or no vehicle, the note keeps whatever text it already had.
                if(ecu != null
                        && ecu.getEcuTableName() != null
                        && "IMMO_CAN".equals(ecu.getEcuTableName())){
                    noteText.setText(getString(R.string.fa80_immo_routine_note));
                }
            }

        } else {
            routineRecyclerview.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.GONE);
            // A fresh adapter is installed when the list no longer holds the one kept here.
            // Otherwise the existing adapter receives the new list and is told to redraw
            // everything.
            if (isNeedNewAdapter()) {
                routineAdapter = new RoutineAdapter(getContext());
                routineAdapter.setRoutineList(routines);
                routineRecyclerview.setAdapter(routineAdapter);
            } else {
                routineAdapter.setRoutineList(routines);
                routineAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * True when no adapter is kept, when the list has none, or when the list holds a different
     * one.
     */
    private boolean isNeedNewAdapter() {
        return (routineAdapter == null)
                || (routineRecyclerview.getAdapter() == null)
                || (routineRecyclerview.getAdapter() != routineAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The routine is read from the clicked view's tag, not looked up by position, so this
        // relies on the adapter having tagged each item with its Routine.
        Routine routine = (Routine) view.getTag();
        IRoutineExecuteP iRoutineExecuteP = (IRoutineExecuteP) PFactory.getInstance()
                .getPresenter(RoutineExecuteP.class.getName(),true);
        // The routine is stored in the shared execute presenter before the activity starts, and
        // the activity is launched with request code 0.
        iRoutineExecuteP.setRoutine(routine);
        Intent intent = new Intent(getActivity(), RoutineExecuteActivity.class);
        startActivityForResult(intent,0);
    }

    @Override
    public void setP(IP p) {

    }
}
