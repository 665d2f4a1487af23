/*
 * Reads the countryCodeAndPhoneCode.json asset as text, parses it with Gson into AddressBean
 * records and turns each into a CountryCode of its chinese_name and phone_code, keeping the file's
 * order.
 */
package unnamed;

import android.content.Context;

import com.ralbenex.account.activity.adressview.model.AddressBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeLoader {
    public static List<CountryCode> loadCountryCodes(Context context) {
        List<CountryCode> list = new ArrayList<>();
        String json = new AssetReader().readAssetText(context, "countryCodeAndPhoneCode.json");
        // The raw-List cast only satisfies generics; Gson builds the element type from the
        // TypeToken.
        for (AddressBean bean : (List<AddressBean>) (List) new Gson()
                .fromJson(json, new TypeToken<List<AddressBean>>() {}.getType())) {
            list.add(new CountryCode(bean.chinese_name, bean.phone_code));
        }
        return list;
    }
}
