// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a document class. The app ships the factory that converts it (the class named
 * "$$__AppSearch__" + the class name, in the same package); these annotations only document
 * the mapping.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Document {
    @Retention(RetentionPolicy.CLASS)
    @interface Id {
    }

    @Retention(RetentionPolicy.CLASS)
    @interface Namespace {
    }

    @Retention(RetentionPolicy.CLASS)
    @interface Score {
    }

    @Retention(RetentionPolicy.CLASS)
    @interface StringProperty {
        int indexingType() default 0;

        int tokenizerType() default 1;
    }

    @Retention(RetentionPolicy.CLASS)
    @interface BooleanProperty {
    }

    @Retention(RetentionPolicy.CLASS)
    @interface LongProperty {
    }
}
