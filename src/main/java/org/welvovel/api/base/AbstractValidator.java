package org.welvovel.api.base;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.welvovel.api.helper.DependentData;
import org.welvovel.api.helper.IdExtractor;
import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;
import org.welvovel.base.exceptions.WelvovelNotImplementedException;
import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.base.utils.UtilsString;
import org.welvovel.sdk.base.AbstractMetaData;
import org.welvovel.sdk.base.AbstractValidatorInterface;
import org.welvovel.sdk.base.MetaDataException;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.enums.PayloadType;
import org.welvovel.sdk.helper.IdHelper;
import org.welvovel.sdk.normalization.DataNormalizationException;
import org.welvovel.sdk.normalization.DataNormalizer;
import org.welvovel.sdk.response.AckError;
import org.welvovel.sdk.response.AckResolver;
import org.welvovel.sdk.response.AckWarning;
import org.welvovel.sdk.rest.PatchOperation;

/**
 * This is the root of all validators.
 * 
 * <ul>
 * <li>
 * <tt>validatePost</tt> and <tt>validatePut</tt> wrap a single DTO in a <tt>List</tt> and all
 * subsequent calls after that are with lists.
 * <li>Nested objects and lists are validated recursively by their own validators.
 * </ul>
 */
public abstract class AbstractValidator<D extends PersistentDto> implements AbstractValidatorInterface<D> {

  // ---------------------------------------------------------------------------------------------
  // Data
  // ---------------------------------------------------------------------------------------------
  private final AbstractDao<D> dao;
  private final AbstractMetaData metaData;

  // ---------------------------------------------------------------------------------------------
  // Constants
  // ---------------------------------------------------------------------------------------------
  public static final String ERROR_METADATA_EXCEPTION =
      "The system encountered an unexpected {0} within one of the validators.";
  public static final String ERROR_OBJECT_NOT_FOUND_SUFFIX = " (for ''{1}'' : {0})";

  // ---------------------------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------------------------
  public AbstractValidator(AbstractDao<D> dao, AbstractMetaData metaData) {
    this.dao = dao;
    this.metaData = metaData;
  }

  protected abstract <T extends PersistentDto> void validate(Connection connection, D dto, T parent,
      AckResolver ackResolver, String tree, String field, Integer idx, PayloadType type)
      throws WelvovelServerException, MetaDataException;

  // ---------------------------------------------------------------------------------------------
  // Overrides
  // ---------------------------------------------------------------------------------------------
  @Override
  public void validatePost(Connection connection, D dto, AckResolver ackResolver) throws WelvovelServerException {
    validatePost(connection, Collections.singletonList(dto), ackResolver);
  }

  @Override
  public void validatePost(Connection connection, List<D> dtos, AckResolver ackResolver) throws WelvovelServerException {
    validatePayload(connection, dtos, ackResolver, PayloadType.POST);
  }

  @Override
  public void validatePut(Connection connection, D dto, AckResolver ackResolver) throws WelvovelServerException {
    validatePut(connection, Collections.singletonList(dto), ackResolver);
  }

  @Override
  public void validatePut(Connection connection, List<D> dtos, AckResolver ackResolver) throws WelvovelServerException {
    validatePayload(connection, dtos, ackResolver, PayloadType.PUT);
  }

  @Override
  public void validatePatch(Connection connection, List<PatchOperation> patch, AckResolver ackResolver) {
    throw new WelvovelNotImplementedException();
  }

