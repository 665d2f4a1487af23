/*
 * Converts SearchDocument objects to and from AppSearch GenericDocuments and declares the
 * SearchDocument schema they are stored under. toGenericDocument writes the namespace, id, score
 * and four properties, leaving out null strings. fromGenericDocument reads the same property names
 * back and passes them to the SearchDocument constructor. The names and types in getSchema must
 * match those used by both converters, or stored documents will not round-trip. No other document
 * classes are referenced, so the dependency list is empty.
 */
package com.telsatec.search.document;

import androidx.appsearch.app.AppSearchSchema;
import androidx.appsearch.app.DocumentClassFactory;
import androidx.appsearch.app.DocumentClassMappingContext;
import androidx.appsearch.app.GenericDocument;
import androidx.appsearch.exceptions.AppSearchException;

import java.util.Collections;
import java.util.List;

public final class $$__AppSearch__SearchDocument implements DocumentClassFactory<SearchDocument> {
    public static final String SCHEMA_NAME = "SearchDocument";

    @Override
    public SearchDocument fromGenericDocument(GenericDocument genericDoc,
        DocumentClassMappingContext mappingContext) throws AppSearchException {
        String namespace = genericDoc.getNamespace();
        String id = genericDoc.getId();
        int documentScore = genericDoc.getScore();
        // String properties come back as arrays; only the first element is kept, and a missing or
        // empty array becomes null, matching the optional cardinality.
        String[] keywordCopy = genericDoc.getPropertyStringArray("keyword");
        String keyword;
        if (keywordCopy != null && keywordCopy.length != 0) {
            keyword = keywordCopy[0];
        } else {
            keyword = null;
        }
        // GenericDocument returns false for an absent boolean and 0 for an absent long, so a
        // document missing these properties still converts.
        boolean isFunction = genericDoc.getPropertyBoolean("isFunction");
        // The stored long is narrowed back to int, reversing the widening done in
        // toGenericDocument.
        int materialType = (int) genericDoc.getPropertyLong("materialType");
        String[] materialClassificationCopy = genericDoc.getPropertyStringArray("materialClassification");
        String materialClassification;
        if (materialClassificationCopy != null && materialClassificationCopy.length != 0) {
            materialClassification = materialClassificationCopy[0];
        } else {
            materialClassification = null;
        }
        return new SearchDocument(namespace, id, documentScore, keyword, isFunction, materialType, materialClassification);
    }

    @Override
    public GenericDocument toGenericDocument(SearchDocument document) throws AppSearchException {
        // The schema type passed here must equal SCHEMA_NAME, or the document will not match the
        // declared schema.
        GenericDocument.Builder<GenericDocument.Builder<?>> genericDocBuilder =new GenericDocument.Builder<>(document.getNamespace(), document.getId(), "SearchDocument");
        genericDocBuilder.setScore(document.getScore());
        String keyword = document.getKeyword();
        // A null keyword is left out rather than written, so on reading it returns as a missing
        // array and becomes null again.
        if (keyword != null) {
            genericDocBuilder.setPropertyString("keyword", keyword);
        }
        genericDocBuilder.setPropertyBoolean("isFunction", document.isFunction());
        genericDocBuilder.setPropertyLong("materialType", document.getMaterialType());
        String materialClassification = document.getMaterialClassification();
        if (materialClassification != null) {
            genericDocBuilder.setPropertyString("materialClassification", materialClassification);
        }
        return genericDocBuilder.build();
    }

    @Override
    public List<Class<?>> getDependencyDocumentClasses() throws AppSearchException {
        return Collections.emptyList();
    }

    @Override
    public AppSearchSchema getSchema() throws AppSearchException {
        // keyword uses the plain tokenizer with prefix indexing, so queries match word prefixes
        // within it. materialType and materialClassification are not indexed, so they are stored
        // and returned but cannot be searched on.
        return new AppSearchSchema.Builder("SearchDocument")
        .addProperty(new AppSearchSchema.StringPropertyConfig.Builder("keyword")
        .setCardinality(AppSearchSchema.PropertyConfig.CARDINALITY_OPTIONAL)
        .setTokenizerType(AppSearchSchema.StringPropertyConfig.TOKENIZER_TYPE_PLAIN)
        .setIndexingType(AppSearchSchema.StringPropertyConfig.INDEXING_TYPE_PREFIXES)
        .setJoinableValueType(AppSearchSchema.StringPropertyConfig.JOINABLE_VALUE_TYPE_NONE)
        .build())
        .addProperty(new AppSearchSchema.BooleanPropertyConfig.Builder("isFunction")
        .setCardinality(AppSearchSchema.PropertyConfig.CARDINALITY_OPTIONAL)
        .build())
        .addProperty(new AppSearchSchema.LongPropertyConfig.Builder("materialType")
        .setCardinality(AppSearchSchema.PropertyConfig.CARDINALITY_OPTIONAL)
        .setIndexingType(AppSearchSchema.LongPropertyConfig.INDEXING_TYPE_NONE)
        .build())
        .addProperty(new AppSearchSchema.StringPropertyConfig.Builder("materialClassification")
        .setCardinality(AppSearchSchema.PropertyConfig.CARDINALITY_OPTIONAL)
        .setTokenizerType(AppSearchSchema.StringPropertyConfig.TOKENIZER_TYPE_NONE)
        .setIndexingType(AppSearchSchema.StringPropertyConfig.INDEXING_TYPE_NONE)
        .setJoinableValueType(AppSearchSchema.StringPropertyConfig.JOINABLE_VALUE_TYPE_NONE)
        .build())
        .build();
    }

    @Override
    public String getSchemaName() {
        // Must stay identical to SCHEMA_NAME and to the schema type used in getSchema and
        // toGenericDocument.
        return "SearchDocument";
    }
}
