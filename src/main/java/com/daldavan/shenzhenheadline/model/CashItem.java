/*
 * Single cash record; amount and time are kept as strings, not numbers.
 */
package com.daldavan.shenzhenheadline.model;

public class CashItem {
    public String id;
    public String type;
    public String amount;
    public String info;
    public String ctime;
}
