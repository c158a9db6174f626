/*
 * Simple holder of three strings, title, content and sBtn, filled by the constructor or set
 * directly.
 */
package com.daldavan.shenzhenheadline.model;

public class ItemBean {
    public ItemBean(){}

    public ItemBean(String title, String content, String sBtn){
        this.title = title;
        this.content = content;
        this.sBtn = sBtn;
    }
    public String title;
    public String content;
    public String sBtn;
}
