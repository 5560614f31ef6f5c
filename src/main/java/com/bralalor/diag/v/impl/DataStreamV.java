/*
 * Hosts two sub-views bound to one layout, a data-stream parameter pick page and a live value
 * page, and switches between them by visibility. The sub-views request page changes through
 * DsMultiplePageListener, which lands in switchPage. switchPage also turns the value presenter's
 * loop on or off and starts or stops the value view. currentPageNo decides which page's work
 * onResume restarts. The host activity's first menu item toggles select-all and unselect-all on
 * the parameter presenter; it is visible only on the pick page, and its listener is attached only
 * while resumed.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDsParamsPickSubP;
import com.bralalor.diag.p.IDsValShowSubP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DsParamsPickSubP;
import com.bralalor.diag.p.impl.DsValShowSubP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IDataStreamV;
import com.bralalor.diag.v.IDsParamsPickSubV;
import com.bralalor.diag.v.IDsValShowSubV;
import com.bralalor.diag.v.vlistener.DsMultiplePageListener;
import com.bralalor.diag.v.vtools.OnMenuItemClickListener;

/********************************************************************
 *  Level 2 tabs　page switch, single page
 *
 *  DsParamsPickSubV    parameter pick page
 *  DsValShowSubV       value show page
 *
 ********************************************************************/
public class DataStreamV extends Fragment implements IDataStreamV, DsMultiplePageListener, OnMenuItemClickListener {
    private static Logger logger = LogManager.getLogger(DataStreamV.class);
    /**
     * Page codes understood by switchPage; any other value is ignored there.
     */
    public static final int PAGE_DS_PARAMS_PICK = 1;
    public static final int PAGE_DS_VAL_SHOW = 2;

    private View contentView;
    private IDsParamsPickSubP iDsParamsPickSubP;
    private IDsValShowSubP iDsValShowSubP;
    /******SubV******/
    private IDsParamsPickSubV iDsParamsPickSubV;
    private IDsValShowSubV iDsValShowSubV;
    /**
     * Page restored in onResume. It is set to the pick page when the view is first built and
     * changed afterwards only by switchPage.
     */
    private int currentPageNo;
    /**
     * Title currently shown on the activity's menu item; it is reset to the all_select text on
     * every onCreateView, even when the view is reused.
     */
    private String menuItem1Title;     //1.ALL select 2.All remove

    public DataStreamV() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iDsParamsPickSubP = (IDsParamsPickSubP) PFactory.getInstance().getPresenter(DsParamsPickSubP.class.getName(), true);
        iDsValShowSubP = (IDsValShowSubP) PFactory.getInstance().getPresenter(DsValShowSubP.class.getName(), true);
        if (contentView == null) {
            //Initialization View
            contentView = inflater.inflate(R.layout.fragment_data_stream, container, false);
            // Both sub-views attach to the same inflated layout and start hidden; shown code makes
            // one visible only in switchPage.
            iDsParamsPickSubV = new DsParamsPickSubV(getContext(), contentView);
            iDsParamsPickSubV.setVisibility(View.GONE);
            iDsValShowSubV = new DsValShowSubV(getActivity(), getContext(), contentView);
            iDsValShowSubV.setVisibility(View.GONE);

            iDsParamsPickSubV.setDsMultiplePageListener(this);
            iDsValShowSubV.setDsMultiplePageListener(this);
            currentPageNo = PAGE_DS_PARAMS_PICK;
        }
        menuItem1Title = getString(R.string.all_select);
        // A reused contentView may still have its old parent; it must be detached before being
        // returned for attachment again.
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
        // On the value page, restart the display and hide the menu item. Otherwise, stop the
        // display, show the item and reload the parameter list.
        if (currentPageNo == PAGE_DS_VAL_SHOW) {
            iDsValShowSubV.onShowStart();
            updateMenuItem(false, menuItem1Title);
        } else {
            iDsValShowSubV.onShowStop();
            updateMenuItem(true, menuItem1Title);
            iDsParamsPickSubV.loadDsParams();
        }
        // Cleared again in onPause, so the activity only calls back into a resumed fragment.
        setMenuItem1ClickListener(this);
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.label_datastream_show));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the value display whichever page is current; onResume restarts it only for the
        // value page.
        iDsValShowSubV.onShowStop();
        updateMenuItem(false, menuItem1Title);
        setMenuItem1ClickListener(null);
        if (logger.isTraceEnabled()) {
            logger.trace("vp: onPause");
        }
    }

    @Override
    public void switchPage(int pageNo) {
        // Loop status is set before the visibility change. On the value page, updateView runs
        // before onShowStart.
        switch (pageNo) {
            case PAGE_DS_PARAMS_PICK:
                iDsValShowSubP.setLoopStatus(false);
                currentPageNo = PAGE_DS_PARAMS_PICK;
                updateMenuItem(true, menuItem1Title);
                iDsParamsPickSubV.setVisibility(View.VISIBLE);
                iDsValShowSubV.setVisibility(View.GONE);
                iDsValShowSubV.onShowStop();
                break;
            case PAGE_DS_VAL_SHOW:
                iDsValShowSubP.setLoopStatus(true);
                currentPageNo = PAGE_DS_VAL_SHOW;
                updateMenuItem(false, menuItem1Title);
                iDsParamsPickSubV.setVisibility(View.GONE);
                iDsValShowSubV.setVisibility(View.VISIBLE);
                iDsValShowSubV.updateView();
                iDsValShowSubV.onShowStart();
                break;
        }
    }

    /**
     * Set listener for item1 click
     */
    public void setMenuItem1ClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        if (getActivity() == null) {
            return;
        }
        // The cast fails when the fragment is hosted by another activity; the exception is logged
        // and the menu is left unchanged.
        try {
            EcuFunctionActivity ecuFunctionActivity = (EcuFunctionActivity) getActivity();
            ecuFunctionActivity.setOnOtherMenuItemClickListener(onMenuItemClickListener);
        } catch (Exception e) {
            logger.error(ExceptionTools.getStackTrace(e));
        }
    }

    /**
     * Update menu item's title
     */
    public void updateMenuItem(boolean isVisible, String menuItem1Title) {
        if (getActivity() == null) {
            return;
        }
        try {
            EcuFunctionActivity ecuFunctionActivity = (EcuFunctionActivity) getActivity();
            // Both branches pass the same title and differ only in the visibility flag.
            if (isVisible) {
                ecuFunctionActivity.showMenuItem1(true, menuItem1Title);
            } else {
                ecuFunctionActivity.showMenuItem1(false, menuItem1Title);
            }
        } catch (Exception e) {
            logger.error(ExceptionTools.getStackTrace(e));
        }
    }

    /*********EcuFunctionActivity listener************/
    @Override
    public void onMenuItemClick(int menuId, String menuItemTitle) {
        // The choice depends on the clicked title, not on menuItem1Title. The select-all title
        // flips the stored title to unselect-all and adds every parameter; the unselect-all title
        // does the reverse. Other ids or titles are ignored. For example, a click reading
        // all_select leaves the item reading all_unselect.
        if (menuId == R.id.menuItem1) {
            if (getString(R.string.all_select).equals(menuItemTitle)) {
                menuItem1Title = getString(R.string.all_unselect);
                updateMenuItem(true, menuItem1Title);
                iDsParamsPickSubP.addAllDsParam();
            } else if (getString(R.string.all_unselect).equals(menuItemTitle)) {
                menuItem1Title = getString(R.string.all_select);
                updateMenuItem(true, menuItem1Title);
                iDsParamsPickSubP.unCheckAllDsParam();
            }
        }
    }

}
