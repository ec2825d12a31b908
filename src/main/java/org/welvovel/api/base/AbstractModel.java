/*
 * Gives each model one shared path for reads and writes over a single JDBC connection. Subclasses
 * supply get, post, put, patch and delete, and the final methods readResource and modifyResource
 * wrap them. For a write, modifyResource runs the hook, reads the changed rows back through get
 * for POST and PUT, and then commits or rolls back. The protected helpers save nested child rows
 * through an AbstractDao. They pick put or post by whether the DTO has a valid ID, and they delete
 * stored children that a new list leaves out.
 */
package org.welvovel.api.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.welvovel.api.helper.IdExtractor;
import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;
import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.base.helper.Triplet;
import org.welvovel.base.utils.UtilsString;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.filters.Filter;
import org.welvovel.sdk.filters.FilterContainer;
import org.welvovel.sdk.filters.FilterType;
import org.welvovel.sdk.filters.Match;
import org.welvovel.sdk.filters.Modifier;
import org.welvovel.sdk.helper.IdHelper;
import org.welvovel.sdk.response.ApiResponse;
import org.welvovel.sdk.response.ApiResponsePagination;
import org.welvovel.sdk.response.HttpStatus;
import org.welvovel.sdk.response.ResourceModificationResponse;
import org.welvovel.sdk.rest.AbstractPayLoadRequest;
import org.welvovel.sdk.rest.AbstractRequest;
import org.welvovel.sdk.rest.DeleteRequest;
import org.welvovel.sdk.rest.GetRequest;
import org.welvovel.sdk.rest.PatchRequest;
import org.welvovel.sdk.rest.PostRequest;
import org.welvovel.sdk.rest.PutRequest;

public abstract class AbstractModel<T extends PersistentDto> {
	
	/**
	 * Subclass hooks. modifyResource does the commit and rollback around the four write hooks. It
	 * also calls get after POST and PUT on the same connection before committing, so get reads the
	 * write while it is still uncommitted.
	 */
	protected abstract ApiResponse<T> get(Connection connection, GetRequest request) throws WelvovelServerException;
	protected abstract void post(Connection connection, PostRequest<T> request) throws WelvovelServerException;
	protected abstract void put(Connection connection, PutRequest<T> request) throws WelvovelServerException;
	protected abstract void patch(Connection connection, PatchRequest request) throws WelvovelServerException;
	protected abstract void delete(Connection connection, DeleteRequest request) throws WelvovelServerException;
	
	/**
	 * Any exception from get, checked or runtime, is rewrapped as WelvovelServerException. Reads
	 * never commit or roll back.
	 */
	public final ApiResponse<T> readResource(Connection connection, GetRequest request) throws WelvovelServerException {
		try {
			return get(connection, request);
		} catch (Exception e) {
			throw new WelvovelServerException(e);
		}
	}

	/**
	 * Runs one write, builds the response, then commits. A failure in either step rolls back and
	 * is rewrapped, and that includes a failure in the read-back before the commit.
	 */
	public final ResourceModificationResponse modifyResource(Connection connection, AbstractRequest request) throws WelvovelServerException {
		try {
			// Execute modification
			switch (request.getHttpMethod()) {
				// Each cast assumes the request's class matches its HttpMethod. A mismatch throws
				// ClassCastException, which the catch below rolls back and wraps.
				case POST:
					post(connection, (PostRequest<T>)request);
					break;
				case PUT:
					put(connection, (PutRequest<T>)request);
					break;
				case PATCH:
					patch(connection, (PatchRequest)request);
					break;
				case DELETE:
					delete(connection, (DeleteRequest)request);
					break;
				default:
					throw new WelvovelAlertDeveloperException(MessageFormat.format("Unhandled HttpMethod: {0}", request.getHttpMethod().toString()));
			}
			// Format response based on HttpMethod
			ResourceModificationResponse response = new ResourceModificationResponse();
			// Only POST and PUT read data back. PATCH and DELETE get a response with no body set,
			// carrying the CREATED code for PATCH and OK for DELETE.
			switch (request.getHttpMethod()) {
				case POST:
				case PUT:
					addDataToResponse(connection, request, response);
					response.setCode(HttpStatus.CREATED.getCode());
					break;
				case PATCH:
					response.setCode(HttpStatus.CREATED.getCode());
					break;
				case DELETE:
					response.setCode(HttpStatus.OK.getCode());
					break;
				default:
					throw new WelvovelAlertDeveloperException(MessageFormat.format("Unhandled HttpMethod: {0}", request.getHttpMethod().toString()));
			}
			// The commit comes after the response is built, so a failure in the read-back above
			// undoes the write.
			connection.commit();
			return response;
		} catch (Exception e) {
			// Rollback runs for every failure, and an exception that is already a
			// WelvovelServerException is wrapped again. If the rollback itself fails, its
			// SQLException becomes the cause instead of the original error.
			try {
				if (connection != null) {
					connection.rollback();
				}
				throw new WelvovelServerException(e);
			} catch (SQLException se) {
				throw new WelvovelServerException(se);
			}
		}
	}
	
	/**
	 * Always marks the response OK. The caller supplies the pagination and rows from its own
	 * query.
	 */
	protected final ApiResponse<T> buildApiResponse(ApiResponsePagination apiResponsePagination, List<T> data) {
        ApiResponse<T> apiResponse = new ApiResponse<T>(HttpStatus.OK);
        apiResponse.setBody(data);
        apiResponse.setPagination(apiResponsePagination);
        return apiResponse;
    }
	
	protected final <D extends PersistentDto> void putObjectElement(Connection connection, D dto, AbstractDao<D> listElementDao) throws WelvovelServerException {
		putObjectElement(connection, dto, null, listElementDao);
	}
	
