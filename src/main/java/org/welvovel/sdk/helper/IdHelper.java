package org.welvovel.sdk.helper;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.welvovel.sdk.base.PersistentDto;

public final class IdHelper {
    public static boolean isValid(Integer id) {
        return id != null && id > 0;
    }

    public static void addParentId(List<? extends PersistentDto> dtos, int parentId) {
        dtos.forEach(dto -> dto.setParentId(parentId));
    }

    // The one parent ID that every DTO of the list shares, else null
    public static Integer extractParentId(List<? extends PersistentDto> dtos) {
        Set<Integer> parentIds = dtos.stream().map(PersistentDto::getParentId).collect(Collectors.toSet());
        return parentIds.size() == 1 ? parentIds.iterator().next() : null;
    }

    // The existing IDs that are not among the given ones
    public static List<Integer> findMissing(Collection<Integer> existing, Collection<Integer> given) {
        return existing.stream().filter(id -> !given.contains(id)).collect(Collectors.toList());
    }
}
