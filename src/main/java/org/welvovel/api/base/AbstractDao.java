/*
 * Runs database work for one table of DTOs whose rows may belong to rows of a parent table. It
 * reads, inserts, updates and deletes over a JDBC connection passed in by the caller, and wraps
 * SQL failures in WelvovelServerException. Subclasses supply the row mapping, the insert and
 * update statements, and the list of dependent tables. Existence checks, sibling ID sets and
 * dependent graphs are stored in DbCache under this table's name and the row ID, so later calls
 * reuse them. Delete first collects the dependent graph, then removes attached rows from the
 * deepest level up, and removes the row itself last.
 */
package org.welvovel.api.base;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.welvovel.api.cache.CacheType;
import org.welvovel.api.cache.DbCache;
import org.welvovel.api.helper.DependentData;
import org.welvovel.api.helper.DependentDataHelper;
import org.welvovel.api.mysql.MySQLQueryBuilder;
import org.welvovel.base.enums.DataType;
import org.welvovel.base.enums.TimeZone;
import org.welvovel.base.exceptions.WelvovelAlertDeveloperException;
import org.welvovel.base.exceptions.WelvovelNotImplementedException;
import org.welvovel.base.exceptions.WelvovelServerException;
import org.welvovel.base.helper.IdSet;
import org.welvovel.base.helper.Pair;
import org.welvovel.base.helper.Triplet;
import org.welvovel.core.server.startup.ApiApplication;
import org.welvovel.sdk.base.PersistentDto;
import org.welvovel.sdk.base.ResourceData;
import org.welvovel.sdk.helper.IdHelper;
import org.welvovel.sdk.response.ApiResponsePagination;
import org.welvovel.sdk.rest.GetRequest;
import org.welvovel.sdk.rest.PatchOperation;

@SuppressWarnings("unchecked")
public abstract class AbstractDao<D extends PersistentDto> {

   /**
    * {0} in each pattern is filled by MessageFormat with the failing statement's text: the
    * PreparedStatement's toString, or the SQL string for deletes.
    */
   public static final String INSERT_ERROR_NO_ID = "INSERT statement failed to return an ID → {0}";
   public static final String INSERT_ERROR_ZERO_AFFECTED_ROWS = "INSERT statement had zero (0) affected rows → {0}";
   public static final String UPDATE_ERROR_ZERO_AFFECTED_ROWS = "UPDATE statement had zero (0) affected rows → {0}";
   public static final String DELETE_ERROR_ZERO_AFFECTED_ROWS = "DELETE statement had zero (0) affected rows → {0}";

   /**
    * The output has to be parseable by Timestamp.valueOf, which is why the pattern uses a space
    * separator and no zone. Digits finer than milliseconds are dropped.
    */
   protected static final DateTimeFormatter MYSQL_FORMAT =
         DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

   /**
    * Also used as the DbCache key and as the table queried when another DAO walks its dependents
    * into this one.
    */
   private final String table;
   /**
    * Null when rows have no owner. Otherwise its name plus "_id" is the foreign key column that
    * getSiblings filters on.
    */
   private final String parentTable;

   protected AbstractDao(String table, String parentTable) {
      this.table = table;
      this.parentTable = parentTable;
   }

   /**
    * Used by executeQuery for every select that is not IDs-only, so it must turn each row of the
    * result set into one DTO.
    */
   protected abstract List<D> map(ResultSet rs) throws SQLException;
   protected abstract List<Map<String, String>> map(ResultSet rs, List<String> columns) throws SQLException;
   /**
    * post reads getGeneratedKeys from the returned statement, so it has to be prepared with
    * generated keys requested.
    */
   protected abstract PreparedStatement preparePostStatement(Connection connection, D dto) throws SQLException;
   protected abstract PreparedStatement preparePutStatement(Connection connection, D dto) throws SQLException;
   /**
    * Each triplet holds the dependent DAO, the column in its table that holds this row's id, and a
    * DataType. A non-null third value marks the dependent as attached, so it is deleted with this
    * row; null marks it as detached, so it is left in place.
    */
   protected abstract List<Triplet<AbstractDao, String, DataType>> getDependents();

   /* Public API */

