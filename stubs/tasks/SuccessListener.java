// Stand-in for the Google task library's success listener (part of the Firebase push service).
package tasks;

public interface SuccessListener {
    void onSuccess(Object result);
}
