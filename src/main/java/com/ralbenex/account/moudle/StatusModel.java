package com.ralbenex.account.moudle;

import com.ralbenex.accountaervice.moudle.BaseModel;

/** The answer of AccountApi.getVipStatus (GET /user/vipStatus); its callers read only BaseModel's fields. */
public class StatusModel extends BaseModel {
}
