/*
 * Renders a stack trace element as class.method followed by a source location, with optional class
 * loader details appended.
 */
package unnamed;

public class StackTraceFormatter implements StackTraceElementRenderer {

  public StackTraceFormatter() {
  }

  @Override
  public String unknownSource() {
    return "(Unknown Source)";
  }

  @Override
  public String prefix(StackTraceElement traceElement) {
    // Always empty, so no prefix is added.
    return "";
  }

  @Override
  public String format(StackTraceElement traceElement,
      boolean elide, boolean includeLoaderInfo) {
    StringBuilder buf = new StringBuilder();

    buf.append(traceElement.getClassName());
    buf.append(".");
    buf.append(traceElement.getMethodName());

    // Produces, for example, pkg.Foo.bar(Foo.java:42); a negative line number drops the colon and
    // number, giving (Foo.java), and a null or empty file name gives (Unknown Source).
    if (traceElement.isNativeMethod()) {
      buf.append(nativeMethod());
    } else {
      if (traceElement.getFileName() != null
          && traceElement.getFileName().length() > 0) {
        buf.append("(");
        buf.append(traceElement.getFileName());
        if (traceElement.getLineNumber() >= 0) {
          buf.append(":");
          buf.append(traceElement.getLineNumber());
        }
        buf.append(")");
      } else {
        buf.append(unknownSource());
      }
    }

    if (includeLoaderInfo) {
      String elementStr = loaderInfo(traceElement);
      buf.append(elementStr);
    }

    return buf.toString();
  }

  @Override
  public String nativeMethod() {
    return "(Native Method)";
  }

  @Override
  public String loaderInfo(StackTraceElement traceElement) {
    StringBuilder buf = new StringBuilder();

    String className = traceElement.getClassName();
    // When the class cannot be loaded the loader info is an empty string; otherwise it is the jar
    // name and loader name formatted together.
    Class klass = ThrowableLogger.ClassLoaderHolder.loadClass(className);
    if(klass != null) {
      String jarName = ThrowableFormatter.getJarName(klass);
      String loaderName = ThrowableFormatter.formatLoaderInfo(jarName,
          ThrowableFormatter.getLoaderName(ThrowableLogger.loggerFactory, klass,
              ThrowableFormatter.getPackageName(className)));
      buf.append(loaderName);
    }

    return buf.toString();
  }
}
