package app.network;

/**
 * What a RemoteQuery serves.
 */
public class ServiceResult
{
}
