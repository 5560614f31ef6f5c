/*
 * Carries an OBD function's name and type between screens through a Parcel. The Parcel constructor
 * must read the fields in the same order that writeToParcel writes them: the string first, then
 * the int.
 */
package com.bralalor.diag.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One OBD function of the OBD function list: its shown name and its type (ObdFunctionType, 1 =
 * read ECM info). Travels as the Intent extra "KeyObdFunc", hence Parcelable.
 */
public class ObdFunction implements Parcelable {
    private String name;

    private int type;

    public ObdFunction(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Reads name before type, mirroring writeToParcel; changing the order on only one side would
     * shift the data and break unparcelling.
     */
    protected ObdFunction(Parcel in) {
        name = in.readString();
        type = in.readInt();
    }

    public static final Creator<ObdFunction> CREATOR = new Creator<ObdFunction>() {
        @Override
        public ObdFunction createFromParcel(Parcel in) {
            return new ObdFunction(in);
        }

        @Override
        public ObdFunction[] newArray(int size) {
            return new ObdFunction[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
