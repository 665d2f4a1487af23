/*
 * A product kind described by two periods, a primary one that may be null and a secondary one that
 * is always given, and whose getType returns the mutable type field.
 */
package com.ralbenex.billingcommon.product;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;
import unnamed.Nullable3;
import java.time.Period;

@StabilityInferred(parameters = 2)
public abstract class ProductOptions<T> extends ProductItem<T> {
    public static final int $stable = 0;
    /**
     * Not assigned here, so getType reports 0 until some code sets it.
     */
    public int type;

    @Nullable3
    public abstract Period getPrimaryOption();

    @NonNull2
    public abstract Period getSecondaryOption();

    @Override // com.ralbenex.billingcommon.product.ProductItem
    public int getType() {
        return this.type;
    }

    public ProductOptions() {
        super();
    }
}
