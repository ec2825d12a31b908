/*
 * Keeps a per-thread map of cached lookup results, keyed by lookup kind, table and id. set()
 * creates the thread's map on first use, and get() only reads it, never creating one. destroy()
 * drops the whole map, and entries stay on the thread until it is called.
 */
package org.welvovel.api.cache;

import java.text.MessageFormat;
import java.util.HashMap;

import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;
import org.welvovel.sdk.helper.IdHelper;

public final class DbCache {
    private final static ThreadLocal<HashMap<String, Object>> threadLocal = new ThreadLocal<>();

    public static final <T> T get(
            CacheType type,
            String table,
            int id
    ) {
        // Argument validation
        if (type == null || table == null || !IdHelper.isValid(id)) {
            throw new WelvovelAlertDeveloperException(MessageFormat.format(
                    "{0}.get() was called with NULL value(s): type = {1}, table = {2}, id = {3} ",
                    CacheType.class.getSimpleName(),
                    type,
                    table,
                    id
            ));
        }

        // No map yet means nothing was set on this thread, so the lookup misses without allocating
        // one.
        if (threadLocal.get() == null) {
            return null;
        }

        // A stored null and a missing entry both return null, so callers cannot tell them apart.
        return (T) threadLocal.get().get(generateKey(type, table, id));
    }

    public static final <T> void set(
            CacheType type,
            String table,
            int id,
            T value
    ) {
        // Argument validation
        if (type == null || table == null || !IdHelper.isValid(id)) {
            throw new WelvovelAlertDeveloperException(MessageFormat.format(
                    "{0}.set() was called with NULL value(s): type = {1}, table = {2}, id = {3} ",
                    CacheType.class.getSimpleName(),
                    type,
                    table,
                    id
            ));
        }

        if (threadLocal.get() == null) {
            threadLocal.set(new HashMap<>());
        }

        threadLocal.get().put(generateKey(type, table, id), value);
    }

    public static final void destroy() {
        threadLocal.remove();
    }

    protected static String generateKey(
            CacheType type,
            String table,
            int id
    ) {
        // Example: PARENT_ID, "users", 5 gives "PARENT_ID.users.5".
        return type.toString() + "." + table  + "." + id;
    }
}
