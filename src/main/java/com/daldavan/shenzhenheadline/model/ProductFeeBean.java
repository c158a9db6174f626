/*
 * Parcelable holder of two strings, fee and info, so it can be passed through an Intent or Bundle.
 */
package com.daldavan.shenzhenheadline.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductFeeBean implements Parcelable {
    private String fee;
    private String info;

    /**
     * Reads the fields in the same order writeToParcel writes them, fee then info; changing one
     * order without the other swaps the values.
     */
    protected ProductFeeBean(Parcel in) {
        fee = in.readString();
        info = in.readString();
    }

    /**
     * The Parcelable contract requires CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ProductFeeBean> CREATOR = new Creator<ProductFeeBean>() {
        @Override
        public ProductFeeBean createFromParcel(Parcel in) {
            return new ProductFeeBean(in);
        }

        @Override
        public ProductFeeBean[] newArray(int size) {
            return new ProductFeeBean[size];
        }
    };

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fee);
        dest.writeString(info);
    }
}
