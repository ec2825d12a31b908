package org.welvovel.sdk.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One row of a table. A nested row's parent ID is its &lt;parent table&gt;_id column; a top-level
 * row has none. The parent ID comes from the URL or the enclosing object, never from the JSON.
 */
public abstract class PersistentDto {
    private Integer id;
    private Integer parentId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @JsonIgnore
    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
