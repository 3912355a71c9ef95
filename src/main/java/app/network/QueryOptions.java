package app.network;

/**
 * Options passed along with a request.
 */
public class QueryOptions
{
}
