/*
 * Lists the routines its presenter supplies and opens RoutineExecuteActivity for a tapped one. The
 * presenter is bound with setV in onCreateView and asked for data on every onResume, which leads
 * to refreshData. When the list is null or empty, a note view replaces the list, with dedicated
 * text for one ECU table name. A tap stores the routine on the RoutineExecuteP presenter obtained
 * from PFactory before the activity starts.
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
import com.bralalor.diag.p.IDataWriteInRoutineP;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.IRoutineExecuteP;
import com.bralalor.diag.p.impl.DataWriteInRoutineP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.RoutineExecuteP;
import com.bralalor.diag.v.IDataWriteInRoutineV;
import com.bralalor.diag.v.adapter.OnRecyclerItemClickListener;
import com.bralalor.diag.v.adapter.RoutineAdapter;

import java.util.List;

public class DataWriteInRoutineV extends Fragment implements IDataWriteInRoutineV, OnRecyclerItemClickListener {
    private static Logger logger = LogManager.getLogger(DataWriteInRoutineV.class);
    /**
     * Used only to read the current vehicle and ECU when no routines are shown.
     */
    private IDiagTesterAppP iDiagTesterAppP;
    private IDataWriteInRoutineP iDataWriteInRoutineP;

    private View contentView;
    private RecyclerView routineRecyclerview;
    private TextView noteText;
    private RoutineAdapter routineAdapter;

    public DataWriteInRoutineV() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iDataWriteInRoutineP = (IDataWriteInRoutineP) PFactory.getInstance().getPresenter(DataWriteInRoutineP.class.getName(), true);
        iDataWriteInRoutineP.setV(this);
        // Widgets, adapter and click listener are created once per fragment instance; later calls
        // reuse them.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_data_writein_routine, container, false);
            routineRecyclerview = (RecyclerView) contentView.findViewById(R.id.routineRecyclerview);
            noteText = (TextView) contentView.findViewById(R.id.noteText);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            routineRecyclerview.setLayoutManager(manager);
            routineAdapter = new RoutineAdapter(getContext());
            routineRecyclerview.setAdapter(routineAdapter);
            routineAdapter.setOnRecyclerItemClickListener(this);
        }
        // A reused contentView may still be attached to its former container and must be detached
        // before it is returned.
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
    public void setP(IP iPresenter) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from RoutineExecuteActivity refreshes the list.
        iDataWriteInRoutineP.loadData();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.label_data_writein));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refreshData(List<Routine> routineList) {
        // Null and empty lists are handled alike: hide the list and show the note.
        if (routineList == null || routineList.size() == 0) {
            routineRecyclerview.setVisibility(View.GONE);
            noteText.setVisibility(View.VISIBLE);
            Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
            if (currentVehicle != null) {
                Ecu currentEcu = currentVehicle.getCurrentEcu();
                if (currentEcu != null) {
                    // Text is set only for the table name "IMMO_CAN"; for any other ECU the note
                    // keeps whatever text it already had.
                    if (currentEcu.getEcuTableName() != null && "IMMO_CAN".equals(currentEcu.getEcuTableName())) {
                        noteText.setText(getString(R.string.fa80_immo_routine_note));
                    }
                }
            }
        } else {
            routineRecyclerview.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.GONE);
            // Reuses the adapter while the RecyclerView still holds it; otherwise a new one is
            // installed with the list.
            if (isNeedNewAdapter()) {
                routineAdapter = new RoutineAdapter(getContext());
                routineAdapter.setRoutineList(routineList);
                routineRecyclerview.setAdapter(routineAdapter);
            } else {
                routineAdapter.setRoutineList(routineList);
                routineAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True when there is no adapter, the RecyclerView has none, or it holds a different instance.
     */
    private boolean isNeedNewAdapter() {
        return (routineAdapter == null
                || routineRecyclerview.getAdapter() == null
                || routineRecyclerview.getAdapter() != routineAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The Routine is read from the clicked row's tag; position is not used.
        Routine routine = (Routine) view.getTag();
        // The routine is handed over by setting it on the presenter from PFactory rather than
        // through Intent extras.
        IRoutineExecuteP iRoutineExecuteP = (IRoutineExecuteP) PFactory.getInstance().getPresenter(RoutineExecuteP.class.getName(), true);
        iRoutineExecuteP.setRoutine(routine);

        Intent intent = new Intent(getActivity(), RoutineExecuteActivity.class);
        startActivityForResult(intent, 0);
    }
}