   @SuppressWarnings("Duplicates")
   public final Pair<ApiResponsePagination, List<D>> get(Connection connection, GetRequest request)
         throws WelvovelServerException {

      List<D> results;

      // The count comes from MySQL's FOUND_ROWS(), which reports on the previous SELECT in the
      // same session. The select must therefore run first, on the same connection.
      if (request.getIdSet() == null) {

         results = executeQuery(connection,
               MySQLQueryBuilder.buildSelect(request));

         // Java evaluates arguments left to right, so the total-row query at the next line runs
         // only after results have already been filled.
         return Pair.of(
               ApiResponsePagination.of(request.getPage(), request.getEntries(), executeQueryGetTotalRows(connection)),
               results);

      } else {

         // Callers of the ID-set branch get null as the first element of the pair and must allow
         // for it.
         results = executeQuery(connection,
               MySQLQueryBuilder.buildSelect(request, request.getIdSet()));

         return Pair.of(
               null, // pagination details do not apply when querying by ID's
               results);
      }

   }

   public final int post(Connection connection, D dto, int parentId) throws WelvovelServerException {
      // Modifies the caller's DTO so that preparePostStatement can bind the parent ID.
      dto.setParentId(parentId);
      return post(connection, dto);
   }

   public final int post(Connection connection, D dto) throws WelvovelServerException {

      PreparedStatement ps = null;
      ResultSet rs = null;

      try {

         // Returns the generated key of the new row as an int, read from the first column of the
         // first generated-key row.
         ps = preparePostStatement(connection, dto);

         // An insert that affects no rows is treated as a failure, not as an ID of zero.
         if (ps.executeUpdate() == 0) {
            throw new WelvovelServerException(
                  MessageFormat.format(INSERT_ERROR_ZERO_AFFECTED_ROWS, ps.toString()));
         }

         rs = ps.getGeneratedKeys();

         if (!rs.next()) {
            throw new WelvovelServerException(
                  MessageFormat.format(INSERT_ERROR_NO_ID, ps.toString()));
         }

         return (int) rs.getLong(1);

      } catch (SQLException e) {
         // A null ps means preparePostStatement itself threw, so there is no statement text to
         // include. Otherwise the statement's toString is appended to the driver message.
         if (ps == null) {
            throw new WelvovelServerException(
                  MessageFormat.format("An error occurred within {0}.post() → {1}",
                        AbstractDao.class.getSimpleName(), e.getMessage()));
         } else {
            throw new WelvovelServerException(
                  MessageFormat.format("{0} : {1}", e.getMessage(), ps.toString()));
         }
      } finally {
         // closeQuietly accepts null, so this cleanup also works when preparation failed before rs
         // or ps was assigned.
         DbUtils.closeQuietly(rs);
         DbUtils.closeQuietly(ps);
      }

   }

   public final void put(Connection connection, D dto) throws WelvovelServerException {

      PreparedStatement ps = null;
      try {

         ps = preparePutStatement(connection, dto);

         // A zero row count raises an error, so updating an ID that does not exist is reported,
         // not ignored.
         if (ps.executeUpdate() == 0) {
            throw new WelvovelServerException(
                  MessageFormat.format(UPDATE_ERROR_ZERO_AFFECTED_ROWS, ps.toString()));
         }

      } catch (SQLException e) {
         if (ps == null) {
            throw new WelvovelServerException(
                  MessageFormat.format("An error occurred within {0}.put() → {1}",
                        AbstractDao.class.getSimpleName(), e.getMessage()));
         } else {
            throw new WelvovelServerException(
                  MessageFormat.format("{0} : {1}", e.getMessage(), ps.toString()));
         }
      } finally {
         DbUtils.closeQuietly(ps);
      }

   }

   public final void patch(Connection connection, List<PatchOperation> operations) throws WelvovelServerException {
      // Always throws, whatever operations are passed.
      throw new WelvovelNotImplementedException();
   }

   // Unpack, validate existence, delete.
   public final void delete(Connection connection, IdSet ids) throws WelvovelServerException {
      // Uses the application-wide resource data, which DependentDataHelper needs to turn
      // dependents into table-level delete operations.
      delete(connection,ids, ApiApplication.getResourceData());
   }

