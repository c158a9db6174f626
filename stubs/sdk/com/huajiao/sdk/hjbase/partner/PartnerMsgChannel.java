// Stand-in for the Huajiao live SDK's message channel (com.huajiao.sdk.hjbase.partner.PartnerMsgChannel); opaque to the app.
package com.huajiao.sdk.hjbase.partner;

public class PartnerMsgChannel {
}
