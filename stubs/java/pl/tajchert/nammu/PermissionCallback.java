// Stand-in for Nammu's pl.tajchert.nammu.PermissionCallback: the answer to Nammu.askForPermission.
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
