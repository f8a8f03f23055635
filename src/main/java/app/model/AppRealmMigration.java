/*
 * Upgrades the stored Realm schema one version at a time, from version 1 up to 11. migrate checks
 * oldVersion against each step's number in ascending order and increments it after applying that
 * step, so a database at version 4 runs steps 4 through 10 in one call and ends at 11. Steps 4 and
 * 5 go through addFieldIfMissing, which skips fields that already exist, while every other step
 * adds classes and fields without checking. In debug builds the final version is checked against
 * 11.
 */
package app.model;

import app.util.PlanUtils;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class AppRealmMigration implements RealmMigration {
    /**
     * Adds the field only when the class schema does not already list that name, so a schema that
     * already carries the column is left as it is rather than receiving a second add.
     */
    private static void addFieldIfMissing(RealmSchema schema, String className, String fieldName, Class<?> fieldClass) {
        RealmObjectSchema classSchema = schema.get(className);
        if (!classSchema.getFieldNames().contains(fieldName)) {
            classSchema.addField(fieldName, fieldClass);
        }
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // The exchange rate class is created first because PlanDataRO's new list field needs its
        // schema object as the element type.
        if (oldVersion == 1) {
            RealmObjectSchema exchangeRateSchema = schema.create("ExchangeRateRO")
                    .addField("currencyTo", String.class)
                    .addField("currencyFrom", String.class)
                    .addField("rate", double.class);

            schema.get("PlanDataRO")
                    .addField("currencyCode", String.class)
                    .addField("currencyGetDate", Date.class)
                    .addRealmListField("exchangeRateList", exchangeRateSchema);

            schema.create("ItemExpenseRO")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("planId", long.class)
                    .addField("amount", double.class)
                    .addField("currencyCode", String.class)
                    .addField("contents", String.class)
                    .addField("year", int.class)
                    .addField("month", int.class)
                    .addField("day", int.class)
                    .addField("dayofmonth", int.class)
                    .addField("time", int.class)
                    .addField("category", int.class)
                    .addField("method", int.class)
                    .addField("memo", String.class);

            // Each step bumps oldVersion so that the next if matches; without the increment the
            // chain would stop after this step.
            oldVersion++;
        }

        // Migrate oldVersion 2 to 3
        if (oldVersion == 2) {
            RealmObjectSchema cashBudgetSchema = schema.create("CashBudgetRO")
                    .addField("currencyCode", String.class)
                    .addField("amount", long.class);

            schema.get("PlanDataRO")
                    .addRealmListField("cashBudgetList", cashBudgetSchema);

            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.get("PlanDataRO")
                    .addField("title", String.class);

            oldVersion++;
        }

        if (oldVersion == 4) {
            addFieldIfMissing(schema, "ItemExpenseRO", "photoPath", String.class);
            addFieldIfMissing(schema, "ItemChecklistRO", "tag", String.class);
            oldVersion++;
        }

        if (oldVersion == 5) {
            addFieldIfMissing(schema, "ItemDiaryRO", "photoPath", String.class);
            addFieldIfMissing(schema, "ItemDiaryRO", "order", int.class);

            oldVersion++;
        }

        // Both new lists hold primitive values rather than linked objects: strings on PlanDataRO
        // and integers on ItemExpenseRO.
        if (oldVersion == 6) {
            schema.get("PlanDataRO")
                    .addRealmListField("personList", String.class);
            schema.get("ItemExpenseRO")
                    .addRealmListField("personList", Integer.class);
            oldVersion++;
        }

        if (oldVersion == 7) {
            schema.create("AppDataRO")
                    .addField("uid", String.class)
                    .addField("oidPremium", String.class);

            oldVersion++;
        }

        if (oldVersion == 8) {
            schema.get("PlanDataRO")
                    .addRealmListField("customCategoryList", String.class);

            oldVersion++;
        }

        // Boxed Double makes the coordinates nullable, so existing rows can hold no location.
        if (oldVersion == 9) {
            schema.get("ItemDailyPlanAttrRO")
                    .addField("latitude", Double.class)
                    .addField("longitude", Double.class);

            schema.get("ItemExpenseRO")
                    .addField("latitude", Double.class)
                    .addField("longitude", Double.class);
            oldVersion++;
        }

        if (oldVersion == 10) {
            schema.get("PlanDataRO")
                    .addRealmListField("customTagList", String.class);
            oldVersion++;
        }
        // Only debug builds verify the outcome. A start version outside 1 through 11, for example
        // 0, matches no step and leaves oldVersion unchanged, so the check throws AssertionError;
        // release builds return without checking.
        if (PlanUtils.isDebug()) {
            // Version up, check a migration.
            PlanUtils.logDebug("migration:" + oldVersion + " 11");
            if (oldVersion != 11) {
                throw new AssertionError("realm migration error");
            }
        }
    }
}
