/*
 * Saves 50 key/value entries to the given database in one call, then reads them back and discards
 * the result.
 */
package im.yixin.family.cache.bench;

import im.yixin.family.cache.db.TestDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CacheBenchmark {

    public static void populate(TestDatabase db) {
        List<TestDatabase.KeyValue> keyValues = new ArrayList<>();
        for (int i = 0; i < 50; ++i) {
            TestDatabase.KeyValue keyValue = new TestDatabase.KeyValue();
            // Date.toString has one-second resolution, so the index suffix keeps the 50 keys
            // distinct, e.g. i = 7 ends in "-7".
            keyValue.key = "key-" + new Date().toString() + "-" + i;
            keyValue.value = "value-" + new Date().toString() + "-" + i;
            keyValues.add(keyValue);
        }

        db.saveKeyValues(keyValues);

        db.getKeyValues();
    }
}
