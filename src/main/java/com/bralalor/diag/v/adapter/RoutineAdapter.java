/*
 * Lists routines by localized name and passes row taps to an optional OnRecyclerItemClickListener.
 * Each row view also carries its Routine as a tag, so a listener can read the routine from the
 * tapped view as well as from the position. Names are resolved on every bind through the presenter
 * that PFactory returns.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.R;
import com.bralalor.diag.bo.Routine;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

import java.util.ArrayList;
import java.util.List;

public class RoutineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    private Context mContext;
    private List<Routine> routineList;


    public RoutineAdapter(Context context) {
        this.mContext = context;
        routineList = new ArrayList<>();
    }

    public void setRoutineList(List<Routine> routineList) {
        // Stored by reference without notify; the list must not be null because getItemCount reads
        // it directly.
        this.routineList = routineList;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.routine_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Routine routine = routineList.get(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
        itemViewHolder.routineNameText.setText(getDiagTesterAppP().getLocalValue(routine.getName()));
        // Reset to visible on every bind because a recycled holder may have had its divider hidden
        // as a last row.
        itemViewHolder.itemBottomLine.setVisibility(View.VISIBLE);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRecyclerItemClickListener != null){
                    // The position is read when the tap happens, not captured at bind, so it
                    // matches the data even if rows shifted; RecyclerView returns NO_POSITION (-1)
                    // while an update is pending.
                    onRecyclerItemClickListener.onItemClick(view, itemViewHolder.getAdapterPosition());
                }
            }
        });
        itemViewHolder.itemView.setTag(routine);
        // Hides the divider under the last row only when there is more than one row: with 3
        // routines position 2 loses its line, but a single routine at position 0 keeps it.
        if(position != 0 && position == routineList.size() -1) {
            itemViewHolder.itemBottomLine.setVisibility(View.GONE);
        }
    }

    private IDiagTesterAppP getDiagTesterAppP() {
        // The presenter is fetched from PFactory on each call rather than stored in a field.
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public int getItemCount() {
        return routineList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so every row has the same type and onCreateViewHolder always
        // inflates routine_item.
        return super.getItemViewType(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView routineNameText;
        View itemBottomLine;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            routineNameText = (TextView) itemView.findViewById(R.id.routineNameText);
            itemBottomLine = itemView.findViewById(R.id.itemBottomLine);
        }
    }
}
