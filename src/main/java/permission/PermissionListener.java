package permission;

/**
 * 권한 요청 결과
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
