package app.network;

/**
 * A result a query returns.
 */
public class Entity
{
}
