// Stand-in for the Firebase instance-id helper (a push service that can't be had here):
// reads the sender id (the project number) out of the app's Firebase id. Called members only.
package instanceid;

public final class InstanceIdHelper {
    public static String getSenderId(String appId) {
        return appId.split(":")[1];
    }
}
