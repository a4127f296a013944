// Stand-in for the Google Maps runtime exception that carries a failed remote call.
package mapmodel;

import android.os.RemoteException;

public class RemoteCallException extends RuntimeException {
    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
