package org.welvovel.sdk.rest;

import java.util.List;

import org.welvovel.base.helper.IdSet;
import org.welvovel.base.helper.Triplet;
import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.enums.HttpMethod;
import org.welvovel.sdk.helper.IdHelper;

/**
 * A write of records; the model adds the ID of each row it writes to getModifiedIds(), by which
 * the records are read back.
 */
public abstract class AbstractPayLoadRequest<T extends PersistentDto> extends AbstractRequest {
    private final AbstractMetaData metaData;
    private final List<T> payLoad;
    private final IdSet modifiedIds = new IdSet();

    protected AbstractPayLoadRequest(HttpMethod httpMethod, AbstractMetaData metaData, List<T> payLoad) {
        super(httpMethod);
        this.metaData = metaData;
        this.payLoad = payLoad;
    }

    public AbstractMetaData getMetaData() {
        return metaData;
    }

    public List<T> getPayLoad() {
        return payLoad;
    }

    public IdSet getModifiedIds() {
        return modifiedIds;
    }

    // The table, its parent ID field and the parent ID that all records share (else null)
    public Triplet<String, String, Integer> getModifiedParentData() {
        return Triplet.of(metaData.getTable(), metaData.getParentIdFieldName(), IdHelper.extractParentId(payLoad));
    }
}
