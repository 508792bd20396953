/*
 * Converts every ACL table listed in acl_management into an FTS3 virtual table that gains a
 * key_normalized column. For each listed table it reads the current column names, builds a
 * temporary FTS3 table, copies the rows across, and then swaps the names so the new table takes
 * the old name. If any SQL step for a table fails, every variant of that table is dropped and its
 * acl_management row is deleted, so that ACL is removed rather than left half-converted. Reverting
 * is a no-op.
 */
package de.dalvorio.mQuestSurvey.dao.migration.patches;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteMigrationPatch;

import java.util.ArrayList;
import java.util.List;

public class AclMigrationPatch extends SQLiteMigrationPatch {

    @Override
    public void apply(SQLiteDatabase db) {

        Cursor cursor = getPreparedCursor(db.rawQuery(
                String.format("SELECT %1$s, %2$s FROM %3$s",
                        new Object[]{"qnnaire_name", "acl_name", "acl_management"}),
                null));

        // A null cursor from getPreparedCursor ends the patch; the do-while reads the first row
        // before calling moveToNext, so a non-null cursor must already point at a row.
        if (cursor == null)
            return;

        do {
            String qnnaireName = cursor.getString(0);
            String aclName = cursor.getString(1);

            String tableName = AclDbAdapter.getAclTableName(qnnaireName, aclName);

            try {
                List<String> tableColumnNames = getTableColumnNames(db, tableName);
                // The first column of the old table is treated as the key and left out of the
                // dimension list; columns [key, region, age] give "region,age".
                String dimensionNames = TextUtils.join(",", tableColumnNames.subList(1, tableColumnNames.size()));

                db.execSQL(String.format("CREATE VIRTUAL TABLE %1$s_temp USING fts3(key, key_normalized, %2$s)",
                        new Object[]{tableName, dimensionNames}));

                // key is copied into both key and key_normalized, so the normalized column starts
                // out as an exact copy of the raw key.
                db.execSQL(String.format("INSERT INTO %1$s_temp (key, key_normalized, %2$s) SELECT key, key, %3$s FROM %4$s",
                        new Object[]{tableName, dimensionNames, dimensionNames, tableName}));

                // The original is renamed aside before the temp table is renamed, because the
                // target name must be free; it is dropped only once the new table holds that name.
                db.execSQL(String.format("ALTER TABLE %1$s RENAME TO %2$s_original",
                        new Object[]{tableName, tableName}));

                db.execSQL(String.format("ALTER TABLE %1$s_temp RENAME TO %2$s",
                        new Object[]{tableName, tableName}));

                db.execSQL(String.format("DROP TABLE %1$s_original",
                        new Object[]{tableName}));
            } catch (SQLException e) {
                // Any of the three names may or may not exist depending on which step failed,
                // hence IF EXISTS on each drop.
                db.execSQL(String.format("DROP TABLE IF EXISTS %1$s",
                        new Object[]{tableName}));
                db.execSQL(String.format("DROP TABLE IF EXISTS %1$s_temp",
                        new Object[]{tableName}));
                db.execSQL(String.format("DROP TABLE IF EXISTS %1$s_original",
                        new Object[]{tableName}));

                // Deleting the management row stops the dropped ACL from being listed.
                db.delete("acl_management", "qnnaire_name=? AND acl_name=?",
                        new String[]{qnnaireName, aclName});
            }
        } while (cursor.moveToNext());

        cursor.close();
    }

    /**
     * The FTS conversion is not undone on revert.
     */
    @Override
    public void revert(SQLiteDatabase db) {
        // nothing to do
    }

    private List<String> getTableColumnNames(SQLiteDatabase db, String tableName) {
        List<String> dimensionNames = new ArrayList<>();
        Cursor dimensionCursor = db.rawQuery(
                String.format("PRAGMA table_info(%1$s)",
                        new Object[]{tableName}),
                null);

        dimensionCursor.moveToFirst();
        do {
            dimensionNames.add(dimensionCursor.getString(dimensionCursor.getColumnIndex("name")));
        } while (dimensionCursor.moveToNext());

        dimensionCursor.close();

        return dimensionNames;
    }
}
