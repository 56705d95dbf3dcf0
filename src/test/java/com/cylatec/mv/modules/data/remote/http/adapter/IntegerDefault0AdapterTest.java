/*
 * Parses JSON into EditItem with the Gson returned by HttpRemoteDataRepository.buildGson, so the
 * integer handling registered there is what gets tested.
 */
package com.cylatec.mv.modules.data.remote.http.adapter;

import static org.junit.Assert.assertEquals;

import com.cylatec.mv.modules.data.remote.http.HttpRemoteDataRepository;
import com.cylatec.mv.modules.mainpage.edit.EditItem;

import org.junit.Test;

/** The API's numbers, read through the Gson the Retrofit client uses. */
public class IntegerDefault0AdapterTest {

    @Test
    public void nullEmptyAndUnparsableNumbersReadAsZeroAndOthersKeepTheirValue() {
        // Covers an empty string, JSON null, non-numeric text and a single space, all expected to
        // read as 0. It also covers a numeric string and a plain number, which must keep their
        // values of 7 and 3.
        EditItem item = HttpRemoteDataRepository.buildGson().fromJson(
                "{\"limitExport\":\"\",\"editState\":null,\"duration\":\"abc\",\"imgCount\":\"7\",\"textCount\":3,"
                        + "\"progress\":\" \"}", EditItem.class);
        assertEquals(0, item.limitExport);
        assertEquals(0, item.editState);
        assertEquals(0, item.duration);
        assertEquals(0, item.progress);
        assertEquals(7, item.imgCount);
        assertEquals(3, item.textCount);
    }
}
