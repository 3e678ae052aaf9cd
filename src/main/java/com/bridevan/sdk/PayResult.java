/*
 * The payment result that the channel fills and FDSDK.onPayResult passes to the listener; of its
 * three fields, only the product name has a getter.
 */
package com.bridevan.sdk;

public class PayResult {

    private String productID;
    private String productName;
    private String extension;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
