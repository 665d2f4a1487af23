/*
 * Builds a debug string: for host Foo, names "a;b" and args {1, 2}, it returns Foo[a=1, b=2].
 */
package unnamed;

/**
 * 提供 toString 实现的工具类
 */
public final class ToStringHelper {
    //region public 方法

    public static String toDebugString(Object[] args,Class<?> host,String paramNamesText) {
        // Empty text is special-cased because splitting it would yield one empty name; args needs
        // at least as many entries as there are names.
        String[] paramNames = paramNamesText.length() == 0 ?new String[0]:paramNamesText.split(";");
        StringBuilder sb = new StringBuilder(host.getSimpleName()).append("[");
        int i=0;for (;i < paramNames.length;i++)
            sb.append(paramNames[i]).append("=").append(args[i]).append(i == paramNames.length -1 ?"":", ");

        return sb.append("]").toString();
    }
}
