/*
 * A product kind whose getType reports 2, held in the final type field, unless a subclass
 * overrides it.
 */
package com.ralbenex.billingcommon.product;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 2)
public abstract class SubscriptionProduct<T> extends ProductItem<T> {
    public static final int $stable = 0;
    public final int type = 2;

    @Override // com.ralbenex.billingcommon.product.ProductItem
    public int getType() {
        return this.type;
    }

    public SubscriptionProduct() {
        super();
    }
}