	/**
	 * Saves a single nested object under parentId. When the DTO has no valid ID, the stored
	 * children of the parent decide: exactly one ID is adopted so the row is updated in place,
	 * none leaves the DTO to be inserted, and more than one is a developer error. Example: parent
	 * 7 with one stored child 42 and an incoming DTO without an ID gets ID 42 and goes to put.
	 */
	protected final <D extends PersistentDto> void putObjectElement(Connection connection, D dto, Integer parentId, AbstractDao<D> listElementDao) throws WelvovelServerException {
    	if (IdHelper.isValid(parentId)) {
    		dto.setParentId(parentId);
    		if (!IdHelper.isValid(dto.getId())) {
    			Set<Integer> siblingIds = listElementDao.getSiblings(connection, parentId);
	    		if (siblingIds.size() == 1) {
	    			dto.setId(siblingIds.iterator().next());
	    		} else if (siblingIds.size() > 1) {
	    			throw new WelvovelAlertDeveloperException(MessageFormat.format("Found more than 1 sibling for ''{0}'' (a single nested object) with parent ID of ''{1}''. Found → {2}", 
		    				UtilsString.underscoreToUpperCamel(listElementDao.getTable()), parentId, StringUtils.join(siblingIds, ", ")));
	    	    }
	    	}
    	}
    	
    	// A valid ID means update through put, otherwise insert through post. Here the post result
    	// is dropped, unlike in putListElement.
    	if (IdHelper.isValid(dto.getId())) {
    		listElementDao.put(connection, dto);
    	} else {
    		listElementDao.post(connection, dto);
    	}
    }
    
    /**
     * Uses the parent ID already on the DTO, so it must be valid or the check in the overload
     * throws.
     */
    protected final <D extends PersistentDto> int putListElement(Connection connection, D dto, AbstractDao<D> listElementDao) throws WelvovelServerException {
    	return putListElement(connection, dto, dto.getParentId(), listElementDao);
   	}
    
    /**
     * Returns the element's ID: the DTO's own ID after put, or whatever listElementDao.post
     * returns after an insert. The parent ID is checked first and then written onto the DTO,
     * replacing any it carried.
     */
    protected final <D extends PersistentDto> int putListElement(Connection connection, D dto, Integer parentId, AbstractDao<D> listElementDao) throws WelvovelServerException {
    	throwExceptionIfParentIdInvalid(dto, parentId);
    	dto.setParentId(parentId);
    	if (IdHelper.isValid(dto.getId())) {
    		listElementDao.put(connection, dto);
    		return dto.getId();
    	} else {
    		return listElementDao.post(connection, dto);
    	}
    }
    
    protected final <D extends PersistentDto> void removeOrphans(Connection connection, List<D> dtos, AbstractDao<D> dao) throws WelvovelServerException {
    	removeOrphans(connection, dtos, IdHelper.extractParentId(dtos), dao);
    }
    
    /**
     * Deletes the stored children of parentId that IdHelper.findMissing reports as absent from the
     * incoming DTOs, so pass the full new list. When no children are stored, no delete is issued.
     */
    protected final <D extends PersistentDto> void removeOrphans(Connection connection, List<D> dtos, Integer parentId, AbstractDao<D> dao) throws WelvovelServerException {
    	Set<Integer> siblingIds = dao.getSiblings(connection, parentId);
		if (siblingIds.size() > 0) {
			dao.delete(connection, new IdSet(IdHelper.findMissing(siblingIds, IdExtractor.extractIds(dtos))));
		}
    }
    
	/**
	 * Only reached for POST and PUT, whose requests carry a payload. Modified IDs are reread
	 * directly. Otherwise the parent triplet becomes an integer equality filter on table.field;
	 * for example, (line, parent_id, 5) filters line.parent_id equals 5. With neither, the body
	 * stays unset. A non-OK read throws, and modifyResource then rolls back the write.
	 */
	private void addDataToResponse(Connection connection, AbstractRequest request, ResourceModificationResponse response) throws WelvovelServerException {
		AbstractPayLoadRequest payLoadRequest = (AbstractPayLoadRequest)request;
		ApiResponse<T> apiResponse = null;
		if (payLoadRequest.getModifiedIds().size() > 0) {
			apiResponse = get(connection, new GetRequest(payLoadRequest.getMetaData(), payLoadRequest.getModifiedIds()));
		} else {
			Triplet<String, String, Integer> modifiedData = payLoadRequest.getModifiedParentData();
			if (IdHelper.isValid(modifiedData.getThird())) {
				GetRequest getRequest  = new GetRequest(payLoadRequest.getMetaData());
				String tableField = modifiedData.getFirst() + "." + modifiedData.getSecond();
				getRequest.setFilters(new FilterContainer(Match.ALL, new Filter(FilterType.INTEGER, tableField, Modifier.EQUALS, String.valueOf(modifiedData.getThird()))));
				apiResponse = get(connection, getRequest);
			}
		}
		if (apiResponse != null) {
			if (apiResponse.getCode() != HttpStatus.OK.getCode()) {
				throw new WelvovelServerException(MessageFormat.format("Failed to execute GET after: {0}", request.getHttpMethod().toString()));
			}
			response.setBody(apiResponse.getBody());
		}
    }
	
	/**
	 * Unchecked, so when it fires during a write it reaches the catch in modifyResource and the
	 * write is rolled back.
	 */
	private final <D extends PersistentDto> void throwExceptionIfParentIdInvalid(D dto, Integer parentId) {
    	if (!IdHelper.isValid(parentId)) {
    		throw new WelvovelAlertDeveloperException(MessageFormat.format("ParentId for ''{0}'' should never be invalid at this point.", dto.getClass().getSimpleName()));
    	}
    }

}
