// Stand-in for the ACCS/Agoo push SDK (no push server is reachable here): the answer to a bind or unbind, under the shortened name its callers use.
package org.android.agoo.a;

public interface c {
    void onSuccess();

    void onFailure(String errorCode, String errorDesc);
}