   protected void delete(Connection connection, IdSet ids, ResourceData resourceData) throws WelvovelServerException {

      // An ID that does not exist, according to the cache or the database, is skipped silently.
      for (int id : ids) {

         if (exists(connection, id)) {

            // Delete attached dependents first, deepest level first, so foreign keys stay intact

            DependentData data  = getDependents(connection, id);
            // Only attached dependents are deleted. Detached ones are left in place.
            if (data.getAttached().size() > 0) {

               // levelMap maps a depth level to pairs of table name and ID set. If maxLevel is 3,
               // the loop deletes the level-3 rows, then level 2, then level 1, and skips any
               // level that has no entry. Level 0 is never visited.
               Map<Integer, List<Pair<String, Set<Integer>>>> levelMap = DependentDataHelper.extractDeletionOperations(data.getAttached(), resourceData);
               Integer maxLevel = Collections.max(levelMap.keySet());

               for (int level = maxLevel ; level > 0 ; --level) {
                  if (levelMap.containsKey(level)) {
                     for (Pair<String, Set<Integer>> op : levelMap.get(level)) {
                        executeDelete(connection, op.getKey(), op.getValue());
                     }
                  }
               }

            }

            // The row itself goes last, after every attached dependent has been removed.
            executeDelete(connection, table, new HashSet<>(Arrays.asList(id)));
         }

      }

   }




   /* Helper methods */

   // Step 1: Does it exist?
   public final boolean parentExists(Connection connection, Integer id) throws WelvovelServerException {
      // A DAO without a parent table answers false without running any query.
      return parentTable == null ? false : existsInternal(connection, parentTable, id);
   }

   public final boolean exists(Connection connection, Integer id) throws WelvovelServerException {
      return existsInternal(connection, table, id);
   }

   /**
    * The table parameter shadows the field, so the same check serves both exists and parentExists.
    */
   private final boolean existsInternal(Connection connection, String table, Integer id) throws WelvovelServerException {

      // Don't even bother checking if the ID isn't valid
      if (!IdHelper.isValid(id)) {
         // Invalid IDs return before the cache or the database is consulted, so they are never
         // cached.
         return false;
      }

      // Check the cache
      Boolean isFound = DbCache.get(CacheType.EXISTS, table, id);

      // A cached false is returned here as well, so a known-missing ID costs no query either.
      if (isFound != null) {

         return isFound;

      } else {

         // Not found in the cache?
         // Proceed with checking the database (and caching if needed)

         // If it exists, returning the ID is quick
         Set<Integer> results = executeQueryReturnOnlyIDs(connection, table, "id", id);

         // More than one row for one id points to broken data, not a normal miss.
         if (results.size() > 1) {

            throw new WelvovelAlertDeveloperException(
                  MessageFormat.format(
                        "{0}.existsInternal() returned more than 1 row for table and ID: {1} → {2}",
                        AbstractDao.class.getSimpleName(), table, id));

         } else {

            // Both outcomes are cached. A later lookup of the same table and ID reads the cache,
            // not the database.
            boolean exists = results.size() == 1;

            // Add this to the cache to avoid DB lookups in the future
            DbCache.set(CacheType.EXISTS, table, id, exists);

            return exists;

         }
      }

   }

   // Step 2: Returns the IDs of all rows that share the given parent.
   public final Set<Integer> getSiblings(Connection connection, int parentId) throws WelvovelServerException {

      // Only valid for objects that have a parent
      if (parentTable == null) {
         // Siblings are defined through the parent foreign key, so they cannot be looked up
         // without a parent table.
         throw new WelvovelAlertDeveloperException(
               MessageFormat.format("{0}.getSiblingIds() should never be called on an Object without a parent. Called for: {1}",
                     AbstractDao.class.getSimpleName(), table));
      }

      Set<Integer> results = DbCache.get(CacheType.SIBLINGS, table, parentId);

      if (results != null) {
         return results;
      }

      // The foreign key column is derived from the parent table name: for a parent table
      // "account", rows are matched on "account_id".
      results = executeQueryReturnOnlyIDs(
            connection, table, parentTable + "_id", parentId);

      DbCache.set(CacheType.SIBLINGS, table, parentId, results);

      return results;
   }

