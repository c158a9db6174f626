/*
 * Holds the parsed sign-up response with its own head type, which has an int error_code and
 * error_msg. The body tells whether payment is needed, and if so gives the order id, product name,
 * description and fee list.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.List;

/**
 * Response of the form sign-up (activeJoin.php): needPay 0 means done, otherwise the order to pay.
 */
public class PayInfoModel {
    private HeadBean head;
    private BodyBean body;

    public HeadBean getHead() {
        return head;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class HeadBean {
        /**
         * An int code here, read through HeadBean rather than the BaseResponseHead used by other
         * responses.
         */
        private int error_code;
        private String error_msg;

        public int getError_code() {
            return error_code;
        }

        public String getError_msg() {
            return error_msg;
        }
    }

    public static class BodyBean {
        private int needPay;
        private String orderid;
        private String product_name;
        private String product_introduce;
        private List<ProductFeeBean> product_fee;

        public int getNeedPay() {
            return needPay;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_introduce() {
            return product_introduce;
        }

        public List<ProductFeeBean> getProduct_fee() {
            return product_fee;
        }
    }
}
