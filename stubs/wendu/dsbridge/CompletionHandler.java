// Stand-in for the DSBridge library's CompletionHandler (not served by any registry):
// the way a Java method answers a JS call later, once or in steps.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /** Hands the final value back and ends the call. */
    void complete(T retValue);

    /** Ends the call without a value. */
    void complete();

    /** Hands a value back without ending the call. */
    void setProgressData(T value);
}
