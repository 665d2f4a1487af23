/*
 * Keeps a list of subscription data beans as JSON under one fixed key in the "sub_data" store and
 * supplies four built-in plans when nothing is saved. loadDataBeans reads and parses,
 * saveDataBeans serializes and writes, and both open the store through BitmapCache.create on each
 * call, so they share no in-memory state.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.account.moudle.LoginStatusListModel;

import java.util.List;

import kotlin.collections.CollectionsKt;

@StabilityInferred(parameters = 1)
public final class SubDataCache {
    public static final int DEFAULT_VERSION = 0;

    @NonNull2
    public final String subDataKey = "defaultSubDataKey";

    public SubDataCache() {
    }

    @NonNull2
    public final List<LoginStatusListModel.DataBean> loadDataBeans() {
        String subData = BitmapCache.create("sub_data").getString(this.subDataKey, "");
        subData.getClass();
        // The empty-string default of getString means nothing was saved, so the built-in plans are
        // returned.
        if (subData.length() == 0) {
            return defaultDataBeans();
        }
        GsonHolder gson = GsonHolder.INSTANCE;
        List<LoginStatusListModel.DataBean> list = (List) gson.fromJson(subData, gson.listType(LoginStatusListModel.DataBean.class));
        // A null parse result gives an empty list, not the built-in plans.
        return list == null ? CollectionsKt.emptyList() : list;
    }

    public final void saveDataBeans(@NonNull2 List<? extends LoginStatusListModel.DataBean> dataBeans) {
        dataBeans.getClass();
        String str = GsonHolder.INSTANCE.toJson(dataBeans);
        BitmapCache.create("sub_data").putString(this.subDataKey, str);
    }

    public final List<LoginStatusListModel.DataBean> defaultDataBeans() {
        // The last int is a bit mask: a set bit k makes parameter k fall back to its default. 8069
        // clears bits 1, 3, 4, 5 and 6, so month 3, cost 50.0, pid "28", subtitle "¥50" and
        // subject "3" are kept. 7941 also clears bit 7, keeping vip_type 1.
        LoginStatusListModel.DataBean createDataBeanWithDefaults$default = SubDataCache.createDataBeanWithDefaults$default(this, 0, 3, "个月", 50.0d, "28", "¥50", "3", 0, null, 0, null, 0.0d, 0, 8069, null);
        LoginStatusListModel.DataBean createDataBeanWithDefaults$default2 = SubDataCache.createDataBeanWithDefaults$default(this, 0, 12, "个月", 100.0d, "29", "¥100.0", "12", 1, null, 0, null, 0.0d, 0, 7941, null);
        // Order: the all-default plan (mask 8191, month 1, cost 18.0), then the 3-month, 12-month
        // and month −1 plans; mask 7937 keeps bits 1 to 7 of the last one.
        return CollectionsKt.listOf(new LoginStatusListModel.DataBean[]{SubDataCache.createDataBeanWithDefaults$default(this, 0, 0, null, 0.0d, null, null, null, 0, null, 0, null, 0.0d, 0, 8191, null), createDataBeanWithDefaults$default, createDataBeanWithDefaults$default2, SubDataCache.createDataBeanWithDefaults$default(this, 0, -1, "永久使用权", 153.0d, "30", "¥153.0", "永久会员", 2, null, 0, null, 0.0d, 0, 7937, null)});
    }

    public final LoginStatusListModel.DataBean createDataBean(int vipType, int month, String title, double cost, String pid, String subtitle, String subject, int vip_type, String productId, int priceType, LoginStatusListModel.Discount discount, double price, int productType) {
        LoginStatusListModel.DataBean bean = new LoginStatusListModel.DataBean();
        bean.vipType = vipType;
        bean.month = month;
        bean.title = title;
        bean.cost = cost;
        bean.pid = pid;
        bean.subtitle = subtitle;
        bean.subject = subject;
        bean.vip_type = vip_type;
        bean.productId = productId;
        bean.priceType = priceType;
        bean.discount = discount;
        bean.price = price;
        bean.productType = productType;
        return bean;
    }

    /**
     * Bits 0 to 12 of i6 follow the parameter order of createDataBean; the trailing Object is not
     * read. productId defaults to the string "null", not to a null reference.
     */
    public static LoginStatusListModel.DataBean createDataBeanWithDefaults$default(SubDataCache subDataCache, int i, int i2, String str, double d, String str2, String str3, String str4, int i3, String str5, int i4, LoginStatusListModel.Discount discount, double d2, int i5, int i6, Object obj) {
        return subDataCache.createDataBean((i6 & 1) != 0 ? 0 : i, (i6 & 2) != 0 ? 1 : i2, (i6 & 4) != 0 ? "个月" : str, (i6 & 8) != 0 ? 18.0d : d, (i6 & 16) != 0 ? "27" : str2, (i6 & 32) != 0 ? "¥18.0" : str3, (i6 & 64) != 0 ? "1" : str4, (i6 & 128) != 0 ? 0 : i3, (i6 & 256) != 0 ? "null" : str5, (i6 & 512) != 0 ? 0 : i4, (i6 & 1024) != 0 ? null : discount, (i6 & 2048) != 0 ? 0.0d : d2, (i6 & 4096) != 0 ? 0 : i5);
    }
}
