/*
 * Registers SearchDocument with AppSearch under its schema name, so the library can find the
 * document class for that schema type. getMap builds a new one-entry map on each call.
 */
package com.telsatec.search.document;

import androidx.appsearch.app.AppSearchDocumentClassMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class $$__AppSearch__DocumentClassMap_f8e00f74747c96b908c84f416b0e884217c59cb5154b348e34fe6269a8dd6e46_0 extends AppSearchDocumentClassMap {
    @Override
    public Map<String, List<String>> getMap() {
        Map<String, List<String>> documentClassMap = new HashMap<>();
        // Keys are schema names; values list the fully qualified classes stored under each name.
        documentClassMap.put("SearchDocument", Arrays.asList(
            "com.telsatec.search.document.SearchDocument"
          ));
        return documentClassMap;
    }
}
