// Stand-in for Realm: the migration interface AppRealmMigration implements. The stand-in store never migrates.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
