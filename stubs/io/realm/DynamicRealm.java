// Stand-in for Realm: the schema-level Realm handed to a RealmMigration.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
