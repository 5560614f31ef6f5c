/*
 * Holds one row of a selectable, expandable list of controllers, and a row can nest further rows
 * of the same type through its child list. Besides the display name and item type, a row may carry
 * the Ecu it stands for, a group flag string and separate expanded and checked flags. All of these
 * are plain fields with no logic linking them.
 */
package com.bralalor.diag.bean;

import com.bralalor.diag.bo.Ecu;

import java.util.List;

public class ControllerSelectBean {

    private int itemType;

    private String itemName;

    private Ecu ecu;

    /**
     * Child rows of the same type; this stays null until set, so code walking the tree must check
     * for null before iterating.
     */
    private List<ControllerSelectBean> subVehicleSelectList;

    private boolean expanded;

    private String groupFlag;

    private boolean isChecked;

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

    public Ecu getEcu() {
        return ecu;
    }

    public void setEcu(Ecu ecu) {
        this.ecu = ecu;
    }

    public List<ControllerSelectBean> getSubVehicleSelectList() {
        return subVehicleSelectList;
    }

    public void setSubVehicleSelectList(List<ControllerSelectBean> subVehicleSelectList) {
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
}
