/*
 * Immutable value describing one billing outcome. isSuccess holds only for response 0, so cancels,
 * IabHelper's negative codes and every other service code count as failures.
 */
package es.fentavex.hydra.ext.iap;

/**
 * The outcome of a billing operation: a billing response code (or one of IabHelper's own
 * negative codes), a message, and a payload handed on with it.
 */
public class IabResult
{
    private final int mResponse;
    private final String mMessage;
    private final String mPayload;

    public IabResult(int response, String message, String payload)
    {
        mResponse = response;
        mMessage = message;
        mPayload = payload;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    /**
     * IabHelper fills this with the validator's payload after a purchase and with the purchase's
     * original JSON after a consume; elsewhere it is empty.
     */
    public String getPayload()
    {
        return mPayload;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        // Example: the cancel result from handleActivityResult prints as "IabResult: User canceled
        // (-1005)".
        return "IabResult: " + mMessage + " (" + mResponse + ")";
    }
}
