// Stand-in for Realm: field attribute named by AppRealmMigration.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
