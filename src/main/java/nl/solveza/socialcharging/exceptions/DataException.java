/*
 * Checked exception carrying one int code, set at construction and read back through
 * getMessageRes.
 */
package nl.solveza.socialcharging.exceptions;

public class DataException extends Exception {
    private int mMessageRes;

    public DataException(int messageRes){
        mMessageRes  = messageRes;
    }

    public int getMessageRes() {
        return mMessageRes;
    }
}
