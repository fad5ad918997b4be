// Stand-in for Huawei HMS (com.huawei.hms.support.api.entity.pay.PayReq): a payment request. The
// merchant fields and the sign come from the app's server.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    /** In fen. */
    public String amount;
    public String requestId;
    public String url;
    public int sdkChannel;
    public String urlVer;
    public String sign;
    public String merchantName;
    public String serviceCatalog;
    public String extReserved;
}
