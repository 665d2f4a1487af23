/*
 * Static entry points that look up a ServiceHelper for the context and forward one query to it.
 * When no helper is available, boolean queries return false and value or list queries return null,
 * so callers must handle null. The ninth and tenth values use getSecondaryInstance instead of
 * getInstance, and each call looks the helper up again.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class ServiceFacade {

    /**
     * The instance only serves as an availability check. The answer itself comes from the static
     * ServiceHelper.isEnabled().
     */
    public static boolean isEnabled(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return false;
        }
        return ServiceHelper.isEnabled();
    }

    /**
     * A missing helper returns false, the same as a failed check, so the two cases cannot be told
     * apart here.
     */
    public static boolean checkPermissions(Context context, List<String> list) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return false;
        }
        return serviceHelper.checkPermissions(list);
    }

    /**
     * Null means either that no helper was found or that the helper returned null.
     */
    public static String getFirstValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getFirstValue();
    }

    /**
     * Returns a raw List: null when no helper exists, otherwise whatever the helper returns for
     * the keys.
     */
    public static List filterByKeys(Context context, List<String> list) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.filterByKeys(list);
    }

    /**
     * This getter and the ones up to getEighthValue follow the getFirstValue pattern on the
     * primary instance.
     */
    public static String getSecondValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getSecondValue();
    }

    public static String getThirdValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getThirdValue();
    }

    public static String getFourthValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getFourthValue();
    }

    public static String getFifthValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getFifthValue();
    }

    public static String getSixthValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getSixthValue();
    }

    public static String getSeventhValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getSeventhValue();
    }

    public static String getEighthValue(Context context) {
        ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getEighthValue();
    }

    public static String getNinthValue(Context context) {
        // Availability depends on getSecondaryInstance, not on getInstance, so this can return
        // null while the primary getters return values.
        ServiceHelper serviceHelper = ServiceHelper.getSecondaryInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getNinthValue();
    }

    public static String getTenthValue(Context context) {
        // Same secondary-instance lookup as getNinthValue.
        ServiceHelper serviceHelper = ServiceHelper.getSecondaryInstance(context);
        if (serviceHelper == null) {
            return null;
        }
        return serviceHelper.getTenthValue();
    }

}
