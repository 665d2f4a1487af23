/*
 * Plain record of a country's two names, country code and phone code.
 */
package com.ralbenex.account.activity.adressview.model;

import androidx.annotation.Keep;

@Keep
public class AddressBean {
    public String chinese_name;
    public String country_code;
    public String english_name;
    public String phone_code;
}
