// Stand-in for the DSBridge library's OnReturnValue (not served by any registry):
// receives what a JS function called from Java returned.
package wendu.dsbridge;

public interface OnReturnValue<T> {

    void onValue(T retValue);
}
