// Stand-in for the Huajiao live SDK's live-channel info (com.huajiao.sdk.hjbase.partner.PartnerInitInfo).
package com.huajiao.sdk.hjbase.partner;

public class PartnerInitInfo {

    public String relatedId;
}
