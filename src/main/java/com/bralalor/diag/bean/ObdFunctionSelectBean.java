/*
 * Holds one row of a selectable, expandable list of OBD functions, and each row can nest child
 * rows of the same type. A row keeps its item type, display name, group flag, expanded and checked
 * flags, and the ObdFunction it stands for. It has the same row fields as ControllerSelectBean but
 * carries an ObdFunction where that class carries an Ecu.
 */
package com.bralalor.diag.bean;

import java.util.List;

public class ObdFunctionSelectBean {

    private int itemType;

    private String itemName;

    /**
     * Null until set, so code that walks child rows has to check it before iterating.
     */
    private List<ObdFunctionSelectBean> subVehicleSelectList;

    private boolean expanded;

    private String groupFlag;

    private boolean isChecked;

    private ObdFunction obdFunction;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public List<ObdFunctionSelectBean> getSubVehicleSelectList() {
        return subVehicleSelectList;
    }

    public void setSubVehicleSelectList(List<ObdFunctionSelectBean> subVehicleSelectList) {
        this.subVehicleSelectList = subVehicleSelectList;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(String groupFlag) {
        this.groupFlag = groupFlag;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public ObdFunction getObdFunction() {
        return obdFunction;
    }

    public void setObdFunction(ObdFunction obdFunction) {
        this.obdFunction = obdFunction;
    }
}
