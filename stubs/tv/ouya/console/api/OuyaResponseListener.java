// Stand-in for the OUYA SDK's store API (billing service): the answer to a store request. See README.
package tv.ouya.console.api;

public interface OuyaResponseListener<T> {

	void onSuccess(T result);

	/**
	 * The OUYA SDK's listener also gets an error code and a Bundle here, and has an onCancel
	 * answer.
	 */
	void onFailure(String errorMessage);
}