  @Override
  public void validateDelete(Connection connection, IdSet ids, AckResolver ackResolver) throws WelvovelServerException {
    // Each ID is checked independently. An ID that does not exist only produces a warning, while
    // an existing ID with detached dependents produces an error.
    for (int id : ids) {
      if (dao.exists(connection, id)) {
        DependentData dependentData = dao.getDependents(connection, id);
        if (dependentData.getDetached().size() > 0) {
          ackResolver.addError(AckError.OBJECT_HAS_DEPENDENTS, String.valueOf(id), //
              UtilsString.underscoreToUpperCamel(metaData.getTable()), //
              convertDependentsToString(dependentData.getDetached()));
        }
      } else {
        ackResolver.addWarning(AckWarning.NOTHING_TO_DELETE, String.valueOf(id), //
            UtilsString.underscoreToUpperCamel(metaData.getTable()), "");
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Private methods
  // ---------------------------------------------------------------------------------------------
  private void validatePayload(Connection connection, List<D> dtos, AckResolver ackResolver, PayloadType type)
      throws WelvovelServerException {

    // validate parent IDs in the list are all the same as this recursion assumes
    // that's the case
    if (metaData.isNestedObjectList()) {
      // At top level the tree is null and the parent ID field name is passed as field. The
      // returned ID is non-null only if all DTOs share one valid parent ID.
      Integer parentId =
          validateParentIdsInList(connection, dtos, ackResolver, null, metaData.getParentIdFieldName(), null, type);

      // Validate orphan removal if PUT
      if (type.equals(PayloadType.PUT) && IdHelper.isValid(parentId)) {
        // Orphan removal is checked only when the list names a single valid parent.
        validateOrphanRemoval(connection, dtos, parentId, ackResolver, null);
      }
    }

    // Process each DTO. Placing this in a single spot has the predictable side
    // effect that deep nesting gets tested first.
    for (int i = 0; i < dtos.size(); i++) {
      // For a single nested object posted on its own, the parent is checked per DTO. Lists get
      // their parent check in validateParentIdsInList.
      if (metaData.isNestedObject() && type.equals(PayloadType.POST) && IdHelper.isValid(dtos.get(i).getParentId())
          && !dao.parentExists(connection, dtos.get(i).getParentId())) {
        ackResolver.addError(AckError.PARENT_NOT_FOUND, String.valueOf(dtos.get(i).getParentId()), //
            UtilsString.underscoreToUpperCamel(metaData.getParentTable()),
            UtilsString.underscoreToLowerCamel(metaData.getParentIdFieldName()));
      }
      switch (type) {
        case POST:
          // An index is passed only for multi-item payloads. A single DTO, including the singleton
          // list from the single-DTO overloads, gets paths without "[0]".
          validatePayload(connection, dtos.get(i), null, ackResolver, "", dtos.size() > 1 ? i : null,
              PayloadType.POST);
          break;
          
        case PUT:
          validatePayload(connection, dtos.get(i), null, ackResolver, "", dtos.size() > 1 ? i : null,
              PayloadType.PUT);
          break;
          
        default:
          // Only POST and PUT are handled; any other type is escalated as a developer error.
          throw new WelvovelAlertDeveloperException();
      }
    }
  }

  protected <T extends PersistentDto> void validatePayload(Connection connection, D dto, T parent,
      AckResolver ackResolver, String tree, Integer idx, PayloadType type) throws WelvovelServerException {

    // Children of a parent without an ID are always new, so treat them as a POST
    if (parent != null) {
      if (!IdHelper.isValid(parent.getId())) {
        type = PayloadType.POST;
      }
    }

    // validate IDs and abort if there are errors
    int errorsBefore = ackResolver.getErrors().size();
    validateIds(connection, dto, parent, ackResolver, tree, idx, type);
    if (ackResolver.getErrors().size() > errorsBefore) {
      return;
    }

    // Validate every field except the ID
    for (String field : metaData.getAllFieldsIncludingContainers()) {
      // The ID was already handled by validateIds, so subclasses never see it.
      if (field.equals("id")) {
        continue;
      }

      // Call the subclass' validate method. This is where the real validation occurs
      try {
        validate(connection, dto, parent, ackResolver, tree, field, idx, type);
      } catch (MetaDataException e) {
        throw new WelvovelAlertDeveloperException(
            MessageFormat.format(ERROR_METADATA_EXCEPTION, MetaDataException.class.getSimpleName()), e);
      }
    }

  }

  /**
   * Validates parent and IDs, both primary and foreign (the latter done externally)
   */
  private <T extends PersistentDto> void validateIds(Connection connection, D dto, T parent,
      AckResolver ackResolver, String tree, Integer idx, PayloadType type) throws WelvovelServerException {
    boolean isNested = metaData.isNestedObject() || metaData.isNestedObjectList();

    Integer id = dto.getId();

    switch (type) {
      case POST:
        // Objects must not have an ID when posted
        if (IdHelper.isValid(id)) {
          ackResolver.addError(AckError.ID_NOT_EXPECTED, String.valueOf(id), //
              getTree(tree, "id", idx));
        }

        // Without a parent object, a nested object needs a parent ID and a single
        // nested object must not exist yet
        if (parent == null) {

          if (isNested) {
            if (IdHelper.isValid(dto.getParentId())) {

              if (metaData.isNestedObject()) {
                // One-to-one; must occur at the time of parent POST only
                if (dao.getSiblings(connection, dto.getParentId()).size() > 0) {
                  ackResolver.addError(AckError.OBJECT_ALREADY_EXISTS, //
                      String.valueOf(dto.getParentId()), //
                      UtilsString.underscoreToUpperCamel(metaData.getTable()), //
                      getTree(tree, metaData.getParentIdFieldName(), idx));
                }
              }

            } else {
              // Parent ID must exist
              ackResolver.addError(AckError.PARENT_ID_MISSING, //
                  (dto.getParentId() == null ? "NULL" : String.valueOf(dto.getParentId())), //
                  getTree(tree, metaData.getParentIdFieldName(), idx));
            }
          }

        } else {

          // Nested objects must not have parent ID of their own
          if (IdHelper.isValid(dto.getParentId())) {
            ackResolver.addError(AckError.PARENT_ID_NOT_EXPECTED, String.valueOf(dto.getParentId()), //
                getTree(tree, metaData.getParentIdFieldName(), idx));
          }

        }

        break;

      case PUT:

        if (isNested) {

          // Then its ID must exist in the DB if not null, under the same parent when that is known
          if (IdHelper.isValid(id)) {
            Integer parentId = parent != null ? parent.getId() : dto.getParentId();
            if (!dao.exists(connection, id)
                || (IdHelper.isValid(parentId) && !dao.getSiblings(connection, parentId).contains(id))) {
              ackResolver.addError(AckError.OBJECT_NOT_FOUND, //
                  String.valueOf(dto.getId()), //
                  UtilsString.underscoreToUpperCamel(metaData.getTable()), //
                  MessageFormat.format(ERROR_OBJECT_NOT_FOUND_SUFFIX, String.valueOf(dto.getId()),
                      getTree(tree, "id", idx)));
            }
          }

          // also the parent ID must match
          if (IdHelper.isValid(dto.getParentId())) {

            // the ID of the "PUT-ee" must match
            if (parent != null && IdHelper.isValid(parent.getId()) && !dto.getParentId().equals(parent.getId())) {
              ackResolver.addError(AckError.PARENT_CHILD_ID_MISMATCH, String.valueOf(dto.getParentId()), //
                  String.valueOf(parent.getId()), //
                  getTree(tree, metaData.getParentIdFieldName(), idx), //
                  parent.getClass().getSimpleName() + ".id");
              // This break leaves the whole switch, so after a mismatch the single-object ID
              // inference below is skipped.
              break;

            } else if (parent == null) {

              // check existence in DB
              if (!dao.parentExists(connection, dto.getParentId())) {
                ackResolver.addError(AckError.PARENT_NOT_FOUND, String.valueOf(dto.getParentId()),
                    UtilsString.underscoreToUpperCamel(metaData.getParentTable()),
                    getTree(tree, metaData.getParentIdFieldName(), idx));
              }

            }

          }

          // Without a parent object, the parent ID must be given
          else if (parent == null) {
            ackResolver.addError(AckError.PARENT_ID_MISSING, //
                (dto.getParentId() == null ? "NULL" : String.valueOf(dto.getParentId())), //
                getTree(tree, metaData.getParentIdFieldName(), idx));
          }

          // A single nested object without an ID gets its ID inferred from its only sibling
          if (!IdHelper.isValid(id) && parent != null && IdHelper.isValid(parent.getId())
              && metaData.isNestedObject()) {
            Set<Integer> siblingIds = dao.getSiblings(connection, parent.getId());
            if (siblingIds.size() == 1) {
              
              ackResolver.addWarning(AckWarning.ID_MISSING_BUT_INFERRED, String.valueOf(siblingIds.iterator().next()),
                  getTree(tree, "id", idx));

            } else if (siblingIds.size() > 1) {
              // This should never happen, critical error
              throw new WelvovelAlertDeveloperException(
                  MessageFormat.format(
                      "Found more than 1 sibling for ''{0}'' (a single nested object) with parent ID of ''{1}''."
                          + " Found → {2}",
                      UtilsString.underscoreToUpperCamel(dao.getTable()), dto.getParentId(),
                      StringUtils.join(siblingIds, ", ")));
            }
          }

        }

        // top level PUTs must always have IDs
        else {
          if (IdHelper.isValid(id)) {
            if (!dao.exists(connection, id)) {
              ackResolver.addError(AckError.OBJECT_NOT_FOUND, //
                  String.valueOf(dto.getId()), //
                  UtilsString.underscoreToUpperCamel(metaData.getTable()), //
                  MessageFormat.format(ERROR_OBJECT_NOT_FOUND_SUFFIX, String.valueOf(dto.getId()),
                      getTree(tree, "id", idx)));
            }
          } else {
            // id is not valid here, so the message carries its raw value, which may be "null".
            ackResolver.addError(AckError.OBJECT_REQUIRES_ID, //
                String.valueOf(id), //
                UtilsString.underscoreToUpperCamel(metaData.getTable()));
          }

        }

        break;

      default:
        throw new WelvovelAlertDeveloperException();
    }

  }

  /**
   * Simple nested object
   */
  protected <T extends PersistentDto> void validateObject(Connection connection, T dto, D parent,
      AckResolver ackResolver, String tree, String field, Integer idx, AbstractValidator<T> validator,
      PayloadType type) throws WelvovelServerException {
    if (dto != null) {
      validateObjectCommon(connection, dto, parent, ackResolver, tree, field, idx, validator, type);
    }
  }

  /**
   * "Conditional" nested object
   */
  protected <T extends PersistentDto, E extends Enum<E>> void validateObjectConditionally(Connection connection,
      T dto, D parent, AckResolver ackResolver, String tree, String field, Integer idx,
      AbstractValidator<T> validator, PayloadType type, String requiredField, E requiredValue,
      E requiredValueActual) throws WelvovelServerException {
    // requiredValue must not be null. The nested object is required exactly when the actual value
    // equals it; otherwise it must be absent.
    if (requiredValue.equals(requiredValueActual)) {
      if (dto == null) {
        ackResolver.addError(AckError.JSON_NULL_NOT_ALLOWED_CONDITIONAL, getTree(tree, field, idx),
            UtilsString.underscoreToLowerCamel(requiredField), requiredValue.toString(),
            UtilsString.underscoreToUpperCamel(validator.metaData.getTable()));
      } else {
        validateObjectCommon(connection, dto, parent, ackResolver, tree, field, idx, validator, type);
      }
    } else {
      if (dto != null) {
        ackResolver.addError(AckError.JSON_NULL_REQUIRED_CONDITIONAL, getTree(tree, field, idx),
            UtilsString.underscoreToLowerCamel(requiredField), requiredValue.toString(),
            String.valueOf(requiredValueActual));
      }
    }
  }

  private <T extends PersistentDto> void validateObjectCommon(Connection connection, T dto, D parent,
      AckResolver ackResolver, String tree, String field, Integer idx, AbstractValidator<T> validator,
      PayloadType type) throws WelvovelServerException {
    switch (type) {
      case POST:
        // Nested objects get a null index. The parent's index is already part of the tree built by
        // getTree(tree, field, idx).
        validator.validatePayload(connection, dto, parent, ackResolver, getTree(tree, field, idx), null,
            PayloadType.POST);
        break;

      case PUT:
        validator.validatePayload(connection, dto, parent, ackResolver, getTree(tree, field, idx), null,
            PayloadType.PUT);
        break;
        
      default:
        throw new WelvovelAlertDeveloperException();
    }
  }

  protected <T extends PersistentDto> void validateList(Connection connection, List<T> dtos, D parent,
      AckResolver ackResolver, String tree, String field, Integer idx, AbstractValidator<T> validator,
      PayloadType type) throws WelvovelServerException {
    
    // A null list is an error, but an empty list is accepted and still goes through orphan removal
    // on PUT.
    if (dtos != null) {
      
      if (parent != null) {
        if (!IdHelper.isValid(parent.getId())) {
          type = PayloadType.POST;
        }
      }
      
      // Orphan removal runs before the empty-list check. A PUT with an empty list under a saved
      // parent therefore checks every existing sibling, since all of them would be removed.
      if (type.equals(PayloadType.PUT) && parent != null && IdHelper.isValid(parent.getId())) {
        validateOrphanRemoval(connection, dtos, parent.getId(), ackResolver, validator);
      }
      
      // Parent ID and duplicate checks are skipped for an empty list because there is nothing to
      // compare.
      if (dtos.size() > 0) {

        // validate parent IDs in the list are all the same as this recursion assumes
        // that's the case
        validateParentIdsInList(connection, dtos, ackResolver, tree, field, idx, type);

        // Process each DTO. Placing this in a single spot has the predictable side
        // effect that deep nesting gets tested first.
        for (int i = 0; i < dtos.size(); i++) {
          switch (type) {
            case POST:
              // Nested list items always carry their position, even in a list of one.
              validator.validatePayload(connection, dtos.get(i), parent, ackResolver, getTree(tree, field, idx),
                  i, PayloadType.POST);
              break;
              
            case PUT:
              validator.validatePayload(connection, dtos.get(i), parent, ackResolver, getTree(tree, field, idx),
                  i, PayloadType.PUT);
              break;
              
            default:
              throw new WelvovelAlertDeveloperException();
          }
        }
        
      }
      
    } else {
      ackResolver.addError(AckError.JSON_NULL_NOT_ALLOWED_FOR_LIST, getTree(tree, field, idx));
    }
  }

  /**
   * Basically only validates IDs inside
   * 
   * @param connection
   * @param dtos
   * @param ackResolver
   * @param tree
   * @param field
   * @param idx
   * @param type
   * @throws WelvovelServerException
   */
  private <T extends PersistentDto> Integer validateParentIdsInList(Connection connection, List<T> dtos,
      AckResolver ackResolver, String tree, String field, Integer idx, PayloadType type)
      throws WelvovelServerException {

    // Use the metaData of the current tree/iteration
    AbstractMetaData currentMetaData =
        (tree == null) ? metaData : metaData.getNestedMetaData(field.substring(0, field.length() - 5));

    // currentMetaData above strips the last five characters of field, so every nested call needs a
    // field at least five characters long. The top-level call passes a null tree, so it uses this
    // validator's metadata and never cuts field. parentIdExists stays null unless the database was
    // actually queried, so the POST check below cannot fire on a skipped lookup.
    Boolean parentIdExists = null;
    Integer parentIdActual = null;
    Set<Integer> parentIds = new HashSet<Integer>();
    Map<Integer, List<Integer>> ids = new HashMap<Integer, List<Integer>>();

    // collect the list indexes of each ID and the distinct parent IDs
    for (int i = 0; i < dtos.size(); i++) {
      // This maps each valid ID to the list positions holding it. IDs [5, 7, 5] give {5: [0, 2],
      // 7: [1]}, which reports DUPLICATE_IDS_IN_LIST for 5 with "0, 2". Invalid IDs, such as new
      // objects, are never counted as duplicates.
      Integer id = dtos.get(i).getId();
      if (IdHelper.isValid(id)) {
        if (ids.keySet().contains(id)) {
          ids.get(id).add(i);
        } else {
          ArrayList<Integer> list = new ArrayList<Integer>();
          list.add(i);
          ids.put(id, list);
        }
      }
      if (IdHelper.isValid(dtos.get(i).getParentId())) {
        parentIds.add(dtos.get(i).getParentId());
      }
    }

    // Test for duplicates
    ids.entrySet().stream() //
      .filter(entry -> entry.getValue().size() > 1) // has 2 or more dupes
      .forEach(entry -> ackResolver.addError(AckError.DUPLICATE_IDS_IN_LIST, //
          String.valueOf(entry.getKey()), //
          UtilsString.underscoreToUpperCamel(currentMetaData.getTable()), //
          StringUtils.join(entry.getValue(), ", ")));
    
    // A parent ID is returned only when exactly one distinct valid parent ID appears in the list.
    // With none the result is null, so the caller skips orphan removal. With two or more an error
    // is added and null is returned as well.
    if (parentIds.size() == 1) {
      // this only works if there 1 value
      parentIdActual = parentIds.iterator().next();

      if (IdHelper.isValid(parentIdActual)) {

        // the first recursion checks for parent's existence in the case of a bulk POST;
        // nested recursions only check it for a PUT
        if ((tree == null && type.equals(PayloadType.POST)) || type.equals(PayloadType.PUT)) {
          // Test for existence
          parentIdExists = dao.parentExists(connection, parentIdActual);
        }

      }

    } else if (parentIds.size() > 1) {
      ackResolver.addError(AckError.PARENT_IDS_MUST_MATCH, StringUtils.join(parentIds, ", "),
          getTree(tree, field, idx));
    }

    // Only POST reports a missing parent here. parentIdExists is also filled for PUT, but no error
    // is added for it in this method.
    if (type.equals(PayloadType.POST) && parentIdActual != null && parentIdExists != null
        && parentIdExists.equals(false)) {
      ackResolver.addError(AckError.PARENT_NOT_FOUND, //
          String.valueOf(parentIdActual), //
          UtilsString.underscoreToUpperCamel(currentMetaData.getParentTable()),
          getTree(tree, field, idx));
    }
    
    return parentIdActual;
    
  }

  /**
   * Reports siblings that would be removed by a PUT while they still have dependents
   * 
   * @param connection
   * @param dtos
   * @param parentId
   * @param ackResolver
   * @param validator
   */
  private <T extends PersistentDto> void validateOrphanRemoval(Connection connection, List<T> dtos, Integer parentId,
      AckResolver ackResolver, AbstractValidator validator) throws WelvovelServerException {
    
    // A null validator means the list belongs to this validator's own type, as in the top-level
    // call. Otherwise the child validator's DAO is used.
    AbstractDao currentDao = (validator == null) ? dao : validator.dao;
    
    Set<Integer> siblingIds = currentDao.getSiblings(connection, parentId);
    if (siblingIds.size() > 0) {
      // These are siblings that exist under the parent but are missing from the payload. A PUT
      // would remove them, so any with detached dependents block the request.
      for (Integer id : IdHelper.findMissing(siblingIds, IdExtractor.extractIds(dtos))) {
        DependentData dependentData = currentDao.getDependents(connection, id);
        if (dependentData.getDetached().size() > 0) {
          ackResolver.addError(AckError.OBJECT_HAS_DEPENDENTS, String.valueOf(id), //
              UtilsString.underscoreToUpperCamel(currentDao.getTable()), //
              convertDependentsToString(dependentData.getDetached()));
        }
      }
    }
    
  }

  protected void assertNotNull(Object value, AckResolver ackResolver, String tree, String field, Integer idx) {
    assertNotNull(value, ackResolver, tree, field, idx, false);
  }
  
  protected void assertNotNull(Object value, AckResolver ackResolver, String tree, String field, Integer idx, boolean enumIndicator) {
    try {

      // Null must not be present
      if (value == null) {

        if (enumIndicator) {
          // For enum fields the message names the enum instead of the field type.
          ackResolver.addError(AckError.JSON_NULL_NOT_ALLOWED, getTree(tree, field, idx), metaData.getEnumName(field));
        } else {
          ackResolver.addError(AckError.JSON_NULL_NOT_ALLOWED, getTree(tree, field, idx),
              metaData.getType(field).toString());
        }

      }

    } catch (MetaDataException e) {
      throw new WelvovelAlertDeveloperException(e);
    }
  }

  protected void assertNull(Object value, AckResolver ackResolver, String tree, String field, Integer idx) {

    try {

      // values of transient properties are ignored with a warning
      if (value != null && metaData.isTransient(field)) {
        ackResolver.addWarning(AckWarning.TRANSIENT_PROPERTY_IGNORED, getTree(tree, field, idx), "");
      }

    } catch (MetaDataException e) {
      throw new WelvovelAlertDeveloperException(e);
    }

  }

  /**
   * Assert that a foreign key exists
   */
  protected static final void assertExists(Connection connection, Integer fkeyId, AckResolver ackResolver, String tree,
      String field, Integer idx, AbstractMetaData fkeyMetaData, AbstractDao fkeyDao) throws WelvovelServerException {
    // A null or invalid foreign key ID is not looked up. Whether it may be absent is left to the
    // caller.
    if (IdHelper.isValid(fkeyId)) {
      if (!fkeyDao.exists(connection, fkeyId)) {
        ackResolver.addError(AckError.OBJECT_NOT_FOUND, String.valueOf(fkeyId), //
            UtilsString.underscoreToUpperCamel(fkeyMetaData.getTable()), //
            MessageFormat.format(ERROR_OBJECT_NOT_FOUND_SUFFIX, String.valueOf(fkeyId), getTree(tree, field, idx)));
      }
    }
  }

  /**
   * Uses the {@link DataNormalizer} class to normalize strings and returns the original string if normalization fails
   */
  protected static final String normalizeString(String s, AckResolver ackResolver, String tree,
      String field, Integer idx, int outputLength) {
    try {
      // Null passes through unchanged. If normalization throws, the original string is returned
      // unmodified.
      return (s == null) ? null
          : DataNormalizer.normalizeString(s, getTree(tree, field, idx), ackResolver, outputLength);
    } catch (DataNormalizationException e) {
      return s;
    }
  }

  /**
   * Builds the camel-cased path of a field, including the list index if given
   */
  protected static final String getTree(String tree, String field, Integer idx) {
    if (tree == null) {
      tree = "";
    }
    String fieldAsCamelCase = UtilsString.underscoreToLowerCamel(field);
    // Negative or null indexes add nothing. The index follows the tree when the tree is non-empty
    // and follows the field otherwise. With tree "orders", field f and idx 2, the result is
    // "orders[2]." plus f converted by underscoreToLowerCamel. With an empty tree and idx 1, it is
    // the converted f plus "[1]".
    String idxAsString = (idx != null && idx >= 0) ? "[" + idx + "]" : "";
    return tree.equals("") ? fieldAsCamelCase + idxAsString : tree + idxAsString + "." + fieldAsCamelCase;
  }

  /**
   * Convert a map of dependencies to a string for messaging
   * 
   * @param dependents
   *          a deduped map of dependent table names to arrays of IDs
   * @return a CR-free string representation of <tt>dependents</tt> meant for
   *         messaging
   */
  protected static final String convertDependentsToString(Map<String, Set<Integer>> dependents) {
    // Null and empty maps both render as "NULL".
    if (dependents == null || dependents.size() == 0) {
      return "NULL";
    }

    StringBuilder output = new StringBuilder();
    int idx = 0;
    for (Map.Entry<String, Set<Integer>> entry : dependents.entrySet()) {

      // IDs are sorted so each entry lists them in ascending order whatever the set's iteration
      // order.
      List<Integer> sortedList = new ArrayList<Integer>(entry.getValue());
      Collections.sort(sortedList);
      output.append(UtilsString.underscoreToUpperCamel(entry.getKey()));
      output.append(": [");
      output.append(StringUtils.join(sortedList, ", "));
      output.append("]");
      idx++;
      // The separator goes only between entries. A map {a: {3, 1}, b: {2}} yields the converted
      // "a" plus ": [1, 3], " followed by the converted "b" plus ": [2]", with entry order taken
      // from the map.
      if (idx < dependents.size()) {
        output.append(", ");
      }

    }

    return output.toString();
  }

}
