/*
 * Checked exception wrapping an IabResult. Its message is the result's message, and the
 * code-and-message constructor builds a result with an empty payload.
 */
package es.fentavex.hydra.ext.iap;

/**
 * Thrown by IabHelper's synchronous calls; carries the failed result.
 */
public class IabException extends Exception
{
    private final IabResult mResult;

    public IabException(IabResult result)
    {
        super(result.getMessage());
        mResult = result;
    }

    public IabException(int response, String message)
    {
        this(new IabResult(response, message, ""));
    }

    public IabResult getResult()
    {
        return mResult;
    }
}
