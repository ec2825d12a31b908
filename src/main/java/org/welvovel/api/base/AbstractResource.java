/*
 * Spring controller base that turns query strings and payloads into GetRequest, PostRequest,
 * PutRequest, PatchRequest or DeleteRequest objects and checks the errors they collected. It then
 * passes each request to an AbstractModel over a connection that ConnectionFactory opens for the
 * metadata's schema. Reads go through readResource, and writes go through modifyResource, which
 * owns commit and rollback. Results become JSON ResponseEntity objects: NO_CONTENT or OK for
 * reads, and OK or CREATED for writes.
 */
package org.welvovel.api.base;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.welvovel.api.cache.DbCache;
import org.welvovel.base.exceptions.WelvovelClientException;
import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.base.utils.UtilsLogger;
import org.welvovel.core.server.db.ConnectionFactory;
import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.helper.IdHelper;
import org.welvovel.sdk.response.AckResolver;
import org.welvovel.sdk.response.ApiResponse;
import org.welvovel.sdk.response.ApiResponseBuilder;
import org.welvovel.sdk.response.HttpStatus;
import org.welvovel.sdk.response.ResourceModificationResponse;
import org.welvovel.sdk.rest.DeleteRequest;
import org.welvovel.sdk.rest.GetRequest;
import org.welvovel.sdk.rest.PatchOperation;
import org.welvovel.sdk.rest.PatchRequest;
import org.welvovel.sdk.rest.PostRequest;
import org.welvovel.sdk.rest.PutRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Base for REST controllers. Every handler maps WelvovelClientException to 400 and other exceptions
 * to 500 with a developer alert. It always closes its connection and clears DbCache.
 */
public abstract class AbstractResource {

	/**
	 * Field-injected. Each handler takes one connection from it per call and closes that
	 * connection in finally.
	 */
	@Autowired
	ConnectionFactory connectionFactory;


	/** GET **/

	protected ResponseEntity<ApiResponse<? extends PersistentDto>> getPaginatedResponse(AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, String fields, String sort, String page, String entries, String filters) {
		// The setters' problems are read from the AckResolver afterwards. The connection is opened
		// only when there are none, so a request with collected errors returns 400 without
		// touching the database.
		Connection connection = null;
		try {
			GetRequest request = new GetRequest(metaData);
			request.setFields(fields);
			request.setFilters(filters);
			request.setSort(sort);
			request.setPage(page);
			request.setEntries(entries);

			if (request.getAckResolver().getErrors().size() > 0) {
				throw new WelvovelClientException(request.getAckResolver().getErrors(), request.getAckResolver().getWarnings());
			}

			connection = connectionFactory.getConnection(metaData.getSchema());
			// readResource rewraps any model failure as WelvovelServerException, so model errors
			// arrive in that catch branch.
			ApiResponse<? extends PersistentDto> response = model.readResource(connection, request);
			return successResponse(response, request.getAckResolver());
		} catch (WelvovelClientException e) {
			return clientErrorResponse(e);
		} catch (WelvovelServerException e) {
			return serverErrorResponse(e.getThrowable());
		} catch (Exception e) {
			return serverErrorResponse(e);
		} finally {
			DbUtils.closeQuietly(connection);
			DbCache.destroy();
		}
	}

	protected ResponseEntity<ApiResponse<? extends PersistentDto>> getIdSetResponse(AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, String ids, String fields, String sort) {
		Connection connection = null;
		try {
			GetRequest request = new GetRequest(metaData, new IdSet(ids));
			request.setFields(fields);
			request.setSort(sort);

			// The IdSet parsed from ids keeps its own error list. It is merged into the
			// AckResolver errors so that one 400 reports problems in both the IDs and the fields
			// or sort.
			if (request.getAckResolver().getErrors().size() > 0 || request.getIdSet().getErrors().size()  > 0) {
				request.getAckResolver().getErrors().addAll(request.getIdSet().getErrors());
				throw new WelvovelClientException(request.getAckResolver().getErrors(), request.getAckResolver().getWarnings());
			}

			connection = connectionFactory.getConnection(metaData.getSchema());
			ApiResponse<? extends PersistentDto> response = model.readResource(connection, request);
			return successResponse(response, request.getAckResolver());
		} catch (WelvovelClientException e) {
			return clientErrorResponse(e);
		} catch (WelvovelServerException e) {
			return serverErrorResponse(e.getThrowable());
		} catch (Exception e) {
			return serverErrorResponse(e);
		} finally {
			DbUtils.closeQuietly(connection);
			DbCache.destroy();
		}
	}


