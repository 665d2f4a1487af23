/*
 * Response model for a payment-status request that adds no fields beyond BaseModel.
 */
package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;

public class PayStatusModel extends BaseModel {

}
