/*
 * An empty class with no members; the Keep annotation stops code shrinking from removing it.
 */
package com.ralbenex.accountaervice.moudle;

import androidx.annotation.Keep;

@Keep
public class Data {
}