	/** POST **/

	protected ResponseEntity<?> post(int parentId, AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, PersistentDto payLoad) {
		return post(parentId, model, metaData, validator, Arrays.asList(payLoad));
	}

	/**
	 * Hands parentId to IdHelper.addParentId on the payload list, then follows the common post
	 * path.
	 */
	protected ResponseEntity<?> post(int parentId, AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, List<? extends PersistentDto> payLoad) {
		IdHelper.addParentId(payLoad, parentId);
		return post(model, metaData, validator, payLoad);
	}

	/**
	 * Arrays.asList wraps the single DTO in a fixed-size list, so downstream code can replace
	 * elements but cannot add or remove them.
	 */
	protected ResponseEntity<?> post(AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, PersistentDto payLoad) {
		return post(model, metaData, validator, Arrays.asList(payLoad));
	}

	protected ResponseEntity<?> post(AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, List<? extends PersistentDto> payLoad) {
		Connection connection = null;
		try {
			// Unlike the GET handlers, the connection opens before validation because the request
			// constructor takes it together with the validator. A request that fails validation
			// still closes the connection in finally.
			connection = connectionFactory.getConnection(metaData.getSchema());
			PostRequest request = new PostRequest(connection, metaData, validator, payLoad);

			if (request.getAckResolver().getErrors().size() > 0) {
				throw new WelvovelClientException(request.getAckResolver().getErrors(), request.getAckResolver().getWarnings());
			}

			// modifyResource has already committed when it returns, so nothing in the response
			// building that follows can undo the write.
			return successResponse(model.modifyResource(connection, request), request.getAckResolver());
		} catch (WelvovelClientException e) {
			return clientErrorResponse(e);
		} catch (WelvovelServerException e) {
			return serverErrorResponse(e.getThrowable());
		} catch (Exception e) {
			return serverErrorResponse(e);
		} finally {
			DbUtils.closeQuietly(connection);
			DbCache.destroy();
		}
	}


	/** PUT **/
	protected ResponseEntity<?> put(int parentId, AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, PersistentDto payLoad) {
		return put(parentId, model, metaData, validator, Arrays.asList(payLoad));
	}

	protected ResponseEntity<?> put(int parentId, AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, List<? extends PersistentDto> payLoad) {
		// Same parent stamping as the post variant, before the common put path.
		IdHelper.addParentId(payLoad, parentId);
		return put(model, metaData, validator, payLoad);
	}

	protected ResponseEntity<?> put(AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, PersistentDto payLoad) {
		return put(model, metaData, validator, Arrays.asList(payLoad));
	}

	protected ResponseEntity<?> put(AbstractModel<? extends PersistentDto> model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, List<? extends PersistentDto> payLoad) {
		Connection connection = null;
		try {
			connection = connectionFactory.getConnection(metaData.getSchema());
			PutRequest request = new PutRequest(connection, metaData, validator, payLoad);

			if (request.getAckResolver().getErrors().size() > 0) {
				throw new WelvovelClientException(request.getAckResolver().getErrors(), request.getAckResolver().getWarnings());
			}

			return successResponse(model.modifyResource(connection, request), request.getAckResolver());
		} catch (WelvovelClientException e) {
			return clientErrorResponse(e);
		} catch (WelvovelServerException e) {
			return serverErrorResponse(e.getThrowable());
		} catch (Exception e) {
			return serverErrorResponse(e);
		} finally {
			DbUtils.closeQuietly(connection);
			DbCache.destroy();
		}
	}


	/** PATCH **/

	protected ResponseEntity<?> patch(AbstractModel model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, List<PatchOperation> payLoad) {
		return patch(null, model, metaData, validator, payLoad);
	}

