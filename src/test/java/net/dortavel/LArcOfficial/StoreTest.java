package net.dortavel.LArcOfficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    static final String[][] KEYS = {{"test/json", ""}, {"test/text", "none"}, {"test/count", ""}};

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
        assertEquals(json.toString(), read.toString());

        newStore().set("test/json", "not json");
        assertNull(newStore().get_json("test/json"));
    }
}
