/*
 * Collects the getId() values of DTOs held in a list, in a map's values, or in a map of lists
 * flattened in iteration order; duplicates are kept and map keys are ignored.
 */
package org.welvovel.api.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.welvovel.sdk.base.PersistentDto;

public class IdExtractor {
    public IdExtractor() {}

    public static <T extends PersistentDto> List<Integer> extractIds(List<T> data) {
        List<Integer> ids = new ArrayList<>();

        data.stream().forEach(dto -> {
            ids.add(dto.getId());
        });

        return ids;
    }

    public static <T extends PersistentDto> List<Integer> extractIds(Map<Integer, T> data) {
        return data.entrySet().stream()
                .map(entry -> entry.getValue().getId())
                .collect(Collectors.toList());
    }

    /**
     * Each list is drained in turn, so ids from one map entry stay together in the output.
     */
    public static <T extends PersistentDto> List<Integer> extractIdsFromList(Map<Integer, List<T>> data) {
        List<Integer> ids = new ArrayList<>();

        for(Map.Entry<Integer, List<T>> entry : data.entrySet()) {
            entry.getValue().forEach(dto -> {
                ids.add(dto.getId());
            });
        }


        return ids;
    }
}
