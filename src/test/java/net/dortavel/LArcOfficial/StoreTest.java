/*
 * Tests AppStatusStore over the app's database, built the way newStore builds it. Each value is
 * written through one store and read back through a fresh one, so it must hold across store
 * instances. KEYS gives each key its default. The tests cover plain text, numbers, flags, JSON,
 * Base64 binary, running sums and transactions, and check that GreenApplication reloads its photo
 * id.
 */
package net.dortavel.LArcOfficial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Each row is a key and its default: test/text defaults to none and the others to the empty
     * string.
     */
    static final String[][] KEYS = {
        {"test/json", ""}, {"test/text", "none"}, {"test/count", ""}, {"test/flag", ""}, {"test/binary", ""}};

    /** A new store over the app's database, as AppStatus builds it. */
    AppStatusStore newStore() {
        return new AppStatusStore(
                new AppStatusDBAndroid(RuntimeEnvironment.getApplication()), KEYS, new String[0]);
    }

    @Test
    public void jsonReadsBackFromANewStoreAndNonJsonReadsNull() throws Exception {
        JSONData.object json = new JSONData("{\"band\":\"Example\",\"members\":[1,2,3,4]}").getRootObject();
        newStore().set_json("test/json", json);

        JSONData.object read = newStore().get_json("test/json");
        assertEquals("Example", read.getString("band"));
        assertEquals(4, read.getJSONArray("members").length());
        // The toString values must be equal, so the whole object survives the round trip, not just
        // the two fields read above.
        assertEquals(json.toString(), read.toString());

        // Text that is not a JSON object reads back as null, like JSONData's parsing constructor.
        newStore().set("test/json", "not json");
        assertNull(newStore().get_json("test/json"));
    }

    @Test
    public void valuesAndDefaultsReadBackFromANewStore() {
        AppStatusStore store = newStore();
        assertEquals("none", store.get("test/text"));
        // A key missing from KEYS has no default and reads null.
        assertNull(store.get("test/unknown"));

        store.set("test/text", "saved");
        store.set_num("test/count", 42);
        store.set_bool("test/flag", true);
        // set_value and get_value take two strings, here test and raw, and the value is read back
        // with the same pair.
        store.set_value("test", "raw", "raw value");

        AppStatusStore again = newStore();
        assertEquals("saved", again.get("test/text"));
        assertEquals(42, again.get_long("test/count"));
        assertTrue(again.get_bool("test/flag"));
        assertEquals("raw value", again.get_value("test", "raw"));
    }

    @Test
    public void binaryIsStandardBase64ForEveryTrailingLength() {
        // Lengths 4, 5 and 6 leave 1, 2 and 0 bytes over a multiple of three. So the Base64 text
        // ends in ==, in = and with no padding, and each must match java.util.Base64.
        for (int length = 4; length <= 6; length++) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // The bytes start 251, 214, 177, 140, which are above 127 and so negative as Java
                // bytes, then go on 103, 66.
                data[i] = (byte) (0xfb - 37 * i);
            }
            newStore().set_binary("test/binary", data);
            assertEquals(Base64.getEncoder().encodeToString(data), newStore().get("test/binary"));
            assertArrayEquals(data, newStore().get_binary("test/binary"));
        }
        // Storing a null binary makes get_binary read null.
        newStore().set_binary("test/binary", null);
        assertNull(newStore().get_binary("test/binary"));
    }

    @Test
    public void plusNumCountsFromZeroThenFromTheStoredNumber() {
        AppStatusStore store = newStore();
        // plus_num takes a number or a numeric string. From the empty default it gives 0 + 5 = 5,
        // then 5 + -2 = 3, stored as the text 3.
        store.plus_num("test/count", 5);
        store.plus_num("test/count", "-2");
        assertEquals("3", newStore().get("test/count"));
    }

    @Test
    public void aTransactionCommitsOnSuccessAndRollsBackWithout() {
        AppStatusStore store = newStore();
        // A write before start_transaction makes the store load its table outside the transaction.
        store.set("test/flag", "loads the table before the transaction");
        store.start_transaction();
        store.set("test/text", "committed");
        store.success_transaction();
        store.finish_transaction();
        assertEquals("committed", newStore().get("test/text"));

        store.start_transaction();
        store.set("test/text", "dropped");
        store.plus_num("test/count", 1);
        // Without success_transaction, finish_transaction rolls back. Both the text and the count
        // return to their earlier values, in this store and in a new one, and the count goes back
        // to its empty default.
        store.finish_transaction();
        assertEquals("committed", store.get("test/text"));
        assertEquals("", store.get("test/count"));
        assertEquals("committed", newStore().get("test/text"));
    }

    @Test
    public void thePhotoResIdIsLoadedAgainByANewApplication() {
        // The new application is attached to the same base context, so it reads the same stored
        // data.
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        ((GreenApplication) RuntimeEnvironment.getApplication()).setPhotoResId(7);

        // A second GreenApplication that is attached and then created acts as a restart. The id 7
        // set on the first must be loaded again by the time onCreate returns.
        GreenApplication next = new GreenApplication();
        ReflectionHelpers.callInstanceMethod(next, "attachBaseContext", ClassParameter.from(Context.class, base));
        next.onCreate();
        assertEquals(7, next.getPhotoResId());
    }
}
