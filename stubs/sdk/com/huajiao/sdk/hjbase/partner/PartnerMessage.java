// Stand-in for the Huajiao live SDK's in-SDK message (com.huajiao.sdk.hjbase.partner.PartnerMessage); opaque to the app.
package com.huajiao.sdk.hjbase.partner;

public class PartnerMessage {
}
