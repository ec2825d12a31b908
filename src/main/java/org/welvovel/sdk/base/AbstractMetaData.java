package org.welvovel.sdk.base;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvovel.base.enums.DataType;
import org.welvovel.base.enums.SchemaType;
import org.welvovel.base.utils.UtilsString;

/**
 * Describes one table. Field names are its column names; a nested object is the field
 * &lt;name&gt;, a nested list the field &lt;name&gt;_list, and either lives in the table
 * &lt;table&gt;_&lt;name&gt; whose &lt;table&gt;_id column points at this one.
 */
public abstract class AbstractMetaData {
    private final SchemaType schema;
    private final String table;
    private final String parentTable;
    private final boolean list;
    private final Map<String, DataType> types = new LinkedHashMap<>();
    private final Map<String, String> enumNames = new HashMap<>();
    private final Set<String> transients = new HashSet<>();
    private final Map<String, AbstractMetaData> nested = new LinkedHashMap<>();

    // A null parentTable makes a top-level table; list tells a nested list from a nested object
    protected AbstractMetaData(SchemaType schema, String table, String parentTable, boolean list) {
        this.schema = schema;
        this.table = table;
        this.parentTable = parentTable;
        this.list = list;
    }

    protected final void addField(String field, DataType type) {
        types.put(field, type);
    }

    protected final void addEnumField(String field, Class<? extends Enum<?>> enumClass) {
        addField(field, DataType.ENUM);
        enumNames.put(field, enumClass.getSimpleName());
    }

    // A value the client may not set
    protected final void addTransientField(String field, DataType type) {
        addField(field, type);
        transients.add(field);
    }

    protected final void addNested(String name, AbstractMetaData metaData) {
        nested.put(name, metaData);
        addField(metaData.isNestedObjectList() ? name + "_list" : name,
                metaData.isNestedObjectList() ? DataType.OBJECT_LIST : DataType.OBJECT);
    }

    public SchemaType getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getParentTable() {
        return parentTable;
    }

    public String getParentIdFieldName() {
        return parentTable == null ? null : parentTable + "_id";
    }

    public boolean isNestedObject() {
        return parentTable != null && !list;
    }

    public boolean isNestedObjectList() {
        return parentTable != null && list;
    }

    public Collection<String> getAllFieldsIncludingContainers() {
        return types.keySet();
    }

    // The fields that are columns of this table, nested containers left out
    public List<String> getColumns() {
        List<String> columns = new ArrayList<>();
        types.forEach((field, type) -> {
            if (type != DataType.OBJECT && type != DataType.OBJECT_LIST) {
                columns.add(field);
            }
        });
        return columns;
    }

    // The field that the JSON shows as jsonName ("referrerId" → "referrer_id"), or null
    public String getField(String jsonName) {
        for (String field : types.keySet()) {
            if (UtilsString.underscoreToLowerCamel(field).equals(jsonName)) {
                return field;
            }
        }
        return null;
    }

    public DataType getType(String field) throws MetaDataException {
        return types.get(assertField(field));
    }

    public String getEnumName(String field) throws MetaDataException {
        if (!enumNames.containsKey(assertField(field))) {
            throw new MetaDataException(MessageFormat.format("{0}.{1} is not an enum", table, field));
        }
        return enumNames.get(field);
    }

    public boolean isTransient(String field) throws MetaDataException {
        return transients.contains(assertField(field));
    }

    public AbstractMetaData getNestedMetaData(String name) {
        return nested.get(name);
    }

    // "customer", "customer/address", ...: the path from this table down to each nested table
    public List<String> getTableHierarchy() {
        return getTableHierarchy(table);
    }

    private List<String> getTableHierarchy(String path) {
        List<String> hierarchy = new ArrayList<>(List.of(path));
        nested.forEach((name, metaData) -> hierarchy.addAll(metaData.getTableHierarchy(path + "/" + name)));
        return hierarchy;
    }

    private String assertField(String field) throws MetaDataException {
        if (!types.containsKey(field)) {
            throw new MetaDataException(MessageFormat.format("{0} has no field {1}", table, field));
        }
        return field;
    }
}
