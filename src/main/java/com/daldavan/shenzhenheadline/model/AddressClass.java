/*
 * Holds a parsed address response: a head and a body with the main name, phone and address, plus a
 * list of further addresses. Only the nested MoreAddressBean is Parcelable, so single entries can
 * be passed in an Intent or Bundle. It writes and reads its fields in the order name, phone,
 * address.
 */
package com.daldavan.shenzhenheadline.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Response of getAddress.php: the main delivery address and the other stored ones.
 */
public class AddressClass {
    private BaseResponseHead head;
    private BodyBean body;

    public BaseResponseHead getHead() {
        return head;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String name;
        private String phone;
        private String address;
        private List<MoreAddressBean> moreAddress;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public List<MoreAddressBean> getMoreAddress() {
            return moreAddress;
        }

        public static class MoreAddressBean implements Parcelable {
            private String name;
            private String phone;
            private String address;

            public MoreAddressBean(String name, String phone, String address) {
                this.name = name;
                this.phone = phone;
                this.address = address;
            }

            /**
             * Reads the three strings in the same order writeToParcel writes them. If one order
             * changes without the other, the fields come back swapped.
             */
            protected MoreAddressBean(Parcel in) {
                name = in.readString();
                phone = in.readString();
                address = in.readString();
            }

            /**
             * Android's Parcelable mechanism looks up this public static CREATOR field to rebuild
             * objects and arrays from a Parcel.
             */
            public static final Creator<MoreAddressBean> CREATOR = new Creator<MoreAddressBean>() {
                @Override
                public MoreAddressBean createFromParcel(Parcel in) {
                    return new MoreAddressBean(in);
                }

                @Override
                public MoreAddressBean[] newArray(int size) {
                    return new MoreAddressBean[size];
                }
            };

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }

            public String getAddress() {
                return address;
            }

            @Override
            public int describeContents() {
                // 0 declares that the parcel holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(phone);
                dest.writeString(address);
            }
        }
    }
}
