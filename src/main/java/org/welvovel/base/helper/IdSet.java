/*
 * Keeps integer IDs in first-seen order without duplicates. The string constructor parses
 * comma-separated tokens and records each bad one as an AckResolver error, while the other
 * constructors and add() take values unchecked.
 */
package org.welvovel.base.helper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.welvovel.sdk.helper.IdHelper;
import org.welvovel.sdk.response.Ack;
import org.welvovel.sdk.response.AckError;
import org.welvovel.sdk.response.AckResolver;

/**
 * A set of valid IDs in the order given. Built from a string such as "3,5,9", every token that is
 * not a positive integer is reported in getErrors() instead of being added.
 */
public final class IdSet implements Iterable<Integer> {
    private final Set<Integer> ids = new LinkedHashSet<>();
    private final AckResolver ackResolver = new AckResolver();

    public IdSet() {
    }

    public IdSet(Collection<Integer> ids) {
        this.ids.addAll(ids);
    }

    public IdSet(String ids) {
        // Null becomes ""; splitting on a char drops empty tokens, so only blank ones such as " "
        // reach the check.
        for (String token : StringUtils.split(StringUtils.defaultString(ids), ',')) {
            if (token.isBlank()) {
                continue;
            }
            try {
                int id = Integer.parseInt(token.trim());
                if (IdHelper.isValid(id)) {
                    this.ids.add(id);
                    // A number that IdHelper rejects falls through to the same error as a token
                    // that does not parse.
                    continue;
                }
            } catch (NumberFormatException e) {
                // reported below
            }
            ackResolver.addError(AckError.INVALID_ID, token.trim());
        }
        // Input with no tokens at all, such as null, "" or " , ", still yields one error naming
        // the whole input.
        if (this.ids.isEmpty() && ackResolver.getErrors().isEmpty()) {
            ackResolver.addError(AckError.INVALID_ID, StringUtils.defaultString(ids));
        }
    }

    public void add(int id) {
        ids.add(id);
    }

    public int size() {
        return ids.size();
    }

    public List<Ack> getErrors() {
        return ackResolver.getErrors();
    }

    @Override
    public Iterator<Integer> iterator() {
        return ids.iterator();
    }

    @Override
    public String toString() {
        return StringUtils.join(ids, ",");
    }
}
