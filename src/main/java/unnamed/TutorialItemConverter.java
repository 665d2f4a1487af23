/*
 * Room type converters that turn a JSON string into a list of tutorial items and back through the
 * shared GsonHolder. Both directions keep only items for which TutorialItemValidator.validate
 * returns non-null, and store the object it returns instead of the input.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.TypeConverter;

import com.ralbenex.database.bean.TutorialItemBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmStatic;

@StabilityInferred(parameters = 1)
public final class TutorialItemConverter {

    public static final int $stable = 0;
    @NonNull
    public static final TutorialItemConverter INSTANCE = new TutorialItemConverter();

    @JvmStatic
    @TypeConverter
    @NonNull
    public static final List<TutorialItemBean> fromJson(@NonNull String value) {
        GsonHolder json = GsonHolder.INSTANCE;
        List list = (List) json.fromJson(value, json.listType(TutorialItemBean.class));
        // A null parse result becomes an empty list, so fromJson never returns null; JSON with
        // three items, one of them rejected, yields two.
        Iterable iterable = (Iterable) (list == null ? CollectionsKt.emptyList() : list);
        ArrayList<TutorialItemBean> items = new ArrayList<>();
        // Keep only the entries that pass validation.
        for (TutorialItemBean bean : (Iterable<TutorialItemBean>) iterable) {
            TutorialItemBean checked = TutorialItemValidator.validate(bean);
            if (checked != null) {
                items.add(checked);
            }
        }
        return items;
    }

    @JvmStatic
    @TypeConverter
    @Nullable
    public static final String toJson(@Nullable List<TutorialItemBean> value) {
        GsonHolder json = GsonHolder.INSTANCE;
        Collection collection;
        // A null list is passed to toJson as null instead of as an empty collection.
        if (value != null) {
            collection = new ArrayList<>();
            for (TutorialItemBean bean : value) {
                TutorialItemBean checked = TutorialItemValidator.validate(bean);
                if (checked != null) {
                    collection.add(checked);
                }
            }
        } else {
            collection = null;
        }
        return json.toJson(collection);
    }
}