   /**
    * Selects the rows whose idFieldName matches any of the values and keys each DTO by its parent
    * ID. If two rows share a parent ID, the one later in the result replaces the earlier. An empty
    * values list returns an empty map without a query.
    */
   public final Map<Integer, D> getObject(Connection connection, String idFieldName, List<Integer> values) throws WelvovelServerException {

      Map<Integer, D> map = new HashMap<>();

      if (values.size() > 0) {

         List<D> results = executeQuery(connection,
               MySQLQueryBuilder.buildSelect(table, idFieldName, values));

         if (results.size() > 0) {

            // This is the actual data that has been asked for. Now, map it to the parent as we expect to find just 1 per parent

            results.stream().forEach(item -> {
               D m = map.put(item.getParentId(), item);
            });
         }

      }

      return map;

   }

   /**
    * Like getObject, but groups the rows into lists per parent ID, keeping the result order inside
    * each list.
    */
   public final Map<Integer, List<D>> getObjectList(Connection connection, String idFieldName, List<Integer> values) throws WelvovelServerException {

      Map<Integer, List<D>> map = new HashMap<>();

      if (values.size() > 0) {

         List<D> results = executeQuery(connection,
               MySQLQueryBuilder.buildSelect(table, idFieldName, values));

         if (results.size() > 0) {

            // This is the actual data that has been asked for. Now, map it to the parent, and group by as we expect to find many per parent
            for (D item : results) {

               if (!map.containsKey(item.getParentId())) {
                  map.put(item.getParentId(), new ArrayList<>());
               }

               map.get(item.getParentId()).add(item);
            }

         }

      }

      return map;

   }

   /**
    * Cached per table and ID. On a miss it fills one DependentData through the recursive walk,
    * starting at depth 1.
    */
   public final DependentData getDependents(Connection connection, Integer id) throws WelvovelServerException {

      // is it cached?
      DependentData results = DbCache.get(CacheType.DEPENDENTS, table, id);

      if (results == null) {

         // Cache miss. Look for any children in the registered dependent table.
         results = new DependentData();
         getDependents(connection, id, results, 1);

         // Cache the results
         DbCache.set(CacheType.DEPENDENTS, table, id, results);
      }

      return results;
   }

   /**
    * This walks each registered dependent, then recurses into that dependent's own DAO for every
    * child ID not found before. depth starts at 1 at the top.
    */
   private final void getDependents(Connection connection, Integer id, DependentData results, int depth) throws WelvovelServerException {

      // The walk stops at an invalid ID or at a DAO that reports no dependents.
      if (IdHelper.isValid(id) && getDependents() != null) {

         for (Triplet<AbstractDao, String, DataType> dependent : getDependents()) {

            // Selects the id column of the dependent's table where the dependent's column equals
            // the current ID. For a chain A to B and back to A, the second visit to A finds its
            // IDs already gathered and adds nothing.
            Set<Integer> dependentIds = executeQueryReturnOnlyIDs(connection, dependent.getFirst().getTable(), dependent.getSecond(), id);
            // IDs gathered before were walked before, so a cycle of references ends here
            dependentIds.removeAll((dependent.getThird() != null ? results.getAttached() : results.getDetached())
                  .getOrDefault(dependent.getFirst().getTable(), Collections.emptySet()));

            if (dependentIds.size() > 0) {

               // Attached (cascade) or Detached (orphan)?
               if (dependent.getThird() != null) {
                  // Creates the set for a table the first time that table is seen, then merges in
                  // the new IDs.
                  if (!results.getAttached().containsKey(dependent.getFirst().getTable())) {
                     results.getAttached().put(dependent.getFirst().getTable(), new HashSet<>());
                  }
                  results.getAttached().get(dependent.getFirst().getTable()).addAll(dependentIds);
               }
               if (dependent.getThird() == null) {
                  if (!results.getDetached().containsKey(dependent.getFirst().getTable())) {
                     results.getDetached().put(dependent.getFirst().getTable(), new HashSet<>());
                  }
                  results.getDetached().get(dependent.getFirst().getTable()).addAll(dependentIds);
               }

               // And this dependent's dependents...
               for (int otherId : dependentIds) {
                  // The dependent's own DAO continues the walk with the same results object, so
                  // all levels add to one shared structure.
                  dependent.getFirst().getDependents(connection, otherId, results, depth + 1);
               }
            }
         }
      }
   }




   /* Utility methods */

