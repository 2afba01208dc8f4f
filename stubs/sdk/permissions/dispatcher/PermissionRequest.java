/*
 * Stand-in for PermissionsDispatcher 2's PermissionRequest, which no registry serves: handed to a
 * rationale so the user can go on with the request or drop it.
 */
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
