/*
 * Marks a query service whose results are ServiceResult values.
 */
package app.network;

public interface RemoteQuery
  extends QueryService<ServiceResult>
{
}
