/*
 * One message, with id, title, sender, avatar, send time, content, status and link, all as
 * strings.
 */
package com.daldavan.shenzhenheadline.model;

public class MessageEntity {

    public String id;
    public String title;
    public String sendTime;
    public String headpic;
    public String sendUser;
    public String content;
    public String status;
    public String link;

}