	protected ResponseEntity<?> patch(Integer parentId, AbstractModel model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, List<PatchOperation> payLoad) {
		Connection connection = null;
		try {
			connection = connectionFactory.getConnection(metaData.getSchema());
			// Same flow as post and put, except the payload is a list of PatchOperation rather
			// than DTOs.
			PatchRequest request = new PatchRequest(connection, metaData, validator, payLoad);

			if (request.getAckResolver().getErrors().size() > 0) {
				throw new WelvovelClientException(request.getAckResolver().getErrors(), request.getAckResolver().getWarnings());
			}

			return successResponse(model.modifyResource(connection, request), request.getAckResolver());
		} catch (WelvovelClientException e) {
			return clientErrorResponse(e);
		} catch (WelvovelServerException e) {
			return serverErrorResponse(e.getThrowable());
		} catch (Exception e) {
			return serverErrorResponse(e);
		} finally {
			DbUtils.closeQuietly(connection);
			DbCache.destroy();
		}
	}


	/** DELETE **/

	protected ResponseEntity<?> delete(AbstractModel model, AbstractMetaData metaData, AbstractValidator<? extends PersistentDto> validator, String ids) {
		Connection connection = null;
		try {
			connection = connectionFactory.getConnection(metaData.getSchema());
			DeleteRequest request = new DeleteRequest(connection, metaData, validator, new IdSet(ids));

			// As in getIdSetResponse, IdSet errors join the request errors. Either kind yields a
			// 400 before modifyResource runs, so nothing is deleted and nothing needs rolling
			// back.
			if (request.getAckResolver().getErrors().size() > 0 || request.getIds().getErrors().size()  > 0) {
				request.getAckResolver().getErrors().addAll(request.getIds().getErrors());
				throw new WelvovelClientException(request.getAckResolver().getErrors(), request.getAckResolver().getWarnings());
			}

			return successResponse(model.modifyResource(connection, request), request.getAckResolver());
		} catch (WelvovelClientException e) {
			return clientErrorResponse(e);
		} catch (WelvovelServerException e) {
			return serverErrorResponse(e.getThrowable());
		} catch (Exception e) {
			return serverErrorResponse(e);
		} finally {
			DbUtils.closeQuietly(connection);
			DbCache.destroy();
		}
	}


	/** Private **/

	private ResponseEntity<ApiResponse<? extends PersistentDto>> successResponse(ApiResponse<? extends PersistentDto> response, AckResolver ackResolver) {
		// NO_CONTENT only when the body is empty and there are no warnings or errors to report.
		// Otherwise the status is OK and any warnings are copied onto the body. Example: an empty
		// page with one warning is sent as OK carrying that warning, not as NO_CONTENT.
		int responseStatus;

		if (response.getBody().size() == 0 &&
				ackResolver.getWarnings().size() == 0 &&
				ackResolver.getErrors().size() == 0) {
			responseStatus = HttpStatus.NO_CONTENT.getCode();
		} else {
			if (ackResolver.getWarnings().size() > 0) {
				response.setWarnings(ackResolver.getWarnings());
			}
			responseStatus = HttpStatus.OK.getCode();
		}
		// The content type is always JSON, even when the status is NO_CONTENT.
		return ResponseEntity.status(responseStatus).contentType(MediaType.APPLICATION_JSON).body(response);
	}

	private ResponseEntity<ResourceModificationResponse<? extends PersistentDto>> successResponse(ResourceModificationResponse<? extends PersistentDto> response, AckResolver ackResolver) {
		if (ackResolver.getWarnings().size() > 0) {
			response.setWarnings(ackResolver.getWarnings());
		}
		// DELETE, whose code from modifyResource is OK, stays OK. POST, PUT and PATCH carry
		// CREATED, and any code other than OK is sent as CREATED.
		return ResponseEntity.status(response.getCode() == HttpStatus.OK.getCode() ? HttpStatus.OK.getCode() : HttpStatus.CREATED.getCode()).contentType(MediaType.APPLICATION_JSON).body(response);
	}

	private ResponseEntity<ApiResponse<? extends PersistentDto>> clientErrorResponse(WelvovelClientException e) {
		// Client errors go out through ApiResponseBuilder.badRequest without a developer alert,
		// unlike the server path below.
		return ResponseEntity.status(HttpStatus.BAD_REQUEST.getCode()).contentType(MediaType.APPLICATION_JSON).body(ApiResponseBuilder.badRequest(e));
	}

	private ResponseEntity<ApiResponse<? extends PersistentDto>> serverErrorResponse(Throwable t) {
		UtilsLogger.alertDeveloper(t);
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR.getCode()).contentType(MediaType.APPLICATION_JSON).body(ApiResponseBuilder.serverError(t));
	}
}
