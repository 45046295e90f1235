/*
 * Stand-in for the Backendless SDK's data service (Backendless.Data): of(table) gives the table's
 * rows as maps.
 */
package com.backendless;

import java.util.Map;

public final class Persistence {
    Persistence() {
    }

    public IDataStore<Map> of(String tableName) {
        return new MapDrivenDataStore(tableName);
    }
}