   protected final void setParameter(int idx, PreparedStatement ps, DataType type, Object object) throws SQLException {

      // DATETIME_INSERT and DATETIME_UPDATE never take the null branch, because they ignore the
      // object and bind the current time. Every other null binds SQL NULL with the JDBC type that
      // matches the DataType.
      if ((object == null)
            && (type != DataType.DATETIME_INSERT)
            && (type != DataType.DATETIME_UPDATE)) {
         switch (type) {
            case BOOLEAN:
            case INT_TINY:
               ps.setNull(idx, Types.TINYINT);
               break;
            case DATE:
               ps.setNull(idx, Types.DATE);
               break;
            case DATETIME:
               ps.setNull(idx, Types.TIMESTAMP);
               break;
            case DECIMAL:
               ps.setNull(idx, Types.DECIMAL);
               break;
            case INT:
            case INT_AUTO:
               ps.setNull(idx, Types.INTEGER);
               break;
            case INT_SMALL:
               ps.setNull(idx, Types.SMALLINT);
               break;
            case INT_BIG:
               ps.setNull(idx, Types.BIGINT);
               break;
            case TEXT:
            case TEXT_LONG:
            case ENUM:
            case ENUM_CUSTOM:
            case ENUM_SYSTEM:
            case VARCHAR:
               ps.setNull(idx, Types.VARCHAR);
               break;
            case OBJECT:
            case OBJECT_LIST:
            case OBJECT_LINK:
               throw new WelvovelAlertDeveloperException(
                     MessageFormat.format("{0}.setParameter() should never be called on DataType: {1}",
                           AbstractDao.class.getSimpleName(), type.toString()));
            // Reached by any DataType not listed above.
            default:
               throw new WelvovelAlertDeveloperException();
         }

      } else {

         switch (type) {
            case BOOLEAN:
               // Booleans are stored as a TINYINT of 1 or 0, which matches the TINYINT used for
               // null booleans.
               ps.setByte(idx, (byte) ((Boolean) object ? 1 : 0));
               break;
            case DATE:
               ps.setDate(idx, Date.valueOf((LocalDate) object));
               break;
            case DATETIME:
               // Shifts the value to UTC, formats it, and parses it back through
               // Timestamp.valueOf, so the stored wall-clock time is the UTC one. For example,
               // 14:30 at +02:00 becomes "12:30:00.000".
               ps.setTimestamp(idx, Timestamp.valueOf(
                     ((ZonedDateTime) object).withZoneSameInstant(ZoneId.of("UTC")).format(MYSQL_FORMAT)));
               break;
            case DATETIME_INSERT:
            case DATETIME_UPDATE:
               // Uses the JVM's current time, shifted to UTC the same way as DATETIME.
               ps.setTimestamp(idx, Timestamp.valueOf(ZonedDateTime.now()
                     .withZoneSameInstant(ZoneId.of("UTC")).format(MYSQL_FORMAT)));
               break;
            case DECIMAL:
               ps.setBigDecimal(idx, (BigDecimal) object);
               break;
            case INT:
            case INT_AUTO:
               // Casting an Object to int unboxes, so the value must be an Integer; a Long here
               // throws ClassCastException. The same holds for Byte, Short and Long in the cases
               // below.
               ps.setInt(idx, (int) object);
               break;
            case INT_TINY:
               ps.setByte(idx, (byte) object);
               break;
            case INT_SMALL:
               ps.setShort(idx, (short) object);
               break;
            case INT_BIG:
               ps.setLong(idx, (long) object);
               break;
            case TEXT:
            case TEXT_LONG:
            case ENUM:
            case ENUM_CUSTOM:
            case ENUM_SYSTEM:
            case VARCHAR:
               ps.setString(idx, (String) object);
               break;
            case OBJECT:
            case OBJECT_LIST:
            case OBJECT_LINK:
               throw new WelvovelAlertDeveloperException(
                     MessageFormat.format("{0}.setParameter() should never be called on DataType: {1}",
                           AbstractDao.class.getSimpleName(), type.toString()));
            default:
               throw new WelvovelAlertDeveloperException();
         }
      }
   }



   /*
   ------------------------
   Query management methods
   ------------------------
   */

   private final Set<Integer> executeQueryReturnOnlyIDs(Connection connection, String table, String idFieldName, int id) throws WelvovelServerException {
      // Looks up one ID value. Wrapping the result in a HashSet removes duplicates, and callers
      // can change the set without touching the list.
      return new HashSet<>(
            executeQueryInternal(
                  connection, MySQLQueryBuilder.buildSelectForIdsOnly(table, idFieldName, Collections.singletonList(id)), true));
   }

