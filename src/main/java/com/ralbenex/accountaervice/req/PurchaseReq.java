/*
 * Mutable purchase request filled through chained setters, each of which stores one value and
 * returns the same instance. The price sits in a raw field and is exposed through a lazy delegate
 * that reads it on first access, so the price must be set before getProductPrice is first called.
 * payMethod is turned into a power-of-two class code by getPurchaseClass and getPurchaseClassV2.
 * Parcelling writes only a marker int and rebuilds a request with default field values.
 */
package com.ralbenex.accountaervice.req;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralbenex.accountaervice.moudle.OrderData;
import com.ralbenex.accountaervice.moudle.ProductDataV2;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.parcelize.Parcelize;

import unnamed.NonNull2;
import unnamed.Nullable3;

@Parcelize
public class PurchaseReq implements Parcelable {
    @NonNull2
    private String productId = "";

    @NonNull2
    private String productName = "";

    /**
     * Raw price stored by setProductPrice; it is read only through productPriceOf, which the lazy
     * delegate calls.
     */
    private double _productPrice;

    // The price is read once, on first access
    @NonNull2
    private final Lazy productPrice$delegate = LazyKt.lazy(() -> productPriceOf(this));

    /**
     * Returns whatever the delegate captured on its first call, since the lazy block runs once.
     * Example: setProductPrice(5.0) then getProductPrice() gives 5.0, and a later
     * setProductPrice(7.0) still leaves getProductPrice() at 5.0.
     */
    public final double getProductPrice() {
        return ((Number) this.productPrice$delegate.getValue()).doubleValue();
    }

    private int priceType = 2;

    @NonNull2
    private String developerPayload = "";
    private boolean isManagedGoods = true;

    /**
     * Product v2 data
     */
    @Nullable3
    private ProductDataV2 productDataV2;

    @Nullable3
    private OrderData orderDataV2;

    private boolean showToast;

    private boolean showLoadDialog;

    public static double productPriceOf(PurchaseReq req) {
        return req._productPrice;
    }

    @Nullable3
    public final ProductDataV2 getProductDataV2() {
        return this.productDataV2;
    }

    @NonNull2
    public final PurchaseReq setProductDataV2(@NonNull2 ProductDataV2 productDataV2) {
        this.productDataV2 = productDataV2;
        return this;
    }

    @Nullable3
    public final OrderData getOrderDataV2() {
        return this.orderDataV2;
    }

    @NonNull2
    public final PurchaseReq setOrderDataV2(@NonNull2 OrderData orderData) {
        this.orderDataV2 = orderData;
        return this;
    }

    public final boolean getShowToast() {
        return this.showToast;
    }

    @NonNull2
    public final PurchaseReq setShowToast(boolean z) {
        this.showToast = z;
        return this;
    }

    public final boolean getShowLoadDialog() {
        return this.showLoadDialog;
    }

    @NonNull2
    public final PurchaseReq setShowLoadDialog(boolean z) {
        this.showLoadDialog = z;
        return this;
    }

    @NonNull2
    public final String getProductId() {
        return this.productId;
    }

    @NonNull2
    public final PurchaseReq setProductId(@NonNull2 String str) {
        this.productId = str;
        return this;
    }

    @NonNull2
    public final String getProductName() {
        return this.productName;
    }

    @NonNull2
    public final PurchaseReq setProductName(@NonNull2 String str) {
        this.productName = str;
        return this;
    }

    @NonNull2
    public final PurchaseReq setProductPrice(double d) {
        this._productPrice = d;
        return this;
    }

    public final int getPriceType() {
        return this.priceType;
    }

    @NonNull2
    public final PurchaseReq setPriceType(int i) {
        this.priceType = i;
        return this;
    }

    /**
     * Stays null until setPayType boxes an int into it, so callers of getPayType must handle null.
     */
    @Nullable3
    private Integer payType;

    @Nullable3
    public final Integer getPayType() {
        return this.payType;
    }

    @NonNull2
    public final PurchaseReq setPayType(int i) {
        this.payType = Integer.valueOf(i);
        return this;
    }

    public final int getPayMethod() {
        return this.payMethod;
    }

    @NonNull2
    public final PurchaseReq setPayMethod(int i) {
        this.payMethod = i;
        return this;
    }

    private int payMethod;

    /**
     * Maps payMethod to a code: 0 gives 1, 3 gives 4, 7 gives 16, 8 gives 32, 9 gives 64, and any
     * other value, such as 5 or a negative number, falls to the default 2.
     */
    public final int getPurchaseClass() {
        switch (payMethod) {
            case 0:
                return 1;
            case 3:
                return 4;
            case 7:
                return 16;
            case 8:
                return 32;
            case 9:
                return 64;
            default:
                return 2;
        }
    }

    /**
     * Uses the same table as getPurchaseClass, so the two return equal results for every
     * payMethod.
     */
    public final int getPurchaseClassV2() {
        switch (payMethod) {
            case 0:
                return 1;
            case 3:
                return 4;
            case 7:
                return 16;
            case 8:
                return 32;
            case 9:
                return 64;
            default:
                return 2;
        }
    }

    @NonNull2
    public final String getDeveloperPayload() {
        return this.developerPayload;
    }

    @NonNull2
    public final PurchaseReq setDeveloperPayload(@NonNull2 String str) {
        this.developerPayload = str;
        return this;
    }

    @NonNull2
    public static final Parcelable.Creator<PurchaseReq> CREATOR = new Creator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the single int 1; no field of this request goes into the parcel.
     */
    @Override
    public void writeToParcel(@NonNull2 Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final class Creator implements android.os.Parcelable.Creator<PurchaseReq> {
        @Override
        public final  PurchaseReq createFromParcel(Parcel parcel) {
            // Consumes the marker int and returns a new request, so a request passed through a
            // Parcel arrives with default values in every field.
            parcel.readInt();
            return new PurchaseReq();
        }

        @Override
        public final  PurchaseReq[] newArray(int size) {
            return new PurchaseReq[size];
        }
    }
}
