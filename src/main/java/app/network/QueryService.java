package app.network;

/**
 * A service typed to what it serves; declares no members.
 */
public interface QueryService<T>
{
}