   private final List<D> executeQuery(Connection connection, String query) throws WelvovelServerException {
      return executeQueryInternal(connection, query, false);
   }

   /**
    * With onlyIDs set, reads just the "id" column as int; otherwise it hands the result set to the
    * subclass's map. Any exception, including one thrown by mapping, is wrapped with the query
    * text. The caller's choice of T decides how the unchecked cast is read.
    */
   @SuppressWarnings("Duplicates")
   private final <T> List<T> executeQueryInternal(Connection connection, String query, boolean onlyIDs) throws WelvovelServerException {

      Statement st = null;
      ResultSet rs = null;

      try {

         // The query string runs exactly as MySQLQueryBuilder built it, with no bound parameters.
         st = connection.createStatement();
         rs = st.executeQuery(query);

         if (onlyIDs) {
            List<Integer> ids = new ArrayList<>();
            while (rs.next()) {
               ids.add(rs.getInt("id"));
            }
            return (List<T>)ids;
         } else {
            return (List<T>) map(rs);
         }

      } catch (Exception e) {
         throw new WelvovelServerException(
               MessageFormat.format(
                     "SQL query ''{0}'' failed with message → {1}", query, e.getMessage()));
      } finally {
         DbUtils.closeQuietly(rs);
         DbUtils.closeQuietly(st);
      }
   }

   /**
    * Must run right after the paged select on the same connection, because FOUND_ROWS() describes
    * the previous SELECT in that session.
    */
   private final int executeQueryGetTotalRows(Connection connection) throws WelvovelServerException {

      PreparedStatement st = null;
      ResultSet rs = null;

      try {

         st = connection.prepareStatement("SELECT FOUND_ROWS()");

         rs = st.executeQuery();
         rs.first();

         return rs.getInt("FOUND_ROWS()");

      } catch (Exception e) {
         throw new WelvovelServerException(
               MessageFormat.format(
                     "SQL query ''SELECT FOUND_ROWS()'' failed with message → {0}", e.getMessage()));
      } finally {
         DbUtils.closeQuietly(rs);
         DbUtils.closeQuietly(st);
      }
   }

   /**
    * Removes all given IDs of one table with a single statement. If no row is affected, an
    * exception is thrown.
    */
   private void executeDelete(Connection connection, String table, Set<Integer> ids) throws WelvovelServerException {

      PreparedStatement ps = null;
      try {

         // In delete, these IDs come from the dependent walk or from the row being deleted.
         String sql = MySQLQueryBuilder.buildDelete(table, ids);
         ps = connection.prepareStatement(sql);

         if (ps.executeUpdate() == 0) {
            throw new WelvovelServerException(
                  MessageFormat.format(DELETE_ERROR_ZERO_AFFECTED_ROWS, sql));
         }

      } catch (SQLException e) {
         if (ps == null) {
            throw new WelvovelServerException(
                  MessageFormat.format("An error occurred within {0}.put() → {1}",
                        AbstractDao.class.getSimpleName(), e.getMessage()));
         } else {
            throw new WelvovelServerException(
                  MessageFormat.format("{0} : {1}", e.getMessage(), ps.toString()));
         }
      } finally {
         DbUtils.closeQuietly(ps);
      }

   }

   /* Any other helper methods */

   protected final LocalDate getLocalDate(Date date) {
      // The date must not be null.
      return date.toLocalDate();
   }

   protected final ZonedDateTime getZonedDateTime(Timestamp timestamp) {
      // Timestamps without an explicit zone are shown in UTC.
      return getZonedDateTime(timestamp, TimeZone.UTC.getZoneId());
   }

   protected final ZonedDateTime getZonedDateTime(Timestamp timestamp, ZoneId zoneId) {
      // Reads the timestamp's wall-clock fields as UTC and shifts them to zoneId, reversing the
      // UTC storage done in setParameter. For example, a stored 12:30 shown at +02:00 becomes
      // 14:30.
      return ZonedDateTime.ofInstant(
            timestamp.toLocalDateTime(),
            ZoneOffset.UTC,
            zoneId);
   }

   /* Getters */

   public String getTable() {
      // Other DAOs read this while walking dependents, to know which table to query.
      return table;
   }

   public String getParentTable() {
      return parentTable;
   }

}
