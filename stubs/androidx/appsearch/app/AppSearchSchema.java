// Stand-in for androidx.appsearch (AppSearch), which no registry here serves: an in-memory search
// index over documents, kept per database for the life of the process.
package androidx.appsearch.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds a schema type and its property configs, made through builders whose fields the in-memory
 * search session reads directly to decide which string properties are indexed and how they are
 * tokenized.
 */
public final class AppSearchSchema {
    private final String schemaType;
    private final List<PropertyConfig> properties;

    private AppSearchSchema(String schemaType, List<PropertyConfig> properties) {
        this.schemaType = schemaType;
        this.properties = Collections.unmodifiableList(properties);
    }

    public String getSchemaType() {
        return schemaType;
    }

    public List<PropertyConfig> getProperties() {
        return properties;
    }

    public static final class Builder {
        private final String schemaType;
        private final List<PropertyConfig> properties = new ArrayList<>();

        public Builder(String schemaType) {
            this.schemaType = schemaType;
        }

        public Builder addProperty(PropertyConfig property) {
            properties.add(property);
            return this;
        }

        public AppSearchSchema build() {
            return new AppSearchSchema(schemaType, new ArrayList<>(properties));
        }
    }

    public abstract static class PropertyConfig {
        public static final int CARDINALITY_OPTIONAL = 2;

        final String name;
        int cardinality = CARDINALITY_OPTIONAL;

        PropertyConfig(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class StringPropertyConfig extends PropertyConfig {
        public static final int TOKENIZER_TYPE_NONE = 0;
        public static final int TOKENIZER_TYPE_PLAIN = 1;
        public static final int INDEXING_TYPE_NONE = 0;
        public static final int INDEXING_TYPE_PREFIXES = 2;
        public static final int JOINABLE_VALUE_TYPE_NONE = 0;

        int tokenizerType = TOKENIZER_TYPE_PLAIN;
        int indexingType = INDEXING_TYPE_NONE;
        int joinableValueType = JOINABLE_VALUE_TYPE_NONE;

        StringPropertyConfig(String name) {
            super(name);
        }

        public static final class Builder {
            private final StringPropertyConfig config;

            public Builder(String name) {
                config = new StringPropertyConfig(name);
            }

            public Builder setCardinality(int cardinality) {
                config.cardinality = cardinality;
                return this;
            }

            public Builder setTokenizerType(int tokenizerType) {
                config.tokenizerType = tokenizerType;
                return this;
            }

            public Builder setIndexingType(int indexingType) {
                config.indexingType = indexingType;
                return this;
            }

            public Builder setJoinableValueType(int joinableValueType) {
                config.joinableValueType = joinableValueType;
                return this;
            }

            /**
             * Returns the builder's own config, so a setter called after build() still changes it,
             * unlike AppSearch, whose build() makes a new config.
             */
            public StringPropertyConfig build() {
                return config;
            }
        }
    }

    public static final class BooleanPropertyConfig extends PropertyConfig {
        BooleanPropertyConfig(String name) {
            super(name);
        }

        public static final class Builder {
            private final BooleanPropertyConfig config;

            public Builder(String name) {
                config = new BooleanPropertyConfig(name);
            }

            public Builder setCardinality(int cardinality) {
                config.cardinality = cardinality;
                return this;
            }

            public BooleanPropertyConfig build() {
                return config;
            }
        }
    }

    public static final class LongPropertyConfig extends PropertyConfig {
        public static final int INDEXING_TYPE_NONE = 0;

        int indexingType = INDEXING_TYPE_NONE;

        LongPropertyConfig(String name) {
            super(name);
        }

        public static final class Builder {
            private final LongPropertyConfig config;

            public Builder(String name) {
                config = new LongPropertyConfig(name);
            }

            public Builder setCardinality(int cardinality) {
                config.cardinality = cardinality;
                return this;
            }

            public Builder setIndexingType(int indexingType) {
                config.indexingType = indexingType;
                return this;
            }

            public LongPropertyConfig build() {
                return config;
            }
        }
    }
}
