// Stand-in for the LitePal library, written for this project (LitePal is not served by any
// registry). Base class of the entities DbHelper stores; the storage itself is in
// org.litepal.LitePal.
package org.litepal.crud;

import java.util.Collections;

import org.litepal.LitePal;

public class LitePalSupport {
    /**
     * Hidden row key, apart from the entities' own server "id" field; 0 until the object was
     * saved or read. Transient, so Gson and serialization leave it out.
     */
    private transient long baseObjId;

    /**
     * Inserts a new object, or updates the row it was read from or saved to before.
     */
    public boolean save() {
        return LitePal.saveAll(Collections.singletonList(this));
    }
}
